// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus: no adapters are ever started here.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
