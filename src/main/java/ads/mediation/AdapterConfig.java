package ads.mediation;

import android.os.IInterface;

/**
 * Binder interface of the adapter configuration; no method is called on it here.
 */
public interface AdapterConfig extends IInterface {
}
