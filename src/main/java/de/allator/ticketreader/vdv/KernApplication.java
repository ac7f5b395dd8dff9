package de.allator.ticketreader.vdv;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.datatypes.Authorization;
import de.allator.ticketreader.datatypes.Ticket;
import de.allator.ticketreader.datatypes.TransactionType;

import java.text.ParseException;
import java.time.LocalDateTime;

/**
 * Entity holding all information from the Kern Application.
 * This Application holds "Kern-Daten" and an "Authorization".
 */

public class KernApplication {
    private int applicationNumber;
    private LocalDateTime validFrom;
    private LocalDateTime validUntil;
    private String holderName;
    private String version;

    private Authorization contractData;
    private TransactionType transactionType;
    private byte ticketIndex,keyIndex;
    /**
     * Stays all zero until a 0x90 tag is parsed.
     */
    private byte[] cardId = new byte[16];

    // raw data:
    private byte cardStatus = 0;        // 0xe4 data
    private byte cardStatusExtra = 0;   // 0xe7
    /**
     * Zero-filled and holds up to 16 counter profile indexes in order of appearance.
     */
    private byte[] indexes = new byte[16];  // e9
    private byte altKeyIndex = 0;       // ec with own application

    private final boolean isOwnApplication;        // selects the target of the 0xec key index

    /**
     * Default application ohne PV-Key
     */
    public KernApplication() {
      this(false);
    }

    /**
     * Konstruktor für die Kernapplikation.
     * @param isOwnApplication true: key index of tag 0xec is stored as alternative key index
     */
    public KernApplication(boolean isOwnApplication) {
        this.isOwnApplication = isOwnApplication;
    }

    public LocalDateTime getValidUntil() {
        return validUntil;
    }

    public LocalDateTime getValidFrom() {
        return validFrom;
    }

    public int getApplicationNumber() {
        return applicationNumber;
    }

    /**
     * Description of the application
     */
    public String getDescription() {
        return "VDV-Kernapplikation (VDV-KA)";
    }

    public Authorization getContractData() {
        return contractData;
    }

    public String getHolderName() {
        return holderName;
    }

    public byte getCardStatus() {
        return cardStatus;
    }

    public byte[] getIndexes() {
        return indexes;
    }

    public byte getCardStatusExtra() {
        return cardStatusExtra;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public byte getAltKeyIndex() {
        return altKeyIndex;
    }

    /**
     * Returns the card id (tag 0x90)
     * @return card id
     */
    public byte[] getCardId() {
        return cardId;
    }

    /**
     * Version from the card announcement or the certificate data
     * @return version number
     */
    public String getVersion() {
        return version;
    }

    /**
     * Walks the TLV data once, and a repeated tag overwrites earlier values. The version keeps
     * whichever of 0x80 or 0x81 comes last. Container tags continue without skipping their length,
     * so their content is parsed as nested tags.
     */
    public KernApplication parse(byte[] data) throws ParseException {
        // Only the 0xe0 to 0xe2, 0xe4, 0xe6, 0xe7, 0xe9, 0xeb, 0xec, 0xed and 0xee tags update
        // this. Tag 0x80 is read as certificate data only while 0xe0 is the latest of them.
        int lasttag=0;
        int pos = 0;
        // Next free slot in indexes.
        int index = 0;
        while (pos < data.length - 1) {
            int tagStart = pos;
            int tag = data[pos] & 0xff;
            pos += 2;
            int len = data[pos - 1] & 0xff;
            if (len == 0x81) {
                len = data[pos] & 0xff;
                pos += 1;
            } else if (len == 0x82) {
                len = 256 * (data[pos] & 0xff) + (data[pos + 1] & 0xff);
                pos += 2;
            }

            switch (tag) {
                case 0x80: // certificate data inside the application container
                    if (lasttag==0xe0) {
                        if (len < 8)
                            throw new ParseException("Invalid length of tag 0x80", pos);
                        int CertificateTimeStamp_S = TicketDataUtils.readUnsignedByte(data, pos + 2);
                        int CertificateTimeStamp_XY = TicketDataUtils.readUnsignedByte(data, pos + 3);
                        // The version reads keyId/SXY/serial: key id from value bytes 0 to 1, the
                        // two BCD timestamp bytes 2 and 3, and the serial from bytes 4 to 7.
                        int CA_RSA_KeyIdentifier = TicketDataUtils.readUInt16(data, pos);
                        int RSA_Cert_SN = TicketDataUtils.readInt32(data, pos + 4);
                        version =
                                CA_RSA_KeyIdentifier + "/"
                                        + TicketDataUtils.bcdToInt((byte) CertificateTimeStamp_S)
                                        + TicketDataUtils.bcdToInt((byte) CertificateTimeStamp_XY)
                                        + "/"
                                        + RSA_Cert_SN;
                    }
                    break;


                case 0x81: // Card-Announcement-Data
                    // Only the 15-byte form is read; other lengths leave these fields unchanged.
                    if (len == 0xF) {
                        applicationNumber = TicketDataUtils.readUInt16(data, pos + 4);
                        int versionByte = TicketDataUtils.readUnsignedByte(data, pos + 6);
                        // Major and minor come from the two nibbles, so 0x21 gives "2.1".
                        version = ((versionByte >>> 4)&0x0f) + "." + (versionByte & 0x0f);
                        validFrom = TicketDataUtils.readDateTime(data, pos + 7);
                        validUntil = TicketDataUtils.readDateTime(data, pos + 11);
                    }
                    break;

                case 0x83: // Container for tickets
                    Authorization authorization = new Authorization();
                    authorization.setTicket(new Ticket());
                    // Gets the applicationNumber from 0x81 only if that tag came earlier;
                    // otherwise it is still 0.
                    VdvTicketParser ticketParser = new VdvTicketParser(applicationNumber);
                    // The range starts at the tag byte, whatever the form of the length. Only the
                    // last 0x83 is kept.
                    authorization = ticketParser.parseTags(data, tagStart, pos + len, authorization, authorization.getTicket());
                    this.contractData = authorization;
                    break;
                case 0x87:
                case 0x86:
                    break;
                case 0x90: // card id
                    // Copies exactly 16 bytes even if the value is longer. A shorter value, or one
                    // running past the data, fails.
                    if (len < 16 || pos + cardId.length > data.length)
                        throw new ParseException("Invalid length of tag 0x90", pos);
                    for (int i=0;i<cardId.length;i++) {
                        cardId[i]= data[pos+i];
                    }
                    break;

                case 0xc2:
                    break;
                case 0xc3: // transaction type and ticket index
                    transactionType = TransactionType.fromCode(TicketDataUtils.readUnsignedByte(data, pos));
                    ticketIndex = (byte) TicketDataUtils.readUnsignedByte(data, pos + 1);
                    break;
                case 0x23:
                    break;
                case 0xC7: // Holdername
                    holderName = TicketDataUtils.decodeLatin1(data, pos, pos + len).trim();
                    break;
                case 0xe4: // card status
                    if (len != 7)
                        throw new ParseException("Invalid length of tag 0xe4", pos);
                    // The value is read only when it starts with inner tag c0 of length 1; the
                    // byte after that is the status.
                    if ((data[pos] & 0xff) == 0xc0 && data[pos+1] == 0x01) {
                        cardStatus = data[pos+2];
                    }
                    lasttag = tag;
                    break;
                case 0xe7: // additional card status
                    if (len < 3)
                        throw new ParseException("Invalid length of tag 0xe7", pos);
                    if ((data[pos] & 0xff) == 0xc0 && data[pos+1] == 0x01) {
                        cardStatusExtra = data[pos+2];
                    }
                    lasttag = tag;
                    break;
                case 0xe9: // Counter Profile Index
                    // Keeps at most 16 indexes and drops later ones silently. Continuing walks the
                    // inner c0 record as a tag of its own, which falls to default.
                    if (index < indexes.length && pos + 2 < data.length
                            && (data[pos] & 0xff) == 0xc0 && data[pos+1] == 0x01) {
                        indexes[index++] = data[pos + 2]; // array for all counter profile indexes
                    }
                    lasttag = tag;
                    // the content is parsed as further tags
                    continue;
                case 0xe0: // Application information tag
                case 0xe1:
                case 0xe2:
                case 0xeb:
                    // containers: parse their content
                    lasttag = tag;
                    continue;

                case 0xec: // VDV-Crypto Key records of Application
                    if ((data[pos] & 0xff) == 0xc0 && data[pos+1] == 0x01) {
                        // isOwnApplication decides which index receives the value; the other keeps
                        // its earlier value.
                        if (this.isOwnApplication) {
                            altKeyIndex = data[pos + 2];
                        } else {
                            keyIndex = data[pos + 2];
                        }
                    }
                    lasttag = tag;
                    break;
                case 0xed: // VDV-Crypto Key records of Crypto Provider
                case 0xee:
                case 0xe6:
                    lasttag = tag;
                    break;
                case 0x84:
                case 0xea:
                case 0xef:
                case 0xe3:
                case 0xe5:
                case 0xe8:
                case 0xf0:
                    // ignoriere unbekannten Tag
                    break;
                default:

                    break;
            }
            pos += len; // number of byte after the tag
        } // while
        return this;
    }
}
