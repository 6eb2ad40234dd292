/*
 * Tests GoodluckyActivity's set-up, its exit dialog on back, focus handling on keyboard changes
 * and activity results. start() is shared with the other test classes: it prepares the package and
 * storage, clears the static web-view state and NativeGame.calls left by earlier tests in the same
 * process, and builds the activity through setup().
 */
package com.mitanor.GoodLuckyGameCenterEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.mitanor.goodlucky.DreamWebView;
import com.mitanor.goodlucky.FCWebView;
import com.mitanor.goodlucky.FacebookSignIn;

import java.lang.reflect.Field;
import java.util.Map;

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
		// The package info is changed in place, so the package manager reports one certificate for
		// the app's package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.mitanor.GoodLuckyGameCenterEn").signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		// DreamUtil.getSDPath yields an empty string unless storage reads as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The process outlives each test here: web views of an earlier activity are let go.
		try
		{
			// A renamed or missing field fails the test through the AssertionError below instead
			// of leaving stale views.
			Field layout = DreamWebView.class.getDeclaredField("mLayout");
			layout.setAccessible(true);
			layout.set(null, null);
			Field views = FCWebView.class.getDeclaredField("instanceMap");
			views.setAccessible(true);
			((Map<?, ?>) views.get(null)).clear();
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
		NativeGame.calls.clear();
		// setup() takes the activity from create through resume to visible.
		return Robolectric.buildActivity(GoodluckyActivity.class).setup();
	}

	@Test
	public void onCreateSetsUpTheGlue()
	{
		GoodluckyActivity activity = start().get();
		// The download folder is expected under external storage as "/com.mitanor/", trailing
		// slash included.
		String writePath = Environment.getExternalStorageDirectory().getPath() + "/com.mitanor/";
		assertTrue(NativeGame.calls.contains("nativeDownloadInit(" + writePath + ")"));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FacebookSignIn);
		assertEquals(activity, Cocos2dxHelper.getActivity());
	}

	@Test
	public void backOnTheGameViewAsksBeforeExiting()
	{
		GoodluckyActivity activity = start().get();
		assertTrue(Cocos2dxActivity.mGLSurfaceView.hasFocus());
		// Menu must not ask anything; only back opens the dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(null, ShadowDialog.getLatestDialog());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button keeps the game; idling runs the dismissal before the checks.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// A second back and the positive button finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hidingTheHardKeyboardGivesTheWebViewFocusBack()
	{
		ActivityController<GoodluckyActivity> controller = start();
		FCWebView.showWithEdge("http://127.0.0.1/page.html", 0.1f, 0.1f, "kb");
		// Focus goes to the game view first, so the change below must be what moves it back.
		Cocos2dxActivity.mGLSurfaceView.requestFocus();
		assertFalse(FCWebView.getWebview("kb").getWebview().hasFocus());

		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		// Sends the configuration with the hard keyboard hidden through the activity's
		// configuration handling.
		controller.configurationChange(config);
		assertTrue(FCWebView.getWebview("kb").getWebview().hasFocus());
	}

	@Test
	public void activityResultsReachTheHelpers()
	{
		GoodluckyActivity activity = start().get();
		Intent login = new Intent("com.facebook.LoginActivity");
		activity.startActivityForResult(login, 64206);
		// A canceled result for that request code must reach the activity without finishing it.
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, new Intent());
		assertFalse(activity.isFinishing());
	}
}
