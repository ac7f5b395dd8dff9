/*
 * Client side of the measurement manager in another process. startMeasurement writes the token,
 * then both arguments as binders (null when absent), sends one transaction and waits for the
 * reply.
 */
package ads.mediation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Implementation of the IMeasurementManager proxy
 */
public final class MeasurementManagerProxy extends ProxyBase implements MeasurementManager {
    MeasurementManagerProxy(IBinder iBinder) {
        // Each call carries this descriptor as its token, and a stub with a different descriptor
        // refuses the call.
        super(iBinder, "com.google.android.gms.ads.measurement.IMeasurementManager");
    }

    /**
     * The only call; both arguments go as binders.
     */
    @Override
    public final void startMeasurement(IObjectWrapper objectWrapper, MeasurementListener measurementListener) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeStrongInterface(data, objectWrapper);
        ParcelUtils.writeStrongInterface(data, measurementListener);
        // sendTransaction recycles this parcel and rethrows a remote exception, so data must not
        // be touched afterwards.
        sendTransaction(IBinder.FIRST_CALL_TRANSACTION, data);
    }
}
