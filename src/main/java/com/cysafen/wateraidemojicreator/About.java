/*
 * Shows the about page, setting the header and the blurb each in its own font loaded from the
 * app's assets. Back only finishes this activity, so the user returns to whatever screen opened
 * it.
 */
package com.cysafen.wateraidemojicreator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * The about page, opened from the menu.
 */
public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView header = findViewById(R.id.header);
        header.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/DINEngschrift.otf"));
        TextView blurb = findViewById(R.id.blurb);
        blurb.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/MetaOffcMedi.ttf"));
    }

    public void back(View view) {
        finish();
    }
}
