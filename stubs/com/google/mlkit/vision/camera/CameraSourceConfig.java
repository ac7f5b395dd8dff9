// Stand-in for com.google.mlkit.vision.camera.CameraSourceConfig: context, barcode detector, frame callback; resolution and lens are not kept.
package com.google.mlkit.vision.camera;

import android.content.Context;

import com.google.mlkit.vision.barcode.BarcodeScanner;

public class CameraSourceConfig {
    public static final int CAMERA_FACING_BACK = 1;

    final Context context;
    final BarcodeScanner detector;
    final DetectionTaskCallback callback;

    private CameraSourceConfig(Builder builder) {
        context = builder.context;
        detector = builder.detector;
        callback = builder.callback;
    }

    public static class Builder {
        private final Context context;
        private final BarcodeScanner detector;
        private final DetectionTaskCallback callback;

        public Builder(Context context, BarcodeScanner detector, DetectionTaskCallback callback) {
            this.context = context;
            this.detector = detector;
            this.callback = callback;
        }

        /**
         * Preview size and facing are ignored here, while ML Kit's builder keeps them for the
         * camera it opens.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public CameraSourceConfig build() {
            return new CameraSourceConfig(this);
        }
    }
}
