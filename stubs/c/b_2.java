// Stand-in for androidx.activity.result.contract.ActivityResultContracts.OpenDocument: MIME types in, picked document Uri out (null when cancelled).
package c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;

public final class b_2 extends ActivityResultContract<String[], Uri> {
    @Override
    public Intent createIntent(Context context, String[] input) {
        return new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, input);
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
    }
}
