package de.allator.ticketreader;

import static de.allator.ticketreader.testutil.VdvTestCa.cat;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;

import de.allator.ticketreader.async.BarcodeTask;
import de.allator.ticketreader.async.TicketResult;
import de.allator.ticketreader.db.SignedRecord;
import de.allator.ticketreader.testutil.VdvTestCa;
import de.allator.ticketreader.tools.CertificateUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.util.BigIntegers;

/** Barcodes of the tests, their pictures, and the reading and showing of them. */
final class Barcodes {
    /** DSA key of the test UIC issuer 9997, key id 00015. */
    static final KeyPair UIC_KEY = dsaKey();

    private static KeyPair dsaKey() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the test UIC key into the key list of the repository. */
    static void trustUicKey(TariffRepository repo) throws Exception {
        byte[] der = VdvTestCa.x509("CN=Test UIC Key", UIC_KEY.getPublic(), UIC_KEY.getPrivate());
        SignedRecord r = CertificateUtils.buildKeyInfo("9997", "00015", der);
        repo.applications.put(r.getIdentifier(), r);
    }

    /** UIC record: type (6), version (2), length (4 digits, header included), body. */
    static byte[] record(String type, String version, byte[] body) {
        return cat((type + version + String.format("%04d", body.length + 12)).getBytes(ISO_8859_1), body);
    }

    static byte[] record(String type, String version, String body) {
        return record(type, version, body.getBytes(ISO_8859_1));
    }

    /**
     * UIC 918.3 (#UT01: DER signature padded to 50 bytes) or 918.9 (#UT02: r and s of 32 bytes)
     * of issuer 9997 key 00015: the records deflated, the signature over the deflated bytes.
     */
    static byte[] uic(String header, byte[] records) throws Exception {
        Deflater d = new Deflater();
        d.setInput(records);
        d.finish();
        byte[] buf = new byte[records.length + 64];
        byte[] packed = Arrays.copyOf(buf, d.deflate(buf));
        Signature s = Signature.getInstance("SHA1withDSA");
        s.initSign(UIC_KEY.getPrivate());
        s.update(packed);
        byte[] sig = s.sign();
        if (header.equals("#UT02")) {
            ASN1Sequence seq = ASN1Sequence.getInstance(sig);
            sig = cat(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()),
                    BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()));
        } else {
            sig = Arrays.copyOf(sig, 50);
        }
        return cat((header + "999700015").getBytes(ISO_8859_1), sig,
                String.format("%04d", packed.length).getBytes(ISO_8859_1), packed);
    }

    /** VDV ticket data: serial, orga, details, kind, validity, tags, "VDV" and version; size bytes at least. */
    static byte[] vdvTicket(int size, byte[] tags) {
        ByteBuffer b = ByteBuffer.allocate(size).putInt(4711).putShort((short) 6262).putShort((short) 0)
                .putShort((short) 6262).putInt(0x3C210000).putInt(0x519F0000).put(tags);
        b.put((byte) 0xC0).put((byte) 0x81).put((byte) (size - b.position() - 8)); // filler, skipped
        b.position(size - 5);
        return b.put("VDV".getBytes(ISO_8859_1)).putShort((short) 0x0101).array();
    }

    /** An Aztec code of payload (one character a byte) with a quiet zone, written as PNG. */
    static File png(byte[] payload) throws Exception {
        BitMatrix m = new AztecWriter().encode(new String(payload, ISO_8859_1), BarcodeFormat.AZTEC, 0, 0);
        BufferedImage img = new BufferedImage((m.getWidth() + 8) * 3, (m.getHeight() + 8) * 3, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++) {
                int mx = x / 3 - 4, my = y / 3 - 4;
                boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                img.setRGB(x, y, dark ? 0 : 0xFFFFFF);
            }
        File f = Files.createTempFile("barcode", ".png").toFile();
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Decodes data as the app does, on the calling thread. */
    static TicketResult read(MainActivity a, byte[] data) {
        TicketResult[] result = new TicketResult[1];
        new BarcodeTask(a, a.awaitReader(), r -> result[0] = r, ByteBuffer.wrap(data)).run();
        return result[0];
    }

    /** Waits for the read task and the main thread. */
    static void settle(MainActivity a) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        a.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the result pages: for each, its title and its rows. */
    static String pages(MainActivity a) {
        ViewPager2 pager = a.findViewById(R.id.viewpager2);
        StringBuilder text = new StringBuilder();
        int current = pager.getCurrentItem();
        for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getItemCount(); i++) {
            pager.setCurrentItem(i, false);
            text.append(((TextView) pager.findViewById(R.id.tv_title)).getText()).append('\n')
                    .append(((ActionItem) ((ListView) pager.findViewById(R.id.lv_ticket)).getAdapter()).toText());
        }
        if (pager.getAdapter() != null) pager.setCurrentItem(current, false);
        return text.toString();
    }

    private Barcodes() {
    }
}
