// Stand-in for androidx.fragment.app.FragmentTransaction: wraps android.app.FragmentTransaction.
package androidx.fragment.app;

import android.app.Fragment;

/**
 * Replace takes framework, not androidx, Fragments; calls forward unchanged.
 */
public final class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
