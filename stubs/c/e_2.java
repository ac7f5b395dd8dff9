// Stand-in for androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult: Intent in, ActivityResult out.
package c;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

public final class e_2 extends ActivityResultContract<Intent, ActivityResult> {
    @Override
    public Intent createIntent(Context context, Intent input) { return input; }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) { return new ActivityResult(intent); }
}
