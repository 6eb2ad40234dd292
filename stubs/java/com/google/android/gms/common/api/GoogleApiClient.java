/*
 * Stand-in for Google Play services (sign-in; not served as a jar): the client that signs in. No
 * Google account is signed in on this device unless a test's own call sets signedInPerson:
 * connecting then fails with SIGN_IN_REQUIRED; with one, it connects. Either answer comes on the
 * main looper, as the library's does.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

public class GoogleApiClient
{
	public static Person signedInPerson = null;

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private Person mPerson = null;

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public void connect()
	{
		final Person person = signedInPerson;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				mPerson = person;
				if (person != null)
				{
					mCallbacks.onConnected(null);
				}
				else
				{
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				}
			}
		});
	}

	public void disconnect()
	{
		mPerson = null;
	}

	/** The signed-in person while connected, else null. */
	public Person getConnectedPerson()
	{
		return mPerson;
	}

	public static final class Builder
	{
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
		{
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public Builder addApi(Api api)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(mCallbacks, mFailedListener);
		}
	}
}
