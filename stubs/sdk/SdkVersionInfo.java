// Stand-in for the ads SDK's version info binder interface; it only travels as a binder.
package sdk;

import android.os.IInterface;

public interface SdkVersionInfo extends IInterface {
}
