package de.allator.ticketreader;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public abstract class ConsentCleaner {

    /**
     * Evaluates if the IABTCF_TCString is older than a year and removes it then.
     *
     * @param context Android context to use for access to SharedPreferences
     */
    public static void clearExpiredConsent(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Characters 1 to 6 are taken as six web-safe base64 digits (RFC 4648 section 5). The
        // default "AAAAAAA" decodes to 0, so a missing key counts as expired. A stored value
        // shorter than 7 characters throws.
        String time64 = pref.getString("IABTCF_TCString", "AAAAAAA").substring(1, 7);

        long timeMs = 0;
        final String DECODEBITSSTRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        for (int i = 0; i < time64.length(); i++) {
            timeMs = timeMs * 64 + DECODEBITSSTRING.indexOf(time64.charAt(i));
        }
        // Example: "AAAAAB" decodes to 1, which is 100 ms.
        timeMs = timeMs * 100; // 1/10sec -> ms

        // Whole days come from integer division. The entry is removed only after more than 365
        // full days.
        if (((System.currentTimeMillis() - timeMs) / (24 * 60 * 60 * 1000)) > 365) {
            pref.edit().remove("IABTCF_TCString").apply();
        }
    }
}
