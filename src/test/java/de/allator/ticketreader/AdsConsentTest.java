/*
 * Checks how MainActivity handles ad consent, the banner and the privacy-settings menu item,
 * depending on the prefs_enable_ads preference. prepare writes the ad switch and a stored consent
 * string into the default preferences, and the consent settings into a separate "consent_state"
 * store. Each test must call prepare before MainActivityTest.start. privacyItemEnabled reruns
 * onStart and then reads the menu item, so a test can change "consent_state" between two reads and
 * see the item follow.
 */
package de.allator.ticketreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Consent, banner and privacy-settings item of MainActivity, with ads on and off. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {
    /** Stores an expired consent string, a consent form that fails and privacy options that are required. */
    static SharedPreferences prepare(boolean ads) {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // commit() writes synchronously, so the values are in place before the activity starts.
        // prepare(false) also stores the consent string, which lets the ads-off test show that it
        // is left alone.
        prefs.edit().putBoolean("prefs_enable_ads", ads).putString("IABTCF_TCString", "CAAAAAAAAA").commit();
        // Mode 0 is Context.MODE_PRIVATE. This is the same named store that the first test later
        // edits through the activity.
        c.getSharedPreferences("consent_state", 0).edit().putBoolean("form_available", true)
                .putInt("form_error", 7).putString("privacy_options", "REQUIRED").commit();
        return prefs;
    }

    static boolean privacyItemEnabled(MainActivity a) {
        a.onStart(); // a later start, after the menu exists
        // The item is read after the rerun, so it reflects consent_state as it is now, not as it
        // was at the first start.
        return a.optionsMenu.findItem(R.id.menu_item_privacy_settings).isEnabled();
    }

    @Test
    public void withAdsOnConsentIsCheckedAndTheBannerAdded() throws Exception {
        SharedPreferences prefs = prepare(true);
        MainActivity a = MainActivityTest.start();
        // With ads on, starting the activity removes the stored consent string.
        assertNull(prefs.getString("IABTCF_TCString", null));
        assertEquals(a.getString(R.string.message_ad_information_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(a.adView, ((FrameLayout) a.findViewById(R.id.adView)).getChildAt(0));
        assertTrue(privacyItemEnabled(a));
        // Only this value changes between the two reads. That shows the item's enabled state
        // follows privacy_options: REQUIRED enables it and NOT_REQUIRED disables it.
        a.getSharedPreferences("consent_state", 0).edit().putString("privacy_options", "NOT_REQUIRED").commit();
        assertFalse(privacyItemEnabled(a));
    }

    @Test
    public void withAdsOnButWithoutConsentNoAdIsRequested() throws Exception {
        prepare(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("consent_state", 0).edit()
                .putInt("update_error", 3).putBoolean("can_request_ads", false).commit();
        MainActivityTest.start();
        // The test treats an empty log under the AdView tag as proof that no ad was requested
        // while can_request_ads is false.
        assertTrue(ShadowLog.getLogsForTag("AdView").isEmpty());
    }

    @Test
    public void withAdsOffNoneOfItRuns() throws Exception {
        SharedPreferences prefs = prepare(false);
        MainActivity a = MainActivityTest.start();
        // With ads off, the consent string is kept, no toast appears, the banner frame stays
        // empty, and the item is disabled even though privacy_options is REQUIRED.
        assertEquals("CAAAAAAAAA", prefs.getString("IABTCF_TCString", null));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, ((FrameLayout) a.findViewById(R.id.adView)).getChildCount());
        assertFalse(privacyItemEnabled(a));
    }
}
