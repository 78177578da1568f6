/*
 * Builds a small file tree in a temporary folder before each test and lists it with
 * FileListDataReader and DirListDataReader. names() opens a reader, drains it, and collects the
 * names of the File values stored under MAP_KEY_NAME into a sorted set, so the order of listing
 * does not matter. The tests cover a single pattern, a list of patterns, the flag for sub folders,
 * listing folders only, a missing root, and a plain file given as the root.
 */
package jp.co.cyvabex.loader.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * FileListDataReader and DirListDataReader over root/{a.csv, b.txt, sub/{c.csv, deeper/d.csv}}.
 */
public class FileListDataReaderTest {

    private Path root;

    @BeforeEach
    public void tree() throws Exception {
        root = Files.createTempDirectory("files");
        Files.createFile(root.resolve("a.csv"));
        Files.createFile(root.resolve("b.txt"));
        Path deeper = Files.createDirectories(root.resolve("sub/deeper"));
        Files.createFile(root.resolve("sub/c.csv"));
        Files.createFile(deeper.resolve("d.csv"));
    }

    /**
     * names() calls open itself, so each reader passed in must still be unopened; a null row marks
     * the end.
     */
    private static Set<String> names(FileListDataReader reader) {
        reader.open();
        Set<String> names = new TreeSet<>();
        Map<String, File> row;
        while ((row = reader.getRowData()) != null) {
            names.add(row.get(FileListDataReader.MAP_KEY_NAME).getName());
        }
        return names;
    }

    @Test
    public void filesByPatternAndSubFolders() {
        // With false, only the top level is searched, so c.csv and d.csv are left out.
        assertEquals(Set.of("a.csv"), names(new FileListDataReader(root.toFile(), false, ".*\\.csv")));
        assertEquals(Set.of("a.csv", "c.csv", "d.csv"), names(new FileListDataReader(root.toFile(), true, ".*\\.csv")));
        // A file is kept if it matches any pattern in the list: b.txt matches the first, c.csv
        // matches the second, and a.csv and d.csv match neither.
        assertEquals(Set.of("b.txt", "c.csv"), names(new FileListDataReader(root.toFile(), true, List.of(".*\\.txt", "c\\..*"))));
        // With no pattern, every file at every depth is listed, but no folder.
        assertEquals(Set.of("a.csv", "b.txt", "c.csv", "d.csv"), names(new FileListDataReader(root.toFile(), true)));
    }

    @Test
    public void dirsAndMissingRoot() {
        // DirListDataReader lists folders only: sub at the top level, and deeper as well when sub
        // folders are searched.
        assertEquals(Set.of("sub"), names(new DirListDataReader(root.toFile(), false)));
        assertEquals(Set.of("sub", "deeper"), names(new DirListDataReader(root.toFile(), true)));
        // A root that does not exist is expected to throw with this message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new FileListDataReader(root.resolve("none").toFile(), true).open());
        assertEquals("root path is not found.", e.getMessage());
    }

    @Test
    public void plainFileRootGivesNoRows() {
        // A plain file given as the root gives no rows rather than an error, for both readers.
        assertEquals(Set.of(), names(new FileListDataReader(root.resolve("a.csv").toFile(), true)));
        assertEquals(Set.of(), names(new DirListDataReader(root.resolve("a.csv").toFile(), true)));
    }
}
