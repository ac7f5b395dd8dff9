/*
 * Decodes two transaction entries at fixed offsets of the 64-byte Mifare dump into
 * TicketTransaction objects. Each field is cut from a 16- or 24-bit read by mask and shift. The
 * issue time counts days and minutes from a fixed start, and the type and counter code go through
 * switch tables.
 */
package de.allator.ticketreader.ov;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.TransactionType;
import de.allator.ticketreader.reader.TransactionListParser;
import de.allator.ticketreader.vdv.TicketTransaction;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class OvTransactionParser implements TransactionListParser {

    private TransactionType mapTransactionType(final int type) {
        switch (type) {
            case 0: return TransactionType.EINZAHLUNG;
            case 1: return TransactionType.CI;
            case 2: return TransactionType.CO;
            case 6: return TransactionType.CI_FAHRTFORTSETZUNG;
            default: return TransactionType.UNBEKANNT;
        }
    }
    /**
     * Parses one transaction entry starting at the given offset.
     * @param block Card data
     * @param offset Start of the entry
     */
    private TicketTransaction parseTransaction(byte []block, int offset) {
        final TicketTransaction transaction=new TicketTransaction();
        final byte counterCode=block[3+offset];

        int usefulData;

        usefulData=TicketDataUtils.readUInt16(block,1+offset);
        // Bits 14..4 of the value at offset+1: 0x1234 gives 0x1230 after the mask and 291 after
        // the shift.
        final int sequenceNumber=(usefulData & 0x7ff0) >>> 4;

        usefulData=TicketDataUtils.readUnsignedByte(block,4+offset);
        // Top three bits of byte offset+4: 0xA0 gives type 5, which maps to UNBEKANNT.
        final int type=((usefulData & 0xe0) >>> 5);

        usefulData=TicketDataUtils.readUInt24(block,4+offset);
        // Bits 20..7 of the 24-bit value at offset+4, so up to 16383 days; 0x000100 gives 2.
        final int issueDays= (usefulData & 0x1fff80) >>> 7;         // days since 1997-01-01
        usefulData=TicketDataUtils.readUInt16(block,6+offset);

        // Up to 2047 minutes, more than one day, so large values roll into the next date.
        final int issueMinutes= (usefulData & 0x7ff0) >>> 4;

        final Calendar issueDate=new GregorianCalendar(1997,Calendar.JANUARY,1,0,0,0);
        issueDate.add(Calendar.DAY_OF_YEAR, issueDays);
        issueDate.add(Calendar.MINUTE, issueMinutes);
        transaction.setIssueTime(LocalDateTime.of(1997,1,1,0,0,0).plusDays(issueDays).plusMinutes(issueMinutes));
        transaction.setType(mapTransactionType(type));
        transaction.setSequenceNumber(sequenceNumber);
        // The counter code is a signed byte, so codes of 0x80 and up arrive negative and map to 0.
        transaction.setValidity(TicketDataUtils.toHexRange(block,8+offset, 8), OvCounterParser.mapCounterCode(counterCode));
        return transaction;
    }

    /**
     * Es gibt zwei 16-Bytes Blöcke nutzbarer Daten.
     *
     * @param blocks 16 x 4 Bytes.
     * @return Liste mit den nutzbaren Transaktionsinformationen
     */
    @Override
    public List parseTransactions(byte[] blocks) {
        final List<TicketTransaction> result=new ArrayList<>();
        result.add(parseTransaction(blocks, 0x10));
        result.add(parseTransaction(blocks, 0x20));
        return result;
    }
}
