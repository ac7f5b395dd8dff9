package de.allator.ticketreader.vdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.datatypes.Status;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TLV rules of the Kernapplikation, of ticket tags and of the transaction log. */
@RunWith(RobolectricTestRunner.class)
public class VdvParsingTest {
    /**
     * Announcement (6212, 2.1, 2024-03-15 to 2029-12-31), log 5, customer data 6, tickets 7 and 8,
     * key records 9, holder, card id 00..0F, contract 12345, then E0 with certificate data.
     */
    static final String KA = "810F00000000184421446F00004F9F0000E407C0010500000000E703C00106E903C00107"
            + "E903C00108EC03C00109C70620416E6E61209010000102030405060708090A0B0C0D0E0F"
            + "8314000030390066000718440001446F00004F9F0000E00A8008010220240000000B";

    static String read(KernApplication k) throws ParseException {
        k.parse(TicketDataUtils.hexToBytes(KA));
        return k.getApplicationNumber() + "|" + k.getVersion() + "|" + k.getValidFrom() + "|" + k.getValidUntil()
                + "|" + k.getCardStatus() + "|" + k.getCardStatusExtra() + "|" + Arrays.toString(Arrays.copyOf(k.getIndexes(), 3))
                + "|" + k.getKeyIndex() + "|" + k.getAltKeyIndex() + "|" + k.getHolderName()
                + "|" + TicketDataUtils.toHex(k.getCardId()) + "|" + k.getContractData().getSerial();
    }

    @Test
    public void kernApplicationReadsItsTagsAndRejectsShortOnes() throws Exception {
        // the certificate version inside E0 comes last and wins; the key index of EC goes to the
        // alternative index for the own application (WES)
        String common = "6212|258/2024/11|2024-03-15T00:00|2029-12-31T00:00|5|6|[7, 8, 0]|";
        String rest = "|Anna|000102030405060708090A0B0C0D0E0F|12345";
        assertEquals(common + "9|0" + rest, read(new KernApplication()));
        assertEquals(common + "0|9" + rest, read(new KernApplication(true)));
        // application details with the length in its long form (81 14) are read from their tag on
        KernApplication k = new KernApplication();
        k.parse(TicketDataUtils.hexToBytes("838114000030390066000718440001446F00004F9F0000"));
        assertEquals(12345, k.getContractData().getSerial());
        for (String bad : new String[]{"E406C00105000000", "E702C001", "900F000102030405060708090A0B0C0D0E", "E0098007010220240000000B"}) {
            assertThrows(bad, ParseException.class, () -> new KernApplication().parse(TicketDataUtils.hexToBytes(bad)));
        }
    }

    @Test
    public void ticketTagsFillTheTicketAndItsTransactions() throws Exception {
        // 22-byte details with daily minimum 1.50, then a check-in with its saldo
        Authorization a = new VdvTicketParser().parseTicket(TicketDataUtils.hexToBytes("851601000000202401010000000200960000000000000000"
                + "F1248C2200000000000000000000000003E80064038400000001000001000000000000000000"));
        assertEquals("Werteinheitenberechtigung mit Minimumbetrag: € 1.50 \nBezahlung: Bar \nKlasse: 2", a.getTicket().getNotes());
        TicketTransaction t = (TicketTransaction) a.getEntries().get(0);
        List<String> rows = new ArrayList<>();
        t.keyIterator().forEachRemaining(k -> rows.add(k + "=" + t.getString((String) k)));
        assertEquals(List.of("berechtigung=1", "aufladung=€ 10.00", "entladung=€ 1.00", "saldo=€ 9.00",
                "minimumbetrag=€ 1.50", "bezahlart=Bar"), rows);

        // 12-byte details end with the class: nothing is read past them, even at the end of the data
        a = new VdvTicketParser().parseTicket(TicketDataUtils.hexToBytes("850C000000002024010100000002"));
        assertEquals("Klasse: 2", a.getTicket().getNotes());
        assertNull(a.getTicket().getCode());

        // an account permission is skipped as a whole, so the status after it counts; a zero tag ends
        a = new VdvTicketParser().parseTicket(TicketDataUtils.hexToBytes("880C006400322710000000000001" + "840107" + "0000840113"));
        assertEquals("Betrag: € 1.00 / Minimaler Betrag: € 0.50 / Maximaler Betrag: € 100.00 / Bezahlart: Bar", a.getTicket().getNotes());
        assertEquals(Status.AUSGEGEBEN, a.getStatus());
    }

    @Test
    public void transactionLogStartsATransactionAtEachTransactionTag() throws Exception {
        List<TicketTransaction> log = new TransactionParser().parseTransactions(TicketDataUtils.hexToBytes("E30CF1089A06000000000005F200"));
        assertEquals(2, log.size());
        assertEquals("5", log.get(0).getString("sequenzNummer"));
        assertEquals(TransactionParser.CheckOutTransaction.class, log.get(1).getClass());
        // a value running past the data ends the log quietly
        assertEquals(1, new TransactionParser().parseTransactions(TicketDataUtils.hexToBytes("F1039A0600")).size());
        // a sequence number needs 6 bytes; data needs a transaction first
        for (String bad : new String[]{"F1069A0400000005", "9A06000000000005"}) {
            assertThrows(bad, ParseException.class, () -> new TransactionParser().parseTransactions(TicketDataUtils.hexToBytes(bad)));
        }
    }
}
