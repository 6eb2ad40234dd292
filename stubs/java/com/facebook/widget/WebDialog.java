/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar): the web feed
 * dialog. It shows, but with no Facebook server to load from it ends at once with an error to its
 * listener and closes, as the SDK's does when the page fails.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private final OnCompleteListener mListener;

	private WebDialog(Context context, OnCompleteListener listener)
	{
		super(context);
		mListener = listener;
	}

	@Override
	public void show()
	{
		super.show();
		dismiss();
		if (mListener != null)
		{
			mListener.onComplete(null, new FacebookException("Facebook server not reachable"));
		}
	}

	public static class FeedDialogBuilder
	{
		private final Context mContext;
		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters)
		{
			mContext = context;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(mContext, mListener);
		}
	}
}
