// Stand-in for a camera source (a device): its one frame is the image file named by the setting "camera_image".
package G3;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.camera.view.PreviewView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class b_2 {
    /** Default-preferences key holding the path of the picture the camera "sees". */
    public static final String CAMERA_IMAGE = "camera_image";

    private final a_2 config;
    private final PreviewView preview;
    private boolean open = true;

    public b_2(a_2 config, PreviewView preview) {
        this.config = config;
        this.preview = preview;
    }

    /** The camera picture, read through the ML Kit stand-in; null when none is set. */
    public static K3.a_2 readImage(Context context) throws IOException {
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString(CAMERA_IMAGE, "");
        return path.isEmpty() ? null : K3.a_2.a(context, Uri.fromFile(new File(path)));
    }

    /** ~ start: analyses the current picture once and hands the task to the callback. */
    public void c() {
        if (!open) return;
        Task<List<D3.a_2>> task;
        try {
            K3.a_2 image = readImage(config.context);
            if (image == null) return;
            task = config.detector.n0(image);
        } catch (IOException e) {
            Log.w("CameraSource", "Camera picture unreadable", e);
            task = Tasks.forException(e);
        }
        config.callback.a(task);
    }

    /** ~ close/release: no more frames. */
    public void a() {
        open = false;
    }
}
