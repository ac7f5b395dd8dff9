/*
 * Starts MainActivity on a Robolectric device faked to have NFC and a camera, and checks the NFC
 * status line after start-up. start() is shared by the other test classes. Features, permission
 * and NFC state must be set before the activity is built. awaitReader() then idle() must run in
 * that order: the first waits for the start-up task that loads the reference data, the second
 * handles what that task posted to the main looper.
 */
package de.allator.ticketreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity and waits until the start-up task has loaded the reference data. */
    static MainActivity start() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Set before setup() so the activity already sees these features when it is created.
        pm.setSystemFeature(PackageManager.FEATURE_NFC, true);
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // NFC is a normal permission, granted at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.NFC);
        // The adapter must be switched on for the status to read as ready.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Blocks until the reference data is loaded; a test that reads a card before this point
        // could race the start-up task.
        activity.awaitReader();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startLoadsReferenceDataWithoutErrors() throws Exception {
        MainActivity activity = start();
        TextView status = activity.findViewById(R.id.txt_nfc_status);
        // Ready status and a visible scan button are the expected state after a clean start.
        assertEquals(activity.getString(R.string.nfc_status_ready), status.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_scan).getVisibility());
        // Any throwable logged under the app's tag during start-up fails the test, with the
        // message shown.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TicketReader")) {
            assertTrue(item.msg + ": " + item.throwable, item.throwable == null);
        }
        // NFC present but switched off: not ready once start-up has ended either.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
        // A second activity is built after disabling the adapter, because the status is set during
        // start-up.
        MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
        off.awaitReader();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(off.getString(R.string.nfc_status_unavailable),
                ((TextView) off.findViewById(R.id.txt_nfc_status)).getText().toString());
    }
}
