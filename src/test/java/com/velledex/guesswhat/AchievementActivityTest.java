/*
 * Tests the achievement screen's OK button with and without a current Facebook Profile. Without
 * one the button opens the login screen; with one it opens the share dialog and pays the share
 * when a posted result comes back. The @After method clears the profile, which is static SDK state
 * and would otherwise carry over into the next test.
 */
package com.velledex.guesswhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;

import com.facebook.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AchievementActivityTest {

    @After
    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    @Test
    public void withoutAProfileOkOpensTheLoginAndStaysForTheShare() {
        AchievementActivity achievement = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        // With no profile set, OK starts FacebookLoginActivity and leaves the screen open.
        achievement.findViewById(R.id.btn_ok_achievement).performClick();
        Intent login = shadowOf(achievement).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(achievement.isFinishing());
    }

    @Test
    public void shareWaitsForItsResultAndPaysOnSuccess() {
        // The SDK's share path needs network permission here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        AchievementActivity achievement = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        // The profile is set after setup but before the tap, so the tap takes the share path.
        Profile.setCurrentProfile(new Profile("1", "Ann", "M", "Lee", "Ann Lee", Uri.parse("https://profile.example/1")));
        achievement.findViewById(R.id.btn_ok_achievement).performClick();
        // The screen waits for the share dialog, whose result pays the share.
        assertFalse(achievement.isFinishing());
        ShadowActivity.IntentForResult share = shadowOf(achievement).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", share.intent.getComponent().getClassName());
        // The answer copies the request's extras and adds a result bundle with a post id, so the
        // screen receives it as a successful share.
        Intent posted = new Intent().putExtras(share.intent);
        Bundle result = new Bundle();
        result.putString("post_id", "1_2");
        posted.putExtra("com.facebook.platform.protocol.RESULT_ARGS", result);
        shadowOf(achievement).receiveResult(share.intent, Activity.RESULT_OK, posted);
        // A successful share adds 20 to "Money" in the "WWE" preferences, then the screen finishes
        // with result code 8.
        assertEquals(20, achievement.getSharedPreferences("WWE", Context.MODE_PRIVATE).getInt("Money", 0));
        assertTrue(achievement.isFinishing());
        assertEquals(8, shadowOf(achievement).getResultCode());
    }
}
