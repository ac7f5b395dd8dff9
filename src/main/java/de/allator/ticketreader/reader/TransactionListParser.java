/*
 * Turns raw card data into a raw List of transaction entries.
 */
package de.allator.ticketreader.reader;

import java.text.ParseException;
import java.util.List;

/**
 * Parser for transaction lists.
 */
public interface TransactionListParser {

    List parseTransactions(byte[] data) throws ParseException;
}
