/*
 * Maps numeric ID card codes to labelled constants. The declaration order does not follow the
 * codes (TRUPPENAUSWEIS with code 2 is declared after code 6), but fromCode compares each
 * constant's code, so the order has no effect. Unknown codes give UNBEKANNT, and toString returns
 * the label.
 */
package de.allator.ticketreader.datatypes;

/**
 * Besitz-Ausweisnummer
 */
public enum IdCardType {
    UNBEKANNT(0, "Unbekannt"),
    KREDITKARTE(1, "Kreditkarte"),
    BAHNCARD(4, "Bahncard"),
    CORPORATECARD(3, "Corporate Card"),
    DIENSTAUSWEIS(5, "Dienstausweis"),
    IDKARTEBUND(6, "ID Bund"),
    TRUPPENAUSWEIS(2, "Truppenausweis"),
    ECKARTE(7, "Bankkarte"),
    BONUSCARDBUSINESS(8, "Bonus Card Business"),
    PERSONALAUSWEIS(9, "Personalausweis"),
    REISEPASS(10, "Reisepa\u00df"),
    BAHNBONUSCARD(11, "Bahn Bonus Card");

    private final int code;
    private final String label;

    private IdCardType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Compares against all values; an unknown code such as 12 returns UNBEKANNT.
     */
    public static IdCardType fromCode(int code) {
        for (IdCardType type : IdCardType.values()) {
            if (code == type.getCode()) return type;
        }
        return UNBEKANNT;
    }

    public int getCode() {
        return code;
    }

    public String toString() {
        return label;
    }
}
