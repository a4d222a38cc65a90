/*
 * Checks that the first start stores the starting locked parts and that each one is a known image
 * name. A later start must leave an edited set alone, and start and gallery must open their
 * screens.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.cysafen.wateraidemojicreator.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theFirstStartStoresTheLockedPartsOnce() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lockedParts", Context.MODE_PRIVATE);
        // Robolectric gives each test fresh preferences, so nothing is stored yet.
        assertFalse(prefs.contains("lockedParts"));
        open(MainActivity.class, new Intent());
        Set<String> locked = new HashSet<>(prefs.getStringSet("lockedParts", null));
        assertEquals(new HashSet<>(Arrays.asList(MainActivity.startingLockedParts)), locked);
        for (String part : locked) {
            // Each locked name must appear in Utilities.images.
            assertTrue(part, Arrays.asList(Utilities.images).contains(part));
        }
        // A part that a share unlocked stays unlocked when the app starts again.
        locked.remove("tops_halo");
        prefs.edit().putStringSet("lockedParts", locked).commit();
        open(MainActivity.class, new Intent());
        assertEquals(locked, prefs.getStringSet("lockedParts", null));
    }

    @Test
    public void startOpensTheFirstStepAndGalleryTheGallery() {
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.start);
        assertEquals(chooseShape.class.getName(), started(main).getComponent().getClassName());
        click(main, R.id.gallery);
        assertEquals(gallery.class.getName(), started(main).getComponent().getClassName());
    }
}
