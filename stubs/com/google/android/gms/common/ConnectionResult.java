// Stand-in for Google Play services base (play-services-basement, not served by a reachable registry):
// the status codes GoogleApiAvailability answers with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
