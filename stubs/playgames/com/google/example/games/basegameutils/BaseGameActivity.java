// Stand-in for Play Games' BaseGameActivity (a sign-in service, not rebuilt): an Activity that
// holds a client which never signs in, and the two sign-in callbacks its subclasses implement.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {

	private final GoogleApiClient client = new GoogleApiClient();

	public GoogleApiClient getApiClient() {
		return client;
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
