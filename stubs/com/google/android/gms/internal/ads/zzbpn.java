// Stand-in for the ads SDK parcelable that requestNativeAds receives a list of; it carries nothing here.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

public class zzbpn implements Parcelable {
    public static final Creator<zzbpn> CREATOR = new Creator<zzbpn>() {
        @Override
        public zzbpn createFromParcel(Parcel source) {
            return new zzbpn();
        }

        @Override
        public zzbpn[] newArray(int size) {
            return new zzbpn[size];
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
