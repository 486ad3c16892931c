/*
 * Shows a screen with a back button and two actions that pass one fixed phone number to other
 * apps: one opens an SMS conversation, the other opens the dialer with the number filled in.
 */
package com.calnelia.roktochai.blood;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calnelia.roktochai.R;

public class FireService extends AppCompatActivity {

    ImageView ac_back;
    LinearLayout user_sms,user_call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fire_service);

        user_sms = findViewById(R.id.user_sms);
        user_call = findViewById(R.id.user_call);

        ac_back = findViewById(R.id.ac_back);

        findViewById(R.id.ac_back).setOnClickListener(v -> finish());

        // Both listeners build their URI from this single value, so changing it changes both
        // actions.
        String userPhoneNumber = "01700000000";

        user_sms.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + userPhoneNumber));
            startActivity(intent);
        });

        user_call.setOnClickListener(view -> {
            // ACTION_DIAL only prefills the dialer; the user still places the call, so no call
            // permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userPhoneNumber));
            startActivity(intent);
        });

    }
}
