package ads.mediation;

import android.os.IInterface;

/**
 * Binder interface of the IRewardedAdListener; no method is called on it here.
 */
public interface RewardedAdListener extends IInterface {
}
