/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar): logging settings,
 * accepted and not used, as nothing here logs.
 */
package com.facebook;

public final class Settings
{
	public static void addLoggingBehavior(LoggingBehavior behavior)
	{
	}
}
