// Stand-in for the ads SDK parcelable that getNativeAdView and getVideoView return; it carries nothing here.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

public class zzbvg implements Parcelable {
    public static final Creator<zzbvg> CREATOR = new Creator<zzbvg>() {
        @Override
        public zzbvg createFromParcel(Parcel source) {
            return new zzbvg();
        }

        @Override
        public zzbvg[] newArray(int size) {
            return new zzbvg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
