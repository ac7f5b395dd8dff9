// Stand-in for androidx.activity.result.ActivityResult: the data of a finished activity.
package androidx.activity.result;

import android.content.Intent;

public final class ActivityResult {
    private final Intent data;

    public ActivityResult(Intent data) {
        this.data = data;
    }

    public Intent getData() { return data; }
}
