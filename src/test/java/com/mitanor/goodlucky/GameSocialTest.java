/*
 * Tests the social login and share paths of GameSocial and FacebookSignIn, and reads what the game
 * was told through NativeGame.calls. Session and GoogleApiClient answer from the static fields
 * signedInUser and signedInPerson, and they post that answer to the main looper. For that reason
 * each step idles the looper before it asserts. Each test starts a fresh activity, and signOut
 * clears both fields so that a signed-in account never carries over to the next test.
 */
package com.mitanor.goodlucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.mitanor.GoodLuckyGameCenterEn.GoodluckyActivity;
import com.mitanor.GoodLuckyGameCenterEn.GoodluckyActivityTest;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cocos2djs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class GameSocialTest
{
	private GoodluckyActivity activity;

	@Before
	public void startApp()
	{
		// The activity is kept so the Google test can ask its shadow which activity was started.
		activity = GoodluckyActivityTest.start().get();
	}

	@After
	public void signOut()
	{
		// These fields are static and outlive the test, so without clearing them the next test's
		// first login would succeed.
		Session.signedInUser = null;
		GoogleApiClient.signedInPerson = null;
	}

	/**
	 * Only the "link" property is answered, and the Facebook assertion expects it as the iconURL.
	 */
	private static GraphUser facebookUser()
	{
		return new GraphUser()
		{
			public String getId()
			{
				return "1001";
			}

			public String getName()
			{
				return "Lucky Li";
			}

			public String getUsername()
			{
				return null;
			}

			public Object getProperty(String propertyName)
			{
				return "link".equals(propertyName) ? "http://127.0.0.1/lucky" : null;
			}
		};
	}

	private static void facebookLogin()
	{
		// The session reads signedInUser when doLogin opens it, so a test must set the user before
		// this call.
		GameSocial.doLogin(20);
		// The session's outcome is posted to the main looper, so without idling no toast or native
		// call would exist yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void facebookLoginHandsTheAccountToTheGame()
	{
		facebookLogin();
		// With no user, the session ends CLOSED_LOGIN_FAILED, and only a toast is shown.
		assertEquals("請重新登入", ShadowToast.getTextOfLatestToast());
		assertFalse(NativeGame.calls.contains("nativeBeginInsertAccountData()"));

		Session.signedInUser = facebookUser();
		facebookLogin();
		// Comparison starts at the second recorded entry, and it expects begin, five fields in
		// this order, then end.
		assertEquals(Arrays.asList("nativeBeginInsertAccountData()",
				"nativeInsertAccountData(platformName, facebook)",
				"nativeInsertAccountData(userName, Lucky Li)",
				"nativeInsertAccountData(usid, 1001)",
				"nativeInsertAccountData(iconURL, http://127.0.0.1/lucky)",
				"nativeInsertAccountData(responseCode, 200)",
				"nativeEndInsertAccountData()"), NativeGame.calls.subList(1, NativeGame.calls.size()));
	}

	@Test
	public void googleLoginRunsInMainFragment()
	{
		// Login 7 starts no activity here, but login 5 starts MainFragment.
		GameSocial.doLogin(7);
		assertNull(shadowOf(activity).getNextStartedActivity());
		GameSocial.doLogin(5);
		assertEquals(MainFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// With signedInPerson null, connect fails with SIGN_IN_REQUIRED, so the fragment finishes
		// and the last call reports a failed load.
		MainFragment failed = Robolectric.buildActivity(MainFragment.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(failed.isFinishing());
		assertTrue(NativeGame.calls.get(NativeGame.calls.size() - 1).startsWith("GameSocial.nativeDidFailLoad("));

		GoogleApiClient.signedInPerson = new Person()
		{
			public String getId()
			{
				return "g-77";
			}

			public String getDisplayName()
			{
				return "Lucky Wang";
			}

			public Image getImage()
			{
				return new Image()
				{
					public String getUrl()
					{
						return "http://127.0.0.1/wang.png";
					}
				};
			}
		};
		// Cleared so that the expected list holds only this successful login, whose field order
		// differs from Facebook's.
		NativeGame.calls.clear();
		MainFragment signedIn = Robolectric.buildActivity(MainFragment.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(signedIn.isFinishing());
		assertEquals(Arrays.asList("nativeBeginInsertAccountData()",
				"nativeInsertAccountData(usid, g-77)",
				"nativeInsertAccountData(userName, Lucky Wang)",
				"nativeInsertAccountData(platformName, googleplay)",
				"nativeInsertAccountData(iconURL, http://127.0.0.1/wang.png)",
				"nativeInsertAccountData(responseCode, 200)",
				"nativeEndInsertAccountData()"), NativeGame.calls);
	}

	@Test
	public void shareNeedsAnOpenSessionForTheFeedDialog()
	{
		// Login without a user leaves the session closed, so the share is refused before any
		// dialog is built.
		facebookLogin();
		FacebookSignIn.sendRequestDialog("I won", "http://127.0.0.1/win.png", "http://127.0.0.1/");
		assertEquals("请先登陆facebokk账号", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		Session.signedInUser = facebookUser();
		facebookLogin();
		FacebookSignIn.sendRequestDialog("I won", "http://127.0.0.1/win.png", "http://127.0.0.1/");
		// The feed dialog reports an error to its listener as soon as it is shown, which produces
		// this toast.
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		assertEquals("Error posting story", ShadowToast.getTextOfLatestToast());
	}
}
