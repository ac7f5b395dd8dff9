// Stand-in for com.google.mlkit.vision.barcode.BarcodeScanner: decodes an image with ZXing.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner implements Closeable {
    /** ZXing formats in the bit order of ML Kit's FORMAT_* flags (1 = CODE_128 ... 4096 = AZTEC). */
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private volatile boolean closed;

    BarcodeScanner(BarcodeScannerOptions options) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if (options.formats == 0 || (options.formats & (1 << i)) != 0) formats.add(FORMATS[i]);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Byte data comes back one character per byte, so it turns back into the same bytes.
        hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
    }

    /** The codes found (an empty list when there are none). */
    public Task<List<Barcode>> process(InputImage image) {
        try {
            // Detection runs at once on the calling thread, so the task is already complete when
            // it is returned, unlike ML Kit, which detects in the background.
            return Tasks.forResult(detect(image));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The decoding behind process, done at once on the calling thread. */
    public List<Barcode> detect(InputImage image) {
        if (closed) throw new IllegalStateException("Barcode scanner is closed");
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new BufferedImageLuminanceSource(image.getImage())));
        Result result;
        try {
            result = new MultiFormatReader().decode(bitmap, hints);
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        String text = result.getText();
        boolean latin1 = text.chars().allMatch(c -> c <= 0xFF);
        byte[] payload = text.getBytes(latin1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        // This stub returns at most one code per image, unlike ML Kit, which can return several.
        // The bytes are rebuilt from the text as Latin-1 when every character fits, and as UTF-8
        // otherwise.
        return Collections.singletonList(new Barcode(payload));
    }

    @Override
    public void close() {
        closed = true;
    }
}
