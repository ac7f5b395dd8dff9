/*
 * Forwards adapter events over a binder to a remote listener. Each method packs its arguments in
 * order into a parcel from obtainData and sends it under a fixed transaction code. No method here
 * reads a reply, so results travel in one direction only.
 */
package ads.mediation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

/**
 * Implementation of the IMediationAdapterListener proxy
 */
public final class MediationAdapterListenerProxy extends ProxyBase implements MediationAdapterListener {
    MediationAdapterListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(errorCode);
        sendTransaction(3, data);
    }

    /**
     * The events without arguments are told apart only by their codes: 1 loaded, 2 clicked, 6
     * opened, 5 closed and 8 impression.
     */
    @Override
    public final void onAdLoaded() throws RemoteException {
        sendTransaction(1, obtainData());
    }

    /**
     * The video controller goes in as a strong binder ahead of the info string, and the receiver
     * has to read them in that order.
     */
    @Override
    public final void onAdLoadedWithInfo(VideoController videoController, String info) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeStrongInterface(data, videoController);
        data.writeString(info);
        sendTransaction(10, data);
    }

    @Override
    public final void onAdClicked() throws RemoteException {
        sendTransaction(2, obtainData());
    }

    /**
     * Differs from onAdFailedToLoad only in its code (22 rather than 3) and in the trailing
     * message string.
     */
    @Override
    public final void onAdFailedToLoadWithMessage(int errorCode, String message) throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(errorCode);
        data.writeString(message);
        sendTransaction(22, data);
    }

    @Override
    public final void onAdOpened() throws RemoteException {
        sendTransaction(6, obtainData());
    }

    @Override
    public final void onAdFailedWithError(zze error) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeTypedObject(data, error);
        sendTransaction(23, data);
    }

    /**
     * value is written before extra. Swapping the two writes would hand the receiver the strings
     * reversed.
     */
    @Override
    public final void onAdMetadata(String value, String extra) throws RemoteException {
        Parcel data = obtainData();
        data.writeString(value);
        data.writeString(extra);
        sendTransaction(9, data);
    }

    @Override
    public final void onAdClosed() throws RemoteException {
        sendTransaction(5, obtainData());
    }

    @Override
    public final void onAdImpression() throws RemoteException {
        sendTransaction(8, obtainData());
    }
}
