package de.allator.ticketreader;

/**
 * One entry of the APDU log of the last read, mailed with the raw data: a prefix with the data in
 * hex, or a plain text line.
 */
public class ApduLogEntry {
    private final String text;

    public ApduLogEntry(String prefix, byte[] data) {
        // Null data gives the bare prefix.
        this(prefix + " " + TicketDataUtils.toHex(data));
    }

    public ApduLogEntry(String text) {
        this.text = text;
    }

    /** One line per entry, ending in a newline. */
    @Override
    public String toString() {
        return text + "\n";
    }
}
