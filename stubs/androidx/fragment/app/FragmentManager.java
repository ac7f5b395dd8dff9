// Stand-in for androidx.fragment.app.FragmentManager: wraps android.app.FragmentManager; o() ~ beginTransaction.
package androidx.fragment.app;

public final class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public FragmentTransaction o() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
