/*
 * Inflates activity_help and wires its back view so that a tap finishes this activity, the only
 * action the screen offers.
 */
package com.belveza.yeeplane.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belveza.yeeplane.R;

/**
 * Shows how to fly with the app.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.help_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() ends only this screen and hands no result back.
                finish();
            }
        });
    }
}
