/*
 * Shows a language picker as a grid of flag buttons built in code, and stores the chosen language
 * in the private preferences file "WWE". onCreate reads per-language visibility flags to decide
 * which flags fill the grid. It then wires each flag, the back button and the reset button to
 * handlers that share one preferences editor, one click-sound player field and one analytics
 * tracker. Picking a flag or resetting writes the "Language" key, clears the saved removed and
 * revealed letters, commits and opens MainActivity, while back only closes this screen. Every
 * handler except the France and Italy flags plays a click sound when "sound_setting" is true.
 */
package com.velledex.guesswhat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Language extends Activity implements AppConstants {
	private static final String TAG = "Language_activity";
    Button back, reset;
    TextView title;
    Typeface tf;
    /**
     * One editor is shared by every click handler; each handler commits its own changes before
     * moving on, so no handler relies on another's pending edits.
     */
    SharedPreferences.Editor editor;
    SharedPreferences settings;
	/**
	 * Reassigned on every click that plays a sound; each player it points to releases itself in
	 * its completion listener, so the field may refer to an already released player.
	 */
	MediaPlayer mp;
	/**
	 * Shared by the back and reset buttons, which start it on themselves when pressed.
	 */
	AlphaAnimation animation;
	/**
	 * Gates the France and Italy branches of the slot chain; it is set to false in onCreate before
	 * the grid is built.
	 */
	Boolean disableLang;
	 /**
	  * Static, so each onCreate replaces the instance and tracker that any earlier Language screen
	  * used.
	  */
	 public static GoogleAnalytics analytics;
	    public static Tracker tracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every preference read and write on this screen goes through this one file, including
        // "Language", the per-language flags and "Default_locale".
        settings = getSharedPreferences("WWE", MODE_PRIVATE);
        analytics = GoogleAnalytics.getInstance(this);
        // The analytics library takes this period in seconds, so queued hits are sent in batches
        // about every 30 minutes rather than one by one.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);

        // Logged once per creation, before the layout is inflated, so the event is sent even if
        // building the grid later fails.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("LanguageActivity")
                .setAction("start")
                .setLabel("Activity Start")
                .build());
        setContentView(R.layout.activity_language);
        animation = new AlphaAnimation(1f, .7f); // Change alpha from fully visible to partially transparent
		editor = settings.edit();
		disableLang=false;
        tf = Typeface.createFromAsset(getAssets(), "Font/Montserrat-Regular.ttf");
        // Container from the layout that receives the two rows built below.
        LinearLayout buttons = (LinearLayout) findViewById(R.id.button_layout);
        // Each counter becomes 1 once its language has been given a slot, so no language can take
        // more than one slot.
        int eng=0, tag=0 , mal=0,in=0,fr=0,it=0;
        // Runs from 1 to 4 across all slots, filled or not, so a button's id always equals its
        // slot position.
        int counter=1;
        // Two rows of two cells give four slots, filled row by row from left to right.
        for (int i = 1; i <= 2; i++) {
            LinearLayout newlayout = new LinearLayout(this);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // This margin is in raw pixels, not dp, so the gap between rows shrinks on denser
            // screens.
            params2.bottomMargin=70;
            newlayout.setLayoutParams(params2);
            for (int j = 0; j < 2; j++) {
                LinearLayout buttonlayout = new LinearLayout(this);
                // Width 0 with a weight lets the two cells of a row split its width equally, since
                // both carry the same weight.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.weight=0.3f;
                params1.gravity=Gravity.CENTER;
                buttonlayout.setLayoutParams(params1);
                buttonlayout.setGravity(Gravity.CENTER);
                Button button_1 = new Button(this);
                // Starts invisible with no text; only a slot that matches a language below is
                // shown, and INVISIBLE still keeps its space, so an empty slot leaves a hole
                // instead of shifting the others.
                button_1.setVisibility(View.INVISIBLE);
                button_1.setText("");
                button_1.setGravity(Gravity.CENTER);
                // Converts 50 dp to pixels, rounding to the nearest whole pixel. For example, at
                // density 2.0 this gives 50*2+0.5 = 100.5, which becomes 100 px; at 1.5 it gives
                // 75.5, which becomes 75 px.
                int dp = (int) (50f * getContext().getResources().getDisplayMetrics().density + 0.5f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp, dp);
                button_1.setLayoutParams(params);
                final int sdk = Build.VERSION.SDK_INT;
                // The chain gives each slot the first enabled language not yet placed, in the
                // fixed order English, Tagalog, Malay, Indonesian, then France and Italy. A
                // missing flag key counts as enabled. If "Languagetg" is false, the slots become
                // English, Malay, Indonesian and one empty slot.
                if (settings.getBoolean("Languageen", true)&&eng==0) {
                    button_1.setId(counter);
                    button_1.setVisibility(View.VISIBLE);
                    // setBackground only exists from API 16 (JELLY_BEAN) on, so older devices use
                    // the deprecated setBackgroundDrawable.
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        button_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.language_box_english));
                    } else {
                        button_1.setBackground(getResources().getDrawable(R.drawable.language_box_english));
                    }
                    button_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each flag writes a fixed two-letter code such as "En"; reset writes
                            // the same codes, so both paths store the same value for a language.
                            editor.putString("Language", "En");
                            // Putting null for a key in SharedPreferences removes that key, so the
                            // new language starts with no saved letter state.
                            editor.putString("RemovedLetters", null);
                            editor.putString("RevealedLetters", null);
                            // commit writes synchronously, so the new values are stored before
                            // MainActivity is started below.
                            editor.commit();
                            // Reads the value back to log what was actually stored.
                            Log.d(TAG, "" + settings.getString("Language", " "));
                            if (settings.getBoolean("sound_setting", false)) {
                                mp = MediaPlayer.create(Language.this, R.raw.button_click_sound);
                                // Each click creates a fresh player, and this listener frees it
                                // once the sound ends.
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    /**
                                     * Called when the end of a media source has been reached
                                     * during playback.
                                     *
                                     * @param player the MediaPlayer that reached the end of the file
                                     */
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        player.release();
                                    }
                                });
                                mp.start();
                            }
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("LanguageActivity")
                                    .setAction("start")
                                    .setLabel("English Selected")
                                    .build());
                            Intent intent = new Intent(Language.this.getContext(), MainActivity.class);
                            // With CLEAR_TOP, an existing MainActivity in the task has the
                            // activities above it closed and receives this intent instead of
                            // stacking a new copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // The flag path closes this screen after starting MainActivity, so
                            // back from there does not return here.
                            finish();
                        }
                    });
                    // Marks English as placed so later slots fall through to the next language.
                    eng=1;

                } else if (settings.getBoolean("Languagetg", true)&&tag==0) {
                    button_1.setId(counter);
                    button_1.setVisibility(View.VISIBLE);
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        button_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.language_box_philippines));
                    } else {
                        button_1.setBackground(getResources().getDrawable(R.drawable.language_box_philippines));
                    }
                    button_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same flow as the English flag, with the code "Tg" and its own
                            // analytics label.
                            editor.putString("Language", "Tg");
                            editor.putString("RemovedLetters", null);
                            editor.putString("RevealedLetters", null);
                            editor.commit();
                            Log.d(TAG, "" + settings.getString("Language", " "));
                            if (settings.getBoolean("sound_setting", false)) {
                                mp = MediaPlayer.create(Language.this, R.raw.button_click_sound);
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    /**
                                     * Called when the end of a media source has been reached
                                     * during playback.
                                     *
                                     * @param player the MediaPlayer that reached the end of the file
                                     */
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        player.release();
                                    }
                                });
                                mp.start();
                            }
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("LanguageActivity")
                                    .setAction("start")
                                    .setLabel("Tagalog Selected")
                                    .build());
                            Intent intent = new Intent(Language.this.getContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    tag=1;
                } else if (settings.getBoolean("Languagemy", true)&&mal==0) {
                    button_1.setId(counter);
                    button_1.setVisibility(View.VISIBLE);
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        button_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.language_box_malaysia));
                    } else {
                        button_1.setBackground(getResources().getDrawable(R.drawable.language_box_malaysia));
                    }
                    button_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.putString("Language", "My");
                            editor.putString("RemovedLetters", null);
                            editor.putString("RevealedLetters", null);
                            editor.commit();
                            Log.d(TAG, "" + settings.getString("Language", " "));
                            if (settings.getBoolean("sound_setting", false)) {
                                mp = MediaPlayer.create(Language.this, R.raw.button_click_sound);
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    /**
                                     * Called when the end of a media source has been reached
                                     * during playback.
                                     *
                                     * @param player the MediaPlayer that reached the end of the file
                                     */
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        player.release();
                                    }
                                });
                                mp.start();
                            }
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("LanguageActivity")
                                    .setAction("start")
                                    .setLabel("Bahasa Malaysia Selected")
                                    .build());
                            Intent intent = new Intent(Language.this.getContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    mal=1;
                }else if (settings.getBoolean("Languagein", true)&&in==0) {
                    button_1.setId(counter);
                    button_1.setVisibility(View.VISIBLE);
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        button_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.language_box_indonesia));
                    } else {
                        button_1.setBackground(getResources().getDrawable(R.drawable.language_box_indonesia));
                    }
                    button_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.putString("Language", "In");
                            editor.putString("RemovedLetters", null);
                            editor.putString("RevealedLetters", null);
                            editor.commit();
                            Log.d(TAG, "" + settings.getString("Language", " "));
                            if (settings.getBoolean("sound_setting", false)) {
                                mp = MediaPlayer.create(Language.this, R.raw.button_click_sound);
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    /**
                                     * Called when the end of a media source has been reached
                                     * during playback.
                                     *
                                     * @param player the MediaPlayer that reached the end of the file
                                     */
                                    @Override
                                    public void onCompletion(MediaPlayer player) {
                                        player.release();
                                    }
                                });
                                mp.start();
                            }
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("LanguageActivity")
                                    .setAction("start")
                                    .setLabel("Bahasa Indonesia Selected")
                                    .build());
                            Intent intent = new Intent(Language.this.getContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    in=1;
                }else if(disableLang&&fr==0){
                    button_1.setId(counter);
                    button_1.setVisibility(View.VISIBLE);
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        button_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.france70));
                    } else {
                        button_1.setBackground(getResources().getDrawable(R.drawable.france70));
                    }

                    button_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.putString("Language", "Fr");
                            editor.putString("RemovedLetters", null);
                            editor.putString("RevealedLetters", null);
                            editor.commit();
                            Log.d(TAG, "" + settings.getString("Language", " "));
                            Intent intent = new Intent(Language.this.getContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    fr=1;
                }else if(disableLang&&it==0){
                    button_1.setId(counter);
                    button_1.setVisibility(View.VISIBLE);
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        button_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.italy70));
                    } else {
                        button_1.setBackground(getResources().getDrawable(R.drawable.italy70));
                    }

                    button_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.putString("Language", "It");
                            editor.putString("RemovedLetters", null);
                            editor.putString("RevealedLetters", null);
                            editor.commit();
                            Log.d(TAG, "" + settings.getString("Language", " "));
                            Intent intent = new Intent(Language.this.getContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    it=1;
                }
                // The button is added whether or not it was filled, so every cell holds one button
                // and the grid keeps its 2×2 shape.
                buttonlayout.addView(button_1);
                counter++;
                newlayout.addView(buttonlayout);
            }
            // Each row is attached only after both of its cells are built.
            buttons.addView(newlayout);
        }
        back = (Button) findViewById(R.id.back_button);
        reset = (Button) findViewById(R.id.reset_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.getBoolean("sound_setting", false)) {
                    mp = MediaPlayer.create(Language.this, R.raw.button_click_sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        /**
                         * Called when the end of a media source has been reached
                         * during playback.
                         *
                         * @param player the MediaPlayer that reached the end of the file
                         */
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("LanguageActivity")
                        .setAction("start")
                        .setLabel("Activity Close")
                        .build());
                // The fade is started right before finish, so it shows only while the screen is
                // closing.
                back.startAnimation(animation);
                finish();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onClick(View v) {
                Log.d(TAG,"default locale:"+settings.getString("Default_locale", ""));
                // Maps lower-case locale codes to the capitalised codes the flags use. For
                // example, "in" becomes "In", while an unlisted value such as "de" is stored
                // unchanged by the else branch.
                if(settings.getString("Default_locale","").equals("en")){
                    editor.putString("Language", "En");
                }else if(settings.getString("Default_locale","").equals("in")){
                    editor.putString("Language", "In");
                }else if(settings.getString("Default_locale","").equals("my")){
                    editor.putString("Language", "My");
                }else if(settings.getString("Default_locale","").equals("tg")){
                    editor.putString("Language", "Tg");
                }else if(settings.getString("Default_locale","").equals("fr")){
                    editor.putString("Language", "Fr");
                }else if(settings.getString("Default_locale","").equals("it")){
                    editor.putString("Language", "It");
                }else{
                    editor.putString("Language", settings.getString("Default_locale",""));
                }
                // As with a flag, no removed or revealed letters of the previous language are kept.
                editor.putString("RemovedLetters", null);
                editor.putString("RevealedLetters", null);
                // Committed before MainActivity is started below, like the flag handlers.
                editor.commit();
                reset.startAnimation(animation);
                if (settings.getBoolean("sound_setting", false)) {
                    mp = MediaPlayer.create(Language.this, R.raw.button_click_sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        /**
                         * Called when the end of a media source has been reached
                         * during playback.
                         *
                         * @param player the MediaPlayer that reached the end of the file
                         */
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("LanguageActivity")
                        .setAction("start")
                        .setLabel("Language Reset")
                        .build());
                // Unlike the flag handlers, this one does not call finish() itself after starting
                // MainActivity.
                Intent intent = new Intent(Language.this.getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        title = (TextView) findViewById(R.id.front_text);
        // Labels longer than five characters are set to 15 sp; shorter ones keep the layout's
        // size.
        back.setTypeface(tf);
        if(back.getText().length()>5)
            back.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);

        reset.setTypeface(tf);
        // The reset label is shrunk only when it is longer than four characters and the stored
        // language is not English. A missing "Language" key counts as "En", so it is not shrunk.
        if(reset.getText().length()>4&&!settings.getString("Language","En").equals("En"))
            reset.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        title.setTypeface(tf);

        title.getText().length();
    }

    /**
     * Lets the anonymous click handlers and the size calculation in onCreate get this activity as
     * their Context.
     */
    private Language getContext() {
        return Language.this;
    }
}
