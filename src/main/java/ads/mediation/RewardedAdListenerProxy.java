/*
 * Proxy over a rewarded ad listener binder; it declares no calls of its own.
 */
package ads.mediation;

import android.os.IBinder;

/**
 * Implementation of the IRewardedAdListener proxy
 */
public final class RewardedAdListenerProxy extends ProxyBase implements RewardedAdListener {
    RewardedAdListenerProxy(IBinder iBinder) {
        super(iBinder, RewardedAdListenerStub.DESCRIPTOR);
    }
}
