// Stand-in for com.google.android.gms.ads.AdView: an empty box of the ad size; no ad is ever fetched.
package k1;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class i_2 extends View {
    private String adUnitId;
    private h_2 adSize;

    public i_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(h_2 adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /** ~ loadAd. */
    public void b(g_2 request) {
        Log.i("AdView", "No ad loaded for " + adUnitId + " (ads stand-in)");
    }

    /** ~ destroy. */
    public void a() {
    }

    /** ~ pause. */
    public void c() {
    }

    /** ~ resume. */
    public void d() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = adSize == null ? 0 : Math.round(adSize.width * density);
        int h = adSize == null ? 0 : Math.round(adSize.height * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
