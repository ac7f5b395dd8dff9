// Stand-in for com.google.mlkit.vision.codescanner.GmsBarcodeScanner: "scans" the camera picture (see CameraXSource).
package com.google.mlkit.vision.codescanner;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.camera.CameraXSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;
import java.util.List;

public class GmsBarcodeScanner {
    private final Context context;
    private final GmsBarcodeScannerOptions options;

    GmsBarcodeScanner(Context context, GmsBarcodeScannerOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The first code found; fails when there is none; canceled when no picture is set. */
    public Task<Barcode> startScan() {
        // No scanner screen opens, unlike ML Kit. The set camera picture is decoded at once, and a
        // missing picture gives a canceled task.
        try {
            InputImage image = CameraXSource.readImage(context);
            if (image == null) return Tasks.forCanceled();
            BarcodeScanner scanner = BarcodeScanning.getClient(options.scannerOptions);
            List<Barcode> codes = scanner.detect(image);
            scanner.close();
            if (codes.isEmpty()) return Tasks.forException(new IOException("No barcode found"));
            return Tasks.forResult(codes.get(0));
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
