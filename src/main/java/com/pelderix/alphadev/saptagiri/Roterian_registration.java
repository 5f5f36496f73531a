/*
 * Shows a registration form for a Rotarian, loads the club choices from the server and sends the
 * filled form as a GET request. onCreate binds the views, attaches the club adapter to the shared
 * listItems list, fills both food spinners and starts FetchClubListTask, whose onPostExecute
 * appends the fetched clubs and refreshes the spinner. The spinner listeners keep club_name,
 * food_rtn and food_child current, and the submit handler reads them, URL-encodes them with the
 * typed fields and passes the URL to RegisterForConference. That task reads the server's JSON
 * reply and, on success, decodes rtn_name, updates the session and opens Home.
 */
package com.pelderix.alphadev.saptagiri;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class Roterian_registration extends AppCompatActivity {
    Spinner club_list, food_pref_rtn, food_pref_child, food_pref_ann;
    ArrayAdapter<String> adapter;
    /**
     * Backing list of the club adapter: it starts empty, and FetchClubListTask appends the fetched
     * entries to it on the UI thread.
     */
    ArrayList<String> listItems=new ArrayList<String>();
    private EditText roterian_name, mobile_no, address, annets_no , ann_name;
    private Button submit;
    /**
     * rtn_name holds the typed name. It is URL-encoded in the submit handler and decoded again in
     * RegisterForConference.onPostExecute, so its form depends on which step last ran.
     * response_code carries the outcome text from the background step to onPostExecute.
     */
    public String rtn_name, mobile_num, club_id, club_name, add, rtn_food, ann_food, anns_name, response_code, response, food_rtn, food_child, child_count, food_ann, child_food;
    public SessionManager session;
    /**
     * pd covers the registration request and pd1 covers the club-list fetch. Both are
     * non-cancelable, so each stays up until its own task's onPostExecute dismisses it.
     */
    private ProgressDialog pd, pd1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roterian_registration);

        //Initialize session manager
        session = new SessionManager(getApplicationContext());
        session.isLoggedIn();

        club_list = findViewById(R.id.select_club);
        food_pref_rtn = findViewById(R.id.food_pref_rtn);
        food_pref_child = findViewById(R.id.food_pref_child);
        roterian_name = findViewById(R.id.roterian_name);
        mobile_no = findViewById(R.id.mobile_no);
        annets_no = findViewById(R.id.annets_no);
        address = findViewById(R.id.address);
        submit = findViewById(R.id.register);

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

        food_pref_rtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the text of the chosen row, "Veg" or "Non veg", which the submit handler
                // sends as the food parameter.
                food_rtn = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getApplicationContext(),
                        "Please select food preference",
                        Toast.LENGTH_LONG)
                        .show();
            }
        });

        //FOOD PREFERENCES SPINNER
        food_pref_child.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same as the food spinner above. This value goes out as food_child.
                food_child = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getApplicationContext(),
                        "Please select food preference",
                        Toast.LENGTH_LONG)
                        .show();
            }
        });

        //CLUB SPINNER SELECTED ITEM
        club_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The row text is the "club_id club_name" string built in FetchClubListTask, e.g.
                // "12 North", and that whole string is what is sent as the club parameter.
                club_name = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getApplicationContext(),
                        "Please select food preference",
                        Toast.LENGTH_LONG)
                        .show();
            }
        });

        //Adapters for spinner
        adapter = new ArrayAdapter<String>(this, R.layout.club_list, R.id.clubName, listItems);

        // The adapter is attached before the fetch starts, so when FetchClubListTask later adds to
        // listItems, a notifyDataSetChanged is enough to show the clubs.
        club_list.setAdapter(adapter);

        //POPULATE FOOD PREFS
        PopulateFoodPreference();

        //CALLING ASYNC TASK TO FETCH CLUB LIST
        new FetchClubListTask().execute();


        //ON SUBMIT BUTTON
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each check is reached only when the one before returned true, so validation
                // stops at the first failing field and nothing is sent unless all five checks
                // pass.
                Validator validator = new Validator(getApplicationContext());

                //checking for empty values
                if (validator.ValFieldNotEmpty(roterian_name.getText().toString(), "Rotarian name")) {
                    if (validator.ValFieldNotEmpty(club_name, "Club name")) {
                        if (validator.ValFieldNotEmpty(mobile_no.getText().toString(), "Mobile number")) {
                            if(  validator.ValFieldLength(mobile_no.getText().toString(), 9, "Mobile number")){
                                if (validator.ValFieldNotEmpty(address.getText().toString(), "Address")) {
                                    //if every thing fine
                                    //session
                                    HashMap<String, String> user = session.getUserDetails();

                                    //get user info from session
                                    String userid = user.get("user_id");

                                    //get data from form
                                    rtn_name = roterian_name.getText().toString();
                                    // The children count is read without any check, so it may be
                                    // sent as an empty parameter.
                                    child_count = annets_no.getText().toString();
                                    mobile_num = mobile_no.getText().toString();
                                    add = address.getText().toString();

                                    //encode url parameters
                                    String club_enc = club_name, food_rtn_enc = food_rtn, food_child_enc = food_child;
                                    // The local copies keep club_name, food_rtn and food_child
                                    // unencoded for a later submit. URLEncoder turns spaces into
                                    // "+" and escapes reserved characters, so "12 North" goes out
                                    // as "12+North" and an "&" in the address cannot split the
                                    // query string.
                                    try {
                                        rtn_name = URLEncoder.encode(rtn_name, "UTF-8");
                                        child_count = URLEncoder.encode(child_count, "UTF-8");
                                        club_enc = URLEncoder.encode(club_enc, "UTF-8");
                                        add = URLEncoder.encode(add, "UTF-8");
                                        mobile_num = URLEncoder.encode(mobile_num, "UTF-8");
                                        food_rtn_enc = URLEncoder.encode(food_rtn_enc, "UTF-8");
                                        food_child_enc = URLEncoder.encode(food_child_enc,"UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                    // userid is taken from the session map as is. The request runs
                                    // on a background thread in RegisterForConference, and its
                                    // result arrives in that task's onPostExecute.
                                    new RegisterForConference().execute("http://www.conference-host.example/saptagiri/rotarian-registration.php?id=" + userid + "&type=Rotarian&name=" + rtn_name + "&children=" + child_count + "&club=" + club_enc + "&address=" + add + "&mobile=" + mobile_num + "&food=" + food_rtn_enc+"&food_child="+food_child_enc);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Gives each food spinner its own adapter holding the two rows "Veg" and "Non veg", so each
     * listener has a choice to store.
     */
    private void PopulateFoodPreference() {
        //code to populate food preference
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        food_pref_rtn.setAdapter(adapter);
        adapter.add("Veg");
        adapter.add("Non veg");
        adapter.notifyDataSetChanged();
        food_pref_rtn.setAdapter(adapter);
        //for annets
        ArrayAdapter<String> adapter_child = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        food_pref_child.setAdapter(adapter_child);
        adapter_child.add("Veg");
        adapter_child.add("Non veg");
        adapter_child.notifyDataSetChanged();
        food_pref_child.setAdapter(adapter_child);
    }

    /**
     * Sends the prepared URL and turns the answer into response_code: "OK" on success, the
     * server's "code" text otherwise, or the default message if the request or parsing throws.
     */
    private class RegisterForConference extends AsyncTask<String, String , String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Set before the try so that any exception below leaves this message in place for
            // onPostExecute to show.
            response_code = "No answer from the server, please try again";
            try {
                URL url = new URL(args[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream stream = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null){
                    buffer.append(line);
                }
                reader.close();
                con.disconnect();
                // The body must be a JSON array whose first object has "status". For example,
                // [{"status":"0"}] gives "OK", while [{"status":"1","code":"X"}] gives "X".
                JSONArray json = new JSONArray(buffer.toString());
                JSONObject json_obj = json.getJSONObject(0);
                response = json_obj.getString("status");

                if(response.equals("0")){
                    response_code = "OK";
                } else {
                    response_code = json_obj.getString("code");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // onPostExecute ignores this returned value and decides on the field response_code
            // instead.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if("OK".equals(response_code)) {

                //decode username
                try {
                    // Undoes the encoding from the submit handler, e.g. "A+B" back to "A B", so
                    // the session receives the name as typed.
                    rtn_name = URLDecoder.decode(rtn_name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                session.updateLoginSession(rtn_name, "Rotarian");

                Toast.makeText(Roterian_registration.this, "Registration successful!",Toast.LENGTH_LONG).show();
                //starting new activity
                Intent i = new Intent(Roterian_registration.this, Home.class);
                // Home is started on top of this activity, which is not finished here.
                startActivity(i);
            } else {
                Toast.makeText(Roterian_registration.this, response_code, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the club list on a background thread and hands it over only in onPostExecute, so
     * listItems is changed on the UI thread only.
     */
    private class FetchClubListTask extends AsyncTask<String, Void, Void>{
        ArrayList<String> list;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd1.show();
            list = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(String... args) {
            try {
                //getting reponse
                URL url = new URL("http://www.conference-host.example/saptagiri/getClubList.php");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.connect();
                InputStream in = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                con.disconnect();

                //parsing response
                JSONArray jsonArray = new JSONArray(buffer.toString());
                // If a JSONException is thrown partway through, clubs parsed before it remain in
                // list and are still shown.
                for(int i = 0; i <jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Joins id and name with a space, e.g. club_id "12" and club_name "North" give
                    // "12 North".
                    list.add(jsonObject.getString("club_id") + " " + jsonObject.getString("club_name"));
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
            pd1.dismiss();
            // listItems is the list the adapter was built on, so appending to it and notifying
            // makes the new rows appear. After a failed fetch, list holds only what was parsed
            // before the error.
            listItems.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
