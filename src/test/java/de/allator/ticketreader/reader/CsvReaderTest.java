/*
 * Feeds CsvReader small UTF-8 texts through read, which closes the reader even when parsing
 * throws. Each test compares the first four fields of every record, joined by fields.
 */
package de.allator.ticketreader.reader;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Comment lines and quoted fields of CsvReader. */
@RunWith(RobolectricTestRunner.class)
public class CsvReaderTest {

    static List<CsvReader.CsvRecord> read(String text) throws Exception {
        CsvReader reader = new CsvReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        try {
            return reader.readRecords();
        } finally {
            reader.close();
        }
    }

    /**
     * Fields past the end of a record come out empty, as the trailing bars in the expected strings
     * show.
     */
    static String fields(CsvReader.CsvRecord record) {
        return record.getField(0) + "|" + record.getField(1) + "|" + record.getField(2) + "|" + record.getField(3);
    }

    @Test
    public void skipsCommentLinesOnly() throws Exception {
        // Only lines starting with '#' are dropped. The empty line still yields a record of empty
        // fields, and a '#' inside a field is kept, so three records result.
        List<CsvReader.CsvRecord> records = read("# name,code\nEinzelfahrt,1\n#2\n\n Mehrfahrt # 3,4\n");
        assertEquals(3, records.size());
        assertEquals("Einzelfahrt|1||", fields(records.get(0)));
        assertEquals("|||", fields(records.get(1)));
        assertEquals(" Mehrfahrt # 3|4||", fields(records.get(2)));
    }

    @Test
    public void quotedFieldsLoseTheirQuotesAndKeepTheirSeparators() throws Exception {
        // Commas inside quotes stay in the field, and a quoted empty string gives an empty field.
        List<CsvReader.CsvRecord> records = read("\"Rhein-Sieg, Bonn\",VRS,6100,\"https://example.org/a,b\"\n\"\",x\n");
        assertEquals("Rhein-Sieg, Bonn|VRS|6100|https://example.org/a,b", fields(records.get(0)));
        assertEquals("|x||", fields(records.get(1)));
    }
}
