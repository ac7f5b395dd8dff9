/*
 * Receives binder transactions for the mediation adapter and turns each one into a call on an
 * abstract MediationAdapter method that a subclass implements. dispatchTransaction switches on the
 * transaction code, reads the arguments from the data parcel in the order the sender wrote them,
 * and rebuilds callback binders as local objects or proxies. It then calls the method and writes a
 * no-exception header, followed by any result, into the reply. Codes it does not list, such as 29,
 * fall to the default branch and return false.
 */
package ads.mediation;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbjb;
import com.google.android.gms.internal.ads.zzbpn;
import com.google.android.gms.internal.ads.zzbvg;

import java.util.ArrayList;

import sdk.SdkVersionInfo;

/**
 * Implementation of the IMediationAdapter interface
 */
public abstract class MediationAdapterStub extends StubBase implements MediationAdapter {

    /**
     * The descriptor handed to StubBase names the interface this stub answers for.
     */
    public MediationAdapterStub() {
        super("com.google.android.gms.ads.internal.mediation.client.IMediationAdapter");
    }

    /**
     * Returns true once a listed code has been handled and false for any other code. Within a
     * case, every read has to follow the sender's write order exactly, because a Parcel is read
     * sequentially; one read too many or too few shifts every later value. The implementation is
     * called only after all arguments are read, and writeNoException runs only if that call
     * returns normally, so an exception from the implementation leaves the reply without a success
     * header.
     */
    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // For initialize, the sender writes the wrapper binder, the zzq and zzl objects,
                // one string and then the listener binder, which is the order read below.
                IObjectWrapper objectWrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                // readTypedObject is given the CREATOR of each class so that it can rebuild that
                // exact type from the stream.
                zzq adSize = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzq.CREATOR);
                zzl adRequest = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                String readString = data.readString();
                // The listener binder may be null. In that case the listener stays null and
                // initialize receives null rather than a proxy.
                IBinder strongBinder = data.readStrongBinder();
                MediationAdapterListener mediationAdapterListener = null;
                if (strongBinder != null) {
                    // If the binder lives in this process and its local interface already
                    // implements MediationAdapterListener, it is called directly. Otherwise a
                    // MediationAdapterListenerProxy forwards calls back across the binder. The
                    // same resolution is repeated inline in each case that takes this listener.
                    IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    if (queryLocalInterface instanceof MediationAdapterListener) {
                        mediationAdapterListener = (MediationAdapterListener) queryLocalInterface;
                    } else {
                        mediationAdapterListener = new MediationAdapterListenerProxy(strongBinder);
                    }

                }
                // enforceNoDataAvail runs after the last read and before initialize, so whatever
                // it checks about the remaining data is settled before the implementation sees any
                // argument.
                ParcelUtils.enforceNoDataAvail(data);
                this.initialize(objectWrapper, adSize, adRequest, readString, mediationAdapterListener);
                // For void calls the header is the whole reply, and there is no result after it.
                reply.writeNoException();
                return true;
            case 2:
                // Getters call the implementation first and then write the no-exception header
                // followed by the result. The header has to come first because the caller reads it
                // before the value.
                IObjectWrapper objectWrapper5 = this.getContext();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, objectWrapper5);
                return true;
            case 3:
                // Same layout as case 1, minus the zzq object, with loadFullScreenAd as the
                // target.
                IObjectWrapper objectWrapper4 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzl adRequest2 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                String readString3 = data.readString();
                IBinder strongBinder3 = data.readStrongBinder();
                MediationAdapterListener mediationAdapterListener2 = null;
                if (strongBinder3 != null) {
                    IInterface queryLocalInterface2 = strongBinder3.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    if (queryLocalInterface2 instanceof MediationAdapterListener) {
                        mediationAdapterListener2 = (MediationAdapterListener) queryLocalInterface2;
                    } else {
                        mediationAdapterListener2 = new MediationAdapterListenerProxy(strongBinder3);
                    }
                }

                ParcelUtils.enforceNoDataAvail(data);
                this.loadFullScreenAd(objectWrapper4, adRequest2, readString3, mediationAdapterListener2);
                reply.writeNoException();
                return true;
            case 4:
                // Cases 4, 5, 8, 9 and 12 take no arguments, so they read nothing and skip
                // enforceNoDataAvail before calling the implementation.
                this.stop();
                reply.writeNoException();
                return true;
            case 5:
                this.onPause();
                reply.writeNoException();
                return true;
            case 6:
                // Cases 6 and 35 read an identical layout (wrapper, zzq, zzl, two strings,
                // listener) and differ only in whether they call loadBannerAdWithId or
                // loadBannerAd.
                IObjectWrapper objectWrapper2 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzq adSize3 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzq.CREATOR);
                zzl adRequest3 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                String readString4 = data.readString();
                String readString5 = data.readString();
                IBinder strongBinder4 = data.readStrongBinder();
                MediationAdapterListener mediationAdapterListener3 = null;
                if (strongBinder4 != null) {
                    IInterface queryLocalInterface3 = strongBinder4.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    if (queryLocalInterface3 instanceof MediationAdapterListener) {
                        mediationAdapterListener3 = (MediationAdapterListener) queryLocalInterface3;
                    } else {
                        mediationAdapterListener3 = new MediationAdapterListenerProxy(strongBinder4);
                    }
                }

                ParcelUtils.enforceNoDataAvail(data);
                this.loadBannerAdWithId(objectWrapper2, adSize3, adRequest3, readString4, readString5, mediationAdapterListener3);
                reply.writeNoException();
                return true;
            case 7:
                IObjectWrapper objectWrapper7 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzl adRequest4 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                // Two strings follow the zzl object and are passed on as value and extra, in that
                // order.
                String readString6 = data.readString();
                String readString7 = data.readString();
                IBinder strongBinder7 = data.readStrongBinder();
                MediationAdapterListener mediationAdapterListener4 = null;
                if (strongBinder7 != null) {
                    IInterface queryLocalInterface4 = strongBinder7.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    if (queryLocalInterface4 instanceof MediationAdapterListener) {
                        mediationAdapterListener4 = (MediationAdapterListener) queryLocalInterface4;
                    } else {
                        mediationAdapterListener4 = new MediationAdapterListenerProxy(strongBinder7);
                    }
                }

                ParcelUtils.enforceNoDataAvail(data);
                this.loadInterstitialAd(objectWrapper7, adRequest4, readString6, readString7, mediationAdapterListener4);
                reply.writeNoException();
                return true;
            case 8:
                this.onResume();
                reply.writeNoException();
                return true;
            case 9:
                this.resume();
                reply.writeNoException();
                return true;
            case 10:
                // Case 10 reads a wrapper, a zzl object and a string, then a RewardedAdListener
                // binder resolved through RewardedAdListenerStub.asInterface rather than inline,
                // and finally a second string.
                IObjectWrapper objectWrapper6 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzl adRequest5 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                String readString8 = data.readString();
                RewardedAdListener rewardedAdListener = RewardedAdListenerStub.asInterface(data.readStrongBinder());
                String readString9 = data.readString();
                ParcelUtils.enforceNoDataAvail(data);
                this.loadNativeAdWithMapper(objectWrapper6, adRequest5, readString8, rewardedAdListener, readString9);
                reply.writeNoException();
                return true;
            case 11:
                // Cases 11 and 20 carry no wrapped object, so the zzl parcelable is read first.
                zzl adRequest6 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                String readString10 = data.readString();
                ParcelUtils.enforceNoDataAvail(data);
                this.loadAdRequest(adRequest6, readString10);
                reply.writeNoException();
                return true;
            case 12:
                this.destroy();
                reply.writeNoException();
                return true;
            case 13:
                // The boolean travels as an int, 1 for true and 0 for false. For example, an
                // initialized adapter yields a reply holding the no-exception header followed by
                // 1.
                boolean initialized = this.isInitialized();
                reply.writeNoException();
                reply.writeInt(initialized ? 1 : 0);
                return true;
            case 14:
                IObjectWrapper objectWrapper3 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzl adRequest7 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                String readString11 = data.readString();
                // Two strings come before the listener binder, so value and extra reach
                // loadNativeAd in that order.
                String readString12 = data.readString();
                IBinder strongBinder8 = data.readStrongBinder();
                MediationAdapterListener mediationAdapterListener5 = null;
                if (strongBinder8 != null) {
                    IInterface queryLocalInterface5 = strongBinder8.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    if (queryLocalInterface5 instanceof MediationAdapterListener) {
                        mediationAdapterListener5 = (MediationAdapterListener) queryLocalInterface5;
                    } else {
                        mediationAdapterListener5 = new MediationAdapterListenerProxy(strongBinder8);
                    }
                }

                // The zzbjb options and the string list come after the listener binder, matching
                // loadNativeAd's trailing parameters. The list comes back null if the sender wrote
                // a null list.
                zzbjb nativeOptions = ParcelUtils.readTypedObject(data, com.google.android.gms.internal.ads.zzbjb.CREATOR);
                ArrayList<String> createStringArrayList = data.createStringArrayList();
                ParcelUtils.enforceNoDataAvail(data);
                this.loadNativeAd(objectWrapper3, adRequest7, readString11, readString12, mediationAdapterListener5, nativeOptions, createStringArrayList);
                reply.writeNoException();
                return true;
            // Cases 15 and 16 call no implementation method and always answer with the success
            // header followed by a null strong interface.
            case 15:
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, null);
                return true;
            case 16:
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, null);
                return true;
            case 17:
                // Bundle results go through writeTypedReturnValue rather than
                // writeStrongInterface, since a Bundle is a parcelable value, not a binder.
                Bundle bannerInfo = this.getBannerInfo();
                reply.writeNoException();
                ParcelUtils.writeTypedReturnValue(reply, bannerInfo);
                return true;
            case 18:
                Bundle interstitialInfo = this.getInterstitialInfo();
                reply.writeNoException();
                ParcelUtils.writeTypedReturnValue(reply, interstitialInfo);
                return true;
            case 19:
                Bundle nativeInfo = this.getNativeInfo();
                reply.writeNoException();
                ParcelUtils.writeTypedReturnValue(reply, nativeInfo);
                return true;
            case 20:
                zzl adRequest8 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                // Two strings follow the zzl object and become the value and extra arguments of
                // loadInterstitialWithUnitId.
                String readString13 = data.readString();
                String readString14 = data.readString();
                ParcelUtils.enforceNoDataAvail(data);
                this.loadInterstitialWithUnitId(adRequest8, readString13, readString14);
                reply.writeNoException();
                return true;
            case 21:
                // Cases 21, 30, 37 and 39 each read one wrapped object and pass it to
                // registerContext, releaseResources, attachContext or unregisterContext,
                // respectively.
                IObjectWrapper objectWrapper10 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                this.registerContext(objectWrapper10);
                reply.writeNoException();
                return true;
            case 22:
                // Case 22 calls nothing and always replies with the int 0 after the header.
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            case 23:
                // Two binders are read back to back: the first becomes the IObjectWrapper and the
                // second the RewardedAdListener. The string list follows them.
                IObjectWrapper objectWrapper8 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                RewardedAdListener rewardedAdListener2 = RewardedAdListenerStub.asInterface(data.readStrongBinder());
                ArrayList<String> createStringArrayList2 = data.createStringArrayList();
                // The string list goes to loadRewardedAd as read, which is null when the sender
                // wrote a null list.
                ParcelUtils.enforceNoDataAvail(data);
                this.loadRewardedAd(objectWrapper8, rewardedAdListener2, createStringArrayList2);
                reply.writeNoException();
                return true;
            case 24:
                // Interface-typed results (the video controller here, the SDK version info, the
                // adapter config, the adapter version and the context in case 2) are written as
                // strong binders, so the caller receives an object it can call into.
                VideoController videoController = this.getVideoController();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, videoController);
                return true;
            case 25:
                // The muted flag is the only argument of case 25 and is read as a boolean from the
                // data parcel.
                boolean muted = ParcelUtils.readBoolean(data);
                ParcelUtils.enforceNoDataAvail(data);
                this.setMuted(muted);
                reply.writeNoException();
                return true;
            case 26:
                SdkVersionInfo sdkVersionInfo = this.getSdkVersionInfo();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, sdkVersionInfo);
                return true;
            case 27:
                AdapterConfig adapterConfig = this.getAdapterConfig();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, adapterConfig);
                return true;
            case 28:
                // Cases 28, 32 and 38 share the layout of wrapper, zzl, string and listener
                // binder. They differ only in the load method they call: loadAppOpenAd,
                // loadRewardedInterstitialAd or loadRewardedVideo.
                IObjectWrapper objectWrapper9 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzl adRequest9 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                String readString16 = data.readString();
                IBinder strongBinder9 = data.readStrongBinder();
                MediationAdapterListener mediationAdapterListener6 = null;
                if (strongBinder9 != null) {
                    IInterface queryLocalInterface6 = strongBinder9.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    if (queryLocalInterface6 instanceof MediationAdapterListener) {
                        mediationAdapterListener6 = (MediationAdapterListener) queryLocalInterface6;
                    } else {
                        mediationAdapterListener6 = new MediationAdapterListenerProxy(strongBinder9);
                    }
                }

                ParcelUtils.enforceNoDataAvail(data);
                this.loadAppOpenAd(objectWrapper9, adRequest9, readString16, mediationAdapterListener6);
                reply.writeNoException();
                return true;
            case 30:
                IObjectWrapper objectWrapper11 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                this.releaseResources(objectWrapper11);
                reply.writeNoException();
                return true;
            case 31:
                IObjectWrapper objectWrapper12 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                NativeAdListener nativeAdListener = NativeAdListenerStub.asInterface(data.readStrongBinder());
                // The list is rebuilt with zzbpn.CREATOR, so every element is a zzbpn. It is
                // passed on as a raw ArrayList because requestNativeAds takes an untyped List.
                ArrayList typedArrayList = data.createTypedArrayList(zzbpn.CREATOR);
                ParcelUtils.enforceNoDataAvail(data);
                this.requestNativeAds(objectWrapper12, nativeAdListener, typedArrayList);
                reply.writeNoException();
                return true;
            case 32:
                IObjectWrapper objectWrapper13 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzl adRequest10 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                String readString17 = data.readString();
                IBinder strongBinder10 = data.readStrongBinder();
                MediationAdapterListener mediationAdapterListener7 = null;
                if (strongBinder10 != null) {
                    IInterface queryLocalInterface7 = strongBinder10.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    if (queryLocalInterface7 instanceof MediationAdapterListener) {
                        mediationAdapterListener7 = (MediationAdapterListener) queryLocalInterface7;
                    } else {
                        mediationAdapterListener7 = new MediationAdapterListenerProxy(strongBinder10);
                    }
                }

                ParcelUtils.enforceNoDataAvail(data);
                this.loadRewardedInterstitialAd(objectWrapper13, adRequest10, readString17, mediationAdapterListener7);
                reply.writeNoException();
                return true;
            case 33:
                // zzbvg results are written with writeTypedReturnValue, the same way as the
                // bundles.
                zzbvg nativeAdView = this.getNativeAdView();
                reply.writeNoException();
                ParcelUtils.writeTypedReturnValue(reply, nativeAdView);
                return true;
            case 34:
                zzbvg videoView = this.getVideoView();
                reply.writeNoException();
                ParcelUtils.writeTypedReturnValue(reply, videoView);
                return true;
            case 35:
                // Banner load under code 35. It reads the same layout as case 6.
                IObjectWrapper objectWrapper14 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzq adSize9 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzq.CREATOR);
                zzl adRequest11 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                String readString18 = data.readString();
                String readString19 = data.readString();
                IBinder strongBinder11 = data.readStrongBinder();
                MediationAdapterListener mediationAdapterListener8 = null;
                if (strongBinder11 != null) {
                    IInterface queryLocalInterface8 = strongBinder11.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    if (queryLocalInterface8 instanceof MediationAdapterListener) {
                        mediationAdapterListener8 = (MediationAdapterListener) queryLocalInterface8;
                    } else {
                        mediationAdapterListener8 = new MediationAdapterListenerProxy(strongBinder11);
                    }
                }

                ParcelUtils.enforceNoDataAvail(data);
                this.loadBannerAd(objectWrapper14, adSize9, adRequest11, readString18, readString19, mediationAdapterListener8);
                reply.writeNoException();
                return true;
            case 36:
                AdapterVersionInfo adapterVersion = this.getAdapterVersion();
                reply.writeNoException();
                ParcelUtils.writeStrongInterface(reply, adapterVersion);
                return true;
            case 37:
                IObjectWrapper objectWrapper15 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                this.attachContext(objectWrapper15);
                reply.writeNoException();
                return true;
            case 38:
                IObjectWrapper objectWrapper16 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                zzl adRequest12 = ParcelUtils.readTypedObject(data, com.google.android.gms.ads.internal.client.zzl.CREATOR);
                String readString20 = data.readString();
                IBinder strongBinder12 = data.readStrongBinder();
                MediationAdapterListener mediationAdapterListener9 = null;
                if (strongBinder12 != null) {
                    IInterface queryLocalInterface9 = strongBinder12.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener");
                    if (queryLocalInterface9 instanceof MediationAdapterListener) {
                        mediationAdapterListener9 = (MediationAdapterListener) queryLocalInterface9;
                    } else {
                        mediationAdapterListener9 = new MediationAdapterListenerProxy(strongBinder12);
                    }
                }

                ParcelUtils.enforceNoDataAvail(data);
                this.loadRewardedVideo(objectWrapper16, adRequest12, readString20, mediationAdapterListener9);
                reply.writeNoException();
                return true;
            case 39:
                IObjectWrapper objectWrapper17 = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
                ParcelUtils.enforceNoDataAvail(data);
                this.unregisterContext(objectWrapper17);
                reply.writeNoException();
                return true;
            // Code 29 and any code outside 1 to 39 land here. Returning false without touching the
            // reply marks the transaction as not handled.
            default:
                return false;
        }
    }
}
