package de.allator.ticketreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The age rule of ConsentCleaner: a consent string is dropped after more than 365 full days. */
@RunWith(RobolectricTestRunner.class)
public class ConsentCleanerTest {
    static final long DAY = 864000L; // in 1/10 s

    /** A TC string (web-safe base64, RFC 4648 section 5) whose creation time is given in 1/10 s. */
    static String tcString(long created) {
        String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        char[] time = new char[6];
        for (int i = 5; i >= 0; i--, created >>= 6) time[i] = digits.charAt((int) (created & 63));
        return "C" + new String(time) + "AAAAAA";
    }

    /** Stores the string, cleans and returns what is left. */
    static String clean(String tc) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("IABTCF_TCString", tc).commit();
        ConsentCleaner.clearExpiredConsent(context);
        return prefs.getString("IABTCF_TCString", null);
    }

    @Test
    public void keepsUpTo365FullDaysAndDropsLater() {
        long now = System.currentTimeMillis() / 100;
        String young = tcString(now - 366 * DAY + DAY / 24);
        assertEquals(young, clean(young));
        assertNull(clean(tcString(now - 366 * DAY - DAY / 24)));
    }

    @Test
    public void readsTheWebSafeDigitsOfTheTime() {
        long created = System.currentTimeMillis() / 100 - 366 * DAY + 100; // a few seconds short of 366 days
        while ((created >> 12 & 63) != 63) created++; // fourth time digit '_' (7.3 hours)
        String tc = tcString(created);
        assertEquals(tc, clean(tc));
    }
}
