// Stand-in for com.google.mlkit.vision.barcode.ZoomSuggestionOptions: auto-zoom settings (no camera zooms here).
package C3;

public class d_2 {
    final b_2 listener;
    final float maxZoomRatio;

    private d_2(b_2 listener, float maxZoomRatio) {
        this.listener = listener;
        this.maxZoomRatio = maxZoomRatio;
    }

    /** ~ ZoomCallback: asked to zoom to the given ratio; returns whether it did. */
    public interface b_2 {
        boolean a(float zoomRatio);
    }

    /** ~ ZoomSuggestionOptions.Builder. */
    public static class a_2 {
        private final b_2 listener;
        private float maxZoomRatio = 1.0f;

        public a_2(b_2 listener) {
            this.listener = listener;
        }

        /** ~ setMaxSupportedZoomRatio. */
        public a_2 b(float ratio) {
            maxZoomRatio = ratio;
            return this;
        }

        public d_2 a() {
            return new d_2(listener, maxZoomRatio);
        }
    }
}
