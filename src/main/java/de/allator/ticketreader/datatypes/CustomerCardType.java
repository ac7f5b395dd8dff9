/*
 * Maps one-character card type codes to labelled constants; fromChar compares against each
 * constant's code and falls back to UNBEKANNT for any char that matches none, while toString
 * returns the label.
 */
package de.allator.ticketreader.datatypes;

/**
 * Besitz-Ausweisnummer
 */
public enum CustomerCardType {
    UNBEKANNT('0', "Unbekannt"),
    GIROKARTE('E', "Girocard (ec)"),
    KREDITKARTE('K', "Kreditkarte"),
    /**
     * Its code is the non-ASCII char U+00D6, so fromChar returns this constant only for input
     * decoded to exactly that char.
     */
    BAHNCARD('\u00d6', "\u00d6PNV-Kundenkarte"),
    SOZIALPASS('Z', "Sozialpass"),
    STUDENTENAUSWEIS('A', "Studentenausweis"),
    PERSONALAUSWEIS('P', "Personalausweis"),
    REISEPASS('R', "Reisepass"),
    TELEFON('T', "Telefonnummer"),
    SCHUELERAUSWEIS('S', "Sch\u00fclerausweis");

    private final char code;
    private final String label;

    private CustomerCardType(char code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Linear scan over all constants; for '0' it returns UNBEKANNT by an actual match, for any
     * unknown char by the fallback.
     */
    public static CustomerCardType fromChar(char code) {
        for (CustomerCardType type : CustomerCardType.values()) {
            if (code == type.getCode()) return type;
        }
        return UNBEKANNT;
    }

    public char getCode() {
        return code;
    }

    public String toString() {
        return label;
    }
}
