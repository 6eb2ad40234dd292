/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar): a Facebook user's
 * profile.
 */
package com.facebook.model;

public interface GraphUser
{
	String getId();

	String getName();

	String getUsername();

	Object getProperty(String propertyName);
}
