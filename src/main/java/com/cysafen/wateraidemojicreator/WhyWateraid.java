/*
 * Shows one fact at random, taking its text, image and background colour from the same index in
 * three parallel arrays. start picks the first index, and showMeAnother picks a new one that
 * differs from selectedFact. The static showRandomFact fills any given ImageView and TextView from
 * the cfacts and cFactImages arrays, so it can be used without this activity. facts, colors and
 * factImages must stay aligned and equal in length, and cfacts and cFactImages must be at least as
 * long as facts.
 */
package com.cysafen.wateraidemojicreator;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class WhyWateraid extends AppCompatActivity {
    /**
     * Same wording as cfacts, except that two entries contain "\n" line breaks, for the larger
     * blurb on this screen.
     */
    static String[] facts = {"1 in 3 people on Earth has no access to a toilet.", "More people on Earth have access to a mobile phone than to a toilet.", "2.3 billion people have no access to a toilet. \n That\u2019s the population of the US, India, and all of Africa.", "Sanitary toilets could save the lives of 1,400 children every day.",
            "1 in 3 women doesn\u2019t have private toilet space. \n If you give a woman a toilet, you help keep her safe.", "Having a private place to go helps girls stay in school, breaking the cycle of poverty.",
            "Improving toilets could help prevent 500,000 kids from dying of diarrhea. Every year."};
    static String[] cfacts = {"1 in 3 people on Earth has no access to a toilet.", "More people on Earth have access to a mobile phone than to a toilet.", "2.3 billion people have no access to a toilet. That\u2019s the population of the US, India, and all of Africa.",
            "Sanitary toilets could save the lives of 1,400 children every day.",
            "1 in 3 women doesn\u2019t have private toilet space. If you give a woman a toilet, you help keep her safe.", "Having a private place to go helps girls stay in school, breaking the cycle of poverty.",
            "Improving toilets could help prevent 500,000 kids from dying of diarrhea. Every year."};
    /**
     * Parsed with Color.parseColor, so each entry must be a valid "#RRGGBB" string.
     */
    static String[] colors = {"#92307C", "#F6AA3E", "#1AAF79", "#18B7B9", "#18B7B9", "#92307C", "#F6AA3E"};
    static Integer[] factImages = {R.drawable.fact1, R.drawable.fact2, R.drawable.fact3, R.drawable.fact4, R.drawable.fact5, R.drawable.fact6, R.drawable.fact7};
    static Integer[] cFactImages = {R.drawable.cfact1, R.drawable.cfact2, R.drawable.cfact3, R.drawable.cfact4, R.drawable.cfact5, R.drawable.cfact6, R.drawable.cfact7};
    private RelativeLayout layout;
    /**
     * Index of the fact on screen; showMeAnother uses it to avoid repeating that fact.
     */
    private int selectedFact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_why_wateraid);
        TextView header = findViewById(R.id.header);
        String headerFontPath = "fonts/DINEngschrift.otf";
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), headerFontPath);
        header.setTypeface(tf);
        Button learnMore = findViewById(R.id.button2);
        TextView blurb = findViewById(R.id.blurb);
        String fontPath = "fonts/MetaOffcMedi.ttf";
        tf = Typeface.createFromAsset(getResources().getAssets(), fontPath);
        blurb.setTypeface(tf);
        learnMore.setTypeface(tf);
        // Must be looked up before start, which sets this layout's background colour.
        layout = findViewById(R.id.layout);
        start();
    }

    public void back(View view) {
        finish();
    }

    public void showMeAnother(View view) {
        Random rand = new Random();
        int randomNum = rand.nextInt(facts.length);
        while (randomNum == selectedFact) randomNum = rand.nextInt(facts.length);
        selectedFact = randomNum;
        TextView blurb = findViewById(R.id.blurb);
        blurb.setText(facts[randomNum]);
        ImageView factImage = findViewById(R.id.factImage);
        factImage.setImageResource(factImages[randomNum]);
        layout.setBackgroundColor(Color.parseColor(colors[randomNum]));
    }

    public static void showRandomFact(ImageView imageView, TextView textView) {
        Random rand = new Random();
        // The index range comes from facts.length, so cfacts and cFactImages need at least that
        // many entries.
        int randomNum = rand.nextInt(facts.length);
        textView.setText(cfacts[randomNum]);
        imageView.setImageResource(cFactImages[randomNum]);
    }

    /**
     * Chooses the first fact without the repeat check and records it in selectedFact, so the first
     * showMeAnother will pick a different one.
     */
    public void start() {
        Random rand = new Random();
        int randomNum = rand.nextInt(facts.length);
        selectedFact = randomNum;
        TextView blurb = findViewById(R.id.blurb);
        blurb.setText(facts[randomNum]);
        ImageView factImage = findViewById(R.id.factImage);
        factImage.setImageResource(factImages[randomNum]);
        layout.setBackgroundColor(Color.parseColor(colors[randomNum]));
    }
}
