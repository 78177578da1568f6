/*
 * Exercises loader utilities with fixed inputs: property lookup per loader name, daily log
 * rotation, charset-aware Base64, and trimming and date parsing.
 */
package jp.co.cyvabex.loader.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.junit.jupiter.api.Test;

/**
 * LoadProperties, LogRotateUtil, Base64Util and CommonUtil.
 */
public class UtilTest {

    @Test
    public void privatePropertyFallsBackToSharedKeyThenDefault() throws Exception {
        assertEquals("root", LoadProperties.getPrivateProperty("SampleLoader", "loader.properties", "dbUser"));
        assertEquals("./logs", LoadProperties.getPrivateProperty("SampleLoader", "loader.properties", "logRootPath"));
        // A key that yields no value returns the given default.
        assertEquals("def", LoadProperties.getPrivateProperty("SampleLoader", "loader.properties", "dbPassword", "def"));
        // An unknown loader name with no default yields an empty string, not null.
        assertEquals("", LoadProperties.getPrivateProperty("Other", "loader.properties", "dbUser"));
    }

    @Test
    public void rotatesDailyLogFromEarlierDayOnly() throws Exception {
        Path dir = Files.createTempDirectory("rotate");
        File old = dir.resolve("old.log").toFile();
        File today = dir.resolve("today.log").toFile();
        Files.writeString(old.toPath(), "old");
        Files.writeString(today.toPath(), "today");
        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        // Backdating old.log by one day (86,400,000 ms) makes it an earlier day's log, while
        // today.log keeps the current time.
        old.setLastModified(yesterday);
        DailyRollingFileAppender appender = new DailyRollingFileAppender();
        appender.setDatePattern("'.'yyyy-MM-dd");

        LogRotateUtil.rotate(appender, old.getPath());
        LogRotateUtil.rotate(appender, today.getPath());
        // A plain FileAppender with a missing file must not throw.
        LogRotateUtil.rotate(new FileAppender(), dir.resolve("none.log").toString());

        assertFalse(old.exists());
        // The rotated name is the old path plus yesterday formatted with the appender's date
        // pattern.
        assertEquals("old", Files.readString(Path.of(old.getPath() + new SimpleDateFormat("'.'yyyy-MM-dd").format(yesterday))));
        assertTrue(today.exists());
    }

    @Test
    public void base64AndText() throws Exception {
        assertEquals("YWJj", Base64Util.encode("abc"));
        String text = "日本語のテキスト".repeat(10);
        assertEquals(text, Base64Util.decode(Base64Util.encode(text, "Shift_JIS"), "Shift_JIS"));
        assertNull(Base64Util.decode(null));

        // Full-width and ASCII whitespace are removed from both ends, but the full-width space
        // between a and b stays.
        assertEquals("a　b", CommonUtil.trim("　 a　b\t\n　"));
        assertEquals("", CommonUtil.trim("　 "));
        // The 13:45 time must be dropped, because java.sql.Date equality compares milliseconds and
        // the expected value is that day's midnight.
        assertEquals(Date.valueOf("2026-01-02"), CommonUtil.StrToSqlDate("2026/01/02 13:45", new SimpleDateFormat("yyyy/MM/dd HH:mm")));
        // An empty string gives null rather than a parse error.
        assertNull(CommonUtil.StrToSqlDate("", new SimpleDateFormat("yyyy/MM/dd")));
    }
}
