/*
 * Shows the donate page with its header in one asset font and the blurb and donate button in
 * another. The donate control hands the donate_url string to whatever app views links. Back does
 * not finish this page: it starts a fresh main screen in a new, cleared task, with no transition
 * animation.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The donate page, opened from the gallery in a cleared task. Its donate control opens the
 * donation web page in a browser.
 */
public class Donate extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        TextView header = findViewById(R.id.header);
        header.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/DINEngschrift.otf"));
        // Loaded once and shared by the blurb and the button.
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/MetaOffcMedi.ttf");
        TextView blurb = findViewById(R.id.blurb);
        Button donate = findViewById(R.id.donate);
        blurb.setTypeface(tf);
        donate.setTypeface(tf);
    }

    public void donate(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.donate_url)));
        startActivity(i);
    }

    public void back(View view) {
        Intent i = new Intent(this, MainActivity.class);
        // Clearing the task drops this page and any screen under it, so back from the main screen
        // cannot return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(0, 0);
    }
}
