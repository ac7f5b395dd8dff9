// Stand-in for androidx.fragment.app.FragmentTransaction: wraps android.app.FragmentTransaction; n() ~ replace, g() ~ commit.
package androidx.fragment.app;

import android.app.Fragment;

public final class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace */
    public FragmentTransaction n(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** commit */
    public int g() {
        return transaction.commit();
    }
}
