/*
 * Wraps a Mifare Ultralight tag: connect opens it with a 5000 ms timeout, readAllPages dumps pages
 * 0 to 15, and close releases it without throwing.
 */
package de.allator.ticketreader.ov;

import android.nfc.tech.MifareUltralight;

import java.io.IOException;

public class OvMifareConnection {

    private final MifareUltralight tag;

    public OvMifareConnection(final MifareUltralight tag) {
        this.tag=tag;
    }

    public void connect() throws IOException {
        tag.connect();
        tag.setTimeout(5000);
    }

    public void close() {
        try {
            tag.close();
        }
        catch (IOException ignored) {}
    }

    public byte[] readAllPages() throws IOException {
        byte []data=new byte[64];
        // Each readPages call returns four 4-byte pages, so reads at pages 0, 4, 8 and 12 fill the
        // 64 bytes in order.
        for(int i=0; i<16; i+=4) {
            System.arraycopy(tag.readPages(i), 0, data, i*MifareUltralight.PAGE_SIZE, 16);
        }
        return data;
    }

}
