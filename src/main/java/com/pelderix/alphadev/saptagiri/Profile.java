/*
 * Shows the signed-in user's name, email, registration type and payment, all read once from
 * SessionManager in onCreate. Its logout button ends the session and closes this screen.
 */
package com.pelderix.alphadev.saptagiri;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class Profile extends AppCompatActivity {

    private TextView name, email, type, payment;
    private Button logout;
    public SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        type = findViewById(R.id.type);
        payment = findViewById(R.id.payment);
        logout = findViewById(R.id.logout);

        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        name.setText(user.get(SessionManager.KEY_USER_NAME));
        email.setText(user.get(SessionManager.KEY_EMAIL));
        type.setText("Registered as: " + user.get(SessionManager.KEY_USER_TYPE));
        // String concatenation turns a missing session value into the text "null" rather than
        // failing.
        payment.setText("Payment: " + user.get(SessionManager.KEY_PAYMENT));

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ScreensTest expects logoutUser to start Login with FLAG_ACTIVITY_CLEAR_TOP.
                // finish then removes this screen as well.
                session.logoutUser();
                finish();
            }
        });
    }
}
