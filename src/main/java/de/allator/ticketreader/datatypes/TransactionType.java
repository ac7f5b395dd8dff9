/*
 * Maps numeric ticket transaction codes to enum constants that carry a German description.
 * fromCode scans all constants and falls back to UNBEKANNT for any unmatched code. toString
 * returns the description, so printing a constant shows that text rather than its name.
 */
package de.allator.ticketreader.datatypes;

/**
 *
 * Ticket transaction types.
 */
public enum TransactionType {
    UNBEKANNT("Unspezifiziert", 0x0),
    AUSGABE_BERECHTIGUNG("Ausgabetransaktion Berechtigung", 0x1),
    ENTWERTUNG("Entwertung (CI)", 0x2), // same as check-in
    /**
     * Although it means the same as ENTWERTUNG, it has its own code, so fromCode returns a
     * different constant for 0x2 and 0xb.
     */
    CI("Check-in (CI)", 0xb),    // same as Entwertung
    CO("Check-out (CO)", 0xc),
    EINZAHLUNG("Einzahlung Berechtigung", 0xf),
    CI_FAHRTFORTSETZUNG("CI nach Fahrtfortsetzung", 0x10),
    NTP("NTP ändern", 0x12),
    ZURUECKGENOMMEN("Zurückgenommen", 0x5),
    REKONSTRUIERTE_IN("Rekonstruierte IN-Transaktion", 0x29),
    REKONSTRUIERTE_OUT("Rekonstruierte OUT- Transaktion", 0x2a),
    SPERRTRANSAKTION("Sperrtransaktion – Berechtigung", 0x14),
    ENTSPERRTRANSAKTION("Entsperrtransaktion – Berechtigung", 0x15),
    BI("Be-in (BI)", 0x16),
    BO("Be-out (BO)", 0x17),
    INOUT("Inout", 0x18),
    RUECKGABETRANSAKTION("Rückgabetransaktion - Berechtigung ", 0x19),
    KONTROLLE("Kontrolle", 0x1b),
    BELASTUNG_BERECHTIGUNG("Belastungstransaktion – Berechtigung", 0x1c),
    BELASTUNG_AUTOLOAD("Belastungstransaktion WEB mit Autoload", 0x1d),
    WEB_BUCHUNG("WEB Buchung (Laden/Entladen)", 0x1e),
    WEB_CI("WEB-CI mit Autoload", 0x1f),
    WEB_CO("WEB-CO mit Autoload", 0x20),
    KONTROLLE_CI("Kontrolle nach CI; BI, INOUT oder Entwertung", 0x21);


    /**
     * Returns transaction type from numeric code, return UNBEKANNT, if unknown code
     * @param code numeric code
     * @return matching transaction type
     */
    public static TransactionType fromCode(final int code) {
      // The scan is linear over a fresh values() array, and the shown codes are unique. For
      // example, fromCode(0x1b) yields KONTROLLE, while fromCode(0x3) matches nothing.
      for(TransactionType value: TransactionType.values()) {
        if (code == value.getCode()) {
          return value;
        }
      }
      // Code 0 also lands on UNBEKANNT, so callers cannot tell an explicit 0 from an unknown code.
      return UNBEKANNT;
    }


    private final String description;
    private final int code;

    private TransactionType(String description, int code) {
        this.description = description;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
};
