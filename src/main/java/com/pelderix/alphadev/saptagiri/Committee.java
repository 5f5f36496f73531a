/*
 * Shows the fixed activity_committee layout and does nothing else.
 */
package com.pelderix.alphadev.saptagiri;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Committee extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_committee);
    }
}
