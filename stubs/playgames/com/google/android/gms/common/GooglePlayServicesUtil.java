// Stand-in for Play services' GooglePlayServicesUtil: this machine has no Play services, so it
// answers SERVICE_MISSING, and its error dialog says so.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available on this device.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
