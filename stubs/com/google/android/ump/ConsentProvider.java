// The consent state behind the UMP stand-ins: a small SharedPreferences file.
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keys of the preferences file {@link #PREFS}, all optional: "can_request_ads" (boolean, default
 * true), "form_available" (boolean, default false), "privacy_options" (REQUIRED, NOT_REQUIRED or
 * UNKNOWN, default NOT_REQUIRED), "update_error" (int: the consent info update fails with this
 * code), "form_error" (int: loading or showing a form fails with this code).
 */
class ConsentProvider {
    public static final String PREFS = "consent_state";

    private final SharedPreferences prefs;

    private ConsentProvider(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentProvider get(Context context) {
        return new ConsentProvider(context);
    }

    /** Forgets all consent state. */
    public void reset() {
        prefs.edit().clear().apply();
    }

    public boolean canRequestAds() {
        return prefs.getBoolean("can_request_ads", true);
    }

    public boolean isFormAvailable() {
        return prefs.getBoolean("form_available", false);
    }

    public String privacyOptions() {
        return prefs.getString("privacy_options", "NOT_REQUIRED");
    }

    /** The error code the consent info update fails with, or null when it succeeds. */
    public Integer updateError() {
        return prefs.contains("update_error") ? prefs.getInt("update_error", 0) : null;
    }

    /** The error code loading or showing a form fails with, or null when it succeeds. */
    public Integer formError() {
        return prefs.contains("form_error") ? prefs.getInt("form_error", 0) : null;
    }
}
