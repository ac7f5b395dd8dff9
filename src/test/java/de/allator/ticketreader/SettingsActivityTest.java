/*
 * Opens SettingsActivity under Robolectric and drives its preference list as a user would, by
 * clicking list positions found through preference keys. open() takes the ListView from a
 * preference fragment nested inside the activity's content fragment, so the tests depend on that
 * nesting. find() and click() look at the list as currently shown, which changes when a switch
 * hides or reveals other entries. Outcomes are checked in the default SharedPreferences, the
 * Crashlytics collection flag, the consent_state preferences file, and the intents and dialogs the
 * screen starts.
 */
package de.allator.ticketreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, clicked through its list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static ListView open(Intent intent) {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Content fragment, then its child fragment in list_container, then that fragment's
        // ListView.
        return s.getFragmentManager().findFragmentById(android.R.id.content).getChildFragmentManager()
                .findFragmentById(android.R.id.list_container).getView().findViewById(android.R.id.list);
    }

    static ListView open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    /** The position of the preference with this key in the shown list, or -1. */
    static int find(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Assumes every adapter item is a framework Preference; a non-matching key leaves the
            // loop and returns -1.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) return i;
        }
        return -1;
    }

    static void click(ListView list, String key) {
        int position = find(list, key);
        // The key must be shown, since a position of -1 is passed on unchecked.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void everySwitchPersistsWhereTheCodeReadsIt() throws Exception {
        ListView list = open();
        ListAdapter adapter = list.getAdapter();
        int switches = 0;
        // Walks from the end: a click that adds or removes entries only shifts positions after it,
        // and those have already been visited.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (adapter.getItem(i) instanceof TwoStatePreference) {
                TwoStatePreference p = (TwoStatePreference) adapter.getItem(i);
                boolean was = p.isChecked();
                list.performItemClick(null, i, i);
                // Uses the old state as the default, so a switch whose click stores nothing fails
                // the assertion.
                assertEquals(p.getKey(), !was, prefs().getBoolean(p.getKey(), was));
                switches++;
            }
        }
        // The number of switches the screen shows in this setup; a switch added or removed in the
        // layout must change it.
        assertEquals(10, switches);
        MainActivity a = MainActivityTest.start();
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // With every switch flipped, the scan button starts NewBarcodeScannerActivity.
        a.findViewById(R.id.btn_scan).performClick();
        assertEquals(de.allator.ticketreader.barcodescanner.NewBarcodeScannerActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void transactionLogSwitchShowsAndHidesTheExtendedLog() {
        ListView list = open();
        click(list, "prefs_read_transaction_log");
        // Turning the log off removes the extended log entry from the list.
        assertEquals(-1, find(list, "prefs_read_extended_transaction_log"));
        click(list, "prefs_read_transaction_log");
        // Turning it back on shows the extended entry again at position 2.
        assertEquals(2, find(list, "prefs_read_extended_transaction_log"));
    }

    @Test
    public void nfcSettingsShowOnlyWithNfc() {
        // Each open() builds a new activity, so the NFC feature set between the calls decides
        // whether the NFC settings entry is listed.
        assertEquals(-1, find(open(), "prefs_opensettings"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertTrue(find(open(), "prefs_opensettings") > 0);
    }

    @Test
    public void crashlyticsSwitchTurnsCollectionOffAndOn() {
        // Starts from enabled so that the first click must turn collection off.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        ListView list = open();
        click(list, "prefs_enable_crashlytics");
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        click(list, "prefs_enable_crashlytics");
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
    }

    @Test
    public void adsSwitchResetsTheConsent() {
        SharedPreferences consent = RuntimeEnvironment.getApplication().getSharedPreferences("consent_state", 0);
        // A stored consent value that the ads switch must clear.
        consent.edit().putBoolean("can_request_ads", false).commit();
        click(open(), "prefs_enable_ads");
        assertFalse(prefs().getBoolean("prefs_enable_ads", true));
        // Switching ads off empties the whole consent_state file, not only this key.
        assertTrue(consent.getAll().isEmpty());
    }

    @Test
    public void impressumEntryOpensTheDialogWhoseOkClosesTheScreen() {
        ListView list = open();
        click(list, "prefs_impressum");
        // The impressum entry starts an intent that resolves back to SettingsActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // Launching SettingsActivity with that intent opens the info dialog instead of the list.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.title_activity_info), shadowOf(d).getTitle().toString());
        // The neutral button closes the dialog and finishes the activity.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.isFinishing());
        assertFalse(d.isShowing());
    }
}
