/*
 * Loads a list of contact entries from a remote endpoint and shows each as a card with name,
 * address, number, info, group and image. onCreate wires the RecyclerView to the shared arrayList,
 * shows the progress dialog and calls fetchUserData. Its response handler appends parsed rows to
 * that list and refreshes the adapter, and the progress dialog is dismissed on success, parse
 * failure and network error alike. A response without a "users" key opens showNoDataDialog
 * instead. Tapping a card sends all of that row's fields plus this screen's title to Common_info.
 */
package com.calnelia.roktochai.blood;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calnelia.roktochai.CustomProgressDialog;
import com.calnelia.roktochai.NoInternetDialog;
import com.calnelia.roktochai.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctor_info extends AppCompatActivity {
    RecyclerView recycler_com;
    ComAdapter  comAdapter;
    /**
     * Backing list shared by reference with comAdapter: fetchUserData appends to it and the
     * adapter reads it, so it must be filled in place, never reassigned, or the adapter would keep
     * showing the old list.
     */
    ArrayList<HashMap<String,String>> arrayList;

    ImageView ac_back;

    CustomProgressDialog progressDialog;

    RequestQueue requestQueue;

    /**
     * Sent as the "title" extra with every card tap, so Common_info can show which screen the
     * entry came from.
     */
    String title = "গোবিন্দগঞ্জ ডাক্তার সেবা";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_info);

        recycler_com = findViewById(R.id.recycler_info);
        arrayList = new ArrayList<>();
        // The adapter starts over an empty list; rows appear only after the response is parsed and
        // notifyDataSetChanged runs.
        comAdapter = new ComAdapter(arrayList);
        recycler_com.setAdapter(comAdapter);
        recycler_com.setLayoutManager(new LinearLayoutManager(this));

        ac_back = findViewById(R.id.ac_back);

        findViewById(R.id.ac_back).setOnClickListener(v -> finish());

        // Initialize progress dialog
        progressDialog = new CustomProgressDialog(this);

        // No Internet
        NoInternetDialog.showNoInternetDialog(this);

        // Shown before the request is queued; both the response listener (in its finally block)
        // and the error listener dismiss it.
        progressDialog.show();

        fetchUserData();




    }

    /**
     * Sends a POST with no JSON body and maps the reply into row maps; for example
     * {"users":[{...},{...}]} adds two rows, each renamed from name, address, number, info and
     * group to com_name and so on, with "image" kept as is.
     */
    private void fetchUserData() {
        String url = "https://bloodapp.example/apps/doctor.php";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                response -> {
                    try {
                        // Check if "users" key exists in the response
                        if (response.has("users")) {
                            // getJSONArray throws JSONException when "users" is present but not an
                            // array, which lands in the catch below.
                            JSONArray usersArray = response.getJSONArray("users");
                            // An empty "users" array adds no rows and does not open the no-data
                            // dialog; only a missing key does.
                            for (int i = 0; i < usersArray.length(); i++) {
                                JSONObject userObject = usersArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                // getString throws JSONException if an element lacks any of the
                                // six keys, which jumps to the catch block and skips the remaining
                                // elements.
                                map.put("com_name", userObject.getString("name"));
                                map.put("com_address", userObject.getString("address"));
                                map.put("com_number", userObject.getString("number"));
                                map.put("com_info", userObject.getString("info"));
                                map.put("com_group", userObject.getString("group"));
                                map.put("image", userObject.getString("image"));
                                arrayList.add(map);
                            }
                            // One full refresh after the whole array is appended.
                            comAdapter.notifyDataSetChanged();
                        }else {
                            // Show a dialog asking if the user wants to add information
                            showNoDataDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The parse error text is shown to the user; the finally block still
                        // dismisses the progress dialog.
                        Toast.makeText(this, "Error parsing data: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        // Dismiss the progress dialog when the process is done
                        progressDialog.dismiss();
                    }
                },
                error -> {
                    // Dismiss the progress dialog in case of an error
                    progressDialog.dismiss();
                    // When the error carries no message, string concatenation shows it as "null".
                    Toast.makeText(this, "Error fetching data: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                });

        // One queue for this screen, stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        // Adding the request starts it; Volley delivers the response and error callbacks on the
        // main thread, so they may update views and show dialogs directly.
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is set before onDestroy can run because onCreate always calls
        // fetchUserData; stopping halts the queue's dispatchers so nothing further is delivered to
        // this finished screen.
        requestQueue.stop();
    }

    /**
     * Asks whether the user wants to supply information when the server sent no "users" list.
     */
    private void showNoDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("তথ্য সংগ্রহ চলছে...!");
        builder.setMessage("আপনি কি তথ্য দিতে চান.?");

        // Positive button click listener (Yes)
        builder.setPositiveButton("Yes", (dialog, which) -> {
            Intent intent = new Intent(this, Register_info.class);
            // This screen stays open underneath; pressing the button also closes the dialog.
            startActivity(intent);
        });

        // Negative button click listener (No)
        builder.setNegativeButton("No", (dialog, which) -> {
            // User chose "No," so finish the activity
            dialog.dismiss();
            finish();
        });

        // Back presses and outside taps cannot dismiss it, so the user must pick Yes or No.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Binds each map in the shared list to a common_item card and opens Common_info for a tapped
     * card.
     */
    private class ComAdapter extends RecyclerView.Adapter<ComAdapter.ComViewHolder> {

        ArrayList<HashMap<String, String>> list;

        public ComAdapter(ArrayList<HashMap<String, String>> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public ComViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item, parent, false);
            return new ComViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ComViewHolder holder, int position) {
            // Keys read here must match those written in fetchUserData; an unknown key would yield
            // null.
            HashMap<String, String> data = list.get(position);
            holder.com_name.setText(data.get("com_name"));
            holder.com_address.setText(data.get("com_address"));
            holder.com_number.setText(data.get("com_number"));
            holder.com_info.setText(data.get("com_info"));
            holder.com_group.setText(data.get("com_group"));

            // rokto_chai is shown while the image loads and whenever loading fails.
            Picasso.get()
                    .load(data.get("image"))
                    .placeholder(R.drawable.rokto_chai)
                    .error(R.drawable.rokto_chai)
                    .into(holder.image);

            holder.layItem.setOnClickListener(view -> {
                Intent intent = new Intent(Doctor_info.this, Common_info.class);
                // Every map entry becomes a string extra under the same key (com_name,
                // com_address, com_number, com_info, com_group, image); "title" is never a map
                // key, so it overwrites none of them.
                for (String key : data.keySet()) {
                    intent.putExtra(key, data.get(key));
                }
                intent.putExtra("title", title);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so the count changes as soon as fetchUserData appends rows.
            return list.size();
        }

        /**
         * Looks up the common_item views once per created row so binding does not repeat
         * findViewById.
         */
        private class ComViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView com_name, com_address, com_number, com_info, com_group;
            CardView layItem;

            public ComViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                com_name = itemView.findViewById(R.id.com_name);
                com_address = itemView.findViewById(R.id.com_address);
                com_number = itemView.findViewById(R.id.com_number);
                com_info = itemView.findViewById(R.id.com_info);
                com_group = itemView.findViewById(R.id.com_group);
                layItem = itemView.findViewById(R.id.layItem);
            }
        }
    }
}
