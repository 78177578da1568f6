/*
 * Runs ExecuteLoader end to end in a child JVM through LoaderRunner and checks what the run
 * leaves: rows in the sample_member table, the application log under apl, rejected rows under bad,
 * and the run log under logs. Each test gets a new temporary folder, but the table is shared and
 * each sample run empties it first.
 */
package jp.co.cyvabex.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import jp.co.cyvabex.loader.db.DbUtil;
import jp.co.cyvabex.loader.db.DbUtilMySQL;

import org.junit.jupiter.api.Test;

/**
 * End to end: ExecuteLoader in its own JVM with the sample loader against MariaDB.
 */
public class ExecuteLoaderTest {

    /**
     * Opens a new connection on each call and closes it, so it sees only what the child JVM
     * committed.
     */
    private static List<Map<String, Object>> members() throws Exception {
        try (DbUtil db = new DbUtilMySQL()) {
            db.connect("jdbc:mysql://localhost:3306/test", "root", "");
            return db.executeQuery("SELECT code FROM sample_member ORDER BY code");
        }
    }

    private static void assertSampleRun(Path dir) throws Exception {
        // Nine data rows with six rejected leave three members, and in code order the second of
        // them is A002.
        assertEquals(3, members().size());
        assertEquals("A002", members().get(1).get("code"));

        // only returns the single file in the folder, or null when there are none or several.
        String apl = Files.readString(LoaderRunner.only(dir.resolve("apl")).toPath());
        assertTrue(apl.startsWith("ローダー名：サンプル会員取込(SampleLoader)\nバッチ開始時刻："), apl);
        assertTrue(apl.contains("エラー(5行目)：コードは必須項目です。"), apl);
        assertTrue(apl.contains("エラー(9行目)：生年月日はyyyy/MM/dd形式の正しい日付ではありません。（入力値：1975/02/30）"), apl);
        assertTrue(apl.contains("エラー(10行目)：コードが重複しています。（コード：A001）"), apl);
        // 9 processed equals 3 accepted plus 6 errors, with no warnings.
        assertTrue(apl.contains("処理対象件数:9, 正常処理件数:3, エラー発生件数:6, 警告発生件数:0\nバッチ終了時刻："), apl);

        // One line per rejected row, in input order: the first is the row with no code and the
        // last is the duplicate code; an empty value is written with no quotes.
        List<String> bad = Files.readAllLines(LoaderRunner.only(dir.resolve("bad")).toPath());
        assertEquals(6, bad.size());
        assertEquals(",\"名無し\",\"20\",\"noname@example.com\",\"2005/01/01\"", bad.get(0));
        assertEquals("\"A001\",\"山田太郎\",\"35\",\"taro2@example.com\",\"1990/04/01\"", bad.get(5));

        assertTrue(Files.readString(dir.resolve("logs/SampleLoader.log")).contains("*** バッチ処理正常終了 ***"));
    }

    @Test
    public void runsLoaderByClassName() throws Exception {
        Path dir = LoaderRunner.workDir();
        assertEquals(0, LoaderRunner.run(dir, "SampleLoader", LoaderRunner.SAMPLE_CSV.toAbsolutePath().toString()));
        assertSampleRun(dir);
    }

    @Test
    public void runsLoaderAsSpringBean() throws Exception {
        Path dir = LoaderRunner.workDir();
        assertEquals(0, LoaderRunner.run(dir, "bean:SampleLoader", LoaderRunner.SAMPLE_CSV.toAbsolutePath().toString()));
        assertSampleRun(dir);
    }

    @Test
    public void secondRunWhileLockedCancels() throws Exception {
        Path dir = LoaderRunner.workDir();
        // The test JVM holds the lock on the loader's lock file for the whole child run.
        try (FileChannel channel = FileChannel.open(dir.resolve("logs/SampleLoader.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                FileLock lock = channel.lock()) {
            // Exit status 2 marks the cancelled run, and no application log is written.
            assertEquals(2, LoaderRunner.run(dir, "SampleLoader", LoaderRunner.SAMPLE_CSV.toAbsolutePath().toString()));
        }
        assertTrue(Files.readString(dir.resolve("logs/SampleLoader.log")).contains("SampleLoaderは既に実行中なので中断します。"));
        assertNull(LoaderRunner.only(dir.resolve("apl")));
    }

    @Test
    public void unknownOrMissingLoaderFails() throws Exception {
        Path dir = LoaderRunner.workDir();
        // Exit status 1 both for a name with no class in the sample package and, below, for a run
        // with no -DexLoader option.
        assertEquals(1, LoaderRunner.run(dir, "NoSuchLoader"));
        assertTrue(Files.readString(dir.resolve("out.txt")).contains("loader クラスが見つかりません。(jp.co.cyvabex.loader.sample.NoSuchLoader)"));

        assertEquals(1, LoaderRunner.run(dir, null));
        assertTrue(Files.readString(dir.resolve("out.txt")).contains("JVM 起動パラメータ -DexLoader で実行するローダー名が指定されていません。"));
    }
}
