// Stand-in for androidx.preference.SwitchPreferenceCompat: wraps a framework two-state preference (SwitchPreference, CheckBoxPreference).
package androidx.preference;

import android.preference.TwoStatePreference;

public class SwitchPreferenceCompat extends Preference {
    SwitchPreferenceCompat(TwoStatePreference preference) {
        super(preference);
    }
}
