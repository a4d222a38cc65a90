package com.cysafen.wateraidemojicreator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The launcher screen. It opens the first step, chooseShape, and the gallery. On the first start
 * it stores the parts that start locked, which every chooser but shape and hair color reads.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Two or three parts of each chooser that checks locks. Share unlocks one at random on each
     * share action.
     */
    static String[] startingLockedParts = {"classic_27_classic_rainbow", "fat_27_fat_rainbow", "skinny_27_skinny_rainbow",
            "eyes_hearteyes", "eyes_unicorn", "glasses_disguise", "glasses_monocle", "mouth_braces", "mouth_kissy",
            "facilhair_freckles", "facilhair_handlebar_mustache_black", "haircut_mohawk", "haircut_pigtails",
            "tops_4crown", "tops_halo", "tops_unicorn", "bottoms_donated", "bottoms_money"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView header = findViewById(R.id.header);
        Button start = findViewById(R.id.start);
        Button gallery = findViewById(R.id.gallery);
        String fontPath = "fonts/MetaOffcMedi.ttf";
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), fontPath);
        header.setTypeface(tf);
        start.setTypeface(tf);
        gallery.setTypeface(tf);

        // Stored only once, so the parts that Share unlocks stay unlocked.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("lockedParts", Context.MODE_PRIVATE);
        if (!prefs.contains("lockedParts")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("lockedParts", new HashSet<>(Arrays.asList(startingLockedParts)));
            editor.commit();
        }
    }

    public void start(View view) {
        Intent intent = new Intent(this, chooseShape.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void gallery(View view) {
        Intent intent = new Intent(this, gallery.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
