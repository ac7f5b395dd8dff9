// Stand-in for com.google.mlkit.vision.barcode.BarcodeScanning: makes a scanner for the given options.
package C3;

public final class c_2 {
    private c_2() {}

    /** ~ BarcodeScanning.getClient. */
    public static a_2 a(b_2 options) {
        return new a_2(options);
    }
}
