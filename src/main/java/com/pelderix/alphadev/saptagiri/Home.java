/*
 * Landing screen that reads user_type, email and user_name from the session once in onCreate. The
 * name label shows user_name unless it is empty or the text "null", falling back to the email. A
 * user_type of "loggedin" marks an unregistered user whose main button leads to Registration; any
 * other type is shown as the registration status and leads to Profile. The other five buttons each
 * open a fixed screen, and Back must be pressed twice within three seconds to close the app.
 */
package com.pelderix.alphadev.saptagiri;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class Home extends AppCompatActivity {

    private ImageButton registration, slabs, details, committee, video, dg_msg;
    private TextView name, reg_status, registerer;
    public SessionManager session;
    public String userType, userEmail, userName;
    /**
     * Set by the first Back press and cleared by a delayed task three seconds later; a second
     * press while it is true closes the app.
     */
    private Boolean exit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        registration = findViewById(R.id.registration);
        slabs = findViewById(R.id.slabs);
        details = findViewById(R.id.details);
        committee = findViewById(R.id.committee);
        video = findViewById(R.id.video);
        dg_msg = findViewById(R.id.dg_msg);
        registerer = findViewById(R.id.registerer);

        session = new SessionManager(this);
        HashMap<String,String> usr = session.getUserDetails();
        userType = usr.get("user_type");
        userEmail = usr.get("email");
        userName = usr.get("user_name");

        name = findViewById(R.id.name);
        reg_status = findViewById(R.id.reg_status);

        // The text "null" is treated like an empty name, so either case shows the email instead.
        if(!userName.equals("null")&&!userName.equals("")){
            name.setText(userName);
        } else {
            name.setText(userEmail);
        }

        // Labels and the click target below come from the value read at creation and are not
        // re-read when the activity returns to the foreground.
        if (userType.equals("loggedin")) {
            reg_status.setText("Not Registered for conference");
            registerer.setText("Conference Registration");
        } else {
            reg_status.setText("Registered as: " + userType);
            registerer.setText("Profile");
        }

        registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userType.equals("loggedin")) {
                    Intent i = new Intent(Home.this, Registration.class);
                    startActivity(i);
                } else{
                    Intent i = new Intent(Home.this, Profile.class);
                    startActivity(i);
                }

            }

        });

        slabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Home.this, Slabs.class);
                startActivity(intent);

            }
        });

        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Home.this, Details.class);
                startActivity(intent);

            }
        });

        committee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Home.this, Committee.class);
                startActivity(intent);

            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Home.this, Conf_video.class);
                startActivity(intent);

            }
        });

        dg_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Home.this, Dg_msg.class);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onBackPressed() {
        if (exit) {
            // finishAffinity closes this activity and those below it in the same task; it exists
            // from API 16, so on older devices the second press does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // Example: Back at 0 s shows the toast, Back at 2 s exits, but Back at 4 s finds exit
            // reset by this 3000 ms task and shows the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }
}
