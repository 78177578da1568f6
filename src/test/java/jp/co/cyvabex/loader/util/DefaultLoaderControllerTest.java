/*
 * Runs UnitLoader through DefaultLoaderController on a small CSV file. Before each test a fresh
 * temporary folder holding apl and bad subfolders is named in unit.dir, and then
 * applicationContext-unit.xml is loaded. The tests read back the application log from apl and the
 * rejected rows from bad. They check counts, messages with line numbers, a cancel, an exception
 * partway through the file, and the summary left out under @NotSummaryLog. Property overrides are
 * reset after each test.
 */
package jp.co.cyvabex.loader.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jp.co.cyvabex.loader.Const;
import jp.co.cyvabex.loader.ExtStatus;
import jp.co.cyvabex.loader.LoaderStatus;
import jp.co.cyvabex.loader.UnitLoader;
import jp.co.cyvabex.loader.annotation.NotSummaryLog;
import jp.co.cyvabex.loader.mock.TestBeanUtil;
import jp.co.cyvabex.loader.mock.TestPropertyUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DefaultLoaderController with the writers taken from the Spring context.
 */
public class DefaultLoaderControllerTest {

    @NotSummaryLog
    public static class QuietLoader extends UnitLoader {
    }

    private Path dir;

    @BeforeEach
    public void context() throws Exception {
        dir = Files.createTempDirectory("unit");
        Files.createDirectories(dir.resolve("apl"));
        Files.createDirectories(dir.resolve("bad"));
        // unit.dir is set before the context is loaded; the apl and bad folders read below sit
        // under it.
        System.setProperty("unit.dir", dir.toString());
        new TestBeanUtil().loadAppContext(new String[]{"applicationContext-unit.xml"});
    }

    @AfterEach
    public void reset() throws Exception {
        TestPropertyUtil.resetProperty();
    }

    private UnitLoader loader(UnitLoader loader, String... rows) throws Exception {
        Path csv = dir.resolve("in.csv");
        Files.writeString(csv, "key,value\n" + String.join("\n", rows) + "\n");
        loader.setCsvFile(csv.toString());
        return loader;
    }

    /**
     * The folder is fresh for each test, so the first file listed is that run's log.
     */
    private String aplLog() throws Exception {
        try (var files = Files.list(dir.resolve("apl"))) {
            return Files.readString(files.findFirst().get());
        }
    }

    @Test
    public void countsLineNumbersAndTitles() throws Exception {
        LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.LOG_ROOT_PATH_KEY);
        // Prefixing the key with the loader name unit sets that loader's record-count title to 件数,
        // which then starts the summary line below.
        TestPropertyUtil.setPropValue(Const.LOADER_PROPERTY, "unit." + Const.REC_CNT_TITLE_KEY, "件数");
        DefaultLoaderController controller = new DefaultLoaderController();

        // Of these four rows, ng gives one error and warn gives one warning. The warning row still
        // counts as normal, so okCnt is 4 − 1 = 3.
        ExtStatus status = controller.execute(new String[0], loader(new UnitLoader(), "ok,1", "ng,2", "warn,3", "ok,4"), "unit");

        assertEquals(ExtStatus.EXT_SUCCESS, status);
        LoaderStatus loaderStatus = controller.getLoaderStatus();
        assertEquals(List.of(4L, 3L, 1L, 1L), List.of(loaderStatus.getRecCnt(), loaderStatus.getOkCnt(),
                loaderStatus.getNgCnt(), loaderStatus.getWarnCnt()));
        assertEquals(7, loaderStatus.getPostProcessResult());
        assertEquals("単体(unit)", loaderStatus.getDisplayLoaderName());
        assertEquals(List.of("前処理"), loaderStatus.getInfoMsgList().stream().map(m -> m.getMessage()).toList());
        String apl = aplLog();
        assertTrue(apl.contains("情報：前処理\nエラー(3行目)：NG行\n警告(4行目)：警告行\n件数:4, 正常処理件数:3, エラー発生件数:1, 警告発生件数:1\n"), apl);
        try (var files = Files.list(dir.resolve("bad"))) {
            // The rejected row is written to the bad folder with every field quoted.
            assertEquals(List.of("\"ng\",\"2\""), Files.readAllLines(files.findFirst().get()));
        }
    }

    @Test
    public void cancelFromPreProcess() throws Exception {
        UnitLoader loader = loader(new UnitLoader(), "ok,1");
        // The cancel is raised in the pre-process step, so no record is counted and the log ends
        // with the cancel line and the end time.
        loader.setCancel(true);
        DefaultLoaderController controller = new DefaultLoaderController();

        assertEquals(ExtStatus.EXT_CANCEL, controller.execute(new String[0], loader, "unit"));
        assertEquals(0, controller.getLoaderStatus().getRecCnt());
        assertTrue(aplLog().contains("情報：前処理\n処理がキャンセルされました\nバッチ終了時刻："), aplLog());
    }

    @Test
    public void exceptionMidFileStopsWithoutSummary() throws Exception {
        DefaultLoaderController controller = new DefaultLoaderController();

        // The IllegalStateException is expected to come straight out of execute.
        assertThrows(IllegalStateException.class,
                () -> controller.execute(new String[0], loader(new UnitLoader(), "ok,1", "boom,2", "ok,3"), "unit"));

        assertFalse(controller.getLoaderStatus().isUseSummary());
        String apl = aplLog();
        // The 3 in the message is boom's line in the file, counting the header, not its record
        // number 2.
        assertTrue(apl.contains("3件目のレコードでシステムエラーが発生しました。\nバッチ処理を中断します。 (エラー：boom)\nバッチ終了時刻："), apl);
        // No summary line is written after the interruption.
        assertFalse(apl.contains("処理対象件数"), apl);
    }

    @Test
    public void notSummaryLogWritesNoSummary() throws Exception {
        DefaultLoaderController controller = new DefaultLoaderController();

        assertEquals(ExtStatus.EXT_SUCCESS, controller.execute(new String[0], loader(new QuietLoader(), "ok,1"), "unit"));

        // Counting still happens; only the summary is left out of the log.
        assertEquals(1, controller.getLoaderStatus().getOkCnt());
        assertFalse(controller.getLoaderStatus().isUseSummary());
        assertFalse(aplLog().contains("処理対象件数"), aplLog());
    }
}
