// Stand-in for com.google.mlkit.vision.barcode.BarcodeScannerOptions: the formats to look for (ML Kit constants).
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    /** ML Kit format flags ORed together; 0 means all formats. */
    final int formats;

    private BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int formats;

        public Builder setBarcodeFormats(int format, int... more) {
            formats = format;
            for (int f : more) formats |= f;
            return this;
        }

        /** No camera zooms here. */
        public Builder setZoomSuggestionOptions(ZoomSuggestionOptions zoomOptions) {
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
