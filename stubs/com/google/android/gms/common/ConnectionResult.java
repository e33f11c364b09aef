// Stand-in for Google Play services' ConnectionResult: the outcome of a connection attempt.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
