/*
 * Decodes a tag-length-value byte stream into an Authorization, filling its Ticket, holder and
 * transaction entries as the tags are met. parseTicket seeds an Authorization with an empty Ticket
 * and hands the whole array to parseTags, which walks the tags in order and dispatches on the tag
 * byte. Region tags 0xD9 and 0xDC go to parseRegionTags, which picks a layout from the product
 * code and type stored inside the tag, and transaction tags go to TransactionParser. Several
 * container tags are entered rather than skipped, so their bodies are read as further tags in the
 * same loop. The productCode field is shared state: tag 0x83 overwrites it, and the tag 0x85
 * layouts that test it depend on an earlier 0x83, in this call or an earlier one on the same
 * instance.
 */
package de.allator.ticketreader.vdv;

import de.allator.ticketreader.TicketCatalog;
import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.datatypes.CustomerCardType;
import de.allator.ticketreader.datatypes.Gender;
import de.allator.ticketreader.datatypes.Location;
import de.allator.ticketreader.datatypes.PaymentType;
import de.allator.ticketreader.datatypes.Status;
import de.allator.ticketreader.datatypes.Ticket;
import de.allator.ticketreader.datatypes.TicketBase;
import de.allator.ticketreader.datatypes.TariffZone;
import de.allator.ticketreader.reader.TicketDataParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/**
 * Each instance keeps the last product code seen between calls, so two tickets parsed with one
 * instance share that value.
 */
public class VdvTicketParser implements TicketDataParser {

    /**
     * Product code that tag 0x83 stores and the tag 0x85 branches test; it starts at the
     * constructor value and is not reset by parseTicket, so one instance carries the last seen
     * value into the next ticket.
     */
    private int productCode;

    public VdvTicketParser() {
        // Zero is the start value when no product code is known; it stays in effect until a tag
        // 0x83 is parsed.
        this(0);
    }

    /**
     * Presets the product code, so the product-dependent 0x85 layouts can apply even when the data
     * holds no 0x83 tag before them.
     */
    public VdvTicketParser(int productCode) {
        this.productCode = productCode;
    }

    /**
     * Extrahiert Gültigkeitsbereich aus einem String.
     */
    private static LocalDate[] parseValidityDates(String validity) {
        // With the pattern letters yy, two-digit years resolve into the 2000 to 2099 range, which
        // is the java.time default for a reduced year.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyy");
        // Either slot stays null when the string is missing or shorter than 13 characters, and the
        // caller checks each slot before using it.
        LocalDate[] dates = new LocalDate[]{null, null};
        // Layout is ddMMyy for the start in characters 0 to 5, one separator character at index 6
        // that is skipped, and ddMMyy for the end in characters 7 to 12; characters after index 12
        // are ignored, and a malformed date part makes LocalDate.parse throw
        // DateTimeParseException, which is not caught here.
        if (validity != null && validity.length() >= 13) {
            dates[0] = LocalDate.parse(validity.substring(0, 6), formatter);
            dates[1] = LocalDate.parse(validity.substring(7, 13), formatter);
        }
        return dates;
    }

    /**
     * Decodes a region tag body that starts with a type byte at offset 0 and a product code at
     * offsets 1 and 2, then fills owner, zones and notes of the given base. The chain of product
     * and type tests picks the layout of the remaining bytes, so branch order decides which layout
     * wins when a product passes several catalog tests. Callers check a minimum length first, and
     * the productCode used here is a local read from the tag, which shadows the field set from tag
     * 0x83.
     */
    private void parseRegionTags(byte[] tlvData, int pos, int len, TicketBase base) throws ParseException {
        int typ = TicketDataUtils.readUnsignedByte(tlvData, pos);
        int productCode = TicketDataUtils.readUInt16(tlvData, pos + 1);
        // Default count of three-byte entries after the three header bytes, rounded down; len 12
        // gives 3 entries at offsets 3, 6 and 9. Branches with two-byte entries or a longer header
        // recompute it.
        int numCodes = (len - 3) / 3;
        // Only products accepted by isCode77, isCode6295 or isCode6423 with type 5 or 6 reach
        // the generic layout in the final else. Every other combination is matched by the branches
        // below, and the rest is noted as unknown.
        if (!(TicketCatalog.isCode77(productCode) || TicketCatalog.isCode6295(productCode) || TicketCatalog.isCode6423(productCode)) || !(typ == 0x05 || typ == 0x06)) {
            // The first entry becomes an owner with an "R" prefix only when it is above 10; a
            // first entry of 10 or less is kept as an ordinary zone like the rest.
            if (TicketCatalog.isCode6234(productCode) && (typ == 5 || typ == 6)) {
                StringBuilder zonen = new StringBuilder(numCodes * 3 + 1);
                for (int i = 0; i < numCodes; i++) {
                    int wert = TicketDataUtils.readUInt24(tlvData, pos + 3 + (i * 3));
                    if (i == 0 && wert > 10)
                        base.setOwner("R"+String.valueOf(wert));
                    else {
                        base.addZone(new TariffZone(productCode, wert));
                    }
                }
            } else if (TicketCatalog.isCode6234(productCode) && (typ == 13 || typ == 14)) {
                productCode = TicketDataUtils.readUInt16(tlvData, pos + 1);
                StringBuilder zonen = new StringBuilder(numCodes * 3 + 1);
                for (int i = 0; i < numCodes; i++) {
                    int wert = TicketDataUtils.readUInt24(tlvData, pos + 3 + (i * 3));
                    // Types 13 and 14 carry zones only, so every entry, the first included,
                    // becomes a TariffZone and no owner is set.
                    base.addZone(new TariffZone(productCode, wert));
                }
            } else if ((TicketCatalog.isCode6072(productCode) || TicketCatalog.isCode6212(productCode) || TicketCatalog.isCode70(productCode)) && (typ == 5)) {
                productCode = TicketDataUtils.readUInt16(tlvData, pos + 1);
                // Only the entry at offset 3 is decoded, and bodies shorter than six bytes leave
                // the base unchanged. The owner gets an "R" prefix for products passing isCode6072
                // or isCode70 but not for isCode6212, tested in that order.
                if (len >= 6) {
                    int wert = TicketDataUtils.readUInt24(tlvData, pos + 3);
                    if (TicketCatalog.isCode6072(productCode)) base.setOwner("R"+String.valueOf(wert));
                    else if (TicketCatalog.isCode6212(productCode)) base.setOwner(String.valueOf(wert));
                    else if (TicketCatalog.isCode70(productCode)) base.setOwner("R"+wert);
                    else base.addZone(new TariffZone(productCode, wert));
                }
            } else if (TicketCatalog.isCode6072(productCode) && typ == 33) {
                // Two tariff points follow the header at offsets 3 and 6, so nine bytes are the
                // least this layout needs; both become zones and the note joins them as "first -
                // second".
                if (len < 9) throw new ParseException("Invalid length of tag 0xDC", pos);
                int tarifpunkt1 = TicketDataUtils.readUInt24(tlvData, pos + 3);
                int tarifpunkt2 = TicketDataUtils.readUInt24(tlvData, pos + 3 + 3);
                base.addZone(new TariffZone(productCode, tarifpunkt1));
                base.addZone(new TariffZone(productCode, tarifpunkt2));
                base.appendNotes(tarifpunkt1 + " - " + tarifpunkt2);
            } else if (TicketCatalog.isCode6060(productCode) && typ == 4 || TicketCatalog.isCode6003(productCode) && typ == 4) {
                // A two-byte owner sits at offset 3 and the entries from offset 5 on are two bytes
                // wide, so the count is recomputed; len 11 gives 3 entries. Zero entries are
                // skipped, and the "R" owner is set after the loop.
                int owner = TicketDataUtils.readUInt16(tlvData, pos + 3);
                numCodes = (len - 5) / 2;
                StringBuilder zonen = new StringBuilder();
                for (int i = 0; i < numCodes; i++) {
                    int detail = TicketDataUtils.readUInt16(tlvData, pos + 5 + (i * 2));
                    if (detail != 0) {
                        base.addZone(new TariffZone(productCode, detail));
                        zonen.append(detail).append(' ');
                    }
                }
                base.setOwner("R"+owner);
                base.appendNotes(zonen.toString());
            } else if (TicketCatalog.isCode6100(productCode) && typ == 1) {
                // Every non-zero three-byte entry becomes a zone, and the note is written with
                // setNotes rather than appended.
                StringBuilder zonen = new StringBuilder();
                for (int i = 0; i < numCodes; i++) {
                    int zone = TicketDataUtils.readUInt24(tlvData, pos + 3 + (i * 3));
                    if (zone != 0) {
                        zonen.append(zone);
                        base.addZone(new TariffZone(productCode, zone));
                        zonen.append(' ');
                    }
                }
                base.setNotes("Tarifzonen: " + zonen);
            } else if (TicketCatalog.isCode6310(productCode) && (typ == 1 || typ == 5)) {
                // Here the first entry is the owner, given an "R" prefix whatever its size; zero
                // entries after it are skipped.
                StringBuilder zonen = new StringBuilder();
                for (int i = 0; i < numCodes; i++) {
                    int zone = TicketDataUtils.readUInt24(tlvData, pos + 3 + (i * 3));
                    if (i == 0) {
                        base.setOwner("R"+String.valueOf(zone));
                    } else if (zone != 0) {
                        zonen.append(zone);
                        base.addZone(new TariffZone(productCode, zone));
                        zonen.append(' ');
                    }
                }
                base.setNotes("Tarifzonen: " + zonen);
            } else if (TicketCatalog.isCode35(productCode) && typ == 29) {
                if (len < 3) throw new ParseException("Invalid length of tag 0xDC for HVV", pos);
                // With len 3 the count is 0, so the loop does not run and only the note prefix is
                // written.
                numCodes = (len - 3) / 3;
                StringBuilder zonen = new StringBuilder();
                for (int i = 0; i < numCodes; i++) {
                    int zone = TicketDataUtils.readUInt24(tlvData, pos + 3 + (i * 3));
                    if (zone != 0) {
                        zonen.append(zone);
                        base.addZone(new TariffZone(productCode, zone));
                        zonen.append(' ');
                    }
                }
                base.setNotes("Tarifpunkte: Start " + zonen);
            } else if (TicketCatalog.isCode6212(productCode) && (typ == 0x31 || typ == 0x35)) {
                // Both types 0x31 and 0x35 use three-byte entries without an owner; zero entries
                // are left out of zones and note.
                StringBuilder zonen = new StringBuilder();
                for (int i = 0; i < numCodes; i++) {
                    int zone = TicketDataUtils.readUInt24(tlvData, pos + 3 + (i * 3));
                    if (zone != 0) {
                        zonen.append(zone);
                        base.addZone(new TariffZone(productCode, zone));
                        zonen.append(' ');
                    }
                }
                base.setNotes("Tarifgebiete:  "+zonen);
            } else if (TicketCatalog.isCode6478(productCode) && (typ == 0x31)) {
                // The fixed head takes 19 bytes: type and product code (3), start at 3,
                // destination at 6, a two-byte field at 9, a four-byte relation at 11 and a
                // four-byte field at 15, then two-byte zone entries follow; len 25 yields 3
                // entries. Start and destination become zones before the list, and the relation
                // number in decimal becomes the owner.
                numCodes = (len - 19) / 2;
                StringBuilder zonen = new StringBuilder();
                int von = TicketDataUtils.readUInt24(tlvData, pos + 3);
                int nach = TicketDataUtils.readUInt24(tlvData, pos + 3 + 3);
                int übertritt = TicketDataUtils.readUInt16(tlvData, pos + 3 + 3 + 3);
                int relation = TicketDataUtils.readInt32(tlvData, pos + 3 + 3 + 3 + 2);
                int verkehrsmittelkosten = TicketDataUtils.readInt32(tlvData, pos + 3 + 3 + 3 + 2 + 4);
                base.setOwner(Integer.toString(relation));
                zonen.append("Start: ").append(von).append(", Ziel: ").append(nach).append(", Relation: ").append(relation);
                base.addZone(new TariffZone(productCode, von));
                base.addZone(new TariffZone(productCode, nach));
                for (int i = 0; i < numCodes; i++) {
                    int zone = TicketDataUtils.readUInt16(tlvData, pos + 3 + 3 + 3 + 2 + 4 + 4 + (i * 2));
                    if (zone != 0) {
                        zonen.append(zone);
                        base.addZone(new TariffZone(productCode, zone));
                        zonen.append(' ');
                    }
                }
                base.setNotes(zonen.toString());
            } else if (TicketCatalog.isCode6074(productCode) && typ == 8) {
                // Bodies under five bytes return without touching the base; otherwise a two-byte
                // value at offset 3 precedes two-byte entries from offset 5, and that value
                // becomes an "R" owner only when it is non-zero.
                if (len<5) return;
                int vorspannnummer = TicketDataUtils.readUInt16(tlvData, pos + 3);
                numCodes = (len - 5) / 2;
                StringBuilder zonen = new StringBuilder();
                for (int i = 0; i < numCodes; i++) {
                    int detail = TicketDataUtils.readUInt16(tlvData, pos + 5 + (i * 2));
                    if (detail != 0) {
                        zonen.append(detail);
                        base.addZone(new TariffZone(productCode, detail));
                        zonen.append(' ');
                    }
                }
                if (vorspannnummer != 0) base.setOwner("R"+vorspannnummer);
                base.setNotes(zonen.toString());
            } else if (TicketCatalog.isCode6292(productCode) && typ == 0x29) {
                if (len < 6) return;
                int letzteWertstufe = TicketDataUtils.readUInt24(tlvData, pos + 3);
                // After a three-byte value at offset 3, the rest of the body, len - 6 bytes, holds
                // zone data; only a three-byte remainder is decoded as a ring bitmask, and any
                // other size is appended as a hex dump.
                numCodes = len - 6;
                if (letzteWertstufe != 0) base.appendNotes("Starthalt: " + letzteWertstufe);
                if (numCodes == 3) {
                    int zonenCode = TicketDataUtils.readUInt24(tlvData, pos + 6);
                    // jedes gesetzte Bit steht für einen Ring, vom höchsten zum niedrigsten
                    StringBuilder zonen = new StringBuilder("Ringe: ");
                    // The loop consumes the mask from its lowest bit while counting i down from
                    // 24, so bit k is printed as ring 24 - k; a mask of 5 (bits 0 and 2) gives
                    // "Ringe: 24 22 ". The unsigned shift brings in zeros from the top.
                    for (int i = 24; i >= 0; i--) {
                        if ((zonenCode & 0x01) > 0) zonen.append(i).append(' ');
                            zonenCode >>>= 1;
                    }
                    base.appendNotes(zonen.toString());
                } else {
                    base.appendNotes("Unbekannte Tarifzonen: " + TicketDataUtils.toHexRange(tlvData, pos + 6, numCodes));
                }
            } else if ((TicketCatalog.isFromToZoneCode(productCode) || TicketCatalog.isCode6003(productCode)) && (typ == 0x01)) {
                // Products passing isCode6003 with type 4 were taken by an earlier branch, so this
                // one sees them only with type 1; the first entry is the "R" owner and the
                // remaining non-zero entries are from/to zones.
                StringBuilder zonen = new StringBuilder();
                for (int i = 0; i < numCodes; i++) {
                    int zone = TicketDataUtils.readUInt24(tlvData, pos + 3 + (i * 3));
                    if (i == 0) {
                        base.setOwner("R"+zone);
                    } else if (zone != 0) {
                        zonen.append(zone);
                        base.addZone(new TariffZone(productCode, zone));
                        zonen.append(' ');
                    }
                }
                base.setNotes("Tarifzonen von-bis: " + zonen);
            } else if ((productCode == 5000) && (typ == 0x0f) && (len == 5)) {
                // A five-byte body for product 5000 holds one two-byte zone at offset 3, stored
                // under product 5000.
                base.addZone(new TariffZone(5000, TicketDataUtils.readUInt16(tlvData, pos + 3)));
            } else {
                // A product and type pair not matched above leaves owner and zones untouched and
                // only appends this note.
                base.appendNotes("Unbekannter Verbund");
            }
        } else {
            // Generic layout for products passing isCode77, isCode6295 or isCode6423 with type 5
            // or 6: the first three-byte entry is the owner without an "R" prefix, and each later
            // entry, zeros included, becomes a zone and is listed in the appended note.
            StringBuilder zonen = new StringBuilder(numCodes * 3 + 1);
            for (int i = 0; i < numCodes; i++) {
                int wert = TicketDataUtils.readUInt24(tlvData, pos + 3 + (i * 3));
                if (i == 0) {
                    base.setOwner(String.valueOf(wert));
                } else {
                    zonen.append(wert);
                    zonen.append(" ");
                    base.addZone(new TariffZone(productCode, wert));
                }
            }
            base.appendNotes(zonen.toString());
        }
    }

    /**
     * Parses the given data.
     *
     * @param data the ticket data as byte array.
     * @return the Authorization object, or null if no data is given.
     * @throws ParseException if an exception occurred.
     */
    @Override
    public Authorization parseTicket(byte[] data) throws ParseException {
        // Empty input yields null rather than an empty Authorization.
        if (data == null || data.length == 0) {
            return null;
        }
        Authorization authorization = new Authorization();
        // A Ticket exists from the start, so tags that need one, such as 0xD7 and 0xDB, take
        // effect even before any tag that opens a section.
        authorization.setTicket(new Ticket());
        // Start parsing with start of tags.
        return parseTags(data, 0, data.length, authorization,authorization.getTicket());
    }

    /**
     * Walks the tags from pos up to end and writes into the given authorization, returning that
     * same object. ticket1 is the current section ticket: tag 0xEA replaces it, and the tags that
     * need one create it when it is null.
     */
    Authorization parseTags(byte[] data, int pos, int end, Authorization authorization, Ticket ticket) throws ParseException {
        Ticket ticket1 = ticket;
        // Tag-Length-Value: Länge 0x81 = ein Folgebyte, 0x82 = zwei Folgebytes
        while (pos < end - 1) {
            int typ = 0xFF & data[pos];
            int len = 0xFF & data[pos + 1];
            pos += 2;
            if (len == 0x81) {
                len = 0xFF & data[pos];
                pos++;
            } else if (len == 0x82) {
                len = 256 * (0xFF & data[pos]) + (0xFF & data[1 + pos]);
                pos += 2;
            }
            // A zero tag byte stops parsing at once, so zero padding after the last tag is not
            // read as data.
            if (typ == 0) break;
            switch (typ) {
                case 0xC7: {
                    // Text tags accumulate through appendText, Latin-1 here and code page 437 for
                    // tag 0xDE; only this one is trimmed.
                    authorization.appendText(TicketDataUtils.decodeLatin1(data, pos, pos + len).trim());
                    break;
                }
                case 0xD7: {
                    // Skipped when the body has three bytes or fewer. The first byte is a card
                    // type character, and the number runs from the second byte up to but not
                    // including the last byte of the body.
                    if (ticket1 != null && len > 3) {
                        char personalTyp = (char) (TicketDataUtils.readUnsignedByte(data, pos));
                        CustomerCardType customerCardType = CustomerCardType.fromChar(personalTyp);
                        String personalNr = TicketDataUtils.decodeLatin1(data, pos + 1, pos + len - 1);
                        ticket1.appendNotes("Identifikation durch " + customerCardType + ":" + personalNr);
                    }
                    break;
                }
                case 0x83: {  // AnwendungsDetails
                    // Fixed 20-byte layout: a four-byte serial at 0, two-byte values at 4, 6, 8
                    // (product code) and 10 (layout version), then four-byte date-times at 12 and
                    // 16. The product code is stored in the field, which steers the later 0x85
                    // branches.
                    if (len < 20) throw new ParseException("Invalid length of tag 0x83", pos);
                    int chipFabrikatNr = TicketDataUtils.readInt32(data, pos);
                    int orgaNr = TicketDataUtils.readUInt16(data, pos + 4);
                    int verifikationsNr = TicketDataUtils.readUInt16(data, pos + 6);
                    productCode = TicketDataUtils.readUInt16(data, pos + 8);
                    int LayoutVersion = TicketDataUtils.readUInt16(data, pos + 10);
                    LocalDateTime applikationGueltigVon = TicketDataUtils.readDateTime(data, pos + 12);
                    LocalDateTime applikationGueltigBis = TicketDataUtils.readDateTime(data, pos + 16);
                    authorization.setSerial(chipFabrikatNr);
                    authorization.setOrgaNr(orgaNr);
                    authorization.setDetails(verifikationsNr);
                    authorization.setSubType(LayoutVersion);
                    authorization.setKind(productCode);
                    authorization.setStartDate(applikationGueltigVon);
                    authorization.setEndDate(applikationGueltigBis);
                    break;
                }
                case 0x84: {  // Anwendungsstatus
                    // One status byte is read; the rest of the body is passed over by the pos
                    // advance.
                    authorization.setStatus(Status.fromCode(TicketDataUtils.readUnsignedByte(data, pos)));
                    break;
                }
                case 0x85: {
                    // Creates the section ticket when the caller passed none.
                    if (ticket1 == null) {
                        ticket1 = new Ticket();
                        authorization.setTicket(ticket1);
                    }
                    // The layout of this tag is chosen by its length, the product code field and,
                    // for most branches, whether the first byte is 0xDA; the tests run in this
                    // order, so an 87-byte body for a product outside isCode70 takes this first
                    // layout.
                    if (!TicketCatalog.isCode70(productCode) && len == 87) {
                        int tariflicherNutzungsstatus = TicketDataUtils.readUnsignedByte(data, pos);
                        int rechtesNetz = TicketDataUtils.readUnsignedByte(data, pos + 1);
                        // 40 surname bytes at offsets 2 to 41, then a gender byte at 42, a
                        // four-byte date at 43 stored as date of birth, two-byte values at 47 and
                        // 49, and three six-byte locations at 53, 59 and 65.
                        String nachname = TicketDataUtils.decodeLatin1(data, pos + 2, pos + 42);
                        int geschlecht = TicketDataUtils.readUnsignedByte(data, pos + 42);
                        LocalDate inhaberDetailsAuslesedatum = TicketDataUtils.readDate(data, pos + 43);
                        int auslesestation = TicketDataUtils.readUInt16(data, pos + 47);
                        int nutzungszaehler = TicketDataUtils.readUInt16(data, pos + 49);
                        int auslesedatumEndDatumStatuszaehlerDifferenz = TicketDataUtils.readUnsignedByte(data, pos + 51);
                        int serviceklasse = TicketDataUtils.readUnsignedByte(data, pos + 52);
                        Location zuEntwertenStart = Location.read(data, pos + 53);
                        Location zuEntwertenZiel = Location.read(data, pos + 59);
                        Location zuEntwertenVia = Location.read(data, pos + 65);
                        ticket1.setDateOfBirth(inhaberDetailsAuslesedatum);
                        ticket1.setName(nachname);
                        ticket1.setGender(Gender.fromCode(geschlecht));
                        // The reference is written only when one of the three values is non-zero;
                        // for 1, 0 and 2 it reads "1/Mitnahme: 0/Mitnahme: 2".
                        if (tariflicherNutzungsstatus != 0 ||
                                auslesestation != 0 ||
                                nutzungszaehler != 0)
                            ticket1.setReference(tariflicherNutzungsstatus + "/Mitnahme: " + auslesestation + "/Mitnahme: " + nutzungszaehler);
                        if (serviceklasse != 0) ticket1.appendNotes("Serviceklasse: " + serviceklasse);
                        // Each location is kept only when its area is non-zero; zones are added in
                        // start, via, target order, while the bytes hold start, target, via.
                        if (zuEntwertenStart.getArea() != 0) {
                            ticket1.addZone(TariffZone.fromLocation(zuEntwertenStart));
                            ticket1.appendNotes("Start: " + zuEntwertenStart);
                        }
                        if (zuEntwertenVia.getArea() != 0) {
                            ticket1.addZone(TariffZone.fromLocation(zuEntwertenVia));
                            ticket1.appendNotes("via: " + zuEntwertenVia);
                        }
                        if (zuEntwertenZiel.getArea() != 0) {
                            ticket1.addZone(TariffZone.fromLocation(zuEntwertenZiel));
                            ticket1.appendNotes("Ziel: " + zuEntwertenZiel);
                        }
                    } else if ((len == 44) && (TicketCatalog.isCode6096(this.productCode)) && (data[pos] != (byte) 0xda)) {
                        // Name ab Byte 26
                        String nameOfCareer = TicketDataUtils.decodeLatin1(data, pos + 26, pos + len);
                        ticket1.setNotes("Unbekanntes BerechtigungDetails");
                        ticket1.setName(nameOfCareer);
                        // Inhalt des Tags wird als weitere Tags gelesen
                        continue;
                    } else if ((len == 68) && (TicketCatalog.isCode36(this.productCode)) && (data[pos] != (byte) 0xda)) {
                        // Three six-byte locations. The note prints them as start-via-target, with
                        // the third as via.
                        Location start = Location.read(data, pos);
                        Location ziel = Location.read(data, pos + 6);
                        Location via = Location.read(data, pos + 12);
                        int dauer = TicketDataUtils.readInt32(data, pos + 18);
                        int relation = TicketDataUtils.readUnsignedByte(data, pos + 22);
                        int verkehrsmittel = TicketDataUtils.readUnsignedByte(data, pos + 23);
                        int kosten = TicketDataUtils.readUInt24(data, pos + 24);
                        int zugnummer = TicketDataUtils.readUInt16(data, pos + 27);
                        int kontrollpreis = TicketDataUtils.readUInt24(data, pos + 29);
                        int waehrung = TicketDataUtils.readUInt16(data, pos + 32);
                        // The name is 25 code page 437 bytes at 34 to 58, followed by the gender
                        // byte at 59 and a four-byte date at 60 stored as date of birth. The zones
                        // take each location's point and area as their two arguments.
                        String name = TicketDataUtils.decodeCp437(data, pos + 34, pos + 59);
                        Gender geschlecht = Gender.fromCode(TicketDataUtils.readUnsignedByte(data, pos + 59));
                        LocalDate gueltigab = TicketDataUtils.readDate(data, pos + 60);
                        ticket1.setDateOfBirth(gueltigab);
                        ticket1.setName(name);
                        ticket1.setGender(geschlecht);
                        if (verkehrsmittel>0) ticket1.setIssuer(String.valueOf(verkehrsmittel));
                        ticket1.appendNotes("Start-Via-Ziel: "+start+"-"+via+"-"+ziel);
                        ticket1.addZone(new TariffZone(start.getPoint(), start.getArea()));
                        ticket1.addZone(new TariffZone(ziel.getPoint(), ziel.getArea()));
                        if (via.getArea()!=0)  ticket1.addZone(new TariffZone(via.getPoint(), via.getArea()));
                    } else if (((len == 12) || (len == 22)) && (0xFF & data[pos]) < 0xDA) {
                        // Both forms share a 12-byte head and need a first byte below 0xDA; the
                        // four-byte date at offset 4 is stored as date of birth.
                        int bezahlart = TicketDataUtils.readUnsignedByte(data, pos);
                        int zaehlerEV = TicketDataUtils.readUnsignedByte(data, pos + 1);
                        int zaehlerGB = TicketDataUtils.readUnsignedByte(data, pos + 2);
                        int bwiKey = TicketDataUtils.readUnsignedByte(data, pos + 3);
                        LocalDate gueltigAb = TicketDataUtils.readDate(data, pos + 4);
                        int zaehlerKPA = TicketDataUtils.readUInt16(data, pos + 8);
                        int begrenzungsNr = TicketDataUtils.readUnsignedByte(data, pos + 10);
                        int klasse = TicketDataUtils.readUnsignedByte(data, pos + 11);
                        // Only the 22-byte form has the fields from offset 12 on.
                        int tageswertMin = len == 22 ? TicketDataUtils.readInt16(data, pos + 12) : 0;
                        int saldoKPA = len == 22 ? TicketDataUtils.readUInt16(data, pos + 14) : 0;
                        int saldoGB = len == 22 ? TicketDataUtils.readInt16(data, pos + 16) : 0;
                        int erlaubteKontrollenDiff = len == 22 ? TicketDataUtils.readUnsignedByte(data, pos + 18) : 0;
                        PaymentType letzteBezahlart = len == 22 ? PaymentType.fromCode(TicketDataUtils.readUnsignedByte(data, pos + 19)) : null;
                        int tageswertMax = len == 22 ? TicketDataUtils.readInt16(data, pos + 20) : 0;
                        ticket1.setDateOfBirth(gueltigAb);
                        // The reference order is
                        // bezahlart/zaehlerGB/zaehlerEV/bwiKey/zaehlerKPA/begrenzungsNr/klasse, so
                        // the bytes at 1 and 2 appear swapped: leading bytes 3, 4, 5 give a
                        // reference starting "3/5/4/".
                        ticket1.setReference(bezahlart+"/"+zaehlerGB+"/"+zaehlerEV+"/"+bwiKey+"/"+zaehlerKPA+"/"+begrenzungsNr+"/"+klasse);
                        // A non-zero minimum is also stored as the ticket code, which the
                        // transaction tags 0xF1 to 0xFE later copy into each transaction as a
                        // minimum amount after its saldo.
                        if (tageswertMin != 0)
                         { ticket1.appendNotes("Werteinheitenberechtigung mit Minimumbetrag: € " + TicketDataUtils.formatCents(tageswertMin));
                           ticket1.setCode(TicketDataUtils.formatCents(tageswertMin));
                         }
                        if (bezahlart != 0)
                            ticket1.appendNotes("Bezahlung: " + PaymentType.fromCode(bezahlart));
                         if (klasse!=0)
                             ticket1.appendNotes("Klasse: "+klasse);
                    } else if ((len == 62) && (data[ pos ] != (byte) 0xda)) {
                        // Reservation body: two counters at 0 and 1 and two six-byte locations at
                        // 2 and 8; the reference is set only when a counter is non-zero.
                        int anzahlMitnehmbarerMitreisender = TicketDataUtils.readUnsignedByte(data, pos);
                        int anzahlMitnahmen = TicketDataUtils.readUnsignedByte(data, pos + 1);
                        Location von = Location.read(data, pos + 2);
                        Location nach = Location.read(data, pos + 8);
                        ticket1.setNotes("Reservierung " + von + " - " + nach);
                        if (anzahlMitnehmbarerMitreisender != 0 ||
                            anzahlMitnahmen != 0)
                            ticket1.setReference(anzahlMitnehmbarerMitreisender + "/" + anzahlMitnahmen);
                    } else {
                        // sonst wird der Inhalt des Tags als weitere Tags gelesen
                        if (!TicketCatalog.isCode70(productCode) || len <= 25 || (0xFF & data[pos]) == 0xDA) continue;
                        LocalDateTime gueltigVon = TicketDataUtils.readDateTime(data, pos);
                        // After the four-byte date-time at offset 0 and one byte at offset 4, five
                        // fields follow, each ended by a space byte (32): type, owner, validity,
                        // reference and name. If any terminator is missing, the tag falls back to
                        // nested-tag reading before anything is stored on the ticket.
                        int i = pos + 5;
                        byte c= data[pos+4];
                        int offset = TicketDataUtils.indexOfByte(data, i, (byte) 32);
                        if (offset == -1) continue;
                        final String berechtigungstyp = TicketDataUtils.decodeCp437(data, i, offset);
                        i = offset + 1;
                        offset = TicketDataUtils.indexOfByte(data, i, (byte) 32);
                        if (offset == -1) continue;
                        String owner = TicketDataUtils.decodeCp437(data, i, offset);
                        i = offset + 1;
                        offset = TicketDataUtils.indexOfByte(data, i, (byte) 32);
                        if (offset == -1) continue;
                        final String validity = TicketDataUtils.decodeCp437(data, i, offset);
                        i = offset + 1;
                        offset = TicketDataUtils.indexOfByte(data, i, (byte) 32);
                        if (offset == -1) continue;
                        final String referenz = TicketDataUtils.decodeLatin1(data, i, offset);
                        i = offset + 1;
                        offset = TicketDataUtils.indexOfByte(data, i, (byte) 32);
                        if (offset == -1) continue;
                        String name = TicketDataUtils.decodeCp437(data, i, offset);
                        // Sonderfälle behandeln
                        int underscore=name.indexOf('_');
                        // A name of the form X_Y becomes "Y X"; an underscore at index 0 is left
                        // as it is because the test needs a position above 0.
                        if (underscore>0) name=name.substring(underscore+1)+" "+name.substring(0,underscore);
                        i = offset + 1;
                        int lastpos = pos + len;
                        String bemerkungen = null;
                        // The last five body bytes are a gender byte and a four-byte date of
                        // birth; anything between the name terminator and those five bytes is the
                        // remark text, which stays null when there is no room for it.
                        int endeNamenteil = lastpos - 5;
                        if (i < endeNamenteil)
                            bemerkungen = TicketDataUtils.decodeCp437(data, i, endeNamenteil);
                        // Gender and date of birth are read only when the name is non-empty.
                        if (name != null && name.length() > 0 && endeNamenteil < lastpos - 1) {
                            int geschlecht = TicketDataUtils.readUnsignedByte(data, endeNamenteil);
                            ticket1.setDateOfBirth(TicketDataUtils.readDate(data, lastpos - 4));
                            ticket1.setGender(Gender.fromCode(geschlecht));
                        }
                        ticket1.setValidFrom(gueltigVon);
                        ticket1.setName(name);
                        ticket1.setOwner(owner);
                        ticket1.setType(berechtigungstyp);
                        ticket1.setReference(referenz);
                        ticket1.setValidity(validity);
                        ticket1.appendNotes(bemerkungen);
                        // The validity start is set to midnight of its first day and the end to
                        // 23:59:59 of its last day, each only when parseValidityDates filled that
                        // slot.
                        LocalDate[] vdates=parseValidityDates(validity);
                        if (vdates[0] != null)
                            ticket1.setValidityStart(LocalDateTime.of(vdates[0], LocalTime.MIDNIGHT));
                        if (vdates[1] != null)
                            ticket1.setValidityEnd(LocalDateTime.of(vdates[1],LocalTime.of(23,59,59)));
                        // As with the other fallbacks, continue makes the loop read this body
                        // again as nested tags after the fields are stored.
                        continue;
                    }
                    // The fixed layouts end here and move pos past the whole body.
                    break;
                }

                case 0x86: {   // Wertberechtigung
                    // Bytes 0 to 5 are not read; two-byte values at 6, 8 and 10 and date-times at
                    // 12 and 16 follow. Subtype, orga number and details overwrite those from tag
                    // 0x83, so whichever of the two tags comes last wins.
                    if (len < 20) throw new ParseException("Invalid length of tag 0x86", pos);
                    if (ticket1 == null) {
                        ticket1 = new Ticket();
                        authorization.setTicket(ticket1);
                    }
                    int vorspannsnummer = TicketDataUtils.readUInt16(data, pos + 6);
                    int orgaNr = TicketDataUtils.readUInt16(data, pos + 8);
                    int layOut = TicketDataUtils.readUInt16(data, pos + 10);
                    LocalDateTime gueltigVon = TicketDataUtils.readDateTime(data, pos + 12);
                    LocalDateTime ablaufdatum = TicketDataUtils.readDateTime(data, pos + 16);
                    authorization.setSubType(layOut);
                    authorization.setOrgaNr(orgaNr);
                    authorization.setDetails(vorspannsnummer);
                    ticket1.setValidityStart(gueltigVon);
                    ticket1.setValidityEnd(ablaufdatum);
                    ticket1.setRelation("WES-Ticket (Werteinheiten)");
                    break;
                }
                case 0x88: { // Kontoberechtigung
                    if (len < 12) throw new ParseException("Invalid length of tag 0x88", pos);
                    if (ticket1 == null) {
                        ticket1 = new Ticket();
                        authorization.setTicket(ticket1);
                    }
                    // Five two-byte values at 0 to 8, a byte at 10 and a payment type byte at 11;
                    // the note carries amount, minimum, maximum and payment type, each amount
                    // through formatCents.
                    int betrag = TicketDataUtils.readUInt16(data, pos);
                    int min = TicketDataUtils.readUInt16(data, pos + 2);
                    int max = TicketDataUtils.readUInt16(data, pos + 4);
                    int minTagesverkaeufe = TicketDataUtils.readUInt16(data, pos + 6);
                    int maxTagesverkaufe = TicketDataUtils.readUInt16(data, pos + 8);
                    int regelabrechnungsfaktor = TicketDataUtils.readUnsignedByte(data, pos + 10);
                    PaymentType bezahlart = PaymentType.fromCode(TicketDataUtils.readUnsignedByte(data, pos + 11));
                    ticket1.appendNotes("Betrag: € " + TicketDataUtils.formatCents(betrag)
                            +" / Minimaler Betrag: € " + TicketDataUtils.formatCents(min) + " / Maximaler Betrag: € " + TicketDataUtils.formatCents(max)
                            +" / Bezahlart: " + bezahlart);
                    break;
                }
                case 0xD9:
                    if (len < 5) throw new ParseException("Invalid length of tag 0xD9", pos);
                    // Each 0xD9 tag replaces the holder with a new one, and its region bytes are
                    // decoded into the holder instead of into the ticket.
                    TicketBase base = new TicketBase();
                    authorization.setHolder(base);
                    parseRegionTags(data, pos, len, base);
                    break;
                case 0xDA: {  // Kreditberechtigung
                    if (len < 17) throw new ParseException("Invalid length of tag 0xDA", pos);
                    if (ticket1 == null) {
                        ticket1 = new Ticket();
                        authorization.setTicket(ticket1);
                    }
                    // Fixed offsets: payment byte 0, rounding byte 1, four-byte value at 2, bytes
                    // at 6 and 7, three-byte balance at 8, a byte at 13 and a three-byte number at
                    // 14.
                    int bezahlart = TicketDataUtils.readUnsignedByte(data, pos);
                    int rundungscode = TicketDataUtils.readUnsignedByte(data, pos + 1);
                    int kreditStichtag = TicketDataUtils.readInt32(data, pos + 2);
                    int kreditzaehlerEV = TicketDataUtils.readUnsignedByte(data, pos + 6);
                    int layOut = TicketDataUtils.readUnsignedByte(data, pos + 7);
                    int saldo = TicketDataUtils.readUInt24(data, pos + 8);
                    int verkaufsorganisation = TicketDataUtils.readUnsignedByte(data, pos + 13);
                    int authentifizierungsNr = TicketDataUtils.readUInt24(data, pos + 14);
                    // The balance is in cents: 1234 gets scale 2 (1234.00), and dividing by 100
                    // keeps that scale, giving "€ 12.34" as the company text; a zero balance
                    // leaves the company unset.
                    if (saldo != 0) {
                        BigDecimal d = new BigDecimal(saldo);
                        d = d.setScale(2, RoundingMode.HALF_UP);
                        d = d.divide(BigDecimal.valueOf(100), RoundingMode.HALF_UP);
                        ticket1.setCompany("€ " + d);
                    }
                    // The same non-zero number is stored both as relation and as type.
                    if (authentifizierungsNr != 0) ticket1.setRelation(Integer.toString(authentifizierungsNr));
                    if (verkaufsorganisation != 0) ticket1.setIssuer(Integer.toString(verkaufsorganisation));
                    if (authentifizierungsNr != 0)
                        ticket1.setType(Integer.toString(authentifizierungsNr));
                    if (layOut != 0) ticket1.setReference("Serviceklasse: " + layOut);
                    if (bezahlart != 0)
                        ticket1.appendNotes("Bezahlung: " + PaymentType.fromCode(bezahlart));
                    break;
                }
                case 0xDB: {
                    // Applied only when a section ticket exists: gender byte at 0, four-byte date
                    // at 1, and the name filling the rest of the body from offset 5.
                    if (ticket1 != null) {
                        int geschlecht = TicketDataUtils.readUnsignedByte(data, pos);
                        ticket1.setDateOfBirth(TicketDataUtils.readDate(data, pos + 1));
                        int nameStart = pos + 5;
                        // The end index len - 5 + nameStart equals pos + len, the end of the body.
                        ticket1.setName(TicketDataUtils.decodeCp437(data, nameStart, len - 5 + nameStart));
                        ticket1.setGender(Gender.fromCode(geschlecht));
                    }
                    break;
                }
                case 0xDC: {
                    // Three bytes cover the type byte and product code that parseRegionTags reads
                    // before any entry.
                    if (len < 3) throw new ParseException("Invalid length of tag 0xDC", pos);
                    if (ticket1 == null) {
                        ticket1 = new Ticket();
                        authorization.setTicket(ticket1);
                    }
                    parseRegionTags(data, pos, len, ticket1);
                    break;
                }
                case 0xDD:
                {
                    if (len < 9) throw new ParseException("Invalid length of tag 0xDD", pos);
                    // Two-byte values at 0, 2 and 4 and a three-byte end stop at 6; the note names
                    // the line and end stop.
                    int beginZeit = TicketDataUtils.readUInt16(data, pos);
                    int linie = TicketDataUtils.readUInt16(data, pos + 2);
                    int fahrtrichtung = TicketDataUtils.readUInt16(data, pos + 4);
                    int EndHaltestelle = TicketDataUtils.readUInt24(data, pos + 6);
                    if (ticket1 == null) {
                        ticket1 = new Ticket();
                    }
                    ticket1.appendNotes("Linie " + linie + " nach " + EndHaltestelle);
                    break;
                }
                case 0xDE:
                    // Bodies of this tag are appended as code page 437 text without trimming.
                    authorization.appendText(TicketDataUtils.decodeCp437(data, pos, pos + len));
                    break;

                // die folgenden Tags enthalten weitere Tags und werden ohne Vorschub weitergelesen
                case 0xE8:
                // These tags, like 0xEA and 0xED, end with continue, which skips the pos advance,
                // so the bytes inside them are read as the next tags instead of being jumped over.
                case 0xE9:
                case 0xEB:
                case 0xEC:
                    continue;
                case 0xEA: // Neuer Abschnitt
                    // Each 0xEA opens a new section: later tags fill the fresh ticket, and the
                    // authorization now points to it.
                    ticket1 = new Ticket();
                    authorization.setTicket(ticket1);
                    continue;
                case 0xED:
                    // Appends an empty text before the nested tags are read.
                    authorization.appendText("");
                    continue;

                case 0xF1:   // Transaktionen
                case 0xF2:
                case 0xF3:
                case 0xF4:
                case 0xF5:
                case 0xF6:
                case 0xF7:
                case 0xF8:
                case 0xF9:
                case 0xFA:
                case 0xFB:
                case 0xFC:
                case 0xFD:
                case 0xFE: {

                    // The copy holds just this body for TransactionParser, and the tag byte
                    // chooses the transaction kind.
                    byte[] transactiondata = Arrays.copyOfRange(data, pos, pos + len);
                    TicketTransaction aktuelleTransaktion = TransactionParser.createTransaction(typ);
                    new TransactionParser().parseTags(aktuelleTransaktion, transactiondata);
                    authorization.addEntry(aktuelleTransaktion);
                    // The check uses the ticket currently set on the authorization, whose code is
                    // set in this class only by the 12- or 22-byte 0x85 layout with a non-zero
                    // minimum.
                    if (authorization.getTicket()!=null && authorization.getTicket().getCode()!=null)
                        aktuelleTransaktion.putStringAfter("saldo","minimumbetrag","€ "+authorization.getTicket().getCode());
                    break;
                }
                default:
                    break;
            }
            // Each tag handled with break moves pos past its whole body here.
            pos += len;
        }
        // Returns the object passed in, filled by all tags up to end or the first zero tag.
        return authorization;
    }
}
