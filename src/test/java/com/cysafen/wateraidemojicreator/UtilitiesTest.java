/*
 * Robolectric tests, with native graphics so decoded files hold real pixels, for the static part
 * lists and image writers in Utilities. Name checks run against the app's drawable resources. They
 * cover list sizes and first entries, family matching by the text before or after the first
 * underscore, and the three writers. The writer tests draw the same body drawable to the cache and
 * to the My_WaterAid_Emojis folder, then compare pixels with the decoded resource.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyPartHasItsImage() {
        for (String name : Utilities.images) {
            // getIdentifier returns 0 for an unknown name, and the name is the failure message.
            assertNotEquals(name, 0, context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
        }
    }

    @Test
    public void thePartListsStartWithNoneButShapes() {
        // Shapes is the only list here without a leading "none" entry.
        assertEquals(Arrays.asList("shapes_skinny", "shapes_classic", "shapes_fat"), Utilities.shapes());
        List<?> eyes = Utilities.eyes();
        assertEquals("none", eyes.get(0));
        assertEquals("eyes_bambie", eyes.get(1));
        assertEquals(34, eyes.size());
        assertEquals(11, Utilities.glasses().size());
        assertEquals(20, Utilities.mouths().size());
        assertEquals("facilhair_beard_black", Utilities.faceStuff().get(1));
        assertEquals(22, Utilities.haircuts().size());
        assertEquals("tops_1balloon", Utilities.tops().get(1));
        assertEquals("bottoms_donated", Utilities.bottoms().get(1));
    }

    @Test
    public void findImagesMatchesTheWholePrefixBeforeTheFirstUnderscore() {
        assertEquals(Arrays.asList("bun_01brown", "bun_02dkbrown"), Utilities.findImages("bun").subList(0, 2));
        // "bu" finds nothing, because the whole text before the first underscore must match, not
        // just its start.
        assertTrue(Utilities.findImages("bu").isEmpty());
        assertTrue(Utilities.findImages("hipster").isEmpty());
        assertEquals(34, Utilities.findImages("facilhair").size());
    }

    @Test
    public void findSubCategoryListsTheFamilyAfterTheFirstUnderscore() {
        // The text after the first underscore, here "afro", selects the family, giving 15 names
        // from afro_01brown.
        List<?> afro = Utilities.findSubCategory("haircut_afro");
        assertEquals(15, afro.size());
        assertEquals("afro_01brown", afro.get(0));
        assertEquals(15, Utilities.findSubCategory("haircut_smallcurly").size());
        assertEquals(27, Utilities.findSubCategory("shapes_fat").size());
        assertEquals("fat_27_fat_rainbow", Utilities.findSubCategory("shapes_fat").get(26));
        // Without an underscore there is no family; with two, the rest names none.
        assertTrue(Utilities.findSubCategory("none").isEmpty());
        assertTrue(Utilities.findSubCategory("facilhair_beard_black").isEmpty());
        // hairColors takes the bare family and findHaircutString the full part name; both must
        // give the same list.
        assertEquals(afro, Utilities.hairColors("afro"));
        assertEquals(afro, Utilities.findHaircutString("haircut_afro"));
    }

    private Drawable part(String name) {
        return context.getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    private static Bitmap read(File file) throws Exception {
        return BitmapFactory.decodeStream(new FileInputStream(file));
    }

    @Test
    public void theImageWritersDrawThePicture() throws Exception {
        Bitmap body = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier("classic_05_classic_orange", "drawable", context.getPackageName()));
        // join waits for the background write before the file is read.
        Utilities.saveImageToCache("step", part("classic_05_classic_orange"), context).join();
        // The file name is the given prefix plus "pic.jpg", so "step" gives steppic.jpg.
        Bitmap cached = read(new File(context.getCacheDir(), "steppic.jpg"));
        assertEquals(100, cached.getWidth());
        assertEquals(body.getPixel(50, 58), cached.getPixel(50, 58));
        // A corner pixel outside the drawn body must read 0.
        assertEquals(0, cached.getPixel(1, 1));

        File folder = new File(Environment.getExternalStorageDirectory(), "My_WaterAid_Emojis");
        // "7" gives emoji7pic.png in the external folder.
        Utilities.saveImageToFilesDir("7", part("classic_05_classic_orange"), context).join();
        assertEquals(body.getPixel(50, 58), read(new File(folder, "emoji7pic.png")).getPixel(50, 58));

        // No join here: the test reads the file right after, so it relies on this writer having
        // finished on return.
        Utilities.saveImageToFilesDirAt500By500("8", part("classic_05_classic_orange"), context);
        Bitmap big = read(new File(folder, "emoji8pic.png"));
        assertEquals(500, big.getWidth());
        assertEquals(500, big.getHeight());
        // The 100 px body is scaled by five, so (50, 58) maps to (250, 290).
        assertEquals(body.getPixel(50, 58), big.getPixel(250, 290));
    }
}
