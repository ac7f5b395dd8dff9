// Stand-in for androidx.preference.PreferenceFragmentCompat: hosts a framework PreferenceFragment as child and hands out androidx wrappers of its preferences.
package androidx.preference;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public abstract class PreferenceFragmentCompat extends Fragment {
    private Host host;
    /** One wrapper a key, so hidden preferences stay findable and keep their state. */
    private final Map<String, Preference> wrappers = new HashMap<>();

    /** The framework fragment that inflates and shows the preferences. */
    public static class Host extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceFragmentCompat owner = (PreferenceFragmentCompat) getParentFragment();
            owner.host = this;
            owner.onCreatePreferences(savedInstanceState, null);
        }
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the child fragment manager brings back the Host by itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(android.R.id.list_container, new Host()).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(android.R.id.list_container);
        return frame;
    }

    /** Inflates the XML; the Host passes no key, so the whole screen shows. */
    public void setPreferencesFromResource(int preferencesResId, String key) {
        wrappers.clear();
        host.addPreferencesFromResource(preferencesResId);
    }

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        Preference wrapper = wrappers.get(key.toString());
        if (wrapper == null) {
            android.preference.Preference p = host.findPreference(key);
            if (p == null) return null;
            wrapper = p instanceof TwoStatePreference ? new SwitchPreferenceCompat((TwoStatePreference) p) : new Preference(p);
            wrappers.put(key.toString(), wrapper);
        }
        return (T) wrapper;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return context;
    }
}
