/*
 * Offers three buttons, and each one starts its own registration form: Roterian_registration,
 * Rotractor_registration or Couple_registration. This activity does not finish when a form opens,
 * so Back from a form returns here and another form can be chosen.
 */
package com.pelderix.alphadev.saptagiri;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Holds no state beyond the three buttons, and no session is needed to open it.
 */
public class Registration extends AppCompatActivity {

    private Button rotarian, rotaractor, couple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        rotarian = findViewById(R.id.rotarian);
        rotaractor = findViewById(R.id.rotaractor);
        couple = findViewById(R.id.couple);

        rotarian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Registration.this, Roterian_registration.class));
            }
        });

        rotaractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Registration.this, Rotractor_registration.class));
            }
        });

        couple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Registration.this, Couple_registration.class));
            }
        });
    }
}
