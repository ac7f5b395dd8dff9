/*
 * Serves as the base for local measurement manager implementations and maps a binder to a
 * MeasurementManager. A null binder gives null, the local object is returned when the lookup by
 * descriptor finds one, and a MeasurementManagerProxy is built otherwise.
 */
package ads.mediation;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Implementation of the IMeasurementManager interface
 */
public abstract class MeasurementManagerStub extends StubBase implements MeasurementManager {

    public static MeasurementManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.measurement.IMeasurementManager");
        if (queryLocalInterface instanceof MeasurementManager) {
            return (MeasurementManager) queryLocalInterface;
        }
        return new MeasurementManagerProxy(iBinder);
    }

    protected MeasurementManagerStub() {
        super("com.google.android.gms.ads.measurement.IMeasurementManager");
    }

}
