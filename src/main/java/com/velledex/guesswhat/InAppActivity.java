/*
 * Runs the coin store screen. It shows the coin balance kept in SharedPreferences and offers two
 * paid coin packs and a Facebook share reward. Each pack opens an options dialog with two payment
 * paths. The Aseandcb path reports back through AseandcbChargingResult and reads the shared option
 * field. The Google Play path uses IabHelper listeners that chain purchase, inventory query and
 * consume, while chosen_sku remembers the pack being bought. Sharing needs a logged-in Facebook
 * profile, offering login first when none exists, then credits coins and records the share time.
 * Lifecycle methods register a screen on/off receiver, start or stop MusicService, and pass
 * activity results on to the Facebook callback manager and IabHelper.
 */
package com.velledex.guesswhat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.velledex.aseandcb.AdcbHelper;
import com.velledex.aseandcb.Aseandcb;
import com.velledex.aseandcb.AseandcbResult;
import com.velledex.guesswhat.util.IabHelper;
import com.velledex.guesswhat.util.IabResult;
import com.velledex.guesswhat.util.Inventory;
import com.velledex.guesswhat.util.Purchase;
import com.velledex.tunedcb.TuneDCB;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;

/**
 * Implements AseandcbResult so the carrier-billing payment started from the pack dialogs can
 * report its outcome back to AseandcbChargingResult on this activity.
 */
public class InAppActivity extends Activity implements AppConstants,
        AseandcbResult {

    /**
     * Log tag used for the in-app billing setup messages.
     */
    public static final String TAG = "InAppActivity";
    /**
     * Static and reassigned in every onCreate, so all instances share the most recently created
     * tracker; every analytics event in this class is sent through it.
     */
    public static Tracker tracker;
    public static GoogleAnalytics analytics;
    private Button btnIap1;
    private Button btnIap2;
    private Button btnIap3;
    private Button btnIapCancel;
    private TextView txtIap1;
    private TextView txtIap2;
    private TextView txtStatusIap;

    /**
     * Created and told to start setup in onCreate; disposed and set to null in onDestroy, so no
     * billing call may run after the activity is destroyed.
     */
    IabHelper mHelper;

    /**
     * Invoked by consumeItem once the inventory query finishes; it consumes the purchase stored
     * under chosen_sku so the same pack can be bought again.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener;
    /**
     * Product ids passed to launchPurchaseFlow; the purchase listener compares chosen_sku with
     * these to pick a credit of 100 or 600 coins.
     */
    static final String coins100_SKU = "100coins";
    static final String coins600_SKU = "600coins";

    Button coins100, coins250;

    TextView coins100_txt, coins250_txt;

    IntentFilter filter;
    BroadcastReceiver mReceiver;

    /**
     * Read from the launching intent's "previous" extra; "main" and "scene" choose where cancel
     * and back return, and any other value returns to MainActivity.
     */
    String previous;
    /**
     * Set right before launchPurchaseFlow and read later by both the purchase listener and the
     * inventory listener, so it must still name the pack being bought when those callbacks run.
     */
    String chosen_sku;

    /**
     * Private preferences file "WWE" holding Money, sound_setting, first_store_share,
     * store_last_post, ItemPurchased and AppIsRated.
     */
    private SharedPreferences settings;

    TextView coinpouch_txt, coinpile_txt, fbshare_txt;

    RelativeLayout pouch_lay, pile_lay, fbshare_lay;

    /**
     * Reassigned for every click sound; each player instance releases itself in its own completion
     * listener, so an earlier player is not leaked when the field is overwritten.
     */
    MediaPlayer mp;

    TextView headingtxt;
    Profile profile;

    //ASEANDCB
    Aseandcb aseanpayment;
    AdcbHelper helper;
    /**
     * 0 until a pack is chosen for carrier billing; 1 means the pouch (100 coins) and 2 the pile
     * (600 coins), as read by AseandcbChargingResult. Any other value credits nothing.
     */
    int option = 0;
    TextView coinpouchprice_txt, coinpileprice_txt, share_txt;

    /**
     * Shared by the share dialog and login callbacks; those callbacks only fire after
     * onActivityResult forwards results into it.
     */
    CallbackManager callbackManager;

    /**
     * Filled from a string resource in onCreate before IabHelper is built with it.
     */
    String base64EncodedPublicKey = "";

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;

    /**
     * Fades a tapped view from full opacity to 70% as touch feedback on the cancel button and the
     * share row.
     */
    AlphaAnimation animation;

    //Facebook
    Button facebookShare;

    /**
     * Set when the music was stopped because the user left the app, so onResume knows to start
     * MusicService again.
     */
    public boolean isBackground = false;
    /**
     * True while this screen is starting another of the game's activities itself; onPause and
     * onUserLeaveHint then leave the music running. onResume clears it.
     */
    public boolean navActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the callback manager is created and before any
        // share or login class is used.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        analytics = GoogleAnalytics.getInstance(this);
        // Batches analytics hits and dispatches them every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
        tracker
                .send(new HitBuilders.EventBuilder()
                        .setCategory("InAppActivity")
                        .setAction("start")
                        .setLabel("Activity Start")
                        .build());
        // Initialising

        setContentView(R.layout.activity_in_app);

        // Keeps the display awake while the store is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        helper = new AdcbHelper(this);
        Intent intent = getIntent();
        previous = getIntent().getStringExtra("previous");

        animation = new AlphaAnimation(1.0f, 0.7f); // Change alpha from
        // fully visible to 70%

        // Retrieve a typeface can use on your application
        Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                "Font/game_font.ttf");
        // Store data
        settings = getSharedPreferences("WWE", MODE_PRIVATE);
        // Cancel plays the click sound if enabled, sets result code 4 and replaces this screen
        // with the one named by previous, marking navActivity so the music keeps playing.
        btnIapCancel = (Button) findViewById(R.id.cancel_btn);
        btnIapCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("InAppActivity")
                        .setAction("finish")
                        .setLabel("Activity Finish")
                        .build());
                btnIapCancel.startAnimation(animation);
                // Sound plays only when sound_setting is true; a missing setting counts as false.
                if (settings.getBoolean("sound_setting", false)) {
                    mp = MediaPlayer.create(InAppActivity.this,
                            R.raw.button_click_sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.start();
                }
                // The same result code 4 is also set by onBackPressed before this screen finishes.
                setResult(4);
                // Falls back to MainActivity for any value other than "main" or "scene".
                if (previous.equals("main")) {
                    final Intent intent = new Intent(getContext(),
                            MainActivity.class);
                    intent.putExtra("previous", "back");
                    startActivity(intent);
                    navActivity = true;
                    // Slide-in and slide-out animations for the return transition; they must
                    // follow startActivity to apply to it.
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    finish();
                } else if (previous.equals("scene")) {
                    final Intent intent = new Intent(getContext(),
                            SceneActivity.class);
                    intent.putExtra("previous", "back");
                    startActivity(intent);
                    navActivity = true;
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    finish();
                } else {
                    final Intent intent = new Intent(getContext(),
                            MainActivity.class);
                    intent.putExtra("previous", "back");
                    startActivity(intent);
                    navActivity = true;
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    finish();
                }

            }
        });

        txtIap1 = (TextView) findViewById(R.id.txt_iap_1);
        txtIap1.setText(R.string.txt_inapp_100);
        txtIap2 = (TextView) findViewById(R.id.txt_iap_2);
        txtIap2.setText(R.string.txt_inapp_300);
        txtStatusIap = (TextView) findViewById(R.id.money_txt);
        Typeface font_display = Typeface.createFromAsset(getAssets(),
                "Font/Montserrat-Regular.ttf");
        txtStatusIap.setTypeface(font_display);
        // Money
        txtStatusIap.setText("" + getMoney());

        headingtxt = (TextView) findViewById(R.id.heading_txt);
        headingtxt.setTypeface(font_display);

        coinpouch_txt = (TextView) findViewById(R.id.store_pouch_txt);
        coinpouch_txt.setTypeface(font_display);
        coinpouch_txt.setTypeface(font_display);
        // Shrinks the label to 9sp when it exceeds 30 characters, but only if the size bits of
        // screenLayout, taken with SCREENLAYOUT_SIZE_MASK, are not xlarge; xlarge screens keep the
        // layout size.
        if (coinpouch_txt.getText().length() > 30) {
            // shrink long text on screens smaller than xlarge
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                coinpouch_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            }
        }
        coinpile_txt = (TextView) findViewById(R.id.store_pile_txt);
        coinpile_txt.setTypeface(font_display);
        if (coinpile_txt.getText().length() > 30) {
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                // Density converts dp to px with rounding: at density 1.5 the 2dp top padding
                // becomes 2*1.5+0.5 = 3.5, truncated to 3 px.
                float pile_scale = getContext().getResources()
                        .getDisplayMetrics().density;
                coinpile_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                coinpile_txt.setPadding(0, (int) (2 * pile_scale + 0.5f), 0, 0);
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The new params replace those from the layout: 12dp top margin, 43dp right
                // margin, aligned to the parent's right edge.
                lParams.setMargins(0, (int) (12 * pile_scale + 0.5f), (int) (43 * pile_scale + 0.5f), 0);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                coinpile_txt.setLayoutParams(lParams);
            }
        }
        fbshare_txt = (TextView) findViewById(R.id.store_fbshare_txt);
        fbshare_txt.setTypeface(font_display);
        // The share description tolerates up to 70 characters before dropping to 8sp on non-xlarge
        // screens.
        if (fbshare_txt.getText().length() > 70) {
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                fbshare_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
        }
        // first_store_share defaults to false, so the successive-share text shows unless the flag
        // has been set true; postStatus clears it after the first rewarded share.
        if (!settings.getBoolean("first_store_share", false)) {
            fbshare_txt.setText(getResources().getString(R.string.store_fbshare_successive));
        } else {
            fbshare_txt.setText(getResources().getString(R.string.store_fbshare));
        }
        coinpouchprice_txt = (TextView) findViewById(R.id.store_pouchprice_txt);
        coinpouchprice_txt.setTypeface(font_display);
        coinpileprice_txt = (TextView) findViewById(R.id.store_pileprice_txt);
        coinpileprice_txt.setTypeface(font_display);
        share_txt = (TextView) findViewById(R.id.store_share_txt);
        share_txt.setTypeface(font_display);
        btnIapCancel.setTypeface(font_display);

        // Single payment object used by both pack dialogs; its charge results return through
        // AseandcbChargingResult.
        aseanpayment = new Aseandcb(this, "YOUR_ASEANDCB_KEY", "YOUR_ASEANDCB_SECRET");

        base64EncodedPublicKey = getResources().getString(R.string.google_base64EncodedPublicKey);
        mHelper = new IabHelper(InAppActivity.this, base64EncodedPublicKey);
        // Setup is asynchronous. On failure it only logs and shows a toast, and no button is
        // disabled.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                    Toast.makeText(getApplicationContext(), "In-app Billing setup failed: ", Toast.LENGTH_SHORT).show();
                } else {
                    // Hooray, IAB is fully set up!
                    Log.d(TAG, "In-app Billing is set up OK");
                }

            }
        });

        // Callback when a purchase is finished
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // A failed purchase returns without crediting. A successful one credits coins only
                // when its SKU matches chosen_sku, and any other SKU is ignored.
                if (result.isFailure()) {
                    // handle error
                    return;
                } else if (purchase.getSku().equals(chosen_sku)) {
                    // Starts the asynchronous inventory-then-consume chain; the coins are credited
                    // right away without waiting for the consume result.
                    consumeItem();
                    if (chosen_sku.equals(coins100_SKU)) {
                        modifyMoney(100);
                    } else if (chosen_sku.equals(coins600_SKU)) {
                        modifyMoney(600);
                    }
                }

            }
        };
        // Called when consumption is complete
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {

                // The success branch is empty because the purchase listener has already added the
                // coins; only a failure is shown to the user.
                if (result.isSuccess()) {
                    // The purchase listener has already credited the coins.
                } else {
                    Toast.makeText(InAppActivity.this, "Error consuming the product", Toast.LENGTH_SHORT).show();
                }

            }
        };
        // Receiving inventory listener
        mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    // handle failure here
                    Toast.makeText(InAppActivity.this, "There was an error processing purchase", Toast.LENGTH_SHORT).show();
                } else {
                    // Looks up the purchase for chosen_sku in the fresh inventory and hands it to
                    // consumeAsync, whose outcome goes to mConsumeFinishedListener.
                    mHelper.consumeAsync(inventory.getPurchase(chosen_sku), mConsumeFinishedListener);
                }
            }
        };


        // Retrieve the store option layouts
        pouch_lay = (RelativeLayout) findViewById(R.id.store_pouch);
        pile_lay = (RelativeLayout) findViewById(R.id.store_pile);
        fbshare_lay = (RelativeLayout) findViewById(R.id.store_fbshare);


        // Tapping the pouch opens a payment-choice dialog for the 100-coin pack.
        pouch_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (settings.getBoolean("sound_setting", false)) {
                    mp = MediaPlayer.create(InAppActivity.this,
                            R.raw.button_click_sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.start();
                }

                // Custom-themed dialog without a title bar that closes on an outside touch; each
                // tap builds a new dialog.
                final Dialog options_dialog = new Dialog(InAppActivity.this, R.style.ThemeDialogCustom);
                options_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                options_dialog.setCanceledOnTouchOutside(true);
                options_dialog.setContentView(R.layout.dialog_store_options_new);

                Button aseandcb_btn = (Button) options_dialog.findViewById(R.id.aseandcb_btn_ok);
                aseandcb_btn.setTypeface(font_display);
                aseandcb_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (settings.getBoolean("sound_setting", false)) {
                            mp = MediaPlayer.create(InAppActivity.this,
                                    R.raw.button_click_sound);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mp.start();
                        }

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("InAppActivity")
                                .setAction("click")
                                .setLabel("Buy 100 Coins with AseanDCB")
                                .build());

                        // Marks the pouch so AseandcbChargingResult credits 100 coins; it is
                        // assigned again after the pay call.
                        option = 1;
                        String malaysiaPrice = "300";
                        String indonesiaPrice = "10000";
                        String philippinesPrice = "30";
                        String singaporePrice = "0";
                        String sriLankaPrice = "100";
                        String item = "100 Coins";

                        // AseandcbPay gets the thank-you title, five price strings in the order
                        // Malaysia, Indonesia, Philippines, Singapore, Sri Lanka, and the item
                        // label.
                        aseanpayment.AseandcbPay(
                                "Guess What: Thank you for purchasing a coin pouch",
                                new String[]{malaysiaPrice, indonesiaPrice, philippinesPrice, singaporePrice, sriLankaPrice},
                                item);

                        option = 1;

                        // The dialog closes once payment has been started; the result arrives
                        // later through the callback.
                        options_dialog.dismiss();
                    }
                });

                Button google_btn = (Button) options_dialog.findViewById(R.id.store_options_google_btn_ok);
                google_btn.setTypeface(font_display);
                google_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (settings.getBoolean("sound_setting", false)) {
                            mp = MediaPlayer.create(InAppActivity.this,
                                    R.raw.button_click_sound);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mp.start();
                        }

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("InAppActivity")
                                .setAction("click")
                                .setLabel("Buy 100 Coins with Google IAB")
                                .build());

                        // chosen_sku must be set before launching so the purchase and inventory
                        // listeners can match the returned purchase.
                        chosen_sku = coins100_SKU;
                        // Request code 10001 ties the billing result to this flow when
                        // onActivityResult passes it to mHelper; "buy100coins" is the extra
                        // payload string sent with the purchase.
                        mHelper.launchPurchaseFlow(InAppActivity.this, coins100_SKU,
                                10001, mPurchaseFinishedListener, "buy100coins");

                    }
                });

                // One variable is reused to apply the display font to both the carrier-billing and
                // the Google text labels.
                TextView google_text = (TextView) options_dialog.findViewById(R.id.store_options_aseandcb_text);
                google_text.setTypeface(font_display);
                google_text = (TextView) options_dialog.findViewById(R.id.store_options_google_text);
                google_text.setTypeface(font_display);

                RelativeLayout google_lay = (RelativeLayout) options_dialog.findViewById(R.id.google_lay);
                LinearLayout bg_lay = (LinearLayout) options_dialog.findViewById(R.id.store_options_bg_lay);

                float options_scale = getContext().getResources().getDisplayMetrics().density;
                int screen_size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

                options_dialog.show();
            }
        });

        // Same two-path dialog as the pouch, but for the 600-coin pack.
        pile_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (settings.getBoolean("sound_setting", false)) {
                    mp = MediaPlayer.create(InAppActivity.this,
                            R.raw.button_click_sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.start();
                }
                final Dialog options_dialog = new Dialog(InAppActivity.this, R.style.ThemeDialogCustom);
                options_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                options_dialog.setCanceledOnTouchOutside(true);
                options_dialog.setContentView(R.layout.dialog_store_options_new);

                Button aseandcb_btn = (Button) options_dialog.findViewById(R.id.aseandcb_btn_ok);
                aseandcb_btn.setTypeface(font_display);
                aseandcb_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (settings.getBoolean("sound_setting", false)) {
                            mp = MediaPlayer.create(InAppActivity.this,
                                    R.raw.button_click_sound);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mp.start();
                        }


                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("InAppActivity")
                                .setAction("click")
                                .setLabel("Buy 600 Coins with AseanDCB")
                                .build());

                        // Marks the pile so AseandcbChargingResult credits 600 coins.
                        option = 2;
                        String malaysiaPrice = "500";
                        String indonesiaPrice = "50000";
                        String philippinesPrice = "50";
                        String singaporePrice = "3";
                        String sriLankaPrice = "150";
                        String item = "600 Coins";

                        aseanpayment.AseandcbPay(
                                "Guess What: Thank you for purhasing a coin pile",
                                new String[]{malaysiaPrice, indonesiaPrice, philippinesPrice, singaporePrice, sriLankaPrice},
                                item);

                        option = 2;
                        options_dialog.dismiss();
                    }
                });

                Button google_btn = (Button) options_dialog.findViewById(R.id.store_options_google_btn_ok);
                google_btn.setTypeface(font_display);
                google_btn.setOnClickListener(new View.OnClickListener() {
                    // Unlike the pouch dialog, this Google button plays no click sound and sends
                    // no analytics event before launching the purchase.
                    @Override
                    public void onClick(View v) {
                        chosen_sku = coins600_SKU;
                        mHelper.launchPurchaseFlow(InAppActivity.this, coins600_SKU,
                                10001, mPurchaseFinishedListener, "buy600coins");
                    }
                });

                TextView google_text = (TextView) options_dialog.findViewById(R.id.store_options_google_text);
                google_text.setTypeface(font_display);
                google_text = (TextView) options_dialog.findViewById(R.id.store_options_aseandcb_text);
                google_text.setTypeface(font_display);

                RelativeLayout google_lay = (RelativeLayout) options_dialog.findViewById(R.id.google_lay);
                LinearLayout bg_lay = (LinearLayout) options_dialog.findViewById(R.id.store_options_bg_lay);

                float options_scale = getContext().getResources().getDisplayMetrics().density;
                options_dialog.show();
            }
        });

        fbshare_lay = (RelativeLayout) findViewById(R.id.store_fbshare);

        fbshare_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("InAppActivity")
                        .setAction("click")
                        .setLabel("Share on Facebook")
                        .build());
                fbshare_lay.startAnimation(animation);

                if (settings.getBoolean("sound_setting", false)) {
                    mp = MediaPlayer.create(InAppActivity.this,
                            R.raw.button_click_sound);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.start();
                }

                // A stored time of 0, which is also the default, means no share has been rewarded
                // yet.
                long last_post = settings.getLong("store_last_post", 0);

                long now = System.currentTimeMillis();

                if (last_post == 0) // did not post before
                {
                    postStatus(v);
                } else {
                    //time diff by hour
                    long diff = (now - last_post) / (60L * 60L * 1000L);
                    if (diff >= 24) {
                        postStatus(v);
                    } else {

                        Toast.makeText(InAppActivity.this, getResources().getString(R.string.store_time_limit_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // Layout adjustments for a specific device model

        float scale = getContext().getResources().getDisplayMetrics().density;
        // Build values pick one specific manufacturer and model pair that gets adjusted title and
        // cancel-button margins.
        String devicemanufacturer = Build.MANUFACTURER;
        String devicemodel = Build.MODEL;

        if (devicemanufacturer.equals("Evercoss") && devicemodel.equals("EVERCOSS A65")) {
            // Scaling titles layout
            LinearLayout title_lay = (LinearLayout) findViewById(R.id.store_title_lay);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.gravity = Gravity.CENTER_HORIZONTAL;
            // 10dp margins are converted to pixels. At density 2.0, 10*2+0.5 = 20.5 becomes 20 px.
            tvParams.setMargins(0, (int) (10 * scale + 0.5f), 0, (int) (10 * scale + 0.5f));
            title_lay.setLayoutParams(tvParams);

            // Scaling cancel button
            RelativeLayout cancel_layout = (RelativeLayout) findViewById(R.id.store_cancelbtn_lay);
            tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.gravity = Gravity.CENTER_HORIZONTAL;
            tvParams.setMargins(0, (int) (10 * scale + 0.5f), 0, 0);
            cancel_layout.setLayoutParams(tvParams);
            Toast.makeText(InAppActivity.this, "Evercoss Resized", Toast.LENGTH_SHORT).show();
        }
        //Intent for screen on/off
        filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();

        // Hides both price labels once the rest of the layout is ready.
        changesForJerra();
    }

    /**
     * Shares the store link when a Facebook profile exists. Otherwise it shows a login prompt
     * whose OK button calls login, which calls back into this method on success. The view is only
     * passed on to login.
     */
    public void postStatus(View view)
    {
        //check if user is logged in
        profile = com.facebook.Profile.getCurrentProfile();
        if (profile != null) {
            //user has logged in
            //post to time line
            final ShareDialog shareDialog = new ShareDialog(this);
            // A fresh dialog and callback are registered on every call; the callback fires only
            // after onActivityResult forwards the share result to callbackManager.
            shareDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {

                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("InAppActivity")
                                    .setAction("click")
                                    .setLabel("Facebook Share Successful")
                                    .build());
                            // A true flag gives the first reward of 30 coins and clears the flag,
                            // so later shares give 10. In both cases the balance text refreshes
                            // and store_last_post starts the 24-hour wait.
                            if(settings.getBoolean("first_store_share" , false))
                            {
                                settings.edit().putBoolean("first_store_share", false).commit();
                                Toast.makeText(getApplicationContext(), "Share Success, Awarded 30 Coins", Toast.LENGTH_SHORT).show();
                                fbshare_txt.setText(getResources().getString(R.string.store_fbshare_successive));
                                modifyMoney(30);
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "Share Success, Awarded 10 Coins", Toast.LENGTH_SHORT).show();
                                modifyMoney(10);
                            }
                            txtStatusIap.setText("" + getMoney()); //modify money
                            //set last update value
                            long now = System.currentTimeMillis();
                            settings.edit().putLong("store_last_post",now).commit();
                        }

                        @Override
                        public void onCancel() {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("InAppActivity")
                                    .setAction("click")
                                    .setLabel("Facebook Share Cancelled")
                                    .build());
                            Toast.makeText(getApplicationContext(), "Share Cancelled", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("InAppActivity")
                                    .setAction("click")
                                    .setLabel("Facebook Share Error")
                                    .build());
                            Toast.makeText(getApplicationContext(), "Share Error", Toast.LENGTH_SHORT).show();

                        }
                    });

            // If the share dialog cannot show link content, nothing is shown and no coins are
            // awarded.
            if(ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent share_content = new ShareLinkContent.Builder()
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentDescription(getResources().getString(R.string.store_facebook_share))
                        .setContentUrl(Uri.parse("https://play.google.com/apps/testing/com.forest.guesswhat"))
                        .setImageUrl(Uri.parse("http://www.images.example/wp-content/uploads/2015/08/update_new_logo_192x1921.png"))
                        .build();
                shareDialog.show(share_content);
            }
        }
        else {
            //not yet logged in
            //prompt for login.

            Typeface font = Typeface.createFromAsset(getContext().getAssets(),"Font/Montserrat-Regular.ttf");
            final Dialog login_dialog = new Dialog(getContext(), R.style.ThemeDialogCustom);
            login_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The login prompt cannot be dismissed by touching outside it; only its two buttons
            // close it.
            login_dialog.setCanceledOnTouchOutside(false);
            login_dialog.setContentView(R.layout.dialog_facebook_authorization);

            float login_dialog_scale = getContext().getResources().getDisplayMetrics().density;
            // 70dp button width used when a button's label is long.
            int btnwidth = (int) (70 * login_dialog_scale + 0.5f);

            Button ok_btn = (Button) login_dialog.findViewById(R.id.dialog_fb_auth_okbtn);
            ok_btn.setTypeface(font);
            // The OK label is shrunk when it is longer than 2 characters, and the cancel label
            // when longer than 6.
            if(ok_btn.getText().length() > 2 )
            {
                ok_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                ok_btn.setWidth(btnwidth);
            }
            ok_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (settings.getBoolean("sound_setting", false)) {
                        mp = MediaPlayer.create(InAppActivity.this,
                                R.raw.button_click_sound);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mp.start();
                    }

                    // Login is started before the prompt is dismissed; the login result arrives
                    // later through callbackManager.
                    login(v);

                    login_dialog.dismiss();
                }
            });

            Button cancel_btn = (Button) login_dialog.findViewById(R.id.dialog_fb_auth_cancelbtn);
            cancel_btn.setTypeface(font);
            if(cancel_btn.getText().length() > 6 )
            {
                cancel_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                cancel_btn.setWidth(btnwidth);
            }
            cancel_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (settings.getBoolean("sound_setting", false)) {
                        mp = MediaPlayer.create(InAppActivity.this,
                                R.raw.button_click_sound);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mp.start();
                    }
                    login_dialog.dismiss();
                }
            });

            login_dialog.show();
        }

    }
    /**
     * Starts a Facebook login asking for the user_friends read permission and registers its
     * callback. On success it calls postStatus with the same view, so the share is tried again.
     */
    public void login(final View v)
    {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("InAppActivity")
                .setAction("click")
                .setLabel("Facebook Login")
                .build());

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends"));
        // The callback is registered after the login call. This still works because results only
        // reach callbackManager when onActivityResult runs, after this method returns.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_SHORT).show();

                        postStatus(v);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(getApplicationContext(), "Login Cancelled", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        Toast.makeText(getApplicationContext(), "Login Error", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Registers the screen receiver and restarts the music if it was stopped on leaving, unless
     * this is a return from the game's own navigation. It then clears navActivity, refreshes the
     * balance, which may have changed elsewhere, and shows the main screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registering for Intent screen receiver
        registerReceiver(mReceiver, filter);
        if (isBackground && !navActivity) {
            if (settings.getBoolean("sound_setting", false)) {
                Intent i2 = new Intent();
                i2.setClass(this, MusicService.class);
                startService(i2);
                // isBackground is cleared only when sound is on, matching where it is set.
                isBackground = false;
            }
        }
        navActivity = false;
        txtStatusIap.setText("" + getMoney());

        setWaitScreen(false);
        // Reports an app activation to Facebook app events on each resume.
        AppEventsLogger.activateApp(this);
    }

    /**
     * Mirrors the cancel button: sets result 4 and returns to the screen named by previous. The
     * fallback branch here skips the slide transition.
     */
    @Override
    public void onBackPressed() {


        if (settings.getBoolean("sound_setting", false)) {
            mp = MediaPlayer.create(InAppActivity.this,
                    R.raw.button_click_sound);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        }
        setResult(4);
        if (previous.equals("main")) {
            final Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("previous", "back");
            startActivity(intent);
            navActivity = true;
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            finish();
        } else if (previous.equals("scene")) {
            final Intent intent = new Intent(getContext(), SceneActivity.class);
            intent.putExtra("previous", "back");
            startActivity(intent);
            navActivity = true;
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            finish();
        } else {
            final Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("previous", "back");
            startActivity(intent);
            navActivity = true;
            finish();
        }
    }

    /**
     * Reads the stored balance (0 if absent), adds prize and commits synchronously, so getMoney
     * sees the new value at once. For example, 250 plus 100 stores and returns 350; a negative
     * prize subtracts.
     */
    public int modifyMoney(int prize) {
        int money = settings.getInt("Money", 0) + prize;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Money", money);
        editor.commit();

        return money;
    }

    /**
     * Stores the ItemPurchased flag as true; nothing ever sets it back to false.
     */
    public void setItemPurchased() {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ItemPurchased", true);
        editor.commit();
    }

    /**
     * Stored coin balance, or 0 when none has been saved yet.
     */
    public int getMoney() {
        return settings.getInt("Money", 0);
    }



    /**
     * Sends the finish event, then disposes the billing helper and nulls it so no later billing
     * call can reach a disposed helper.
     */
    @Override
    public void onDestroy() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("InAppActivity")
                .setAction("finish")
                .setLabel("Activity Finish")
                .build());

        super.onDestroy();
        System.gc();

        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Marks the app as rated, credits 100 coins and refreshes the balance label; each call credits
     * again.
     */
    public void setIsRated() {
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("AppIsRated", true);
        editor.commit();
        // Money
        modifyMoney(100);
        txtStatusIap.setText("" + getMoney());

    }

    protected boolean getIsRated() {
        return settings.getBoolean("AppIsRated", false);
    }

    /**
     * True only when there is an active network and it reports being connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows either the main screen or the waiting screen.
     */
    private void setWaitScreen(boolean set) {
        // Exactly one of the two screens is visible. It is called with false from onStart and
        // onResume so the store always reappears.
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        setWaitScreen(false);
    }

    /**
     * Only queries the inventory; the actual consume happens in mReceivedInventoryListener once
     * the query completes.
     */
    public void consumeItem() {
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    public String getCountryID() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // SIM country ISO code upper-cased, for example "my" becomes "MY".
        String country_code = manager.getSimCountryIso().toUpperCase();

        return country_code;
    }


    /**
     * Runs when the user leaves by choice, such as pressing Home; it stops the music and records
     * isBackground unless this screen is starting one of its own activities.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (!navActivity) {
            if (settings.getBoolean("sound_setting", false)) {
                isBackground = true;
                Intent i2 = new Intent(this, MusicService.class);
                stopService(i2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, which drives the share and
        // login callbacks, and then to IabHelper for the billing request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stops the music when the screen was on and the user is not moving to another game screen.
     * The receiver is unregistered here to pair with the registration in onResume.
     */
    @Override
    public void onPause() {
        // Stop the music when the screen is locked
        super.onPause();
        if (ScreenReceiver.wasScreenOn && !navActivity) {
            if (settings.getBoolean("sound_setting", false)) {
                isBackground = true;
                Intent i2 = new Intent(this, MusicService.class);
                stopService(i2);
            }
        }
        // and finally unregister the receiver
        unregisterReceiver(mReceiver);

    }

    /**
     * Returns this activity itself, typed as InAppActivity, for the view and resource calls above.
     */
    protected InAppActivity getContext() {
        return this;
    }

    /**
     * checkPayment on datacode and payment_code decides the outcome. Success shows a
     * non-cancelable dialog and credits coins per option: 1 gives 100 and 2 gives 600. Failure
     * only shows the dialog.
     */
    @Override
    public void AseandcbChargingResult(String pointcode, String datacode, String payment_raw, String payment_code) {

        if (helper.checkPayment(datacode, payment_code)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Buy Coins");
            builder.setMessage("Billing Successful")
                    .setCancelable(false)
                    .setNegativeButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();

            //user's payment status is ok, store value to user's money
            if (option == 1) {
                modifyMoney(100);
                txtStatusIap.setText("" + getMoney());
            } else if (option == 2) {
                modifyMoney(600);
                txtStatusIap.setText("" + getMoney());
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Buy Coins");
            builder.setMessage("Billing Unsuccessful")
                    .setCancelable(false)
                    .setNegativeButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Hides both price labels with INVISIBLE rather than GONE, so the store rows keep their layout
     * space.
     */
    public void changesForJerra() {
        View price_view = findViewById(R.id.store_pouchprice_txt);
        price_view.setVisibility(View.INVISIBLE);

        price_view = findViewById(R.id.store_pileprice_txt);
        price_view.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the Google row and sets the background to 120dp, then calls changesForTuneTalk, which
     * makes the row visible again and sets the final height, so that method decides the end state.
     */
    public void dialogChangesForJerra(Dialog options_dialog)
    {
        options_dialog.findViewById(R.id.google_lay).setVisibility(View.GONE);
        options_dialog.findViewById(R.id.store_options_bg_lay).getLayoutParams().height = convertToDp(120);
        changesForTuneTalk(options_dialog);
    }

    /**
     * Multiplies by screen density and rounds to the nearest pixel. For example, 120 at density
     * 1.5 gives 180.5, truncated to 180.
     */
    public int convertToDp(int px)
    {
        return (int)(px * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows the Google row, sets the dialog background to 220dp and relabels the carrier row with
     * its own logo and text. If CheckSim returns "0" or "2", the carrier row is hidden and the
     * background shrinks to 120dp.
     */
    public void changesForTuneTalk(Dialog options_dialog)
    {
        options_dialog.findViewById(R.id.google_lay).setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams bg_params = options_dialog.findViewById(R.id.store_options_bg_lay).getLayoutParams();
        bg_params.height = convertToDp(220);

        ImageView image_view = (ImageView)options_dialog.findViewById(R.id.aseandcb_logo);
        image_view.setImageResource(R.drawable.tunetalk_logo);

        TextView text_view = (TextView) options_dialog.findViewById(R.id.store_options_aseandcb_text);
        text_view.setText("Purchase with TuneDCB");

        TuneDCB tunedcb = new TuneDCB();
        // CheckSim is called once for each comparison, so the check can run twice.
        if((tunedcb.CheckSim(this).equals("0")) || (tunedcb.CheckSim(this).equals("2")))
        {
            options_dialog.findViewById(R.id.aseandcb_layout).setVisibility(View.GONE);
            bg_params.height = convertToDp(120);
        }
    }
}
