/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, for the screen that writes
 * and shares a finished emoji. Before each test five part names are stored as locked in the
 * lockedParts preferences. Most tests reach Share the way the gallery does and wait for its
 * buttons to show. Each share tap should remove one name from that set and store 0 under the
 * removed name. The tests then check the watermarked file, the intents sent to installed share
 * targets, the Facebook path with and without its app, saving to MediaStore and the navigation
 * buttons.
 */
package com.cysafen.wateraidemojicreator;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.cysafen.wateraidemojicreator.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set up again before each test, so each test starts from the same five locks.
     */
    private SharedPreferences locks;

    @Before
    public void lockFiveParts() {
        locks = context.getSharedPreferences("lockedParts", Context.MODE_PRIVATE);
        // commit writes at once, so the locks are stored before any screen opens; the unlock tests
        // count down from these five.
        locks.edit().putStringSet("lockedParts", new HashSet<>(Arrays.asList(
                "eyes_unicorn", "glasses_monocle", "mouth_braces", "tops_halo", "bottoms_money"))).commit();
    }

    /** Opens Share on the fourth stock image, as the gallery does, and waits for its buttons. */
    private Share openOnStockImage() throws Exception {
        gallery gallery = open(gallery.class, new Intent());
        // Tapping grid position 4 must yield position 3 and an empty uri, which the tests treat as
        // the stock image path.
        tap(gallery, 4);
        Intent intent = started(gallery);
        assertEquals("", intent.getStringExtra("uri"));
        assertEquals(3, intent.getIntExtra("position", -1));
        // Built directly rather than with open, so the loop below can wait only as long as needed,
        // up to 500 steps of 10 ms.
        Share share = Robolectric.buildActivity(Share.class, intent).setup().get();
        View buttons = share.findViewById(R.id.layout);
        for (int i = 0; i < 500 && buttons.getVisibility() != View.VISIBLE; i++) {
            run(10);
        }
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // An invisible viewGif means the spinner has stopped once the buttons show.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.viewGif).getVisibility());
        return share;
    }

    @Test
    public void aFailedWriteStopsTheSpinnerKeepsTheButtonsHiddenAndSaysSo() {
        // Without the gallery's folder the watermarked image cannot be written.
        Share share = open(Share.class, new Intent().putExtra("uri", "").putExtra("position", 3));
        // Half a second of looper time lets the failed write report back before the views and
        // toast are checked.
        run(500);
        assertEquals(View.INVISIBLE, share.findViewById(R.id.layout).getVisibility());
        assertEquals(View.INVISIBLE, share.findViewById(R.id.viewGif).getVisibility());
        assertEquals(context.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSpinnerPlaysUntilTheWatermarkedImageIsWritten() throws Exception {
        openOnStockImage();
        File standard = new File(Environment.getExternalStorageDirectory(), "My_WaterAid_Emojis/standard.png");
        // The file exists only after openOnStockImage has waited for the buttons, which is what
        // ties the end of the spinner to the write.
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(standard));
        // The 100 px stock image with a 100 dp margin on each side, under the watermark.
        assertEquals(300, written.getWidth());
        Bitmap stock = BitmapFactory.decodeResource(context.getResources(), gallery.fullSizeImages[3]);
        // A stock pixel at (50, 50) moves by the 100 px margin to (150, 150) in the written file.
        assertEquals(stock.getPixel(50, 50), written.getPixel(150, 150));
        // The corner at (5, 5) lies in the margin, which must read 0 in the written file.
        assertEquals(0, written.getPixel(5, 5));
    }

    /**
     * Registers an activity in the given package that accepts ACTION_SEND for any MIME type, so
     * send queries find it.
     */
    private void installSendTarget(String app) throws Exception {
        ComponentName activity = new ComponentName(app, app + ".ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Taps the control and checks that one locked part was unlocked; returns what was sent. */
    private Intent assertUnlocksOne(Share share, int control) {
        // Copied, because the set returned by SharedPreferences must not be changed and removeAll
        // below would change it.
        Set<String> before = new HashSet<>(locks.getStringSet("lockedParts", null));
        click(share, control);
        Set<String> after = locks.getStringSet("lockedParts", null);
        assertEquals(before.size() - 1, after.size());
        before.removeAll(after);
        // With five locks before and four after, removeAll leaves the one unlocked name, whose own
        // int must now be 0.
        assertEquals(0, locks.getInt(before.iterator().next(), -1));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // Returns null when the tap started nothing, or else the send intent wrapped in the
        // chooser's EXTRA_INTENT.
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void eachShareActionUnlocksOneLockedPart() throws Exception {
        Share share = openOnStockImage();
        // With no app to share to, the part is unlocked all the same.
        assertNull(assertUnlocksOne(share, R.id.twitter));
        installSendTarget("com.example.share");
        // With a generic share target but no Instagram app, the send intent names no package.
        assertNull(assertUnlocksOne(share, R.id.instagram).getPackage());
        installSendTarget("com.instagram.android");
        installSendTarget("com.android.mms");
        assertEquals("com.instagram.android", assertUnlocksOne(share, R.id.instagram).getPackage());
        Intent text = assertUnlocksOne(share, R.id.text);
        assertEquals("com.android.mms", text.getPackage());
        // The text message body goes in the sms_body extra.
        assertTrue(text.getStringExtra("sms_body").contains("#giveashit"));
        Intent email = assertUnlocksOne(share, R.id.email);
        assertEquals("#giveashit about global sanitation", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Five taps (twitter, instagram twice, text, email) use up all five locks.
        assertTrue(locks.getStringSet("lockedParts", null).isEmpty());
        // The test waits 2100 ms of looper time before it expects the thank-you view to show.
        run(2100);
        View thanks = share.findViewById(R.id.thankYou);
        assertEquals(View.VISIBLE, thanks.getVisibility());
        share.closeThanks(null);
        assertEquals(View.INVISIBLE, thanks.getVisibility());
    }

    @Test
    public void facebookWithoutItsAppOffersAChooserAndUnlocksNothing() throws Exception {
        Share share = openOnStockImage();
        click(share, R.id.facebook);
        assertEquals(Intent.ACTION_CHOOSER, started(share).getAction());
        // All five locks remain, so the chooser path unlocks nothing.
        assertEquals(5, locks.getStringSet("lockedParts", null).size());
    }

    @Test
    public void facebookWithItsAppOpensTheShareDialogAndUnlocks() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        // Installing the Facebook package is what switches the screen from a chooser to Facebook's
        // own share activity.
        shadowOf(context.getPackageManager()).installPackage(app);
        Share share = openOnStockImage();
        click(share, R.id.facebook);
        assertEquals("com.facebook.FacebookActivity", started(share).getComponent().getClassName());
        // One of the five locks is gone, so this path unlocks a part.
        assertEquals(4, locks.getStringSet("lockedParts", null).size());
        run(1200);
        assertEquals(View.VISIBLE, share.findViewById(R.id.thankYou).getVisibility());
    }

    @Test
    public void cameraRollSavesTheEmojiToMediaStore() throws Exception {
        Share share = openOnStockImage();
        ShadowContentResolver media = shadowOf(share.getContentResolver());
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Bytes the screen writes to row 1 of the image table are captured here; the test relies
        // on the insert returning that row.
        media.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), image);
        // Animations end at once, so the badge's fade in and out can be seen step by step.
        ValueAnimator.setDurationScale(0f);
        click(share, R.id.cameraRoll);
        // The first insert the screen makes must carry this title and description.
        ContentValues row = media.getInsertStatements().get(0).getContentValues();
        assertEquals("My WaterAid Poopmoji", row.getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("Help spread awareness of global sanitation by sharing your poop online.",
                row.getAsString(MediaStore.Images.Media.DESCRIPTION));
        Bitmap saved = BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size());
        // The saved image keeps the stock width of 100 px, without the margin that the watermarked
        // file has.
        assertEquals(100, saved.getWidth());
        View badge = share.findViewById(R.id.saved);
        assertEquals(1f, badge.getAlpha(), 0f);
        run(700);
        // The badge is fully shown right after the tap and fully faded 700 ms later.
        assertEquals(0f, badge.getAlpha(), 0f);
    }

    @Test
    public void donateGiveAnotherAndBackOpenTheirScreens() throws Exception {
        Share share = openOnStockImage();
        // but opens MenuDonate, butt opens the home screen, and back returns to the gallery.
        click(share, R.id.but);
        assertEquals(MenuDonate.class.getName(), started(share).getComponent().getClassName());
        click(share, R.id.butt);
        assertEquals(MainActivity.class.getName(), started(share).getComponent().getClassName());
        share.back(null);
        assertEquals(gallery.class.getName(), started(share).getComponent().getClassName());
    }
}
