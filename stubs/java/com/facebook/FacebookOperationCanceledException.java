/* Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar). */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}
