/*
 * Before each test, creates reader_test with three rows on a local MySQL test database through the
 * DbUtil kept in db, and drops the table after the test. SqlDataReader is run both on its own
 * connection, built from a database kind, URL and credentials, and on the existing DbUtil. Rows
 * come back as LinkedHashMaps keyed by column label in select order, and null follows the last
 * row. setSql takes its parameters as a List or an array and binds them to the ? marks in order.
 */
package jp.co.cyvabex.loader.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;

import jp.co.cyvabex.loader.db.DbUtil;
import jp.co.cyvabex.loader.db.DbUtilMySQL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * SqlDataReader on its own connection and on a given DbUtil.
 */
public class SqlDataReaderTest {

    private static final String URL = "jdbc:mysql://localhost:3306/test";

    private DbUtil db;

    @BeforeEach
    public void table() throws Exception {
        db = new DbUtilMySQL();
        db.connect(URL, "root", "");
        db.execute("DROP TABLE IF EXISTS reader_test");
        db.execute("CREATE TABLE reader_test (id INT, name VARCHAR(10))");
        db.execute("INSERT INTO reader_test VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        // The commit makes the rows visible to the separate connection the reader opens in the
        // first test.
        db.commit();
    }

    @AfterEach
    public void drop() throws Exception {
        // The table is dropped through the same db, which the reader tests must therefore leave
        // open.
        db.execute("DROP TABLE reader_test");
        db.close();
    }

    @Test
    public void readsRowsOnOwnConnection() throws Exception {
        try (SqlDataReader reader = new SqlDataReader(DbUtil.DbName.MySQL, URL, "root", "")) {
            // The parameter 2 with descending order gives the row with id 3 (c), then id 2 (b),
            // then null.
            reader.setSql("SELECT name, id FROM reader_test WHERE id >= ? ORDER BY id DESC", List.of(2));
            reader.open();
            LinkedHashMap<String, Object> row = reader.getRowData();
            // The key order follows the select list, name before id, not the column order of the
            // table.
            assertEquals(List.of("name", "id"), List.copyOf(row.keySet()));
            assertEquals("c", row.get("name"));
            // The INT column comes back as an Integer, since the boxed int 3 must be equal to it.
            assertEquals(3, row.get("id"));
            assertEquals("b", reader.getRowData().get("name"));
            assertNull(reader.getRowData());
        }
    }

    @Test
    public void readsOnGivenDbUtilAndLeavesItOpen() throws Exception {
        SqlDataReader reader = new SqlDataReader(db);
        reader.setSql("SELECT id FROM reader_test WHERE name = ?", new Object[]{"a"});
        reader.open();
        assertEquals(1, reader.getRowData().get("id"));
        assertNull(reader.getRowData());
        // Closing a reader that was given a DbUtil leaves that connection open.
        reader.close();
        assertTrue(db.isConnect());

        // This DbUtilMySQL was never connected, so open is expected to throw.
        SqlDataReader unconnected = new SqlDataReader(new DbUtilMySQL());
        unconnected.setSql("SELECT 1");
        assertThrows(RuntimeException.class, unconnected::open);
    }

    @Test
    public void keysFollowColumnAliases() throws Exception {
        SqlDataReader reader = new SqlDataReader(db);
        // The self-join pairs id 1 with id 2. Because the aliases become the keys, the two name
        // columns do not overwrite each other: a_name is a and b_name is b.
        reader.setSql("SELECT a.id AS a_id, a.name AS a_name, b.name AS b_name FROM reader_test a"
                + " JOIN reader_test b ON b.id = a.id + 1 WHERE a.id = ?", new Object[]{1});
        reader.open();
        LinkedHashMap<String, Object> row = reader.getRowData();
        assertEquals(List.of("a_id", "a_name", "b_name"), List.copyOf(row.keySet()));
        assertEquals(List.of(1, "a", "b"), List.copyOf(row.values()));
        reader.close();
    }
}
