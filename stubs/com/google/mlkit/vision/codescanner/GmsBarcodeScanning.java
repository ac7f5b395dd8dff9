// Stand-in for com.google.mlkit.vision.codescanner.GmsBarcodeScanning: makes the code scanner.
package com.google.mlkit.vision.codescanner;

import android.content.Context;

public final class GmsBarcodeScanning {
    private GmsBarcodeScanning() {}

    public static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return new GmsBarcodeScanner(context, options);
    }
}
