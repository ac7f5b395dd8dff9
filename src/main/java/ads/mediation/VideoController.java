package ads.mediation;

import android.os.IInterface;

/**
 * Binder interface of the IVideoController; no method is called on it here.
 */
public interface VideoController extends IInterface {
}
