// Stand-in for androidx.core.content.ContextCompat: checkSelfPermission as a().
package androidx.core.content;

import android.content.Context;

public final class a_2 {
    private a_2() {}

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
