/*
 * Maps numeric payment method codes to labelled constants. fromCode returns the constant with an
 * equal code and UNBEKANNT (code 0) for 0 or any unknown code. The codes are sparse, e.g. 2 and 4
 * both give UNBEKANNT. toString returns the label.
 */
package de.allator.ticketreader.datatypes;

/**
 * Bezahlart
 */
public enum PaymentType {
    UNBEKANNT("Unbekannt", 0),
    BAR("Bar", 1),
    KREDITKARTE("Kreditkarte", 3),
    POBPEB("POB/PEB (Postpaid/Prepaid)", 5),
    EC("ec-Karte/Lastschrift", 6),
    RECHNUNG("Rechnung", 7),
    WERTEINHEITEN("Werteinheiten", 8),
    GUTSCHEIN("Gutschein/Voucher", 14),
    ECCASH("ec cash", 17),
    GELDKARTE("GeldKarte", 24),
    MASTERCARD("Mastercard", 25),
    VISACARD("Visacard", 26),
    HANDYTICKET("HandyTicket Konto", 27),
    MOBILFUNKRECHNUNG("Mobilfunkrechnung", 28);


    private final int code;
    private final String label;

    /**
     * Takes the label first and the code second, the reverse of the constructors in IdCardType and
     * CustomerCardType.
     */
    private PaymentType(String name, int code) {
        this.label = name;
        this.code = code;
    }

    public static PaymentType fromCode(int code) {
        for (PaymentType type : PaymentType.values()) {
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
