/*
 * Stand-in for Google Play services (sign-in; not served as a jar): the Google+ sign-in API and
 * its people service.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus
{
	public static final Api API = new Api();

	public static final People PeopleApi = new People()
	{
		public Person getCurrentPerson(GoogleApiClient client)
		{
			return client.getConnectedPerson();
		}
	};
}
