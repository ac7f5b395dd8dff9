/*
 * Represents a location as type, area and point, read from a six-byte binary record: one unsigned
 * type byte, a 24-bit area, then a 16-bit point. toString renders "description/area/point", where
 * describeType turns known type codes into German labels and prints any other code as its number.
 * isValid needs both area and point to be non-zero; TariffZone and TimestampedLocation build on
 * this class.
 */
package de.allator.ticketreader.datatypes;

import de.allator.ticketreader.TicketDataUtils;

/**
 * Location Struktur
 */
public class Location {
    private final int type;
    // Area-Code
    private final int area;
    // Punkt-Code innerhalb des Areas
    private final int point;

    public Location(int type, int area, int point) {
        this.type = type;
        this.area = area;
        this.point = point;
    }

    /**
     * Reads offset to offset+5, which must lie in buf; e.g. offset 10 takes the type from byte 10,
     * the area from 11 to 13 and the point from 14 to 15.
     */
    public static Location read(byte buf[], int offset) {
        return new Location(TicketDataUtils.readUnsignedByte(buf, offset),
                TicketDataUtils.readUInt24(buf, offset + 1),
                TicketDataUtils.readUInt16(buf, offset + 4));
    }

    /**
     * Liefert einen Beschreibungstext zum Typ
     */
    private String describeType(int type) {
        // Codes 0 to 3 and 200 share the label Haltestelle; an unlisted type such as 42 prints as
        // "42".
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "Haltestelle";
            case 11:
                return "Verkaufsstelle";
            case 16:
                return "Gebiet";
            case 17:
                return "Korridor";
            case 200:
                return "Haltestelle";
            case 201:
                return "Massenpersonalisierer";
            case 251:
                return "Ortsteil";
            case 252:
                return "Gemeinde";
            case 209:
                return "Wabe";
            case 210:
                return "Gro\u00dfwabe";
            case 211:
                return "Tarifpunkt";
            case 213:
                return "im Fahrzeug der Haltestelle";
            case 214:
                return "Ereignisort (event location)";
            case 215:
                return "Ticketserver";
            default:
                return Integer.toString(type);
        }
    }

    public int getPoint() {
        return point;
    }

    public int getArea() {
        return area;
    }


    /**
     * A zero area or point counts as no location; TimestampedLocation then prints nothing.
     */
    public boolean isValid() {
        return area != 0 && point != 0;
    }

    public String toString() {
        return describeType(type) + "/" + area + "/" + point;
    }
}
