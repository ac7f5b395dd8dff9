// Stand-in for com.google.android.ump.ConsentDebugSettings: the hashed ids of test devices.
package E2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    final List<String> testDeviceIds;

    private a_2(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    /** ~ ConsentDebugSettings.Builder. */
    public static class a_3 {
        private final List<String> testDeviceIds = new ArrayList<>();

        public a_3(Context context) {
        }

        /** ~ addTestDeviceHashedId. */
        public a_3 a(String hashedId) {
            testDeviceIds.add(hashedId);
            return this;
        }

        public a_2 b() {
            return new a_2(new ArrayList<>(testDeviceIds));
        }
    }
}
