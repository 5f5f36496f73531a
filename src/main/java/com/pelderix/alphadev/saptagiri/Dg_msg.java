/*
 * Shows a single text screen whose content is the R.string.message resource parsed as HTML, so
 * tags inside that string render as styling.
 */
package com.pelderix.alphadev.saptagiri;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

public class Dg_msg extends AppCompatActivity {

    private TextView dg_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_msg);

        dg_msg = findViewById(R.id.dg_msg);
        dg_msg.setText(Html.fromHtml(getString(R.string.message)));

    }
}
