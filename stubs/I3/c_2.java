// Stand-in for com.google.mlkit.vision.codescanner.GmsBarcodeScanning: makes the code scanner.
package I3;

import android.content.Context;

public final class c_2 {
    private c_2() {}

    /** ~ GmsBarcodeScanning.getClient. */
    public static a_2 a(Context context, b_2 options) {
        return new a_2(context, options);
    }
}
