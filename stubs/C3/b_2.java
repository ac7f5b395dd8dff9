// Stand-in for com.google.mlkit.vision.barcode.BarcodeScannerOptions: the formats to look for (ML Kit constants).
package C3;

public class b_2 {
    /** ML Kit format flags ORed together; 0 means all formats. */
    final int formats;

    private b_2(int formats) {
        this.formats = formats;
    }

    /** ~ BarcodeScannerOptions.Builder. */
    public static class a_2 {
        private int formats;

        /** ~ setBarcodeFormats. */
        public a_2 b(int format, int... more) {
            formats = format;
            for (int f : more) formats |= f;
            return this;
        }

        /** ~ setZoomSuggestionOptions: no camera zooms here. */
        public a_2 c(d_2 zoomOptions) {
            return this;
        }

        public b_2 a() {
            return new b_2(formats);
        }
    }
}
