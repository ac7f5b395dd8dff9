// Stand-in for com.google.android.ump.ConsentRequestParameters: under-age tag and debug settings.
package E2;

public class d_2 {
    final boolean underAgeOfConsent;
    final E2.a_2 debugSettings;

    private d_2(boolean underAgeOfConsent, E2.a_2 debugSettings) {
        this.underAgeOfConsent = underAgeOfConsent;
        this.debugSettings = debugSettings;
    }

    /** ~ ConsentRequestParameters.Builder. */
    public static class a_2 {
        private boolean underAgeOfConsent;
        private E2.a_2 debugSettings;

        /** ~ setTagForUnderAgeOfConsent. */
        public a_2 c(boolean underAge) {
            underAgeOfConsent = underAge;
            return this;
        }

        /** ~ setConsentDebugSettings. */
        public a_2 b(E2.a_2 settings) {
            debugSettings = settings;
            return this;
        }

        public d_2 a() {
            return new d_2(underAgeOfConsent, debugSettings);
        }
    }
}
