// Stand-in for com.google.android.ump.ConsentForm: a loaded form; the stand-in never shows one.
package E2;

public class b_2 {
}
