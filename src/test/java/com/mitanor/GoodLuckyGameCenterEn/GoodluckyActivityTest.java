package com.mitanor.GoodLuckyGameCenterEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.mitanor.goodlucky.FCWebView;
import com.mitanor.goodlucky.FacebookSignIn;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cocos2djs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class GoodluckyActivityTest
{
	/** Starts the app as the launcher does: installed with a signing certificate, the SD card mounted. */
	public static ActivityController<GoodluckyActivity> start()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.mitanor.GoodLuckyGameCenterEn").signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NativeGame.calls.clear();
		return Robolectric.buildActivity(GoodluckyActivity.class).setup();
	}

	@Test
	public void onCreateSetsUpTheGlue()
	{
		GoodluckyActivity activity = start().get();
		String writePath = Environment.getExternalStorageDirectory().getPath() + "/com.mitanor/";
		assertTrue(NativeGame.calls.contains("nativeDownloadInit(" + writePath + ")"));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FacebookSignIn);
		assertEquals(activity, Cocos2dxHelper.getActivity());
	}
}
