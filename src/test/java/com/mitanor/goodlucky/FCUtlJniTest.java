/*
 * Tests FCUtlJni helpers on a started app: UUIDs built from the device id and ANDROID_ID, openUrl
 * starting a view intent, and SendSms's argument checks and splitting.
 */
package com.mitanor.goodlucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.mitanor.GoodLuckyGameCenterEn.GoodluckyActivity;
import com.mitanor.GoodLuckyGameCenterEn.GoodluckyActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class FCUtlJniTest
{
	private GoodluckyActivity activity;

	@Before
	public void startApp()
	{
		activity = GoodluckyActivityTest.start().get();
	}

	@Test
	public void uuidsJoinTheDeviceIdAndAndroidId()
	{
		// The device id is set on the shadow telephony service and the Android id in secure
		// settings, so both sources are known.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// getUUID joins the two ids with "-", while getDeviceUUID puts them together with nothing
		// between.
		assertEquals("358240051111110-9774d56d682e549c", FCUtlJni.getUUID());
		assertEquals("3582400511111109774d56d682e549c", FCUtlJni.getDeviceUUID());
	}

	@Test
	public void openUrlStartsAView()
	{
		assertTrue(FCUtlJni.openUrl("http://127.0.0.1/promo"));
		// The view intent carries the URL as its data.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/promo", view.getDataString());
	}

	@Test
	public void sendSmsSplitsLongTextsAndNeedsNumberAndText()
	{
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertFalse(FCUtlJni.SendSms("", "hello"));
		assertFalse(FCUtlJni.SendSms("10086", ""));
		// Neither an empty number nor an empty text sends anything.
		assertNull(sms.getLastSentTextMessageParams());

		assertTrue(FCUtlJni.SendSms("10086", "hello"));
		assertEquals("hello", sms.getLastSentTextMessageParams().getText());
		assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());

		StringBuilder longText = new StringBuilder();
		// 25 copies of a four-character text make 100 characters; the last part sent must be a
		// shorter ending of it, which shows the text went out in parts.
		for (int i = 0; i < 25; i++)
			longText.append("好运连连");
		assertTrue(FCUtlJni.SendSms("10086", longText.toString()));
		String lastPart = sms.getLastSentTextMessageParams().getText();
		assertTrue(lastPart, lastPart.length() < 100 && longText.toString().endsWith(lastPart));
	}
}
