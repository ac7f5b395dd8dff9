/*
 * Takes ML Kit scan results for an imported image. When the first code's raw bytes match a known
 * ticket format, it decodes them on the activity's executor the same way as a camera scan.
 */
package de.allator.ticketreader;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import de.allator.ticketreader.async.BarcodeTask;
import de.allator.ticketreader.db.UicTicketParser;
import de.allator.ticketreader.handyticket.HandyTicketReader;
import de.allator.ticketreader.vdv.TicketBarcodeParser;
import de.allator.ticketreader.vdv.VdvEtsDecoder;

import java.nio.ByteBuffer;
import java.util.List;

class ResultCallback implements OnSuccessListener<List<Barcode>> {
    final MainActivity activity;

    ResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<Barcode> scannedCodes) {
        handleBarcodes(scannedCodes);
    }

    public void handleBarcodes(List<Barcode> codes) {
        // Only the first detected code is used; an empty list means that no code was found in the
        // image.
        if (!codes.isEmpty()) {
            byte[] barcode = codes.get(0).getRawBytes();
            // Codes without raw bytes, codes of 16 bytes or fewer, and codes matching no known
            // header are dropped without a message.
            if (barcode != null && barcode.length > 16) {
                if (HandyTicketReader.isHandyTicket(barcode) ||
                        TicketBarcodeParser.isVdvBarcode(barcode) ||
                        VdvEtsDecoder.isEtsBarcode(barcode) ||
                        UicTicketParser.isVersion1Header(barcode) || UicTicketParser.isVersion2Header(barcode) ||
                        de.allator.ticketreader.db.TicketParser.matchesHeader(barcode)) {
                    ByteBuffer data = ByteBuffer.allocate(barcode.length);
                    data.put(barcode);
                    // Unlike onBarcodeResult, no reading view is shown here; the task still
                    // reports through onReadResult.
                    TariffRepository repository = activity.awaitReader();
                    if (repository == null) return;
                    activity.readTask = new BarcodeTask(activity, repository,
                                    activity::onReadResult, data);
                    activity.executor.submit(activity.readTask);
                }
            }
        } else {
            activity.showMessage(activity.getString(R.string.error_no_barcode_found));
        }
    }
}
