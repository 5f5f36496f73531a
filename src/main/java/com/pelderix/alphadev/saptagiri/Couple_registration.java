/*
 * Runs a couple's conference registration form. onCreate fills the three food spinners with fixed
 * choices and starts FetchClubListTask, which downloads the club list off the UI thread behind a
 * blocking dialog. Submit runs a chain of field checks, URL-encodes the entered values and the
 * chosen spinner texts, and hands one GET URL to RegisterForConference. On a success status the
 * decoded Rotarian name is stored in the session with type "Couple" and Home opens; otherwise the
 * server's code or a default message is toasted. The submit handler and both tasks exchange data
 * through the activity's fields, not task parameters.
 */
package com.pelderix.alphadev.saptagiri;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Couple_registration extends AppCompatActivity {

    /**
     * The item-selected listeners below copy spinner texts into club_name and the food_* strings;
     * submit reads those strings, not the spinners.
     */
    Spinner club_list, food_pref_rtn, food_pref_ann, food_pref_child;
    private Button submit;
    private EditText roterian_name, ann_name, mobile_no, annets_no, address;
    /**
     * Submit overwrites these with URL-encoded values; rtn_name stays encoded until
     * RegisterForConference decodes it after a successful reply.
     */
    public String rtn_name, anns_name, child_count, mobile_num, add, club_name,
            food_rtn, food_ann,food_child;
    /**
     * Written on the background thread by RegisterForConference: response holds the server's
     * status text, response_code the message the UI acts on.
     */
    public String response;
    public String response_code;
    public SessionManager session;
    private ProgressDialog pd, pd1;
    ArrayAdapter<String> adapter;
    public String club_id;
    /**
     * Backing list of the club spinner's adapter; FetchClubListTask appends to it on the UI
     * thread, each entry reading "<club_id> <club_name>".
     */
    ArrayList<String> listItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couple_registration);

        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();

        club_list = findViewById(R.id.select_club);
        food_pref_rtn = findViewById(R.id.food_pref_rtn);
        food_pref_ann = findViewById(R.id.food_pref_ann);
        food_pref_child = findViewById(R.id.food_pref_child);
        roterian_name = findViewById(R.id.roterian_name);
        ann_name = findViewById(R.id.ann_name);
        mobile_no = findViewById(R.id.mobile_no);
        annets_no = findViewById(R.id.annets_no);
        address = findViewById(R.id.address);
        submit = findViewById(R.id.register);

        // Both dialogs are non-cancelable, so the form stays blocked until the matching task's
        // onPostExecute dismisses it; pd covers submission, pd1 the club list download.
        pd = new ProgressDialog(this);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setTitle("Registration");
        pd.setMessage("Sending data... This may take some time depending your network speed");


        pd1 = new ProgressDialog(this);
        pd1.setIndeterminate(true);
        pd1.setCancelable(false);
        pd1.setTitle("Setting form");
        pd1.setMessage("Getting data from server... please wait");

        // When user select a List-Item.
        food_pref_rtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                food_rtn = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getApplicationContext(), "Please select food preference", Toast.LENGTH_LONG).show();
            }
        });

        // When user select a List-Item.
        food_pref_ann.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                food_ann = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getApplicationContext(), "Please select food preference", Toast.LENGTH_LONG).show();
            }
        });

        // When user select a List-Item.
        food_pref_child.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                food_child = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getApplicationContext(), "Please select food preference", Toast.LENGTH_LONG).show();
            }
        });

        // When user select a List-Item.
        club_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored text includes the club id prefix, so an item "7 Central" is sent as
                // club=7+Central after encoding.
                club_name = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getApplicationContext(), "Please select food preference", Toast.LENGTH_LONG).show();
            }
        });
        // The adapter must exist before FetchClubListTask starts, because its onPostExecute calls
        // notifyDataSetChanged on it; it wraps listItems directly, so appending to that list is
        // enough to refresh the spinner.
        adapter = new ArrayAdapter<>(this, R.layout.club_list, R.id.clubName, listItems);
        club_list.setAdapter(adapter);

        PopulateFoodPreference();

        new FetchClubListTask().execute();

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Validator validator = new Validator(getApplicationContext());
                    // Each check runs only when the one before passed, so the first failing field
                    // stops the submission; the label is passed to Validator for its feedback. The
                    // children count from annets_no is not checked and may be sent empty.
                    if (validator.ValFieldNotEmpty(roterian_name.getText().toString(), "Rotarian name")) {
                        if (validator.ValFieldNotEmpty(ann_name.getText().toString(), "Ann's name")) {
                            if (validator.ValFieldNotEmpty(club_name, "Club name")) {
                                if (validator.ValFieldNotEmpty(mobile_no.getText().toString(), "Mobile number")) {
                                    if (validator.ValFieldLength(mobile_no.getText().toString(), 9, "Mobile number")) {
                                        if (validator.ValFieldNotEmpty(address.getText().toString(), "Address")) {
                                            // The id sent to the server comes from the stored
                                            // session under "user_id", not from the form.
                                            HashMap<String, String> user = session.getUserDetails();
                                            String userid = user.get("user_id");

                                            rtn_name = roterian_name.getText().toString();
                                            anns_name = ann_name.getText().toString();
                                            child_count = annets_no.getText().toString();
                                            mobile_num = mobile_no.getText().toString();
                                            add = address.getText().toString();

                                            // Spinner values are encoded into local copies, so
                                            // club_name and the food fields keep plain text for a
                                            // later submit, while the text-field values are
                                            // encoded in place in their fields.
                                            String club_enc = club_name, food_rtn_enc = food_rtn, food_ann_enc = food_ann, food_child_enc = food_child;
                                            // UTF-8 is a charset every Java platform must support,
                                            // so the catch below is not expected to run.
                                            try {
                                                rtn_name = URLEncoder.encode(rtn_name, "UTF-8");
                                                anns_name = URLEncoder.encode(anns_name, "UTF-8");
                                                child_count = URLEncoder.encode(child_count, "UTF-8");
                                                club_enc = URLEncoder.encode(club_enc, "UTF-8");
                                                add = URLEncoder.encode(add, "UTF-8");
                                                mobile_num = URLEncoder.encode(mobile_num, "UTF-8");
                                                food_rtn_enc = URLEncoder.encode(food_rtn_enc, "UTF-8");
                                                food_ann_enc = URLEncoder.encode(food_ann_enc, "UTF-8");
                                                food_child_enc = URLEncoder.encode(food_child_enc, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                            // The values are joined into the query string by hand,
                                            // which is why they were encoded first: a name like
                                            // "A&B" goes out as "A%26B" and cannot start a new
                                            // parameter. The type is always "Couple".
                                            new RegisterForConference().execute("http://www.district-portal.example/saptagiri/couple-registration.php" +
                                                    "?id=" + userid +
                                                    "&type=" + "Couple" +
                                                    "&name=" + rtn_name +
                                                    "&wife=" + anns_name +
                                                    "&children=" + child_count +
                                                    "&club=" + club_enc +
                                                    "&address=" + add +
                                                    "&mobile=" + mobile_num +
                                                    "&food=" + food_rtn_enc +
                                                    "&food_sp=" + food_ann_enc +
                                                    "&food_child=" + food_child_enc
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }


    /**
     * Returns true when the mobile or Wi-Fi network is connected or connecting; every other
     * combination of states leaves the result false.
     */
    public boolean isInternetOn() {

        boolean status = false;
        ConnectivityManager connec =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            status = true;

        } else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {

            status = false;

        }
        return status;

    }

    // Add items to food preference list.
    private void PopulateFoodPreference() {

        // Each food spinner gets its own adapter with the same two entries; the chosen entry's
        // text is what submit sends as food, food_sp or food_child.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        food_pref_rtn.setAdapter(adapter);
        adapter.add("Veg");
        adapter.add("Non veg");
        adapter.notifyDataSetChanged();
        food_pref_rtn.setAdapter(adapter);

        ArrayAdapter<String> adapter_sp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        food_pref_ann.setAdapter(adapter_sp);
        adapter_sp.add("Veg");
        adapter_sp.add("Non veg");
        adapter_sp.notifyDataSetChanged();
        food_pref_ann.setAdapter(adapter_sp);

        ArrayAdapter<String> adapter_child = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        food_pref_child.setAdapter(adapter_child);
        adapter_child.add("Veg");
        adapter_child.add("Non veg");
        adapter_child.notifyDataSetChanged();
        food_pref_child.setAdapter(adapter_child);
    }

    /**
     * Sends the registration GET request given as params[0] and maps the reply to response_code,
     * which onPostExecute uses to choose between success and a toast.
     */
    private class RegisterForConference extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts and dismissed first thing in
            // onPostExecute, whatever the outcome.
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Preset failure message: any exception below skips the later assignments, so this is
            // the text shown when the server is unreachable or the reply is not the expected JSON.
            response_code = "No answer from the server, please try again";
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                InputStream stream = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buff = new StringBuffer();
                String line = "";
                while ((line = br.readLine()) != null) {
                    buff.append(line);
                }
                br.close();
                conn.disconnect();

                // The reply must be a JSON array whose first object carries the result, e.g.
                // [{"status":"0"}] means success; an empty array throws JSONException and keeps
                // the preset message.
                JSONArray array = new JSONArray(buff.toString());
                JSONObject jsonObject = array.getJSONObject(0);

                response = jsonObject.getString("status");
                if (response.equals("0")) {
                    response_code = "OK";
                } else {
                    // For any status other than "0", the object's "code" text becomes the message
                    // toasted to the user.
                    response_code = jsonObject.getString("code");
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The returned value arrives in onPostExecute as s but the outcome there is decided by
            // response_code.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            // Success is signalled only by the "OK" value set in doInBackground for status "0".
            if ("OK".equals(response_code)) {

                try {

                    // rtn_name still holds the URL-encoded form set at submit, so it is decoded
                    // before being stored; e.g. "A+B" becomes "A B".
                    rtn_name = URLDecoder.decode(rtn_name, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Home reads user_type and user_name from this session to label its screen and
                // route its main button.
                session.updateLoginSession(rtn_name, "Couple");

                Toast.makeText(Couple_registration.this, "Registration successful!", Toast.LENGTH_LONG).show();
                // This activity is not finished here, so it remains on the back stack under Home.
                Intent i = new Intent(Couple_registration.this, Home.class);
                startActivity(i);
            } else {

                Toast.makeText(Couple_registration.this, response_code, Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Downloads the club list once per onCreate and fills the club spinner with it.
     */
    private class FetchClubListTask extends AsyncTask<String, Void, Void> {

        ArrayList<String> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd1.show();
            // A fresh list per run, filled in the background and handed to listItems only in
            // onPostExecute, so the adapter's backing list changes on the UI thread alone.
            list = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                URL url = new URL("http://www.district-portal.example/saptagiri/getClubList.php");

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(stream)
                );
                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                connection.disconnect();

                JSONArray jsonArray = new JSONArray(buffer.toString());

                // Entries are added in server order; a parse error partway keeps those already
                // added, a failed download leaves the list empty, and onPostExecute still runs in
                // both cases.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Spinner text is club_id and club_name joined by one space, e.g. "7" and
                    // "Central" give "7 Central".
                    list.add(jsonObject.getString("club_id") + " " +
                            jsonObject.getString("club_name"));
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed on success and failure alike, so the form is never left blocked; an empty
            // result just leaves the club spinner empty.
            pd1.dismiss();
            // addAll followed by notifyDataSetChanged is what makes the downloaded clubs appear,
            // since the adapter reads listItems directly.
            listItems.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
