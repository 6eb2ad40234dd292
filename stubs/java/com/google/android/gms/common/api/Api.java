/*
 * Stand-in for Google Play services (sign-in; not served as a jar): names an API that a client
 * asks for.
 */
package com.google.android.gms.common.api;

public final class Api
{
}
