/*
 * Turns the TLV transaction log of a card into TicketTransaction objects. parseTags reads
 * single-byte tags. Each tag F1 to FE creates the subclass chosen by createTransaction, and that
 * object becomes the target for all following tags. E3 and E5 are containers whose subtags are
 * read in place. The remaining tags write fields or PropertyList entries into the current
 * transaction. Results are collected in the instance's transactions list, which each call appends
 * to and returns directly, so a reused parser also returns earlier transactions.
 */
package de.allator.ticketreader.vdv;

import android.util.Log;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Location;
import de.allator.ticketreader.datatypes.PaymentType;
import de.allator.ticketreader.datatypes.Status;
import de.allator.ticketreader.datatypes.TimestampedLocation;
import de.allator.ticketreader.datatypes.TransactionType;
import de.allator.ticketreader.datatypes.TransportType;
import de.allator.ticketreader.reader.TransactionListParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TransactionParser implements TransactionListParser {

    /**
     * Shared by all calls on this instance and never cleared.
     */
    private final List<TicketTransaction> transactions = new ArrayList<>(20);

    /**
     * Maps tags 241 to 254 (0xF1 to 0xFE) to transaction classes, with several tags sharing a
     * class; for example 243, 244 and 245 all give a ReloadTransaction. Any other value throws,
     * with the tag as error offset.
     */
    public static TicketTransaction createTransaction(int tag) throws ParseException{
        switch (tag) {
            case (241):
                return new CheckInTransaction();
            case (242):
                return new CheckOutTransaction();
            case (243):
                return new ReloadTransaction();
            case (244):
                return new ReloadTransaction();
            case (245):
                return new ReloadTransaction();
            case (246):
                return new PurchaseTransaction();
            case (247):
                return new PurchaseTransaction();
            case (248):
                return new PurchaseTransaction();
            case (249):
                return new ValueChargeTransaction();
            case (250):
                return new ValueChargeTransaction();
            case (251):
                return new ValueChargeTransaction();
            case (252):
                return new CancelTransaction();
            case (253):
                return new BlockTransaction();
            case (254):
                return new TicketTransaction();
            default:
                throw new ParseException("Üngültige Transaktion-ID: " + tag, tag);
        }
    }


    @Override
    public List<TicketTransaction> parseTransactions(byte[] data) throws ParseException {
        // Starts without a current transaction, so the data must open with a transaction tag or an
        // E3/E5 container.
        return parseTags(null, data);
    }


    /**
     * Parst die Transaktionen.
     *
     * @param transactionInfo aktuelle Transaktion, der die gefundenen Werte zugeordnet werden
     * @param data Daten der Transaktionen (TLV-kodiert).
     * @return Liste von Transaktionen. Je nach Transaktionsart eine von: {@link CheckInTransaction}, ...
     */
    List<TicketTransaction> parseTags(TicketTransaction transactionInfo, byte[] data) throws ParseException {
        int pos = 0;
        // Needs at least a tag byte and a length byte per pass. Unlike the barcode parser, tags
        // here are always read as single bytes.
        while (pos < data.length - 1) {
            final int tag = data[pos++] & 0xff;
            int len = data[pos++] & 0xff;
            // Truncated data does not throw. A length prefix or value running past the end logs a
            // warning and ends the loop, returning what was parsed so far.
            if ((len == 0x81 && pos + 1 > data.length) || (len == 0x82 && pos + 2 > data.length)) {
                Log.w("TicketReader", "Tag length exceeds data payload: " + tag);
                break;
            }
            // 0x81 means one following length byte and 0x82 two big-endian ones, so 81 30 gives 48
            // and 82 00 33 gives 51.
            if (len == 0x81) {
                len = data[pos++] & 0x0ff;
            } else if (len == 0x82) {
                len = 256 * (data[pos++] & 0x0ff);
                len = len + (data[pos++] & 0x0ff);
            }
            if (pos + len > data.length) {
                Log.w("TicketReader", "Tag is longer than data payload: " + tag + "," + len);
                break;
            }
            // Before the first transaction tag only F1 to FE, E3 and E5 pass. This ensures
            // transactionInfo is set for every field tag handled below.
            if (transactionInfo == null && (tag < 0xf1 || tag > 0xfe) && tag != 0xe3 && tag != 0xe5) {
                throw new ParseException("Tag without transaction: " + tag, pos);
            }
            switch (tag) {
                case 0xf1: // CheckInTransaction
                case 0xf2: // CheckOutTransaction
                case 0xf3: // ReloadTransaction
                case 0xf4: // ReloadTransaction
                case 0xf5: // ReloadTransaction
                case 0xf6: // PurchaseTransaction
                case 0xf7: // PurchaseTransaction
                case 0xf8: // PurchaseTransaction
                case 0xf9: // ValueChargeTransaction
                case 0xfa: // ValueChargeTransaction
                case 0xfb: // ValueChargeTransaction
                case 0xfc: // CancelTransaction
                case 0xfd: // BlockTransaction
                case 0xfe: // TicketTransaction
                    // The new transaction becomes current. continue skips the pos += len at the
                    // end, so its value is read as subtags on the next passes.
                    transactionInfo = createTransaction(tag);
                    transactions.add(transactionInfo);
                    // der Inhalt besteht aus den Untertags der Transaktion
                    continue;
                case 0xe3:
                case 0xe5:
                    // der Inhalt wird als Untertags weitergeparst
                    continue;
                case 0x9a:
                case 0x9b:
                case 0x9c: // Sequenznummer
                    // The 4-byte value is read at pos + 2, which needs 6 bytes.
                    if (len < 6)
                        throw new ParseException("Invalid length of tag 0x9a/b/c", pos);
                    // Stored as property sequenzNummer, separate from the sequenceNumber field set
                    // by tag 89.
                    transactionInfo.putInt("sequenzNummer", TicketDataUtils.readInt32(data, pos + 2));
                    break;
                case 0x9d: // Belastungsdatensatz
                    // Fields sit at offsets 2 (4 bytes) and 8, 25 and 27 (2 bytes each); shorter
                    // values throw.
                    if (len < 38)
                        throw new ParseException("Invalid length of tag 0x9d", pos);
                    transactionInfo.putInt("berechtigung", TicketDataUtils.readInt32(data, pos + 2));
                    transactionInfo.putInt("produkt", TicketDataUtils.readUInt16(data, pos + 8));
                    transactionInfo.putString("belastungsbetrag", "€ " + TicketDataUtils.formatCents(TicketDataUtils.readUInt16(data, pos + 25)));
                    transactionInfo.putString("mwst", "€ " + TicketDataUtils.formatCents(TicketDataUtils.readUInt16(data, pos + 27)));
                    break;
                case 0x9e: // Einzahlungsdatensatz
                    // Same start as 9D, with the amount and VAT at offsets 12 and 14.
                    if (len < 25)
                        throw new ParseException("Invalid length of tag 0x9e", pos);
                    transactionInfo.putInt("berechtigung", TicketDataUtils.readInt32(data, pos + 2));
                    transactionInfo.putInt("produkt", TicketDataUtils.readUInt16(data, pos + 8));
                    transactionInfo.putString("einzahlungsbetrag", "€ " + TicketDataUtils.formatCents(TicketDataUtils.readUInt16(data, pos + 12)));
                    transactionInfo.putString("mwst", "€ " + TicketDataUtils.formatCents(TicketDataUtils.readUInt16(data, pos + 14)));
                    break;
                case 0x8d: // Status: alt/neu
                    // Only an exact length of 24 is decoded; any other length leaves the
                    // transaction unchanged without error.
                    if (len == 24) {
                        transactionInfo.putInt("berechtigung", TicketDataUtils.readInt32(data, pos + 2));
                        transactionInfo.putInt("produkt", TicketDataUtils.readUInt16(data, pos + 8));
                        transactionInfo.putEnum("alterStatus", Status.fromCode(TicketDataUtils.readUnsignedByte(data, pos + 12)));
                        transactionInfo.putEnum("neuerStatus", Status.fromCode(TicketDataUtils.readUnsignedByte(data, pos + 13)));
                    }
                    break;
                case 0x89: {
                    // Shorter values are logged, then skipped by the pos += len after the switch.
                    if (len < 27) {
                        Log.w("TicketReader", "Invalid length of tag 0x89:" + pos);
                        break;
                    }
                    // Offsets: sequence number at 0, day at 11, month (2 bytes) at 12, year at 14,
                    // issue time at 16, location at 20, transaction code at 26.
                    transactionInfo.setSequenceNumber(TicketDataUtils.readUInt16(data, pos));
                    int year = TicketDataUtils.readUInt16(data, pos + 14);
                    transactionInfo.setValidity(TicketDataUtils.readUnsignedByte(data, pos + 11) // Tag
                            + "/" + TicketDataUtils.readUInt16(data, pos + 12) + // Monat
                            "/" + year, year);
                    transactionInfo.setIssueTime(TicketDataUtils.readDateTime(data, pos + 16));
                    transactionInfo.setDescription(Location.read(data, pos + 20).toString());
                    // Byte 26: Transaktion-Code
                    final int trexCode = TicketDataUtils.readUnsignedByte(data, pos + 26);
                    // pos moves exactly 27 bytes instead of len. When len exceeds 27, the
                    // remaining bytes are read as further tags of the same transaction; with len
                    // 30, the 3 bytes after offset 27 start a new tag.
                    pos = pos + 27;
                    transactionInfo.setType(TransactionType.fromCode(trexCode));
                    // weiter direkt hinter den 27 ausgewerteten Bytes
                    continue;
                }
                case 0x8b: {
                    // Exactly 51 bytes or the tag is ignored. The two timestamped locations start
                    // at offsets 20 and 32.
                    if (len == 51) {
                        transactionInfo.putInt("berechtigung", TicketDataUtils.readInt32(data, pos + 2));
                        transactionInfo.putInt("produkt", TicketDataUtils.readUInt16(data, pos + 8));
                        transactionInfo.putInt("fahrtNummer", TicketDataUtils.readUInt24(data, pos + 15));
                        TimestampedLocation fahrtBeginn = TimestampedLocation.fromBytes(data, pos + 20);
                        TimestampedLocation fahrtVorgaenger = TimestampedLocation.fromBytes(data, pos + 32);
                        transactionInfo.putString("fahrtBeginn", fahrtBeginn.toString());
                        transactionInfo.putString("fahrtVorgaenger", fahrtVorgaenger.toString());
                    }
                    break;
                }
                case 0x8c:{
                    // Only exactly 34 bytes are decoded. The amounts here are read as signed
                    // 16-bit values, unlike the unsigned ones in 8A.
                    if (len==34){
                        String aufladung = TicketDataUtils.formatCents(TicketDataUtils.readInt16(data,pos+12)); // €
                        final String entladung =TicketDataUtils.formatCents(TicketDataUtils.readInt16(data,pos+14)); // €
                        final String rest  =TicketDataUtils.formatCents(TicketDataUtils.readInt16(data,pos+16)); // €
                        int berechtigung = TicketDataUtils.readInt32(data,pos+18);
                        final PaymentType bezahlart = PaymentType.fromCode(TicketDataUtils.readUnsignedByte(data,pos+24));
                        transactionInfo.putInt("berechtigung", berechtigung);
                        transactionInfo.putString("aufladung", "€ " + aufladung);
                        transactionInfo.putString("entladung", "€ " + entladung);
                        transactionInfo.putString("saldo", "€ " + rest);
                        transactionInfo.putEnum("bezahlart",bezahlart);
                    }
                    break;
                }
                case 0x8a: {
                    // Lengths other than 1, 18 and 25 are skipped silently.
                    switch (len) {
                        case 1:
                            // 1 Byte = Verkehrsmittel-Art
                            transactionInfo.putEnum("verkehrsmittel", TransportType.fromCode(TicketDataUtils.readUnsignedByte(data, pos)));
                            break;
                        /* mit / ohne Rabatt, je mit oder ohne Mitnahme, Fahrzeugnummer ----- */
                        case 25:
                        case 18:
                            // 2 Bytes = Tarifeinheiten/Zugfahrt (Fahrpreis), 2 Bytes MwSt.
                            int betrag = TicketDataUtils.readUInt16(data, pos); // €, erstes Feld
                            // A zero amount adds no property, and VAT is stored only when both the
                            // amount and the VAT are positive.
                            if (betrag > 0)
                                transactionInfo.putString("betrag", "€ " + TicketDataUtils.formatCents(betrag));
                            int mwst = TicketDataUtils.readUInt16(data, pos + 2); // €, zweites Feld
                            if (betrag > 0 && mwst > 0)
                                transactionInfo.putString("mwst", "€ " + TicketDataUtils.formatCents(mwst));
                            // 1 Byte = Verkehrsmittel-Art
                            transactionInfo.putEnum("verkehrsmittel", TransportType.fromCode(TicketDataUtils.readUnsignedByte(data, pos + 5)));
                            // 1 Byte Service-Klasse
                            transactionInfo.putInt("serviceKlasse", TicketDataUtils.readUnsignedByte(data, pos + 6)); // Service class
                            // 4 Bytes: Sparpreis-Code
                            long sparPreis = TicketDataUtils.readUInt32(data, pos + 7);
                            // Zero adds no rabattcode property.
                            if (sparPreis > 0)
                                transactionInfo.putLong("rabattcode", sparPreis);
                            // 1 Byte Anzahl Mitnahme, 1 Byte Altersangabe
                            int mitnahmeAnzahl = TicketDataUtils.readUnsignedByte(data, pos + 11);
                            int mitnahmeAlter = TicketDataUtils.readUnsignedByte(data, pos + 12);
                            // Stored as count and age joined by a colon, so 2 and 14 give "2: 14".
                            if (mitnahmeAnzahl > 0)
                                transactionInfo.putString("mitnahme", mitnahmeAnzahl + ": " + mitnahmeAlter);
                            // 1 Byte VehType, 2 Bytes VehNr, 2 Bytes unknown
                            if (len == 25) {
                                int fahrzeugtyp = TicketDataUtils.readUnsignedByte(data, pos + 13);
                                String fahrzeug = fahrzeugtyp + "/" + TicketDataUtils.readUInt16(data, pos + 14) + /* Vehicle Nr */
                                        "/" + TicketDataUtils.readUInt16(data, pos + 16); /* unknown */
                                transactionInfo.putString("fahrzeug", fahrzeug);
                                transactionInfo.putString("aufladung", "€ " + TicketDataUtils.formatCents(TicketDataUtils.readUInt16(data, pos + 18)));
                                transactionInfo.putString("entladung", "€ " + TicketDataUtils.formatCents(TicketDataUtils.readUInt16(data, pos + 20)));
                                transactionInfo.putString("saldo", "€ " + TicketDataUtils.formatCents(TicketDataUtils.readUInt16(data, pos + 22)));
                                // 1 Byte Payment Method,
                                transactionInfo.putEnum("bezahlart", PaymentType.fromCode(TicketDataUtils.readUnsignedByte(data, pos + 24)));
                            } else {
                                String fahrzeug = /* unknown*/ TicketDataUtils.readUnsignedByte(data, pos + 13) + "/" +
                                        TicketDataUtils.readUInt16(data, pos + 14) + // Vehicle Nr
                                        "/" + /* unknown */ TicketDataUtils.readUInt16(data, pos + 16);
                                transactionInfo.putString("fahrzeug", fahrzeug);
                                // Rest ignoriere ich
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
            // Skips the value of every tag that did not continue, including unknown tags and
            // ignored lengths.
            pos = pos + len;
        }
        // Returns the field itself, so it holds results of earlier calls too.
        return transactions;
    }

    /**
     * These subclasses add no state; only the class tells the transaction kind.
     */
    public static class CheckInTransaction extends TicketTransaction {}

    public static class CheckOutTransaction extends TicketTransaction {}

    public static class ReloadTransaction extends MonetaryTransaction {}

    public static class PurchaseTransaction extends MonetaryTransaction {}

    public static class ValueChargeTransaction extends MonetaryTransaction {}

    public static class CancelTransaction extends TicketTransaction {}

    public static class BlockTransaction extends TicketTransaction {}

    /**
     * Empty common base for reload, purchase and value-charge transactions.
     */
    public abstract static class MonetaryTransaction extends TicketTransaction {}
}
