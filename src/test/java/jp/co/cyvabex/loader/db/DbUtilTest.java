/*
 * Exercises DbUtilMySQL against the local test database at URL. Each test gets a new connection
 * and a freshly created dbutil_test table, which is dropped again afterwards. The tests cover
 * binding of the supported parameter types, rows read back as maps keyed by column label, refusal
 * of a bad parameter type and of duplicate labels, generated keys, commit, rollback to a
 * savepoint, and binding empty strings as NULL.
 */
package jp.co.cyvabex.loader.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Savepoint;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.cyvabex.loader.mock.TestPropertyUtil;
import jp.co.cyvabex.loader.util.LoadProperties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DbUtilMySQL against the MariaDB of this machine.
 */
public class DbUtilTest {

    public static final String URL = "jdbc:mysql://localhost:3306/test";

    private DbUtil db;

    @BeforeEach
    public void connect() throws Exception {
        db = DbUtil.dbUtilFactory(DbUtil.DbName.MySQL);
        db.connect(URL, "root", "");
        // Dropping first gives each test an empty table, whatever an earlier failed test left
        // behind.
        db.execute("DROP TABLE IF EXISTS dbutil_test");
        db.execute("CREATE TABLE dbutil_test (id BIGINT AUTO_INCREMENT PRIMARY KEY, s VARCHAR(20), i INT, l BIGINT,"
                + " d DECIMAL(10,2), f FLOAT, db DOUBLE, ts DATETIME, dt DATE, tm TIME, b VARBINARY(10))");
    }

    @AfterEach
    public void close() throws Exception {
        db.execute("DROP TABLE IF EXISTS dbutil_test");
        db.close();
        TestPropertyUtil.resetProperty();
    }

    @Test
    public void bindsEachTypeAndReadsByLabel() throws Exception {
        // A second connect on an open DbUtil throws.
        assertThrows(RuntimeException.class, () -> db.connect(URL, "root", ""));

        // One value for each bound type, in column order: String, Integer, Long, BigDecimal,
        // Float, Double, Timestamp, Date, Time and byte[].
        Object[] params = {"abc", 12, 34L, new BigDecimal("5.67"), 1.5f, 2.25d, Timestamp.valueOf("2026-01-02 03:04:05"),
                Date.valueOf("2026-01-02"), Time.valueOf("03:04:05"), new byte[]{1, 2}};
        assertEquals(1, db.execute("INSERT INTO dbutil_test (s, i, l, d, f, db, ts, dt, tm, b) VALUES (?,?,?,?,?,?,?,?,?,?)", params));
        // Parameters may also come as a List; null binds SQL NULL, and by default the empty string
        // stays empty.
        assertEquals(1, db.execute("INSERT INTO dbutil_test (s, i) VALUES (?, ?)", Arrays.asList("", null)));

        // Map keys are column labels, so the string column is read under the alias name, not under
        // s.
        List<Map<String, Object>> rows = db.executeQuery("SELECT s AS name, i, l, d, f, db, ts, dt, tm, b FROM dbutil_test WHERE i = ?",
                new Object[]{12});
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        assertEquals("abc", row.get("name"));
        assertEquals(34L, ((Number) row.get("l")).longValue());
        assertEquals(new BigDecimal("5.67"), row.get("d"));
        assertEquals(2.25d, ((Number) row.get("db")).doubleValue());
        // A DATETIME value comes back as a LocalDateTime, not as a Timestamp.
        assertEquals(Timestamp.valueOf("2026-01-02 03:04:05").toLocalDateTime(), row.get("ts"));
        assertEquals(Date.valueOf("2026-01-02"), row.get("dt"));
        assertEquals(Time.valueOf("03:04:05"), row.get("tm"));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) row.get("b"));
        assertEquals("", db.executeQuery("SELECT s FROM dbutil_test WHERE i IS NULL").get(0).get("s"));

        try (ExResultSet result = db.createResultSet("SELECT s FROM dbutil_test ORDER BY id")) {
            assertTrue(result.getResultSet().next());
            assertEquals("abc", result.getResultSet().getString(1));
        }
        // A query with no matching row gives an empty list, not null.
        assertTrue(db.executeQuery("SELECT s FROM dbutil_test WHERE i = 99").isEmpty());
    }

    @Test
    public void refusesBadParameterAndDuplicateLabels() throws Exception {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> db.execute("INSERT INTO dbutil_test (i) VALUES (?)", new Object[]{Boolean.TRUE}));
        assertEquals("Bad Parameter Type", e.getMessage());
        // Two columns both labelled s cannot both be map keys, so the query is refused.
        assertThrows(RuntimeException.class, () -> db.executeQuery("SELECT s, i AS s FROM dbutil_test"));
    }

    @Test
    public void generatedKeysCommitRollbackAndSavepoint() throws Exception {
        List<Long> keys = db.insertAndGetGeneratedKey("INSERT INTO dbutil_test (s) VALUES (?), (?), (?)", new Object[]{"a", "b", "c"});
        assertEquals(3, keys.size());
        // The three rows of one multi-row insert get consecutive keys, so the first and the last
        // differ by 2.
        assertEquals(keys.get(0) + 2, keys.get(2));
        db.commit();

        // Trace: a, b and c are already committed; d is inserted before the savepoint; rolling
        // back to it removes e; the commit keeps d; the full rollback removes f; 4 rows remain.
        db.execute("INSERT INTO dbutil_test (s) VALUES ('d')");
        Savepoint savepoint = db.savepoint("afterD");
        db.execute("INSERT INTO dbutil_test (s) VALUES ('e')");
        db.rollback(savepoint);
        db.commit();
        db.execute("INSERT INTO dbutil_test (s) VALUES ('f')");
        db.rollback();

        assertEquals(4, db.executeQuery("SELECT s FROM dbutil_test").size());
        assertTrue(db.executeQuery("SELECT s FROM dbutil_test WHERE s IN ('e', 'f')").isEmpty());
    }

    @Test
    public void blankIsNullBindsEmptyStringAsNull() throws Exception {
        LoadProperties.getProperty(DbUtilConst.DBUTIL_PROPERTY, DbUtilConst.BLANK_IS_NULL);
        TestPropertyUtil.setPropValue(DbUtilConst.DBUTIL_PROPERTY, DbUtilConst.BLANK_IS_NULL, "TRUE");
        // A new connection made after the override; db is only used to read the rows back.
        try (DbUtil blank = new DbUtilMySQL()) {
            blank.connect(URL, "root", "");
            // Only the empty string becomes NULL; a single space is bound unchanged.
            blank.execute("INSERT INTO dbutil_test (s, i) VALUES (?, 1), (?, 2)", new Object[]{"", " "});
            // Committed so that db, a separate connection, can see the rows.
            blank.commit();
        }
        assertNull(db.executeQuery("SELECT s FROM dbutil_test WHERE i = 1").get(0).get("s"));
        assertEquals(" ", db.executeQuery("SELECT s FROM dbutil_test WHERE i = 2").get(0).get("s"));
    }
}
