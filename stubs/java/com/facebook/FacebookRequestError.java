/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar): the error of a
 * request that failed.
 */
package com.facebook;

public final class FacebookRequestError
{
}
