// Stand-in for the ads SDK ad size parcelable; it carries nothing here.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels nothing, unlike the SDK class, so each copy comes back empty.
 */
public class zzq implements Parcelable {
    public static final Creator<zzq> CREATOR = new Creator<zzq>() {
        @Override
        public zzq createFromParcel(Parcel source) {
            return new zzq();
        }

        @Override
        public zzq[] newArray(int size) {
            return new zzq[size];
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
