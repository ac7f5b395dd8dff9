/*
 * Recognizes a ticket by a three-character Latin-1 prefix plus major and minor version bytes, and
 * parses it into one fixed text entry.
 */
package de.allator.ticketreader.handyticket;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Authorization;

import java.util.Collections;
import java.util.List;

public class HandyTicketReader {


    public static boolean isHandyTicket(byte[] data) {
        String ht_instance = TicketDataUtils.decodeLatin1(data, 0, 3);
        int major = TicketDataUtils.readUnsignedByte(data, 3);
        int minor = TicketDataUtils.readUnsignedByte(data, 4);

        // The check reads bytes 0 to 4, and only version 1.2 matches.
        return "HT#".equals(ht_instance) && major == 1 && minor == 2;
    }

    /**
     * Returns a single entry describing the HandyTicket format.
     * @param rawTicketData Raw ticket data
     */
    public List parse(byte[] rawTicketData) {
        // The input is not read; the list holds one Authorization whose only set field is the
        // text.
        Authorization authorization=new Authorization();
        authorization.setText("HandyTicket Deutschland (Version 1.2)");
        return Collections.singletonList(authorization);
    }

}
