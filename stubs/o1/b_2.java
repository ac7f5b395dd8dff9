// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus: no adapters are ever started here.
package o1;

public class b_2 {
}
