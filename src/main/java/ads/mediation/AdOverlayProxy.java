/*
 * Sends calls on the overlay interface across a binder. Each method takes a parcel from
 * obtainData, appends its arguments in a fixed order and passes it with a transaction code to
 * sendTransaction, or to transactForReply when an answer has to be read back. The receiving side
 * picks the method by code and reads the arguments in the order they were written. Together, the
 * codes and the write orders here form the wire contract with that side, so they cannot change on
 * one side alone.
 */
package ads.mediation;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Implementation of the IAdOverlay proxy
 */
public final class AdOverlayProxy extends ProxyBase implements AdOverlay {
    /**
     * Package-private, so instances come from AdOverlayStub.asInterface, which passes in the raw
     * binder. The descriptor given to ProxyBase is the same string that asInterface looks up.
     */
    AdOverlayProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.overlay.client.IAdOverlay");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) throws RemoteException {
        Parcel data = this.obtainData();
        data.writeInt(requestCode);
        data.writeInt(resultCode);
        ParcelUtils.writeTypedObject(data, intent);
        this.sendTransaction(12, data);
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel data = this.obtainData();
        ParcelUtils.writeTypedObject(data, bundle);
        this.sendTransaction(1, data);
    }

    @Override
    public final boolean isVisible() throws RemoteException {
        // The boolean has to be read out of the reply before recycle, because a recycled parcel
        // may be handed out again.
        Parcel reply = this.transactForReply(11, this.obtainData());
        boolean visible = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return visible;
    }

    @Override
    public final void saveState(Bundle bundle) throws RemoteException {
        Parcel data = this.obtainData();
        ParcelUtils.writeTypedObject(data, bundle);
        // The reply works as an out parameter. A leading nonzero int means a bundle follows, and
        // readFromParcel loads it into the caller's bundle. A zero leaves the caller's bundle as
        // it was.
        Parcel reply = this.transactForReply(6, data);
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) throws RemoteException {
        Parcel data = this.obtainData();
        data.writeInt(requestCode);
        // The two arrays are written as separate length-prefixed entries, permissions first. Each
        // grant result lines up by index with the permission at the same position.
        data.writeStringArray(permissions);
        data.writeIntArray(grantResults);
        this.sendTransaction(15, data);
    }

    @Override
    public final void onAttachedView(IObjectWrapper objectWrapper) throws RemoteException {
        Parcel data = this.obtainData();
        ParcelUtils.writeStrongInterface(data, objectWrapper);
        this.sendTransaction(13, data);
    }

    /**
     * The calls from here on carry no arguments, so only the transaction code tells the receiver
     * which one was made.
     */
    @Override
    public final void onDestroy() throws RemoteException {
        this.sendTransaction(10, this.obtainData());
    }

    @Override
    public final void onPausePlayback() throws RemoteException {
        this.sendTransaction(5, this.obtainData());
    }

    @Override
    public final void onRestart() throws RemoteException {
        this.sendTransaction(14, this.obtainData());
    }

    @Override
    public final void onStart() throws RemoteException {
        this.sendTransaction(2, this.obtainData());
    }

    @Override
    public final void onBackground() throws RemoteException {
        this.sendTransaction(9, this.obtainData());
    }

    @Override
    public final void onUserLeave() throws RemoteException {
        this.sendTransaction(7, this.obtainData());
    }

    @Override
    public final void onResumePlayback() throws RemoteException {
        this.sendTransaction(8, this.obtainData());
    }

    @Override
    public final void onStop() throws RemoteException {
        this.sendTransaction(3, this.obtainData());
    }

    @Override
    public final void onDestroyed() throws RemoteException {
        this.sendTransaction(4, this.obtainData());
    }
}
