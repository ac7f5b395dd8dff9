package de.allator.ticketreader.ov;

import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.vdv.KernApplication;

public class OvCardInfo extends KernApplication {

    /** Card serial number as hex string.
     */
    private String serialNumber;

    public OvCardInfo() {
    }

    @Override
    public String getDescription() {
        return "OV-chipkaart";
    }

    @Override
    public String getHolderName() {
        return serialNumber;
    }

    @Override
    public byte getCardStatus() {
        return 1;
    }

    @Override
    public byte[] getIndexes() {
        return new byte[]{1};
    }

    @Override
    public byte getCardStatusExtra() {
        return 0;
    }

    @Override
    public byte[] getCardId() {
        // The card id is the same fixed one-byte array as getIndexes, created anew on each call.
        return getIndexes();
    }

    @Override
    public String getVersion() {
        return null;
    }

    /**
     * Reads the serial number from the start of the card data.
     * @param dataBytes Card Metadata (Mifare for OV-chipkaart)
     */
    @Override
    public KernApplication parse(byte[] dataBytes) {
        // The hex form of the first nine bytes becomes the serial number that getHolderName
        // returns; it stays null until parse runs.
        serialNumber=TicketDataUtils.toHexRange(dataBytes, 0, 9);
        return this;
    }
}
