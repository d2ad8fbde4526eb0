/*
 * Shows an in-game options panel whose buttons each close the screen and hand a distinct result
 * code back to the activity that started it: 1 for reveal, 2 for delete, 3 for cancel, 6 for hint
 * and 7 for skip. Most clicks follow the same order: send an analytics event, play the fade
 * animation, play a click sound when the stored sound flag is on, set the result, then finish.
 * Skip is rate-limited through a timestamp kept in the same preferences. The hint button is
 * offered only when the level config, chosen by the stored language, allows hints.
 */
package com.velledex.guesswhat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velledex.guesswhat.data.ConfigData;
import com.velledex.guesswhat.json.JsonProcessor;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class OptionsActivity extends Activity implements AppConstants {
    Button reveal, delete, skip, cancel, hint;
    AlphaAnimation animation;
    /**
     * Holds the most recently created click player; each player releases itself when its clip
     * completes, so this field only points at the last one made.
     */
    MediaPlayer mp;
    SharedPreferences settings;
    /**
     * Level config loaded in onCreate; only its hint flag is read in this activity.
     */
    ConfigData config;

    /**
     * Static and reassigned on every onCreate; the click listeners read tracker at click time, so
     * they send through whichever tracker was set last.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same "WWE" file holds the sound flag, language choice and
        // skip timestamp read below.
        settings = getSharedPreferences("WWE", MODE_PRIVATE);

        /************* tracker ******************/
        analytics = GoogleAnalytics.getInstance(this);
        // Queued hits are dispatched in batches every 1800 seconds rather than as each one is
        // sent.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("OptionsActivity")
                .setAction("start")
                .setLabel("Activity Start")
                .build());

        // Shared by every button as click feedback, fading the pressed button from full to 70%
        // opacity.
        animation = new AlphaAnimation(1, 0.7f);
        // Loaded once here and applied to every text label and button below.
        final Typeface MontserratRegular = Typeface.createFromAsset(getContext().getAssets(), "Font/Montserrat-Regular.ttf");


        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_options);
        // Keeps the display awake while the panel is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TextView reveal_value_txt = (TextView) findViewById(R.id.reveal_value_txt);
        TextView reveal_txt = (TextView) findViewById(R.id.reveal_txt);
        TextView delete_value_txt = (TextView) findViewById(R.id.delete_value_txt);
        TextView delete_txt = (TextView) findViewById(R.id.delete_txt);
        TextView skip_value_txt = (TextView) findViewById(R.id.skip_value_txt);
        TextView skip_txt = (TextView) findViewById(R.id.skip_txt);
        reveal_value_txt.setTypeface(MontserratRegular);
        reveal_txt.setTypeface(MontserratRegular);
        delete_value_txt.setTypeface(MontserratRegular);
        delete_txt.setTypeface(MontserratRegular);
        skip_value_txt.setTypeface(MontserratRegular);
        skip_txt.setTypeface(MontserratRegular);

        delete = (Button) findViewById(R.id.delete_btn);
        delete.setTypeface(MontserratRegular);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("OptionsActivity")
                        .setAction("click")
                        .setLabel("Attempt Delete")
                        .build());

                delete.startAnimation(animation);
                // The sound flag defaults to false, so no click sound plays until it has been
                // stored as true.
                if (settings.getBoolean("sound_setting", false)) {
                    mp = MediaPlayer.create(getContext(), R.raw.button_click_sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Because a new player is created on every click, releasing it in its
                            // completion callback frees each one once its clip ends.
                            mp.release();
                        }
                    });
                    mp.start();
                }
                // Result 2 tells the caller that delete was chosen, and the panel closes at once.
                setResult(2);
                finish();
            }
        });

        reveal = (Button) findViewById(R.id.reveal_btn);
        reveal.setTypeface(MontserratRegular);
        reveal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("OptionsActivity")
                        .setAction("click")
                        .setLabel("Attempt Reveal")
                        .build());

                reveal.startAnimation(animation);
                if (settings.getBoolean("sound_setting", false)) {
                    mp = MediaPlayer.create(getContext(), R.raw.button_click_sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.start();
                }
                // Result 1 tells the caller that reveal was chosen.
                setResult(1);
                finish();
            }
        });

        skip = (Button) findViewById(R.id.skip_btn);
        skip.setTypeface(MontserratRegular);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // only one skip allowed per 24 hours
                if (getSkipDate() < new Date().getTime() - (1000 * 60 * 60 * 24)) {
                    // With no stored skip_date, the default 0 is older than any cutoff, so the
                    // first skip always passes. If the last skip was at time T, a click at T+23h
                    // compares T with T-1h and fails, while a click at T+25h compares T with T+1h
                    // and succeeds.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("OptionsActivity")
                            .setAction("click")
                            .setLabel("Attempt skip")
                            .build());

                    skip.startAnimation(animation);
                    if (settings.getBoolean("sound_setting", false)) {
                        mp = MediaPlayer.create(getContext(), R.raw.button_click_sound);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mp.start();
                    }

                    // Stored before finishing, so the next opening of this panel measures the 24
                    // hours from this skip.
                    setSkipDate();

                    // Result 7 tells the caller that the level is skipped.
                    setResult(7);
                    finish();
                } else {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("OptionsActivity")
                            .setAction("click")
                            .setLabel("Attempt Skip Failed")
                            .build());

                    // A refused skip leaves the panel open and sets no result.
                    Toast.makeText(getContext(), "Already skipped one level in last 24 hours", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*********** CONFIG ***********/
        switch (settings.getString("Language", "En")) {
            // Each language code reads its own Language<code> flag. When that flag is false or
            // missing, or the code is not listed, the shared "levels (final)" file is used
            // instead; for example "Fr" with Languagefr true loads levels_fr, and with it false
            // loads levels (final).
            case "En":
                if(settings.getBoolean("Languageen",false)){
                    config = JsonProcessor.readConfig(this, "levels_en");
                }else {
                    config = JsonProcessor.readConfig(this, "levels (final)");
                }
                break;
            case "In":
                if(settings.getBoolean("Languagein",false)){
                    config = JsonProcessor.readConfig(this, "levels_in");
                }else {
                    config = JsonProcessor.readConfig(this, "levels (final)");
                }
                break;
            case "Tg":
                if(settings.getBoolean("Languagetg",false)){
                    config = JsonProcessor.readConfig(this, "levels_tg");
                }else {
                    config = JsonProcessor.readConfig(this, "levels (final)");
                }
                break;
            case "My":
                if(settings.getBoolean("Languagemy",false)){
                    config = JsonProcessor.readConfig(this, "levels_my");
                }else {
                    config = JsonProcessor.readConfig(this, "levels (final)");
                }
                break;
            case "Fr":
                if(settings.getBoolean("Languagefr",false)){
                    config = JsonProcessor.readConfig(this, "levels_fr");
                }else {
                    config = JsonProcessor.readConfig(this, "levels (final)");
                }
                break;
            case "It":
                if(settings.getBoolean("Languageit",false)){
                    config = JsonProcessor.readConfig(this, "levels_it");
                }else {
                    config = JsonProcessor.readConfig(this, "levels (final)");
                }
                break;
            default:
                config = JsonProcessor.readConfig(this, "levels (final)");
                break;
        }

        hint = (Button) findViewById(R.id.btn_options_hint);
        // Every branch of the switch assigns config, so it is set here, and only its hint flag
        // decides whether the hint row is offered.
        if (config.isShowHints()) {
            hint.setTypeface(MontserratRegular);
            // A hint click closes with result 6 and, unlike the other buttons, plays no sound or
            // animation and sends no analytics event.
            hint.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // ask for hint

                    setResult(6);
                    finish();

                }
            });
        } else {


            hint.setVisibility(View.INVISIBLE);
            LinearLayout hint_layout = (LinearLayout) findViewById(R.id.layout_hint);
            // Setting the row height to zero removes the space it would take; INVISIBLE on its own
            // would still leave a gap.
            hint_layout.getLayoutParams().height = 0;
            hint_layout.setVisibility(View.INVISIBLE);


        }


        cancel = (Button) findViewById(R.id.hint_cancel_btn);
        cancel.setTypeface(MontserratRegular);
        // Labels longer than seven characters, such as an eight-letter word, are shrunk to 11sp,
        // while shorter ones keep the layout's size.
        if (cancel.getText().toString().length() > 7) {
            cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("OptionsActivity")
                        .setAction("click")
                        .setLabel("Activity Finish")
                        .build());

                cancel.startAnimation(animation);
                if (settings.getBoolean("sound_setting", false)) {
                    mp = MediaPlayer.create(getContext(), R.raw.button_click_sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.start();
                }
                // Result 3 tells the caller that the panel was dismissed without choosing an
                // action.
                setResult(3);
                finish();
            }
        });
    }

    /**
     * Records the current time in milliseconds under skip_date. commit writes synchronously, so
     * the value is stored before the skip handler finishes the activity.
     */
    public void setSkipDate() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("skip_date", new Date().getTime());
        editor.commit();
    }

    /**
     * Returns 0 when no skip has been recorded, which the skip check treats as long ago.
     */
    public long getSkipDate() {
        return settings.getLong("skip_date", 0);
    }

    /**
     * Returns the activity itself so the anonymous listeners can pass it where a Context is
     * needed.
     */
    private OptionsActivity getContext() {
        return this;
    }
}
