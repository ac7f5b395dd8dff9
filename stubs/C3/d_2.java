// Stand-in for com.google.mlkit.vision.barcode.ZoomSuggestionOptions: auto-zoom settings (no camera zooms here).
package C3;

public class d_2 {
    private d_2() {
    }

    /** ~ ZoomCallback: asked to zoom to the given ratio; returns whether it did. */
    public interface b_2 {
        boolean a(float zoomRatio);
    }

    /** ~ ZoomSuggestionOptions.Builder. */
    public static class a_2 {
        public a_2(b_2 listener) {
        }

        /** ~ setMaxSupportedZoomRatio. */
        public a_2 b(float ratio) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
