// Stand-in for the Play services object wrapper binder interface; it only travels as a binder.
package wrapper;

import android.os.IBinder;
import android.os.IInterface;

public interface IObjectWrapper extends IInterface {
    String DESCRIPTOR = "wrapper.IObjectWrapper";

    final class Stub {
        private Stub() {
        }

        /** Null for a null binder, the local wrapper in-process, otherwise a wrapper around the binder. */
        public static IObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IObjectWrapper ? (IObjectWrapper) local : () -> binder;
        }
    }
}
