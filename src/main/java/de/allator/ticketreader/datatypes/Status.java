/*
 * Maps ticket status codes to labelled constants. UNBEKANNT and NIE_GUELTIG both store code 0.
 */
package de.allator.ticketreader.datatypes;

/**
 * Status von Tickets
 */
public enum Status {
    UNBEKANNT("Unbekannt", 0),
    NIE_GUELTIG("Nie g\u00fcltig", 0),
    AUSGEGEBEN("Ausgegeben", 7),
    GESPERRT("Gesperrt", 19),
    ZURUECKGENOMMEN("Zur\u00fcckgenommen", 5);

    private final String label;
    private final int code;

    private Status(String name, int code) {
        this.label = name;
        this.code = code;
    }

    /**
     * Switches on the number rather than on the stored codes: 0 gives NIE_GUELTIG, and UNBEKANNT
     * comes back only for codes other than 0, 5, 7 and 19.
     */
    public static Status fromCode(int code) {
        return switch (code) {
            case 0 -> NIE_GUELTIG;
            case 5 -> ZURUECKGENOMMEN;
            case 7 -> AUSGEGEBEN;
            case 19 -> GESPERRT;
            default -> UNBEKANNT;
        };
    }

    public String toString() {
        return label;
    }
}
