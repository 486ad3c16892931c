/*
 * Form screen that reads five text fields, refuses to send while any is blank, and otherwise posts
 * them as form parameters through Volley. onCreate creates the fields, progress dialog and request
 * queue that submit uses, so submit only works after it. A successful answer is shown as a toast
 * and closes the form; a failure shows an error toast and leaves the form open for another try.
 */
package com.calnelia.roktochai.blood;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calnelia.roktochai.CustomProgressDialog;
import com.calnelia.roktochai.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The form that gives information: posts the five fields that the lists read to register_info.php.
 */
public class Register_info extends AppCompatActivity {

    /** Form field names, in the order of the fields' views. */
    static final String[] KEYS = {"name", "address", "number", "info", "group"};

    /**
     * Same order as KEYS, so index i in both names the same field.
     */
    EditText[] fields;

    CustomProgressDialog progressDialog;

    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_info);

        fields = new EditText[]{findViewById(R.id.name), findViewById(R.id.address),
                findViewById(R.id.number), findViewById(R.id.info), findViewById(R.id.group)};

        findViewById(R.id.ac_back).setOnClickListener(v -> finish());

        progressDialog = new CustomProgressDialog(this);
        requestQueue = Volley.newRequestQueue(this);

        findViewById(R.id.submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        Map<String, String> params = new HashMap<>();
        // The loop checks every field before returning, so each empty field gets its own error,
        // not just the first; a value of only spaces trims to empty and counts as missing.
        for (int i = 0; i < fields.length; i++) {
            String value = fields[i].getText().toString().trim();
            if (value.isEmpty()) {
                fields[i].setError("এই তথ্য দিন");
            }
            params.put(KEYS[i], value);
        }
        // Example: name, address, number, info, group given as a, "", c, d, e put "" under
        // address, so the method returns and nothing is sent.
        if (params.containsValue("")) {
            return;
        }

        // Shown before the request is queued and dismissed in both callbacks, so it closes
        // whichever way the request ends.
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://bloodapp.example/apps/register_info.php",
                response -> {
                    progressDialog.dismiss();
                    Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
                    finish();
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(this, "Error " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }) {
            // Volley calls getParams to build the POST body and form-encodes this map into it.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads when the screen is destroyed.
        requestQueue.stop();
    }
}
