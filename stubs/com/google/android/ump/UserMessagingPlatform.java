// Stand-in for com.google.android.ump.UserMessagingPlatform: no form is ever shown; a stored form error is reported.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /** The form counts as dismissed at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        // Nothing is shown, unlike UMP; the listener gets the stored form_error, or null, on the
        // main looper.
        Integer error = ConsentProvider.get(activity).formError();
        post(() -> listener.onConsentFormDismissed(error == null ? null : formError(error)));
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener ok,
            OnConsentFormLoadFailureListener fail) {
        Integer error = ConsentProvider.get(context).formError();
        post(() -> {
            if (error == null) ok.onConsentFormLoadSuccess(new ConsentForm());
            else fail.onConsentFormLoadFailure(formError(error));
        });
    }

    /** The form counts as dismissed at once. */
    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        // This stub handles the privacy options form the same way as the consent form, so the
        // outcome is the same stored form_error.
        loadAndShowConsentFormIfRequired(activity, listener);
    }

    private static FormError formError(int code) {
        return new FormError(code, "Consent form failed");
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
