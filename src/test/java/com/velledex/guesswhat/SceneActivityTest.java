/*
 * Checks the level list reached from MainActivity's levels button. Its first child is a Store
 * button and each following child is a level row whose text comes from the "STATUSESQUIZ" status,
 * with locked rows disabled. Tapping a row stores the level in "WWE" and returns to MainActivity
 * with CLEAR_TOP. A last level stays locked until "additional_unlocked" is set.
 */
package com.velledex.guesswhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences settings = context.getSharedPreferences("WWE", Context.MODE_PRIVATE);
    SharedPreferences statuses = context.getSharedPreferences("STATUSESQUIZ", Context.MODE_PRIVATE);

    /** The level rows of the list (after its Store button), locked ones marked by "(off)". */
    static List<String> rows(SceneActivity scene) {
        ViewGroup list = (ViewGroup) scene.findViewById(R.id.level_list);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the Store button at child 0.
        for (int i = 1; i < list.getChildCount(); i++) {
            Button row = (Button) list.getChildAt(i);
            // Disabled rows get " (off)" so a locked row can be told apart in one string.
            rows.add(row.getText() + (row.isEnabled() ? "" : " (off)"));
        }
        return rows;
    }

    static SceneActivity openFrom(MainActivity main) {
        main.findViewById(R.id.levels_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SceneActivity.class, intent).setup().get();
    }

    @Test
    public void levelListShowsStatusesAndStartsAChosenLevel() {
        // Status 1 shows as Completed and 0 as Available; levels with no status show as Not
        // completed or Locked.
        statuses.edit().putInt("Level1", 1).putInt("Level3", 0).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SceneActivity scene = openFrom(main);
        assertEquals(List.of("Level 1: Completed", "Level 2: Not completed", "Level 3: Available",
                "Level 4: Locked (off)", "Level 5: Locked (off)", "Level 6: Locked (off)"), rows(scene));

        ((ViewGroup) scene.findViewById(R.id.level_list)).getChildAt(3).performClick();
        assertEquals(3, settings.getInt("Level", 1));
        assertTrue(scene.isFinishing());
        Intent back = shadowOf(scene).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity chosen = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals("Level 3", ((TextView) chosen.findViewById(R.id.level_txt)).getText().toString());
    }

    @Test
    public void levelsPastAdditionalLevelsStayLockedUntilUnlocked() {
        for (int id = 1; id <= 5; id++) {
            statuses.edit().putInt("Level" + id, 1).commit();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Level 6: Locked (off)", rows(openFrom(main)).get(5));
        settings.edit().putBoolean("additional_unlocked", true).commit();
        // A fresh SceneActivity rereads the flag, so the same main screen can open the list twice.
        assertEquals("Level 6: Not completed", rows(openFrom(main)).get(5));
    }
}
