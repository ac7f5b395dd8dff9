package de.allator.ticketreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Hosts SettingsFragment. Started with the impressum action, it shows the impressum dialog
 * instead.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Resets the consent state of the UMP SDK for the given context.
     */
    static void resetCache(Context context) {
        UserMessagingPlatform.getConsentInformation(context).reset();
    }

    /**
     * Skips values that are already Spanned, so calling this twice does not parse the text again;
     * a null value is left alone.
     */
    private static void convertSummaryToHtml(SwitchPreferenceCompat preference) {
        if (!(preference.getSummary() instanceof Spanned)) {
            CharSequence s = preference.getSummary();
            if (s != null)
                preference.setSummary(Html.fromHtml(s.toString(), Html.FROM_HTML_MODE_COMPACT));
        }
    }

    private void showImpressumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_activity_info); // Titel
        builder.setMessage(Html.fromHtml(getString(R.string.impressum_html), Html.FROM_HTML_MODE_COMPACT)); // Text
        builder.setNeutralButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming closes the dialog and finishes the whole activity.
                dialog.cancel();
                SettingsActivity.this.finish();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        // The message view is looked up after show(). If it is not found, the links in the text
        // stay unclickable.
        TextView view = dialog.findViewById(android.R.id.message);
        if (view != null) view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()) // settings fragment to show
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so the dialog comes back whenever the activity restarts with
        // this intent.
        if (getIntent() != null && "de.allator.ticketreader.impressum".equals(getIntent().getAction())) {
            showImpressumDialog();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Hook if the transaction log setting is changed.
         *
         * @param preference the changed preference
         * @param newValue   the new value
         * @return return <code>false</code> if the new setting should not be accepted.
         */
        private boolean onTransactionLogChanged(Preference preference, Object newValue) {
            // Only the Boolean.TRUE instance counts as on; any other value takes the else branch.
            if (newValue == Boolean.TRUE) {
                findPreference("prefs_read_extended_transaction_log").setVisible(true); // Aktiveren
            } else {
                findPreference("prefs_read_extended_transaction_log").setVisible(false); // Deaktivieren
            }
            // Returning true accepts the change in every case.
            return true;
        }

        /**
         * Hook if Ads shall be enabled (GDPR).
         *
         * @param preference the changed preference
         * @param newValue   the new value
         * @return return <code>false</code> if the new setting should not be accepted.
         */
        private boolean onAdsEnabled(Preference preference, Object newValue) {
            // Only turning ads on resets the consent cache; turning them off leaves it alone.
            if (newValue == Boolean.TRUE) {
                resetCache(requireContext());
            }
            return true;
        }

        /**
         * Hook if Ads settings are changed (GDPR).
         *
         * @param preference the changed preference
         * @param newValue   the new value
         * @return return <code>false</code> if the new setting should not be accepted.
         */
        private boolean onAdsPreferenceChanged(Preference preference, Object newValue) {
            resetCache(getContext());
            return true;
        }

        /**
         * Hook if Crashlytic settings are changed.
         *
         * @param preference the changed preference
         * @param newValue   the new value
         * @return return <code>false</code> if the new setting should not be accepted.
         */
        private static boolean onCrashlyticsChanged(Preference preference, Object newValue) {
            // Errors are only logged, and the change is still accepted.
            try {
                FirebaseCrashlytics.getInstance().
                        setCrashlyticsCollectionEnabled(newValue == Boolean.TRUE);
            } catch (Exception e) {
                Log.e("TicketReader", "Error Settings", e);
            }
            return true;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey); // Grundlage für die Einstellungen
            // Setup Hooks

            findPreference("prefs_read_transaction_log")
                    .setOnPreferenceChangeListener((pref, newValue) -> onTransactionLogChanged(pref, newValue));

            // GDPR settings summary and hooks
            SwitchPreferenceCompat p = findPreference("prefs_enable_ads"); // Summary auf HTML-Text ändern
            p.setOnPreferenceChangeListener((pref, newValue) -> onAdsEnabled(pref, newValue));
            convertSummaryToHtml(p);

            findPreference("prefs_enable_ads").setOnPreferenceChangeListener((pref, newValue) -> onAdsPreferenceChanged(pref, newValue));

            SwitchPreferenceCompat crashlytics = findPreference("prefs_enable_crashlytics"); // Summary auf HTML-Text ändern
            crashlytics.setOnPreferenceChangeListener((preference, newValue) -> onCrashlyticsChanged(preference, newValue));
            convertSummaryToHtml(crashlytics);

            // NFC-Einstellungen anzeigen
            Preference nfcPrefs = findPreference("prefs_opensettings");
            // Skipped when the key is missing from the loaded preferences; otherwise q0 gets
            // whether the device reports NFC.
            if (nfcPrefs != null)
                nfcPrefs.setVisible(requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC));
        }
    }
}
