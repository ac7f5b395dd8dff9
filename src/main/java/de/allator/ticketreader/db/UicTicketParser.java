/*
 * Decodes UIC rail ticket barcodes into a Document. A caller first runs decompressPayload for
 * "#UT01"/"OTI01" data or decompressPayloadV2 for "#UT02"/"OTI02" data. That call checks the
 * header, keeps issuer id, key id, signature and the compressed tail in fields, and returns the
 * inflated payload. decode or decodeRecords then walks the payload as records, each with a 12-byte
 * header: a 6-character type, a 2-character version and a 4-digit total length. Each record goes
 * to a parse method that fills the shared ticket field. verify reads the fields set by
 * decompression, so it must run after one of the decompress calls.
 */
package de.allator.ticketreader.db;

import android.util.Log;

import de.allator.ticketreader.CrashReporter;
import de.allator.ticketreader.TicketCatalog;
import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Document;
import de.allator.ticketreader.datatypes.IdCardType;
import de.allator.ticketreader.datatypes.RCT2Line;
import de.allator.ticketreader.datatypes.TariffZone;
import de.allator.ticketreader.datatypes.TicketItems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import lombok.SneakyThrows;

import org.uic.barcode.ticket.api.spec.ICustomerCard;
import org.uic.barcode.ticket.api.spec.IDocumentData;
import org.uic.barcode.ticket.api.spec.IIssuingDetail;
import org.uic.barcode.ticket.api.spec.IOpenTicket;
import org.uic.barcode.ticket.api.spec.IPass;
import org.uic.barcode.ticket.api.spec.IReservation;
import org.uic.barcode.ticket.api.spec.ITariff;
import org.uic.barcode.ticket.api.spec.ITraveler;
import org.uic.barcode.ticket.api.spec.IUicRailTicket;
import org.uic.barcode.ticket.api.utils.OpenAsn2ApiDecoder;
import org.uic.barcode.ticket.api.utils.OpenAsn2ApiDecoderV2;
import org.uic.barcode.ticket.api.utils.OpenAsn2ApiDecoderV3;

/**
 * UIC-Ticket Parser.
 */
public class UicTicketParser {
    /**
     * Four Latin-1 characters from bytes 5–9, with spaces turned into '0'. verify uses it, and
     * decodeRecords parses it as an int when the payload is empty.
     */
    private String issuerId;
    private String keyId;
    /**
     * Raw signature bytes that follow the key id. verify either converts them to DER or trims them
     * to their DER length.
     */
    private byte[] signature;
    /**
     * The compressed section after the 4-digit length field, copied only when inflation succeeds.
     * verify feeds exactly these bytes to the signature verifier.
     */
    private byte[] remainingBytes;
    /**
     * The document that every record of a payload writes into. Header and U_FLEX records replace
     * it, and ensureTicket creates it on demand. decodeRecords never resets it, so a second call
     * on the same instance keeps adding to the earlier document unless such a record replaces it.
     */
    private Document ticket = null;

    /**
     * Seeds a new TicketItems with the document's number and version and registers it on the
     * document. The callers set subtype, dates and text afterwards.
     */
    private TicketItems createDetails(Document ticket) {
        TicketItems ticketItems = new TicketItems();
        ticketItems.setOrgaNr(ticket.getNumber());
        ticketItems.setKind(ticket.getVersion());
        ticket.addAuthorization(ticketItems);
        return ticketItems;
    }

    /**
     * Creates the placeholder only while no document exists, so a header record that comes later
     * still replaces it.
     */
    private void ensureTicket() { // fuer den Fall, dass das UIC-Ticket keinen U_HEAD Block enthaelt
        if (ticket == null) {
            ticket = new Document("", 999999, 999999, null);
        }
    }

    /**
     * Carries the outcome of verify. For VALID, content holds the issuer name of the matching key
     * record. For INVALID and UNKNOWN, it holds the combined key identifier.
     */
    public static class VerificationResult {

        public enum VerificationStatus {VALID, INVALID, UNKNOWN}

        public final VerificationStatus status;
        public final String content;

        protected VerificationResult(VerificationStatus status, String content) {
            this.status = status;
            this.content = content;
        }

        public static VerificationResult invalid(String key) {
            return new VerificationResult(VerificationStatus.INVALID, key);
        }

        public static VerificationResult unknown(String key) {
            return new VerificationResult(VerificationStatus.UNKNOWN, key);
        }

        public static VerificationResult valid(String key) {
            return new VerificationResult(VerificationStatus.VALID, key);
        }
    }

    /**
     * @return Laenge der Signatur im Header, abhaengig von Aussteller und Schluessel
     */
    private int signatureLength(String issuer, String keyId) {
        // Only issuer "3076" with key "AM013" gets a 77-byte signature field; every other pair
        // gets 50. For the usual case, the 4-digit length therefore sits at bytes 64–68 and the
        // compressed data starts at 68.
        if ("3076".equals(issuer) && "AM013".equals(keyId)) {
            return 77;
        }
        return 50;
    }

    /**
     * Input of exactly five bytes or fewer returns false. Otherwise the first five bytes, read as
     * Latin-1, must match one of the two markers.
     */
    public static boolean isVersion1Header(byte[] data) { // UIC 918-3
        if (data.length > 5) {
            String header = TicketDataUtils.decodeLatin1(data, 0, 5);
            return "#UT01".equals(header) || "OTI01".equals(header);
        } else return false;
    }

    public static boolean isVersion2Header(byte[] data) { // UIC 918-9
        if (data.length > 5) {
            String header = TicketDataUtils.decodeLatin1(data, 0, 5);
            return "#UT02".equals(header) || "OTI02".equals(header);
        } else return false;
    }

    private String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Reads a block record. Bytes 12–14 hold the decimal flags and byte 14 the count of validity
     * entries. Up to two entries follow, then a 2-digit text count and the text fields.
     */
    private void parseBlockRecord(byte[] data, int version) {
        ensureTicket();
        TicketItems details = createDetails(ticket);
        if (TicketCatalog.isCode6262(ticket.getNumber()))
            details.setSubType(6260);
        else
            details.setSubType(999999);

        // The flags are two decimal digits used as a bit set. For example "03" gives 3: bit 1
        // means train binding and bit 2 the outward trip, so "Zugbindung" and "Hinfahrt" are
        // appended.
        int flags = Integer.parseInt(TicketDataUtils.decodeUtf8(data, 12, 14));

        boolean trainBinding = (flags & 1) > 0;
        boolean outward = (flags & 2) > 0;
        boolean inward = (flags & 4) > 0;

        details.appendText(trainBinding ? "Zugbindung" : "Keine Zugbindung (Flextarif)");
        if (outward && inward)
            details.appendText("Hin-/Rückfahrt");
        else if (outward)
            details.appendText("Hinfahrt");
        else if (inward)
            details.appendText("Rückfahrt");

        // Record versions 3 and up use a 10-character transition field instead of 8. Versions 2
        // and below put a 22-byte prefix before each validity entry. For version 2, the first
        // entry's dates are at 37–45 and 45–53, the transition field at 53–61, and offset becomes
        // 61. For version 3, they are at 15–23, 23–31 and 31–41, and offset becomes 41.
        int dateLength = version >= 3 ? 10 : 8;
        boolean isV2 = version <= 2;
        int offset = 15;
        int numValidityEntries = Integer.parseInt(TicketDataUtils.decodeUtf8(data, 14, 15));
        if (numValidityEntries >= 1) {
            int offset2 = isV2 ? 22 : 0;
            String startDateStr = TicketDataUtils.decodeUtf8(data, offset + offset2, offset + offset2 + 8);
            String endDateStr = TicketDataUtils.decodeUtf8(data, offset + offset2 + 8, offset + offset2 + 16);
            String transitionDay = TicketDataUtils.decodeUtf8(data, offset + offset2 + 16, offset + offset2 + 16 + dateLength);

            offset += offset2 + 16 + dateLength;
            // The start is set to midnight and the end to 23:59:59, so the whole last day counts
            // as valid.
            details.setStartDate(LocalDateTime.of(TicketDataUtils.parseDate(startDateStr), LocalTime.MIDNIGHT));
            details.setEndDate(LocalDateTime.of(TicketDataUtils.parseDate(endDateStr), LocalTime.of(23, 59, 59)));
        }
        // The second entry sits where the first one ended. It is read with the same layout, but it
        // only adds a text line and leaves the dates of the item as they are.
        if (numValidityEntries >= 2) { // Rueckfahrt anzeigen
            int offset2 = isV2 ? 22 : 0;
            String startDateStr = TicketDataUtils.decodeUtf8(data, offset + offset2, offset + offset2 + 8);
            String endDateStr = TicketDataUtils.decodeUtf8(data, offset + offset2 + 8, offset + offset2 + 16);
            String transitionDay = TicketDataUtils.decodeUtf8(data, offset + offset2 + 16, offset + offset2 + 16 + dateLength);

            offset += offset2 + dateLength + 16;
            details.appendText("Rückfahrt gültig: " + TicketDataUtils.formatDate(TicketDataUtils.parseDate(startDateStr))
                    + " - " + TicketDataUtils.formatDate(TicketDataUtils.parseDate(endDateStr)));
        }
        // Texte anzeigen
        int numberOfTextFields = Integer.parseInt(TicketDataUtils.decodeUtf8(data, offset, offset + 2));
        // The loop stops when the announced count runs out or the data ends. Each field has a
        // 4-character key, a 4-digit length and the value, so a value of length 5 moves the offset
        // forward by 13 bytes.
        for (offset += 2; numberOfTextFields > 0 && offset < data.length; numberOfTextFields--) {
            String key = TicketDataUtils.decodeUtf8(data, offset, offset + 4);
            int len = Integer.parseInt(TicketDataUtils.decodeUtf8(data, offset + 4, offset + 8));
            String value = TicketDataUtils.decodeUtf8(data, offset + 8, offset + 8 + len);
            details.appendText(key + ":" + value);
            offset += 8 + len;
        }
    }


    /**
     * Parst den ID-Record (Identifikation) und haengt ihn an die Bemerkungen an.
     *
     * @param data die Binaerdaten des Records (incl. 12 Bytes Header)
     */
    private void parseIdentRecord(byte[] data) {
        // Bytes 12–14 hold a two-digit card type code. Everything after them, up to the record
        // end, is read as UTF-8 and used as the identification text.
        ensureTicket();
        IdCardType idCardType = IdCardType.fromCode(Integer.parseInt(TicketDataUtils.decodeLatin1(data, 12, 14)));
        String idName = TicketDataUtils.decodeUtf8(data, 14, data.length);
        this.ticket.appendRemarks("Identifikation: " + idCardType + " " + idName);
    }

    /**
     * Decodes the ASN.1 body after the 12-byte header. Versions 1 and 13 share the first decoder,
     * and versions 2 and 3 each have their own. Any exception, including the one for an unknown
     * version, is caught, recorded and logged. Whatever was added to the document before the
     * failure stays, and decodeRecords goes on to the next record.
     */
    private void parseFlexRecord(byte[] data, final int recordVersion) {
        try {
            int offset = 12;
            IUicRailTicket parsedUicRailTicket;
            switch (recordVersion) {
                case 13:
                case 1:
                    parsedUicRailTicket = new OpenAsn2ApiDecoder().decodeFromAsn(Arrays.copyOfRange(data, offset, data.length));
                    break;
                case 2:
                    parsedUicRailTicket = new OpenAsn2ApiDecoderV2().decodeFromAsn(Arrays.copyOfRange(data, offset, data.length));
                    break;
                case 3:
                    parsedUicRailTicket = new OpenAsn2ApiDecoderV3().decodeFromAsn(Arrays.copyOfRange(data, offset, data.length));
                    break;
                default:
                    throw new ParseException("Unbekannte Version des U_FLEX-Elements: " + recordVersion, 0);
            }
            // IssuingDetail
            if (parsedUicRailTicket.getIssuerDetails() != null) {
                IIssuingDetail issuingDetail = parsedUicRailTicket.getIssuerDetails();
                // When issuing details are present, a new Document replaces whatever earlier
                // records built. The issuer must parse as an int; otherwise the catch below drops
                // the rest of this record.
                ticket = new Document(issuingDetail.getIssuerPNR(),
                        Integer.parseInt(issuingDetail.getIssuer()), 999999,
                        TicketDataUtils.toLocalDateTime(issuingDetail.getIssuingDate()));
                if (issuingDetail.getIssuer() != null)
                    ticket.appendRemarks(issuingDetail.getIssuerName());
            } else {
                ensureTicket();
            }
            // TravelerDetail
            if (parsedUicRailTicket.getTravelerDetails() != null) {
                // Each traveler becomes one remark line: first name, optional second name and last
                // name, then "/gender" and "/birth date" when those are present.
                for (ITraveler traveler : parsedUicRailTicket.getTravelerDetails().getTravelers()) {
                    StringBuilder desc = new StringBuilder();
                    desc.append(traveler.getFirstName()).append(" ");
                    if (traveler.getSecondName() != null)
                        desc.append(traveler.getSecondName()).append(" ");
                    desc.append(traveler.getLastName());
                    if (traveler.getGender() != null)
                        desc.append("/").append(traveler.getGender().text);
                    if (traveler.getDateOfBirth() != null)
                        desc.append("/").append(TicketDataUtils.toLocalDateTime(traveler.getDateOfBirth()));
                    ticket.appendRemarks(desc.toString());
                }
            }
            // DocumentsData
            if (parsedUicRailTicket.getDocumentData() != null) {
                // Each document entry gets its own TicketItems and Ticket. The subtype is 6260
                // when the catalog flags the document number, and 999999 otherwise.
                for (IDocumentData docData : parsedUicRailTicket.getDocumentData()) {
                    // Formatiere die verschiedenen Dokumente
                    TicketItems details = createDetails(ticket);
                    if (TicketCatalog.isCode6262(ticket.getNumber()))
                        details.setSubType(6260);
                    else
                        details.setSubType(999999);
                    de.allator.ticketreader.datatypes.Ticket ticketType = new de.allator.ticketreader.datatypes.Ticket();
                    details.setTicket(ticketType);
                    // Ticket Parser
                    if (docData instanceof IOpenTicket) {
                        IOpenTicket openTicket = (IOpenTicket) docData;
                        //   Reference
                        ticketType.setReference(String.valueOf(openTicket.getClassCode()));
                        //   Owner
                        ticketType.setOwner(nullToEmpty(openTicket.getFromStationName()) + " - " + nullToEmpty(openTicket.getToStationName()));
                        ticketType.setRelation(openTicket.getProductId());
                        //   Gueltigkeit
                        ticketType.setValidityStart(TicketDataUtils.toLocalDateTime(openTicket.getValidFrom()));
                        ticketType.setValidityEnd(TicketDataUtils.toLocalDateTime(openTicket.getValidUntil()));
                        if (openTicket.getValidRegionDesc() != null)
                            ticketType.appendNotes(openTicket.getValidRegionDesc());
                        //   Tarif
                        for (ITariff tariff : openTicket.getTariffs()) {
                            ticketType.setType(tariff.getTariffDescription());
                        }
                    } else if (docData instanceof IReservation) {
                        ticketType.setRelation("Platzreservierung");
                        ticketType.setNotes("Keine Details unterstützt.");
                    } else if (docData instanceof ITraveler) {
                        ticketType.setRelation("Reisender");
                        ticketType.setNotes("Keine Details unterstützt.");
                    } else if (docData instanceof ICustomerCard) {
                        // The relation is first set to "Kundenkarte" and then overwritten with the
                        // card type description. The card number goes into the text of the item,
                        // not into the Ticket.
                        ICustomerCard customerCard = (ICustomerCard) docData;
                        ticketType.setRelation("Kundenkarte");
                        details.appendText("Kartennummer: " + customerCard.getCardId());
                        ticketType.setRelation(customerCard.getCardTypeDescr());
                        ITraveler traveler = customerCard.getCustomer();
                        if (traveler != null) {
                            if (traveler.getDateOfBirth() != null)
                                ticketType.setDateOfBirth(TicketDataUtils.toLocalDateTime(traveler.getDateOfBirth()).toLocalDate());
                            ticketType.setName(traveler.getFirstName() + " " + traveler.getLastName());
                        }
                        if (customerCard.getValidFrom() != null)
                            details.setStartDate(TicketDataUtils.toLocalDateTime(customerCard.getValidFrom()));
                        if (customerCard.getValidUntil() != null)
                            details.setEndDate(TicketDataUtils.toLocalDateTime(customerCard.getValidUntil()));
                    } else if (docData instanceof IPass) {
                        IPass pass = (IPass) docData;
                        details.setText(pass.getPassDescription());
                        if (pass.getValidFrom() != null)
                            details.setStartDate(TicketDataUtils.toLocalDateTime(pass.getValidFrom()));
                        if (pass.getValidUntil() != null)
                            details.setEndDate(TicketDataUtils.toLocalDateTime(pass.getValidUntil()));
                        // The pass info text goes to the document remarks, not to this item.
                        this.ticket.appendRemarks(pass.getInfoText());
                    } else {
                        ticketType.setRelation("Nicht unterstütztes Dokument: " + (docData.getToken() != null ? docData.getToken().getTokenSpecification() : ""));
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.recordCrash(e);
            Log.e("TicketReader", "Fehler im UIC-Ticket", e);
        }
    }

    private void parseHeaderRecord(byte[] data) {
        // Fixed layout: bytes 12–16 hold the numeric organisation number, 16–36 the name
        // (trimmed), and 36–48 the issue time as ddMMyyyyHHmm. A non-numeric number throws out of
        // decodeRecords. A bad time is only recorded and leaves the date null.
        int orgaNumber = Integer.parseInt(TicketDataUtils.decodeUtf8(data, 12, 16));
        String orgaName = TicketDataUtils.decodeUtf8(data, 16, 36).trim();
        LocalDateTime ticketDate = null;
        try {
            String ticketDateStr = TicketDataUtils.decodeUtf8(data, 36, 48);
            ticketDate = LocalDateTime.parse(ticketDateStr, DateTimeFormatter.ofPattern("ddMMyyyyHHmm", Locale.GERMAN));
        } catch (Exception e) {
            CrashReporter.recordCrash(e);
            // Ignored
        }

        ticket = new Document(orgaName, orgaNumber, 999999, ticketDate);
    }

    /**
     * Everything after the 12-byte header is added to the remarks as one Latin-1 string.
     */
    private void appendTextRecord(byte[] data) {
        ensureTicket();
        ticket.appendRemarks(TicketDataUtils.decodeLatin1(data, 12, data.length));
    }

    /**
     * Reads a text layout record. Bytes 12–16 hold the layout name and 16–20 the item count in
     * CP437 digits. Each item has a 13-byte header: line, column, height and width with 2 digits
     * each, format with 1 and text length with 4. The text follows the header.
     */
    private void parseLayoutRecord(byte[] data) {
        ensureTicket();
        TicketItems details = createDetails(ticket);

        String layoutName = TicketDataUtils.decodeLatin1(data, 12, 16);
        int itemCount = Integer.parseInt(TicketDataUtils.decodeCp437(data, 16, 20).trim());
        int offset = 20;
        while (itemCount > 0 && offset < data.length) {
            int lineIndex = Integer.parseInt(TicketDataUtils.decodeCp437(data, offset, offset + 2).trim());
            int columnIndex = Integer.parseInt(TicketDataUtils.decodeCp437(data, offset + 2, offset + 4).trim());
            int height = Integer.parseInt(TicketDataUtils.decodeCp437(data, offset + 4, offset + 6).trim());
            int width = Integer.parseInt(TicketDataUtils.decodeCp437(data, offset + 6, offset + 8).trim());
            int format = Integer.parseInt(TicketDataUtils.decodeCp437(data, offset + 8, offset + 9).trim());
            int lenText = Integer.parseInt(TicketDataUtils.decodeCp437(data, offset + 9, offset + 13).trim());
            offset += 13;
            // The text end is clipped to the record length, so a length field that is too large
            // cannot read past the array in the main loop.
            int textEnd = offset + lenText;
            if (textEnd > data.length)
                textEnd = data.length;
            // UTF-8 dekodieren, ungueltige Bytes als Latin-1 uebernehmen
            StringBuilder text = new StringBuilder();
            // The loop ends when the byte end is reached or lenText characters have been decoded,
            // whichever comes first. The next item starts wherever offset stopped. For example,
            // bytes C3 A4 41 give "ä" then "A" and move the offset by 3.
            for (int i = 0; offset < textEnd && i < lenText; i++) {
                boolean utf8Decoded = false;
                int codePoint;
                byte currentByte = data[offset++];
                int firstByte = currentByte & 0xff;

                // Single-byte UTF-8 character (0x00-0x7F)
                if (firstByte >= 0 && firstByte <= 0x7F) {
                    codePoint = firstByte;
                    utf8Decoded = true;
                }
                // 2-byte UTF-8 character (0xC2-0xDF)
                else if (firstByte >= 0xC2 && firstByte <= 0xDF && offset < data.length && isContinuationByte(data[offset])) {
                    int secondByte = data[offset++] & 0xff;
                    // Worked example: 0xC3 0xA4 gives ((0xC3 & 0x1F) << 6) | (0xA4 & 0x3F) = (3 <<
                    // 6) | 0x24 = 228, which is U+00E4.
                    codePoint = ((firstByte & 0x1F) << 6) | (secondByte & 0x3F);
                    utf8Decoded = true;
                }
                // 3-byte UTF-8 character (0xE0-0xEF)
                else if (firstByte >= 0xE0 && firstByte <= 0xEF && offset < data.length - 1 && isContinuationByte(data[offset])
                        && isContinuationByte(data[offset + 1])) {
                    int secondByte = data[offset++] & 0xff;
                    int thirdByte = data[offset++] & 0xff;
                    codePoint = ((firstByte & 0x0F) << 12) | (secondByte & 0x3F) << 6 | (thirdByte & 0x3F);
                    utf8Decoded = true;
                }
                // 4-byte UTF-8 character (0xF0-0xF4)
                else if (firstByte >= 0xF0 && firstByte <= 0xF4 && offset < data.length - 2 && isContinuationByte(data[offset])
                        && isContinuationByte(data[offset + 1]) && isContinuationByte(data[offset + 2])) {
                    int secondByte = data[offset++] & 0xff;
                    int thirdByte = data[offset++] & 0xff;
                    int fourthByte = data[offset++] & 0xff;
                    // Code points above U+FFFF come from here, and appendCodePoint writes them as
                    // a surrogate pair.
                    codePoint = ((firstByte & 0x07) << 18) | (secondByte & 0x3F) << 12 | (thirdByte & 0x3F) << 6 | (fourthByte & 0x3F);
                    utf8Decoded = true;
                }
                // Default invalid sequence
                else {
                    // Stray continuation bytes, leads 0xF5–0xFF and incomplete sequences all land
                    // here. Only the single lead byte is consumed.
                    codePoint = firstByte;
                }

                if (utf8Decoded) {
                    text.appendCodePoint(codePoint);
                } else {
                    text.append(new String(new byte[]{(byte) codePoint}, StandardCharsets.ISO_8859_1));
                }
            }
            // store RCT2 text as detail lines
            if ("RCT2".equals(layoutName))
                details.getItems().add(new RCT2Line(lineIndex, columnIndex, width, height, format, text.toString()));
            details.appendText(text.toString());
            itemCount--;
        }
    }

    // true, wenn das Byte die Form 10xxxxxx (Folgebyte einer Mehrbyte-Sequenz) hat
    private boolean isContinuationByte(int byteValue) {
        // It is called with signed bytes. Masking with 0xC0 keeps only the top two bits of the low
        // byte, so sign extension does not matter: (byte) 0xA4 is -92, and -92 & 0xC0 is 0x80.
        return (byteValue & 0xC0) == 0x80;
    }

    /**
     * Parst den Produkt-Header-Block.
     *
     * @param data die Binaerdaten des Records
     */
    @SneakyThrows
    private void parseProductRecord(byte[] data) {
        // @SneakyThrows lets the ParseException thrown below leave without a declaration, and it
        // propagates out of decodeRecords. Byte 17 holds the person count and byte 18 the product
        // count. Products start at byte 19.
        ensureTicket();
        int personCount = TicketDataUtils.readUnsignedByte(data, 17);
        int productCount = TicketDataUtils.readUnsignedByte(data, 18);

        int offset = 19;
        while (offset < data.length && productCount > 0) {
            // Produkt-Header: 26 Bytes
            TicketItems details = createDetails(ticket);
            de.allator.ticketreader.datatypes.Ticket ticketType = new de.allator.ticketreader.datatypes.Ticket();
            details.setTicket(ticketType);

            // Product header offsets: serial 0–3, organisation 4–5, product 6–7, subtype 8–9,
            // valid from 10–13, valid to 14–17, price in cents 18–20, transition 21–24 and area
            // byte count 25.
            long serialnumber = TicketDataUtils.readInt32(data, offset + 0);
            int orgaNumber = TicketDataUtils.readUInt16(data, offset + 4);
            int productId = TicketDataUtils.readUInt16(data, offset + 6);
            int subType = TicketDataUtils.readUInt16(data, offset + 8);
            LocalDateTime validFrom = TicketDataUtils.readDateTime(data, offset + 10);
            LocalDateTime validTo = TicketDataUtils.readDateTime(data, offset + 14);
            int priceCent = TicketDataUtils.readUInt24(data, offset + 18);
            long transition_date = TicketDataUtils.readInt32(data, offset + 21);

            // TicketItems
            details.setSerial(serialnumber);
            details.setDetails(productId);
            details.setKind(subType);
            details.setSubType(subType);

            details.setOrgaNr(orgaNumber);
            details.setStartDate(validFrom);
            details.setEndDate(validTo);
            float price = priceCent / 100.0f;

            // Ticket-Header
            ticketType.setCompany(new BigDecimal(price).setScale(2, RoundingMode.HALF_UP).toString());
            ticketType.appendNotes("Fahrgäste: " + personCount);

            // Geltungsbereich: Flaechenlisten
            int fieldCount = TicketDataUtils.readUnsignedByte(data, offset + 25);
            offset += 26;
            while (fieldCount > 0 && offset < data.length) {
                int tag = TicketDataUtils.readUnsignedByte(data, offset);
                if (tag != 0xDC)
                    throw new ParseException("Erwarte Tag 0xDC", offset + 1);
                // The length byte covers type, area code and zone codes. Subtracting 3 leaves only
                // the code bytes. For example, length 7 with type 0x10 gives two 2-byte zones, and
                // fieldCount drops by 5 + 4 = 9.
                int lenArea = TicketDataUtils.readUnsignedByte(data, offset + 1) - 3;
                int areaType = TicketDataUtils.readUnsignedByte(data, offset + 2);
                int areaCode = TicketDataUtils.readUInt16(data, offset + 3);
                offset += 5;
                fieldCount -= 5;
                // Aktuelle Flaeche parsen
                while (lenArea > 0 && offset < data.length) {
                    switch (areaType) {
                        case 0x10: // Flächenliste mit 2-Byte Feldern
                            int fcodes = TicketDataUtils.readUInt16(data, offset);
                            ticketType.addZone(new TariffZone(areaCode, fcodes));
                            offset += 2;
                            lenArea -= 2;
                            fieldCount -= 2;
                            break;
                        case 0x0D: // Flächenliste mit 3-Byte Feldern
                            int acodes = TicketDataUtils.readUInt24(data, offset);
                            ticketType.addZone(new TariffZone(areaCode, acodes));
                            offset += 3;
                            lenArea -= 3;
                            fieldCount -= 3;
                            break;
                        default:
                            throw new ParseException("Unbekannter Typ fuer Flaechenliste " + areaType, offset);
                    }
                }
            }
            productCount--;
        }
    }

    /**
     * Turns a raw 64-byte r‖s signature into a DER SEQUENCE of two INTEGERs, with 32 bytes for
     * each value. BigInteger(1, ...) reads each half as unsigned. toByteArray strips leading zeros
     * and adds a 0x00 byte when the top bit is set. For example, r starting 0x80 gives 33 bytes
     * and s starting 0x12 gives 32, so the sequence length is 69 and the output is 71 bytes. Every
     * length stays below 128, so single-byte lengths are enough.
     */
    private byte[] convertDsaToDer(byte[] rawSignature) throws IOException, ParseException {
        if (rawSignature.length != 64) {
            throw new ParseException("Invalid length of DSA signature: " + rawSignature.length, 0);
        }
        byte[] rData = Arrays.copyOfRange(rawSignature, 0, 32);
        byte[] sData = Arrays.copyOfRange(rawSignature, 32, 64);
        BigInteger rValue = new BigInteger(1, rData);
        BigInteger sValue = new BigInteger(1, sData);
        byte[] rBytes = rValue.toByteArray();
        byte[] sBytes = sValue.toByteArray();
        ByteArrayOutputStream derSignatureStream = new ByteArrayOutputStream();
        derSignatureStream.write(0x30);
        derSignatureStream.write(rBytes.length + sBytes.length + 4);
        derSignatureStream.write(0x02);
        derSignatureStream.write(rBytes.length);
        derSignatureStream.write(rBytes);
        derSignatureStream.write(0x02);
        derSignatureStream.write(sBytes.length);
        derSignatureStream.write(sBytes);
        return derSignatureStream.toByteArray();
    }

    /**
     * Identifiers starting with "TT" return UNKNOWN without a lookup, as does an identifier with
     * no key record. Any exception during lookup, conversion or verification gives INVALID.
     */
    public VerificationResult verify(TicketCatalog service) {
        String keyIdentifier = SignedRecord.combineFields(this.issuerId, this.keyId);
        if (keyIdentifier.startsWith("TT")) {
            return VerificationResult.unknown(keyIdentifier);
        }
        try {
            SignedRecord application = service.getApplication(keyIdentifier);
            if (application != null) {
                Signature signatureVerifier = application.createVerifier();
                // The signature covers the compressed section saved during decompression, so a
                // decompress call must come first.
                signatureVerifier.update(remainingBytes);
                byte[] finalSignature;
                if (this.signature.length == 64) {
                    finalSignature = convertDsaToDer(this.signature);
                } else {
                    // A non-64-byte field is treated as DER with padding. Byte 1 is the SEQUENCE
                    // length, and adding 2 for tag and length byte cuts off the padding. For
                    // example, 0x2C (44) in a 50-byte field keeps the first 46 bytes.
                    int derLength = this.signature[1] + 2;
                    finalSignature = Arrays.copyOfRange(this.signature, 0, derLength);
                }
                return signatureVerifier.verify(finalSignature, 0, finalSignature.length) ? VerificationResult.valid(application.issuerName) : VerificationResult.invalid(keyIdentifier);
            } else
                return VerificationResult.unknown(keyIdentifier);
        } catch (Exception e) {
            CrashReporter.recordCrash(e);
            return VerificationResult.invalid(keyIdentifier);
        }
    }

    /**
     * An empty payload, as returned when decompressPayload fails, produces a separate Document
     * with a remark. It needs issuerId from a prior decompress call and does not touch the ticket
     * field.
     */
    public Document decodeRecords(byte[] uicTicketbytes) {
        if (uicTicketbytes.length == 0) {
            Document ticket = new Document(null, Integer.parseInt(this.issuerId), 999999, null);
            ticket.appendRemarks("Unbekanntes UIC-Format oder Barcode nicht lesbar");
            return ticket;
        }
        int currentOffset = 0;
        // The loop runs only while more than 12 bytes remain, so a tail of 12 bytes or fewer is
        // skipped. If no record runs and no earlier call set it, the method returns null.
        while (currentOffset < uicTicketbytes.length - 12) {
            String recordType = TicketDataUtils.decodeLatin1(uicTicketbytes, currentOffset, currentOffset + 6);
            String recordVersion = TicketDataUtils.decodeLatin1(uicTicketbytes, currentOffset + 6, currentOffset + 8);
            // The length counts the whole record, header included. For example, "0053" at offset 0
            // covers bytes 0–53, and the next record starts at 53.
            int recordLength = Integer.parseInt(TicketDataUtils.decodeLatin1(uicTicketbytes, currentOffset + 8, currentOffset + 12));
            if (recordLength < 12) {
                throw new IllegalArgumentException("Ungueltige Laenge von Record " + recordType + ": " + recordLength);
            }
            int recordEnd = recordLength + currentOffset;
            // Arrays.copyOfRange pads with zero bytes when the stated length runs past the
            // payload, so the parsers get the full announced size.
            byte[] recordData = Arrays.copyOfRange(uicTicketbytes, currentOffset, recordEnd);
            if ("U_HEAD".equals(recordType)) {
                parseHeaderRecord(recordData);
            } else if ("U_TLAY".equals(recordType)) {
                parseLayoutRecord(recordData);
            } else if ("U_FLEX".equals(recordType)) {
                parseFlexRecord(recordData, Integer.parseInt(recordVersion));
            } else if ("0080VU".equals(recordType) || "1180VU".equals(recordType)) {
                parseProductRecord(recordData);
            } else if ("0080BL".equals(recordType) || "1180BL".equals(recordType)) {
                parseBlockRecord(recordData, Integer.parseInt(recordVersion));
            } else if ("0080ID".equals(recordType) || "1180ID".equals(recordType)) {
                parseIdentRecord(recordData);
            } else if ("3565PA".equals(recordType) || "3565TI".equals(recordType)) {
                appendTextRecord(recordData);
            } else {
                // Unknown types are kept as a remark and skipped by their stated length, so later
                // records are still read.
                ensureTicket();
                ticket.appendRemarks("Unbekannter Record " + recordType);
            }
            currentOffset = recordEnd;
        }
        return ticket;
    }

    /**
     * Plain entry point that hands the payload to decodeRecords unchanged.
     */
    public Document decode(byte[] uicTicketbytes) {
        return decodeRecords(uicTicketbytes);
    }

    /**
     * Layout after the 5-byte marker: issuer 5–9, key id 9–14, the signature (length from
     * signatureLength), a 4-character length, then a zlib stream. Inflater(false) expects the zlib
     * header. Inflation errors return an empty array, which decodeRecords turns into a remark. A
     * wrong marker throws IllegalArgumentException.
     */
    public byte[] decompressPayload(byte[] uicTicketbytes) {
        if (!isVersion1Header(uicTicketbytes)) {
            throw new IllegalArgumentException("UIC-918-3-Kennung nicht gefunden");
        }
        this.issuerId = TicketDataUtils.decodeLatin1(uicTicketbytes, 5, 9).replace(' ', '0');  // Leerzeichen durch '0' ersetzen
        this.keyId = TicketDataUtils.decodeLatin1(uicTicketbytes, 9, 14);
        int compressionHeaderOffset = 14 + signatureLength(issuerId, keyId);
        this.signature = TicketDataUtils.copyRange(uicTicketbytes, 14, compressionHeaderOffset);
        String compressedDataLengthStr = TicketDataUtils.decodeLatin1(uicTicketbytes, compressionHeaderOffset, compressionHeaderOffset + 4);
        // A length field that is not numeric falls back to 256. The value only sizes the output
        // buffer; inflation itself runs to the end of the stream.
        int compressedSize = 256;  // default data size
        try {
            compressedSize = Integer.parseInt(compressedDataLengthStr);
        } catch (Exception ignored) {  // no number found -> take default!
        }
        int compressedDataOffset = compressionHeaderOffset + 4;
        int compressedDataLength = uicTicketbytes.length - compressedDataOffset;
        Inflater inflater = new Inflater(false);
        inflater.setInput(uicTicketbytes, compressedDataOffset, compressedDataLength);
        try {
            byte[] decompressedData = inflateAll(inflater, compressedSize);
            remainingBytes = new byte[uicTicketbytes.length - compressedDataOffset];
            System.arraycopy(uicTicketbytes, compressedDataOffset, remainingBytes, 0, uicTicketbytes.length - compressedDataOffset);
            return decompressedData;
        } catch (DataFormatException e) {
            CrashReporter.recordCrash(e);
            return new byte[0];
        }
    }

    /**
     * Same layout as decompressPayload, except that the signature is always 64 bytes at 14–78, the
     * length sits at 78–82 and the data starts at 82. A non-numeric length throws
     * NumberFormatException, and DataFormatException reaches the caller.
     */
    public byte[] decompressPayloadV2(byte[] uicTicketbytes) throws DataFormatException {
        if (!isVersion2Header(uicTicketbytes)) {
            throw new IllegalArgumentException("UIC-918-9-Kennung nicht gefunden");
        }

        this.issuerId = TicketDataUtils.decodeLatin1(uicTicketbytes, 5, 9).replace(' ', '0');  // Leerzeichen durch '0' ersetzen
        this.keyId = TicketDataUtils.decodeLatin1(uicTicketbytes, 9, 14);
        // feste Signaturlaenge von 64 Bytes
        this.signature = TicketDataUtils.copyRange(uicTicketbytes, 14, 78);
        String compressedDataLengthStr = TicketDataUtils.decodeLatin1(uicTicketbytes, 78, 82);
        int compressedSize = Integer.parseInt(compressedDataLengthStr);
        int compressedDataOffset = 82;
        int compressedDataLength = uicTicketbytes.length - compressedDataOffset;
        Inflater inflater = new Inflater(false);
        inflater.setInput(uicTicketbytes, compressedDataOffset, compressedDataLength);
        byte[] decompressedData = inflateAll(inflater, compressedSize);
        remainingBytes = new byte[uicTicketbytes.length - compressedDataOffset];
        System.arraycopy(uicTicketbytes, compressedDataOffset, remainingBytes, 0, uicTicketbytes.length - compressedDataOffset);
        return decompressedData;
    }

    // Die 4-stellige Laengenangabe ist die komprimierte Laenge: entpackt wird bis zum Ende des Datenstroms.
    // Der Inflater wird danach freigegeben, auch wenn das Entpacken scheitert.
    private static byte[] inflateAll(Inflater inflater, int compressedSize) throws DataFormatException {
        // The initial capacity of four times the stated size is only a guess, and the stream grows
        // as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(compressedSize * 4);
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // If no bytes come out and the inflater needs more input or a dictionary, a
                // truncated stream would otherwise loop forever. Breaking here returns whatever
                // was inflated so far.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    break;
                out.write(buffer, 0, n);
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
