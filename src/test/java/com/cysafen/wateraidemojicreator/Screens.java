package com.cysafen.wateraidemojicreator;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens as a user does: taps controls and grid cells, and opens each screen
 * that the app starts, letting the main looper and the app's worker threads run meanwhile.
 */
class Screens {

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        run(50);
        return activity;
    }

    /** Runs the main looper for the given time, in short steps, letting worker threads run. */
    static void run(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent of the next screen that the activity starts, waiting up to five seconds. */
    static Intent started(Activity activity) {
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            run(10);
        }
        throw new AssertionError("nothing started from " + activity);
    }

    /** Opens the next screen that the activity starts. */
    static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent intent = started(activity);
        assertNotNull(intent.getComponent());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return open(type, intent);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        run(20);
    }

    static void tap(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        run(20);
    }
}
