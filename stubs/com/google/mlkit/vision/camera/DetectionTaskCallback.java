// Stand-in for com.google.mlkit.vision.camera.DetectionTaskCallback: gets the task of each analysed frame.
package com.google.mlkit.vision.camera;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

public interface DetectionTaskCallback {
    void onDetectionTaskReceived(Task<List<Barcode>> result);
}
