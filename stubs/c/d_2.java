// Stand-in for androidx.activity.result.contract.ActivityResultContracts.RequestPermission: permission name in, granted (Boolean) out.
package c;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;

public final class d_2 extends ActivityResultContract<String, Boolean> {
    /** Action of the Intent that AppCompatActivity turns into requestPermissions. */
    public static final String ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    public static final String EXTRA_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    @Override
    public Intent createIntent(Context context, String input) {
        return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, new String[]{input});
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        if (resultCode != android.app.Activity.RESULT_OK || intent == null) return Boolean.FALSE;
        int[] grants = intent.getIntArrayExtra(EXTRA_GRANT_RESULTS);
        return grants != null && grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public Boolean getSynchronousResult(Context context, String input) {
        return context.checkSelfPermission(input) == PackageManager.PERMISSION_GRANTED ? Boolean.TRUE : null;
    }
}
