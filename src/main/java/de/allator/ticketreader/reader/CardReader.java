package de.allator.ticketreader.reader;

import de.allator.ticketreader.vdv.KernApplication;

import java.io.IOException;
import java.util.List;

/**
 * Interface for all supported Smartcard readers.
 */
public interface CardReader {

    void disconnect();

    void connect() throws IOException;

    TicketDataParser getDataParser();

    byte[] readBlock(byte blockNo) throws IOException;

    byte[] readSector(byte sector) throws IOException;

    TransactionListParser getTransactionParser();

    byte[] readFile(byte recordNo) throws IOException;

    List getRawData();

    KernApplication getCard() ;

    byte[] readCounter(byte counterNo) throws IOException;

    byte[] getUid() throws IOException;

    /**
     * For the Mifare reader, this dump is what getRawData and the cached reads return afterwards.
     */
    byte[] readAllData() throws IOException;

    byte[] readCachedSector(byte sector) throws IOException;

    /**
     * Cached reads only return data fetched by an earlier readAllData.
     */
    byte[] readCachedBlock(byte block) throws IOException;
}
