package de.allator.ticketreader.testutil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.signers.ISO9796d2Signer;
import org.spongycastle.util.BigIntegers;
import org.spongycastle.util.encoders.Hex;
import org.spongycastle.x509.X509V3CertificateGenerator;

/**
 * Test CA of the project's own making behind the VDV certificate assets (the real CA's can't be
 * had): RSA root 1984 bits, sub-CAs 1536, SAM 1024; private keys (PKCS#8) in src/test/resources/vdv-ca.
 * {@code main [project dir]} writes the assets again, reusing present keys (same bytes).
 */
public final class VdvTestCa {
    /** CAR (hex) of each sub-CA and its asset, as TicketCatalog.loadCertificates maps them. */
    public static final String[] CARS = {"4445564456110416", "4445564456110816", "4445564456110216",
            "4445564456110616", "4445564456110221", "4445564456110421", "4445564456110621", "4445564456110821"};
    private static final String[] FILES = {"ca_west_iso9796", "ca_brd_iso9796", "ca_nordost_iso9796", "ca_sued_iso9796"};
    private static final byte[] ROOT = "TESTROOT".getBytes();
    private static final byte[] SAM = "TESTSAM1".getBytes();
    /** Effective and expiry date, BCD YYYYMMDDhhmmss (the root's expiry padded to 9 bytes). */
    private static final byte[] DATES = {0x20, 0x21, 1, 1, 0, 0, 0, 0x20, 0x40, 0x12, 0x31, 0x23, 0x59, 0x59, 0, 0};
    private static Path base; // set by main; tests read the keys from the class path

    public static void main(String[] args) throws Exception {
        base = Paths.get(args.length > 0 ? args[0] : ".");
        RSAPrivateCrtKey root = key("root", 1984);
        write("ca_root.cv", tlv(0x7F21, tlv(0x5F4E, body(2, ROOT, ROOT, 9, root))));
        for (int i = 0; i < CARS.length; i++)
            write((i < 4 ? FILES[i] : CARS[i]) + ".cv", certify(root, body(3, ROOT, Hex.decode(CARS[i]), 7, key(CARS[i], 1536)), ROOT));
        PublicKey rootPub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(root.getModulus(), root.getPublicExponent()));
        write("vdv-root-ca-2021.cer", x509("CN=ticketreader VDV test root CA,O=Test only", rootPub, root));
        key("sam", 1024);
    }

    /**
     * VDV barcode of ticket (all signed data, "VDV" and version at its end; 111 bytes at least):
     * 9E signature by the SAM key, 9A the rest of ticket, 7F21 SAM certificate by sub-CA car (CARS).
     */
    public static byte[] signBarcode(byte[] ticket, String car) throws Exception {
        RSAPrivateCrtKey sam = key("sam", 1024);
        byte[][] s = iso9796(sam, ticket);
        byte[] samCert = certify(key(car, 1536), body(4, Hex.decode(car), SAM, 7, sam), Hex.decode(car));
        return cat(tlv(0x9E, s[0]), tlv(0x9A, s[1]), samCert);
    }

    /** VDV-ETS barcode of ticket: EE {42 car, 9E signature by sub-CA car (CARS), 9A the rest of ticket}. */
    public static byte[] signEts(byte[] ticket, String car) throws Exception {
        byte[][] s = iso9796(key(car, 1536), ticket);
        return tlv(0xEE, tlv(0x42, Hex.decode(car)), tlv(0x9E, s[0]), tlv(0x9A, s[1]));
    }

    /** Self-signed X.509 certificate (DER), SHA256withRSA or SHA1withDSA (for UIC keys). */
    public static byte[] x509(String dn, PublicKey pub, PrivateKey signer) throws Exception {
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.ONE);
        g.setIssuerDN(new X500Principal(dn));
        g.setSubjectDN(new X500Principal(dn));
        g.setNotBefore(new Date(1609459200000L)); // 2021-01-01
        g.setNotAfter(new Date(2240611200000L)); // 2041-01-01
        g.setPublicKey(pub);
        g.setSignatureAlgorithm("RSA".equals(signer.getAlgorithm()) ? "SHA256withRSA" : "SHA1withDSA");
        return g.generate(signer).getEncoded();
    }

    /** CV certificate body as CertificateUtils reads it: CPI, CAR, CHR, dates, CHA, key. */
    private static byte[] body(int cpi, byte[] car, byte[] holder, int expiryLen, RSAPrivateCrtKey k) {
        int n = k.getModulus().bitLength() / 8;
        return ByteBuffer.allocate(32 + expiryLen + n + 4).put((byte) cpi).put(car).putInt(0).put(holder)
                .put(DATES, 0, 7).putInt(0).put(DATES, 7, expiryLen).put(BigIntegers.asUnsignedByteArray(n, k.getModulus()))
                .putInt(k.getPublicExponent().intValue()).array();
    }

    /** 7F21 {5F37 signature, 5F38 remainder, 42 CAR}. */
    private static byte[] certify(RSAPrivateCrtKey ca, byte[] body, byte[] car) throws Exception {
        byte[][] s = iso9796(ca, body);
        return tlv(0x7F21, tlv(0x5F37, s[0]), tlv(0x5F38, s[1]), tlv(0x42, car));
    }

    /** ISO 9796-2 scheme 1, SHA-1, implicit trailer: {signature, unrecovered rest of msg}. */
    private static byte[][] iso9796(RSAPrivateCrtKey k, byte[] msg) throws Exception {
        ISO9796d2Signer s = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest(), true);
        s.init(true, new RSAKeyParameters(true, k.getModulus(), k.getPrivateExponent()));
        s.update(msg, 0, msg.length);
        byte[] sig = s.generateSignature();
        return new byte[][]{sig, Arrays.copyOfRange(msg, s.getRecoveredMessage().length, msg.length)};
    }

    private static RSAPrivateCrtKey key(String name, int bits) throws Exception {
        byte[] der;
        if (base == null) {
            try (InputStream in = VdvTestCa.class.getResourceAsStream("/vdv-ca/" + name + ".pk8")) {
                der = in.readAllBytes();
            }
        } else {
            Path p = base.resolve("src/test/resources/vdv-ca/" + name + ".pk8");
            if (!Files.exists(p)) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(new RSAKeyGenParameterSpec(bits, RSAKeyGenParameterSpec.F4));
                Files.createDirectories(p.getParent());
                Files.write(p, g.generateKeyPair().getPrivate().getEncoded());
            }
            der = Files.readAllBytes(p);
        }
        return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    private static void write(String asset, byte[] data) throws Exception {
        Files.write(base.resolve("src/main/assets/" + asset), data);
    }

    private static byte[] tlv(int tag, byte[]... parts) {
        byte[] v = cat(parts);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (tag > 0xff) o.write(tag >> 8);
        o.write(tag);
        if (v.length > 0x7f) o.write(v.length > 0xff ? 0x82 : 0x81);
        if (v.length > 0xff) o.write(v.length >> 8);
        o.write(v.length);
        o.writeBytes(v);
        return o.toByteArray();
    }

    public static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.writeBytes(p);
        return o.toByteArray();
    }
}
