/*
 * Links platform login and profile data to the native game layer. doLogin runs on the UI thread:
 * code 5 starts MainFragment as an activity, and code 20 opens a Facebook session whose state
 * changes go to FacebookSignIn.callback. Profiles from Facebook, which arrive through
 * FacebookSignIn, or from Google Plus are written to native code as key/value pairs between a
 * begin call and an end call. init must be called first, because the UI-thread work runs through
 * mContext.
 */
package com.mitanor.goodlucky;

import android.app.Activity;
import android.content.Intent;

import com.mitanor.InAppPay;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.model.people.Person;

public class GameSocial {
	
	public static native void nativeBeginInsertAccountData();
	

	public static native String nativeGetAppSecretData();

	public static native void nativeInsertAccountData(String key, String value);
	
	public static native void nativeEndInsertAccountData();
	
	// 參數失敗通知
	public static native void nativeDidFailLoad(String info);

	private static final String TAG = "GameSocial";
	private static GameSocial mGameSocial = null;
	private static Activity mContext = null;
	
	private static String mUsedId = "27";
	private static String mItemId = null;
	private static boolean mLanded = false;

	private static InAppPay mInAppPay = new InAppPay();
	/**
	 * A missing, opened or closed session is replaced by a new active session with the login UI
	 * allowed, and any other session is opened for reading in place. In both cases the state goes
	 * to FacebookSignIn.callback, which FacebookSignIn.onCreate assigns.
	 */
	private static void loginWithFacebook(Session session) {
		// This adds access tokens to the SDK's log output.
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

		if (session == null || session.isOpened() || session.isClosed()) {
			Session.openActiveSession(mContext, true, FacebookSignIn.callback);
		} else {
			session.openForRead(new Session.OpenRequest(mContext).setCallback(FacebookSignIn.callback));
		}
	}
	
	public static void init(Activity context) {
		mContext = context;
	}

	public static void openLog(boolean open) {
	}

	public static void setAppKey(String appid) {
	}


	public static void setWXAppId(String appid, String AppSecrets) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public static void setSupportQzoneSSO(boolean support) {

	}

	public static void setQQAppId(String appid, String appkey) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public static void setSupportSinaSSO(boolean support) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public static boolean isOauthWithPlatform(int platformCode) {

		return true;
	}

	

	
	public static void getUserInfo(Person currentPerson) {
		
		if (currentPerson == null) {

		} else {
			
			// A null person sends nothing, and otherwise responseCode "200" is written last before
			// the record is closed.
			nativeBeginInsertAccountData();
			
			nativeInsertAccountData("usid", currentPerson.getId());
			nativeInsertAccountData("userName", currentPerson.getDisplayName());
			nativeInsertAccountData("platformName", "googleplay");
			nativeInsertAccountData("iconURL", currentPerson.getImage().getUrl());
			nativeInsertAccountData("responseCode", "200");
			
			nativeEndInsertAccountData();
		}

	}

	
	public static void getUserInfo(final GraphUser user) {
		
		if (user == null) {
		} else {
			
			// A null user sends nothing, and the record always carries platformName "facebook".
			nativeBeginInsertAccountData();
			
			nativeInsertAccountData("platformName", "facebook");
			nativeInsertAccountData("userName", user.getName());
			nativeInsertAccountData("usid", user.getId());
			
			
			// userName is sent a second time with the username when one exists, after the display
			// name has already been sent.
			if (user.getUsername() != null) {
				nativeInsertAccountData("userName", user.getUsername());
			}
			
			// The profile's link property, cast to String, is what goes under iconURL.
			nativeInsertAccountData("iconURL", (String)user.getProperty("link"));
			

			nativeInsertAccountData("responseCode", "200");
			
			nativeEndInsertAccountData();

		}

	}

	public static void doLogin(final int platformCode) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				
				// Any code other than 5 or 20 does nothing.
				if (platformCode == 5) {
					
					Intent myintent = new Intent();
	        		myintent.setClass(mContext, MainFragment.class);
	        		mContext.startActivity(myintent);
	        		
				} else if (platformCode == 20) {
					
					Session session = Session.getActiveSession();
							
					loginWithFacebook(session);	
				}
			}
		});
	}
	
//分享有关start

	public static void share(int platformCode, String content, String img) {
		
	}
//分享有关end
	public static boolean openUrl(String url) {
		return false;
	}

	public static void notifyActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
