/*
 * Scans tag-length-value data for personal data and returns true once a 0xC2 record is found; its
 * values are then read through the getters. Fields keep values from earlier calls when a later
 * call lacks the tag.
 */
package de.allator.ticketreader.vdv;

import de.allator.ticketreader.TicketDataUtils;

import java.time.LocalDate;

/**
 * Parser for personal data (Persodaten)
 */
public class PersonalDataParser {
    private String primaryName;
    private String productName;
    private String secondaryName = null;
    private LocalDate validDate;

    public LocalDate getValidDate() {
        return validDate;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrimaryName() {
        return primaryName;
    }


    public boolean parse(byte[] data) {
        boolean persoflag=false;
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
                case 0xc2: { // Persodaten
                    persoflag = true;
                    // Fixed layout regardless of len: date at the value start, product name from
                    // byte 5 to 44, primary name from byte 45 to 84, both decoded as CP437 and
                    // trimmed.
                    int offs = pos+45;
                    productName = TicketDataUtils.decodeCp437(data,pos+5, offs).trim();
                    primaryName = TicketDataUtils.decodeCp437(data,offs, pos+85).trim();
                    validDate = TicketDataUtils.readDate(data,pos);
                    break;
                }
                case 0xc7: // name string
                    // A later 0xC7 tag overwrites an earlier one.
                    secondaryName = TicketDataUtils.decodeLatin1(data,pos, pos+len).trim();
                    break;
                case 0xe6:
                case 0xe7:
                    // containers: parse their content
                    continue;
                default:
                    break;
            }
            pos +=len;
        }
        return persoflag;
    }

}
