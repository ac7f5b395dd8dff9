/*
 * Decodes numeric gender codes into constants with German labels; codes 0 to 2 map to their own
 * constants, while 3 and every other value give UNSPEZIFIZIERT.
 */
package de.allator.ticketreader.datatypes;

/**
 * Geschlecht
 */
public enum Gender {
    UNBEKANNT,
    MANN,
    FRAU,
    UNSPEZIFIZIERT;

    public static Gender fromCode(int code) {
        switch (code) {
            case 0:
                return UNBEKANNT;
            case 1:
                return MANN;
            case 2:
                return FRAU;
            case 3:
                return UNSPEZIFIZIERT;
            default:
                return UNSPEZIFIZIERT;
        }
    }

    /**
     * UNSPEZIFIZIERT reaches the default branch and gets "Nicht spezifiziert"; a null argument
     * throws, because switching on a null enum does.
     */
    public static String getLabel(Gender code) {
        return switch (code) {
            case UNBEKANNT -> "Unbekannt";
            case MANN -> "Mann";
            case FRAU -> "Frau";
            default -> "Nicht spezifiziert";
        };
    }

    public String toString() {
        return getLabel(this);
    }
}
