// Stand-in for com.google.android.gms.tasks.OnSuccessListener: a(result) runs when a task succeeds.
package g2;

public interface h_2<T> {
    void a(T result);
}
