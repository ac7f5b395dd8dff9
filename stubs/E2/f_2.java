// Stand-in for com.google.android.ump.UserMessagingPlatform: no form is ever shown; a stored form error is reported.
package E2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import consent.ConsentProvider;

public final class f_2 {
    private f_2() {}

    /** ~ OnConsentFormDismissedListener and the load/update failure listeners; null means no error. */
    public interface ErrorListener {
        void a(e_2 error);
    }

    /** ~ OnConsentFormLoadSuccessListener. */
    public interface FormListener {
        void a(b_2 form);
    }

    /** ~ getConsentInformation. */
    public static c_2 a(Context context) {
        return new c_2(context);
    }

    /** ~ loadAndShowConsentFormIfRequired: the form counts as dismissed at once. */
    public static void b(Activity activity, ErrorListener listener) {
        Integer error = ConsentProvider.get(activity).formError();
        post(() -> listener.a(error == null ? null : formError(error)));
    }

    /** ~ loadConsentForm. */
    public static void c(Context context, FormListener ok, ErrorListener fail) {
        Integer error = ConsentProvider.get(context).formError();
        post(() -> {
            if (error == null) ok.a(new b_2());
            else fail.a(formError(error));
        });
    }

    /** ~ showPrivacyOptionsForm: the form counts as dismissed at once. */
    public static void d(Activity activity, ErrorListener listener) {
        b(activity, listener);
    }

    private static e_2 formError(int code) {
        return new e_2(code, "Consent form failed");
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
