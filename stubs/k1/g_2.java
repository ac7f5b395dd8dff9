// Stand-in for com.google.android.gms.ads.AdRequest: nothing is sent anywhere, network extras are not kept.
package k1;

import android.os.Bundle;

public class g_2 {
    private g_2() {
    }

    /** ~ AdRequest.Builder. */
    public static class a_2 {
        /** ~ addNetworkExtrasBundle. */
        public a_2 b(Class<?> adapter, Bundle extras) {
            return this;
        }

        /** ~ build. */
        public g_2 g() {
            return new g_2();
        }
    }
}
