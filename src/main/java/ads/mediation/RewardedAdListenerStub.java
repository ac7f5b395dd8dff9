/*
 * Converts a binder to a RewardedAdListener: a null binder gives null, a stub attached in this
 * process is returned as it is, and a remote binder gets a RewardedAdListenerProxy.
 */
package ads.mediation;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Implementation of the IRewardedAdListener interface
 */
public abstract class RewardedAdListenerStub extends StubBase implements RewardedAdListener {
    static final String DESCRIPTOR = "com.google.android.gms.ads.internal.mediation.client.IRewardedAdListener";

    public static RewardedAdListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (queryLocalInterface instanceof RewardedAdListener) {
            return (RewardedAdListener) queryLocalInterface;
        }
        return new RewardedAdListenerProxy(iBinder);
    }

    /**
     * StubBase attaches this stub under DESCRIPTOR, so asInterface called with its own binder
     * finds it.
     */
    protected RewardedAdListenerStub() {
        super(DESCRIPTOR);
    }
}
