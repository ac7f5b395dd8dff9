/*
 * Holds a tariff zone as point and area numbers, built directly or from a Location through
 * fromLocation; toString shows only the area, e.g. area 5 prints "Tarifzone 5".
 */
package de.allator.ticketreader.datatypes;

/**
 * Tarifzone
 */
public class TariffZone {
    private int point;

    private int area;

    /**
     * Takes point first, then area, the reverse of Location's constructor order.
     */
    public TariffZone(int point, int area) {
        this.point = point;
        this.area = area;
    }

    public static TariffZone fromLocation(Location location) {
        return new TariffZone(location.getPoint(), location.getArea());
    }

    /**
     * Punkt-Nummer
     * @return int
     */
    public int getPoint() {
        return point;
    }

    /**
     * Bereichs-Nummer
     * @return int
     */
    public int getArea() {
        return area;
    }

    public String toString() {
        return "Tarifzone " + area;
    }
}
