// Stand-in for com.google.android.gms.tasks.OnFailureListener: d(exception) runs when a task fails.
package g2;

public interface g_2 {
    void d(Exception exception);
}
