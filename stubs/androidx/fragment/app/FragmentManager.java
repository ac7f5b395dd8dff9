// Stand-in for androidx.fragment.app.FragmentManager: wraps android.app.FragmentManager.
package androidx.fragment.app;

/**
 * Backed by a framework manager, unlike androidx's own.
 */
public final class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
