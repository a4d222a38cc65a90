/*
 * Checks the gallery grid: a plus tile first, then the saved emojiNpic files newest first, then
 * the stock images, with taps that open Share or the main screen. It also checks that the create,
 * donate and menu controls open their screens.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.cysafen.wateraidemojicreator.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Writes a blank 50 x 50 PNG and sets its modified time, which orders the gallery's saved
     * tiles.
     */
    private static File saveEmoji(File folder, String name, long modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void thePlusTileTheSavedEmojisNewestFirstThenTheStockImages() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "My_WaterAid_Emojis");
        assertTrue(folder.mkdirs());
        File older = saveEmoji(folder, "emoji1pic.png", 1_000_000L);
        File newer = saveEmoji(folder, "emoji0pic.png", 2_000_000L);
        // Not named emojiNpic, so it is not expected as a tile; it is the file Share writes again
        // below.
        saveEmoji(folder, "standard.png", 3_000_000L);
        gallery gallery = open(gallery.class, new Intent());
        GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        // One plus tile, the two saved emojis and 19 stock images.
        assertEquals(1 + 2 + 19, grid.getAdapter().getCount());

        tap(gallery, 1);
        Intent first = started(gallery);
        assertEquals(Share.class.getName(), first.getComponent().getClassName());
        // Tile 1 is the emoji with the later time, 2_000_000, given as a file uri.
        assertEquals("file://" + newer.getPath(), first.getStringExtra("uri"));
        tap(gallery, 2);
        assertEquals("file://" + older.getPath(), started(gallery).getStringExtra("uri"));
        tap(gallery, 3);
        Intent stock = started(gallery);
        // A stock image has no uri, and position counts the stock images from 0, so tile 3 is
        // stock 0.
        assertEquals("", stock.getStringExtra("uri"));
        assertEquals(0, stock.getIntExtra("position", -1));
        tap(gallery, 0);
        assertEquals(MainActivity.class.getName(), started(gallery).getComponent().getClassName());

        // Each tile is shown through the image loader, on its own threads.
        ImageView plus = (ImageView) grid.getChildAt(0);
        // Polls in 10 ms steps, up to about three seconds, until the loader has set the plus
        // image.
        for (int i = 0; i < 300 && plus.getDrawable() == null; i++) {
            run(10);
        }
        assertNotNull(plus.getDrawable());

        // A saved emoji opens on Share, which shows it and writes its watermarked copy.
        Share share = open(Share.class, first);
        for (int i = 0; i < 300 && share.findViewById(R.id.layout).getVisibility() != View.VISIBLE; i++) {
            run(10);
        }
        assertEquals(View.VISIBLE, share.findViewById(R.id.layout).getVisibility());
        assertNotNull(((ImageView) share.findViewById(R.id.imageView)).getDrawable());
        // Its time was set to 3_000_000 ms, so a later time shows Share wrote it again.
        assertTrue(new File(folder, "standard.png").lastModified() > 3_000_000L);
    }

    @Test
    public void createDonateAndMenuOpenTheirScreens() {
        gallery gallery = open(gallery.class, new Intent());
        click(gallery, R.id.createLabel);
        Intent create = started(gallery);
        assertEquals(MainActivity.class.getName(), create.getComponent().getClassName());
        // Create starts the main screen in a new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, create.getFlags());
        gallery = open(gallery.class, new Intent());
        click(gallery, R.id.donateLabel);
        assertEquals(Donate.class.getName(), started(gallery).getComponent().getClassName());
        gallery = open(gallery.class, new Intent());
        gallery.goToMenu(null);
        assertEquals(burger.class.getName(), started(gallery).getComponent().getClassName());
    }
}
