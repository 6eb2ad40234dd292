/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar): the native share
 * dialog, which needs the Facebook app. That app is not on this device, so the dialog can never be
 * presented.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

public class FacebookDialog
{
	public enum ShareDialogFeature
	{
		SHARE_DIALOG
	}

	public static class PendingCall
	{
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features)
	{
		return false;
	}

	public PendingCall present()
	{
		return new PendingCall();
	}

	public static class ShareDialogBuilder
	{
		public ShareDialogBuilder(Activity activity)
		{
		}

		public ShareDialogBuilder setLink(String link)
		{
			return this;
		}

		public ShareDialogBuilder setDescription(String description)
		{
			return this;
		}

		public ShareDialogBuilder setPicture(String picture)
		{
			return this;
		}

		public FacebookDialog build()
		{
			return new FacebookDialog();
		}
	}
}
