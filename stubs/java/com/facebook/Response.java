/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar): a request's answer;
 * its error is null when the request succeeded.
 */
package com.facebook;

public class Response
{
	private final FacebookRequestError mError;

	Response(FacebookRequestError error)
	{
		mError = error;
	}

	public final FacebookRequestError getError()
	{
		return mError;
	}
}
