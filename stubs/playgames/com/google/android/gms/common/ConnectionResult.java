// Stand-in for Play services' ConnectionResult: the result codes the app and the other
// stand-ins use.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
