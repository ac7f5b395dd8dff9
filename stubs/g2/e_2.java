// Stand-in for com.google.android.gms.tasks.OnCanceledListener: b() runs when a task is canceled.
package g2;

public interface e_2 {
    void b();
}
