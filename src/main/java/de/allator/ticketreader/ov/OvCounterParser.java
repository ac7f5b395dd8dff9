package de.allator.ticketreader.ov;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.reader.TicketDataParser;

public class OvCounterParser implements TicketDataParser {


    /**
     * Unlisted codes, including 0, 6 and negative byte values, map to 0.
     */
    public static int mapCounterCode(final int counterCode) {
        switch (counterCode) {
            case 0x1: return 999901;
            case 0x2: return 999902;
            case 0x3: return 999903;
            case 0x4: return 999904;
            case 0x5: return 999905;
            case 0x7: return 999907;
            case 0x8: return 999908;
            case 0x9: return 999909;
            case 0xa: return 999910;
            default:  return 0;
        }
    }

    /**
     * Parses the counter from the first 64 bytes of the card.
     *
     * @param block Input byte array
     * @return Parsed Authorization, or null if there are less than 64 bytes
     */
    @Override
    public Authorization parseTicket(byte[] block) {
        if (block.length < 64)
            return null;
        final byte counterCode = block[19];
        // Byte 14 keeps its sign when shifted, so the masking below restores the 16-bit value. For
        // example, 0xFF,0x01 gives -255 here and 0xFF01 after the mask.
        final int counter = (block[14] << 8) + (block[15] & 0xff);
        final Authorization auth = new Authorization();
        auth.setSerial(1L);  // fixed serial number
        auth.setKind(999998);

        auth.setOrgaNr(mapCounterCode(counterCode));
        auth.setSubType(999998);

        // Set bits show as '-' and clear bits as 'X'.
        final String counterBits=TicketDataUtils.toBinary16(counter & 0xffff).replace('1','-').replace('0','X');
        auth.appendText("Fahrtzähler: " + counterBits);
        return auth;
    }

}
