// Stand-in for com.google.android.gms.ads.MobileAds: no ad SDK, no network; initialisation completes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import java.util.Collections;

public final class MobileAds {
    private static RequestConfiguration configuration =
            new RequestConfiguration(-1, Collections.emptyList());

    private MobileAds() {}

    /** ~ initialize: tells the listener that initialisation is complete. */
    public static void b(Context context, o1.c_2 listener) {
        Log.i("MobileAds", "Ads stand-in initialised; no ads are loaded");
        if (listener != null) listener.a(new o1.b_2());
    }

    /** ~ getRequestConfiguration. */
    public static RequestConfiguration a() {
        return configuration;
    }

    /** ~ setRequestConfiguration. */
    public static void c(RequestConfiguration config) {
        configuration = config;
    }
}
