/*
 * Lists the calls a mediation adapter answers: load requests for several ad formats, pause,
 * resume, stop and destroy calls, context calls, and getters for info bundles, views, versions and
 * configuration. MediationAdapterStub maps one transaction code onto each of these methods and
 * reads their arguments in parameter order. A change to a signature here therefore has to be
 * mirrored in the order that stub reads from the parcel.
 */
package ads.mediation;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbjb;
import com.google.android.gms.internal.ads.zzbvg;

import java.util.List;

import sdk.SdkVersionInfo;

/**
 * Interface of the IMediationAdapter methods
 */
@SuppressWarnings("unused")
public interface MediationAdapter extends IInterface {

    /**
     * Reached through code 31. The raw list holds parcelables rebuilt with zzbpn.CREATOR, not
     * strings.
     */
    void requestNativeAds(IObjectWrapper objectWrapper, NativeAdListener nativeAdListener, List list) throws RemoteException;

    boolean isInitialized() throws RemoteException;

    /**
     * Reached through code 23, where the list is filled with strings.
     */
    void loadRewardedAd(IObjectWrapper objectWrapper, RewardedAdListener rewardedAdListener, List list) throws RemoteException;

    void attachContext(IObjectWrapper objectWrapper) throws RemoteException;

    /**
     * Reached through code 35. loadBannerAdWithId takes the same parameters but comes in under
     * code 6.
     */
    void loadBannerAd(IObjectWrapper objectWrapper, zzq adSize, zzl adRequest, String value, String extra, MediationAdapterListener mediationAdapterListener) throws RemoteException;

    void resume() throws RemoteException;

    void loadInterstitialAd(IObjectWrapper objectWrapper, zzl adRequest, String value, String extra, MediationAdapterListener mediationAdapterListener) throws RemoteException;

    /**
     * Reached through code 14. The list holds strings and arrives after nativeOptions.
     */
    void loadNativeAd(IObjectWrapper objectWrapper, com.google.android.gms.ads.internal.client.zzl adRequest, String value, String extra, MediationAdapterListener mediationAdapterListener, zzbjb nativeOptions, List list) throws RemoteException;

    /**
     * This call and several of the getters below declare no RemoteException, so an implementation
     * of them cannot throw that checked exception.
     */
    void setMuted(boolean muted);

    void stop() throws RemoteException;

    Bundle getBannerInfo();

    Bundle getInterstitialInfo();

    void registerContext(IObjectWrapper objectWrapper);

    VideoController getVideoController();

    void releaseResources(IObjectWrapper objectWrapper) throws RemoteException;

    Bundle getNativeInfo();

    SdkVersionInfo getSdkVersionInfo();

    void loadRewardedInterstitialAd(IObjectWrapper objectWrapper, com.google.android.gms.ads.internal.client.zzl adRequest, String value, MediationAdapterListener mediationAdapterListener) throws RemoteException;

    AdapterVersionInfo getAdapterVersion();

    void loadAppOpenAd(IObjectWrapper objectWrapper, zzl adRequest, String value, MediationAdapterListener mediationAdapterListener) throws RemoteException;

    void loadFullScreenAd(IObjectWrapper objectWrapper, zzl adRequest, String value, MediationAdapterListener mediationAdapterListener) throws RemoteException;

    IObjectWrapper getContext() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    zzbvg getNativeAdView();

    /**
     * Reached through code 1. The listener arrives as null when the caller sent no binder for it,
     * and the same holds for every method here that takes a MediationAdapterListener.
     */
    void initialize(IObjectWrapper objectWrapper, zzq adSize, zzl adRequest, String value, MediationAdapterListener mediationAdapterListener) throws RemoteException;

    void destroy() throws RemoteException;

    AdapterConfig getAdapterConfig();

    void loadRewardedVideo(IObjectWrapper objectWrapper, zzl adRequest, String value, MediationAdapterListener mediationAdapterListener) throws RemoteException;

    void unregisterContext(IObjectWrapper objectWrapper) throws RemoteException;

    /**
     * Reached through code 10. The listener is a RewardedAdListener resolved through
     * RewardedAdListenerStub, and extra is read after it.
     */
    void loadNativeAdWithMapper(IObjectWrapper objectWrapper, zzl adRequest, String value, RewardedAdListener rewardedAdListener, String extra) throws RemoteException;

    void loadInterstitialWithUnitId(zzl adRequest, String value, String extra) throws RemoteException;

    void loadBannerAdWithId(IObjectWrapper objectWrapper, zzq adSize, zzl adRequest, String value, String extra, MediationAdapterListener mediationAdapterListener) throws RemoteException;

    zzbvg getVideoView();

    void loadAdRequest(zzl adRequest, String value) throws RemoteException;
}
