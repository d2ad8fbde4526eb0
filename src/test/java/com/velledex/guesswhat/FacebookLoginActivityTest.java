/*
 * Checks that FacebookLoginActivity, once set up, starts the SDK's FacebookActivity for a result
 * and stays open. It finishes only when an answer arrives, which here is a cancel.
 */
package com.velledex.guesswhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginActivityTest {

    @Test
    public void asksFacebookForTheLoginAndFinishesWithItsAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // As on a device without Google Play services: the SDK's advertising-id lookup finds no service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Permission and unbindable service are set before setup, as the login request goes out
        // during setup.
        FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", asked.intent.getComponent().getClassName());
        assertFalse(login.isFinishing());
        // A cancelled answer with no data is enough to make the screen finish.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
    }
}
