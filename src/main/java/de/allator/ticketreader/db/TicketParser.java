package de.allator.ticketreader.db;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.datatypes.Ticket;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class TicketParser {

  // expected first five bytes
  private final static int[] HEADER_BYTES = new int[] {0x20, 0x14, 0xC2, 0x08, 0x10};

  /**
   * Checks, if record has the expected length and header bytes
   *
   * @param record Record
   * @return true, if header matches
   */

  public static boolean matchesHeader(final byte[] record) {
  // check length
    if (record.length != 67) { return false;}

  // check first five unsigned bytes
    for (int i = 0; i < HEADER_BYTES.length; i++) {
      // Java bytes are signed, so the mask is needed; without it 0xC2 would read as -62 and never
      // match.
      if ((record[i] & 0xFF) != HEADER_BYTES[i]) {
        return false;
      }
    }
    return true;
  }


  // day of the current year
  private LocalDate toDate(final int dayOfYear) {
    // Throws DateTimeException for day 0 or a day past the end of the current year. A ticket from
    // an earlier year is given this year's date.
    return LocalDate.ofYearDay(LocalDate.now().getYear(), dayOfYear);
  }

  /**
   * Checks, if ticket data matches structure; if true, decodes it
   */
  public Authorization parseTicket(final byte[] ticketData) {
    // Returns null, not an exception, when the length or header does not match.
    if (!matchesHeader(ticketData)) {
      return null;
    } // not matching!

    Authorization result = new Authorization();
    // Convert data
    Ticket ticket = new Ticket();
    result.setTicket(ticket);
    result.setKind(999999);
    result.setSubType(999999);
    result.setOrgaNr(83);
    TicketDataUtils.readUnsignedByte(ticketData, 5);
    TicketDataUtils.readUnsignedByte(ticketData, 6);

    int date = TicketDataUtils.readUnsignedByte(ticketData, 6);
    // The day number is 9 bits: the low nibble of byte 6 times 32, plus the top 5 bits of byte 7.
    // For 0x03 and 0x50 this is 96 + 10 = 106. The range is 0 to 511.
    date = 32 * (date & 0x0f);
    date += (TicketDataUtils.readUnsignedByte(ticketData, 7) & 0xf8) >>>3;
    result.setStartDate(LocalDateTime.of(toDate(date), LocalTime.MIDNIGHT));

    // Stations
    long fromStation = (TicketDataUtils.readInt32(ticketData, 14) & 0x07FFFFF0) >>> 4;
    long toStation = (TicketDataUtils.readInt32(ticketData, 18) & 0x07FFFFF0) >>> 4;

    long trainNumber = (TicketDataUtils.readUInt24(ticketData, 22) & 0x7FFFC) >>> 6;

    long txCount = (TicketDataUtils.readUInt32(ticketData, 58));
    int pt100Use = TicketDataUtils.readUnsignedByte(ticketData, 62);
    // The serial number is txCount shifted left 4 bits, plus the high nibble of byte 62. For
    // txCount 5 and byte 0xA3 this is 0x50 | 0xA = 90.
    long serialNo = txCount<<4 | (pt100Use&0xF0)>>>4;
    TicketDataUtils.readUInt16(ticketData, 65);

    result.setSerial(serialNo);

    ticket.setRelation("Stationen " + fromStation + " - " + toStation);
    // A train number of 0 adds no text.
    if (trainNumber != 0) {
      result.appendText("Zug " + trainNumber);
    }

    return result;
  }
}
