/*
 * Runs the single screen that reads transit tickets from NFC cards, camera barcode scans or
 * imported images, and shows the decoded sections as tabs. initReaderAsync starts a tariff
 * repository once on a single-thread executor. Each read path (onNewIntent, onBarcodeResult,
 * ResultCallback) first blocks on awaitReader, then submits a read task to the same executor and
 * hands it onReadResult as its callback. onReadResult stores the raw APDU log and posts showResult
 * to the UI thread, which builds the tabs or opens an error dialog. NFC foreground dispatch is
 * enabled in onResume and disabled in onPause. The banner ad and the consent flow are set up in
 * onCreate only when the ads preference is on.
 */
package de.allator.ticketreader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import de.allator.ticketreader.async.AbstractTicketTask;
import de.allator.ticketreader.async.BarcodeTask;
import de.allator.ticketreader.async.StartupTask;
import de.allator.ticketreader.async.TicketResult;
import de.allator.ticketreader.ov.OvMifareReader;
import de.allator.ticketreader.reader.CardReader;
import de.allator.ticketreader.reader.ReaderOptions;
import de.allator.ticketreader.vdv.IsoDepTransport;
import de.allator.ticketreader.vdv.NfcATransport;
import de.allator.ticketreader.vdv.VdvCardReader;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Static and public; each onCreate sets it from densityDpi, and it stays 0 until the first one
     * has run.
     */
    public static int screenDensity; // Density of screen in dpi (240, 460, ...)

    /** Einzelner Tab für die Anzeige eines Ticketdatensatzes. */
    static class TabEntry {
        /**
         * Filled only by TabPagerAdapter.addPage; adapter supplies the rows of the page's ListView
         * and iconRes the icon of the matching tab.
         */
        String title;
        int iconRes;
        ActionItem adapter;
    }

    /** Einfacher RecyclerView Adapter für die Ticket-Tabs in showTabs(). */
    static class TabPagerAdapter extends RecyclerView.Adapter<TabViewHolder> {
        /**
         * Raw list of TabEntry in page order; one position is both the ViewPager2 page index and
         * the TabLayout tab index, because the mediator asks getTabTitle and getTabIconRes by that
         * same position.
         */
        private final java.util.List items = new java.util.ArrayList<>();

        public String getTabTitle(int position) { return ((TabEntry)items.get(position)).title; }
        public int getTabIconRes(int position) { return ((TabEntry)items.get(position)).iconRes; }

        /**
         * Appends at the end and notifies exactly one insert; showTabs calls it once per result
         * section, so page order follows section order.
         */
        public void addPage(String title, int iconRes, ActionItem adapter) {
            TabEntry e = new TabEntry();
            e.title = title; e.iconRes = iconRes; e.adapter = adapter;
            items.add(e);
            notifyItemInserted(items.size() - 1);
        }

        @Override public int getItemCount() { return items.size(); }

        @Override
        public TabViewHolder onCreateViewHolder(
                android.view.ViewGroup parent, int viewType) {
            android.view.LayoutInflater inflater =
                    android.view.LayoutInflater.from(parent.getContext());
            // The root of the listview layout must be a MaterialCardView, or this cast throws
            // ClassCastException; attachToRoot is false because the RecyclerView inside ViewPager2
            // attaches the view itself.
            com.google.android.material.card.MaterialCardView view =
                    (com.google.android.material.card.MaterialCardView) inflater
                            .inflate(R.layout.listview, parent, false);
            return new TabViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            holder.bind((TabEntry) items.get(position));
        }
    }

    /** ViewHolder für einen einzelnen Tab — bindet Titel und Inhalt. */
    static class TabViewHolder extends RecyclerView.ViewHolder {
        public TabViewHolder(com.google.android.material.card.MaterialCardView v) { super(v); }
        /**
         * A recycled holder gets a new adapter and a new click listener on every bind, so no rows
         * or clicks from an earlier page carry over.
         */
        public void bind(TabEntry e) {
            ((TextView)itemView.findViewById(R.id.tv_title)).setText(e.title);
            android.widget.ListView lv = itemView.findViewById(R.id.lv_ticket);
            lv.setAdapter(e.adapter);
            lv.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                // Ignores click positions outside the adapter's current row count.
                if (position >= 0 && position < e.adapter.getCount()) {
                    Object item = e.adapter.getItem(position);
                    // Link rows open an ACTION_VIEW activity where one is installed, click-action
                    // rows run in place, and other rows do nothing.
                    if (item instanceof ActionItem.LinkText) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((ActionItem.LinkText) item).url()));
                        if (browserIntent.resolveActivity(itemView.getContext().getPackageManager()) != null)
                            itemView.getContext().startActivity(browserIntent);
                    } else if (item instanceof ActionItem.ClickAction) {
                        ((ActionItem.ClickAction) item).execute();
                    }
                }
            });
        }
    }

    /** Launcher to scan a barcode */
    private androidx.activity.result.ActivityResultLauncher scanLauncher;
    /** Launcher whose result runs the start logic of the activity again */
    private androidx.activity.result.ActivityResultLauncher resultLauncher;
    /** Launcher to request for NFC permission  */
    private androidx.activity.result.ActivityResultLauncher nfcPermissionLauncher;
    /** Launcher to request for camera permission  */
    private androidx.activity.result.ActivityResultLauncher cameraPermissionLauncher;
    /** Launcher to activate file picker  */
    private androidx.activity.result.ActivityResultLauncher documentPickerLauncher;

    // we will fill this menu reference and will control the 'privacy settings' menu item in onStart()
    Menu optionsMenu;

    /** Executor for background processes, such as reader initialization and reading ticket data */
    final java.util.concurrent.ExecutorService executor =
            java.util.concurrent.Executors.newSingleThreadExecutor();
    /**
     * The last submitted read task; each NFC or barcode read replaces it, including reads started
     * from ResultCallback, and nothing clears it afterwards.
     */
    AbstractTicketTask readTask;
    AdView adView;
    /**
     * Built once in onCreate and reused for every loadAd, so the random collapsible_request_id
     * stays the same for the life of the activity.
     */
    AdRequest adRequest;
    /**
     * Wall-clock millis of the last banner load. It stays 0 when onCreate skipped the ad setup, so
     * the first onResume that may request ads then loads at once, because any current time minus 0
     * passes the interval.
     */
    private final java.util.concurrent.atomic.AtomicLong lastAdRefreshTime = new java.util.concurrent.atomic.AtomicLong(0);
    /**
     * Set by whichever comes first, the first global layout or onResume; both check it, so the
     * banner size is applied only once.
     */
    final java.util.concurrent.atomic.AtomicBoolean adSizeSet = new java.util.concurrent.atomic.AtomicBoolean(false);
    // google Admob consent service
    ConsentInformation consentInformation;

    // NFC Stuff
    /** Adapter to access the NFC chip */
    private NfcAdapter nfcAdapter;
    /**
     * These three are built in onCreate and passed to enableForegroundDispatch in onResume, so
     * matching tags are delivered to onNewIntent while this activity is in the foreground.
     */
    private PendingIntent nfcPendingIntent;
    private IntentFilter[] nfcIntentFilters;
    private String[][] nfcTechLists;

    /** Ticket items für E-Mail-Versand */
    private java.util.List ticketItems;

    /** APDU Logging: store APDUs from last reading operation  */
    private java.util.List rawRecords = new java.util.ArrayList<>();

    /** Flag für CMP-Einwilligung der Werbemittelversendung */
    private final java.util.concurrent.atomic.AtomicBoolean adsPermitted = new java.util.concurrent.atomic.AtomicBoolean(true);

    /** Async task to run reader initialization logic */
    private StartupTask initTask;
    /** Future to track initialization task, async */
    private java.util.concurrent.Future readerFuture;


    /** Convenience method to show Toasts */
    private void showToastRes(int resourceId) {
        Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show();
    }

    /** Convenience method to show Toasts */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** Shows Dialog for users to update or review their consent choices. */
    private void showPrivacyOptions() {
        // The loaded form is used only as a trigger: onConsentFormLoaded opens the privacy options
        // form, and a load failure is shown with its error code.
        UserMessagingPlatform.loadConsentForm(this,
                (ConsentForm consentForm) -> onConsentFormLoaded(consentForm),
                (FormError formError) -> showConsentLoadError(formError));
    } // showPrivacyOptions

    // === AlertDialog while no NFC is available ===
    private void showNoNfcDialog() {
        // Reached from onNewIntent when the tag lacks the chosen technology (NfcA in compatibility
        // mode, IsoDep otherwise) and also lacks MifareUltralight; no dialog is built once the
        // activity is finishing.
        if (!isFinishing()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.error_nonfc).setTitle(R.string.title_error);
            alert.setNeutralButton(R.string.text_ok, null);
            alert.create().show();
        }
    }

    /**
     * Swaps the scan button for the reading layout while a read task runs; showResult reverts this
     * through showIdleView.
     */
    private void showReadingView() {
        findViewById(R.id.layout_reading).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_scan).setVisibility(View.GONE);
    }

    /**
     * showResult calls this first, whether the read succeeded or failed.
     */
    private void showIdleView() {
        findViewById(R.id.layout_reading).setVisibility(View.GONE);
        findViewById(R.id.btn_scan).setVisibility(View.VISIBLE);
    }

    /**
     * Resets the screen to the start state and starts repository init, which does nothing if init
     * was already started. If the activity was launched by a tech-discovered NFC intent, that
     * intent is processed at once; otherwise the start icon is shown and animated.
     */
    private void showStartView() {
        findViewById(R.id.txt_nfc_status).setVisibility(View.VISIBLE);
        // run an async init task to fill cache
        initReaderAsync();
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            findViewById(R.id.btn_scan).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.tablayout).setVisibility(View.GONE);
        findViewById(R.id.viewpager2).setVisibility(View.GONE);
        findViewById(R.id.layout_reading).setVisibility(View.GONE);
        Intent newIntent = getIntent();
        // Only ACTION_TECH_DISCOVERED is replayed here; a tag-discovered launch intent, which
        // onNewIntent would also accept, falls through to the idle icon.
        if (newIntent != null && NfcAdapter.ACTION_TECH_DISCOVERED.equals(newIntent.getAction())) {
            onNewIntent(newIntent);
        } else {
            ImageView pb = findViewById(R.id.pb_reading);
            pb.setVisibility(View.VISIBLE);
            // A drawable that is not Animatable is simply shown as a still image.
            if (pb.getDrawable() instanceof Animatable) {
                ((Animatable) pb.getDrawable()).start(); // start Vector-Animation
            }
        }
    }

    /**
     * Returns from the ticket view to the start view.
     */
    @Override
    public void onBackPressed() {
        View animated = findViewById(R.id.pb_reading);
        // A visible start icon marks the start screen, where Back leaves as usual, and so does a
        // missing view. On the result screen, where showTabs hid the icon, Back returns to the
        // start view instead. Clearing the intent first means getIntent returns null there, so
        // showStartView does not re-read the last tag.
        if (animated == null || animated.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            setIntent(null); // reset intent, this is no longer processed
            showStartView();
        }
    }

    private boolean adsEnabled() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true until the user turns it off; it is read fresh on each call, so a change
        // made in SettingsActivity applies at the next check.
        return prefs.getBoolean("prefs_enable_ads", true);
    }

    private boolean crashlyticsEnabled() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true like the ads setting; onCreate reads it once at startup.
        return prefs.getBoolean("prefs_enable_crashlytics", true);
    }

    /** @return true if Nfc is enabled on the device */
    private boolean isNfcEnabled() {
        // A null adapter covers devices without the NFC feature and a null NfcManager; isEnabled
        // reflects the system NFC switch at the moment of the call.
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    // === Initialization after startup ===
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in dpi, e.g. 480 on an xxhdpi screen, not as the scale factor that computeAdSize
        // divides by.
        screenDensity = getResources().getConfiguration().densityDpi;
        setContentView(R.layout.activity_main);
        TextView nfcStatusText = findViewById(R.id.txt_nfc_status);
        nfcStatusText.setVisibility(View.VISIBLE);
        findViewById(R.id.tablayout).setVisibility(View.GONE);
        findViewById(R.id.viewpager2).setVisibility(View.GONE);

        // Re-launches this same activity with SINGLE_TOP, so a tag found while it is on top
        // arrives in onNewIntent and does not create a new instance. From Android 12 (S) a
        // mutability flag is required, and the intent must be mutable so the system can add the
        // tag extras.
        nfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // Foreground dispatch accepts tech-discovered and tag-discovered intents, the same two
        // actions that onNewIntent handles.
        nfcIntentFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),};
        // Under ACTION_TECH_DISCOVERED a tag matches an entry only if it supports every technology
        // listed in it, here NfcA together with IsoDep.
        nfcTechLists = new String[][]{new String[]{NfcA.class.getName(), IsoDep.class.getName()},
                new String[]{NfcA.class.getName(), IsoDep.class.getName()}};

        // initialize callbacks
        scanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onBarcodeResult);
        // All launchers are registered in onCreate because registerForActivityResult must be
        // called before the activity is started. This launcher's callback reruns onStart.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onRestartResult);
        nfcPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onNfcPermissionResult);
        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onCameraPermissionResult);
        // OpenDocument returns a content Uri, or null when the picker is cancelled; importFile
        // ignores null.
        documentPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                this::importFile);

        Button scanButton = findViewById(R.id.btn_scan);
        ImageView loadingIcon = findViewById(R.id.pb_reading);
        // get the NFC adapter, if the device has NFC
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            // The adapter comes from the application context and stays null without the NFC
            // feature; isNfcEnabled, onResume and onPause all check for that.
            NfcManager nfcManager = (NfcManager) getApplicationContext().getSystemService(Context.NFC_SERVICE);
            nfcAdapter = nfcManager != null ? nfcManager.getDefaultAdapter() : null;
        }
        // Check for NFC
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) && isNfcEnabled()) {
            // This status text is provisional: showStartView at the end of onCreate calls
            // initReaderAsync, which shows the waiting text until init has finished.
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.setImageResource(R.drawable.nfc_logo);
            nfcStatusText.setText(R.string.nfc_status_ready);

        } else {
            loadingIcon.setVisibility(View.VISIBLE); /// show no NFC picture
            loadingIcon.setImageResource(R.drawable.no_nfc_icon);
            nfcStatusText.setText(R.string.nfc_status_unavailable);
        }
        // Without a camera the button is hidden and disabled; showStartView likewise reveals it
        // only when the camera feature exists.
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            scanButton.setEnabled(true);
            scanButton.setVisibility(View.VISIBLE);
            scanButton.setOnClickListener(this::onScanClick);
        } else {
            // disable scan button as we do not have a camera
            scanButton.setEnabled(false);
            scanButton.setVisibility(View.GONE);
        }

        // Initialize Firebase and Crashlytics
        try {
            // Firebase setup errors are logged and swallowed, so startup goes on. Collection is
            // only switched on here, and only when the preference allows it.
            FirebaseApp.initializeApp(this);
            if (crashlyticsEnabled()) {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            }
        } catch (Exception e) {
            Log.e("TicketReader", "Error init Firebase", e);
        }

        // Ab hier AdMob Initialisierungen
        if (adsEnabled()) {
            try {
                // A failed ad setup is reported through CrashReporter and does not stop the
                // consent request below.
                AdsSetup.initialize(this);
            } catch (Exception e) {
                CrashReporter.recordCrash(e);
            }

            // init consent
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(new ConsentDebugSettings.Builder(this)
                            .addTestDeviceHashedId("B07E689F4A3620D0897E8AD3D7AA2F5C").build()
                    ).build();

            // The update runs asynchronously. onConsentUpdated may show the consent form, and
            // onConsentFailed clears adsPermitted, which onResume checks before it resumes or
            // reloads the banner.
            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(this,
                    params,
                    this::onConsentUpdated, this::onConsentFailed
            );

        }

        // Create a new extras bundle to pass the collapsible header.
        Bundle extras = new Bundle();
        // Pass in the "top" or "bottom" argument here to configure the collapsible banner
        extras.putString("collapsible", "bottom");
        // A fresh random id per activity instance; the AdRequest built from it is reused for every
        // later load.
        extras.putString("collapsible_request_id", java.util.UUID.randomUUID().toString());
        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        //  Initialize the AdView
        adView = new AdView(this);
        // The AdView is created even when ads are off. It is then never added to the layout, but
        // onPause and onDestroy still pause and destroy it.
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        // consentInformation is only assigned when ads are enabled, and the && stops before it is
        // dereferenced when they are not. canRequestAds reflects consent already stored, since the
        // update requested above may not have completed yet.
        if (adsEnabled() && consentInformation.canRequestAds()) {
            try {
                // configureTestDevices runs as the completion callback of the initialization.
                MobileAds.initialize(this, MainActivity::configureTestDevices);
                // configure Ad content
                FrameLayout adContainer = findViewById(R.id.adView);

                // Counts the load below as the latest refresh, so onResume waits the full interval
                // before it reloads.
                lastAdRefreshTime.set(System.currentTimeMillis());

                // Add a layout listener to set the ad size when the view is measured
                adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                        new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Only set the ad size and load the ad if we haven't already
                                if (!adSizeSet.get()) {
                                    // The container width is 0 before the first layout, so the
                                    // size is computed here, once the width has been measured. The
                                    // listener stays registered, and adSizeSet makes every later
                                    // layout pass skip this block.
                                    adView.setAdSize(computeAdSize(adContainer));
                                    adSizeSet.set(true);

                                    // Remove any existing views first
                                    adContainer.removeAllViews();
                                    adContainer.addView(adView);
                                    adView.loadAd(adRequest);
                                }
                            }
                        });
            } catch (Exception e) {
                CrashReporter.recordCrash(e);
            }
        }

        // Runs last, after the launchers, the adapter and the views are set up, because it may
        // replay the launch NFC intent through onNewIntent, which uses them.
        showStartView();

    } // onCreate
    /**
     * Configure test devices for AdMob.
     */
    private static void configureTestDevices(InitializationStatus initializationStatus) {
        List<String> testDeviceIds = Arrays.asList(
                "B3EEABB8EE11C2BE770B684D95219ECB",
                "4AF077D943AD0039A97A401A198C31E1",
                "D485D71F04DA4B5772EAE7F2605149C9",
                "67FAAD19B41F7E0B07D2A95A82DAD25A"
        );
        // Rebuilds from the current request configuration so its other settings are kept, marks
        // requests as child-directed, and lists the devices that get test ads.
        MobileAds.setRequestConfiguration(
                MobileAds.getRequestConfiguration().toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setTestDeviceIds(testDeviceIds).build()
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_menu, menu);
        // optionsMenu stays null until this runs, and onStart skips the privacy item while it is
        // null.
        optionsMenu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running init or read task and drops any queued ones; initTask
        // is released along with it.
        if (executor != null) {
            executor.shutdownNow();
            initTask = null;
        }
        if (readerFuture != null) {
            // get() waits for the init future, then closes the repository it produced; the listed
            // failures are ignored.
            try {
                ((TariffRepository)readerFuture.get()).close();
            } catch (NullPointerException | InterruptedException | java.util.concurrent.ExecutionException e) {
                // ignore
            }
            readerFuture = null;
        }
        if(adView != null) adView.destroy();
        super.onDestroy();
    }

    /** Called with the result of the barcode scanner activity */
    private void onBarcodeResult(ActivityResult result) {
        byte[] barcode = null;
        if(result.getData() != null) {
            barcode = result.getData().getByteArrayExtra("barcode");
        }
        // A result without data, e.g. a cancelled scan, or with fewer than two bytes is dropped
        // without a message.
        if (barcode != null && barcode.length > 1) {
            ByteBuffer data = ByteBuffer.allocate(barcode.length);
            data.put(barcode);
            // awaitReader blocks the UI thread until init has finished. On failure it has already
            // shown an error dialog, so the scan is dropped here.
            TariffRepository repository = awaitReader();
            if (repository == null) return;
            readTask = new BarcodeTask(this, repository, this::onReadResult, data);
            showReadingView();
            // The task runs on the single executor after the init task, so reads never overlap
            // with init or with each other.
            executor.submit(readTask);
        }
    }

    /** Restart app by simulating startup */
    private void onRestartResult(ActivityResult result) {
        // Calls onStart directly, outside the lifecycle, which repeats the NFC adapter lookup, the
        // permission request and the privacy menu update, including super.onStart.
        onStart();
    }

    /** Result of the NFC permission request */
    private void onNfcPermissionResult(Boolean authorized) {
        // A denial only shows a message; nothing else here depends on it.
        if(!authorized) {
            showMessage(getString(R.string.message_nfc_permission_required));
        }
    }

    /** Result of the camera permission request, starts the scan if granted */
    private void onCameraPermissionResult(Boolean authorized) {
        if(authorized) {
            // A grant goes straight on to the scan the user asked for, so the button need not be
            // pressed again.
            startBarcodeScan();
        } else {
            showMessage(getString(R.string.message_camera_permission_required));
        }
    }

    /** Import file, triggered by file picker */
    private void importFile(Uri file) {
        // Decodes the image with a scanner limited to Aztec codes. Success goes to ResultCallback,
        // which checks the bytes against known ticket headers, and failure goes to ErrorCallback.
        // fromFilePath throws IOException for an unreadable file, and that message is shown as an
        // error dialog.
        if (file != null) {
            try {
                InputImage image = InputImage.fromFilePath(getApplicationContext(), file);
                BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_AZTEC).build())
                        .process(image)
                        .addOnSuccessListener(new ResultCallback(this))
                        .addOnFailureListener(new ErrorCallback(this));
            } catch (IOException e) {
                showMessage(e.getLocalizedMessage());
            }
        }
    }

    // === Start a barcode scan activity ===
    private void onScanClick(View v) {
        this.startBarcodeScan();
    }

    /**
     * Invoked after the consent information is updated.
     */
    private void onConsentUpdated() {
        // isConsentFormAvailable only says that a form exists; requestConsent shows it only if the
        // consent status requires it.
        if (consentInformation.isConsentFormAvailable()) {
            requestConsent();
        }
    }

    /**
     * Callback function that's registered to be called if the consent information update fails.
     */
    private void onConsentFailed(FormError formError) {
        Log.w("TicketReader", "Consent failed " + formError.getErrorCode() + ", " + formError.getMessage());
        // This is the only place that sets the flag, so once it is cleared, onResume neither
        // resumes nor reloads the banner for the rest of the activity's life.
        adsPermitted.set(false);
    }

    /** send error mail with stack trace for analysis */
    private void sendErrorMail(Throwable e, DialogInterface dialog, int index) {
        // Mails the APDU log of the last read (rawRecords, set in onReadResult) together with the
        // stack trace; dialog and index are there only to match the click listener.
        sendEmail(rawRecords, true, e);
    }

    /**
     * TabLayoutMediator calls this for each position when it builds the tabs, so title and icon
     * come from the same TabEntry as the page.
     */
    private static void bindTabTitle(TabPagerAdapter adapter, TabLayout.Tab tab, int position) {
        tab.setText(adapter.getTabTitle(position));
        tab.setIcon(adapter.getTabIconRes(position));
    }

    // ===================== helper functions =====================
    private void onRetryClick(TicketResult data, DialogInterface dialog, int index) {
        // Retry rebuilds the tabs from the same result; a null result does nothing, which is the
        // case for the dialog opened by sendRawData.
        if (data != null) showTabs(data);
    }

    /** Send data to backend. At the moment, data is simply emailed */
    private void onSendDataClick(TicketResult data, DialogInterface dialog, int index) {
        // compressed=true adds the instruction text and the author as recipient.
        sendEmail(data.getRawData(), true, null);
    }

    private void showConsentError(FormError loadError) {
        // A null error means the privacy options form closed without an error, so nothing is
        // shown.
        if (loadError != null)
            showMessage(getString(R.string.message_ad_information_failed) + ": " + loadError.getErrorCode());
    }

    private void onConsentFormLoaded(ConsentForm consentForm) {
        // The loaded form is not used; showPrivacyOptionsForm opens the privacy options form by
        // itself.
        UserMessagingPlatform.showPrivacyOptionsForm(this, (FormError formError) -> showConsentError(formError));
    }

    private void showConsentLoadError(FormError formError) {
        showMessage(getString(R.string.message_ad_information_failed) + ": " + formError.getErrorCode());
    }

    /** Zeigt das Ergebnis des Lesevorgangs an.
     * Runs on the UI-Thread - never allow unhandled exception to reach this point. */
    private void showResult(TicketResult result) {
        // remove Android wait symbol, if present
        showIdleView();
        // Cases: sections are shown as tabs whenever present. An exception with a message also
        // opens the error dialog. No message and no sections opens the unsupported-ticket dialog
        // with retry and send. A message without an exception offers retry and send only when more
        // than one raw record exists, otherwise just a message box. E.g. a read that logged 5
        // APDUs before failing with a message gets the retry dialog, and a failure after 1 record
        // gets the plain message.
        if(!result.getSections().isEmpty()) {
            showTabs(result);
        }
        // The exception is only shown when errorMessage is also set; an exception with a null
        // message takes the next branch.
        if(result.errorMessage != null && result.error != null) {
            showErrorDialog(result.error);
        } else if(result.errorMessage == null) {
            if(result.getSections().isEmpty()) {
                showErrorWithRetry(getString(R.string.text_unsupported_ticket), result);
            }
        } else { // error message
            if (result.getRawData().size() > 1) {
                showErrorWithRetry(result.errorMessage, result);
            } else {
                showMessage(result.errorMessage);
            }
        }
    } // showResult

    private void openWebsite() {
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        intent1.setData(Uri.parse(getString(R.string.webpage_uri)));
        // resolveActivity returns null when no app can open the URI, and that case shows a message
        // instead of throwing ActivityNotFoundException.
        if (intent1.resolveActivity(this.getPackageManager()) != null) {
            this.startActivity(intent1);
        } else {
            showMessage(getString(R.string.error_no_browser));
        }
    }

    private void openPrivacyPolicy() {
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        intent1.setData(Uri.parse(getString(R.string.webpage_datenschutzerklaerung_uri)));
        // Same check as openWebsite, for the privacy policy URI.
        if (intent1.resolveActivity(this.getPackageManager()) != null) {
            this.startActivity(intent1);
        } else {
            showMessage(getString(R.string.error_no_browser));
        }
    }

    // === Start Ticket Scanning ===
    private void startBarcodeScan() {
        // Check permissions
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // there is and async callback
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            // init barcodescanner
            android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to false, so the built-in scanner is used until the user picks the other
            // one. Both scanners return through scanLauncher to onBarcodeResult, which reads the
            // "barcode" byte-array extra.
            if (prefs.getBoolean("prefs_barcode_google", false)) {
                // Google code scanner
                scanLauncher.launch(new Intent(this, de.allator.ticketreader.barcodescanner.NewBarcodeScannerActivity.class));
            } else {
                // built-in code scanner
                scanLauncher.launch(new Intent(this, de.allator.ticketreader.barcodescanner.BarcodeScannerActivity.class));
            }
        }
    }

    /** Share ticket as plain text */
    private void shareTicketText() {
        // ticketItems is filled by showTabs, so sharing does nothing before a result has been
        // shown. Each page's ActionItem renders itself with toText, in tab order.
        if(ticketItems != null) {
            // The capacity is only a size hint, 16 plus 30 chars per page, e.g. 106 for 3 pages;
            // the builder grows as needed.
            StringBuilder builder = new StringBuilder(16 + ticketItems.size() * 30);
            // get the full result
            for (Object item : ticketItems) {
                builder.append(((ActionItem) item).toText());
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "eTicket Leser");
            sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            sendIntent.setType("text/plain");

            try {
                startActivity(Intent.createChooser(sendIntent, getString(R.string.text_share_ticket)));
            } catch (android.content.ActivityNotFoundException e) {
                showMessage(getString(R.string.error_no_email_client) + e.getLocalizedMessage());
            }
        }
    }

    /** Send raw data, e.g. for analytics purposes */
    private void sendRawData(Throwable exception) {
        if (exception != null) {
            CrashReporter.recordCrash(exception);
        }
        // Unlike sendEmail, this uses ACTION_SEND, so any text-sharing app is offered, and it adds
        // no recipient or instructions. rawRecords holds the log of the last read, replaced in
        // onReadResult.
        if (rawRecords != null) {
            // now build email
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "eTicket Leser (Rohdaten) " + (exception != null ? exception.getLocalizedMessage() : ""));
            // Reserves 512 chars per record plus one, e.g. 5121 for 10 records.
            StringBuilder builder = new StringBuilder(512 * rawRecords.size() + 1);
            for(Object item : rawRecords) {
                builder.append(((de.allator.ticketreader.ApduLogEntry)item).toString());
            }
            if(exception != null) {
                builder.append("\n");
                StringWriter sw = new StringWriter(1024);
                PrintWriter pw = new PrintWriter(sw);
                exception.printStackTrace(pw);
                // flush ensures that all of the PrintWriter's text has reached the StringWriter
                // before its buffer is appended.
                pw.flush();
                builder.append(sw.getBuffer());
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            try {
                startActivity(Intent.createChooser(sendIntent, getString(R.string.text_send_to_author)));
            } catch (android.content.ActivityNotFoundException e) {
                // retryData is null here, so the dialog offers only OK and a retry that does
                // nothing.
                showErrorWithRetry(getString(R.string.error_no_email_client) + e.getLocalizedMessage(), null);
            }
        }
    }

    private void showAboutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.title_about);
        alertDialogBuilder.setMessage(android.text.Html.fromHtml(this.getString(R.string.text_about_html), Html.FROM_HTML_MODE_COMPACT));
        alertDialogBuilder.setNeutralButton(R.string.text_ok, null);
        android.app.Dialog dialog = alertDialogBuilder.create();
        dialog.show();
        // The message view exists only once the dialog is shown, so links are made clickable after
        // show().
        TextView info = dialog.findViewById(android.R.id.message);
        if (info != null) {
            info.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // === Debug the exception ===
    private void showErrorDialog(Throwable exception) {
        // The positive button mails rawRecords together with this exception's stack trace through
        // sendErrorMail.
        CrashReporter.recordCrash(exception);
        AlertDialog.Builder alertDialogE = new AlertDialog.Builder(this);
        alertDialogE.setTitle(exception.getLocalizedMessage());
        alertDialogE.setMessage(android.text.Html.fromHtml(getString(R.string.text_error_raw_data_html), Html.FROM_HTML_MODE_COMPACT));
        alertDialogE.setPositiveButton(R.string.text_send_to_author, (dlg, idx) -> sendErrorMail(exception, dlg, idx));
        alertDialogE.setNegativeButton(R.string.text_ok, null);
        alertDialogE.create().show();
    }

    /**
     * Hilfsfunktion, um eingelesene Rohdaten per E-Mail zu versenden.
     */
    public void sendEmail(java.util.List records, boolean compressed, Throwable exception) {
        if (exception != null) {
            CrashReporter.recordCrash(exception);
        }
        if (records != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            // mailto as scheme ensures that only email-Apps
            sendIntent.setData(new Uri.Builder().scheme("mailto").build());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "eTicket Leser (Rohdaten) " + (exception != null ? exception.getLocalizedMessage() : ""));
            StringBuilder builder = new StringBuilder(512 * records.size() + 1);
            // compressed only puts the instruction text first and sets the author as recipient;
            // the record text itself is appended unchanged.
            if (compressed) {
                builder.append(getString(R.string.text_email_instruction));
            }
            for(Object r : records) {
                builder.append(((de.allator.ticketreader.ApduLogEntry)r).toString());
            }

            if(exception != null) {
                builder.append("\n");
                StringWriter sw = new StringWriter(1024);
                PrintWriter pw = new PrintWriter(sw);
                exception.printStackTrace(pw);
                pw.flush();
                builder.append(sw.getBuffer());
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            if (compressed) {
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.text_autor_email)});
            }
            try {
                startActivity(Intent.createChooser(sendIntent, "Versende Email..."));
            } catch (android.content.ActivityNotFoundException e) {
                // A missing mail app is only logged, and the user sees no message.
                Log.e("TicketReader", "Fehler beim Versenden der Email", e);
            }
        }
    } // sendEmail

    /** MessageBox anzeigen oder, falls die Activity beendet wird, Toast */
    void showMessage(String message) {
        // A dialog is not shown while the activity is finishing, so the text goes to a toast; the
        // single button only dismisses.
        if (!this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setTitle(R.string.title_error);
            builder.setNeutralButton(R.string.text_rawmail_retry, null);
            builder.create().show();
        } else {
            showToast(message);
        }
    }

    /** Aggregate ticket data to an adapter. Also sets the zusammenfassung page with
     * the first ticket */
    private void showTabs(TicketResult result) {
        // Hide status text, scan button and waiting animation
        findViewById(R.id.txt_nfc_status).setVisibility(View.GONE);
        findViewById(R.id.btn_scan).setVisibility(View.GONE);
        ImageView loadingIcon = findViewById(R.id.pb_reading);
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.GONE);
            // Only an AnimationDrawable is stopped here; any drawable hides with the view.
            if (loadingIcon.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable drawable = (AnimationDrawable) loadingIcon.getDrawable();
                if (drawable != null) {
                    drawable.stop();
                }
            }
        }
        // show correct view if present
        TabLayout tabLayout = findViewById(R.id.tablayout);
        androidx.viewpager2.widget.ViewPager2 viewPager2 = findViewById(R.id.viewpager2);
        // A new adapter and mediator are built on every call, so a retry or a second read replaces
        // all pages.
        TabPagerAdapter adapter = new TabPagerAdapter();
        viewPager2.setAdapter(adapter);
        // attach() creates one tab per adapter item and, through the adapter observer, adds tabs
        // for later addPage inserts.
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager2,
                (tab, pos) -> bindTabTitle(adapter, tab, pos)
        ).attach();
        tabLayout.setVisibility(View.VISIBLE);
        viewPager2.setVisibility(View.VISIBLE);
        // remember scannbarcodes data for later txt-export
        ticketItems = new java.util.ArrayList<>();
        // Each section becomes one page with its own ActionItem, and ticketItems gets the same
        // adapters for shareTicketText.
        if (result != null && result.getSections() != null) {
            for (Object entry : result.getSections()) {
                de.allator.ticketreader.async.ResultEntry re = (de.allator.ticketreader.async.ResultEntry) entry;
                // Appends an empty label and an info row to copies of the section's lists, so
                // showing the same result again (retry) adds no second info row.
                java.util.List labels = new java.util.ArrayList(re.labels), values = new java.util.ArrayList(re.values);
                labels.add("");
                values.add(new ActionItem.TextRow(getString(R.string.text_info)));
                ActionItem listAdapter = new ActionItem(this, labels, values);
                ticketItems.add(listAdapter);

                adapter.addPage(re.title, re.iconResId, listAdapter);
            }
        }
        // Opens on the second page when there are at least two, e.g. 3 sections select page 1, and
        // a single section selects page 0.
        int initialPage = adapter.getItemCount() > 1 ? 1 : 0;
        viewPager2.setCurrentItem(initialPage, false);
        tabLayout.selectTab(tabLayout.getTabAt(initialPage), true);
        // Moves the tab indicator and scroll position to the chosen tab without waiting for a page
        // callback.
        tabLayout.setScrollPosition(initialPage, 0f, true, true);
        // maybe this helps the tab
        findViewById(R.id.coordinator_layout).requestLayout();
    } // showTabs

    private void showErrorWithRetry(String message, TicketResult retryData) {
        if (!this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The fixed instruction text always comes before the given message.
            builder.setMessage(getString(R.string.error_rawdata_instruction) + " : " + message)
                    .setTitle(R.string.title_error);
            builder.setNegativeButton(R.string.text_ok, null);
            builder.setNeutralButton(R.string.text_rawmail_retry, (dialog, index) -> onRetryClick(retryData, dialog, index));
            // Send is offered only when there is result data to mail.
            if (retryData != null) {
                builder.setPositiveButton(R.string.text_send_to_author, (dialog, index) -> onSendDataClick(retryData, dialog, index));
            }
            builder.create().show();
        } // if not finishing
    } // showError

    /** Callback der Lese-Tasks; zeigt das Ergebnis im UI-Thread an */
    void onReadResult(TicketResult result) {
        // remember for error analysis
        this.rawRecords = result.getRawData();
        // rawRecords is replaced before the result is shown, so error mails from showResult's
        // dialogs use this read's log. showResult is posted to the UI thread because it touches
        // views.
        this.runOnUiThread(() -> showResult(result));
    } // onReadResult

    /** Override to configure reader, feature toggles */
    protected ReaderOptions createReaderConfig() {
        // A fresh options object for each card read, taken from the preference at that moment,
        // default false.
        ReaderOptions options = new ReaderOptions();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        options.enabled = prefs.getBoolean("prefs_read_wes_berechtigung", false);
        return options;
    } // createReaderConfig()

    /** Compute the banner ad size from the width of the container */
    AdSize computeAdSize(FrameLayout container) {
        // Width in dp is pixels divided by density, e.g. a 1080 px container at density 2.625
        // gives 411 dp (411.4 truncated). From API 34 the window metrics are used, earlier the
        // display metrics; either way a width of 0 falls back to the full window or display width.
        float adWidthPixels = container.getWidth();
        float density;
        // Determine the screen width to use for the ad width if the container is not measured yet.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            android.view.WindowMetrics currentMetrics = this.getWindowManager().getCurrentWindowMetrics();
            density = currentMetrics.getDensity();
            if (adWidthPixels == 0f) {
                adWidthPixels = currentMetrics.getBounds().width();
            }
        } else {
            android.view.Display display = this.getWindowManager().getDefaultDisplay();
            android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();
            display.getMetrics(outMetrics);
            density = outMetrics.density;
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels;
            }
        }
        int adWidth = (int) (adWidthPixels / density);

        AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        // Falls back to the fixed standard banner when no anchored adaptive size is available.
        if (size == null || size == AdSize.INVALID) {
            size = AdSize.BANNER;
        }
        return size;
    }

    /** Method to await reader initialization, uses cached data from initReaderAsync() */
    protected TariffRepository awaitReader() {
        // Starts init if needed, then blocks the calling thread on the future; on the read paths
        // this means the first read after startup waits until init has finished.
        initReaderAsync();
        try {
            return (TariffRepository) readerFuture.get();
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            CrashReporter.recordCrash(e);
            showErrorDialog(e);
            // A failed or interrupted init gives null after the dialog; callers then read nothing.
            return null;
        }
    }

    // === Init reader  ===
    protected synchronized void initReaderAsync() {
        // synchronized together with the null check creates the future once, and later calls reuse
        // it until onDestroy clears it.
        if (readerFuture == null) {
            ((TextView)findViewById(R.id.txt_nfc_status)).setText(R.string.nfc_status_wait_for_init);
            // submit(task, reader) makes the future return this same repository once StartupTask
            // completes without throwing.
            TariffRepository reader = new TariffRepository(this, getResources());
            initTask = new StartupTask(this, reader,
                    new Runnable() {
                        /** Update the status text on the main window  */
                        private void updateStatusText(boolean nfcEnabled) {
                            ((TextView) findViewById(R.id.txt_nfc_status)).setText(
                                    nfcEnabled ? R.string.nfc_status_ready : R.string.nfc_status_unavailable);
                        }
                        // The status text set to "waiting" above is replaced once init has
                        // finished: ready only when NFC is present and on, as in onCreate
                        // (nfcAdapter is only set when the NFC feature is there).
                        @Override
                        public void run() {
                            // get the ui thread to work
                            MainActivity.this.runOnUiThread(() -> updateStatusText(isNfcEnabled()));
                        }
                    });
            readerFuture = executor.submit(initTask, reader);
        }
    } // initReaderAsync()

    /**
     * Requests the user's consent via the Google UMP consent form.
     */
    protected void requestConsent() {
        // Shows the form only when the consent status requires it; the callback gets a null error
        // on success.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, (FormError formError) -> logConsentError(formError));
    }

    /** Consent failed, log and inform the user */
    private void logConsentError(FormError formError) {
        if (formError != null) {
            // Consent gathering failed.
            Log.w("TicketReader", "Consent failed " + formError.getErrorCode() + ", " + formError.getMessage());
            showToastRes(R.string.message_ad_information_failed);
        }
    }

    @Override
    public void onPause() {
        // Foreground dispatch is disabled before super.onPause, matching the enable in onResume;
        // while paused, tags no longer come to this activity through it.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
        if(adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (nfcAdapter != null) {
            // Foreground dispatch may only be enabled while the activity is in the foreground,
            // which is why it happens here.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters,
                    nfcTechLists);
        }
        // refresh the banner ad periodically, only while consent allows ad requests
        if (adView != null && adsEnabled() && adsPermitted.get()
                && consentInformation != null && consentInformation.canRequestAds()) {
            try {
                adView.resume();
                long currentTime = System.currentTimeMillis();
                // 18000000 ms is 5 hours, so the banner reloads at most once per 5 hours across
                // resumes; e.g. a resume 2 hours after the last load only resumes the AdView.
                if (currentTime - lastAdRefreshTime.get() >= 18000000L) {
                    lastAdRefreshTime.set(currentTime);

                    // Covers the case where the layout listener has not yet applied a size, which
                    // must happen before loadAd.
                    if (!adSizeSet.get()) {
                        FrameLayout adContainer = findViewById(R.id.adView);
                        adView.setAdSize(computeAdSize(adContainer));
                        adSizeSet.set(true);
                    }
                    adView.loadAd(adRequest);
                }
            } catch (Exception e) {
                CrashReporter.recordCrash(e);
            }
        }

        super.onResume();
    }

    @Override
    public void onNewIntent(Intent nfcIntent) {
        // Intents other than the two NFC actions go to the default handling; NFC intents are
        // handled here without calling super.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(nfcIntent.getAction()) &&
                !NfcAdapter.ACTION_TAG_DISCOVERED.equals(nfcIntent.getAction())) {
            super.onNewIntent(nfcIntent);
            return;
        }
        Tag tag = nfcIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) return;
        
        // Both flags are read on each tag and default to false; extendedLength only affects the
        // IsoDep transport.
        boolean compatibilityMode = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext()).getBoolean("prefs_compactability_mode", false);
        boolean extendedLength = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext()).getBoolean("prefs_extended_length_adpu", false);
        
        TagTechnology tech;
        // Compatibility mode talks to the card through NfcA and not IsoDep; each get returns null
        // when the tag lacks that technology.
        if (compatibilityMode) {
            NfcA nfca = NfcA.get(tag);
            if(nfca == null) nfca = NfcA.get(tag);
            tech = nfca;
        } else {
            tech = IsoDep.get(tag);
        }

        // Reached when the chosen technology is missing, e.g. a MifareUltralight tag that has no
        // IsoDep.
        if (tech == null) {
            // try Mifare Ultralight
            tech = MifareUltralight.get(tag);
        }

        if (tech != null) {
            CardReader reader = null;
            // The technology's type picks the reader: NfcA and IsoDep both use VdvCardReader with
            // a matching transport, and anything else can only be MifareUltralight here, read by
            // OvMifareReader.
            if (tech instanceof NfcA) {
                reader = new VdvCardReader(new NfcATransport((NfcA) tech), createReaderConfig());
            } else if (tech instanceof IsoDep) {
                reader = new VdvCardReader(
                        new IsoDepTransport((IsoDep) tech, extendedLength), createReaderConfig());
            } else {
                reader = new OvMifareReader(new de.allator.ticketreader.ov.OvMifareConnection((MifareUltralight) tech));
            }
            // The reading view is shown only after awaitReader() has returned a repository.
            TariffRepository repository = awaitReader();
            if (repository == null) return;
            readTask = new de.allator.ticketreader.async.CardReadTask(this, repository, this::onReadResult, reader);
            showReadingView();
            executor.submit(readTask);
        } else {
            showNoNfcDialog();
        }
    } // onNewIntent

    /** Menu handler */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        super.onOptionsItemSelected(item);
        // super's result is ignored and every item, known or not, returns true; open file accepts
        // any MIME type, but importFile only decodes images.
        switch (item.getItemId()) {
            case R.id.menu_action_settings -> { // Application settings
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
            case R.id.menu_action_improved_reading -> sendRawData(null);
            case R.id.menu_action_about -> showAboutDialog();
            case R.id.menu_action_open_file -> documentPickerLauncher.launch(new String[]{"*/*"});
            case R.id.menu_item_privacy_settings -> showPrivacyOptions();
            case R.id.menu_action_home -> openWebsite();
            case R.id.menu_action_privacy -> openPrivacyPolicy();
            case R.id.menu_share_ticket -> shareTicketText();
        } // switch
        return true;
    }

    /** App has become visible */
    @Override
    protected void onStart() {
        super.onStart();
        // Looks the adapter up again when an earlier lookup left it null, e.g. when
        // onRestartResult reruns onStart.
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) && nfcAdapter == null) {
            NfcManager nfcManager = (NfcManager) getApplicationContext().getSystemService(Context.NFC_SERVICE);
            nfcAdapter = nfcManager != null ? nfcManager.getDefaultAdapter() : null;
        }
        // Asked only while NFC is on; a denial only produces a message.
        if(isNfcEnabled() && ContextCompat.checkSelfPermission(this, Manifest.permission.NFC) != PackageManager.PERMISSION_GRANTED) {
            nfcPermissionLauncher.launch(Manifest.permission.NFC);
        }
        // Set up privacy options menu item
        if (optionsMenu != null) {
            // The privacy item is enabled only when ads are on and the consent status says privacy
            // options are required. It uses a fresh ConsentInformation lookup because the field
            // stays null when ads are off.
            optionsMenu.findItem(R.id.menu_item_privacy_settings).setEnabled(
                    adsEnabled() && UserMessagingPlatform.getConsentInformation(this).getPrivacyOptionsRequirementStatus()
                            == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            );
        }
    }

    /**
     * Called when the activity is no longer visible to the user.
     * Stops the progress animation.
     */
    @Override
    protected void onStop() {
        ImageView loadingIcon = findViewById(R.id.pb_reading);
        // Stops an AnimationDrawable while the activity is not visible; other drawables need
        // nothing here.
        if (loadingIcon != null && loadingIcon.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) loadingIcon.getDrawable()).stop();
        }
        super.onStop();
    }

} // MainActivity
