/*
 * Gives local overlay implementations the overlay descriptor through StubBase and turns a raw
 * binder into an AdOverlay. A null binder gives null, the in-process object is returned when
 * queryLocalInterface finds one, and any other binder gets a new AdOverlayProxy.
 */
package ads.mediation;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Implementation of the IAdOverlay interface
 */
public abstract class AdOverlayStub extends StubBase implements AdOverlay {

    public static AdOverlay asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.overlay.client.IAdOverlay");
        if (queryLocalInterface instanceof AdOverlay) {
            return (AdOverlay) queryLocalInterface;
        }
        return new AdOverlayProxy(iBinder);
    }

    protected AdOverlayStub() {
        super("com.google.android.gms.ads.internal.overlay.client.IAdOverlay");
    }

}
