/*
 * Stand-in for AdWords conversion tracking (an ad service): the report is accepted and
 * nothing is sent.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter
{
	public static void reportWithConversionId(Context context, String conversionId, String label,
			String value, boolean isRepeatable)
	{
	}
}
