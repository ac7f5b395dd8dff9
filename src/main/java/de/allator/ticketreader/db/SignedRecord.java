package de.allator.ticketreader.db;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Represents a signed record for verification of ticket data.
 */
public class SignedRecord {
    /**
     * combine two fields to an identifier.
     * @param prefix numeric, padded to 4 digits
     * @param number numeric, padded to 5 digits
     * @return String identifier
     */
    public static String combineFields(String prefix, String number) {
        // The result is always 9 characters, for example "12" and "345" give "001200345".
        return padLeft(prefix, 4) + padLeft(number, 5);
    }

    // left-pads with zeros and keeps the last len characters
    private static String padLeft(String value, int len) {
        StringBuilder b=new StringBuilder();
        for(int i=0;i<len;i++) b.append('0');
        // For "12" with len 4, "000012".substring(2) gives "0012". For "123456" with len 4,
        // "0000123456".substring(6) gives "3456", so longer input is cut to its last len
        // characters. A null value throws NullPointerException.
        return b.append(value).substring(value.length());
    }

    public String prefix;
    public String serialNumber;
    public String certificate;
    public String issuerName;
    public String algorithmSpec;

    /**
     * @return an identifier combining prefix and serial number.
     */
    public String getIdentifier() {
        return padLeft(prefix,4)+padLeft(serialNumber,5);
    }

    /**
     * Return a Signature object for verifying data with the public key of the certificate of this record
     * @return Signature initialized for verification
     */
    public synchronized Signature createVerifier() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        // The "SC" provider must be registered, or this throws NoSuchProviderException. The
        // certificate field holds Base64 text.
        final X509Certificate cert = (X509Certificate)CertificateFactory.getInstance("X.509","SC") //$NON-NLS-1$
                .generateCertificate(new ByteArrayInputStream(getCertificateBytes()));
        PublicKey publicKey = cert.getPublicKey();
        // Uses the same provider, with the name taken from algorithmSpec after the parenthesised
        // part is removed.
        final Signature verifier=Signature.getInstance(getAlgorithmName(), "SC");
        verifier.initVerify(publicKey);
        return verifier;
    }

    /**
     * @return algorithm name: the algorithm spec up to an opening parenthesis, if any
     */
    public String getAlgorithmName() {
        int idx=algorithmSpec.indexOf('(');
        // For "SHA256withRSA (x)" the result is "SHA256withRSA". A spec that starts with '(' has
        // idx 0 and is returned unchanged.
        if (idx>0) return algorithmSpec.substring(0,idx).trim();
        else
            return algorithmSpec;
    }

    /**
     * @return a ByteArray of the certificate encoded as BASE64
     */
    protected byte[] getCertificateBytes() {
        // DEFAULT mode accepts line breaks. Malformed input throws IllegalArgumentException.
        return Base64.decode(certificate, Base64.DEFAULT);
    }
}
