// Stand-in for com.google.android.ump.ConsentRequestParameters: under-age tag and debug settings are not kept.
package E2;

public class d_2 {
    private d_2() {
    }

    /** ~ ConsentRequestParameters.Builder. */
    public static class a_2 {
        /** ~ setTagForUnderAgeOfConsent. */
        public a_2 c(boolean underAge) {
            return this;
        }

        /** ~ setConsentDebugSettings. */
        public a_2 b(E2.a_2 settings) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
