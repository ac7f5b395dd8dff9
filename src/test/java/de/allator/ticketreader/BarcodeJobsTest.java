/*
 * Drives barcode reading end to end from the activity's entry points: the open-file menu with its
 * document picker, the built-in and the Google camera scanners, and the RCT2 detail view opened
 * from a result row. Pictures come from Barcodes.png. For the scanners, the PNG's path is stored
 * in the CameraXSource.CAMERA_IMAGE preference before the scan starts. startScanner and finishScan
 * split one scan so a test can act inside the scanner in between, and scan joins them. After each
 * read, Barcodes.settle waits for the work, and Barcodes.pages turns the shown pages into text for
 * the assertions.
 */
package de.allator.ticketreader;

import static de.allator.ticketreader.Barcodes.pages;
import static de.allator.ticketreader.Barcodes.png;
import static de.allator.ticketreader.Barcodes.record;
import static de.allator.ticketreader.Barcodes.settle;
import static de.allator.ticketreader.Barcodes.uic;
import static de.allator.ticketreader.testutil.VdvTestCa.cat;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;

import com.google.mlkit.vision.camera.CameraXSource;

import de.allator.ticketreader.barcodescanner.BarcodeScannerActivity;
import de.allator.ticketreader.barcodescanner.NewBarcodeScannerActivity;
import de.allator.ticketreader.testutil.VdvTestCa;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

/** The barcode jobs from their start: the menu's file, both camera scanners, the detail view. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeJobsTest {

    /**
     * Shared with BarcodeTaskTest: one U_HEAD and one 0080ID record. record() prefixes each body
     * with a 12-byte header whose length counts the header itself. So the 18-character name body
     * gets 0030, and the 36-character head body gets 0048.
     */
    static final byte[] UIC_RECORDS = cat(
            record("U_HEAD", "01", "1080" + "TESTTICKET0000000001" + "010220241230"),
            record("0080ID", "01", "09Erika Mustermann"));

    /** Opens file through the menu's document picker. */
    static void openFile(MainActivity a, File file) throws Exception {
        // Clicking the menu item must start a picker for a result, which the next line takes.
        shadowOf(a).clickMenuItem(R.id.menu_action_open_file);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The shadow matches the picker intent to its request code and delivers the file: URI as
        // the picked document.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(a);
    }

    /** Points the camera at payload (none: null), presses the scan button, runs the scanner started. */
    static Activity startScanner(MainActivity a, boolean google, byte[] payload) throws Exception {
        // The values are committed before the click because they decide which scanner is used and
        // which picture it gets at scan time.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("prefs_barcode_google", google)
                .putString(CameraXSource.CAMERA_IMAGE, payload == null ? "" : png(payload).getPath()).commit();
        // Checked before the click because only a scan without camera permission asks for it. Once
        // the permission is granted in the shadow application, later scans in the same test start
        // the scanner directly.
        boolean allowed = a.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        a.findViewById(R.id.btn_scan).performClick();
        if (!allowed) { // the first scan asks for the camera
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // Delivers the grant as the system would after the permission dialog, so the activity
            // can go on and start the scanner.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        Class<? extends Activity> type = google ? NewBarcodeScannerActivity.class : BarcodeScannerActivity.class;
        // The google flag decides which scanner class the activity must have started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the scanner is built here with that
        // intent and set up. Idling the main looper then lets it process the picture.
        Activity scanner = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    /** Hands the scanner's result back to the main activity and waits for the read. */
    static ShadowActivity finishScan(MainActivity a, Activity scanner) throws Exception {
        ShadowActivity s = shadowOf(scanner);
        // A scanner that has not finished has no result to hand back, so the test fails here
        // instead of passing on a stale code.
        assertTrue(scanner.isFinishing());
        // The scanner's own intent is the one the main activity started, so the shadow finds the
        // request code from it.
        shadowOf(a).receiveResult(scanner.getIntent(), s.getResultCode(), s.getResultIntent());
        settle(a);
        return s;
    }

    static ShadowActivity scan(MainActivity a, boolean google, byte[] payload) throws Exception {
        return finishScan(a, startScanner(a, google, payload));
    }

    @Test
    public void openFileShowsTheUicTicketOfThePicture() throws Exception {
        MainActivity a = MainActivityTest.start();
        // Without the trusted key, the signature could only be reported as not checkable.
        Barcodes.trustUicKey(a.awaitReader());
        openFile(a, png(uic("#UT01", UIC_RECORDS)));
        String pages = pages(a);
        // The trailing newline ensures the format line ends right after the format name.
        assertTrue(pages, pages.contains("Ticketformat: UIC 918.3\n"));
        assertTrue(pages, pages.contains("Signatur gültig: Test UIC Key"));
        assertTrue(pages, pages.contains("Identifikation: Personalausweis Erika Mustermann"));
    }

    @Test
    public void builtInScannerReturnsTheVdvBarcodeItReads() throws Exception {
        MainActivity a = MainActivityTest.start();
        // Tag bytes followed by the name in ISO-8859-1; the name must come back on the page.
        byte[] tags = cat(new byte[]{(byte) 0xDB, 15, 1, 0x19, (byte) 0x80, 0x03, 0x15}, "Mustermann".getBytes(ISO_8859_1));
        // 120 bytes of ticket data, signed under the first test authority.
        byte[] barcode = VdvTestCa.signBarcode(Barcodes.vdvTicket(120, tags), VdvTestCa.CARS[0]);
        ShadowActivity scanner = scan(a, false, barcode);
        assertEquals(1, ShadowToast.shownToastCount()); // one camera analysed the picture once
        assertEquals(Activity.RESULT_OK, scanner.getResultCode());
        // The scanner passes the exact raw bytes it read in the barcode extra.
        assertArrayEquals(barcode, scanner.getResultIntent().getByteArrayExtra("barcode"));
        String pages = pages(a);
        assertTrue(pages, pages.contains("Name: Mustermann"));
        assertTrue(pages, pages.contains("VDV 0101"));
    }

    @Test
    public void googleScannerReturnsTheUicBarcodeItReads() throws Exception {
        MainActivity a = MainActivityTest.start();
        // No key is trusted in this test, so only the format and content are checked, not the
        // signature.
        byte[] barcode = uic("#UT02", UIC_RECORDS);
        ShadowActivity scanner = scan(a, true, barcode);
        assertArrayEquals(barcode, scanner.getResultIntent().getByteArrayExtra("barcode"));
        String pages = pages(a);
        assertTrue(pages, pages.contains("Ticketformat: UIC 918.9\n"));
        assertTrue(pages, pages.contains("Identifikation: Personalausweis Erika Mustermann"));
    }

    @Test
    public void detailRowOfTheLayoutOpensTheRct2ViewThatDrawsItsLines() throws Exception {
        MainActivity a = MainActivityTest.start();
        // The added U_TLAY record holds an RCT2 layout with two text fields, MÜNCHEN and
        // AB\nCDEFGH; the second has an embedded newline.
        openFile(a, png(uic("#UT01", cat(UIC_RECORDS,
                record("U_TLAY", "01", "RCT2   2" + "0713" + "0120" + "0" + "0007MÜNCHEN" + "1001" + "0305" + "0" + "0009AB\nCDEFGH")))));
        ListView rows = a.findViewById(R.id.lv_ticket);
        // The loop below looks for the row whose adapter item prints as the open-ticket-view
        // label.
        int row = 0;
        while (!"Ticketansicht öffnen".equals(String.valueOf(rows.getAdapter().getItem(row)))) row++;
        rows.performItemClick(null, row, row);
        // The detail view is started without a result, so it is taken from the plain
        // started-activity queue.
        Intent detail = shadowOf(a).getNextStartedActivity();
        RCT2Activity rct2 = Robolectric.buildActivity(RCT2Activity.class, detail).setup().get();
        View view = rct2.findViewById(R.id.ticketview);
        // A fixed layout size keeps the drawn positions checked below fixed.
        view.layout(0, 0, 780, 190);
        List<String> drawn = new ArrayList<>();
        // The fake canvas records each text together with its rounded position. The range overload
        // forwards its substring to the plain overload, so text reaches the list whichever
        // overload the view calls.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                drawText(text.substring(start, end), x, y, paint);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text + "@" + Math.round(x) + "," + Math.round(y));
            }
        });
        // containsAll ignores order and extra entries. The second field is drawn wrapped: AB with
        // its newline, then CDEFG, then H, each 10 units lower than the last.
        assertTrue(drawn.toString(), drawn.containsAll(List.of("MÜNCHEN@130,80", "AB\n@10,110", "CDEFG@10,120", "H@10,130")));
    }

    @Test
    public void openFileReportsAPictureWithoutBarcodeAndAFileNoImageAndDropsUnknownCodes() throws Exception {
        MainActivity a = MainActivityTest.start();
        File blank = File.createTempFile("blank", ".png"), text = File.createTempFile("text", ".txt");
        blank.deleteOnExit();
        text.deleteOnExit();
        // A new TYPE_BYTE_GRAY image is all black, so it holds no barcode.
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_BYTE_GRAY), "png", blank);
        openFile(a, blank);
        // A picture without a barcode is reported in a dialog.
        assertEquals("Kein Barcode gefunden.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Files.writeString(text.toPath(), "no picture");
        openFile(a, text);
        // For a file that does not decode as an image, the dialog names its URI.
        assertEquals("Not an image: " + Uri.fromFile(text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cleared so the null check below sees only what the next open shows.
        ShadowAlertDialog.reset();
        // A readable code with unknown content shows no dialog, keeps no read task and leaves the
        // tab layout hidden.
        openFile(a, png("Unknown kind of code".getBytes(ISO_8859_1)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(a.readTask);
        assertEquals(View.GONE, a.findViewById(R.id.tablayout).getVisibility());
    }

    @Test
    public void scannersCancelOnBackOrWithoutPictureAndTheScanButtonReturnsTheLastRead() throws Exception {
        MainActivity a = MainActivityTest.start();
        Activity builtIn = startScanner(a, false, null);
        // Pressing back cancels the built-in scanner.
        builtIn.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, finishScan(a, builtIn).getResultCode());
        // With no picture, the Google scanner finishes by itself with a cancelled result.
        assertEquals(Activity.RESULT_CANCELED, scan(a, true, null).getResultCode());
        assertNull(a.readTask);
        byte[] unknown = "Unknown kind of code".getBytes(ISO_8859_1);
        // With a picture of an unknown code, the built-in scanner stays open until its scan button
        // is pressed.
        builtIn = startScanner(a, false, unknown);
        assertFalse(builtIn.isFinishing());
        builtIn.findViewById(R.id.scan_button).performClick();
        finishScan(a, builtIn);
        String pages = pages(a);
        // An unknown payload still gets a page, with its raw bytes shown in hex.
        assertTrue(pages, pages.contains("Unbekanntes Ticket: Rohdaten per E-Mail senden\n"));
        assertTrue(pages, pages.contains(TicketDataUtils.toHex(unknown)));
    }
}
