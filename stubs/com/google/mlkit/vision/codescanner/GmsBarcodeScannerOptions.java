// Stand-in for com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions: the formats (no camera zooms here).
package com.google.mlkit.vision.codescanner;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

public class GmsBarcodeScannerOptions {
    final BarcodeScannerOptions scannerOptions;

    private GmsBarcodeScannerOptions(BarcodeScannerOptions scannerOptions) {
        this.scannerOptions = scannerOptions;
    }

    public static class Builder {
        private final BarcodeScannerOptions.Builder formats = new BarcodeScannerOptions.Builder();

        /** ML Kit format flags. */
        public Builder setBarcodeFormats(int format, int... more) {
            formats.setBarcodeFormats(format, more);
            return this;
        }

        /**
         * Ignored here, while ML Kit lets its scanner zoom in on distant codes.
         */
        public Builder enableAutoZoom() {
            return this;
        }

        public GmsBarcodeScannerOptions build() {
            return new GmsBarcodeScannerOptions(formats.build());
        }
    }
}
