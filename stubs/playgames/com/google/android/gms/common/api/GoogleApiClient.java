// Stand-in for Play services' GoogleApiClient: this machine has no Play services, so the client
// is never connected and offers nothing.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
