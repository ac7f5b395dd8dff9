// Stand-in for the ads SDK native ad options parcelable; it carries nothing here.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

public class zzbjb implements Parcelable {
    public static final Creator<zzbjb> CREATOR = new Creator<zzbjb>() {
        @Override
        public zzbjb createFromParcel(Parcel source) {
            return new zzbjb();
        }

        @Override
        public zzbjb[] newArray(int size) {
            return new zzbjb[size];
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
