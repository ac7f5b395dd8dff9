package de.allator.ticketreader;

import android.content.Context;

/**
 * Prepares the ads before the consent request is made.
 */
public abstract class AdsSetup {

    /**
     * Removes a stored consent string that is older than a year, so the consent is asked again.
     *
     * @param context Android context to use for access to SharedPreferences
     */
    public static void initialize(Context context) {
        ConsentCleaner.clearExpiredConsent(context);
    }
}
