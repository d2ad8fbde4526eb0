/*
 * Starts Splash as the launcher would and advances the clock through its fades. It checks that the
 * splash hands over to MainActivity and finishes, and prints every visible text on the main
 * screen. A second test shows that pressing back during the fades means no next screen is ever
 * started.
 */
package com.velledex.guesswhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as its launcher does and prints the screen it lands on (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashFadesThreeTimesThenShowsTheLevel() {
        long start = SystemClock.uptimeMillis();
        // Robolectric runs the animation frames as the clock moves: setup() returns after the fades.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The fades took at least 6000 ms of uptime, which shows setup() moved the clock through
        // them.
        assertTrue(SystemClock.uptimeMillis() - start >= 6000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        System.out.println("MainActivity shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // Depth-first order puts the level label first.
        assertEquals("Level 1", texts.get(0));
    }

    @Test
    public void backDuringTheFadesLeavesForGood() {
        // Only create(), so the fades have not run before back is pressed.
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        splash.onBackPressed();
        // Seven seconds, longer than the 6000 ms of fades, so a handover still pending would have
        // fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    static void collectTexts(View view, List<String> texts) {
        // Buttons are TextViews too, so their labels are collected; hidden and empty views are
        // skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
