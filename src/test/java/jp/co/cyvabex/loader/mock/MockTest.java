/*
 * Exercises the mock helpers. TestPropertyUtil overrides a value of loader.properties as read
 * through LoadProperties and later resets it. TestBeanUtil loads a Spring context whose beans for
 * each loader are returned by BeanUtil. TestFileUtil finds a file by its suffix and reads its
 * lines in a given charset.
 */
package jp.co.cyvabex.loader.mock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jp.co.cyvabex.loader.util.BeanUtil;
import jp.co.cyvabex.loader.util.LoadProperties;

import org.junit.jupiter.api.Test;

/**
 * The test helpers of mock/.
 */
public class MockTest {

    @Test
    public void propertyAndBeanHelpers() throws Exception {
        LoadProperties.getProperty("loader.properties", "smtpServer");
        TestPropertyUtil.setPropValue("loader.properties", "smtpServer", "mail.test");
        assertEquals("mail.test", LoadProperties.getProperty("loader.properties", "smtpServer"));
        // Keys that were not overridden still return their values from the file.
        assertEquals("./logs", LoadProperties.getProperty("loader.properties", "logRootPath"));
        // After the reset, smtpServer returns its value from the file, localhost, again.
        TestPropertyUtil.resetProperty();
        assertEquals("localhost", LoadProperties.getProperty("loader.properties", "smtpServer"));

        new TestBeanUtil().loadAppContext(new String[]{"applicationContext-SampleLoader.xml"});
        // The bean is looked up by loader name and bean name; a loader name with no configured
        // bean, such as Other, gives null instead of an exception.
        assertEquals("DefaultAplLogWriter", BeanUtil.getInstance().getPrivateBean("SampleLoader", "aplLogWriter").getClass().getSimpleName());
        assertNull(BeanUtil.getInstance().getPrivateBean("Other", "aplLogWriter"));
    }

    @Test
    public void fileHelpers() throws Exception {
        Path dir = Files.createTempDirectory("mock");
        // The two lines are separated by CRLF and written in Shift_JIS; getFileData is expected to
        // return them without their line ends.
        Files.write(dir.resolve("a.bad"), "一行目\r\n二行目".getBytes(Charset.forName("Shift_JIS")));
        Files.createFile(dir.resolve("b.log"));

        assertEquals("a.bad", TestFileUtil.getFileFromPath(dir.toString(), ".bad").getName());
        // When no file has the suffix, the result is null.
        assertNull(TestFileUtil.getFileFromPath(dir.toString(), ".csv"));
        assertEquals(List.of("一行目", "二行目"), TestFileUtil.getFileData(dir.resolve("a.bad").toFile(), "Shift_JIS"));
    }
}
