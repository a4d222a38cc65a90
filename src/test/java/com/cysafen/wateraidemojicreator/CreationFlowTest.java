/*
 * Drives a full creation from the main screen through shape, color, eyes, glasses, mouth, face
 * stuff, hair style, hair color, tops and bottoms, checking what each step passes on. It then
 * reads back the saved 500 x 500 PNG and checks each chosen layer, pixel by pixel, against its
 * art. Two more tests check that a new emoji takes a file number above the one present without
 * touching that file, and that the completed screen can still leave when its image is missing.
 */
package com.cysafen.wateraidemojicreator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import static com.cysafen.wateraidemojicreator.Screens.*;
import static org.junit.Assert.*;

/** Jobs 2 to 12: an emoji made step by step from the start, saved and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Taps the part at this position and goes on to the next step. */
    private static Activity choose(Activity step, int position) throws Exception {
        tap(step, position);
        click(step, R.id.imageButton13);
        return follow(step);
    }

    /** Checks that the saved picture shows this part at (x, y) of its 100 x 100 art. */
    private void assertLayer(Bitmap saved, String part, int x, int y) {
        Bitmap art = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier(part, "drawable", context.getPackageName()));
        // The saved picture is the art scaled five times, so art point (x, y) fills a 5 x 5 block
        // whose centre is (x * 5 + 2, y * 5 + 2); art (12, 60) is read at (62, 302).
        assertEquals(part, art.getPixel(x, y), saved.getPixel(x * 5 + 2, y * 5 + 2));
    }

    @Test
    public void anEmojiIsMadeStepByStepAndSaved() throws Exception {
        Activity main = open(MainActivity.class, new Intent());
        click(main, R.id.start);
        Activity shape = follow(main);
        // Position 2 of the shape chooser is the fat shape, passed on as shapes_fat.
        Activity color = choose(shape, 2);
        assertEquals("shapes_fat", color.getIntent().getStringExtra("selection"));

        tap(color, 4);
        GridView tiles = (GridView) color.findViewById(R.id.gridView);
        // The fat shape has 27 colors; the tapped tile is layered as selected and its index is
        // saved.
        assertEquals(27, tiles.getAdapter().getCount());
        assertTrue(((ImageView) tiles.getChildAt(4)).getDrawable() instanceof LayerDrawable);
        assertEquals(4, context.getSharedPreferences("savedSelections", 0).getInt("color", -1));
        click(color, R.id.imageButton13);
        Activity eyes = follow(color);
        // Color index 4 names the fifth file, fat_05_fat_orange.
        assertEquals("fat_05_fat_orange", eyes.getIntent().getStringExtra("selection"));

        Activity glasses = choose(eyes, 1);
        // The eyes step writes its picture to the cache as eyespic.jpg.
        assertTrue(new File(context.getCacheDir(), "eyespic.jpg").exists());
        Activity mouth = choose(glasses, 1);
        Activity face = choose(mouth, 1);
        Activity hair = choose(face, 1);
        Activity hairColor = choose(hair, 8);
        // Position 8 of the hair style chooser is the afro, so the hair color step follows.
        assertEquals("haircut_afro", hairColor.getIntent().getStringExtra("selection"));
        Activity tops = choose(hairColor, 13);
        // A hair style was chosen, so tops is reached from hair color and fromHair is false.
        assertFalse(tops.getIntent().getBooleanExtra("fromHair", true));
        Activity bottoms = choose(tops, 1);
        tap(bottoms, 2);
        click(bottoms, R.id.imageButton13);
        // After 400 ms the saved indicator is fully shown.
        run(400);
        assertEquals(1f, bottoms.findViewById(R.id.saved).getAlpha(), 0.01f);
        Activity done = follow(bottoms);
        assertTrue(done instanceof creationCompleted);

        File png = new File(Environment.getExternalStorageDirectory(), "My_WaterAid_Emojis/emoji0pic.png");
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(png));
        assertEquals(500, saved.getWidth());
        assertEquals(500, saved.getHeight());
        assertLayer(saved, "fat_05_fat_orange", 12, 60);
        assertLayer(saved, Utilities.eyes().get(1).toString(), 50, 39);
        assertLayer(saved, Utilities.glasses().get(1).toString(), 50, 48);
        assertLayer(saved, Utilities.mouths().get(1).toString(), 50, 72);
        assertLayer(saved, Utilities.faceStuff().get(1).toString(), 50, 60);
        // Hair color position 13 gives the fourteenth afro color, afro_14grey, just as color index
        // 4 gave fat_05.
        assertLayer(saved, "afro_14grey", 50, 15);
        assertLayer(saved, Utilities.tops().get(1).toString(), 86, 14);
        assertLayer(saved, Utilities.bottoms().get(2).toString(), 14, 86);
        // The corner, outside all layers, stays fully transparent.
        assertEquals(0, saved.getPixel(2, 2));

        Bitmap shown = ((BitmapDrawable) ((ImageView) done.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(500, shown.getWidth());
        assertTrue(context.getSharedPreferences("userCreations", 0).getStringSet("userCreations", null)
                .contains(png.toURI().toString()));
        // Completing empties the saved choices and records that something was made.
        assertTrue(context.getSharedPreferences("savedSelections", 0).getAll().isEmpty());
        assertTrue(context.getSharedPreferences("hasUserMadeAnythingYet", 0).getBoolean("hasUserMadeAnythingYet", false));

        click(done, R.id.share);
        Intent share = started(done);
        assertEquals(Share.class.getName(), share.getComponent().getClassName());
        // Share gets the saved file's uri to show.
        assertEquals(png.toURI().toString(), share.getStringExtra("uri"));
        Share sharing = open(Share.class, share);
        assertNotNull(((ImageView) sharing.findViewById(R.id.imageView)).getDrawable());
        click(done, R.id.create);
        assertEquals(MainActivity.class.getName(), started(done).getComponent().getClassName());
    }

    @Test
    public void aNewCreationTakesTheNextFreeNumberAndOverwritesNoSavedEmoji() throws Exception {
        open(MainActivity.class, new Intent());
        // Caching the tops picture lets the bottoms step be opened directly.
        Utilities.saveImageToCache("tops", context.getDrawable(R.drawable.classic_01_classic_default), context).join();
        // emoji0pic.png was deleted, emoji1pic.png is still there.
        File folder = new File(Environment.getExternalStorageDirectory(), "My_WaterAid_Emojis");
        assertTrue(folder.mkdirs());
        File kept = new File(folder, "emoji1pic.png");
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        Activity bottoms = open(chooseBottoms.class, new Intent());
        click(bottoms, R.id.imageButton13);
        Activity done = follow(bottoms);
        // With only emoji1pic.png present, the new emoji is expected at emoji2pic.png rather than
        // at the free emoji0pic.png, and the kept file's three bytes must be unchanged.
        assertEquals(new File(folder, "emoji2pic.png").toURI().toString(), done.getIntent().getStringExtra("selection"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void aCompletedCreationWhoseImageIsGoneStillLeaves() throws Exception {
        File gone = new File(Environment.getExternalStorageDirectory(), "My_WaterAid_Emojis/emoji0pic.png");
        // The selection names a file that was never written.
        creationCompleted done = open(creationCompleted.class, new Intent().putExtra("selection", gone.toURI().toString()));
        click(done, R.id.create);
        assertEquals(MainActivity.class.getName(), started(done).getComponent().getClassName());
        // After 500 ms the screen has finished as well.
        run(500);
        assertTrue(done.isFinishing());
    }
}
