/*
 * Exercises MainActivity's options menu and the dialogs and rows that hand data to other apps.
 * Results come either from scan(), which answers the scanner request with a byte array under the
 * "barcode" extra, or from onReadResult() with a hand-built TicketResult. In both cases the main
 * looper must be drained before anything is shown. Outgoing data is checked on the intents the
 * activity starts, mostly the one wrapped in a chooser. Their text carries the raw data log:
 * "[Barcode]" followed by the scanned bytes in hex, so UNKNOWN appears as 4142…54.
 */
package de.allator.ticketreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.allator.ticketreader.async.ResultEntry;
import de.allator.ticketreader.async.TicketResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The menu items and dialogs of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /** An unknown code: one hex page with an e-mail row. */
    static final byte[] UNKNOWN = "ABCDEFGHIJKLMNOPQRST".getBytes();

    /** Scans the code through the scan button and waits until its result is shown. */
    static void scan(MainActivity a, byte[] code) throws Exception {
        ShadowActivity sa = shadowOf(a);
        // With the camera permission already granted, the click starts the scanner activity
        // directly, as the next line expects.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        a.findViewById(R.id.btn_scan).performClick();
        // Feeds RESULT_OK back to the exact intent the activity started for a result.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("barcode", code));
        // Cleared so the next started activity checked by a test is one started after the scan.
        sa.clearNextStartedActivities();
        // Waits for the barcode task as shown() does in CardReadingTest, then lets its result
        // reach the UI.
        a.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent inside the next started chooser. */
    static Intent chosen(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Unwraps the intent the user would pick a target for; the assert above fails if the
        // activity started something other than a chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling runs whatever the button handler posted, such as showing pages again or starting
        // an intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareSendsTheTextOfAllPagesOnlyAfterAResult() throws Exception {
        MainActivity a = MainActivityTest.start();
        shadowOf(a).clickMenuItem(R.id.menu_share_ticket);
        // Without a result, share starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        scan(a, UNKNOWN);
        shadowOf(a).clickMenuItem(R.id.menu_share_ticket);
        Intent send = chosen(a);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is each row as "label: value" on its own line, then the info text and a final
        // newline.
        assertEquals("Unbekanntes Ticket: Rohdaten per E-Mail senden\nBeschreibung: 4142434445464748494A4B4C4D4E4F5051525354\n"
                + a.getString(R.string.text_info) + "\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void improvedReadingSendsTheApduLogOfTheLastRead() throws Exception {
        MainActivity a = MainActivityTest.start();
        scan(a, UNKNOWN);
        shadowOf(a).clickMenuItem(R.id.menu_action_improved_reading);
        Intent send = chosen(a);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Improved reading sends only the raw data log of the last read, not the page text.
        assertEquals("[Barcode] 4142434445464748494A4B4C4D4E4F5051525354\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void readErrorIsRecordedAndMailedWithLogAndStackTrace() throws Exception {
        // Collection is switched off first so the assertion below shows that start() turns it back
        // on.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        MainActivity a = MainActivityTest.start();
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        // "#UT02X" is shorter than its header, so the barcode task fails while building its
        // result.
        scan(a, "#UT02X".getBytes()); // too short for its header
        // The failure is reported through Crashlytics, which logs it with its throwable.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.throwable != null));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent mail = chosen(a);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail text is the instruction, the raw log with the six scanned bytes in hex, a blank
        // line, then the stack trace.
        assertTrue(text, text.startsWith(a.getString(R.string.text_email_instruction) + "[Barcode] 235554303258\n\n"));
        assertTrue(text, text.contains("at de.allator.ticketreader.async.BarcodeTask.buildResult"));
    }

    @Test
    public void retryShowsThePagesAgainAndSendSendsTheRawData() throws Exception {
        MainActivity a = MainActivityTest.start();
        // A hand-made result with one page, a two-line raw log and an error message, shown without
        // any card or scan.
        TicketResult result = new TicketResult();
        ResultEntry page = result.addSection("Seite");
        page.labels.add("L");
        page.values.add("V");
        result.addRawData(new ApduLogEntry("> 00A4"));
        result.addRawData(new ApduLogEntry("<", new byte[] {(byte) 0x6A, (byte) 0x82}));
        result.errorMessage = "Karte entfernt";
        a.onReadResult(result);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The error dialog ends with " : " and the result's error message.
        assertTrue(shadowOf(d).getMessage().toString().endsWith(" : Karte entfernt"));
        a.onBackPressed();
        // Back hides the pages while the dialog object stays available.
        assertEquals(View.GONE, a.findViewById(R.id.viewpager2).getVisibility());
        click(d, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewpager2).getVisibility());
        ListView lv = a.findViewById(R.id.lv_ticket);
        // The list adapter's items are the row values, so the first item is "V".
        assertEquals("V", lv.getAdapter().getItem(0));
        // Shown again because the retry click closed it.
        d.show();
        click(d, AlertDialog.BUTTON_POSITIVE);
        // Each raw log line is its prefix followed by the bytes in hex, so the byte entry prints
        // as "< 6A82".
        assertTrue(chosen(a).getStringExtra(Intent.EXTRA_TEXT).endsWith("> 00A4\n< 6A82\n"));
    }

    @Test
    public void emailRowSendsTheRawDataToTheAuthor() throws Exception {
        MainActivity a = MainActivityTest.start();
        scan(a, UNKNOWN);
        ListView lv = a.findViewById(R.id.lv_ticket);
        // The unknown code's first row is a click action rather than a plain value.
        assertTrue(lv.getAdapter().getItem(0) instanceof ActionItem.ClickAction);
        lv.performItemClick(null, 0, 0);
        Intent mail = chosen(a);
        // The mail uses SENDTO with the address from the string resource as first recipient, and
        // its text is the resource text followed by the raw log.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(a.getString(R.string.email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(a.getString(R.string.email_text) + "[Barcode] 4142434445464748494A4B4C4D4E4F5051525354\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsHtmlWithClickableLinks() throws Exception {
        MainActivity a = MainActivityTest.start();
        shadowOf(a).clickMenuItem(R.id.menu_action_about);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = d.findViewById(android.R.id.message);
        // LinkMovementMethod is what makes the links in the HTML text react to taps.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        // The first link in the about text points to the web page resource.
        assertEquals(a.getString(R.string.webpage_uri), links[0].getURL());
    }

    @Test
    public void homeAndPrivacyOpenTheirPagesOrSayThereIsNoBrowser() throws Exception {
        MainActivity a = MainActivityTest.start();
        shadowOf(a).clickMenuItem(R.id.menu_action_home);
        // With no app resolving the URL, an error dialog is shown and no activity is started.
        assertEquals(a.getString(R.string.error_no_browser), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Registers one fake browser for both page URLs so that each menu item can resolve its
        // intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        for (int uri : new int[] {R.string.webpage_uri, R.string.webpage_datenschutzerklaerung_uri}) {
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(a.getString(uri))), browser);
        }
        shadowOf(a).clickMenuItem(R.id.menu_action_home);
        assertEquals(a.getString(R.string.webpage_uri), shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(a).clickMenuItem(R.id.menu_action_privacy);
        assertEquals(a.getString(R.string.webpage_datenschutzerklaerung_uri), shadowOf(a).getNextStartedActivity().getDataString());
    }
}
