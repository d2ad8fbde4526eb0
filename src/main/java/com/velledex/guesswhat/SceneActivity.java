/*
 * Lists one button per level of the current level file, labelled with its id and status and
 * disabled when locked; a tap makes that level the one played and returns to MainActivity.
 * MainActivity reuses limit and status for skips and for picking the next level. Progress is
 * "Level<id>" in "STATUSESQUIZ": 0 shows as available, 2 or absent as not completed, and anything
 * else as completed.
 */
package com.velledex.guesswhat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velledex.guesswhat.data.ConfigData;
import com.velledex.guesswhat.data.Level;

/** The level list: each level with its status; a playable one is opened in MainActivity. */
public class SceneActivity extends Activity implements AppConstants {
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);
        settings = getSharedPreferences("WWE", MODE_PRIVATE);
        ConfigData config = MainActivity.readLevels(this);
        LinearLayout list = (LinearLayout) findViewById(R.id.level_list);
        findViewById(R.id.store_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store starts this screen again when it closes.
                startActivity(new Intent(SceneActivity.this, InAppActivity.class).putExtra("previous", "scene"));
                finish();
            }
        });
        for (int k = 0; k < config.getLevels().size(); k++) {
            final int id = config.getLevels().get(k).getId();
            String status = status(this, config, k);
            Button button = new Button(this);
            button.setText(getString(R.string.scene_level, id, status));
            // Locked is detected by comparing localized text, so status and this check must use
            // the same string resource.
            button.setEnabled(!status.equals(getString(R.string.txt_locked)));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(id);
                }
            });
            list.addView(button);
        }
    }

    void play(int id) {
        // Only a different level is set, because setLevel also clears the revealed and removed
        // letters; reopening the current level keeps them.
        if (settings.getInt("Level", 1) != id) {
            MainActivity.setLevel(settings, id);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /** How many levels of the list can be played: all once "additional_unlocked" is set. */
    static int limit(Context context, ConfigData config) {
        boolean unlocked = context.getSharedPreferences("WWE", MODE_PRIVATE).getBoolean("additional_unlocked", false);
        // Without the unlock, only the first getAdditionalLevels() entries are playable; for
        // example, 20 means positions 0 to 19.
        return unlocked ? config.getLevels().size() : config.getAdditionalLevels();
    }

    /**
     * The status text of the level at position k, by AchievementActivity.getMaxLevel's rule: past
     * the limit, or not completed while its prerequisite is not completed, it is locked.
     */
    static String status(Context context, ConfigData config, int k) {
        SharedPreferences shared = context.getSharedPreferences("STATUSESQUIZ", MODE_PRIVATE);
        Resources resources = context.getResources();
        Level level = config.getLevels().get(k);
        int dependsOn = level.getLevelSpecific().getDependsOn();
        // With dependsOn -1, a level past id 1 depends on the id one lower, so level 5 depends on
        // level 4; any other value below 1 means no prerequisite.
        int dependant = dependsOn == -1 && level.getId() > 1 ? level.getId() - 1 : Math.max(dependsOn, 0);
        int status = shared.getInt("Level" + level.getId(), 2);
        // A level already available (0) or completed skips the prerequisite check, which is how a
        // skip opens the next level.
        if (k >= limit(context, config) || status == 2 && dependant > 0 && shared.getInt("Level" + dependant, 2) != 1) {
            return resources.getString(R.string.txt_locked);
        }
        return resources.getString(status == 0 ? R.string.txt_available : status == 2 ? R.string.txt_not_completed : R.string.txt_completed);
    }
}
