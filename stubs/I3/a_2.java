// Stand-in for com.google.mlkit.vision.codescanner.GmsBarcodeScanner: "scans" the camera picture (see G3.b_2).
package I3;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.List;

public class a_2 {
    private final Context context;
    private final b_2 options;

    a_2(Context context, b_2 options) {
        this.context = context;
        this.options = options;
    }

    /** ~ startScan: the first code found; fails when there is none; canceled when no picture is set. */
    public Task<D3.a_2> e() {
        try {
            K3.a_2 image = G3.b_2.readImage(context);
            if (image == null) return Tasks.forCanceled();
            C3.a_2 scanner = C3.c_2.a(options.scannerOptions);
            List<D3.a_2> codes = scanner.detect(image);
            scanner.close();
            if (codes.isEmpty()) return Tasks.forException(new IOException("No barcode found"));
            return Tasks.forResult(codes.get(0));
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
