/*
 * Pairs a date-time with a Location. fromBytes reads both from a binary record, the date-time at
 * offset and a six-byte Location starting at offset+4. toString shows "formatted time: location"
 * and returns an empty string when the time is null or the location is invalid.
 */
package de.allator.ticketreader.datatypes;

import de.allator.ticketreader.TicketDataUtils;

import java.time.LocalDateTime;

/**
 * Speichert einen Timestamp und den Ort als Tupel
 */
public class TimestampedLocation {
    private final LocalDateTime timestamp;
    private final Location location;

    public TimestampedLocation(LocalDateTime timestamp, Location location) {
        this.timestamp = timestamp;
        this.location = location;
    }

    /**
     * Spans ten bytes from offset: the date-time is read at offset, then Location.read takes
     * offset+4 to offset+9.
     */
    public static TimestampedLocation fromBytes(byte buf[], int offset) {
        final LocalDateTime ts = TicketDataUtils.readDateTime(buf, offset);
        final Location location = Location.read(buf, offset + 4);
        return new TimestampedLocation(ts, location);
    }

    public String toString() {
        // A zero area or point blanks the whole entry even when the timestamp is present; location
        // must not be null here, which fromBytes ensures.
        if (timestamp != null && location.isValid())
            return timestamp.format(TicketDataUtils.dateTimeFormatter) + ": " + location;
        else return "";
    }
}
