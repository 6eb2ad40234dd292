/*
 * Stand-in for Facebook SDK 3 (a sign-in service that is not served as a jar): the helper that
 * ties sessions and dialogs to an activity's lifecycle. Nothing here starts a login or a native
 * dialog in another app, so no result is ever pending for it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper
{
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall)
	{
	}
}
