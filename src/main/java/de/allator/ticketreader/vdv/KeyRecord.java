/*
 * One key record from a 0xED list; describe labels type 0x50, 0x30 or 0x40 and appends the number,
 * so type 0x30 number 2 gives "Auth (2)", an unknown type " (2)".
 */
package de.allator.ticketreader.vdv;

public class KeyRecord {
    byte type,number;    // KeyRecord infos: key number and type
    int value;
    public String describe() {
        final StringBuilder sb = new StringBuilder();
        switch (type) {
            case 0x50:
                sb.append("PV");
                break;
            case 0x30:
                sb.append("Auth");
                break;
            case 0x40:
                sb.append("KVP");
                break;
        }
        sb.append(" (").append(number).append(')');
        return sb.toString();
    }

    public int getValue() {
        return value;
    }
}
