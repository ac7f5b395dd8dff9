// Stand-in for com.google.mlkit.vision.barcode.BarcodeScanning: makes a scanner for the given options.
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {}

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
