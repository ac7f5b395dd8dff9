/*
 * Robolectric tests of the binder layer. They drive a recording MediationAdapterStub with
 * hand-built parcels, as another process would, and give proxies a fake remote binder that checks
 * the token, logs each call code with the arguments it read and asserts that nothing was left
 * unread. JUnit builds a new instance for each test, so the adapter and log start empty every
 * time. The checks cover argument order on the wire, reply layout after the exception header, null
 * and local binders, unknown codes, wrong tokens and trailing data.
 */
package ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbjb;
import com.google.android.gms.internal.ads.zzbvg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.SdkVersionInfo;

/**
 * Robolectric supplies working Binder and Parcel classes, so transactions run in the JVM without a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationBinderTest {
    /**
     * Token the adapter stub enforces; data() writes it at the start of every call parcel.
     */
    private static final String ADAPTER = "com.google.android.gms.ads.internal.mediation.client.IMediationAdapter";
    /**
     * Token the fake listener enforces; the wrong-token test sends it to the adapter on purpose.
     */
    private static final String LISTENER = "com.google.android.gms.ads.internal.mediation.client.IMediationAdapterListener";
    /**
     * Token the fake overlay binder enforces on each proxy call.
     */
    private static final String OVERLAY = "com.google.android.gms.ads.internal.overlay.client.IAdOverlay";

    private final RecordingAdapter adapter = new RecordingAdapter();
    /**
     * Entries are the call code followed by what the fake remote read, for example "12 4,-1,done".
     */
    private final List<String> log = new ArrayList<>();

    /**
     * Code 6 must reach loadBannerAdWithId with the arguments in the order written. A foreign
     * listener binder becomes a MediationAdapterListenerProxy, while a binder that carries a local
     * listener yields that same object.
     */
    @Test
    public void adapterStubCallsTheMethodWithArgumentsInWireOrderAndResolvesListeners() throws Exception {
        // Code 6: wrapper, size, request, two strings, then a listener of another process.
        Binder wrapper = new Binder();
        Parcel data = data();
        data.writeStrongBinder(wrapper);
        ParcelUtils.writeTypedObject(data, new zzq());
        // A null typed object writes only the presence int 0, and the stub reads it back as null.
        ParcelUtils.writeTypedObject(data, null);
        data.writeString("unit");
        data.writeString("extra");
        // This remote adds nothing after the code, so calling onAdLoaded through the resulting
        // proxy logs just "1".
        data.writeStrongBinder(remote(LISTENER, (code, in, reply) -> ""));
        transact(6, data);
        // Each recorded call is the method name followed by its arguments in order.
        List<Object> call = adapter.calls.get(0);
        assertEquals("loadBannerAdWithId", call.get(0));
        // The stub wraps the raw binder, and asBinder returns that same binder.
        assertSame(wrapper, ((IObjectWrapper) call.get(1)).asBinder());
        assertTrue(call.get(2) instanceof zzq);
        // Arrays.asList accepts the null element, which matches the null typed object at index 3.
        assertEquals(Arrays.asList(null, "unit", "extra"), call.subList(3, 6));
        assertTrue(call.get(6) instanceof MediationAdapterListenerProxy);
        ((MediationAdapterListener) call.get(6)).onAdLoaded();
        assertEquals(Arrays.asList("1"), log);

        // Code 3: a listener in this process is handed over as itself.
        MediationAdapterListener local = localListener();
        data = data();
        data.writeStrongBinder(null);
        ParcelUtils.writeTypedObject(data, new zzl());
        data.writeString("unit");
        // This binder has the listener attached under LISTENER, so queryLocalInterface returns it
        // and no proxy is built.
        data.writeStrongBinder(local.asBinder());
        transact(3, data);
        call = adapter.calls.get(1);
        assertEquals("loadFullScreenAd", call.get(0));
        assertTrue(call.get(2) instanceof zzl);
        // assertSame shows that the exact object arrives, not a wrapper.
        assertSame(local, call.get(4));
    }

    /**
     * Calls with results: 13 answers a boolean as an int, 17 a typed Bundle and 24 the
     * controller's binder. Code 29 has no case, and the getters record nothing, so calls stays
     * empty.
     */
    @Test
    public void adapterStubWritesResultsAfterTheExceptionHeaderAndLeavesUnknownCodes() throws Exception {
        // The helper has already read the exception header, so the next int is the result.
        assertTrue(ParcelUtils.readBoolean(transact(13, data())));
        assertEquals("banner", ParcelUtils.readTypedObject(transact(17, data()), Bundle.CREATOR).getString("id"));
        // getVideoController returns a lambda whose asBinder gives the adapter's video binder.
        assertSame(adapter.video, transact(24, data()).readStrongBinder());
        // This calls transact directly, because the helper asserts true and code 29 must return
        // false.
        assertFalse(adapter.transact(29, data(), Parcel.obtain(), 0));
        assertTrue(adapter.calls.isEmpty());
    }

    /**
     * Each listener call must go under its own code, with its arguments in order; the suffix in
     * the log shows what the remote read.
     */
    @Test
    public void listenerProxySendsEachCallUnderItsCode() throws Exception {
        IBinder video = new Binder();
        // Each case reads exactly its call's arguments, because the remote asserts that no data
        // remains.
        MediationAdapterListener listener = new MediationAdapterListenerProxy(remote(LISTENER, (code, in, reply) -> {
            switch (code) {
                case 10: return " " + (in.readStrongBinder() == video) + "," + in.readString();
                case 22: return " " + in.readInt() + "," + in.readString();
                // The error arrives as a typed object, that is, a presence int and then its
                // fields.
                case 23: return " " + (ParcelUtils.readTypedObject(in, zze.CREATOR) != null);
                default: return "";
            }
        }));
        listener.onAdLoaded();
        // A lambda works as VideoController because asBinder is its only abstract method.
        listener.onAdLoadedWithInfo(() -> video, "info");
        listener.onAdFailedToLoadWithMessage(2, "no fill");
        listener.onAdFailedWithError(new zze());
        // The log follows call order, and code 1 carries no arguments, so its entry is only the
        // code.
        assertEquals(Arrays.asList("1", "10 true,info", "22 2,no fill", "23 true"), log);
    }

    /**
     * Overlay proxy: the code and argument order of each call, the int result of isVisible, and
     * the write-back of saveState.
     */
    @Test
    public void overlayProxySendsEachCallUnderItsCodeAndReadsTheReplies() throws Exception {
        IBinder view = new Binder();
        // The fake binder has no local interface, so asInterface builds a proxy and every call
        // below is a real transaction.
        AdOverlay overlay = AdOverlayStub.asInterface(remote(OVERLAY, (code, in, reply) -> {
            switch (code) {
                case 6:
                    // Writes the state back with one key added; for an empty bundle it replies 0.
                    Bundle state = ParcelUtils.readTypedObject(in, Bundle.CREATOR);
                    state.putString("saved", "yes");
                    // PARCELABLE_WRITE_RETURN_VALUE marks a return value; a null reply writes only
                    // the presence int 0.
                    ParcelUtils.writeTypedReturnValue(reply, state.size() > 1 ? state : null);
                    return "";
                // isVisible reads this int, and 1 becomes true.
                case 11: reply.writeInt(1); return "";
                // The arguments come as request code, result code, then the intent as a typed
                // object.
                case 12: return " " + in.readInt() + "," + in.readInt() + "," + ParcelUtils.readTypedObject(in, Intent.CREATOR).getAction();
                case 13: return " " + (in.readStrongBinder() == view);
                // An int, then a string array and an int array, each read with its own length.
                case 15: return " " + in.readInt() + Arrays.toString(in.createStringArray()) + Arrays.toString(in.createIntArray());
                default: return "";
            }
        }));
        // onStart is sent as code 2 with no arguments.
        overlay.onStart();
        overlay.onActivityResult(4, -1, new Intent("done"));
        overlay.onAttachedView(() -> view);
        overlay.onRequestPermissionsResult(7, new String[]{"a", "b"}, new int[]{0, -1});
        assertTrue(overlay.isVisible());
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        // The remote's copy holds "k" plus "saved" (size 2), so it is sent back and the new key
        // appears in the caller's bundle.
        overlay.saveState(bundle);
        assertEquals("yes", bundle.getString("saved"));
        Bundle empty = new Bundle();
        // Here the copy holds only "saved" (size 1), so the remote replies null and the caller's
        // bundle stays empty.
        overlay.saveState(empty);
        assertTrue(empty.isEmpty());
        // Both saveState calls log as a bare 6, because that case adds no suffix.
        assertEquals(Arrays.asList("2", "12 4,-1,done", "13 true", "15 7[a, b][0, -1]", "11", "6", "6"), log);
    }

    /**
     * For each of the five stubs, asInterface maps null to null, a stub to itself and a plain
     * Binder to its proxy class.
     */
    @Test
    public void asInterfaceGivesNullTheLocalObjectOrAProxy() {
        // Every AdOverlay method needs a body, but this test calls none of them.
        AdOverlayStub overlay = new AdOverlayStub() {
            public void onCreate(Bundle b) { }
            public void onStart() { }
            public void onStop() { }
            public void onDestroyed() { }
            public void onPausePlayback() { }
            public void saveState(Bundle b) { }
            public void onUserLeave() { }
            public void onResumePlayback() { }
            public void onBackground() { }
            public void onDestroy() { }
            public boolean isVisible() { return false; }
            public void onActivityResult(int r, int c, Intent i) { }
            public void onAttachedView(IObjectWrapper w) { }
            public void onRestart() { }
            public void onRequestPermissionsResult(int r, String[] p, int[] g) { }
        };
        // This stub declares no calls, so an empty body is enough.
        AppOpenAdLoadCallbackStub appOpen = new AppOpenAdLoadCallbackStub() { };
        MeasurementManagerStub measurement = new MeasurementManagerStub() {
            public void startMeasurement(IObjectWrapper w, MeasurementListener l) { }
        };
        NativeAdListenerStub nativeAd = new NativeAdListenerStub() { };
        RewardedAdListenerStub rewarded = new RewardedAdListenerStub() { };
        // A plain Binder has no attached interface, so asInterface must build a proxy for it.
        Binder other = new Binder();

        assertNull(AdOverlayStub.asInterface(null));
        assertNull(AppOpenAdLoadCallbackStub.asInterface(null));
        assertNull(MeasurementManagerStub.asInterface(null));
        assertNull(NativeAdListenerStub.asInterface(null));
        assertNull(RewardedAdListenerStub.asInterface(null));

        // The stub constructor attached the stub under its descriptor, and queryLocalInterface
        // finds it there.
        assertSame(overlay, AdOverlayStub.asInterface(overlay));
        assertSame(appOpen, AppOpenAdLoadCallbackStub.asInterface(appOpen));
        assertSame(measurement, MeasurementManagerStub.asInterface(measurement));
        assertSame(nativeAd, NativeAdListenerStub.asInterface(nativeAd));
        assertSame(rewarded, RewardedAdListenerStub.asInterface(rewarded));

        assertTrue(AdOverlayStub.asInterface(other) instanceof AdOverlayProxy);
        assertTrue(AppOpenAdLoadCallbackStub.asInterface(other) instanceof AppOpenAdLoadCallbackProxy);
        assertTrue(MeasurementManagerStub.asInterface(other) instanceof MeasurementManagerProxy);
        assertTrue(NativeAdListenerStub.asInterface(other) instanceof NativeAdListenerProxy);
        assertTrue(RewardedAdListenerStub.asInterface(other) instanceof RewardedAdListenerProxy);
    }

    /**
     * Both bad parcels must fail before any adapter method runs, the first on its token and the
     * second on data left after the arguments.
     */
    @Test
    public void wrongTokenAndTrailingDataAreRefusedBeforeTheAdapterRuns() {
        Parcel wrongToken = Parcel.obtain();
        // The listener token differs from the adapter's, so the token check throws
        // SecurityException.
        wrongToken.writeInterfaceToken(LISTENER);
        wrongToken.writeInt(1);
        assertThrows(SecurityException.class, () -> transact(25, wrongToken));
        Parcel trailing = data();
        trailing.writeInt(1);
        // This second int is more than code 25 reads, so data remains and the stub throws
        // BadParcelableException.
        trailing.writeInt(7);
        assertThrows(BadParcelableException.class, () -> transact(25, trailing));
        // Neither call reached a recording method.
        assertTrue(adapter.calls.isEmpty());
    }

    /**
     * Null binders for the wrapper and the listener, and a null request, must reach
     * loadFullScreenAd as null rather than as proxies.
     */
    @Test
    public void missingListenerReachesTheAdapterAsNull() throws Exception {
        Parcel data = data();
        data.writeStrongBinder(null);
        ParcelUtils.writeTypedObject(data, null);
        data.writeString("unit");
        data.writeStrongBinder(null);
        transact(3, data);
        assertEquals(Arrays.asList("loadFullScreenAd", null, null, "unit", null), adapter.calls.get(0));
    }

    /**
     * Starts a call parcel with the adapter token, the same way a proxy's obtainData does.
     */
    private static Parcel data() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(ADAPTER);
        return data;
    }

    /** Sends a call to the adapter as another process would; returns the reply after its exception header. */
    private Parcel transact(int code, Parcel data) throws RemoteException {
        // The reply is not recycled, because callers read the result from it after return.
        Parcel reply = Parcel.obtain();
        // A false return would mean the stub has no case for the code.
        assertTrue(adapter.transact(code, data, reply, 0));
        // Moves past the header and rethrows any exception written there, so callers read the
        // result first.
        reply.readException();
        return reply;
    }

    /**
     * One lambda per fake binder handles every code sent to it.
     */
    private interface Remote {
        /** Reads one call's arguments, writes its result, and tells what it read. */
        String call(int code, Parcel in, Parcel reply);
    }

    /** A binder of another process: checks the token, replies without exception, logs code and arguments. */
    private Binder remote(String descriptor, Remote remote) {
        // This anonymous Binder has no attached interface, so asInterface on it always returns a
        // proxy.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) {
                // A proxy that wrote a different token fails here.
                in.enforceInterface(descriptor);
                // Written before any result, so the reply starts with the header that
                // readException reads.
                reply.writeNoException();
                // The lambda must read every argument of the code, because the next line checks
                // that none remain.
                log.add(code + remote.call(code, in, reply));
                // Fails when the proxy wrote more than the lambda read.
                assertEquals(0, in.dataAvail());
                // Returning true tells the proxy that the code was handled.
                return true;
            }
        };
    }

    /** A listener in this process: its binder gives back the listener itself. */
    private static MediationAdapterListener localListener() {
        // The listener is attached to this binder below, so queryLocalInterface returns the
        // listener.
        Binder binder = new Binder();
        // The dynamic proxy answers asBinder with the binder and every other method with null.
        MediationAdapterListener listener = (MediationAdapterListener) Proxy.newProxyInstance(
                MediationAdapterListener.class.getClassLoader(), new Class<?>[]{MediationAdapterListener.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder : null);
        // Attaching completes the loop: the listener's asBinder returns this binder, and the
        // binder returns the listener.
        binder.attachInterface(listener, LISTENER);
        return listener;
    }

    /**
     * Records the void load calls as a name plus arguments; the getters return fixed values and
     * record nothing.
     */
    private static final class RecordingAdapter extends MediationAdapterStub {
        /**
         * Filled in call order, so tests look up each call by its index.
         */
        final List<List<Object>> calls = new ArrayList<>();
        /**
         * The binder that getVideoController hands out, compared against the reply of code 24.
         */
        final IBinder video = new Binder();

        private void record(Object... call) {
            // Arrays.asList keeps null arguments, which the missing-listener test compares.
            calls.add(Arrays.asList(call));
        }

        public void loadFullScreenAd(IObjectWrapper w, zzl r, String v, MediationAdapterListener l) { record("loadFullScreenAd", w, r, v, l); }
        public void loadBannerAdWithId(IObjectWrapper w, zzq s, zzl r, String v, String e, MediationAdapterListener l) { record("loadBannerAdWithId", w, s, r, v, e, l); }
        public void setMuted(boolean m) { record("setMuted", m); }
        /**
         * The true result that code 13 reads back.
         */
        public boolean isInitialized() { return true; }
        /**
         * Code 17 reads this bundle back and checks it by its "id" key.
         */
        public Bundle getBannerInfo() { Bundle b = new Bundle(); b.putString("id", "banner"); return b; }
        public VideoController getVideoController() { return () -> video; }

        // The rest do nothing here.
        public void loadNativeAd(IObjectWrapper w, zzl r, String v, String e, MediationAdapterListener l, zzbjb o, List x) { }
        public void initialize(IObjectWrapper w, zzq s, zzl r, String v, MediationAdapterListener l) { }
        public void requestNativeAds(IObjectWrapper w, NativeAdListener l, List x) { }
        public void loadRewardedAd(IObjectWrapper w, RewardedAdListener l, List x) { }
        public void attachContext(IObjectWrapper w) { }
        public void loadBannerAd(IObjectWrapper w, zzq s, zzl r, String v, String e, MediationAdapterListener l) { }
        public void resume() { }
        public void loadInterstitialAd(IObjectWrapper w, zzl r, String v, String e, MediationAdapterListener l) { }
        public void stop() { }
        public Bundle getInterstitialInfo() { return null; }
        public void registerContext(IObjectWrapper w) { }
        public void releaseResources(IObjectWrapper w) { }
        public Bundle getNativeInfo() { return null; }
        public SdkVersionInfo getSdkVersionInfo() { return null; }
        public void loadRewardedInterstitialAd(IObjectWrapper w, zzl r, String v, MediationAdapterListener l) { }
        public AdapterVersionInfo getAdapterVersion() { return null; }
        public void loadAppOpenAd(IObjectWrapper w, zzl r, String v, MediationAdapterListener l) { }
        public IObjectWrapper getContext() { return null; }
        public void onPause() { }
        public void onResume() { }
        public zzbvg getNativeAdView() { return null; }
        public void destroy() { }
        public AdapterConfig getAdapterConfig() { return null; }
        public void loadRewardedVideo(IObjectWrapper w, zzl r, String v, MediationAdapterListener l) { }
        public void unregisterContext(IObjectWrapper w) { }
        public void loadNativeAdWithMapper(IObjectWrapper w, zzl r, String v, RewardedAdListener l, String e) { }
        public void loadInterstitialWithUnitId(zzl r, String v, String e) { }
        public zzbvg getVideoView() { return null; }
        public void loadAdRequest(zzl r, String v) { }
    }
}
