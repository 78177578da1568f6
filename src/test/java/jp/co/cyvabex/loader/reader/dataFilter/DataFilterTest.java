/*
 * Loads applicationContext-unit.xml before each test and runs the filters configured for a loader
 * name through DefensiveDecorationCopy, after init with that name. copyStringList returns a copy
 * of the row's values as they were before filtering, with null as an empty string. The filters
 * change the row that was passed in. The tests check both the copy and the changed row.
 */
package jp.co.cyvabex.loader.reader.dataFilter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.cyvabex.loader.mock.TestBeanUtil;
import jp.co.cyvabex.loader.util.DefensiveDecorationCopy;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The dataFilter bean (TrimDataFilter chained to ReplaceDataFilter) run by DefensiveDecorationCopy.
 */
public class DataFilterTest {

    @BeforeEach
    public void context() throws Exception {
        new TestBeanUtil().loadAppContext(new String[]{"applicationContext-unit.xml"});
    }

    /** Runs the filters of loaderName on the row and returns the saved copy. */
    private static List<String> filter(String loaderName, LinkedHashMap<Integer, String> row) throws Exception {
        DefensiveDecorationCopy<Integer, String> copy = new DefensiveDecorationCopy<>();
        copy.init(loaderName);
        return copy.copyStringList(row);
    }

    private static LinkedHashMap<Integer, String> row(String... values) {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        for (int n = 0; n < values.length; n++) {
            map.put(n + 1, values[n]);
        }
        return map;
    }

    @Test
    public void trimThenDefaultReplaceOnTargetColumns() throws Exception {
        // Column 1 starts with a full-width space and a space and ends with a tab; column 2 has a
        // full-width space at its end; column 3 is null.
        LinkedHashMap<Integer, String> row = row("　 ab\t", " ab　", null);
        // The copy keeps the original values, and the null in column 3 turns into an empty string
        // in the copy.
        assertEquals(List.of("　 ab\t", " ab　", ""), filter("unit", row));
        // Column 1 is trimmed to ab. Column 2 is also trimmed to ab and then replaced with cc, so
        // only that column is a replace target. The null in column 3 stays null.
        assertEquals(Arrays.asList("ab", "cc", null), new ArrayList<>(row.values()));
    }

    @Test
    public void perLoaderMapAndColumnsOrOff() throws Exception {
        LinkedHashMap<Integer, String> row = row("xa", "xa");
        // Under perLoader only column 1 changes, from xa to ya, so that loader has its own map and
        // its own columns.
        filter("perLoader", row);
        assertEquals(List.of("ya", "xa"), List.copyOf(row.values()));

        row = row(" xa ", " ab ");
        // Under offLoader trimming still runs, but xa and ab are not replaced, so replacing is
        // switched off for that loader.
        filter("offLoader", row);
        assertEquals(List.of("xa", "ab"), List.copyOf(row.values()));
    }
}
