/*
 * Menu activity that applies one asset font to its three buttons and opens About, MenuDonate or
 * WhyWateraid on top of itself, each with no transition animation. back just finishes, returning
 * to whatever activity launched it.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class burger extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burger);
        Button about = findViewById(R.id.about);
        Button donate = findViewById(R.id.donate);
        Button why = findViewById(R.id.why);
        String fontPath = "fonts/MetaOffcMedi.ttf";
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), fontPath);
        about.setTypeface(tf);
        donate.setTypeface(tf);
        why.setTypeface(tf);
    }

    public void back(View view) {
        finish();
    }

    public void about(View view) {
        Intent i = new Intent(this, About.class);
        startActivity(i);
        // Passing 0, 0 turns off the enter and exit animations for this switch; donate and why do
        // the same.
        overridePendingTransition(0, 0);
    }

    public void donate(View view) {
        Intent i = new Intent(this, MenuDonate.class);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    public void why(View view) {
        Intent i = new Intent(this, WhyWateraid.class);
        startActivity(i);
        overridePendingTransition(0, 0);
    }
}
