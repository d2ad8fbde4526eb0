/*
 * Starts a Facebook login for the user_friends read permission as soon as it is created, and
 * finishes on any outcome: success, cancel or error.
 */
package com.velledex.guesswhat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/** Logs the player into Facebook, so that the next share finds a profile, and finishes. */
public class FacebookLoginActivity extends Activity {
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the CallbackManager and LoginManager calls below, which rely on an
        // initialized SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                finish();
            }
        });
        // The callback is registered first so that the outcome of this login reaches it.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen returns here; forwarding its result to callbackManager is what triggers
        // the onSuccess, onCancel or onError above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
