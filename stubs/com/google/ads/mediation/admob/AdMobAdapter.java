// Stand-in for com.google.ads.mediation.admob.AdMobAdapter: only used as the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
