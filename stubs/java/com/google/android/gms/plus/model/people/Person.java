/*
 * Stand-in for Google Play services (sign-in; not served as a jar): a signed-in person's profile.
 */
package com.google.android.gms.plus.model.people;

public interface Person
{
	String getId();

	String getDisplayName();

	Image getImage();

	interface Image
	{
		String getUrl();
	}
}
