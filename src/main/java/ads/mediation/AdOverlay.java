/*
 * Lifecycle, state and activity callbacks of an ad overlay, made as binder calls across processes,
 * so each one can throw RemoteException. AdOverlayStub.asInterface returns the local object
 * in-process, or else a proxy that sends each method under its own transaction code.
 */
package ads.mediation;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Interface of the IAdOverlay methods
 */
public interface AdOverlay extends IInterface {
    void onCreate(Bundle bundle) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onDestroyed() throws RemoteException;

    void onPausePlayback() throws RemoteException;

    /**
     * The remote side may write state back into the bundle.
     */
    void saveState(Bundle bundle) throws RemoteException;

    void onUserLeave() throws RemoteException;

    void onResumePlayback() throws RemoteException;

    void onBackground() throws RemoteException;

    void onDestroy() throws RemoteException;

    /**
     * The answer comes back as an int in the reply, and any nonzero value means true.
     */
    boolean isVisible() throws RemoteException;

    void onActivityResult(int requestCode, int resultCode, Intent intent) throws RemoteException;

    void onAttachedView(IObjectWrapper objectWrapper) throws RemoteException;

    void onRestart() throws RemoteException;

    /**
     * The request code is written first, then each array with its own length.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) throws RemoteException;
}
