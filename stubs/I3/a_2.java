// Stand-in for com.google.mlkit.vision.codescanner.GmsBarcodeScanner: "scans" the camera picture (see G3.b_2).
package I3;

import android.content.Context;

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
    public g2.l_2<D3.a_2> e() {
        g2.l_2<D3.a_2> task = new g2.l_2<>();
        try {
            K3.a_2 image = G3.b_2.readImage(context);
            if (image == null) {
                task.setCanceled();
                return task;
            }
            C3.a_2 scanner = C3.c_2.a(options.scannerOptions);
            List<D3.a_2> codes = scanner.detect(image);
            scanner.close();
            if (codes.isEmpty()) task.setException(new IOException("No barcode found"));
            else task.setResult(codes.get(0));
        } catch (IOException | RuntimeException e) {
            task.setException(e);
        }
        return task;
    }
}
