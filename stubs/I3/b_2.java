// Stand-in for com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions: the formats (no camera zooms here).
package I3;

public class b_2 {
    final C3.b_2 scannerOptions;

    private b_2(C3.b_2 scannerOptions) {
        this.scannerOptions = scannerOptions;
    }

    /** ~ GmsBarcodeScannerOptions.Builder. */
    public static class a_2 {
        private final C3.b_2.a_2 formats = new C3.b_2.a_2();

        /** ~ setBarcodeFormats (ML Kit format flags). */
        public a_2 c(int format, int... more) {
            formats.b(format, more);
            return this;
        }

        /** ~ enableAutoZoom. */
        public a_2 b() {
            return this;
        }

        public b_2 a() {
            return new b_2(formats.a());
        }
    }
}
