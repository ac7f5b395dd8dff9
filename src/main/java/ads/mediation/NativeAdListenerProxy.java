/*
 * Proxy over a native ad listener binder; it declares no calls of its own.
 */
package ads.mediation;

import android.os.IBinder;

/**
 * Implementation of the INativeAdListener proxy
 */
public final class NativeAdListenerProxy extends ProxyBase implements NativeAdListener {
    NativeAdListenerProxy(IBinder iBinder) {
        super(iBinder, NativeAdListenerStub.DESCRIPTOR);
    }
}
