// Stand-in for the Mobile Ads request configuration (child-directed tag, test devices); nothing reads it but MobileAds.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    final int childDirected;
    final List<String> testDeviceIds;

    RequestConfiguration(int childDirected, List<String> testDeviceIds) {
        this.childDirected = childDirected;
        this.testDeviceIds = testDeviceIds;
    }

    /** ~ toBuilder. */
    public a_2 f() {
        return new a_2(this);
    }

    /** ~ RequestConfiguration.Builder. */
    public static class a_2 {
        private int childDirected;
        private List<String> testDeviceIds;

        a_2(RequestConfiguration from) {
            childDirected = from.childDirected;
            testDeviceIds = from.testDeviceIds;
        }

        /** ~ setTagForChildDirectedTreatment. */
        public a_2 d(int tag) {
            childDirected = tag;
            return this;
        }

        /** ~ setTestDeviceIds. */
        public a_2 e(List<String> ids) {
            testDeviceIds = new ArrayList<>(ids);
            return this;
        }

        public RequestConfiguration a() {
            return new RequestConfiguration(childDirected, testDeviceIds);
        }
    }
}
