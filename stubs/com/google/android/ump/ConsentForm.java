// Stand-in for com.google.android.ump.ConsentForm: a loaded form; the stand-in never shows one.
package com.google.android.ump;

public class ConsentForm {
    /** Told when a form is closed; null means no error. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
