// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener.
package o1;

public interface c_2 {
    void a(b_2 status);
}
