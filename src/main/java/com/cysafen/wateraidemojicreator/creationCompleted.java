/*
 * Shows the finished picture whose content URI arrives as the "selection" string extra, then
 * closes the creation: the savedSelections preferences are cleared and hasUserMadeAnythingYet is
 * set to true. Leaving by back or by share starts the next activity in a cleared task. After 500
 * ms it clears the image, recycles the bitmap and finishes this activity.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class creationCompleted extends AppCompatActivity {

    private ImageView imageView;
    private Bitmap bitmap;
    /**
     * Kept so share() can pass the same URI on as a string.
     */
    private Uri imageURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_completed);

        TextView categoryTextLabel = findViewById(R.id.header);
        Button create = findViewById(R.id.create);
        Button share = findViewById(R.id.share);
        String headerFontPath = "fonts/MetaOffcMedi.ttf";
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), headerFontPath);
        categoryTextLabel.setTypeface(tf);
        create.setTypeface(tf);
        share.setTypeface(tf);

        // The extra must be present, since Uri.parse throws on a null string.
        imageURI = Uri.parse(this.getIntent().getStringExtra("selection"));
        imageView = findViewById(R.id.imageView);
        try {
            InputStream inputStream = getContentResolver().openInputStream(imageURI);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, which halves the bitmap's memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            IoUtils.closeSilently(inputStream);
            imageView.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
        }

        // Clear saved selections
        SharedPreferences prefs = getSharedPreferences("savedSelections", Context.MODE_PRIVATE);
        // Clearing removes each category's stored grid position, so on the next creation the pick
        // screens read the default 0, which means no item.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

        SharedPreferences madeAnythingPrefs = getApplicationContext().getSharedPreferences("hasUserMadeAnythingYet", Context.MODE_PRIVATE);
        SharedPreferences.Editor madeAnythingEditor = madeAnythingPrefs.edit();
        madeAnythingEditor.putBoolean("hasUserMadeAnythingYet",true);
        madeAnythingEditor.commit();

    }

    public void back(View view) {
        finishCreation();

    }

    /**
     * The back key behaves like the back button rather than returning to the last pick screen.
     */
    public void onBackPressed() {
        finishCreation();
    }

    /**
     * Restarts MainActivity as the root of a new task. The image stays on screen until the
     * clean-up runs 500 ms later, which then frees it and finishes this activity.
     */
    public void finishCreation() {
        Intent i = new Intent(this,MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        overridePendingTransition(0, 0);


        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(null);
                // Null where the image could not be opened, or where a second tap's runnable
                // comes after the first.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                finish();
            }
        },500);

    }


    /**
     * Opens Share with the image URI in a cleared task, then frees the bitmap and finishes after
     * the same 500 ms delay as finishCreation.
     */
    public void share(View view) {

        Intent intent = new Intent(this, Share.class);
        intent.putExtra("uri",imageURI.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(null);
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                finish();
            }
        },500);
    }
}
