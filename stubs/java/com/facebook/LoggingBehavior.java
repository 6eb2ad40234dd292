/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar): what the SDK may
 * log.
 */
package com.facebook;

public enum LoggingBehavior
{
	INCLUDE_ACCESS_TOKENS
}
