/*
 * Shows one chosen image, builds a watermarked copy of it on a background thread, and lets the
 * user share that copy or save the on-screen image. onCreate loads the image from a bundled
 * resource or from a URI and starts createLayeredImage, which writes a PNG and then sets
 * readyToShare or writeFailed. waitForFile polls those two fields every 20 ms on the main thread
 * and keeps the share buttons hidden until one of them is set. The share handlers send imageUri
 * through ACTION_SEND intents or the Facebook SDK dialog, most call unlock to remove one random
 * entry from the "lockedParts" preference set, and several show the thank-you overlay after a
 * delay. The navigation handlers start another activity in a cleared task and finish this one.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Share extends AppCompatActivity {
    /**
     * Sent as EXTRA_TEXT by the Facebook fallback chooser and by the twitter and email handlers,
     * and as "sms_body" by the text handler; the instagram handler sends no text.
     */
    final private String shareMessage = "I #giveashit about global sanitation. Make your own poop emoji to support WaterAid at campaign.example";
    /**
     * Top layer for createLayeredImage, so onCreate must load it before either createLayeredImage
     * call; createLayeredImage nulls the field after placing it in the layer array.
     */
    private Drawable watermark;
    private Uri imageUri;
    private ImageView imageView;
    /**
     * Written on the writer thread after the PNG stream is closed and read by waitForFile on the
     * main thread.
     */
    private boolean readyToShare;
    /**
     * Set to true by the background writer when the PNG could not be written; waitForFile then
     * stops polling.
     */
    private boolean writeFailed;
    /**
     * Thank-you overlay; also serves as the view whose postDelayed schedules the polling and the
     * delayed overlay display.
     */
    private FrameLayout thank;
    /**
     * Lets waitForFile set the spinner and hide the buttons on its first pass only, not on every
     * 20 ms repeat.
     */
    private boolean stillLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readyToShare = false;
        // getDrawableId returns 0 when no drawable of that name exists in this package.
        watermark = ContextCompat.getDrawable(getApplicationContext(), getDrawableId("watermark"));
        // The SDK is initialised before the layout is inflated and before the facebook handler can
        // call ShareDialog.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_share);
        String uri = getIntent().getStringExtra("uri");
        imageView = findViewById(R.id.imageView);
        Log.i("message", "attempting to parse share image for this file path: " + uri);
        // The "uri" extra must be present. An empty string selects a bundled image by the
        // "position" extra (default 0, indexing gallery.fullSizeImages); any other value is parsed
        // as a URI.
        if (uri.equals("")) {
            int position = getIntent().getIntExtra("position", 0);
            Drawable image = ContextCompat.getDrawable(getApplicationContext(), gallery.fullSizeImages[position]);
            imageView.setImageDrawable(image);
            createLayeredImage(image);
        } else {
            imageUri = Uri.parse(uri);
            imageView.setImageURI(Uri.parse(uri));
            // The drawable the view holds after setImageURI is the one passed in to be layered.
            createLayeredImage(imageView.getDrawable());
        }
        Button facebook = findViewById(R.id.facebook);
        Button instagram = findViewById(R.id.instagram);
        TextView header = findViewById(R.id.header);
        Button twitter = findViewById(R.id.twitter);
        Button cameraRoll = findViewById(R.id.cameraRoll);
        Button text = findViewById(R.id.text);
        Button email = findViewById(R.id.email);
        Button donate = findViewById(R.id.but);
        Button giveAnother = findViewById(R.id.butt);
        // This font goes on the header and all eight buttons; the second font below is used only
        // for the thanks text.
        String fontPath = "fonts/MetaOffcMedi.ttf";
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), fontPath);
        facebook.setTypeface(tf);
        instagram.setTypeface(tf);
        header.setTypeface(tf);
        twitter.setTypeface(tf);
        cameraRoll.setTypeface(tf);
        text.setTypeface(tf);
        email.setTypeface(tf);
        donate.setTypeface(tf);
        giveAnother.setTypeface(tf);
        fontPath = "fonts/DINEngschrift.otf";
        tf = Typeface.createFromAsset(getResources().getAssets(), fontPath);
        TextView thanks = findViewById(R.id.thanks);
        thanks.setTypeface(tf);
        thank = findViewById(R.id.thankYou);
        stillLoading = false;
        // Called after createLayeredImage has started the writer thread, so the polling begins
        // while the PNG is being written.
        waitForFile();
    }

    // Polls until the layered image has been written, showing a spinner meanwhile
    private void waitForFile() {
        PlayGifView pGif = findViewById(R.id.viewGif);
        final LinearLayout layout = findViewById(R.id.layout);
        if (writeFailed) {
            // Nothing was written to share: the spinner stops, the buttons are hidden and the
            // user is told.
            pGif.setVisibility(View.INVISIBLE);
            layout.setVisibility(View.INVISIBLE);
            Toast.makeText(this, R.string.share_failed, Toast.LENGTH_LONG).show();
        } else if (!readyToShare) {
            // The spinner resource is set and the buttons hidden only on the first pass; later
            // passes just reschedule.
            if (!stillLoading) {
                pGif.setImageResource(R.drawable.spinner);
                layout.setVisibility(View.INVISIBLE);
            }
            stillLoading = true;
            // Re-polls every 20 ms, until the write has succeeded or failed.
            thank.postDelayed(new Runnable() {
                public void run() {
                    waitForFile();
                }
            }, 20);
        } else {
            // Success: the spinner is hidden and the share buttons appear.
            stillLoading = false;
            pGif.setVisibility(View.INVISIBLE);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens gallery as the only task (NEW_TASK | CLEAR_TASK); 500 ms later the image and watermark
     * references are dropped and this activity finishes.
     */
    public void back(View view) {
        Intent i = new Intent(this, gallery.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        imageView.postDelayed(new Runnable() {
            public void run() {
                imageView.setImageDrawable(null);
                watermark = null;
                finish();
            }
        }, 500);
    }

    /**
     * Looks for any installed package whose name contains "com.faceb". If one is found, the PNG is
     * read back from imageUri and shown in the SDK ShareDialog; otherwise a chooser is opened for
     * the plain ACTION_SEND intent.
     */
    public void facebook(View view) {
        boolean found = false;
        Log.i("message", "facebook button tapped");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/png");
        String searchString = "com.faceb";
        final List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
        // The loop does not break, so it scans every installed package even after a match.
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.contains(searchString)) found = true;
        }
        Log.i("message", "facebook found: " + found);
        if (found) {
            try {
                Log.i("message", "trying to share via fbook");
                // Any exception here, for example an unreadable imageUri, is only logged; then
                // neither unlock nor the overlay happens.
                Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                ShareDialog.show(Share.this, content);
                // unlock runs as soon as the dialog is shown, not when a post completes; the
                // chooser branch below never calls it.
                unlock();
                thank.postDelayed(new Runnable() {
                    public void run() {
                        thank.setVisibility(View.VISIBLE);
                    }
                }, 1200);
            } catch (Exception e) {
                Log.i("message", e.toString());
            }
        } else {
            startActivity(Intent.createChooser(intent, "Facebook not installed... choose another app"));
        }
    }

    public void twitter(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/png");
        // unlock runs after initShareIntent whatever it found, even when no activity could handle
        // the intent.
        initShareIntent("com.twit", intent);
        unlock();
    }

    public void instagram(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Sends only the image stream, with a wildcard image type and no text extra.
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        initShareIntent("com.instagram", share);
        unlock();
    }

    /**
     * Lists the activities that can handle the intent and pins the intent to the first one whose
     * package name or activity name, lowercased, contains type. type is not lowercased, so it must
     * already be lowercase to match: for example "com.android.mms" matches the package
     * "com.android.mms". When nothing can handle the intent, nothing is started.
     */
    private void initShareIntent(String type, Intent socialMediaIntent) {
        boolean found = false;
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(socialMediaIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Log.i("message", "package string: " + info.activityInfo.packageName.toLowerCase());
                if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
                    socialMediaIntent.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            // No match: the unpinned intent goes to a chooser, and the method returns before the
            // overlay is scheduled.
            if (!found) {
                startActivity(Intent.createChooser(socialMediaIntent, "App not installed... choose another"));
                return;
            }
            // After a match the chooser lists only the pinned package, and the thank-you overlay
            // appears 1200 ms later.
            startActivity(Intent.createChooser(socialMediaIntent, "Select"));
            thank.postDelayed(new Runnable() {
                public void run() {
                    thank.setVisibility(View.VISIBLE);
                }
            }, 1200);
        }
    }

    /**
     * Always opens a chooser with no package filtering, calls unlock, and shows the overlay after
     * 2000 ms.
     */
    public void email(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "#giveashit about global sanitation");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.setType("application/image");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(intent, "Send mail..."));
        unlock();
        thank.postDelayed(new Runnable() {
            public void run() {
                thank.setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    public void text(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message goes in "sms_body" rather than EXTRA_TEXT.
        intent.putExtra("sms_body", shareMessage);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/png");
        initShareIntent("com.android.mms", intent);
        unlock();
    }

    /**
     * Saves the bitmap shown in imageView, which is the image without the watermark, since the
     * layered image is only written to the file. The view's drawable must be a BitmapDrawable, or
     * the cast fails.
     */
    public void cameraRoll(View view) {
        ImageView imageView = findViewById(R.id.imageView);
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        CapturePhotoUtils.insertImage(getContentResolver(), bitmap, "My WaterAid Poopmoji", "Help spread awareness of global sanitation by sharing your poop online.");
        final ImageView savedImageView = findViewById(R.id.saved);
        // The "saved" badge fades in over 600 ms; the handler starts fading it out after 600 ms,
        // taking 800 ms.
        savedImageView.animate().alpha(1f).setDuration(600);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                savedImageView.animate().alpha(0f).setDuration(800);
            }
        };
        handler.postDelayed(r, 600);
    }

    /**
     * Looks up a drawable by resource name in this app's package; getIdentifier returns 0 when the
     * name is not found.
     */
    public Integer getDrawableId(final String name) {
        Resources res = getResources();
        int resourceId = res.getIdentifier(name, "drawable", getPackageName());
        return resourceId;
    }

    // Composes the image with the watermark and writes it to external storage on a background thread
    public void createLayeredImage(Drawable image) {
        // 100 dp converted to pixels: on a 2.0 density screen this gives 200 px, which becomes the
        // inset on every side of the image layer.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        final Integer scaleAmount = Math.round(pixels);
        Drawable[] layers = new Drawable[2];
        layers[0] = image;
        layers[1] = watermark;
        final LayerDrawable drawable = new LayerDrawable(layers);
        // Only the image layer is inset, so the watermark spans the full bounds. LayerDrawable's
        // intrinsic size includes insets, so a 500×500 image with 200 px insets gives 900×900
        // unless the watermark is larger.
        drawable.setLayerInset(0, scaleAmount, scaleAmount, scaleAmount, scaleAmount);
        // The LayerDrawable keeps its own reference to the watermark, so clearing the field does
        // not affect the drawing below.
        watermark = null;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                // A drawable with no intrinsic size reports -1 (or 0), so the 1×1 bitmap keeps
                // createBitmap from receiving a non-positive size.
                if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(bitmap);
                // Bounds are set to the bitmap size so both layers draw across the whole canvas.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawColor(Color.TRANSPARENT);
                drawable.draw(canvas);
                // Always targets the same path, My_WaterAid_Emojis/standard.png under external
                // storage, and overwrites it (append is false).
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/My_WaterAid_Emojis");
                File f = new File(myDir, "standard.png");
                // imageUri points at the file before the write is attempted; waitForFile keeps the
                // share buttons hidden until readyToShare confirms the write.
                imageUri = Uri.parse("file://" + f.getAbsolutePath());
                try {
                    FileOutputStream out = new FileOutputStream(f, false);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    // The bitmap is recycled only after compress has finished writing it; it
                    // cannot be drawn afterwards.
                    bitmap.recycle();
                    // Set last, so waitForFile reveals the buttons only after the stream is
                    // flushed and closed.
                    readyToShare = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Either exception sets writeFailed, which makes waitForFile stop polling and
                    // show the failure toast.
                    writeFailed = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    writeFailed = true;
                }
            }
        };
        Thread writeLayeredImage = new Thread(r);
        writeLayeredImage.setPriority(Thread.MAX_PRIORITY);
        writeLayeredImage.start();
    }

    @Override
    protected void onDestroy() {
        // Drops the image and watermark references when the activity is destroyed.
        super.onDestroy();
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setImageDrawable(null);
        watermark = null;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, gallery.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        imageView.postDelayed(new Runnable() {
            public void run() {
                imageView.setImageDrawable(null);
                watermark = null;
                finish();
            }
        }, 500);
    }

    // Unlocks one randomly chosen locked part
    private void unlock() {
        Set<String> emptySet = Collections.emptySet();
        // A missing preference yields the empty set, and then nothing is unlocked.
        // A copy, since the set that SharedPreferences returns must not be changed.
        Set<String> lockedParts = new HashSet<>(getApplicationContext().getSharedPreferences("lockedParts", Context.MODE_PRIVATE).getStringSet("lockedParts", emptySet));
        String partToUnlock = "";
        // Picks a random index in [0, size) and walks the HashSet to the element at that position.
        // For example, with 3 parts and item 2, the third element in iteration order is chosen.
        int size = lockedParts.size();
        if (size > 0) {
            int item = new Random().nextInt(size);
            int i = 0;
            for (String part : lockedParts) {
                if (i == item) {
                    partToUnlock = part;
                    break;
                }
                i = i + 1;
            }
            Log.i("message", "attempting to unlock this part: " + partToUnlock);
            lockedParts.remove(partToUnlock);
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("lockedParts", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("lockedParts", lockedParts);
            // Besides removing the part from the set, stores 0 under the part's own name as a
            // separate int preference.
            editor.putInt(partToUnlock, 0);
            // commit writes synchronously, so the updated set is stored before the method returns.
            editor.commit();
        }
    }

    /**
     * Opens MenuDonate as the only task and, unlike back, also calls finish right away.
     */
    public void donate(View view) {
        Intent i = new Intent(this, MenuDonate.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        imageView.postDelayed(new Runnable() {
            public void run() {
                imageView.setImageDrawable(null);
                watermark = null;
                finish();
            }
        }, 500);
        finish();
    }

    /**
     * Opens MainActivity as the only task and, like donate, also calls finish right away.
     */
    public void giveAnother(View view) {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        imageView.postDelayed(new Runnable() {
            public void run() {
                imageView.setImageDrawable(null);
                watermark = null;
                finish();
            }
        }, 500);
        finish();
    }

    public void closeThanks(View view) {
        // Hides the thank-you overlay that the share handlers make visible.
        thank.setVisibility(View.INVISIBLE);
    }
}
