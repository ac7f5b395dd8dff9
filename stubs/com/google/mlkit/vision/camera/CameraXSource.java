// Stand-in for com.google.mlkit.vision.camera.CameraXSource (a device): its one frame is the image file named by the setting "camera_image".
package com.google.mlkit.vision.camera;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.camera.view.PreviewView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraXSource {
    /** Default-preferences key holding the path of the picture the camera "sees". */
    public static final String CAMERA_IMAGE = "camera_image";

    private final CameraSourceConfig config;
    private final PreviewView preview;
    private boolean open = true;

    public CameraXSource(CameraSourceConfig config, PreviewView preview) {
        this.config = config;
        this.preview = preview;
    }

    /** The camera picture, read through the ML Kit stand-in; null when none is set. */
    public static InputImage readImage(Context context) throws IOException {
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString(CAMERA_IMAGE, "");
        return path.isEmpty() ? null : InputImage.fromFilePath(context, Uri.fromFile(new File(path)));
    }

    /** Analyses the current picture once and hands the task to the callback. */
    public void start() {
        if (!open) return;
        Task<List<Barcode>> task;
        try {
            InputImage image = readImage(config.context);
            if (image == null) return;
            task = config.detector.process(image);
        } catch (IOException e) {
            Log.w("CameraSource", "Camera picture unreadable", e);
            task = Tasks.forException(e);
        }
        config.callback.onDetectionTaskReceived(task);
    }

    /** No more frames. */
    public void close() {
        open = false;
    }
}
