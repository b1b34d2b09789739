// Stand-in for Google Play services availability (not the real one): the services are always available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Always reports available here, unlike the real check.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
