package de.allator.ticketreader.tools;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.db.SignedRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.RSABlindedEngine;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.signers.ISO9796d2Signer;
import org.spongycastle.crypto.util.DigestFactory;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/** Tools to work with certificates. */
public  abstract class CertificateUtils {

    static { // register the SpongyCastle provider ("SC")
        // Position 2 puts this provider ahead of all but the first. buildKeyInfo asks for it by
        // the name "SC", which depends on this registration. If a provider with that name is
        // already installed, the call has no effect.
        Security.insertProviderAt(new BouncyCastleProvider(), 2);
    }

    /** Class of CV Certificate.
     */
    public static class CvCertificate {
        public int keyIndex;     // Speichert den Nummer des öffentlichen Schlüssels, der zur Entschlüsselung genutzt wurde
        public byte cpi;
        public byte[] authorityRef;
        public byte[] holderRef;
        public byte[] effectiveDate;
        public byte[] holderProfile;
        public byte[] expiryDate;

        public byte[] modulus;
        public byte[] exponent;

        /**
         * Creates a copy from the range data[offset ... offset+length].
         * @param data Source
         * @param offset position to start
         * @param length length of range
         * @return new byte array
         */
        public byte []copyRange(byte []data, int offset, int length) {
            // Throws when offset+length runs past data, so every caller's input must cover all
            // fields it copies.
            final byte []result=new byte[length];
            System.arraycopy(data, offset, result, 0, length);
            return result;
        }
    }

    /** Decrypts the Sub-CA (!) certificate of the OV-Chipkaart.
     * @param keyIndex Index of public key
     * @param caCert CA certificate holding the public key
     * @param cardBytes Card data
     * @return Parsed certificate.
     */
    public static CvCertificate recoverCertificate(final int keyIndex, CvCertificate caCert, byte []cardBytes) throws InvalidCipherTextException {
        // The signed part is cardBytes 9..256, 248 bytes, matching a 1984-bit key. The nine bytes
        // at 260..268 are appended after the recovered message, so cardBytes needs at least 269
        // bytes.
        final byte []remainder=new byte[9];
        System.arraycopy(cardBytes, 260, remainder,0,9);
        final byte []signature=new byte[248];
        System.arraycopy(cardBytes, 9, signature,0, 248);
        // Throws InvalidCipherTextException when the signature does not recover or verify under
        // the CA key.
        final byte []restored=recoverMessage(signature, caCert.modulus, caCert.exponent, remainder);

        final byte []result= new byte[restored.length + 9];
        System.arraycopy(restored,0, result, 0, restored.length);
        System.arraycopy(remainder,0, result, restored.length, 9);

        // Now parse the certificate
        final CvCertificate parsedCert=parseSubCaCertificate(result);
        // keyIndex is not part of the certificate data; it records which CA key recovered it.
        parsedCert.keyIndex=keyIndex;
        return parsedCert;
    }

    /**
     * Extracts the CN=... attribute from a subject's common name.
     * @param subjectName Full subject name.
     * @return Part CN=...
     */
    public static String extractCommonName(String subjectName) {
        // Without "CN=", the name is returned unchanged. Otherwise the value ends at the next
        // comma, so "O=X,CN=Foo,C=DE" gives "Foo".
        int iPos=subjectName.indexOf("CN=");
        int iEnd;
        if (iPos>=0) {
            iEnd=subjectName.indexOf(',', iPos);
            if (iEnd>iPos) subjectName=subjectName.substring(iPos+3, iEnd);
            else subjectName=subjectName.substring(iPos+3);
        }
        return subjectName;
    }

    /**
     * Reads the content of an asset into a byte array.
     * @param context Context of the program
     * @param assetName Name of asset
     * @return Content of the file.
     * @throws IOException Exception, if this is not possible.
     */
    public static byte[] readAsset(Context context, String assetName) throws IOException  {
        int v;

        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads byte by byte until -1; the whole asset is held in memory.
            do {
                v = in.read();
                if (v != -1) buf.write(v);
            } while (v != -1);
            return buf.toByteArray();
        }  finally {
            if ( in != null) {
             try {in.close(); } catch (IOException e) { Log.e("TicketReader", "Error closing " + assetName, e); }
            }
        }
    }

    /**
     * This fixed layout carries a 1024-bit key: 39 header bytes, a 128-byte modulus and a 4-byte
     * exponent, so plainBlob needs 171 bytes. A cpi other than 0x04 throws.
     */
    public static CvCertificate parseCvCertificate(byte[] plainBlob) {
        CvCertificate myCert=new CvCertificate();
        myCert.cpi=plainBlob[0];

        if (myCert.cpi != 0x04) throw new IllegalArgumentException("Kein CV Zertifikat, CPI=" + plainBlob[0]);
        myCert.authorityRef=myCert.copyRange(plainBlob, 1, 8);
        myCert.holderRef=myCert.copyRange(plainBlob, 9, 12);
        myCert.effectiveDate=myCert.copyRange(plainBlob, 21, 7);
        myCert.holderProfile=myCert.copyRange(plainBlob, 28, 4);
        myCert.expiryDate=myCert.copyRange(plainBlob, 32, 7);
        myCert.modulus=myCert.copyRange(plainBlob, 39, 128);
        myCert.exponent=myCert.copyRange(plainBlob, 167, 4);
        return myCert;
    }

    /** Reads an X.509 certificate and builds the key record from it.
     * @param issuerCode Issuer code
     * @param keyId Key id
     * @param data Rohe Daten
     */
    public static SignedRecord buildKeyInfo(String issuerCode, String keyId, byte []data) throws NoSuchProviderException, CertificateException {
        final CertificateFactory factory=CertificateFactory.getInstance("X.509", "SC");
        final X509Certificate x509Certificate=(X509Certificate)factory.generateCertificate(new ByteArrayInputStream(data));
        final SignedRecord keyInfo=new SignedRecord();
        // Flag 0 is Base64.DEFAULT, which inserts line breaks into the stored text.
        keyInfo.certificate=new String(Base64.encode(data, Base64.DEFAULT));
        keyInfo.algorithmSpec=x509Certificate.getPublicKey().getAlgorithm();
        // getName gives the comma-separated RFC 2253 form, which extractCommonName splits on.
        keyInfo.issuerName=extractCommonName(x509Certificate.getSubjectX500Principal().getName());
        keyInfo.prefix=issuerCode;
        keyInfo.serialNumber=keyId;
        return keyInfo;
    }

    /**
     * Parses a TLV sequence of CV certificates.
     * @param plainBlob Plaintext content
     * @return the last parsed certificate body, or null if there is none
     */
    public static CvCertificate parseCertificateChain(byte[] plainBlob) {
        int pos=0;
        CvCertificate myCert=null;

        // Tags are always read as two bytes. A length byte of 0x81 takes the next byte as the
        // length, and 0x82 the next two. For example, 5F 4E 81 AB is tag 0x5F4E with length 171.
        while(pos < plainBlob.length) {
            final int tag=((plainBlob[pos]&0xff)*256) + (plainBlob[pos+1]&0xff);
            pos+=3;
            int len=plainBlob[pos-1]&0xff;
            if (len == 0x81) {
                len=plainBlob[pos]&0xff;
                pos++;
            }
            else if (len == 0x82) {
                len=((plainBlob[pos]&0xff)*256) + (plainBlob[pos+1]&0xff);
                pos += 2;
            }
            switch(tag) {
                case 0x7F21: // nested TLV: continue with its content
                    // Skipping pos+=len here makes the loop step into this tag's contents instead
                    // of over them.
                    continue;

                case 0x5F37:
                    final byte[] certPlain = new byte[len];
                    System.arraycopy(plainBlob, pos, certPlain,0,len);
                    break;

                case 0x5F4E: // Cert body
                    // Each body replaces myCert, so only the last certificate in the blob is
                    // returned.
                    myCert = new CvCertificate();
                    myCert.cpi=plainBlob[pos];
                    myCert.authorityRef=myCert.copyRange(plainBlob, pos+1, 8);
                    myCert.holderRef=myCert.copyRange(plainBlob, pos+9, 12);

                    myCert.effectiveDate=myCert.copyRange(plainBlob, pos+21, 7);
                    myCert.holderProfile=myCert.copyRange(plainBlob, pos+28, 4);
                    int offset=pos+32;
                    int dateLength;
                    int moduloSize;
                    // The body length selects the key size. 237 = 32+9+192+4 for 1536 bits, 293 =
                    // 32+9+248+4 for 1984 bits, and 171 = 32+7+128+4 for 1024 bits. Any other
                    // length is read as 1024 bits with a 9-byte date field.
                    switch(len) {
                        case 237:
                            moduloSize=1536;
                            dateLength=9; break;
                        case 293: moduloSize=1984; dateLength=9; break;
                        case 171: moduloSize=1024; dateLength=7; break;
                        default: moduloSize=1024; dateLength=9; break;
                    }
                    myCert.expiryDate=myCert.copyRange(plainBlob, offset, dateLength);
                    myCert.modulus=myCert.copyRange(plainBlob, offset+dateLength, moduloSize/8);
                    myCert.exponent=myCert.copyRange(plainBlob, offset+dateLength+(moduloSize/8), 4);
                    break;

                case 0x5F38:
                    TicketDataUtils.readUnsignedByte(plainBlob, pos);
                    break;
            }
            pos+=len;
        }
        return myCert;
    }

    /** Parse one sub CA certificate - the TLV structure was already removed.
     * @return Parsed certificate
     * @param plainBlob Certificate
     */
    public static CvCertificate parseSubCaCertificate(byte[] plainBlob) {
        // The sub-CA layout carries a 1536-bit key: a 192-byte modulus at 39 and the exponent at
        // 231, so plainBlob needs 235 bytes. A cpi other than 0x03 throws.
        CvCertificate myCert=new CvCertificate();
        myCert.cpi=plainBlob[0];

        if (myCert.cpi != 0x03) throw new IllegalArgumentException("Kein SubCA Zertifikat, CPI=" + plainBlob[0]);
        myCert.authorityRef=myCert.copyRange(plainBlob, 1, 8);
        myCert.holderRef=myCert.copyRange(plainBlob, 9, 12);
        myCert.effectiveDate=myCert.copyRange(plainBlob, 21, 7);
        myCert.holderProfile=myCert.copyRange(plainBlob, 28, 4);
        myCert.expiryDate=myCert.copyRange(plainBlob, 32, 7);
        myCert.modulus=myCert.copyRange(plainBlob, 39, 192);
        myCert.exponent=myCert.copyRange(plainBlob, 231, 4);
        return myCert;
    }

    /** Recovers the message from an ISO 9796-2 signature with a public key.
     * @param signature Signature to recover the message from
     * @param modulus Used modulus
     * @param publicExponent Exponent of public key.
     * @param remainder Part of the signed message sent beside the signature
     * @return Recovered message
     */
    public static byte[] recoverMessage(final byte[] signature, final byte []modulus, final byte[]publicExponent, final byte[] remainder) throws InvalidCipherTextException {
        // Uses SHA-1 with the implicit trailer in verify mode. A signature made with another
        // digest or trailer will not recover, and one whose hash does not match the recovered
        // message and the remainder does not verify; both throw InvalidCipherTextException.
        final ISO9796d2Signer cipher=new ISO9796d2Signer(new RSABlindedEngine(), DigestFactory.createSHA1(), true);

        // Setup the parameters for the RSA cipher; a leading zero keeps the values positive.
        final byte []modulusPositiv=new byte[modulus.length+1];
        System.arraycopy(modulus,0, modulusPositiv, 1, modulus.length);
        modulusPositiv[0]=0;
        final byte []exponentPositiv=new byte[publicExponent.length+1];
        System.arraycopy(publicExponent,0, exponentPositiv, 1, publicExponent.length);
        exponentPositiv[0]=0;
        final BigInteger exp=new BigInteger(exponentPositiv);
        final RSAKeyParameters rsaKeyParameters=new RSAKeyParameters(false, new BigInteger(modulusPositiv), exp);
        cipher.init(false, rsaKeyParameters);
        cipher.updateWithRecoveredMessage(signature);
        cipher.update(remainder, 0, remainder.length);
        if (!cipher.verifySignature(signature))
            throw new InvalidCipherTextException("Signatur ungueltig");
        return cipher.getRecoveredMessage();
    }
}
