/*
 * Main game activity: it loads the native library, sets up the helper modules and sign-in
 * fragment, and chooses the download directory. onCreate runs these steps in order, and lifecycle
 * callbacks pass events to MobclickAgent only after startMobclickAgent has run. Activity results
 * go to the sign-in fragment, the image picker and the social module in turn. The back key shows
 * an exit dialog through _onKeyDown.
 */
package com.mitanor.GoodLuckyGameCenterEn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.mitanor.DreamFileDownloader.DreamFileDownloader;
import com.mitanor.DreamUtil;
import com.mitanor.goodlucky.FCUtlJni;
import com.mitanor.goodlucky.FCWebView;
import com.mitanor.goodlucky.FacebookSignIn;
import com.mitanor.goodlucky.GamePaymen;
import com.mitanor.goodlucky.GameSocial;
import com.mitanor.goodlucky.TakeImage;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GoodluckyActivity extends Cocos2dxActivity
{

    static{
        // Runs once when the class loads, before any instance or native call exists.
        System.loadLibrary("cocos2djs");
    }

    private static GoodluckyActivity mInstance = null;
    private static String mCachePath;
    /**
     * Set only by startMobclickAgent. It decides whether onResume and onPause report to
     * MobclickAgent.
     */
    public static boolean hasStartMobclickAgent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try{
			PackageInfo info = getPackageManager().getPackageInfo("com.mitanor.GoodLuckyGameCenterEn",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
			    md.update(signature.toByteArray());
			}
		}catch(PackageManager.NameNotFoundException e){

		}catch(NoSuchAlgorithmException e){
			
		}

		AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(),
														 "YOUR_CONVERSION_ID",
														 "YOUR_CONVERSION_LABEL",
														 "1.000000", true);

		// Set before the runnable that reads it is posted.
		mInstance = this;

		// onCreate runs on the UI thread, and runOnUiThread then runs the runnable at once, so
		// these four inits finish before TakeImage.init.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameSocial.init(mInstance);
				FCWebView.init(mInstance);
				FCUtlJni.init(mInstance);
				GamePaymen.init(mInstance);
			}
		});

		TakeImage.init(this);
		// Only release builds start analytics. In debug builds the flag stays false, so onResume
		// and onPause skip reporting.
		if(BuildConfig.DEBUG){
		}else{
			startMobclickAgent();
		}
		//软键盘弹出时平移窗口
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Ends with "/" because DreamFileDownloader joins file names onto its write path directly.
		mCachePath = "/data/data/" + this.getPackageName();
        mCachePath += "/";
		String sdcardPath = DreamUtil.getSDPath();
		// A null or empty SD card path falls back to the app's internal directory.
		if(sdcardPath != null && sdcardPath.length() > 0)
			DreamFileDownloader.init(this,sdcardPath + "/com.mitanor/");
		else
			DreamFileDownloader.init(this,mCachePath);

        FacebookSignIn.setContext(this);

        // On first creation the fragment is added to the content view. After re-creation the
        // restored fragment is looked up instead, so it is not added twice.
        if(savedInstanceState == null){
            mFacebookSignIn = new FacebookSignIn();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFacebookSignIn).commit();
        }else{
            mFacebookSignIn = (FacebookSignIn)getSupportFragmentManager().findFragmentById(android.R.id.content);
        }

	}

    /**
     * Static, so it is shared by all instances and replaced on each onCreate.
     */
    private static FacebookSignIn mFacebookSignIn = null;

	@Override
	public void onResume() {
		super.onResume();
		if(BuildConfig.DEBUG){
		}else if(hasStartMobclickAgent){
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(BuildConfig.DEBUG){
		}else if(hasStartMobclickAgent){
			MobclickAgent.onPause(this);
		}
	}


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	private static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
            // The sign-in fragment sees the result first, then TakeImage and GameSocial, and the
            // superclass last.
            mFacebookSignIn.onActivityResult(requestCode,resultCode,data);

		TakeImage.notifyAppActivityResult(this,requestCode,resultCode,data);
		GameSocial.notifyActivityResult(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Consumes every key press without acting on it. The back key is handled by _onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Other values, such as HARDKEYBOARDHIDDEN_UNDEFINED, send no notification.
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
		{
			FCWebView.notifyKeyboardState(true);
		}
		else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
		{
			FCWebView.notifyKeyboardState(false);
		}
	}

	/**
	 * Returns true for every key, but only the back key does anything.
	 */
	public boolean _onKeyDown(int pKeyCode, KeyEvent pKeyEvent) 
	{
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			showExit();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The confirm button finishes the activity and then kills its own process at once. The cancel
	 * button only dismisses the dialog.
	 */
	public void showExit() {
        new AlertDialog.Builder(this)
                .setTitle("确认退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        mInstance.finish();

                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                })
                .show();
    }

	/**
	 * The flag makes only the first call configure MobclickAgent. It relies on mInstance, which
	 * onCreate sets before it calls this.
	 */
	public static void startMobclickAgent() {
		if (!hasStartMobclickAgent) {
			hasStartMobclickAgent = true;
			MobclickAgent.updateOnlineConfig(mInstance);
			MobclickAgent.setDebugMode(true);
		}
	}
}
