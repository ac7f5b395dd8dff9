// Stand-in for com.google.mlkit.vision.barcode.common.Barcode: one decoded code, and the format flags the code asks for.
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_AZTEC = 4096;

    private final byte[] rawBytes;

    public Barcode(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    /** The payload; for binary codes one byte per decoded character. */
    public byte[] getRawBytes() {
        return rawBytes;
    }
}
