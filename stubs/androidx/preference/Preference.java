// Stand-in for androidx.preference.Preference: wraps a framework android.preference.Preference of the settings screen.
package androidx.preference;

import android.preference.PreferenceGroup;

public class Preference {
    /** Called with the new value before it is kept; returning false drops it. */
    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    final android.preference.Preference preference;
    /** The group this preference was taken out of while hidden, or null while it is shown. */
    private PreferenceGroup hiddenFrom;

    Preference(android.preference.Preference preference) {
        this.preference = preference;
    }

    /** Replaces any listener set before. */
    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        preference.setOnPreferenceChangeListener(listener == null ? null
                : (p, newValue) -> listener.onPreferenceChange(this, newValue));
    }

    /** A hidden preference is taken out of its group and put back in its old place. */
    public void setVisible(boolean visible) {
        if (visible && hiddenFrom != null) {
            hiddenFrom.addPreference(preference);
            hiddenFrom = null;
        } else if (!visible && hiddenFrom == null && preference.getParent() != null) {
            hiddenFrom = preference.getParent();
            hiddenFrom.removePreference(preference);
        }
    }

    public CharSequence getSummary() {
        return preference.getSummary();
    }

    public void setSummary(CharSequence summary) {
        preference.setSummary(summary);
    }
}
