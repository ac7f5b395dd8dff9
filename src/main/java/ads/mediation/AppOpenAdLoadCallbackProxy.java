/*
 * Ties a remote binder to the app-open load callback descriptor and adds no methods of its own.
 */
package ads.mediation;

import android.os.IBinder;

/**
 * Implementation of the IAppOpenAdLoadCallback proxy
 */
public final class AppOpenAdLoadCallbackProxy extends ProxyBase implements AppOpenAdLoadCallback {
    AppOpenAdLoadCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.appopen.client.IAppOpenAdLoadCallback");
    }
}
