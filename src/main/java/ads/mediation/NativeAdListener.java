package ads.mediation;

import android.os.IInterface;

/**
 * Binder interface of the INativeAdListener; no method is called on it here.
 */
public interface NativeAdListener extends IInterface {
}
