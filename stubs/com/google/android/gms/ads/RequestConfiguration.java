// Stand-in for the Mobile Ads request configuration (child-directed tag, test devices); nothing reads it but MobileAds.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the child-directed tag and test device ids through its builder, without the SDK's
 * getters or public Builder constructor.
 */
public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    final int childDirected;
    final List<String> testDeviceIds;

    RequestConfiguration(int childDirected, List<String> testDeviceIds) {
        this.childDirected = childDirected;
        this.testDeviceIds = testDeviceIds;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private int childDirected;
        private List<String> testDeviceIds;

        Builder(RequestConfiguration from) {
            childDirected = from.childDirected;
            testDeviceIds = from.testDeviceIds;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            childDirected = tag;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = new ArrayList<>(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(childDirected, testDeviceIds);
        }
    }
}
