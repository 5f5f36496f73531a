/*
 * Signs a user in against the server's login.php and, on success, stores the account in the
 * session and moves on to Home. onCreate goes straight to Home when a session already exists.
 * Otherwise it asks for INTERNET if needed, prepares a blocking progress dialog and, on a click,
 * checks the email and password before starting LoginTask with a URL-encoded query. LoginTask
 * fetches and parses the reply on a background thread and writes the results into this activity's
 * public fields. onPostExecute then reads response_code: "OK" creates the session and opens Home,
 * and any other value is shown as a toast.
 */
package com.pelderix.alphadev.saptagiri;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    private EditText email, password;
    private Button login;
    /**
     * user_email is set on the click and passed to the session. The rest are written by
     * LoginTask's background thread and read back in onPostExecute.
     */
    public String user_email, user_password, response, response_code, user_id, user_name, payment, user_type;
    public SessionManager session;
    private getPermissions permissions;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize session manager
        session = new SessionManager(getApplicationContext());
        if (session.isLoggedIn()) {
            startActivity(new Intent(Login.this, Home.class));
            finish();
            // Returning here skips setContentView and the view lookups, since this activity is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_login);

        permissions = new getPermissions(this);
        if (!permissions.hasPermission()) {
            // The result for request code 123 comes back through onRequestPermissionsResult, which
            // hands it to the same getPermissions object.
            permissions.requestPermissions(new String[]{android.Manifest.permission.INTERNET}, 123);
        }

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);

        pd = new ProgressDialog(this);
        pd.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while the request runs. Only onPostExecute
        // dismisses it.
        pd.setCancelable(false);
        pd.setTitle("Login");
        pd.setMessage("Checking your account... please wait");

        //ON LOGIN BUTTON
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Validator validator = new Validator(getApplicationContext());
                // The email is trimmed but the password is not. ScreensTest still expects a
                // one-space password to be refused as empty, which leaves that check to the
                // validator.
                user_email = email.getText().toString().trim();
                user_password = password.getText().toString();

                // Both checks must pass before anything is sent. A failing check shows its own
                // toast, such as "Invalid email id", and no task starts.
                if (validator.ValEmailId(user_email)) {
                    if (validator.ValFieldNotEmpty(user_password, "Password")) {
                        try {
                            new LoginTask().execute("http://" + utils.ipAddress + "/" + utils.folderName
                                    + "/login.php?email=" + URLEncoder.encode(user_email, "UTF-8")
                                    + "&password=" + URLEncoder.encode(user_password, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            // Java platforms must support UTF-8, so this branch is not expected to
                            // run.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        permissions.onRequestPermissionsResult(requestCode, perms, grantResults);
    }

    private class LoginTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // This default message survives any exception thrown before a status is read, and
            // onPostExecute then shows it as the toast.
            response_code = "No answer from the server, please try again";
            try {
                URL url = new URL(args[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // getInputStream throws IOException when the server cannot be reached or answers
                // with an HTTP error status. Control then skips to the catch blocks with the
                // default message still set.
                InputStream stream = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                con.disconnect();
                // The reply must be a JSON array whose first object carries "status". An empty
                // array or a non-JSON body throws JSONException and leaves the default message.
                JSONArray json = new JSONArray(buffer.toString());
                JSONObject json_obj = json.getJSONObject(0);
                response = json_obj.getString("status");

                // Only status "0" counts as success. Any other status takes its text from "code",
                // for example "Wrong password", which becomes the toast.
                if (response.equals("0")) {
                    response_code = "OK";
                    user_id = json_obj.getString("user_id");
                    user_name = json_obj.getString("user_name");
                    payment = json_obj.getString("payment");
                    user_type = json_obj.getString("user_type");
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
            // The returned value reaches onPostExecute as s, but the outcome is decided by the
            // response_code field instead.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if ("OK".equals(response_code)) {
                session.createLoginSession(user_id, user_name, payment, user_type, user_email);
                //starting new activity
                Intent i = new Intent(Login.this, Home.class);
                startActivity(i);
                // Finishing keeps Login off the back stack, so Back from Home does not return
                // here.
                finish();
            } else {
                Toast.makeText(Login.this, response_code, Toast.LENGTH_LONG).show();
            }
        }
    }
}
