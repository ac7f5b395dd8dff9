/*
 * Converts a binder to a NativeAdListener, returning the local stub when one is attached in this
 * process and a proxy over the binder otherwise.
 */
package ads.mediation;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Implementation of the INativeAdListener interface
 */
public abstract class NativeAdListenerStub extends StubBase implements NativeAdListener {
    /**
     * Interface token that StubBase checks on each incoming call, and the key under which the stub
     * is attached.
     */
    static final String DESCRIPTOR = "com.google.android.gms.ads.internal.mediation.client.INativeAdListener";

    public static NativeAdListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (queryLocalInterface instanceof NativeAdListener) {
            return (NativeAdListener) queryLocalInterface;
        }
        return new NativeAdListenerProxy(iBinder);
    }

    protected NativeAdListenerStub() {
        super(DESCRIPTOR);
    }
}
