/*
 * Robolectric test that starts AppServer over the stubs/data folder, clicks each launcher button
 * in MainActivity and checks which activity it starts. For the three list screens it then launches
 * that activity with the captured intent. It waits until the list has as many rows as the matching
 * .jsonl file has lines and compares each row's name with the file. The fire service button has no
 * data file, so only its target is checked.
 */
package com.calnelia.roktochai;

import static com.calnelia.roktochai.blood.ScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelia.roktochai.blood.Doctor_info;
import com.calnelia.roktochai.blood.Electricity_info;
import com.calnelia.roktochai.blood.FireService;
import com.calnelia.roktochai.blood.Hospital_info;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AppServer;

/**
 * The start: launches MainActivity against the server stand-in serving stubs/data and opens each screen from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void eachButtonOpensItsScreenAndTheListsShowStubData() throws Exception {
        // Registers Picasso's content provider, which Picasso.get() needs to obtain a context
        // under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        HttpsServer server = AppServer.start(Path.of("stubs/data"));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Each entry holds the button id, the expected activity and the name of the .jsonl
            // store its list reads; null marks a screen without a list.
            Object[][] buttons = {{R.id.doctor, Doctor_info.class, "doctor"}, {R.id.hospital, Hospital_info.class, "hospital"},
                    {R.id.electricity, Electricity_info.class, "electricity"}, {R.id.fire_service, FireService.class, null}};
            for (Object[] button : buttons) {
                main.findViewById((int) button[0]).performClick();
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
                if (button[2] == null) {
                    continue;
                }
                List<String> rows = Files.readAllLines(Path.of("stubs/data", button[2] + ".jsonl"));
                RecyclerView list = Robolectric.buildActivity((Class<? extends Activity>) button[1], intent).setup().get()
                        .findViewById(R.id.recycler_info);
                // Rows arrive from Volley's background threads, so the count is polled through
                // waitFor instead of being read at once.
                waitFor(() -> list.getChildCount() == rows.size());
                for (int i = 0; i < rows.size(); i++) {
                    TextView name = list.getChildAt(i).findViewById(R.id.com_name);
                    assertEquals(new JSONObject(rows.get(i)).getString("name"), name.getText().toString());
                }
            }
        } finally {
            // Stopping in finally frees port 443 even when an assertion fails, so later tests can
            // bind it again.
            server.stop(0);
        }
    }
}
