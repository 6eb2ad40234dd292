/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar).
 * A request on an open session answers from the session's signed-in user (who has no friends
 * here); on any other session it fails. The answer comes on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback
	{
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session mSession;
	private final GraphUserCallback mUserCallback;
	private final GraphUserListCallback mUserListCallback;

	private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback userListCallback)
	{
		mSession = session;
		mUserCallback = userCallback;
		mUserListCallback = userListCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback)
	{
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback)
	{
		return new Request(session, null, callback);
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				boolean open = mSession != null && mSession.isOpened();
				Response response = new Response(open ? null : new FacebookRequestError());
				if (mUserCallback != null)
				{
					mUserCallback.onCompleted(open ? mSession.mUser : null, response);
				}
				if (mUserListCallback != null)
				{
					mUserListCallback.onCompleted(open ? new ArrayList<GraphUser>() : null, response);
				}
			}
		});
	}
}
