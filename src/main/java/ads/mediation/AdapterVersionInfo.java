package ads.mediation;

import android.os.IInterface;

/**
 * Binder interface of the adapter version info; no method is called on it here.
 */
public interface AdapterVersionInfo extends IInterface {
}
