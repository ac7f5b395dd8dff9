package de.allator.ticketreader.vdv;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.tools.CertificateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.spongycastle.crypto.InvalidCipherTextException;

/**
 * Decoder für Barcodes des VDV eTicket Service (ETS). Die Tickets sind signiert, aber nicht
 * verschlüsselt. Gelesenes Layout (BER-TLV wie im VDV-Barcode):
 * <pre>
 *   EE len              Container (der VDV-Barcode nutzt EF)
 *     42 08 CAR         Zertifizierungsstelle: Schlüssel der Zertifikats-Map
 *     9E len Signatur   ISO 9796-2 Signatur mit Nachrichtenrückgewinnung über den Anfang der Ticketdaten
 *     9A len Daten      Rest der Ticketdaten; die letzten 5 Bytes sind Text (3) und Nummer (2)
 * </pre>
 * Die Ticketdaten (Anfang + Rest) haben das Layout des VDV-Barcodes (TicketBarcodeParser).
 */
public class VdvEtsDecoder {
    /** Public keys by the hex form of the CAR. */
    private final Map keyMap;

    public VdvEtsDecoder(Map keyMap) {
        this.keyMap = keyMap;
    }

    /**
     * Prüft, ob der Barcode ein ETS-Ticket enthält: erstes Byte EE (Container), mehr als 18 Bytes.
     */
    public static boolean isEtsBarcode(byte[] rawData) {
        return rawData != null && rawData.length > 18 && rawData[0] == (byte) 0xee;
    }

    /**
     * Parst den Barcode. Ohne passendes Zertifikat bleibt das Ticket unentschlüsselt und ohne Fehler.
     * Ein Fehler in den Ticketdaten kommt mit dem bis dahin gelesenen Ticket im Ergebnis zurück.
     */
    public ListResult parseBarcode(byte[] data) throws ParseException, InvalidCipherTextException {
        TicketBarcodeParser.TicketData ticket = new TicketBarcodeParser.TicketData();
        byte[] car = null;
        byte[] signature = null;
        ParseException error = null;
        int pos = 0;
        while (pos < data.length - 1) {
            int id = data[pos++] & 0xff;
            int len = data[pos++] & 0xff;
            if (len == 0x81) {
                len = data[pos++] & 0xff;
            } else if (len == 0x82) {
                len = 256 * (data[pos] & 0xff) + (data[pos + 1] & 0xff);
                pos += 2;
            }
            if (pos + len > data.length)
                throw new ParseException("Tag ist laenger als die Daten: " + len, pos);
            if (id == 0xee)
                continue; // Inhalt wird als Untertags weitergeparst
            byte[] value = TicketDataUtils.copyRange(data, pos, pos + len);
            if (id == 0x42) car = value;
            else if (id == 0x9e) signature = value;
            else if (id == 0x9a) ticket.signedData = value;
            pos += len;
        }
        if (signature == null || ticket.signedData == null || ticket.signedData.length < 5)
            throw new ParseException("Signatur (9E) oder signierte Daten (9A) fehlen", pos);
        int end = ticket.signedData.length;
        ticket.appendText(TicketDataUtils.decodeLatin1(ticket.signedData, end - 5, end - 2) + " "
                + TicketDataUtils.formatHex4(TicketDataUtils.readUInt16(ticket.signedData, end - 2)));
        final CertificateUtils.CvCertificate key = car == null ? null
                : (CertificateUtils.CvCertificate) keyMap.get(TicketDataUtils.toHex(car));
        if (key != null) {
            final byte[] head = CertificateUtils.recoverMessage(signature, key.modulus, key.exponent, ticket.signedData);
            ticket.rawData = new byte[head.length + end];
            System.arraycopy(head, 0, ticket.rawData, 0, head.length);
            System.arraycopy(ticket.signedData, 0, ticket.rawData, head.length, end);
            ticket.setSubType(key.keyIndex);
            try {
                new TicketBarcodeParser(keyMap).parseTicketData(ticket);
            } catch (ParseException e) {
                error = e;
            }
        }
        final List<Object> items = new ArrayList<>(1);
        items.add(ticket);
        return new ListResult(items, error);
    }
}
