/*
 * Checks the language screen in one pass from the main screen. A device locale leads MainActivity
 * to record a default locale. A flag tap stores the chosen language, drops the revealed letters
 * and sends the player back to MainActivity with CLEAR_TOP. Reset does the same using the recorded
 * default. The device locale is changed for the test and put back afterwards.
 */
package com.velledex.guesswhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * Read at construction; the test only reads and seeds it after MainActivity runs.
     */
    SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("WWE", Context.MODE_PRIVATE);

    static Language openFrom(MainActivity main) {
        main.findViewById(R.id.language_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from MainActivity's own intent so the language screen starts as it would in the
        // app.
        return Robolectric.buildActivity(Language.class, intent).setup().get();
    }

    static MainActivity backTo(Language language) {
        Intent intent = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP brings back the existing main screen rather than stacking a new one on top.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void pickingALanguageAndResetReturnToMainActivityWithTheNewLanguage() {
        // Saved because Locale.setDefault is JVM-wide and would leak into later tests.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("ms", "MY"));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // With an "ms"/"MY" device, MainActivity records "my" as the default locale and turns
            // first_store_share on.
            assertEquals("my", settings.getString("Default_locale", null));
            assertTrue(settings.getBoolean("first_store_share", false));
            // Seeded so the next step can show that picking a language removes it.
            settings.edit().putString("RevealedLetters", "0").commit();

            Language language = openFrom(main);
            language.findViewById(2).performClick(); // the second flag: Tagalog
            assertEquals("Tg", settings.getString("Language", null));
            // The revealed letters are dropped on a language change, so no letter revealed in one
            // language carries over.
            assertNull(settings.getString("RevealedLetters", null));
            assertTrue(language.isFinishing());
            main = backTo(language);

            language = openFrom(main);
            language.findViewById(R.id.reset_button).performClick();
            // Reset uses the "my" recorded at first start, stored as "My".
            assertEquals("My", settings.getString("Language", null));
            backTo(language);
        } finally {
            Locale.setDefault(device);
        }
    }
}
