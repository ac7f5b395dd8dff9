/*
 * Walks tag-length-value data and turns every 0xED value into KeyRecord objects of four bytes each
 * (type, number, 16-bit value); all other tags are skipped by their length.
 */
package de.allator.ticketreader.vdv;

import de.allator.ticketreader.TicketDataUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyRecordListParser {

    public List parseRecords(byte[] data) {
        List list = new ArrayList();
        int pos = 0;
        while (pos < data.length - 1) {
            int tag = data[pos] & 0xff;
            pos += 2;
            int len = data[pos - 1] & 0xff;
            // Length 0x81 means one following length byte, 0x82 two big-endian bytes, so 82 01 04
            // gives 260.
            if (len == 0x81) {
                len = data[pos] & 0xff;
                pos += 1;
            } else if (len == 0x82) {
                len = 256 * (data[pos] & 0xff) + (data[pos + 1] & 0xff);
                pos += 2;
            }

            switch (tag) {
                case 0xed: { // VDV-Crypto-Key-Records
                    // Reads floor(len/4) records; len 10 gives records at offsets 0 and 4 and
                    // ignores the last two bytes.
                    for (int i = 0; i <= (len - 4); i += 4) {
                        // one key record of 4 bytes: type, number, value
                        KeyRecord record = new KeyRecord();
                        record.type = (byte) TicketDataUtils.readUnsignedByte(data, pos + i);
                        record.number = (byte) TicketDataUtils.readUnsignedByte(data, pos + i + 1);
                        record.value = TicketDataUtils.readUInt16(data, pos + i + 2);
                        list.add(record);
                    }
                    break;
                }
            }
            pos += len;
        }
        return list;
    }

}
