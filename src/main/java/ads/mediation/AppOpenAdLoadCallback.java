package ads.mediation;

import android.os.IInterface;

/**
 * Binder interface of the IAppOpenAdLoadCallback; no method is called on it here.
 */
public interface AppOpenAdLoadCallback extends IInterface {
}
