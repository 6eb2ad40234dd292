/*
 * Stand-in for Google Play billing's purchase screen (a billing service that is not here).
 * The screen finishes itself, and a purchase answers unpaid through GamePaymen.doPayFailure.
 * Only a test's own call may set answerPaid; then buy answers through GamePaymen.doPayin with
 * an order id and a purchase token made up for that purchase.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

import com.mitanor.goodlucky.GamePaymen;

public class Dungeons extends Activity
{
	public static boolean answerPaid = false;
	private static int sPurchases = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		finish();
	}

	public static void buy(String sku, String payload)
	{
		if (!answerPaid)
		{
			GamePaymen.doPayFailure();
			return;
		}
		int purchase = ++sPurchases;
		GamePaymen.doPayin(sku, "GPA.order." + purchase, payload, "token." + purchase + "." + sku);
	}
}
