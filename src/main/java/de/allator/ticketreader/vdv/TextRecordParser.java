/*
 * Reads a name from tag-length-value data into the field returned by getName; a later 0xC7 tag
 * overwrites an earlier one, and the field stays null when none is present.
 */
package de.allator.ticketreader.vdv;

import de.allator.ticketreader.TicketDataUtils;

public class TextRecordParser {
    private String name=null;
    public String getName() {
        return name;
    }
    public void parseTags(byte[] data) {
            int pos = 0;
            while (pos < data.length - 1) {
                int tag = data[pos] & 0xff;
                pos += 2;
                int len = data[pos - 1] & 0xff;
                if (len == 0x81) {
                    len = data[pos] & 0xff;
                    pos += 1;
                } else if (len == 0x82) {
                    len = 256 * (data[pos] & 0xff) + (data[pos + 1] & 0xff);
                    pos += 2;
                }

                switch (tag) {
                    // Tags 0xE1 and 0xE2 are containers; skipping the length step moves into their
                    // content.
                    case 225:
                    case 226:
                        // container: parse its content
                        continue;
                    // Tag 199 is 0xC7.
                    case 199:
                        // A leading zero byte selects BCD decoding up to the first 0x20 byte, or
                        // to the value's end if that comes first or no such byte exists.
                        if (data[pos] == 0) { // compact BCD encoded
                            int bcdend = TicketDataUtils.indexOfByte(data, pos, (byte) 32);
                            if (bcdend == -1 || bcdend > pos + len)
                                bcdend = pos + len;
                            this.name = TicketDataUtils.bcdToString(data, pos, bcdend).trim();
                        } else {
                            this.name = TicketDataUtils.decodeLatin1(data, pos, pos + len).trim();
                        }
                        // One trailing '#' is removed after trimming, so "MUSTER#" becomes
                        // "MUSTER".
                        if (this.name.endsWith("#")) {
                            this.name = this.name.substring(0, this.name.length() - 1);
                        }
                        break;
                    case 145:
                        // NOP
                    default:
                        break;
                }
                pos += len;
            }
    }

}
