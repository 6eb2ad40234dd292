package com.mitanor.goodlucky;

import android.app.Activity;
import android.content.Intent;

public class TakeImage
{
	private static Activity mContext = null;

	public static void init(Activity context)
	{
		mContext = context;
	}

	/** Activity results are handed here; no image request of this class is ever started. */
	public static void notifyAppActivityResult(Activity context, int requestCode, int resultCode, Intent data)
	{
	}
}
