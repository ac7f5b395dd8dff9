// Stand-in for com.google.mlkit.vision.barcode.common.Barcode: one decoded code.
package D3;

public class a_2 {
    private final byte[] rawBytes;

    public a_2(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    /** ~ getRawBytes: the payload; for binary codes one byte per decoded character. */
    public byte[] c() {
        return rawBytes;
    }
}
