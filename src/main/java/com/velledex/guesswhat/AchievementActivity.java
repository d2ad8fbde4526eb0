/*
 * Shows the player how far they have progressed in the level list and offers to share that on
 * Facebook, paying 20 coins when a share succeeds. onCreate loads the level config and two
 * preference files, builds the message from getMaxLevel and wires the two buttons. The confirm
 * button returns result 8 and calls postStatus, which opens a share dialog if a Facebook profile
 * exists and otherwise starts the login screen. Cancel and back return result 7 and close. Share
 * results come back through onActivityResult to the shared callbackManager, which then closes the
 * activity.
 */
package com.velledex.guesswhat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.velledex.guesswhat.data.ConfigData;
import com.velledex.guesswhat.json.JsonProcessor;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AchievementActivity extends Activity implements AppConstants {
	AppEventsLogger fbeventlogger;
	AlphaAnimation animation;
	/**
	 * Created once in onCreate and shared by the share dialog callback and onActivityResult, so
	 * dialog results reach the callback registered in postStatus.
	 */
	CallbackManager callbackManager;
	Button ok,cancel;
	Profile profile;
	ConfigData config;
	TextView txtMessage;
	/**
	 * settings holds money, the unlock flag and the current level; shared holds one status int per
	 * level under keys "Level<n>".
	 */
	SharedPreferences settings,shared;
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before the callback manager is created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// Fades a pressed button from full to 70% opacity as click feedback.
		animation = new AlphaAnimation(1F, 0.7f);
		setContentView(R.layout.activity_achievement);		
		settings = getSharedPreferences("WWE", Context.MODE_PRIVATE);
		shared=getSharedPreferences("STATUSESQUIZ", Context.MODE_PRIVATE);
		settings.edit();
		// Loaded before getMaxLevel runs below, which reads the level list from this config.
		config=JsonProcessor.readConfig(this, "levels (final)");
		//set up analytics tracker
				analytics=GoogleAnalytics.getInstance(this);
				analytics.setLocalDispatchPeriod(1800);
				tracker=analytics.newTracker("UA-XXXXXXXX-X");
				tracker.enableExceptionReporting(true);
				tracker.enableAutoActivityTracking(true);
				// Logged on every creation of the screen.
				tracker.send(new HitBuilders.EventBuilder()
				.setCategory("AchievementActivity")
				.setAction("start")
				.setLabel("Activity Start")
				.build());
		//build achievement message with the reached level
			String currentLevel = getResources().getString(R.string.text1_achievement)+" "+getMaxLevel() + "" +getResources().getString(R.string.text2_achievement);
			ok = (Button) findViewById(R.id.btn_ok_achievement);
			Typeface typeface = Typeface.createFromAsset(getAssets(), "Font/game_font.ttf");
			ok.setTypeface(typeface);
			//if button text is longer than 3 characters then reduce font size
			if (ok.getText().length() > 3) {
				ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			}
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tracker.send(new HitBuilders.EventBuilder()
					.setCategory("AchievementActivity")
					.setAction("click")
					.setLabel("Publish to Facebook")
					.build());
				ok.startAnimation(animation);
				// Result 8 tells the caller a share was attempted; cancel and back use 7.
				setResult(8);
				postStatus(v);
				}
			});
			cancel = (Button) findViewById(R.id.btn_no_achievement);
			cancel.setTypeface(typeface);
			if (cancel.getText().length() > 3) {
				cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			}
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Achievement Activity")
					.setAction("click")
					.setLabel("Cancel Facebook Publish")
					.build());
				cancel.startAnimation(animation);
				setResult(7);
				finish();
				}
			});
			//Font
			txtMessage = (TextView) findViewById(R.id.txt_Achievement);
			typeface = Typeface.createFromAsset(getAssets(), "Font/Montserrat-Regular.ttf");
			txtMessage.setTypeface(typeface);
			txtMessage.setTextColor(Color.WHITE);
			txtMessage.setText(currentLevel);
			// The buttons get the Montserrat font too, replacing the game font set above.
			ok.setTypeface(typeface);
			cancel.setTypeface(typeface);
		
	}
	//this is where we post
		public void postStatus(View v)
		{
			
			 // A non-null profile means a Facebook user is logged in.
			 profile = Profile.getCurrentProfile();	       
			 if(profile!=null){

				ShareDialog shareDialog=new ShareDialog(this);
				fbeventlogger = AppEventsLogger.newLogger(this);
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Toast.makeText(getApplicationContext(),"Share Success",Toast.LENGTH_SHORT).show();
						fbeventlogger.logEvent("Achievement Share Success");
						// Only a successful share pays out; cancel and error just show a toast and
						// log an event.
						modifyMoney(20);
					}
			
					@Override
					public void onCancel() {
						Toast.makeText(getApplicationContext(),"Share Cancel",Toast.LENGTH_SHORT).show();
						fbeventlogger.logEvent("Achievement Share Cancelled");
					}
			
					@Override
					public void onError(FacebookException error)
					{
						Toast.makeText(getApplicationContext(),"Share Error",Toast.LENGTH_SHORT).show();
						fbeventlogger.logEvent("Achievement Share Error");
						
					}
				});
				// The dialog opens only if the device can show link shares; otherwise nothing
				// happens.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
				    ShareLinkContent linkContent = new ShareLinkContent.Builder()
				    .setContentUrl(Uri.parse("https://play.google.com/apps/testing/com.forest.guesswhat"))
				    .setContentTitle("Guess What")
				    .setContentDescription(getResources().getString(R.string.achievement_facebook_share1)+" "+getMaxLevel()+ "" +getResources().getString(R.string.achievement_facebook_share2))
				    .setImageUrl(Uri.parse("http://www.survey.example/wp-content/uploads/2015/08/update_new_logo_192x1921.png"))
				            .build();
				    shareDialog.show(linkContent);
				}
	       }
			 else
			 {
				 login(v);
			 }

		}
		//facebook code
		public void login(View v)
		{
			tracker.send(new HitBuilders.EventBuilder()
			.setCategory("AchievementActivity")
			.setAction("click")
			.setLabel("FacebookLogin")
			.build());
			// startActivity returns at once, so the check below uses the profile field as
			// postStatus last set it.
			startActivity(new Intent(this, FacebookLoginActivity.class)); 
			if(profile!=null)
			{
		         postStatus(v);
			}
			
		}
		
		public int getLevel() 
		{
			
			    // Falls back to level 1 when no level has been stored.
			    int currentLevel = settings.getInt("Level", 1);
			    return (currentLevel);
		}
		
		@Override
		public void onBackPressed() 
		{
			setResult(7);
			finish();	
		}
		//index of the first locked level, or 57 when none is locked
		private Integer getMaxLevel()
		{
			// The loop covers only the additional-level count from the config, unless the unlock
			// flag is set, in which case it covers every configured level.
			int currentLevel=57;
			int arrayLimit=config.getAdditionalLevels();
			if (getAdditionalUnlocked()) 
			{
				arrayLimit=config.getLevels().size();
			}
			for(int k=0;k<arrayLimit;k++)
			{ 
				  int dependant = 0; 
					// A level with dependsOn -1 and an id above 1 depends on the level before it;
					// a positive dependsOn names the prerequisite directly; otherwise there is
					// none.
					if (((config.getLevels().get(k).getLevelSpecific().getDependsOn()) == (-1)) && ((config.getLevels().get(k).getId()) > 1)) 
					{
						dependant=config.getLevels().get(k).getId() - 1;
					} 
					else if ((config.getLevels().get(k).getLevelSpecific().getDependsOn() > 0)) 
					{
						dependant=(config.getLevels().get(k).getLevelSpecific().getDependsOn());
					}
				  // prereq is true only when a prerequisite exists and its status is not the
				  // completed text.
				  boolean prereq = (!(dependant <= 0) && !(getStatusString(dependant)).equals(getResources().getString(R.string.txt_completed)));
				   // Example: if the entry at index 2 has id 3 and dependsOn -1, then dependant is
				   // 2. If Level2 is not stored as 1 and Level3 is missing or stored as 2, the
				   // loop stops and returns 2.
				   if (getStatusString(config.getLevels().get(k).getId()).equalsIgnoreCase(getResources().getString(R.string.txt_not_completed)) && prereq)
				   {
					   getResources().getString(R.string.txt_locked);
					   currentLevel=k;
					   break;
				   }
				  
			}
			return currentLevel;
		}
		//check whether additional levels are unlocked or not
			public boolean getAdditionalUnlocked() 
			{
			    boolean unlocked = settings.getBoolean("additional_unlocked", false);
			    return (unlocked);
			}
		private Integer getStatus(int levelNumber)
		{
			// A missing key counts as 2 (not completed); any value other than 0, 1 or 2 is
			// reported as 1.
			int result = shared.getInt("" + "Level" + levelNumber, 2);
			
			if (result == 0) {
				// Available
				return (result);
			} else if (result == 1) {
				// Completed
				return (result);
			} else if (result == 2) {
				// Not Completed
				return (result);
			} else {
				return 1;
			}
		}
		private String getStatusString(int levelNumber) 
		{
			try 
			{
				// Stored values 0, 1 and 2 map to the available, completed and not-completed
				// texts; any other value yields an empty string.
				int result = shared.getInt("" + "Level" + levelNumber, 2);
				String available = "";
				if (result == 0) {
					// Available
					available = getResources().getString(R.string.txt_available);
				} else if (result == 1) {
					// Completed
					available = getResources().getString(R.string.txt_completed);
				} else if (result == 2) {
					// Not Completed
					available = getResources().getString(R.string.txt_not_completed);
				}
				return (available);
			} catch (Exception ex) {
				// If the lookup throws, the level is treated as not completed.
				return getResources().getString(R.string.txt_not_completed);
			}
		}
		public int modifyMoney(int value) 
		{
			// Example: with 100 stored, modifyMoney(20) writes and returns 120; with nothing
			// stored it starts from 0.
			int money = settings.getInt("Money", 0);
			money += value;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("Money", money);
			// commit writes synchronously, so the new total is saved before the event is sent.
			editor.commit();
			tracker.send(new HitBuilders.EventBuilder()
			.setCategory("AchievementActivity")
			.setAction("click")
			.setLabel("Money Modified"+money)
			.build());
			return (money);
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Forwarding the result lets the share dialog's callback fire before the activity
			// closes itself.
			callbackManager.onActivityResult(requestCode, resultCode, data);
			finish();
		}
}
