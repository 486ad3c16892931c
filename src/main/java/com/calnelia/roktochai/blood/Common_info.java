/*
 * Detail screen that copies six string extras of its starting intent into text views and loads the
 * image extra with Picasso, falling back to the app's own drawable; the back button finishes it.
 */
package com.calnelia.roktochai.blood;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnelia.roktochai.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one row of a list: the extras that the list sends when the row is tapped.
 */
public class Common_info extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_info);

        Intent intent = getIntent();
        // ids and keys are parallel arrays: entry i of one goes with entry i of the other, so a
        // new field must be added to both at the same index.
        int[] ids = {R.id.title, R.id.com_name, R.id.com_address, R.id.com_number, R.id.com_info, R.id.com_group};
        String[] keys = {"title", "com_name", "com_address", "com_number", "com_info", "com_group"};
        for (int i = 0; i < ids.length; i++) {
            TextView text = findViewById(ids[i]);
            text.setText(intent.getStringExtra(keys[i]));
        }

        ImageView image = findViewById(R.id.image);
        // The placeholder shows while the image loads, and the error drawable replaces it if the
        // load fails.
        Picasso.get()
                .load(intent.getStringExtra("image"))
                .placeholder(R.drawable.rokto_chai)
                .error(R.drawable.rokto_chai)
                .into(image);

        findViewById(R.id.ac_back).setOnClickListener(v -> finish());
    }
}
