/*
 * Splash screen that fills its background with a screen-sized decode of a large drawable, pulses
 * the logo, then moves on to the main activity. Each cycle fades the logo out and back in over two
 * seconds. An animator listener counts finished cycles and restarts the set until maxRepeat is
 * reached, then logs an analytics event, opens MainActivity with a slide transition and finishes.
 * Pressing back finishes the activity, which the listener checks so the main screen is not opened
 * afterwards. Static helpers choose a sampling factor so the bitmap is decoded near screen size
 * instead of at full resolution.
 */
package com.velledex.guesswhat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Splash extends ActionBarActivity
{
    ImageView logo, background_iv;
    /**
     * Counts completed fade cycles; with maxRepeat at 3, the splash runs three cycles, about six
     * seconds, before leaving.
     */
    int repeatCount = 0;
    int maxRepeat = 3;
    Bitmap backgroundbmp;

    public static GoogleAnalytics analytics;
    public static Tracker tracker;


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        /************* tracker ******************/
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are batched and dispatched every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("SplashActivity")
                .setAction("start")
                .setLabel("Activity Start")
                .build());

        // The screen size in pixels becomes the requested decode size for the background bitmap.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Masks the size bucket (small, normal, large or xlarge) out of the configuration's layout
        // bits.
        int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);


        background_iv = (ImageView) findViewById(R.id.background_imageView);

        if (densityDpi == DisplayMetrics.DENSITY_XHIGH && screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            backgroundbmp = decodeSampledBitmapFromResource(getResources(), R.drawable.main_page_background_blue_large, width, height);
            BitmapDrawable ob = new BitmapDrawable(getResources(), backgroundbmp);
            background_iv.setImageDrawable(ob);
        } else {
            backgroundbmp = decodeSampledBitmapFromResource(getResources(), R.drawable.main_page_background_blue_large, width, height);
            BitmapDrawable ob = new BitmapDrawable(getResources(), backgroundbmp);
            background_iv.setImageDrawable(ob);
        }


        /*********** ANIMATION ************/

        logo = (ImageView) findViewById(R.id.splash_logo);
        final ObjectAnimator alphaout = ObjectAnimator.ofFloat(logo, "alpha", 1F, 0.1F);
        alphaout.setDuration(1000);
        final ObjectAnimator alphain = ObjectAnimator.ofFloat(logo, "alpha", 0.1F, 1F);
        alphain.setDuration(1000);
        final AnimatorSet it=new AnimatorSet();
        // alphain is scheduled after alphaout, so each run of the set goes from 1 to 0.1 opacity
        // and back to 1, at 1000 ms per fade.
        it.play(alphain).after(alphaout);
        it.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once back has closed the splash, the fades stop and no screen follows.
                if (isFinishing()) {
                    return;
                }
                // After the first and second runs the count is 1 and then 2, below 3, so the set
                // restarts; after the third run it reaches 3 and the screen moves on.
                repeatCount=repeatCount+1;
                if (repeatCount<maxRepeat) {
                    it.start();
                }
                else {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("SplashActivity")
                            .setAction("end")
                            .setLabel("Splash Finished")
                            .build());

                    Splash.this.startActivity(new Intent(Splash.this, MainActivity.class));
                    // Called right after startActivity so this transition uses the push-left
                    // animations.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    // Finishing removes the splash from the back stack, so pressing back on the
                    // main screen does not return here.
                    finish();
                }
            }
        });
        it.start();
    }

    /**
     * Decodes in two passes. The first reads only the image's dimensions; the second decodes the
     * pixels at a sampling factor computed from those dimensions and the requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res,int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Must be reset to false, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

   /**
    * Takes the smaller of the rounded height and width ratios. For example, a 3840x2160 image
    * (height by width) requested at 1920x1080 gives ratios 2 and 2, so factor 2; a 2600x1500 image
    * gives round(1.35)=1 and round(1.39)=1, so it decodes at full size.
    */
   public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else {
            // An image already within the requested size is decoded at full size.
            inSampleSize = 1;
        }
        return inSampleSize;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id=item.getItemId();
        // The settings item is consumed without any action, and other items fall through to the
        // default handling.
        if (id== R.id.action_settings)
        {return true;}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Calls finish() instead of the default back handling; the resulting isFinishing() stops
        // the fade loop from opening the main screen.
        finish();
    }

}
