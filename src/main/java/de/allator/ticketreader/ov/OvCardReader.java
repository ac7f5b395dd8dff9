package de.allator.ticketreader.ov;

import de.allator.ticketreader.reader.CardReader;

/**
 * Card reader for the OV-chipkaart.
 */
public interface OvCardReader extends CardReader {
}
