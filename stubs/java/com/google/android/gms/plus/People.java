/* Stand-in for Google Play services (sign-in; not served as a jar): the people service. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People
{
	Person getCurrentPerson(GoogleApiClient client);
}
