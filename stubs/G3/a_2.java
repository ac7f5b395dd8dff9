// Stand-in for the camera source configuration (context, barcode detector, frame callback, resolution, lens).
package G3;

import android.content.Context;

public class a_2 {
    final Context context;
    final C3.a_2 detector;
    final c_2 callback;
    final int width;
    final int height;
    final int facing;

    private a_2(a_3 builder) {
        context = builder.context;
        detector = builder.detector;
        callback = builder.callback;
        width = builder.width;
        height = builder.height;
        facing = builder.facing;
    }

    /** ~ the configuration's Builder. */
    public static class a_3 {
        private final Context context;
        private final C3.a_2 detector;
        private final c_2 callback;
        private int width = 640;
        private int height = 480;
        private int facing = 1;

        public a_3(Context context, C3.a_2 detector, c_2 callback) {
            this.context = context;
            this.detector = detector;
            this.callback = callback;
        }

        /** ~ setRequestedPreviewSize. */
        public a_3 c(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** ~ setFacing (1 = back camera). */
        public a_3 b(int facing) {
            this.facing = facing;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
