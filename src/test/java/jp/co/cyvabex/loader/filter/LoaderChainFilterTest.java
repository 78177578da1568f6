/*
 * Runs chains of LoaderChainFilter links over the loader beans okLoader and cancelLoader from
 * applicationContext-unit.xml. Before each test the context is loaded with exLoader set to
 * bean:chain and unit.dir pointing at a fresh temporary folder. Each link runs its named loader
 * and adds one MessageInfo to the shared list. preProcess returns whether the chain went on to its
 * end. The tests compare the levels and texts of those messages, in order, for success, for a
 * cancel with and without cancelExecute, and for a controller that returns EXT_ERROR.
 */
package jp.co.cyvabex.loader.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyvabex.loader.ExtStatus;
import jp.co.cyvabex.loader.Loader;
import jp.co.cyvabex.loader.UnitLoader;
import jp.co.cyvabex.loader.mock.TestBeanUtil;
import jp.co.cyvabex.loader.util.DefaultLoaderController;
import jp.co.cyvabex.loader.validation.MessageInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A chain of child loaders taken from the Spring context, as in a -DexLoader=bean: run.
 */
public class LoaderChainFilterTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty each time; it is
     * cleared by hand only between the two halves of one test.
     */
    private List<MessageInfo> messages = new ArrayList<>();

    @BeforeEach
    public void context() throws Exception {
        System.setProperty("exLoader", "bean:chain");
        // The temporary folder gets an apl subfolder, and getParent turns the path back into that
        // temporary folder, so unit.dir names a folder that already holds apl.
        System.setProperty("unit.dir", Files.createDirectories(Files.createTempDirectory("chain").resolve("apl")).getParent().toString());
        new TestBeanUtil().loadAppContext(new String[]{"applicationContext-unit.xml"});
    }

    @AfterEach
    public void clear() {
        // Only exLoader is cleared here; unit.dir stays set until the next test overwrites it.
        System.clearProperty("exLoader");
    }

    /**
     * A null next makes this link the last one in the chain.
     */
    private static LoaderChainFilter<Integer, String> link(String loaderName, LoaderChainFilter<Integer, String> next) {
        LoaderChainFilter<Integer, String> filter = new LoaderChainFilter<>();
        filter.setLoaderName(loaderName);
        filter.setLoaderChainFilter(next);
        return filter;
    }

    /**
     * Joining level and text lets a single assertion check order, level and wording together.
     */
    private List<String> texts() {
        return messages.stream().map(m -> m.getLevel() + ":" + m.getMessage()).toList();
    }

    @Test
    public void runsEachLinkInTurn() throws Exception {
        assertTrue(link("okLoader", link("okLoader", null)).preProcess(new String[0], messages));
        assertEquals(List.of("INFO:単体(okLoader)は正常終了しました。", "INFO:単体(okLoader)は正常終了しました。"), texts());
    }

    @Test
    public void cancelStopsChainUnlessCancelExecute() throws Exception {
        // cancelLoader comes first, so the chain stops there: okLoader never reports, the only
        // message is one WARN, and the result is false.
        assertFalse(link("cancelLoader", link("okLoader", null)).preProcess(new String[0], messages));
        assertEquals(List.of("WARN:単体(cancelLoader)の処理がキャンセルされました。"), texts());

        messages.clear();
        LoaderChainFilter<Integer, String> going = link("cancelLoader", link("okLoader", null));
        // With cancelExecute set, the same cancel is reported as a normal INFO end and the next
        // link still runs.
        going.setCancelExecute(true);
        assertTrue(going.preProcess(new String[0], messages));
        assertEquals(List.of("INFO:単体(cancelLoader)は正常終了しました。", "INFO:単体(okLoader)は正常終了しました。"), texts());
    }

    @Test
    public void errorThrowsAndSetLoaderIsRefused() throws Exception {
        LoaderChainFilter<Integer, String> failing = link("okLoader", link("okLoader", null));
        // This controller returns EXT_ERROR for every loader without running it.
        failing.setLoaderController(new DefaultLoaderController() {
            @Override
            public <K, V> ExtStatus execute(String[] args, Loader<K, V> loader, String loaderName) {
                return ExtStatus.EXT_ERROR;
            }
        });
        // The error is thrown at the first link, and exactly one ERROR message is recorded, so the
        // second link is never reached.
        RuntimeException e = assertThrows(RuntimeException.class, () -> failing.preProcess(new String[0], messages));
        assertEquals("単体(okLoader) 実行時にEXT_ERROR が復帰されました。", e.getMessage());
        assertEquals(List.of("ERROR:単体(okLoader) 実行時にEXT_ERROR が復帰されました。"), texts());

        // The test expects setLoader to be refused even with a plain UnitLoader.
        assertThrows(RuntimeException.class, () -> failing.setLoader(new UnitLoader()));
    }
}
