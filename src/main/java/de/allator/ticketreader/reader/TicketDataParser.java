/*
 * Turns one block of card data into an Authorization, or throws ParseException.
 */
package de.allator.ticketreader.reader;

import de.allator.ticketreader.datatypes.Authorization;

import java.text.ParseException;

/**
 * Parser for ticket data.
 */
public interface TicketDataParser {
    Authorization parseTicket(byte[] data) throws ParseException;
}
