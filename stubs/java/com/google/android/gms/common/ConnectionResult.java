/* Stand-in for Google Play services (sign-in; not served as a jar): why a connection failed. */
package com.google.android.gms.common;

public final class ConnectionResult
{
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mStatusCode;

	public ConnectionResult(int statusCode)
	{
		mStatusCode = statusCode;
	}

	public int getErrorCode()
	{
		return mStatusCode;
	}
}
