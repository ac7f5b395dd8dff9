// Stand-in for com.google.android.gms.tasks.Task (with its TaskCompletionSource): listeners run on the main thread.
package g2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class l_2<T> {
    private boolean complete;
    private boolean canceled;
    private T result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    /** ~ addOnSuccessListener. */
    public l_2<T> g(h_2<? super T> listener) {
        return listen(() -> {
            if (!canceled && exception == null) listener.a(result);
        });
    }

    /** ~ addOnFailureListener. */
    public l_2<T> e(g_2 listener) {
        return listen(() -> {
            if (exception != null) listener.d(exception);
        });
    }

    /** ~ addOnCanceledListener. */
    public l_2<T> a(e_2 listener) {
        return listen(() -> {
            if (canceled) listener.b();
        });
    }

    public void setResult(T value) {
        finish(value, null, false);
    }

    public void setException(Exception e) {
        finish(null, e, false);
    }

    public void setCanceled() {
        finish(null, null, true);
    }

    private synchronized l_2<T> listen(Runnable listener) {
        if (complete) post(listener);
        else pending.add(listener);
        return this;
    }

    private synchronized void finish(T value, Exception e, boolean cancel) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        result = value;
        exception = e;
        canceled = cancel;
        for (Runnable listener : pending) post(listener);
        pending.clear();
    }

    private static void post(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(listener);
    }
}
