/*
 * Implements CardReader for VDV cards on top of a CardConnection. Each read method builds an ISO
 * 7816 command from hex text, sends it through transmit, authenticate or transceive, and passes
 * the reply to logApdu. Every non-null reply lands in records with a tag prefix, so getRawData
 * reflects all reads in call order. connect must open the transport first, and readAllData selects
 * the application before the GET DATA reads.
 */
package de.allator.ticketreader.vdv;

import de.allator.ticketreader.ApduLogEntry;
import de.allator.ticketreader.TicketDataUtils;
import de.allator.ticketreader.reader.CardConnection;
import de.allator.ticketreader.reader.CardReader;
import de.allator.ticketreader.reader.ReaderOptions;
import de.allator.ticketreader.reader.TicketDataParser;
import de.allator.ticketreader.reader.TransactionListParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provider for data from VDV cards
 */
public class VdvCardReader implements CardReader {

    private final CardConnection transport;
    private final ReaderOptions settings;
    /**
     * Log of every non-null response in the order received; getRawData returns this same list.
     */
    private final List records = new ArrayList();

    public VdvCardReader(CardConnection transport, ReaderOptions settings) {
        this.transport = transport;
        this.settings = settings;
    }

    /**
     * Returns its input unchanged so calls can be wrapped inline; null results are passed through
     * but not logged.
     */
    private byte[] logApdu(String prefix, byte[] result) {
        // log apdu command:
        if (result!=null) { // prevent NPE
            records.add(new ApduLogEntry(prefix, result));
        }
        return result;
    }
    @Override
    public void disconnect() {
        transport.close();
    }
    @Override
    public void connect() throws IOException {
        transport.open();
    }
    @Override
    public TicketDataParser getDataParser() {
        return new VdvTicketParser();
    }
    @Override
    public byte[] readBlock(byte n) throws IOException {
        // For n = 3 the command bytes are 00 CA 01 F0 02 E6 03 00; the other reads differ only in
        // the tag byte after 02 and in the first byte.
        return logApdu("[E6]", transport.transmit(TicketDataUtils.hexToBytes("00CA" + "01F002E6" + TicketDataUtils.toHex(new byte[]{n}) + "00")));
    }
    @Override
    public byte[] readSector(byte n) throws IOException {
        // Always chunked: the start command has first byte 0x10 and the continue command 0x00,
        // whether or not extended length is supported.
        return logApdu("[E5]", transport.authenticate(TicketDataUtils.hexToBytes("10CA" + "01F002E5" + TicketDataUtils.toHex(new byte[]{n}) + "00"),
                                         TicketDataUtils.hexToBytes("00CA" + "01F002E5" + TicketDataUtils.toHex(new byte[]{n}) + "00")));
    }

    @Override
    public TransactionListParser getTransactionParser() {
        return new TransactionParser();
    }

    @Override
    public byte[] readFile(byte n) throws IOException {
        return logApdu("[ED]", transport.transmit(TicketDataUtils.hexToBytes("00CA" + "01F002ED" + TicketDataUtils.toHex(new byte[]{n}) + "00")));
    }
    @Override
    public List getRawData() {
        return records;
    }
    @Override
    public KernApplication getCard() {
        // A new, unparsed KernApplication; settings.enabled decides whether parse stores the 0xEC
        // key index as altKeyIndex.
        return new KernApplication(settings.enabled);
    }

    @Override
    public byte[] readCounter(byte n) throws IOException {
        // Sends the same 0xED command with the same log prefix as readFile.
        return logApdu("[ED]", transport.transmit(TicketDataUtils.hexToBytes("00CA" + "01F002ED" + TicketDataUtils.toHex(new byte[]{n}) + "00")));
    }
    @Override
    public byte[] getUid() throws IOException {
        // Fixed request for tag C7 with value byte 01, sent through transmit.
        return logApdu("[C7]", transport.transmit(TicketDataUtils.hexToBytes("00CA" + "01F002C701" + "00")));
    }
    @Override
    public byte[] readAllData() throws IOException {
        // Start application
        try {
            // select the VDV Kernapplication
            return logApdu("[E0]", transport.transceive(TicketDataUtils.hexToBytes("00A4" + "040C" + "0CD2760001354B414E4D30310000")));
        } catch (IOException ex) {
            // log the connection info and retry the selection with P2 = 0x00
            records.add(new ApduLogEntry(transport.getDescription()));
            // Reached when the first SELECT, with P2 0x0C, throws any IOException; if this second
            // SELECT also fails, the exception propagates.
            return logApdu("[E0]", transport.transceive(TicketDataUtils.hexToBytes("00A4" + "0400" + "0CD2760001354B414E4D30310000")));
        }
    }

    @Override
    public byte[] readCachedSector(byte n) throws IOException {
        return logApdu("[E8]", transport.transmit(TicketDataUtils.hexToBytes("00CA" + "01F002E8" + TicketDataUtils.toHex(new byte[]{n}) + "00")));
    }

    @Override
    public byte[] readCachedBlock(byte n) throws IOException {
        // Chunked like readSector, for tag E3.
        return logApdu("[E3]", transport.authenticate(TicketDataUtils.hexToBytes("10CA" + "01F002E3" + TicketDataUtils.toHex(new byte[]{n}) + "00"),
                TicketDataUtils.hexToBytes("00CA" + "01F002E3" + TicketDataUtils.toHex(new byte[]{n}) + "00")));
    }
}
