/*
 * Runs a camera preview that scans Aztec barcodes with ML Kit and returns the raw bytes of the
 * first barcode whose header one of the ticket parsers accepts. startScanner builds the scanner
 * client and a CameraXSource bound to the preview view. onStart and onResume start that source.
 * onPause closes both resources and nulls them so the next resume rebuilds them, and onDestroy
 * closes whatever is still open. Each detection stores its bytes in barcodeData, which the scan
 * button can return even when no parser matched.
 */
package de.allator.ticketreader.barcodescanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;
import androidx.preference.PreferenceManager;

import de.allator.ticketreader.CrashReporter;
import de.allator.ticketreader.R;
import de.allator.ticketreader.db.TicketParser;
import de.allator.ticketreader.db.UicTicketParser;
import de.allator.ticketreader.handyticket.HandyTicketReader;
import de.allator.ticketreader.vdv.TicketBarcodeParser;
import de.allator.ticketreader.vdv.VdvEtsDecoder;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.camera.CameraSourceConfig;
import com.google.mlkit.vision.camera.CameraXSource;

import java.util.List;

/**
 * Ein Activity, um Barcodes zu scannen.
 */

public class BarcodeScannerActivity extends AppCompatActivity {
    /**
     * Surface that CameraXSource draws into; initViews sets it, so startScanner needs onCreate to
     * have run first.
     */
    PreviewView previewView;
    private BarcodeScanner barcodeScanner;
    private CameraXSource scannerController;

    /**
     * Raw bytes of the first barcode in the latest non-empty frame, overwritten even when no
     * ticket header matches; null until something is read, which onScanButtonClick treats as a
     * failed scan.
     */
    byte barcodeData[] = null;
    private Button scanButton;
    private TextView infoText;

    private void initViews() {
        infoText = findViewById(R.id.scan_info_text); // ohneOnClick
        previewView = findViewById(R.id.previewView);
        scanButton = findViewById(R.id.scan_button);
        scanButton.setOnClickListener(this::onScanButtonClick);
    }

    private void startScanner() {
        // Zoom callback passed to ML Kit when autozoom is on; it looks up the preview view and its
        // controller but returns false in every case, which ML Kit takes as the suggested zoom not
        // having been applied.
        ZoomSuggestionOptions.ZoomCallback onScaleListener = scale -> {
            PreviewView viewById = findViewById(R.id.previewView);
            if (viewById != null) {
                viewById.getController();
            }
            return false;
        };

        // Only Aztec codes are decoded; other formats in view are ignored.
        BarcodeScannerOptions.Builder scanConfigBuilder = new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_AZTEC);
        // Autozoom stays off unless the "prefs_barcode_autozoom" preference is true; it is read
        // each time the scanner is rebuilt, so a change takes effect on the next start.
        final boolean enableAutozoom = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefs_barcode_autozoom", false);
        if (enableAutozoom) {
            // ML Kit may suggest zoom ratios up to 4x through onScaleListener.
            final ZoomSuggestionOptions onScaleConfig = new ZoomSuggestionOptions.Builder(onScaleListener).setMaxSupportedZoomRatio(4.0f).build();
            scanConfigBuilder.setZoomSuggestionOptions(onScaleConfig).build();
        }
        final BarcodeScannerOptions scanConfig = scanConfigBuilder.build();
        // A new client is made on every start; onPause and onDestroy close it.
        barcodeScanner = BarcodeScanning.getClient(scanConfig);

        final OnSuccessListener<List<Barcode>> barcodeResultCallback = new OnSuccessListener<List<Barcode>>() {
            @Override
            public void onSuccess(List<Barcode> result) {
                handleBarcodes(result);
            }

            // Only the first barcode of a frame is examined; a match sets RESULT_OK with the bytes
            // under the "barcode" extra and finishes the activity.
            public void handleBarcodes(List<Barcode> barcodes) {
                if (!barcodes.isEmpty()) {
                    barcodeData = barcodes.get(0).getRawBytes();
                    // Barcodes with null raw bytes or with 16 bytes or fewer are skipped before
                    // any parser sees them.
                    if (barcodeData != null && barcodeData.length > 16) {
                        // The checks run left to right and stop at the first one that accepts, so
                        // later parsers are not called for data an earlier one recognizes.
                        if (HandyTicketReader.isHandyTicket(barcodeData)
                                || TicketBarcodeParser.isVdvBarcode(barcodeData)
                                || VdvEtsDecoder.isEtsBarcode(barcodeData)
                                || UicTicketParser.isVersion1Header(barcodeData)
                                || UicTicketParser.isVersion2Header(barcodeData)
                                || TicketParser.matchesHeader(barcodeData)) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("barcode", barcodeData);
                            Toast.makeText(BarcodeScannerActivity.this, R.string.valid_ticket_found, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                }
            }};

        // Every analysed frame yields a Task, and only a success listener is attached, so a failed
        // detection just gives no result for that frame; preview is requested at 1920x1080 from
        // the back camera.
        CameraSourceConfig controller = new CameraSourceConfig.Builder(this, barcodeScanner, result -> result.addOnSuccessListener(barcodeResultCallback))
                .setRequestedPreviewSize(1920, 1080)
                .setFacing(CameraSourceConfig.CAMERA_FACING_BACK).build();

        // Binds the camera source to previewView; frames are analysed only after start() is called
        // on it.
        scannerController = new CameraXSource(controller, previewView);
    }

    /**
     * Manual fallback: returns whatever was last read, even bytes no parser accepted; with nothing
     * read it shows a failure toast and finishes as cancelled.
     */
    private void onScanButtonClick(View view) {
        if (barcodeData != null) {
            Intent intent = new Intent();
            intent.putExtra("barcode", barcodeData);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this.getApplicationContext(), R.string.scan_failed, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        // Default result, so leaving through back or after a camera error reports cancellation to
        // the caller.
        setResult(RESULT_CANCELED);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The finally block makes super.onDestroy run even if closing either resource throws.
        try {
            if (barcodeScanner != null) barcodeScanner.close();
            if (scannerController != null) scannerController.close();
        } finally {
            super.onDestroy();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Nulling both references lets onResume see a null scannerController and build a fresh
        // scanner and camera source.
        if (barcodeScanner != null) barcodeScanner.close();
        barcodeScanner = null;
        if (scannerController != null) scannerController.close();
        scannerController = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart has started the scanner; only one that a pause has closed is started again.
        if (scannerController != null) return;
        // A SecurityException from building or starting the camera source is recorded and shown as
        // a toast; the activity stays open with no running scanner.
        try {
            startScanner();
            scannerController.start();
        } catch (SecurityException e) {
            CrashReporter.recordCrash(e);
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // onStart runs before onResume, so on a fresh start the scanner is built here and the
            // check in onResume then skips.
            startScanner();
            scannerController.start();
        } catch (SecurityException e) {
            CrashReporter.recordCrash(e);
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
