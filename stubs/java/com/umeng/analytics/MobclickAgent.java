/*
 * Stand-in for Umeng analytics (an analytics service, not served with these members):
 * every call is accepted and does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent
{
	public static void updateOnlineConfig(Context context)
	{
	}

	public static void setDebugMode(boolean debug)
	{
	}

	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}
}
