/*
 * Checks CsvBadFileWriter, DailyAplLogWriter and SharedAplLogWriter writing into temporary
 * folders. The bad file exists only after a write and quotes its values, nested opens of a shared
 * log give one file with one header and one end line, and two daily logs opened with the same Date
 * land in one day folder.
 */
package jp.co.cyvabex.loader.aplLog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.cyvabex.loader.badFile.CsvBadFileWriter;

import org.junit.jupiter.api.Test;

/**
 * The application log writers and the bad file writer.
 */
public class WriterTest {

    @Test
    public void badFileQuotesAndIsMadeOnlyOnWrite() throws Exception {
        Path dir = Files.createTempDirectory("bad");
        CsvBadFileWriter writer = new CsvBadFileWriter();
        writer.setBadFilePath(dir.toString());
        writer.open("none");
        writer.close();
        // An open and a close with no write leave the folder empty.
        assertEquals(0, dir.toFile().list().length);

        // The path is set again before the second open.
        writer.setBadFilePath(dir.toString());
        writer.open("rows");
        // Worked example: a"b is quoted with its quote doubled, null and the empty string both
        // become nothing between commas, and x,y is quoted because of its comma, which gives
        // "a""b",,,"x,y".
        writer.write(Arrays.asList("a\"b", null, "", "x,y"));
        writer.close();
        assertEquals(List.of("\"a\"\"b\",,,\"x,y\""), Files.readAllLines(dir.toFile().listFiles()[0].toPath()));
    }

    @Test
    public void sharedDailyLogHasOneHeaderAndOneEnd() throws Exception {
        Path dir = Files.createTempDirectory("apl");
        DailyAplLogWriter daily = new DailyAplLogWriter();
        daily.setAplLogPath(dir.toString());
        daily.setDefaultHeaderMessage("ヘッダ");
        SharedAplLogWriter shared = new SharedAplLogWriter();
        shared.setLogWriter(daily);

        shared.open("parent", "親");
        shared.headerWrite();
        // The nested open and header write add nothing to the file, which keeps the parent's name.
        shared.open("child", "子");
        shared.headerWrite();
        shared.write("子の行");
        String fileName = shared.getAplLogFileName();
        // The first close ends only the child: the parent can still write, and the second close
        // writes the end line.
        shared.close();
        shared.write("親の行");
        shared.close();

        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(fileName.startsWith(dir + "/" + day + "/parent_APL"), fileName);
        List<String> lines = Files.readAllLines(Path.of(fileName));
        assertEquals("ローダー名：親(parent)", lines.get(0));
        assertTrue(lines.get(1).startsWith("バッチ開始時刻："));
        // After the two header lines come the default header message, a blank line, then both
        // written lines in order, seven lines in all.
        assertEquals(List.of("ヘッダ", "", "子の行", "親の行"), lines.subList(2, 6));
        assertTrue(lines.get(6).startsWith("バッチ終了時刻："));
        assertEquals(7, lines.size());
    }

    @Test
    public void dailyLogOpenedAgainStaysInOneDayFolder() throws Exception {
        Path dir = Files.createTempDirectory("apl");
        DailyAplLogWriter daily = new DailyAplLogWriter();
        daily.setAplLogPath(dir.toString());
        Date now = new Date();
        daily.open("first", "一", now);
        daily.close();
        // Using the same Date for both opens keeps both files in one yyyyMMdd folder.
        daily.open("second", "二", now);
        String fileName = daily.getAplLogFileName();
        daily.close();

        String day = new SimpleDateFormat("yyyyMMdd").format(now);
        assertTrue(fileName.startsWith(dir + "/" + day + "/second_APL"), fileName);
    }
}
