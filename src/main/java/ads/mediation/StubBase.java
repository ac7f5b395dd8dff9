package ads.mediation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the binder stubs: attaches the stub under its descriptor, so asInterface finds the local
 * object, and checks the interface token of every call before the stub's own dispatch.
 */
public abstract class StubBase extends Binder implements IInterface {
    private final String descriptor;

    protected StubBase(String descriptor) {
        this.descriptor = descriptor;
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        return dispatchTransaction(code, data, reply, flags);
    }

    /**
     * Reads the arguments of one call, runs it and writes the reply. Returns false for a code the
     * stub does not handle; a stub without calls of its own handles none.
     */
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
