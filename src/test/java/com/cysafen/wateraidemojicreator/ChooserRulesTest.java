/*
 * Tests the shared chooser rules under Robolectric. A locked part is refused with a pop-up that
 * hides again, and locked tiles show the lock art. A part freed by Share wears a star for a
 * counted number of visits. Each step restores its saved choice, the hair color step is skipped
 * when no hair style is chosen, and the next control is disabled while a step saves. Before each
 * test the first start runs and a body picture is cached under each step's name, so every chooser
 * has a picture to preview.
 */
package com.cysafen.wateraidemojicreator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static com.cysafen.wateraidemojicreator.Screens.*;
import static org.junit.Assert.*;

/** The rules that every chooser rests on: locked parts, stars, saved choices, the next guard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooserRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's first start stores the locked parts; each step's input picture is cached. */
    @Before
    public void startTheApp() throws Exception {
        open(MainActivity.class, new Intent());
        Drawable body = context.getDrawable(R.drawable.classic_01_classic_default);
        for (String step : new String[]{"eyes", "glasses", "mouth", "face", "hair", "color", "tops"}) {
            // join waits for each save to finish, so no chooser opens before its cached picture
            // exists.
            Utilities.saveImageToCache(step, body, context).join();
        }
    }

    private static ImageView preview(Activity chooser) {
        return (ImageView) chooser.findViewById(R.id.userCreation);
    }

    private static Intent selection(String part) {
        return new Intent().putExtra("selection", part);
    }

    /**
     * Taps the locked part at its index in parts and checks that nothing is taken: the pop-up
     * shows, the preview drawable is the very same object, and no choice is saved under key. After
     * run(1300) the pop-up must be hidden again.
     */
    private void assertRefused(Class<? extends Activity> type, Intent intent, String key, List<?> parts, String locked) {
        Activity chooser = open(type, intent);
        Drawable before = preview(chooser).getDrawable();
        tap(chooser, parts.indexOf(locked));
        assertEquals(type.getSimpleName(), View.VISIBLE, chooser.findViewById(R.id.popUp).getVisibility());
        assertSame(type.getSimpleName(), before, preview(chooser).getDrawable());
        assertFalse(type.getSimpleName(), context.getSharedPreferences("savedSelections", 0).contains(key));
        run(1300);
        assertEquals(View.INVISIBLE, chooser.findViewById(R.id.popUp).getVisibility());
    }

    @Test
    public void eachChooserRefusesALockedPartWithThePopUp() {
        // The color chooser lists the colors of the shape named in selection, and the eyes chooser
        // needs a body image as its selection. The keys differ because each chooser saves its
        // choice under its own name.
        assertRefused(chooseColor.class, selection("shapes_classic"), "color",
                Utilities.findSubCategory("shapes_classic"), "classic_27_classic_rainbow");
        assertRefused(chooseEyes.class, selection("classic_01_classic_default"), "eyes", Utilities.eyes(), "eyes_hearteyes");
        assertRefused(chooseGlasses.class, new Intent(), "glasses", Utilities.glasses(), "glasses_monocle");
        assertRefused(chooseMouth.class, new Intent(), "mouth", Utilities.mouths(), "mouth_braces");
        assertRefused(chooseFaceStuff.class, new Intent(), "face stuff", Utilities.faceStuff(), "facilhair_freckles");
        assertRefused(chooseHairStyle.class, new Intent(), "hair style", Utilities.haircuts(), "haircut_mohawk");
        assertRefused(chooseTops.class, new Intent(), "accessories", Utilities.tops(), "tops_halo");
        assertRefused(chooseBottoms.class, new Intent(), "more accessories!", Utilities.bottoms(), "bottoms_money");
    }

    @Test
    public void aLockedPartShowsTheLockTile() {
        Activity glasses = open(chooseGlasses.class, new Intent());
        ImageView tile = (ImageView) ((GridView) glasses.findViewById(R.id.gridView)).getChildAt(Utilities.glasses().indexOf("glasses_monocle"));
        // Tiles load off the main thread, so this polls in 10 ms steps for at most 300 rounds,
        // about three seconds.
        for (int i = 0; i < 300 && tile.getDrawable() == null; i++) {
            run(10);
        }
        Bitmap shown = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        Bitmap lock = ((BitmapDrawable) context.getDrawable(R.drawable.lock)).getBitmap();
        // Compares the lock art's pixel at (50, 60) with the tile at half its width and 60 percent
        // of its height; a 200 x 200 tile would be read at (100, 120).
        assertEquals(lock.getPixel(50, 60), shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 60 / 100));
    }

    @Test
    public void aPartUnlockedByShareWearsAStarForFourVisits() {
        SharedPreferences locks = context.getSharedPreferences("lockedParts", 0);
        // A count of 0 under the part's own name marks glasses_aviator as freed by Share, with no
        // visits yet.
        locks.edit().putInt("glasses_aviator", 0).commit();
        for (int visit = 1; visit <= 5; visit++) {
            Activity glasses = open(chooseGlasses.class, new Intent());
            View tile = ((GridView) glasses.findViewById(R.id.gridView)).getChildAt(1);
            Drawable shown = ((ImageView) tile).getDrawable();
            // Position 1 is taken as glasses_aviator. On visits 1 to 4 its tile is layered with
            // the star, and the count rises to 4 and stays there, so visit 5 shows the plain tile.
            assertEquals("visit " + visit, visit <= 4, shown instanceof LayerDrawable);
            assertEquals(Math.min(visit, 4), locks.getInt("glasses_aviator", -1));
        }
    }

    @Test
    public void aStepRestoresItsSavedChoiceAndPreviousAndBackLeaveIt() {
        chooseMouth mouth = open(chooseMouth.class, new Intent());
        // Tapping a free part layers it over the cached picture in the preview.
        tap(mouth, 3);
        assertTrue(preview(mouth).getDrawable() instanceof LayerDrawable);
        click(mouth, R.id.imageButton13);
        Intent next = started(mouth);
        assertEquals(chooseFaceStuff.class.getName(), next.getComponent().getClassName());
        assertEquals(Utilities.mouths().get(3), next.getStringExtra("selection"));
        // Previous finishes the step but leaves its saved choice in place.
        mouth.previous(null);
        assertTrue(mouth.isFinishing());

        chooseMouth again = open(chooseMouth.class, new Intent());
        assertEquals(3, context.getSharedPreferences("savedSelections", 0).getInt("mouth", 0));
        assertTrue(preview(again).getDrawable() instanceof LayerDrawable);
        View tile = ((GridView) again.findViewById(R.id.gridView)).getChildAt(3);
        // The restored choice's tile gets a half-transparent grey background, with alpha 0x80.
        assertEquals(0x80c2c2c2, ((ColorDrawable) tile.getBackground()).getColor());
        click(again, R.id.imageButton13);
        // Reads the next step's intent so that the one checked below is back's.
        started(again);
        again.back(null);
        Intent home = started(again);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Back replaces the whole task with a new main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void withNoHairStyleTheHairColorStepIsSkipped() throws Exception {
        Activity hair = open(chooseHairStyle.class, new Intent());
        // No tile is tapped, so no hair style is chosen.
        click(hair, R.id.imageButton13);
        Intent next = started(hair);
        assertEquals(chooseTops.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromHair", false));
        // Opened with that intent, the tops step still has a picture to preview.
        assertNotNull(preview(open(chooseTops.class, next)).getDrawable());
    }

    @Test
    public void theShapeStepPreviewsTheTappedShape() {
        chooseShape shape = open(chooseShape.class, new Intent());
        Drawable classic = preview(shape).getDrawable();
        tap(shape, 0);
        assertNotSame(classic, preview(shape).getDrawable());
        shape.previous(null);
        assertEquals(MainActivity.class.getName(), started(shape).getComponent().getClassName());
        assertTrue(shape.isFinishing());
    }

    private static void assertTint(View next, int color) {
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY), ((ImageView) next).getColorFilter());
    }

    @Test
    public void theNextControlIsDisabledWhileAStepIsSaved() {
        int enabled = context.getColorStateList(R.color.next_tint).getDefaultColor();
        // A negative state attribute means that state is absent, so this is the tint for a
        // disabled control.
        int disabled = context.getColorStateList(R.color.next_tint).getColorForState(new int[]{-android.R.attr.state_enabled}, 0);
        Activity shape = open(chooseShape.class, new Intent());
        View next = shape.findViewById(R.id.imageButton13);
        assertTrue(next instanceof TintableImageView);
        assertTint(next, enabled);
        // The click saves the step and disables next, and the tint shows it.
        click(shape, R.id.imageButton13);
        assertFalse(next.isEnabled());
        assertTint(next, disabled);
        // About 800 ms later the control is enabled again and tinted as before.
        run(800);
        assertTrue(next.isEnabled());
        assertTint(next, enabled);

        // The last step keeps it disabled: the emoji is being saved for good.
        Activity bottoms = open(chooseBottoms.class, new Intent());
        click(bottoms, R.id.imageButton13);
        run(800);
        assertFalse(bottoms.findViewById(R.id.imageButton13).isEnabled());
    }
}
