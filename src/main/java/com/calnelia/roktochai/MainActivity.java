/*
 * Launcher screen that ties each of four buttons in activity_main to its own screen; open gives
 * one button a click listener that starts an explicit intent for one activity class.
 */
package com.calnelia.roktochai;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calnelia.roktochai.blood.Doctor_info;
import com.calnelia.roktochai.blood.Electricity_info;
import com.calnelia.roktochai.blood.FireService;
import com.calnelia.roktochai.blood.Hospital_info;

/**
 * The launcher: one button for each screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        open(R.id.doctor, Doctor_info.class);
        open(R.id.hospital, Hospital_info.class);
        open(R.id.electricity, Electricity_info.class);
        open(R.id.fire_service, FireService.class);
    }

    /**
     * The listener keeps both this activity and screen, so each click starts a new instance of
     * that class; an id missing from the layout makes findViewById return null and onCreate throw.
     */
    private void open(int buttonId, Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }
}
