/*
 * Robolectric tests that open the screens reached from the menu with the Screens helpers, tap
 * their controls, and check which screen or browser intent each tap starts. They also check how
 * back behaves on each screen: most screens finish, but Donate starts the home screen on a fresh
 * task instead. Two tests check the Why screen's facts: repeated taps must keep the text,
 * background colour and image in step, and the static fact picker must fill views it is handed.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.cysafen.wateraidemojicreator.Screens.*;
import static org.junit.Assert.*;

/** The menu and the pages it opens: About, Donate (and MenuDonate) and Why WaterAid. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void theMenuOpensAboutDonateAndWhy() {
        // open runs setup and then idles the main looper for 50 ms, so work the screen posts on
        // start has run before the first tap.
        burger menu = open(burger.class, new Intent());
        click(menu, R.id.about);
        // started takes the queued start intents one at a time, so each assertion reads the intent
        // from the tap just before it.
        assertEquals(About.class.getName(), started(menu).getComponent().getClassName());
        click(menu, R.id.donate);
        assertEquals(MenuDonate.class.getName(), started(menu).getComponent().getClassName());
        click(menu, R.id.why);
        assertEquals(WhyWateraid.class.getName(), started(menu).getComponent().getClassName());
        // back is called directly with a null view; the test relies on it only finishing the
        // activity.
        menu.back(null);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aboutShowsItsText() {
        About about = open(About.class, new Intent());
        String text = ((TextView) about.findViewById(R.id.blurb)).getText().toString();
        assertEquals(about.getString(R.string.about_text), text);
        about.back(null);
        assertTrue(about.isFinishing());
    }

    @Test
    public void donateOpensTheDonationPageInABrowser() {
        Donate donate = open(Donate.class, new Intent());
        assertEquals(donate.getString(R.string.donate_text), ((TextView) donate.findViewById(R.id.blurb)).getText().toString());
        click(donate, R.id.donate);
        Intent browser = started(donate);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://campaign.example/donate", browser.getDataString());
        donate.back(null);
        Intent home = started(donate);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags are compared with equals, so any flag other than these two also fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        MenuDonate fromMenu = open(MenuDonate.class, new Intent());
        click(fromMenu, R.id.donate);
        assertEquals(Intent.ACTION_VIEW, started(fromMenu).getAction());
        fromMenu.back(null);
        assertTrue(fromMenu.isFinishing());
    }

    @Test
    public void showMeAnotherNeverRepeatsTheFactOnScreen() {
        WhyWateraid why = open(WhyWateraid.class, new Intent());
        TextView blurb = (TextView) why.findViewById(R.id.blurb);
        ImageView image = (ImageView) why.findViewById(R.id.factImage);
        String shown = blurb.getText().toString();
        // Each of the 30 taps is checked only against the fact shown just before it, so a fact may
        // come back later but never twice in a row.
        for (int i = 0; i < 30; i++) {
            click(why, R.id.button2);
            String next = blurb.getText().toString();
            assertNotEquals(shown, next);
            // The index in facts ties the text to its colour; -1 would mean the text is not in the
            // list.
            int fact = Arrays.asList(WhyWateraid.facts).indexOf(next);
            assertTrue(fact >= 0);
            // The cast needs the layout's background to be a plain ColorDrawable, whose colour
            // must equal colors at the same index as the fact.
            assertEquals(Color.parseColor(WhyWateraid.colors[fact]), ((ColorDrawable) why.findViewById(R.id.layout).getBackground()).getColor());
            assertNotNull(image.getDrawable());
            shown = next;
        }
    }

    @Test
    public void showRandomFactFillsTheViewsItIsGiven() {
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        WhyWateraid.showRandomFact(image, text);
        // The static picker is checked against cfacts, not facts, because it is called here with
        // bare views and no activity.
        assertTrue(Arrays.asList(WhyWateraid.cfacts).contains(text.getText().toString()));
        assertNotNull(image.getDrawable());
    }
}
