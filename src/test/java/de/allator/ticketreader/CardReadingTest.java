/*
 * Drives MainActivity end to end under Robolectric with simulated NFC cards. Each NfcCard maps
 * command hex strings to answer hex strings in its image, and its tag reaches the activity inside
 * an NFC intent. shown() waits for the read and then drains the main looper. pages() then selects
 * every tab in turn and flattens its icon, title and rows into one string, so a whole result is
 * compared with one assertEquals. Read options are set in the default SharedPreferences before a
 * read, because the reader config is built from them at read time.
 */
package de.allator.ticketreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import de.allator.ticketreader.async.CardReadTask;
import de.allator.ticketreader.async.ResultEntry;
import de.allator.ticketreader.testutil.NfcCard;
import de.allator.ticketreader.vdv.IsoDepTransport;
import de.allator.ticketreader.vdv.VdvCardReader;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.spongycastle.util.encoders.Hex;

/** Reading a card: its tag reaches MainActivity, which reads it and shows the result pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcCard.IsoDepShadow.class)
public class CardReadingTest {
    /**
     * Image key for the select command under which vdvCard stores the card's first answer;
     * cardWithoutKernApplicationEndsQuietly uses a card whose image lacks it.
     */
    static final String SELECT_KA = "00A4040C0CD2760001354B414E4D30310000";
    /**
     * Every page ends with this unlabelled disclaimer row; pages() writes an empty label as "|: ".
     */
    static final String INFO = "|: Alle Angaben ohne Gewähr.";

    static String hex(String text) {
        // ISO-8859-1 gives one byte per character, so the hex is exactly twice as long as the text
        // and Latin-1 letters keep their single-byte form.
        return Hex.toHexString(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    static String time(int y, int m, int d, int h, int min) {
        // Builds expected timestamps with the app's own formatter, so the assertions do not depend
        // on a fixed date pattern or the test locale.
        return TicketDataUtils.formatTimestamp(LocalDateTime.of(y, m, d, h, min));
    }

    /**
     * VDV card: Kernapplikation 6212, version 2.1, valid 2024-03-15 to 2029-12-31, holder; log in
     * E3 01, ticket in E8 02, key records in ED 03, customer data in E6 04.
     */
    static NfcCard vdvCard() {
        NfcCard card = new NfcCard();
        // Each answer ends in 9000, the ISO 7816 success status word; the holder name is appended
        // as hex text, so it shows on the card page as "Mustermann".
        card.image.put(SELECT_KA, "810F00000000184421446F00004F9F0000E407C0010100000000E903C00102EC03C00103"
                + "E703C00104C70A" + hex("Mustermann") + "9000");
        card.image.put("10CA01F002C70100", "C707" + hex("eTicket") + "9000");
        card.image.put("10CA01F002ED0300", "ED0450011844" + "9000");
        // Both fields are padded to fixed 40-character slots with %-40s; the Kundendaten page
        // later shows them trimmed, with name before product and then the date.
        card.image.put("10CA01F002E60400", "C255" + "2024010100" + hex(String.format("%-40s%-40s", "Monatskarte", "Erika Muster")) + "9000");
        // serial 12345, operator 102, details 7, product 6212, layout 1, valid like the card; issued
        card.image.put("10CA01F002E80200", "8314000030390066000718440001446F00004F9F0000" + "840107" + "9000");
        // check-in 2024-03-15 08:00 at stop 42/7
        card.image.put("10CA01F002E30100", "F11D891B00050000000000000000000F000307E8446F40000100002A00070B" + "9000");
        return card;
    }

    static Intent tagIntent(String action, Tag tag) {
        // The action decides how the activity treats the intent (TECH_DISCOVERED for IsoDep reads,
        // TAG_DISCOVERED for the Ultralight card below); the tag travels under EXTRA_TAG as in a
        // real NFC intent.
        return new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** Waits until the read task has run and its result is shown. */
    static MainActivity shown(MainActivity activity) throws Exception {
        // Blocks on an empty task so that the read task submitted before it has finished, provided
        // the executor runs tasks in submission order; idle() then runs the result handling the
        // read posted to the main looper.
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Each page as its tab shows it when selected: icon, title, then "label: value" rows. */
    static List<String> pages(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ViewPager2 pager = activity.findViewById(R.id.viewpager2);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Selecting with updateIndicator true moves the pager, so the title and list lookups
            // below see the views of this tab's page.
            tabs.selectTab(tabs.getTabAt(i), true);
            // Relies on the TabLayout layout: its first child is the tab strip, whose i-th child
            // is the tab view with the icon as its first child.
            ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(i)).getChildAt(0);
            // Icons are compared by resource entry name such as "ic_action_ticket", taken from the
            // resource id Robolectric records for the drawable.
            StringBuilder page = new StringBuilder(activity.getResources().getResourceEntryName(
                    shadowOf(icon.getDrawable()).getCreatedFromResId()));
            page.append('|').append(((TextView) pager.findViewById(R.id.tv_title)).getText());
            ListView list = pager.findViewById(R.id.lv_ticket);
            ListAdapter rows = list.getAdapter();
            for (int r = 0; r < rows.getCount(); r++) {
                // Renders each row fresh with a null convertView and reads text1 as label and
                // text2 as value.
                View row = rows.getView(r, null, list);
                page.append('|').append(((TextView) row.findViewById(android.R.id.text1)).getText())
                        .append(": ").append(((TextView) row.findViewById(android.R.id.text2)).getText());
            }
            pages.add(page.toString());
        }
        return pages;
    }

    @Test
    public void vdvCardShowsCardCustomerTicketAndLogPagesThroughIsoDepAndNfcA() throws Exception {
        // The expected list below includes the Kundendaten page, which is read only with this
        // option on; the other tests leave it off and get no customer page.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefs_read_customer_data", true).commit();
        NfcCard card = vdvCard();
        String valid = time(2024, 3, 15, 0, 0) + " - " + time(2029, 12, 31, 0, 0);
        // Four pages in tab order: card, customer data, ticket, log; the ticket page reuses the
        // card validity because vdvCard gives the ticket the same dates.
        List<String> expected = List.of(
                "ic_action_ticket|Karte|Bezeichnung: eTicket|Tarifindex: VDV-Kernapplikation (VDV-KA)"
                        + "|Betreiber: Unbekannter Verbund (6212)|Gültigkeit der Karte: " + valid
                        + "|Kartenversion: 2.1|Karteninhaber: Mustermann"
                        + "|Schlüsseleintrag PV (1): Unbekannter Verbund (6212)" + INFO,
                "ic_action_face|Kundendaten|: Erika Muster Monatskarte "
                        + TicketDataUtils.formatDate(LocalDate.of(2024, 1, 1)) + INFO,
                "ic_action_search|Fahrschein 1|Seriennummer: 12345|Tarifvertrag: Unbekannter Verbund (6212)"
                        + "|Betreiber: Unbekanntes Unternehmen (102)|Produktverantwortlicher: Unbekanntes Unternehmen (1)"
                        + "|Produktbezeichnung: Unbekannte Berechtigung (7, 6212)|Gültigkeit: " + valid
                        + "|Status: Ausgegeben" + INFO,
                "ic_action_view_as_list|Logbuch|Check-in (CI): Check-in (CI): " + time(2024, 3, 15, 8, 0)
                        + " Terminal: 15/3/2024 (Unbekanntes Unternehmen (2024)) Ort: Haltestelle/42/7" + INFO);

        // the tag launches the app through IsoDep
        MainActivity activity = shown(Robolectric.buildActivity(MainActivity.class, tagIntent(
                NfcAdapter.ACTION_TECH_DISCOVERED, card.tag(TagTechnology.ISO_DEP, TagTechnology.NFC_A))).setup().get());
        // The first read comes from the launch intent itself, with IsoDep listed first among the
        // tag's technologies.
        assertEquals(expected, pages(activity));

        // in compatibility mode, foreground dispatch brings it again, read through NfcA
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("prefs_compactability_mode", true).commit();
        // onNewIntent is called directly, as foreground dispatch would; the tag now lists NfcA
        // first, and the identical expected list shows both transports yield the same pages.
        activity.onNewIntent(tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, card.tag(TagTechnology.NFC_A, TagTechnology.ISO_DEP)));
        assertEquals(expected, pages(shown(activity)));
    }

    @Test
    public void ovChipkaartShowsCounterTicketAndBothTransactions() throws Exception {
        // An Ultralight card answers in 16-byte blocks; the card page has no holder name or
        // validity, so it shows only the tariff index and the serial bytes.
        NfcCard card = new NfcCard();
        card.image.put("3000", "04112233445566778899AABBCCDD0F0F"); // serial; counter 0F0F
        // counter type 3; check-in 1998-05-05 09:38, validity B1C2D3E4F5061728
        card.image.put("3004", "0000000320F4A420B1C2D3E4F5061728");
        // counter type 1; top-up 1998-10-28 00:20, validity 0102030405060708
        card.image.put("3008", "00000001014C81400102030405060708");
        card.image.put("300C", "00000000000000000000000000000000");

        // start() enables NFC and waits for the reference data, so the tag below is read at once.
        MainActivity activity = MainActivityTest.start();
        activity.onNewIntent(tagIntent(NfcAdapter.ACTION_TAG_DISCOVERED, card.tag(TagTechnology.MIFARE_ULTRALIGHT, TagTechnology.NFC_A)));

        // No customer page appears because the customer data option is off. The terminal field
        // shows the validity bytes of each transaction block in hex, and each transaction gets its
        // own log row in block order.
        assertEquals(List.of(
                "ic_action_ticket|Karte|Tarifindex: OV-chipkaart|Karteninhaber: 041122334455667788" + INFO,
                "ic_action_search|Fahrschein 1|Seriennummer: 1|Tarifvertrag: Unbekannter Verbund (999998)"
                        + "|Berechtigung: Unbekannt – zum Senden der Rohdaten antippen"
                        + "|Betreiber: Unbekanntes Unternehmen (999903)"
                        + "|Beschreibung: Fahrtzähler  XXXX    XXXX    |: Nicht auswertbar" + INFO,
                "ic_action_view_as_list|Logbuch|Check-in (CI): Check-in (CI): " + time(1998, 5, 5, 9, 38)
                        + " Terminal: B1C2D3E4F5061728 (Unbekanntes Unternehmen (999903)) Ort: null"
                        + "|Einzahlung Berechtigung: Einzahlung Berechtigung: " + time(1998, 10, 28, 0, 20)
                        + " Terminal: 0102030405060708 (Unbekanntes Unternehmen (999901)) Ort: null" + INFO),
                pages(shown(activity)));
    }

    @Test
    public void cardWithoutKernApplicationEndsQuietly() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // The empty image has no answer to the select command.
        activity.onNewIntent(tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, new NfcCard().tag(TagTechnology.ISO_DEP)));
        shown(activity);

        // The tabs stay hidden because no page was produced.
        assertEquals(View.GONE, activity.findViewById(R.id.tablayout).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message carries the error status the select command returned.
        assertEquals("Schwerer Lesefehler - 6A82", shadowOf(dialog).getMessage().toString());
        // The positive (send raw data) button is hidden for this error, unlike in
        // readErrorShowsWhatWasReadAndOffersTheRawDataToTheAuthor.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // Proves the failure ended as a shown read result and not as a logged exception under the
        // app's log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TicketReader")) {
            assertNull(item.msg, item.throwable);
        }
    }

    @Test
    public void cardTappedAfterAFailedStartShowsTheErrorAndReadsNothing() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // Replaces the private start-up future by reflection to simulate reference data that
        // failed to load before any card arrives.
        Field init = MainActivity.class.getDeclaredField("readerFuture");
        init.setAccessible(true);
        init.set(activity, CompletableFuture.failedFuture(new Error("no tariff data")));
        activity.onNewIntent(tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, vdvCard().tag(TagTechnology.ISO_DEP)));

        // The dialog title is the failure's toString(), class name included.
        assertEquals("java.lang.Error: no tariff data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No read task is created when the reader never became available.
        assertNull(activity.readTask);
    }

    @Test
    public void readErrorShowsWhatWasReadAndOffersTheRawDataToTheAuthor() throws Exception {
        NfcCard card = vdvCard();
        // The ticket record now answers with a bare error status, so the read fails after the card
        // record has been read.
        card.image.put("10CA01F002E80200", "6F00");
        MainActivity activity = MainActivityTest.start();
        activity.onNewIntent(tagIntent(NfcAdapter.ACTION_TECH_DISCOVERED, card.tag(TagTechnology.ISO_DEP)));
        List<String> pages = pages(shown(activity));

        // Only the card page, read before the failing command, is kept.
        assertEquals(1, pages.size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the raw-data instruction, " : ", then the error text built from the
        // failing status.
        assertEquals(activity.getString(R.string.error_rawdata_instruction)
                        + " : ADPU: 6F00 - Error reading from NFC, Error Code: 6F00",
                shadowOf(dialog).getMessage().toString());
        // retry shows the pages again as they were
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Retry re-displays the stored pages without reading the card again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages, pages(activity));
        // send to author: a mail with the card's answers
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Send wraps the mail intent in EXTRA_INTENT of the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mailed log holds each card answer in hex behind a bracketed tag; here it is the
        // select answer tagged E0.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("[E0] 810F00000000184421"));
    }

    /** Reads the card with the settings as they are: each section as its title and last label. */
    static List<String> sections(MainActivity activity, NfcCard card) {
        List<String> sections = new ArrayList<>();
        // Calls run() directly on the test thread with the reader from start-up; the callback must
        // already have filled the list when run() returns, as the assertions below rely on. Only
        // each section's last label is kept, as a short marker of how far that section went.
        new CardReadTask(activity, activity.awaitReader(), result -> {
            for (Object s : result.getSections()) {
                ResultEntry e = (ResultEntry) s;
                sections.add(e.title + ": " + e.labels.get(e.labels.size() - 1));
            }
        }, new VdvCardReader(new IsoDepTransport(IsoDep.get(card.tag(TagTechnology.ISO_DEP)), false),
                activity.createReaderConfig())).run();
        return sections;
    }

    @Test
    public void readOptionsChooseTheLogAndTheWesTicket() throws Exception {
        MainActivity activity = MainActivityTest.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        NfcCard card = vdvCard();
        // the extended log reads E5 from 1 on, up to the first record missing: a check-out in 1
        card.image.put("10CA01F002E50100", "F11D891B00050000000000000000000F000307E8446F40000100002A00070C" + "9000");
        // Adds one record E5 01 for the extended log, whose last entry is a check-out.
        prefs.edit().putBoolean("prefs_read_extended_transaction_log", true).commit();
        // With the extended log on, the Logbuch section ends with the check-out from E5 instead of
        // the E3 check-in.
        assertEquals(List.of("Karte: Schlüsseleintrag PV (1)", "Fahrschein 1: Status", "Logbuch: Check-out (CO): Check-out (CO)"),
                sections(activity, card));

        // Turning the plain log off drops the Logbuch section even though the extended option is
        // still on.
        prefs.edit().putBoolean("prefs_read_transaction_log", false).commit();
        assertEquals(List.of("Karte: Schlüsseleintrag PV (1)", "Fahrschein 1: Status"), sections(activity, card));

        // with WES, the key index of EC names the WES ticket, read instead of the key records
        card.image.put("10CA01F002ED0300", "8314000000010066000718440001446F00004F9F0000" + "9000");
        // The ED 03 answer now holds a ticket record; with WES on, the card section ends at
        // Karteninhaber (no key record row) and a second ticket section appears.
        prefs.edit().putBoolean("prefs_read_wes_berechtigung", true).commit();
        assertEquals(List.of("Karte: Karteninhaber", "Fahrschein 1: Gültigkeit", "Fahrschein 2: Status"), sections(activity, card));
    }
}
