/*
 * Checks the OV-chipkaart parsers on hand-built 64-byte images. OvCounterParser turns the counter
 * ticket into an Authorization whose text draws sixteen bits, and OvTransactionParser reads one
 * transaction at byte 16 and another at byte 32.
 */
package de.allator.ticketreader.ov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.datatypes.TransactionType;
import de.allator.ticketreader.vdv.TicketTransaction;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.Test;

/** The rules of the OV-chipkaart's counter ticket and its two transactions (64 bytes, pages 0 to 15). */
public class OvParsingTest {

    @Test
    public void counterTicketMapsItsTypeAndShowsSixteenCounterBits() {
        // An image one byte short of 64 gives null, not a partial ticket.
        assertNull(new OvCounterParser().parseTicket(new byte[63]));
        byte[] card = new byte[64];
        card[14] = (byte) 0x80; // the high byte keeps its sign when shifted
        card[15] = 0x01;
        card[19] = 0x0a;
        Authorization counter = new OvCounterParser().parseTicket(card);
        // Bytes 14 and 15 form 0x8001, drawn high bit first with each set bit as '-' and each
        // clear bit as 'X', so only the two end bits show '-'.
        assertEquals("Fahrtzähler: -XXXXXXXXXXXXXX-", counter.getText());
        // Type 0x0a gives 999910. Like 999902 below for type 2, this equals 999900 plus the type
        // value.
        assertEquals(999910, counter.getOrgaNr());
        card[19] = 6; // no such type
        assertEquals(0, new OvCounterParser().parseTicket(card).getOrgaNr());
    }

    @Test
    public void transactionsReadTypeSequenceAndTimeAtBytes16And32() {
        // sequence 5, counter type 2, type 6, day 1 and 1500 minutes after 1997-01-01; then type 7
        List<TicketTransaction> log = new OvTransactionParser().parseTransactions(TicketDataUtils.hexToBytes(
                "00".repeat(16) + "00005002C000DDC00102030405060708" + "00000000E0" + "00".repeat(27)));
        TicketTransaction first = log.get(0);
        assertEquals(TransactionType.CI_FAHRTFORTSETZUNG, first.getType());
        assertEquals(5, first.getSequenceNumber());
        // Day 1 after 1997-01-01 is January 2, and 1500 minutes add 25 hours, which gives January
        // 3 at 01:00.
        assertEquals(LocalDateTime.of(1997, 1, 3, 1, 0), first.getIssueTime());
        assertEquals("0102030405060708", first.getValidityDate());
        assertEquals(999902, first.getValidityYear());
        // The second record, at byte 32, begins with type 7, which has no mapping.
        assertEquals(TransactionType.UNBEKANNT, log.get(1).getType());
    }
}
