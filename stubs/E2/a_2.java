// Stand-in for com.google.android.ump.ConsentDebugSettings: the test device ids are not kept.
package E2;

import android.content.Context;

public class a_2 {
    private a_2() {
    }

    /** ~ ConsentDebugSettings.Builder. */
    public static class a_3 {
        public a_3(Context context) {
        }

        /** ~ addTestDeviceHashedId. */
        public a_3 a(String hashedId) {
            return this;
        }

        public a_2 b() {
            return new a_2();
        }
    }
}
