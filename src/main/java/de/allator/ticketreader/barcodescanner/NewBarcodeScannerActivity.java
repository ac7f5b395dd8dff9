/*
 * Hands scanning to the Google Play services code scanner screen, accepting Aztec and QR codes,
 * and returns the raw bytes of a barcode that passes a ticket header check. onStart first calls
 * setupScanner, which builds the client and the success callback, then startScanning, which
 * launches the scan and attaches success, cancel and failure listeners. A recognized ticket sets
 * RESULT_OK and finishes. Cancel and failure finish with RESULT_CANCELED. The activity sets no
 * layout of its own.
 */
package de.allator.ticketreader.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import de.allator.ticketreader.CrashReporter;
import de.allator.ticketreader.R;
import de.allator.ticketreader.db.TicketParser;
import de.allator.ticketreader.db.UicTicketParser;
import de.allator.ticketreader.handyticket.HandyTicketReader;
import de.allator.ticketreader.vdv.TicketBarcodeParser;
import de.allator.ticketreader.vdv.VdvEtsDecoder;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

/**
 * Ein Activity, um Barcodes zu scannen.
 */

public class NewBarcodeScannerActivity extends Activity {
    /**
     * startScanning attaches this listener and uses scanner, so setupScanner must have run before
     * it.
     */
    protected OnSuccessListener<Barcode> resultCallback;
    protected GmsBarcodeScanner scanner;
    /**
     * Bytes of the last scanned barcode, written before the header checks, so it also holds data
     * that was rejected.
     */
    byte[] barcodeData = null;

    private void startScanning() {
        // startScan opens the Play services scanner screen; its Task completes through exactly one
        // of the success, cancel or failure listeners.
        scanner.startScan()
                .addOnSuccessListener(resultCallback)
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        // Das Scan ging nicht gut...
                        setResult(RESULT_CANCELED);
                        NewBarcodeScannerActivity.this.finish();
                    }
                })
                .addOnFailureListener(this::onScanError);
    }

    private void setupScanner() {
        // Uses the same preference key as BarcodeScannerActivity, so one setting controls autozoom
        // in both scanners.
        final boolean enableAutozoom = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefs_barcode_autozoom", false);
        // Unlike BarcodeScannerActivity, QR codes are accepted here as well as Aztec.
        GmsBarcodeScannerOptions.Builder scanConfigbuilder = new GmsBarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_AZTEC, Barcode.FORMAT_QR_CODE);

        // enableAutoZoom lets the scanner UI zoom in by itself on small or distant codes.
        if (enableAutozoom) scanConfigbuilder = scanConfigbuilder.enableAutoZoom();

        // The client is recreated on every onStart.
        scanner = GmsBarcodeScanning.getClient(this, scanConfigbuilder.build());

        // Callback-Objekt
        resultCallback = new OnSuccessListener<Barcode>() {
            @Override
            public void onSuccess(Barcode result) {
                handleResult(result);
            }

            public void handleResult(Barcode result) {
                barcodeData = result.getRawBytes();
                // Null payloads or ones of 16 bytes or fewer are skipped; a payload that fails
                // every check leaves the result at RESULT_CANCELED without finishing.
                if (barcodeData != null && barcodeData.length > 16) {
                    if (HandyTicketReader.isHandyTicket(barcodeData)
                            || TicketBarcodeParser.isVdvBarcode(barcodeData)
                            || VdvEtsDecoder.isEtsBarcode(barcodeData)
                            || UicTicketParser.isVersion1Header(barcodeData)
                            || UicTicketParser.isVersion2Header(barcodeData)
                            || TicketParser.matchesHeader(barcodeData)) {
                        // The bytes go under the "barcode" extra, the same key
                        // BarcodeScannerActivity uses, so callers read both activities alike.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("barcode", barcodeData);
                        Toast.makeText(NewBarcodeScannerActivity.this, R.string.valid_ticket_found, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }
            }
        };
    }

    /**
     * Shows a long failure toast, reports the exception to CrashReporter and ends the activity as
     * cancelled.
     */
    private void onScanError(Exception exception) {
        Toast.makeText(this.getApplicationContext(), R.string.scan_failed, Toast.LENGTH_LONG).show();
        CrashReporter.recordCrash(exception);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result until a recognized ticket arrives.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A SecurityException while building the client or starting the scan is recorded and shown
        // as a toast, and the activity stays open.
        try {
            setupScanner();
            startScanning();
        } catch (SecurityException e) {
            CrashReporter.recordCrash(e);
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
