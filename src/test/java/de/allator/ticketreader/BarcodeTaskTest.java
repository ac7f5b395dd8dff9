/*
 * Tests BarcodeTask's decoding for each barcode format without going through the UI. Barcodes.read
 * runs the task on the test thread and captures its TicketResult. read() here flattens each
 * section into its title and ActionItem text, with the error message last. Each test builds a
 * barcode with the Barcodes and VdvTestCa helpers, often changes bytes in place between reads, and
 * checks the text for parts that must appear and parts that must not. Signature results depend on
 * whether Barcodes.trustUicKey has put the test key into the activity's repository.
 */
package de.allator.ticketreader;

import static de.allator.ticketreader.Barcodes.record;
import static de.allator.ticketreader.Barcodes.uic;
import static de.allator.ticketreader.testutil.VdvTestCa.cat;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.allator.ticketreader.async.ResultEntry;
import de.allator.ticketreader.async.TicketResult;
import de.allator.ticketreader.testutil.VdvTestCa;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The decoding rules of BarcodeTask's formats. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTaskTest {

    /** The sections of the result as text; the error, if any, last. */
    static String read(MainActivity a, byte[] barcode) {
        TicketResult r = Barcodes.read(a, barcode);
        StringBuilder text = new StringBuilder();
        for (Object s : r.getSections()) {
            // Sections come back as plain objects, and each one is cast to ResultEntry.
            ResultEntry e = (ResultEntry) s;
            text.append(e.title).append('\n').append(new ActionItem(a, e.labels, e.values).toText());
        }
        // The error is added last and only when set, with the prefix "error: " so tests can check
        // for it or for its absence.
        return text.append(r.errorMessage == null ? "" : "error: " + r.errorMessage).toString();
    }

    static void assertContains(String text, String... parts) {
        // The whole text serves as the failure message, so a failed part shows everything that was
        // decoded.
        for (String part : parts) assertTrue(text, text.contains(part));
    }

    @Test
    public void uicSignatureOfAnotherKeyIsInvalidOfAnUnlistedKeyUnknown() throws Exception {
        MainActivity a = MainActivityTest.start();
        byte[] ticket = uic("#UT01", BarcodeJobsTest.UIC_RECORDS);
        // Before the key is trusted, the signature cannot be checked. 999700015 is the issuer and
        // key id that Barcodes.uic writes into the header.
        assertContains(read(a, ticket), "Signatur nicht prüfbar: 999700015");
        // The key must be trusted first: with the key known, the altered bytes give an invalid
        // result instead of a not-checkable one.
        Barcodes.trustUicKey(a.awaitReader());
        ticket[ticket.length - 1] ^= 1; // no longer what was signed
        assertContains(read(a, ticket), "Signatur ungültig: 999700015");
    }

    @Test
    public void uicRecordsEachShowTheirPartAndAnUndecodableFlexRecordLeavesTheRest() throws Exception {
        MainActivity a = MainActivityTest.start();
        Barcodes.trustUicKey(a.awaitReader());
        // A 42-byte body for the 0080VU record, whose first five bytes stay zero. Its fields are
        // expected back as Kennung 123456, two passengers, Firma 12.34 and tariff zones 11 and 12.
        ByteBuffer product = ByteBuffer.allocate(42).position(5).put((byte) 2).put((byte) 1)
                .putInt(123456).putShort((short) 6262).putShort((short) 7).putShort((short) 6263)
                .putInt(0x3C210000).putInt(0x519F0000).put(new byte[]{0, 0x04, (byte) 0xD2}).putInt(0).put((byte) 9)
                .put(new byte[]{(byte) 0xDC, 7, 0x10, 0x18, 0x6E, 0, 11, 0, 12});
        char[] remark = new char[1000];
        Arrays.fill(remark, 'x'); // deflates far better than 4:1
        // The three bytes of the U_FLEX record cannot be decoded, yet the records after it must
        // still show. The U_TLAY layout mixes a field in ISO-8859-1 with one in UTF-8, and both
        // must come out readable, as Größe and Café.
        String text = read(a, uic("#UT02", cat(BarcodeJobsTest.UIC_RECORDS,
                record("U_FLEX", "13", new byte[]{1, 2, 3}),
                record("0080BL", "03", "07" + "1" + "01012024" + "31122024" + "0101202400" + "02"
                        + "S0010003Bus" + "S0020004Tram"),
                record("0080VU", "01", product.array()),
                record("3565TI", "01", "Hinweis " + new String(remark)),
                record("U_TLAY", "01", cat(("RCT2   2" + "0101" + "0120" + "0" + "0005Größe" + "0201" + "0120" + "0" + "0005").getBytes(ISO_8859_1),
                        "Café".getBytes(StandardCharsets.UTF_8))))));
        assertContains(text, "Signatur gültig: Test UIC Key", "Identifikation: Personalausweis Erika Mustermann",
                "Zugbindung \nHin  Rückfahrt \nS001 Bus \nS002 Tram", "Kennung: 123456",
                "Fahrgäste: 2", "Firma: 12.34", "Tarifgebiet 11 (11); Tarifgebiet 12 (12)", "Hinweis " + new String(remark),
                "Größe \nCafé");
        // The undecodable record adds no error, and the 3565TI record shows its text without its
        // record header.
        assertFalse(text, text.contains("error") || text.contains("3565TI"));
        // A text record before any U_HEAD: the remark shows without its record header.
        text = read(a, uic("#UT02", record("3565PA", "01", "Umstieg in Fulda")));
        assertContains(text, "Bemerkungen: Umstieg in Fulda");
        assertFalse(text, text.contains("3565PA") || text.contains("error"));
    }

    @Test
    public void vdvBarcodeOfAnUnknownAuthorityStaysUndecoded() throws Exception {
        MainActivity a = MainActivityTest.start();
        byte[] barcode = VdvTestCa.signBarcode(Barcodes.vdvTicket(120, new byte[0]), VdvTestCa.CARS[4]);
        barcode[barcode.length - 1] ^= 1; // CAR, the last field
        String text = read(a, barcode);
        // With the CAR altered, the authority is unknown. The data are reported as encrypted, the
        // VDV version still shows, and no ticket fields such as Kennung appear.
        assertContains(text, "Daten des HandyTickets sind verschlüsselt", "VDV 0101");
        assertFalse(text, text.contains("Kennung"));
    }

    @Test
    public void vdvEtsBarcodeIsDecodedWithTheKeyOfItsAuthorityOrStaysUndecoded() throws Exception {
        MainActivity a = MainActivityTest.start();
        byte[] tags = cat(new byte[]{(byte) 0xDB, 15, 2, 0x19, (byte) 0x80, 0x03, 0x15}, "Mustermann".getBytes(ISO_8859_1));
        // 200 bytes of ticket data signed as VDV-ETS under the second test authority. Kennung 4711
        // is the serial that vdvTicket writes first.
        byte[] barcode = VdvTestCa.signEts(Barcodes.vdvTicket(200, tags), VdvTestCa.CARS[1]);
        assertContains(read(a, barcode), "VDV-ETS (eTicket Service)", "Kennung: 4711", "Name: Mustermann", "VDV 0101");
        barcode[barcode.length - 3] ^= 1; // signed data that the signature's hash no longer covers
        String forged = read(a, barcode);
        // A forged ETS barcode gives an error and no decoded fields.
        assertContains(forged, "error: Signatur ungueltig");
        assertFalse(forged, forged.contains("Kennung"));
        // Restores the signed data so that only the CAR change below counts.
        barcode[barcode.length - 3] ^= 1;
        barcode[5] ^= 1; // CAR
        String text = read(a, barcode);
        assertContains(text, "VDV 0101");
        assertFalse(text, text.contains("Kennung"));
        // Ticket data that fail to parse: the page decoded so far shows with the error.
        barcode = VdvTestCa.signEts(Barcodes.vdvTicket(200, cat(tags, new byte[]{(byte) 0xD9, 1, 0})), VdvTestCa.CARS[1]);
        // The appended bytes make the tags fail to parse. The fields read before them still show,
        // next to the parse error.
        assertContains(read(a, barcode), "Kennung: 4711", "Name: Mustermann", "error: Invalid length of tag 0xD9");
    }

    @Test
    public void handyTicketTrenItaliaAndFairtiqShowTheirPages() throws Exception {
        MainActivity a = MainActivityTest.start();
        // The HT# prefix, then two bytes, then 20 zero bytes; the expected text shows the two
        // bytes as the version.
        byte[] handy = cat("HT#".getBytes(ISO_8859_1), new byte[]{1, 2}, new byte[20]);
        assertContains(read(a, handy), "HandyTicket-Barcode", "E-Mail: Rohdaten per E-Mail senden", "HandyTicket Deutschland  Version 1 2");
        // Station numbers 8300046 and 8300170 are written shifted left by four bits, at offsets 14
        // and 18.
        byte[] treni = ByteBuffer.allocate(67).put(new byte[]{0x20, 0x14, (byte) 0xC2, 0x08, 0x10, 0, 0x03, 0x50})
                .putInt(14, 0x08000000 | 8300046 << 4).putInt(18, 8300170 << 4).put(22, new byte[]{0, 0x25, (byte) 0x80})
                .putInt(58, 5).put(62, (byte) 0xA3).array();
        // The expected date is day 106 of the current year, so the expectation follows the year of
        // the clock.
        assertContains(read(a, treni), "Eurama-Barcode", "Kennung: 90", "Stationen 8300046 - 8300170", "Zug 150",
                TicketDataUtils.formatTimestamp(LocalDate.ofYearDay(LocalDate.now().getYear(), 106).atStartOfDay()));
        // The product code is expected to come out as an unknown code, with the rest marked as not
        // evaluable.
        byte[] fairtiq = cat(new byte[]{(byte) 0xC3, 0, 1, 8}, new byte[20]);
        assertContains(read(a, fairtiq), "FAIRTIQ-Barcode", "Ticket 1\nProdukt: Unbekannter Code (999997)", "Nicht auswertbar");
    }
}
