package de.allator.ticketreader.datatypes;

/**
 * Types of Transport, german Beförderungszweige
 */
public enum TransportType {
    UNBEKANNT("Unspezifiziert", 0),
    LINIENBUS("Linienbus",0x01), // Code: 01
    METRO("Metro/U-Bahn/S-Bahn", 0x03), // Code: 03
    STRASSENBAHN("Straßenbahn", 0x04), // Code: 04
    VERBUNDNAHVERKEHR("Verbundnahverkehr", 0x20), // Code: 20
    VERBUNDNAHVERKEHR_O_K("Verbundnahverkehr", 0x21), // Code: 21
    /**
     * Four constants share the description "Verbundnahverkehr", so toString() cannot tell them
     * apart; compare getCode() or the constant instead.
     */
    SPNV("Verbundnahverkehr", 0x22), // Code: 22
    VERBUNDNAHVERKEHR_O_S("Verbundnahverkehr", 0x23); // Code: 23

    /**
     * Returns transport type from numeric code, return UNBEKANNT, if unknown code
     * @param code numeric code
     * @return matching transport type
     */
    public static TransportType fromCode(final int code) {
      for(TransportType value: TransportType.values()) {
        if (code == value.getCode()) {
          return value;
        }
      }
      // Unknown codes map to UNBEKANNT, whose code is 0.
      return UNBEKANNT;
    }

    // field values
    private final String description;
    private final int code;

    private TransportType(String description, int code) {
        this.description = description;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return description;
    }
}
