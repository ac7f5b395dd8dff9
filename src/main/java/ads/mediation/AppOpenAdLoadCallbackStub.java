/*
 * Serves as the base for local app-open load callback implementations and provides a factory that
 * wraps a binder as an AppOpenAdLoadCallback.
 */
package ads.mediation;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Implementation of the IAppOpenAdLoadCallback interface
 */
public abstract class AppOpenAdLoadCallbackStub extends StubBase implements AppOpenAdLoadCallback {

    public static AppOpenAdLoadCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A binder in this process that already implements the callback is used directly. Any
        // other binder gets a proxy, and a null binder gives null.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.appopen.client.IAppOpenAdLoadCallback");
        if (queryLocalInterface instanceof AppOpenAdLoadCallback) {
            return (AppOpenAdLoadCallback) queryLocalInterface;
        }
        return new AppOpenAdLoadCallbackProxy(iBinder);
    }

    protected AppOpenAdLoadCallbackStub() {
        super("com.google.android.gms.ads.internal.appopen.client.IAppOpenAdLoadCallback");
    }

}
