/*
 * Writes small CSV texts to temporary files in a chosen charset and reads them back with
 * CsvDataReader. Each row is a map from the 1-based column number to the value, and getRowData
 * returns null after the last row. The tests cover quoting, doubled quotes, line breaks inside
 * quotes, mixed CRLF and LF endings, skipping the header, another delimiter and encoding, blank
 * values as null, and quotes in the wrong place.
 */
package jp.co.cyvabex.loader.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The CSV rules of CsvDataReader.
 */
public class CsvDataReaderTest {

    private static Path file(String text, String charset) throws Exception {
        Path file = Files.createTempFile("csv", ".csv");
        Files.write(file, text.getBytes(Charset.forName(charset)));
        return file;
    }

    /**
     * Builds the expected row with keys starting at 1, for example row("a", "b") gives {1=a, 2=b}.
     */
    private static Map<Integer, String> row(String... values) {
        Map<Integer, String> map = new HashMap<>();
        for (int n = 0; n < values.length; n++) {
            map.put(n + 1, values[n]);
        }
        return map;
    }

    @Test
    public void quotedFieldsLineEndsAndHeaderSkip() throws Exception {
        // The text holds a header, a quoted comma, a doubled quote, a quoted LF, two empty fields,
        // an empty quoted field, and a last row with no line end.
        Path file = file("h1,h2\r\n\"a,1\",\"b\"\"c\"\r\n\"line1\nline2\",x\n,\n\"\",\"q\"\nlast,row", "UTF-8");
        try (CsvDataReader reader = new CsvDataReader(file.toString())) {
            reader.setFirstSkip(true);
            // The skip count is already 1 before open, and the header h1,h2 is never returned as a
            // row.
            assertEquals(1, reader.getSkipRecCount());
            reader.open();
            assertEquals(row("a,1", "b\"c"), reader.getRowData());
            assertEquals(row("line1\nline2", "x"), reader.getRowData());
            // The line ",\n" gives two empty strings, not nulls, because blankDataIsNull is left
            // off here.
            assertEquals(row("", ""), reader.getRowData());
            assertEquals(row("", "q"), reader.getRowData());
            // The last row is read even though no line end follows it.
            assertEquals(row("last", "row"), reader.getRowData());
            assertNull(reader.getRowData());
        }
    }

    @Test
    public void otherDelimiterEncodingAndBlankAsNull() throws Exception {
        Path file = file("あ\t\"い\tう\"\r\n\t\n", "Shift_JIS");
        // The tab inside the quotes stays part of the value, so the first row has two fields, not
        // three.
        try (CsvDataReader reader = new CsvDataReader(file.toString(), "Shift_JIS", '\t')) {
            reader.setBlankDataIsNull(true);
            assertEquals(0, reader.getSkipRecCount());
            reader.open();
            assertEquals(row("あ", "い\tう"), reader.getRowData());
            // A line holding only a tab gives two blank fields, which both become null.
            // Arrays.asList is used because List.of rejects nulls.
            assertEquals(Arrays.asList(null, null), Arrays.asList(reader.getRowData().values().toArray()));
            assertNull(reader.getRowData());
        }
    }

    @Test
    public void quoteInsideUnquotedFieldThrows() throws Exception {
        // A quote inside an unquoted field is expected to throw.
        try (CsvDataReader reader = new CsvDataReader(file("ab\"c,d\n", "UTF-8").toString())) {
            reader.open();
            assertThrows(RuntimeException.class, reader::getRowData);
        }
        // Text after a closing quote, as in "ab"c, is also expected to throw.
        try (CsvDataReader reader = new CsvDataReader(file("\"ab\"c,d\n", "UTF-8").toString())) {
            reader.open();
            assertThrows(RuntimeException.class, reader::getRowData);
        }
    }
}
