// Stand-in for com.google.android.ump.ConsentInformation: answers from the state kept by ConsentProvider.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private final ConsentProvider state;

    ConsentInformation(Context context) {
        state = ConsentProvider.get(context);
    }

    public enum PrivacyOptionsRequirementStatus { REQUIRED, NOT_REQUIRED, UNKNOWN }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /** No network; the result comes on the main thread. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener ok, OnConsentInfoUpdateFailureListener fail) {
        // No server is contacted and the parameters are ignored, unlike the UMP SDK; the stored
        // update_error, read now, decides which listener runs on the main looper.
        Integer error = state.updateError();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) ok.onConsentInfoUpdateSuccess();
            else fail.onConsentInfoUpdateFailure(new FormError(error, "Consent information update failed"));
        });
    }

    public boolean canRequestAds() {
        return state.canRequestAds();
    }

    public boolean isConsentFormAvailable() {
        return state.isFormAvailable();
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        // A stored value that is not one of the enum names throws IllegalArgumentException here.
        return PrivacyOptionsRequirementStatus.valueOf(state.privacyOptions());
    }

    /** Forgets all consent state. */
    public void reset() {
        state.reset();
    }
}
