// Stand-in for androidx.camera.view.PreviewView: an empty FrameLayout for the camera picture; there is no camera controller.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No controller is ever set, so null, as the library gives before setController. */
    public Object getController() {
        return null;
    }
}
