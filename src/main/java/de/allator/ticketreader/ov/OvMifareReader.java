/*
 * Serves an OV-chipkaart Mifare tag through the CardReader interface. readAllData pulls the
 * 64-byte dump once and keeps it, and getRawData and both cached reads then hand back that same
 * array, ignoring the sector or block number. The counter and transaction parsers it returns work
 * on that dump. The direct block, sector, file and counter reads and getUid return empty arrays.
 */
package de.allator.ticketreader.ov;

import de.allator.ticketreader.ApduLogEntry;
import de.allator.ticketreader.reader.TicketDataParser;
import de.allator.ticketreader.reader.TransactionListParser;
import de.allator.ticketreader.vdv.KernApplication;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Reader for OV-chipkaart Mifare cards.
 */
public class OvMifareReader implements OvCardReader {

    private final OvMifareConnection connection;

    /**
     * Einen lokalen Cache der Daten.
     */
    private byte []cachedData;

    public OvMifareReader(OvMifareConnection connection) {
        this.connection=connection;
    }

    @Override
    public void disconnect() {
        connection.close();
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public TicketDataParser getDataParser() {
        // Each call makes a new parser that holds no state.
        return new OvCounterParser();
    }

    @Override
    public byte[] readBlock(byte blockNo) {
        return new byte[0];
    }

    @Override
    public byte[] readSector(byte sector) {
        return new byte[0];
    }

    @Override
    public TransactionListParser getTransactionParser() {
        return new OvTransactionParser();
    }

    @Override
    public byte[] readFile(byte recordNo) {
        return new byte[0];
    }

    @Override
    public List getRawData() {
        return Collections.singletonList(new ApduLogEntry("[Mifare]", cachedData));
    }

    @Override
    public KernApplication getCard() {
        // A new OvCardInfo per call; its serial number stays null until parse is given card data.
        return new OvCardInfo();
    }

    @Override
    public byte[] readCounter(byte counterNo){
        return new byte[0];
    }

    @Override
    public byte[] getUid() {
        return new byte[0];
    }

    @Override
    public byte[] readAllData() throws IOException {
        // The dump is kept for getRawData and the readCached methods, which see null until this
        // has run.
        cachedData=connection.readAllPages();
        return cachedData;
    }

    @Override
    public byte[] readCachedSector(byte sector) {
        // Returns the cached array itself, so callers share it with readAllData's caller.
        return cachedData;
    }

    @Override
    public byte[] readCachedBlock(byte block) {
        return cachedData;
    }
}
