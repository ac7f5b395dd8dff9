/*
 * Callbacks through which an adapter reports loading, showing, clicks and failures of an ad,
 * possibly to a listener in another process.
 */
package ads.mediation;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

/**
 * Interface of the IMediationAdapterListener callbacks
 */
public interface MediationAdapterListener extends IInterface {
    void onAdLoaded() throws RemoteException;

    void onAdClicked() throws RemoteException;

    void onAdFailedToLoad(int errorCode) throws RemoteException;

    void onAdClosed() throws RemoteException;

    void onAdOpened() throws RemoteException;

    void onAdImpression() throws RemoteException;

    void onAdMetadata(String value, String extra) throws RemoteException;

    /**
     * The controller travels as its binder, followed by the info string.
     */
    void onAdLoadedWithInfo(VideoController videoController, String info) throws RemoteException;

    void onAdFailedToLoadWithMessage(int errorCode, String message) throws RemoteException;

    /**
     * Sent as a typed object: a presence int, then its fields.
     */
    void onAdFailedWithError(zze error) throws RemoteException;
}
