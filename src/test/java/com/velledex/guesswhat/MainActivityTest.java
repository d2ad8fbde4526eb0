/*
 * Plays the puzzle screen as a player would: taps letter buttons, reads the answer slots, and
 * reaches reveal, delete, hint and skip through OptionsActivity, whose result is handed back to
 * MainActivity. Coins and progress are read from the "WWE" preferences and level statuses from
 * "STATUSESQUIZ" under "Level<n>". The tests also cover starting and stopping the music service
 * and the layout of the buttons below the board on a small screen.
 */
package com.velledex.guesswhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences settings = context.getSharedPreferences("WWE", Context.MODE_PRIVATE);
    /**
     * Per-level status: 1 for completed and 0 for opened by a skip; the tests use 2 as the default
     * to tell "not completed".
     */
    SharedPreferences statuses = context.getSharedPreferences("STATUSESQUIZ", Context.MODE_PRIVATE);

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps a letter button showing that letter, as a player would. */
    static void tap(MainActivity main, char letter) {
        ViewGroup letters = (ViewGroup) main.findViewById(R.id.letters_layout);
        for (int i = 0; i < letters.getChildCount(); i++) {
            Button button = (Button) letters.getChildAt(i);
            // Only visible buttons count, since deleted or used letters are hidden; the first
            // match is tapped.
            if (button.getVisibility() == View.VISIBLE && button.getText().equals(String.valueOf(letter))) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no letter " + letter);
    }

    static String slots(MainActivity main) {
        ViewGroup slots = (ViewGroup) main.findViewById(R.id.slots_layout);
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < slots.getChildCount(); i++) {
            CharSequence letter = ((Button) slots.getChildAt(i)).getText();
            // An empty slot shows as "_", so three empty slots read "___" and a revealed first
            // letter reads "R__".
            word.append(letter.length() == 0 ? "_" : letter);
        }
        return word.toString();
    }

    static int visibleLetters(MainActivity main) {
        ViewGroup letters = (ViewGroup) main.findViewById(R.id.letters_layout);
        int count = 0;
        for (int i = 0; i < letters.getChildCount(); i++) {
            count += letters.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    /** Opens the options screen from the puzzle, taps one of its buttons and hands its result back. */
    static OptionsActivity option(MainActivity main, int buttonId) {
        main.findViewById(R.id.options_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, started.intent).setup().get();
        options.findViewById(buttonId).performClick();
        // A refused skip leaves the options screen open, and then no result is handed back.
        if (options.isFinishing()) {
            // Passes back the options screen's result code, as the system would, so MainActivity
            // acts on the chosen option.
            shadowOf(main).receiveResult(started.intent, shadowOf(options).getResultCode(), null);
        }
        return options;
    }

    @Test
    public void solvingALevelCompletesItPaysAndShowsTheAchievementThenTheNextLevel() {
        MainActivity main = start();
        assertEquals("Level 1", text(main, R.id.level_txt));
        tap(main, 'D');
        tap(main, 'E');
        tap(main, 'R');
        // "DER" fills all three slots but is wrong, so a toast appears and the level stays
        // unsolved.
        assertEquals("Not the answer, try again", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            ((ViewGroup) main.findViewById(R.id.slots_layout)).getChildAt(i).performClick();
        }
        assertEquals("___", slots(main));
        assertEquals(2, statuses.getInt("Level1", 2));

        tap(main, 'R');
        tap(main, 'E');
        tap(main, 'D');
        assertEquals(1, statuses.getInt("Level1", 2));
        // Money started at 0, so the balance equals one level reward.
        assertEquals(AppConstants.LEVEL_REWARD, settings.getInt("Money", 0));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AchievementActivity.class.getName(), started.intent.getComponent().getClassName());
        AchievementActivity achievement = Robolectric.buildActivity(AchievementActivity.class, started.intent).setup().get();
        assertEquals("Well done! You have reached level 2.", ((TextView) achievement.findViewById(R.id.txt_Achievement)).getText().toString());
        achievement.findViewById(R.id.btn_no_achievement).performClick();
        // The level advances only once the achievement result reaches MainActivity.
        shadowOf(main).receiveResult(started.intent, shadowOf(achievement).getResultCode(), null);
        assertEquals("Level 2", text(main, R.id.level_txt));
        assertEquals("____", slots(main));
    }

    @Test
    public void revealDeleteAndHintDoWhatTheySayChargeTheShownCostAndAreKept() {
        settings.edit().putInt("Money", 100).commit();
        MainActivity main = start();
        OptionsActivity options = option(main, R.id.reveal_btn);
        // The cost is read from the options screen, so the test checks that the shown cost is the
        // one charged.
        int revealCost = Integer.parseInt(((TextView) options.findViewById(R.id.reveal_value_txt)).getText().toString());
        assertEquals("R__", slots(main));
        assertEquals(100 - revealCost, settings.getInt("Money", 0));

        options = option(main, R.id.delete_btn);
        int deleteCost = Integer.parseInt(((TextView) options.findViewById(R.id.delete_value_txt)).getText().toString());
        // Deleting hides DELETE_COUNT letters, and the revealed letter's button is hidden too,
        // hence LETTER_COUNT - 1 - DELETE_COUNT.
        assertEquals(AppConstants.LETTER_COUNT - 1 - AppConstants.DELETE_COUNT, visibleLetters(main));
        assertEquals(100 - revealCost - deleteCost, settings.getInt("Money", 0));
        assertEquals("Coins: " + (100 - revealCost - deleteCost), text(main, R.id.money_txt));

        option(main, R.id.btn_options_hint);
        assertTrue(main.findViewById(R.id.hint_txt).isShown());
        assertEquals("The colour of a ripe tomato", text(main, R.id.hint_txt));
        // The hint costs nothing; the balance is the same as after delete.
        assertEquals(100 - revealCost - deleteCost, settings.getInt("Money", 0));

        // A new MainActivity shows the same reveal and deletions, so both are kept in preferences.
        MainActivity again = start();
        assertEquals("R__", slots(again));
        assertEquals(AppConstants.LETTER_COUNT - 1 - AppConstants.DELETE_COUNT, visibleLetters(again));
    }

    @Test
    public void revealingTheLastLetterSolvesTheLevel() {
        settings.edit().putInt("Money", 100).commit();
        MainActivity main = start();
        tap(main, 'R');
        tap(main, 'E');
        option(main, R.id.reveal_btn);
        option(main, R.id.reveal_btn);
        // Two reveals leave "RE_": each is charged even though R and E were already placed by the
        // player.
        assertEquals("RE_", slots(main));
        option(main, R.id.reveal_btn);
        assertEquals(1, statuses.getInt("Level1", 2));
        // Three charged reveals and one reward: 100 - 3 × REVEAL_COST + LEVEL_REWARD.
        assertEquals(100 - 3 * AppConstants.REVEAL_COST + AppConstants.LEVEL_REWARD, settings.getInt("Money", 0));
    }

    @Test
    public void aPlayerShortOfCoinsIsToldSoAndPaysNothing() {
        // One coin short of a reveal; the test also relies on this balance being short of the
        // delete and skip costs.
        settings.edit().putInt("Money", AppConstants.REVEAL_COST - 1).commit();
        MainActivity main = start();
        option(main, R.id.reveal_btn);
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        assertEquals("___", slots(main));
        option(main, R.id.delete_btn);
        assertEquals(AppConstants.LETTER_COUNT, visibleLetters(main));
        option(main, R.id.skip_btn);
        assertEquals("Level 1", text(main, R.id.level_txt));
        assertEquals(AppConstants.REVEAL_COST - 1, settings.getInt("Money", 0));
        // The refused skip did not use up the day's skip.
        assertEquals(0, settings.getLong("skip_date", 0));
    }

    @Test
    public void skipOpensTheNextLevelOncePer24Hours() {
        settings.edit().putInt("Money", 200).commit();
        MainActivity main = start();
        option(main, R.id.skip_btn);
        assertEquals("Level 2", text(main, R.id.level_txt));
        assertEquals(200 - AppConstants.SKIP_COST, settings.getInt("Money", 0));
        // The skipped-to level is stored as 0.
        assertEquals(0, statuses.getInt("Level2", 2));

        OptionsActivity options = option(main, R.id.skip_btn);
        // The second skip within 24 hours keeps the options screen open, with no charge and no
        // level change.
        assertFalse(options.isFinishing());
        assertEquals("Already skipped one level in last 24 hours", ShadowToast.getTextOfLatestToast());
        assertEquals("Level 2", text(main, R.id.level_txt));
        assertEquals(200 - AppConstants.SKIP_COST, settings.getInt("Money", 0));
    }

    @Test
    public void skipPastTheLastPlayableLevelIsRefusedFree() {
        // The level is forced to 5, the last one a skip is refused from here.
        settings.edit().putInt("Money", 200).putInt("Level", 5).commit();
        MainActivity main = start();
        option(main, R.id.skip_btn);
        assertEquals("No next level to skip to", ShadowToast.getTextOfLatestToast());
        assertEquals("Level 5", text(main, R.id.level_txt));
        assertEquals(200, settings.getInt("Money", 0));
        assertEquals(0, settings.getLong("skip_date", 0));
    }

    @Test
    public void deleteWithNoWrongLettersLeftIsFree() {
        // Nine letter positions are already listed as removed, leaving delete nothing wrong to
        // hide.
        settings.edit().putInt("Money", 200).putString("RemovedLetters", "3,4,5,6,7,8,9,10,11").commit();
        MainActivity main = start();
        option(main, R.id.delete_btn);
        assertEquals("No wrong letters left", ShadowToast.getTextOfLatestToast());
        assertEquals(200, settings.getInt("Money", 0));
    }

    @Test
    public void soundButtonStartsAndStopsTheMusic() {
        MainActivity main = start();
        main.findViewById(R.id.sound_btn).performClick();
        assertTrue(settings.getBoolean("sound_setting", false));
        assertEquals("Sound: on", text(main, R.id.sound_btn));
        Intent music = shadowOf(main).getNextStartedService();
        assertEquals(MusicService.class.getName(), music.getComponent().getClassName());
        // Every source gets a 1000 ms duration and no preparation delay, so the shadow player can
        // prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Built from the intent MainActivity started; startCommand(0, 1) passes flags 0 and start
        // id 1.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, music).create().startCommand(0, 1);
        MediaPlayer player = service.get().player;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        main.findViewById(R.id.sound_btn).performClick();
        assertFalse(settings.getBoolean("sound_setting", false));
        assertEquals(MusicService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        // Turning sound off stops the service and starts nothing new.
        assertNull(shadowOf(main).getNextStartedService());
        service.destroy();
        // Destroying the service releases its player, which ends in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theButtonsBelowTheBoardStandOnOneLineInOneRowOnASmallPhone() {
        MainActivity main = start();
        int top = main.findViewById(R.id.options_btn).getTop();
        for (int id : new int[]{R.id.options_btn, R.id.sound_btn, R.id.language_btn, R.id.levels_btn, R.id.store_btn}) {
            Button button = (Button) main.findViewById(id);
            assertEquals(button.getText().toString(), 1, button.getLineCount());
            // All five buttons share options_btn's top, so they sit in one row.
            assertEquals(top, button.getTop());
        }
    }
}
