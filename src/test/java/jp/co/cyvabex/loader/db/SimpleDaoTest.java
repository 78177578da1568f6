/*
 * Tests SimpleDao against a MySQL table named dao_test, using the connection URL from DbUtilTest.
 * Item binds its fields to columns and marks shop and code as key fields. The first test inserts,
 * updates and deletes through the DAO, then reads the table back with plain SQL through the same
 * DbUtil. NoKeyName checks that the DAO constructor refuses a key field that has no column name.
 */
package jp.co.cyvabex.loader.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import jp.co.cyvabex.loader.db.annotation.BindField;
import jp.co.cyvabex.loader.db.annotation.BindKeyField;
import jp.co.cyvabex.loader.db.annotation.BindTable;

import org.junit.jupiter.api.Test;

/**
 * SimpleDao through DbUtilMySQL.
 */
public class SimpleDaoTest {

    @BindTable("dao_test")
    public static class Item {
        @BindField("id")
        private Long id;
        @BindKeyField
        @BindField("shop")
        private String shop;
        @BindKeyField("code")
        @BindField("code")
        private String code;
        @BindField("name")
        private String name;

        public Long getId() { return id; }
        public String getShop() { return shop; }
        public String getCode() { return code; }
        public String getName() { return name; }
    }

    @BindTable("dao_test")
    public static class NoKeyName {
        @BindKeyField
        private String code;
    }

    /**
     * Sets the private fields directly and leaves id null, so that insert receives a row without
     * an id.
     */
    private static Item item(String shop, String code, String name) {
        Item item = new Item();
        item.shop = shop;
        item.code = code;
        item.name = name;
        return item;
    }

    @Test
    public void insertUpdateDeleteByKeys() throws Exception {
        try (DbUtil db = new DbUtilMySQL()) {
            db.connect(DbUtilTest.URL, "root", "");
            db.execute("DROP TABLE IF EXISTS dao_test");
            db.execute("CREATE TABLE dao_test (id BIGINT AUTO_INCREMENT PRIMARY KEY, shop VARCHAR(5), code VARCHAR(5), name VARCHAR(20))");
            SimpleDao<Item> dao = new SimpleDao<>(Item.class, db);

            // Both inserts go into a freshly created AUTO_INCREMENT table, so the returned ids are
            // expected to be consecutive, for example 1 and 2.
            Long first = dao.insert(item("S1", "C1", "apple"));
            Long second = dao.insert(item("S2", "C1", "banana"));
            assertEquals(first + 1, second);

            // The keys S2 and C1 match only the second row, whose name becomes cherry.
            Item changed = item("S2", "C1", "cherry");
            changed.id = second;
            dao.update(changed);
            // Only the key values S1 and C1 are given, and they match the first row; the check
            // below expects just the updated second row to remain.
            dao.delete(item("S1", "C1", null));

            List<Map<String, Object>> rows = db.executeQuery("SELECT id, shop, name FROM dao_test");
            assertEquals(1, rows.size());
            assertEquals("S2", rows.get(0).get("shop"));
            assertEquals("cherry", rows.get(0).get("name"));
            db.execute("DROP TABLE dao_test");
        }
    }

    @Test
    public void keyFieldWithoutNameFails() {
        // The DbUtilMySQL is never connected, so the failure must come from reading the
        // annotations in the constructor.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new SimpleDao<>(NoKeyName.class, new DbUtilMySQL()));
        assertEquals("key field name is not defined.", e.getMessage());
    }
}
