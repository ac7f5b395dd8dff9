/*
 * Declares the single measurement call, startMeasurement, which takes a wrapped object and a
 * MeasurementListener and may fail with RemoteException.
 */
package ads.mediation;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Interface of the IMeasurementManager methods
 */
@SuppressWarnings("unused")
public interface MeasurementManager extends IInterface {
    void startMeasurement(IObjectWrapper objectWrapper, MeasurementListener measurementListener) throws RemoteException;
}
