/*
 * Holds two fixed public static byte arrays, one of sixteen bytes and one of four, for shared use.
 */
package de.allator.ticketreader;

/**
 * Fixed byte constants (placeholder values).
 */
public abstract class ByteConstants {
    public static final byte[] dataA = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    public static final byte[] dataB = new byte[]{0x00, 0x00, 0x00, 0x00};
}
