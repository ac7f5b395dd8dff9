package de.allator.ticketreader.reader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * This class supports simple reading of a CSV file.
 * Multi-line strings are not supported.
 * A string is stripped of quotes by reading it.
 */
public class CsvReader {

    /** Reader for the UTF-8 input. */
    final private BufferedReader bufferedReader;

    /** Used string separator, by default it is ",". */
    final private String separator;

    public CsvReader(InputStream is) {
        this(is,",");
    }

    public CsvReader(InputStream is, String separator) {
        bufferedReader=new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        this.separator=separator;
    }

    /** Ensures that this buffer is closed. */
    public void close() {
        try {
            bufferedReader.close();
        } catch(Exception e) {
            Log.e("TicketReader", "Error closing file", e);
        }
    }

    /**
     * Liest alle CSV-Daten.
     * @return a List of CsvRecords, one entry for each data row.
     * @throws IOException If there is one read error.
     */
    public List readRecords() throws IOException {
        final ArrayList<CsvRecord> result=new ArrayList<>(128);
        String line;
        while( (line=bufferedReader.readLine()) != null) {
            // Only lines whose very first character is '#' are skipped; an empty line still yields
            // a record.
            if (!line.startsWith("#")) { // Skip comment lines
                // split takes a regular expression, so separators such as "|" or "." must be
                // escaped. Trailing empty fields are dropped; a separator splits only where an
                // even number of quotes follows it, so separators inside quotes stay in the field.
                final String[] items = line.split(separator + "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                result.add(new CsvRecord(items));
            }
        }
        return result;
    }

    /**
     * CsvRecord represents a single data row.
     */
    public static class CsvRecord {
        final private String []values;

        public CsvRecord(String []record) {
            values=new String[record.length];
            for(int i=0; i<record.length; ++i) {
                // A field that starts with a quote loses its first and last characters without any
                // check that the last one is a quote; a bare quote or "" becomes empty.
                if (record[i].startsWith("\"")) {
                    if (record[i].length()<=2)
                        values[i]="";
                    else
                        values[i]=record[i].substring(1, (record[i]).length()-1);
                }
                else
                    values[i]=record[i];
            }
        }

        /**
         * Read record value.
         * @param i Index of entry.
         * @return String value; empty string, if index ist out of valid ranges.
         */
        public String getField(int i) {
            if (i>=0 && i<values.length) return values[i];
            else return "";
        }
    }
}
