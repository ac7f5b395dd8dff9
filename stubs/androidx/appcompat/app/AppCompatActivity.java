// Stand-in for androidx.appcompat.app.AppCompatActivity: a framework Activity with activity-result registrations and a fragment manager wrapper.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Request codes follow call order from 0x7a00 here; the library's registry chooses codes of its
 * own and restores them by key.
 */
public class AppCompatActivity extends Activity {
    /** Request code of the first registration; the n-th registration uses FIRST_REQUEST_CODE + n. */
    private static final int FIRST_REQUEST_CODE = 0x7a00;

    private final List<Registration<?, ?>> registrations = new ArrayList<>();

    private static final class Registration<I, O> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    /**
     * Registers in call order, so a recreated activity that registers the same way in onCreate
     * gets the results of requests its predecessor made.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        final int requestCode = FIRST_REQUEST_CODE + registrations.size();
        registrations.add(new Registration<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                O known = contract.getSynchronousResult(AppCompatActivity.this, input);
                if (known != null) {
                    // Called on the UI thread, runOnUiThread runs the callback before launch
                    // returns, whereas the library posts the result to run later.
                    runOnUiThread(() -> callback.onActivityResult(known));
                    return;
                }
                Intent intent = contract.createIntent(AppCompatActivity.this, input);
                if (ActivityResultContracts.RequestPermission.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    requestPermissions(intent.getStringArrayExtra(ActivityResultContracts.RequestPermission.EXTRA_PERMISSIONS), requestCode);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        };
    }

    private Registration<?, ?> registration(int requestCode) {
        int index = requestCode - FIRST_REQUEST_CODE;
        return index >= 0 && index < registrations.size() ? registrations.get(index) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?, ?> r = registration(requestCode);
        if (r != null) {
            r.deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Registration<?, ?> r = registration(requestCode);
        if (r != null) {
            // An empty result means the request was cancelled; the contract reads it as denied.
            r.deliver(RESULT_OK, new Intent()
                    .putExtra(ActivityResultContracts.RequestPermission.EXTRA_PERMISSIONS, permissions)
                    .putExtra(ActivityResultContracts.RequestPermission.EXTRA_GRANT_RESULTS, grantResults));
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** The framework fragment manager of this activity. */
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call, around the framework manager rather than the library's own
        // support manager.
        return new FragmentManager(getFragmentManager());
    }
}
