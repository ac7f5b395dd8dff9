// Stand-in for com.google.android.gms.ads.AdSize: a banner size in dp.
package k1;

import android.content.Context;

public class h_2 {
    /** ~ AdSize.INVALID. */
    public static final h_2 q = new h_2(0, 0);
    /** ~ AdSize.BANNER. */
    public static final h_2 i = new h_2(320, 50);

    final int width;
    final int height;

    private h_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** ~ getCurrentOrientationAnchoredAdaptiveBannerAdSize: full width, 50 to 90 dp high. */
    public static h_2 a(Context context, int width) {
        if (width <= 0) return q;
        return new h_2(width, Math.max(50, Math.min(90, width / 6)));
    }
}
