// Stand-in for com.google.android.gms.ads.AdRequest: carries network extras; nothing is sent anywhere.
package k1;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class g_2 {
    final Map<Class<?>, Bundle> networkExtras;

    private g_2(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /** ~ AdRequest.Builder. */
    public static class a_2 {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        /** ~ addNetworkExtrasBundle. */
        public a_2 b(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter, extras);
            return this;
        }

        /** ~ build. */
        public g_2 g() {
            return new g_2(new HashMap<>(networkExtras));
        }
    }
}
