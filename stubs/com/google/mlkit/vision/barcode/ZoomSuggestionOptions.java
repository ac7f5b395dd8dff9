// Stand-in for com.google.mlkit.vision.barcode.ZoomSuggestionOptions: auto-zoom settings (no camera zooms here).
package com.google.mlkit.vision.barcode;

public class ZoomSuggestionOptions {
    private ZoomSuggestionOptions() {
    }

    /** Asked to zoom to the given ratio; returns whether it did. */
    public interface ZoomCallback {
        boolean setZoom(float zoomRatio);
    }

    public static class Builder {
        public Builder(ZoomCallback callback) {
        }

        public Builder setMaxSupportedZoomRatio(float ratio) {
            return this;
        }

        public ZoomSuggestionOptions build() {
            return new ZoomSuggestionOptions();
        }
    }
}
