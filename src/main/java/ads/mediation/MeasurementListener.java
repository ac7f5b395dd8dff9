package ads.mediation;

import android.os.IInterface;

/**
 * Binder interface of the IMeasurementListener; no method is called on it here.
 */
public interface MeasurementListener extends IInterface {
}
