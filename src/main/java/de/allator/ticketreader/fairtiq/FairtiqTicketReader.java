/*
 * Recognizes a ticket by fixed bytes at positions 0, 2 and 3; parse ignores its input and returns
 * a Document built from constant values.
 */
package de.allator.ticketreader.fairtiq;

import de.allator.ticketreader.datatypes.Document;

public class FairtiqTicketReader {

    public static boolean isFairtiqTicket(byte[] dataBytes) {
        // Needs at least four bytes.
        return (dataBytes[0] == (byte) 0xC2 || dataBytes[0] == (byte) 0xC3) && dataBytes[2] == 1 && dataBytes[3] == 8;
    }

    public Document parse(byte[] dataBytes) {
        final Document document = new Document("", 999997, 999997, null);
        document.createAuthorization();
        return document;
    }
}
