// Stand-in for Google Play services' ConnectionResult: the SUCCESS code (the stand-in never fails to connect).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
