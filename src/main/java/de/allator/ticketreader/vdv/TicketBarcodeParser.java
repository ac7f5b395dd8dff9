/*
 * Decodes the ticket blocks of a VDV barcode. parseBarcode walks the TLV structure and creates one
 * TicketData per 128-byte 9E tag. The 9A, 42, 7F21 and 5F37 tags that follow attach to the most
 * recent entry, while the CA reference (42), signature (5F37) and key id (5F38) go into instance
 * fields shared by all entries. After the walk, the CA reference selects a CV certificate from
 * keyMap. Its key recovers the SAM certificate from the signature, and that key in turn recovers
 * the ticket header from the encrypted block. Header plus signed data become rawData, which
 * parseTicketData splits into fixed fields and subtags.
 */
package de.allator.ticketreader.vdv;

import android.util.Log;

import de.allator.ticketreader.CrashReporter;
import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.datatypes.Ticket;
import de.allator.ticketreader.tools.CertificateUtils;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.spongycastle.crypto.InvalidCipherTextException;

/**
 * Parser für den Ticket-Datenblock eines VDV-Barcodes.
 */
public class TicketBarcodeParser {
    /**
     * Keyed by the hex string of the 8-byte CA reference; parseBarcode casts each value to
     * CertificateUtils.CvCertificate.
     */
    private final Map keyMap;
    /**
     * These three buffers are filled while parsing and read after the loop. parseBarcode never
     * resets them, so on a reused instance a barcode without 42, 5F37 or 5F38 keeps the previous
     * barcode's values or the constructor's zero-filled arrays.
     */
    private byte[] signature;
    /**
     * Starts as 5 bytes but is replaced by a single byte when tag 5F38 is seen.
     */
    private byte[] keyId;
    private byte[] certificateAuthority;

    /**
     * Konstruktor.
     *
     * @param keyMap Map von Publickeys, die zum Entschlüsseln der Daten benötigt werden.
     */
    public TicketBarcodeParser(Map keyMap) {
        this.certificateAuthority = new byte[8];
        this.signature = new byte[192];
        this.keyId = new byte[5];
        this.keyMap = keyMap;
    }

    /**
     * Parst den Bereich 9e und Untertags. Prüft nicht die Signatur.
     *
     * @throws ParseException Fehler beim Parsen der Daten.
     */
    void parseTicketData(TicketData ticketData) throws ParseException {
        // rawData is the recovered header followed by the signed data. Its first 18 bytes are
        // fixed: serial (4 bytes), organisation (2), details (2), product (2) and two date-times
        // at offsets 10 and 14.
        long ticketSerial = TicketDataUtils.readUInt32(ticketData.rawData, 0);
        int orgaNr = TicketDataUtils.readUInt16(ticketData.rawData, 4);
        int details = TicketDataUtils.readUInt16(ticketData.rawData, 6);
        int productCode = TicketDataUtils.readUInt16(ticketData.rawData, 8);
        LocalDateTime activationDate = TicketDataUtils.readDateTime(ticketData.rawData, 10);
        LocalDateTime expiryDate = TicketDataUtils.readDateTime(ticketData.rawData, 14);

        ticketData.setSerial(ticketSerial);
        ticketData.setDetails(details);
        ticketData.setOrgaNr(orgaNr);
        ticketData.setKind(productCode);
        ticketData.setStartDate(activationDate);
        ticketData.setEndDate(expiryDate);
        ticketData.setTicket(new Ticket());

        // Subtags start at offset 18 and stop 5 bytes before the end, because those last bytes are
        // the tail of the 9A value that parseBarcode already decoded as text plus a 2-byte number.
        VdvTicketParser ticketParser = new VdvTicketParser(productCode);
        ticketParser.parseTags(ticketData.rawData, 18, ticketData.rawData.length - 5, ticketData, ticketData.getTicket());

    }

    /**
     * Prüft, ob der Barcode ein VDV-Ticket enthält.
     *
     * @param rawData Rohdaten als Byte-Feld
     * @return True, wenn VDV.
     */
    public static boolean isVdvBarcode(byte[] rawData) {
        // Only a quick pre-check on the size and on the first tag being EF (container) or 9E
        // (encrypted block); the structure itself is not validated here.
        if (rawData.length <= 111)
            return false;
        return rawData[0] == (byte) 0xef || rawData[0] == (byte) 0x9e;
    }

    /**
     * Parst den Barcode und liefert gefundene Authorizations zurück.
     *
     * @param data Barcode-Daten
     * @return Ergebnis mit der Liste der gefundenen Berechtigungen und ggf. dem Fehler beim Parsen.
     * @throws ParseException           Fehler beim Parsen der Ticketdaten
     * @throws InvalidCipherTextException Fehler beim Entschlüsseln der Ticketdaten
     */
    public ListResult parseBarcode(byte[] data) throws ParseException, InvalidCipherTextException {
        // One entry per 9E tag; authData points at the newest entry so that later tags attach to
        // it.
        List authDataList = new ArrayList(2);
        TicketData authData = null;

        int pos = 0;
        int id;
        int len;
        // Stops when fewer than two bytes remain, the minimum for a tag byte plus a length byte.
        while (pos < data.length - 1) {
            id = data[pos++] & 0xff;
            // A first byte whose low five bits are all set starts a two-byte tag: 0x5F gives
            // 0x5F37 and 0x7F gives 0x7F21, while 0x9E (low bits 0x1E) stays single.
            if ((id & 0x1f) == 0x1f) {
                // bei 2-Byte-Codes folgt das weitere Byte
                checkLength(data, pos, 2);
                id = (id << 8) | (data[pos++] & 0x0ff);
            }
            // Length bytes other than 0x81 and 0x82 are taken as they stand. 0x81 means one
            // following length byte and 0x82 two big-endian ones, so 82 01 2C gives 256 * 1 + 44 =
            // 300.
            len = data[pos++] & 0xff;
            if (len == 0x81) {
                checkLength(data, pos, 1);
                len = data[pos++] & 0x0ff;
            } else if (len == 0x82) {
                checkLength(data, pos, 2);
                len = 256 * (data[pos++] & 0x0ff);
                len = len + (data[pos++] & 0x0ff);
            }
            checkLength(data, pos, len);
            switch (id) {
                // Constructed tags such as EF and 7F21 leave pos at the start of their value, so
                // the next loop pass reads their subtags.
                case (0xef): // Inhalt wird als Untertags weitergeparst
                    break;
                case (0x9e): // verschlüsselte Daten
                    if (len == 128) {
                        authData = new TicketData();
                        authDataList.add(authData);
                        System.arraycopy(data, pos, authData.encryptedData, 0, 128);
                        authData.setText("Daten des HandyTickets sind verschlüsselt.");
                    } else {
                        throw new ParseException("Ungueltige Laenge von Tag 9E ", len);
                    }
                    pos += len;
                    break;
                case (0x9a): // signierte Daten
                    checkTicketData(authData, pos);
                    if (len < 5)
                        throw new ParseException("Ungueltige Laenge von Tag 9A ", len);
                    int end = pos + len;
                    // The last 5 bytes hold a 3-byte Latin-1 text and a 2-byte number shown in
                    // hex. The len check above keeps end - 5 inside the value, and signedData
                    // keeps the whole value including these bytes.
                    authData.appendText(TicketDataUtils.decodeLatin1(data, end - 5, end - 2) + " "
                            + TicketDataUtils.formatHex4(TicketDataUtils.readUInt16(data, end - 2)));
                    authData.signedData = new byte[len];
                    System.arraycopy(data, pos, authData.signedData, 0, len);
                    pos = end;
                    break;
                case (0x42): // Zertifizierungsstelle (CAR)
                    checkTicketData(authData, pos);
                    if (len < 8)
                        throw new ParseException("Ungueltige Laenge von Tag 42 ", len);
                    // Only the first 8 bytes are used. A later 42 tag overwrites this field, and
                    // only the last value is looked up in keyMap.
                    System.arraycopy(data, pos, certificateAuthority, 0, 8);
                    authData.appendText("Zertifizierungsstelle (CAR): " + TicketDataUtils.toHex(certificateAuthority));
                    pos += len;
                    break;
                case (0x7f21): // SAM Certificate (Public Key)
                    checkTicketData(authData, pos);
                    byte[] certBlock = new byte[len];
                    System.arraycopy(data, pos, certBlock, 0, len);
                    // The certificate keeps the whole block, subtags included. pos is not
                    // advanced, so the 5F37 and 5F38 inside it are parsed next.
                    authData.certificate = certBlock;
                    // die Untertags des Zertifikats werden weitergeparst
                    break;
                case (0x5f37): // Digitale Signatur
                    if (len != 192)
                        throw new ParseException("Ungueltige Laeges des Zertifikats (5f37): ", len);
                    checkTicketData(authData, pos);
                    // One buffer for all entries, so the last 5F37 seen is used for every ticket.
                    System.arraycopy(data, pos, signature, 0, 192);
                    pos += len;
                    authData.appendText("Digitale Signatur");
                    break;
                case (0x5f38): // SAM Key Serial Number (KeyId)
                    if (len < 1)
                        throw new ParseException("Ungueltige Laenge von Tag 5F38 ", len);
                    // Only the first byte of the value is kept. Unlike the other ticket tags, this
                    // one does not require a preceding 9E.
                    keyId = new byte[]{(byte) (TicketDataUtils.readUnsignedByte(data, pos) & 0xff)};
                    pos += len;
                    break;
                default:
                    pos += len;
                    break;
            }
        }
        // Without a certificate for this CA reference nothing is decrypted, and the entries are
        // returned carrying only their text.
        final CertificateUtils.CvCertificate parsedCertificate = (CertificateUtils.CvCertificate) keyMap.get(TicketDataUtils.toHex(certificateAuthority));
        if (parsedCertificate != null) {
            for (TicketData td : (List<TicketData>) authDataList) {
                if (td.signedData == null)
                    throw new ParseException("Signierte Daten (9A) fehlen", 0);
                // Schritt 1: Zertifikatsdaten aus der Signatur wiederherstellen, Modulus, ... extrahieren
                final byte[] decryptedCertificate = CertificateUtils.recoverMessage(signature, parsedCertificate.modulus, parsedCertificate.exponent, keyId);
                // The recovered bytes followed by keyId form the certificate that
                // parseCvCertificate reads; the same signature and keyId serve every entry.
                byte[] cert = new byte[decryptedCertificate.length + keyId.length];
                System.arraycopy(decryptedCertificate, 0, cert, 0, decryptedCertificate.length);
                System.arraycopy(keyId, 0, cert, decryptedCertificate.length, keyId.length);
                // Schritt 2: Daten enschlüsseln und Byte-Array errechnen
                final CertificateUtils.CvCertificate cKey = CertificateUtils.parseCvCertificate(cert);
                // The SAM key recovers the header from the 128 encrypted bytes, with signedData in
                // the place keyId took in the first call.
                final byte[] head = CertificateUtils.recoverMessage(td.encryptedData, cKey.modulus, cKey.exponent, td.signedData);
                final byte[] decrypted = new byte[head.length + td.signedData.length];
                System.arraycopy(head, 0, decrypted, 0, head.length);
                System.arraycopy(td.signedData, 0, decrypted, head.length, td.signedData.length);
                td.rawData = decrypted;
                // The sub type is the key index of the CA certificate.
                td.setSubType(parsedCertificate.keyIndex);
                try {
                    parseTicketData(td);
                } catch (ParseException e) {
                    // A parse failure is reported with the key index and ends the loop. The result
                    // then holds every entry, including those not yet decoded, together with the
                    // exception. Decryption errors are not caught here.
                    CrashReporter.recordCrashWithOrgId(e,String.valueOf(parsedCertificate.keyIndex));
                    Log.e("TicketReader", "Fehler beim Parsen des Barcodes", e);
                    final List<Authorization> authorizations = new ArrayList<>(4);
                    authorizations.addAll(authDataList);
                    return new ListResult(authorizations, e);
                }
            }
        }
        final List<Authorization> authorizations = new ArrayList<>(4);
        authorizations.addAll(authDataList);
        return new ListResult(authorizations, null);
    }

    private static void checkLength(byte[] data, int pos, int len) throws ParseException {
        // Rejects negative lengths and values running past the end of the buffer.
        if (len < 0 || pos + len > data.length)
            throw new ParseException("Tag ist laenger als die Daten: " + len, pos);
    }

    private static void checkTicketData(TicketData authData, int pos) throws ParseException {
        if (authData == null)
            throw new ParseException("Tag ohne vorherige Ticketdaten (9E)", pos);
    }

    /**
     * Eine einfache Klasse für Berechtigungsdaten.
     */
    public static class TicketData extends Authorization {
        /**
         * Set by tag 9A; the decrypt loop throws for an entry where it is still null.
         */
        byte[] signedData;
        byte[] encryptedData = new byte[128];
        public byte[] certificate;
        /**
         * Set only after decryption: recovered header followed by signedData.
         */
        byte[] rawData;
    }

}
