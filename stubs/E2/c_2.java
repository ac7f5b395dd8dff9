// Stand-in for com.google.android.ump.ConsentInformation: answers from the state kept by consent.ConsentProvider.
package E2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import consent.ConsentProvider;

public class c_2 {
    private final ConsentProvider state;

    c_2(Context context) {
        state = ConsentProvider.get(context);
    }

    /** ~ PrivacyOptionsRequirementStatus. */
    public enum c_3 { REQUIRED, NOT_REQUIRED, UNKNOWN }

    /** ~ OnConsentInfoUpdateSuccessListener. */
    public interface UpdateListener {
        void a();
    }

    /** ~ requestConsentInfoUpdate: no network; the result comes on the main thread. */
    public void c(Activity activity, d_2 params, UpdateListener ok, f_2.ErrorListener fail) {
        Integer error = state.updateError();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) ok.a();
            else fail.a(new e_2(error, "Consent information update failed"));
        });
    }

    /** ~ canRequestAds. */
    public boolean d() {
        return state.canRequestAds();
    }

    /** ~ isConsentFormAvailable. */
    public boolean a() {
        return state.isFormAvailable();
    }

    /** ~ getPrivacyOptionsRequirementStatus. */
    public c_3 b() {
        return c_3.valueOf(state.privacyOptions());
    }
}
