package com.velledex.guesswhat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velledex.guesswhat.data.ConfigData;
import com.velledex.guesswhat.data.Level;
import com.velledex.guesswhat.data.LevelSpecific;
import com.velledex.guesswhat.json.JsonProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * The puzzle screen: the level's picture, its answer slots and the letter buttons. The level played
 * is the pref "Level"; revealed answer positions and removed letters are kept in "RevealedLetters"
 * and "RemovedLetters" until the level changes.
 */
public class MainActivity extends Activity implements AppConstants, View.OnClickListener {
    SharedPreferences settings, shared;
    ConfigData config;
    /** Position of the level played in config.getLevels(). */
    int index;
    String answer;
    /** The answer's letters first, then wrong ones; letterButtons and the stored sets use these positions. */
    char[] letters;
    Button[] letterButtons, slots;
    /** The letter placed in each slot by the player, -1 when none. */
    int[] filled;
    Set<Integer> revealed, removed;
    TextView levelText, moneyText, hintText;
    ImageView picture;
    Button sound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settings = getSharedPreferences("WWE", MODE_PRIVATE);
        shared = getSharedPreferences("STATUSESQUIZ", MODE_PRIVATE);
        if (!settings.contains("Default_locale")) {
            // First run: the device language for Language's reset, and the store's first-share bonus.
            settings.edit()
                    .putString("Default_locale", localeCode(Locale.getDefault().getLanguage()))
                    .putBoolean("first_store_share", true)
                    .commit();
        }
        levelText = (TextView) findViewById(R.id.level_txt);
        moneyText = (TextView) findViewById(R.id.money_txt);
        hintText = (TextView) findViewById(R.id.hint_txt);
        picture = (ImageView) findViewById(R.id.level_image);
        sound = (Button) findViewById(R.id.sound_btn);
        for (int id : new int[]{R.id.options_btn, R.id.sound_btn, R.id.language_btn, R.id.levels_btn, R.id.store_btn}) {
            findViewById(id).setOnClickListener(this);
        }
        sound.setText(settings.getBoolean("sound_setting", false) ? R.string.main_sound_on : R.string.main_sound_off);
        // Back from the store ("previous" = "back"), the music is already playing.
        if (settings.getBoolean("sound_setting", false) && !"back".equals(getIntent().getStringExtra("previous"))) {
            startService(new Intent(this, MusicService.class));
        }
        loadLevel();
    }

    /** Language's reset knows Indonesian as "in", Malay as "my" and Tagalog as "tg". */
    static String localeCode(String language) {
        switch (language) {
            case "id":
                return "in";
            case "ms":
                return "my";
            case "tl":
            case "fil":
                return "tg";
            default:
                return language;
        }
    }

    /** The level file by OptionsActivity's rule: the language's own when its flag is set, else "levels (final)". */
    static ConfigData readLevels(Context context) {
        SharedPreferences settings = context.getSharedPreferences("WWE", MODE_PRIVATE);
        String language = settings.getString("Language", "En");
        switch (language) {
            case "En":
            case "In":
            case "Tg":
            case "My":
            case "Fr":
            case "It":
                String code = language.toLowerCase(Locale.ROOT);
                if (settings.getBoolean("Language" + code, false)) {
                    return JsonProcessor.readConfig(context, "levels_" + code);
                }
        }
        return JsonProcessor.readConfig(context, "levels (final)");
    }

    /** Makes the level with that id the one played, with no letters revealed or removed. */
    static void setLevel(SharedPreferences settings, int id) {
        settings.edit().putInt("Level", id).remove("RevealedLetters").remove("RemovedLetters").commit();
    }

    void loadLevel() {
        config = readLevels(this);
        int id = settings.getInt("Level", 1);
        index = 0;
        for (int k = 0; k < config.getLevels().size(); k++) {
            if (config.getLevels().get(k).getId() == id) {
                index = k;
            }
        }
        Level level = config.getLevels().get(index);
        LevelSpecific specific = level.getLevelSpecific();
        answer = specific.getAnswer();
        levelText.setText(getString(R.string.main_level, level.getId()));
        hintText.setText(specific.getHint());
        hintText.setVisibility(View.GONE);
        try (InputStream in = getAssets().open(specific.getPicture())) {
            picture.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            picture.setImageDrawable(null);
        }

        // The wrong letters and the order of the buttons are the same each time the level is shown.
        Random random = new Random(level.getId());
        letters = new char[Math.max(LETTER_COUNT, answer.length())];
        List<Integer> order = new ArrayList<>();
        for (int p = 0; p < letters.length; p++) {
            letters[p] = p < answer.length() ? answer.charAt(p) : (char) ('A' + random.nextInt(26));
            order.add(p);
        }
        Collections.shuffle(order, random);
        GridLayout letterGrid = (GridLayout) findViewById(R.id.letters_layout);
        letterGrid.removeAllViews();
        letterButtons = new Button[letters.length];
        for (final int p : order) {
            letterButtons[p] = boardButton(String.valueOf(letters[p]));
            letterButtons[p].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    place(p);
                }
            });
            letterGrid.addView(letterButtons[p]);
        }
        LinearLayout slotRow = (LinearLayout) findViewById(R.id.slots_layout);
        slotRow.removeAllViews();
        slots = new Button[answer.length()];
        for (int i = 0; i < slots.length; i++) {
            final int slot = i;
            slots[i] = boardButton("");
            slots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeBack(slot);
                }
            });
            slotRow.addView(slots[i]);
        }
        revealed = readPositions("RevealedLetters");
        removed = readPositions("RemovedLetters");
        showBoard();
    }

    Button boardButton(String text) {
        Button button = new Button(this);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setText(text);
        return button;
    }

    /** Shows the revealed letters in their slots and the letters left to place; placed letters go back. */
    void showBoard() {
        filled = new int[slots.length];
        Arrays.fill(filled, -1);
        for (int p = 0; p < letters.length; p++) {
            letterButtons[p].setVisibility(revealed.contains(p) || removed.contains(p) ? View.INVISIBLE : View.VISIBLE);
        }
        for (int i = 0; i < slots.length; i++) {
            slots[i].setText(revealed.contains(i) ? String.valueOf(answer.charAt(i)) : "");
        }
        moneyText.setText(getString(R.string.main_coins, settings.getInt("Money", 0)));
    }

    /** Puts letter p in the first free slot; a full row is checked against the answer. */
    void place(int p) {
        for (int i = 0; i < slots.length; i++) {
            if (filled[i] < 0 && !revealed.contains(i)) {
                filled[i] = p;
                slots[i].setText(String.valueOf(letters[p]));
                letterButtons[p].setVisibility(View.INVISIBLE);
                StringBuilder word = new StringBuilder();
                for (Button s : slots) {
                    word.append(s.getText());
                }
                if (word.toString().equals(answer)) {
                    solved();
                } else if (word.length() == answer.length()) {
                    Toast.makeText(this, R.string.main_wrong_answer, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    void takeBack(int slot) {
        if (filled[slot] >= 0) {
            letterButtons[filled[slot]].setVisibility(View.VISIBLE);
            filled[slot] = -1;
            slots[slot].setText("");
        }
    }

    /** Marks the level completed, pays for its first completion and shows the achievement screen; its result moves on. */
    void solved() {
        int id = config.getLevels().get(index).getId();
        if (shared.getInt("Level" + id, 2) != 1) {
            shared.edit().putInt("Level" + id, 1).commit();
            settings.edit().putInt("Money", settings.getInt("Money", 0) + LEVEL_REWARD).commit();
        }
        String locked = getString(R.string.txt_locked);
        int next = index;
        for (int k = index + 1; k < config.getLevels().size() && next == index; k++) {
            if (!SceneActivity.status(this, config, k).equals(locked)) {
                next = k;
            }
        }
        setLevel(settings, config.getLevels().get(next).getId());
        startActivityForResult(new Intent(this, AchievementActivity.class), REQUEST_ACHIEVEMENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.options_btn:
                startActivityForResult(new Intent(this, OptionsActivity.class), REQUEST_OPTIONS);
                break;
            case R.id.sound_btn:
                boolean on = !settings.getBoolean("sound_setting", false);
                settings.edit().putBoolean("sound_setting", on).commit();
                sound.setText(on ? R.string.main_sound_on : R.string.main_sound_off);
                if (on) {
                    startService(new Intent(this, MusicService.class));
                } else {
                    stopService(new Intent(this, MusicService.class));
                }
                break;
            case R.id.language_btn:
                // This screen stays below: Language's back only finishes, its choices come back here.
                startActivity(new Intent(this, Language.class));
                break;
            case R.id.levels_btn:
                startActivity(new Intent(this, SceneActivity.class));
                break;
            case R.id.store_btn:
                // The store starts this screen again when it closes.
                startActivity(new Intent(this, InAppActivity.class).putExtra("previous", "main"));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACHIEVEMENT) {
            loadLevel();
        } else if (requestCode == REQUEST_OPTIONS) {
            // OptionsActivity: 1 reveal, 2 delete, 6 hint, 7 skip; 3 and back change nothing.
            switch (resultCode) {
                case 1:
                    reveal();
                    break;
                case 2:
                    delete();
                    break;
                case 6:
                    hintText.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    skip();
                    break;
            }
        }
    }

    void reveal() {
        int i = 0;
        while (revealed.contains(i)) {
            i++;
        }
        if (pay(REVEAL_COST)) {
            revealed.add(i);
            savePositions("RevealedLetters", revealed);
            showBoard();
            if (revealed.size() == answer.length()) {
                solved();
            }
        }
    }

    void delete() {
        List<Integer> wrong = new ArrayList<>();
        for (int p = answer.length(); p < letters.length && wrong.size() < DELETE_COUNT; p++) {
            if (!removed.contains(p)) {
                wrong.add(p);
            }
        }
        if (wrong.isEmpty()) {
            Toast.makeText(this, R.string.main_no_wrong_letters, Toast.LENGTH_SHORT).show();
        } else if (pay(DELETE_COST)) {
            removed.addAll(wrong);
            savePositions("RemovedLetters", removed);
            showBoard();
        }
    }

    /** Opens the next level in the list, available even if the skipped one was its prerequisite. */
    void skip() {
        if (index + 1 >= SceneActivity.limit(this, config)) {
            Toast.makeText(this, R.string.main_no_next_level, Toast.LENGTH_SHORT).show();
        } else if (pay(SKIP_COST)) {
            int id = config.getLevels().get(index + 1).getId();
            if (shared.getInt("Level" + id, 2) == 2) {
                shared.edit().putInt("Level" + id, 0).commit();
            }
            setLevel(settings, id);
            loadLevel();
            return;
        }
        // OptionsActivity has counted this skip; it did not happen, so the day's skip stays free.
        settings.edit().remove("skip_date").commit();
    }

    /** Takes the cost from "Money", or tells a player who is short of coins so and takes nothing. */
    boolean pay(int cost) {
        int money = settings.getInt("Money", 0);
        if (money < cost) {
            Toast.makeText(this, R.string.main_not_enough_coins, Toast.LENGTH_SHORT).show();
            return false;
        }
        settings.edit().putInt("Money", money - cost).commit();
        return true;
    }

    Set<Integer> readPositions(String key) {
        Set<Integer> positions = new TreeSet<>();
        for (String part : TextUtils.split(settings.getString(key, ""), ",")) {
            positions.add(Integer.valueOf(part));
        }
        return positions;
    }

    void savePositions(String key, Set<Integer> positions) {
        settings.edit().putString(key, TextUtils.join(",", positions)).commit();
    }
}
