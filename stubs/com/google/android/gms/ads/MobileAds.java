// Stand-in for com.google.android.gms.ads.MobileAds: no ad SDK, no network; initialisation completes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private static RequestConfiguration configuration = new RequestConfiguration(
            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED, Collections.emptyList());

    private MobileAds() {}

    /** Tells the listener that initialisation is complete. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "Ads stand-in initialised; no ads are loaded");
        // The listener runs at once on the caller's thread, before initialize returns; the SDK
        // calls it later, once it has started.
        if (listener != null) listener.onInitializationComplete(new InitializationStatus());
    }

    public static RequestConfiguration getRequestConfiguration() {
        return configuration;
    }

    public static void setRequestConfiguration(RequestConfiguration config) {
        configuration = config;
    }
}
