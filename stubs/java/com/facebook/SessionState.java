/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar): a session's states.
 */
package com.facebook;

public enum SessionState
{
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened()
	{
		return this == OPENED;
	}

	public boolean isClosed()
	{
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
