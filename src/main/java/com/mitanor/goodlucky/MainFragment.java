package com.mitanor.goodlucky;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * Started by GameSocial.doLogin(5): signs in with Google, hands the signed-in person to the game
 * and finishes; a failed sign-in is reported to the game with its reason.
 */
public class MainFragment extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
{
	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mGoogleApiClient = new GoogleApiClient.Builder(this, this, this).addApi(Plus.API).build();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		GameSocial.getUserInfo(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient));
		finish();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		GameSocial.nativeDidFailLoad("google sign-in failed, error code " + result.getErrorCode());
		finish();
	}
}
