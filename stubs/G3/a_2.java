// Stand-in for the camera source configuration (context, barcode detector, frame callback; resolution and lens are not kept).
package G3;

import android.content.Context;

public class a_2 {
    final Context context;
    final C3.a_2 detector;
    final c_2 callback;

    private a_2(a_3 builder) {
        context = builder.context;
        detector = builder.detector;
        callback = builder.callback;
    }

    /** ~ the configuration's Builder. */
    public static class a_3 {
        private final Context context;
        private final C3.a_2 detector;
        private final c_2 callback;

        public a_3(Context context, C3.a_2 detector, c_2 callback) {
            this.context = context;
            this.detector = detector;
            this.callback = callback;
        }

        /** ~ setRequestedPreviewSize. */
        public a_3 c(int width, int height) {
            return this;
        }

        /** ~ setFacing (1 = back camera). */
        public a_3 b(int facing) {
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
