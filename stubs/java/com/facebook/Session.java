/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar).
 * No account is signed in unless a test's own call sets signedInUser: opening a session then
 * ends in CLOSED_LOGIN_FAILED through the callback, the way the SDK reports a failed login; with
 * a user set, the session opens. The callback comes on the main looper, as the SDK's does.
 */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Session
{
	public static GraphUser signedInUser = null;
	private static Session sActiveSession = null;

	private SessionState mState = SessionState.CREATED;
	GraphUser mUser = null;

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest
	{
		private StatusCallback mCallback;

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			mCallback = callback;
			return this;
		}
	}

	public static Session getActiveSession()
	{
		return sActiveSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session();
		sActiveSession = session;
		session.open(callback);
		return session;
	}

	public void openForRead(OpenRequest openRequest)
	{
		open(openRequest.mCallback);
	}

	private void open(final StatusCallback callback)
	{
		final GraphUser user = signedInUser;
		mState = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				mUser = user;
				mState = user != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
				Exception exception = user != null ? null : new FacebookException("Log in attempt failed.");
				if (callback != null)
				{
					callback.call(Session.this, mState, exception);
				}
			}
		});
	}

	public boolean isOpened()
	{
		return mState.isOpened();
	}

	public boolean isClosed()
	{
		return mState.isClosed();
	}
}
