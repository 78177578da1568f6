/*
 * Checks the mails the loader sends, against a GreenMail SMTP server that is started before each
 * test and stopped after it. Two tests run the sample loader in a child JVM, with the mail
 * templates copied into its working folder, and inspect the info mail and the error mail. The
 * other tests call ExecuteLoader and MailUtil in this JVM with properties overridden through
 * TestPropertyUtil. The overrides are undone after each test, and the static loader status map,
 * reached by reflection, is cleared around the test that fills it.
 */
package jp.co.cyvabex.loader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import jp.co.cyvabex.loader.mail.MailUtil;
import jp.co.cyvabex.loader.mail.MailUtilProperties;
import jp.co.cyvabex.loader.mock.TestBeanUtil;
import jp.co.cyvabex.loader.mock.TestPropertyUtil;
import jp.co.cyvabex.loader.util.LoadProperties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The info mail and the error mail through an SMTP server on 127.0.0.1:25.
 */
public class MailTest {

    private GreenMail greenMail;

    @BeforeEach
    public void start() {
        // Listening on port 25 lets calls that name localhost as the SMTP server reach this
        // server.
        greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
    }

    @AfterEach
    public void stop() throws Exception {
        greenMail.stop();
        // Undoes the setPropValue overrides so that they do not carry into later tests.
        TestPropertyUtil.resetProperty();
    }

    /**
     * The copies go into a mail folder inside the new work folder, which is the working directory
     * of the child JVM.
     */
    private static Path workDirWithTemplates() throws Exception {
        Path dir = LoaderRunner.workDir();
        Files.createDirectories(dir.resolve("mail"));
        for (String name : new String[]{"infoMail.xml", "errMail.xml"}) {
            Files.copy(Path.of("mail", name), dir.resolve("mail").resolve(name));
        }
        return dir;
    }

    private static String text(MimeMessage message) throws Exception {
        // Assumes a multipart message and returns its first part, the text body, as a String.
        return (String) ((Multipart) message.getContent()).getBodyPart(0).getContent();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, LoaderStatus> statusMap() throws Exception {
        // loaderStatusMap is a static field of ExecuteLoader, so its entries outlive a single
        // ExecuteLoader and a single test.
        Field field = ExecuteLoader.class.getDeclaredField("loaderStatusMap");
        field.setAccessible(true);
        return (Map<String, LoaderStatus>) field.get(null);
    }

    @Test
    public void runSendsInfoMailWithAplLog() throws Exception {
        Path dir = workDirWithTemplates();
        assertEquals(0, LoaderRunner.run(dir, "SampleLoader", LoaderRunner.SAMPLE_CSV.toAbsolutePath().toString()));

        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertEquals(1, messages.length);
        MimeMessage info = messages[0];
        assertEquals("[バッチ処理正常終了] サンプル会員取込(SampleLoader)", info.getSubject());
        assertEquals("admin@localhost", info.getRecipients(Message.RecipientType.TO)[0].toString());
        String body = text(info);
        assertTrue(body.contains("終了ステータス：バッチ処理正常終了"), body);
        assertTrue(body.contains("  処理対象件数：9\n  正常処理件数：3\n  エラー発生件数：6\n  警告発生件数：0\n  情報：3件を登録しました。"), body);

        Multipart parts = (Multipart) info.getContent();
        // The application log is attached as the second part, under the name of the file in apl.
        assertEquals(LoaderRunner.only(dir.resolve("apl")).getName(), parts.getBodyPart(1).getFileName());
        String apl = new String(parts.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8");
        assertTrue(apl.contains("エラー(5行目)：コードは必須項目です。"), apl);
    }

    @Test
    public void failingLoaderSendsErrorMailAndInfoMail() throws Exception {
        Path dir = workDirWithTemplates();
        // no-such.csv does not exist in the work folder, so opening the reader fails and the run
        // exits with status 1.
        assertEquals(1, LoaderRunner.run(dir, "SampleLoader", "no-such.csv"));
        assertTrue(Files.readString(dir.resolve("logs/SampleLoader.log")).contains("バッチ処理を中断します。 (エラー：no-such.csv"));

        MimeMessage[] messages = greenMail.getReceivedMessages();
        // The error mail with the exception and its stack trace comes first, then the info mail
        // for the abnormal end.
        assertEquals(2, messages.length);
        assertEquals("[エラー] SampleLoader", messages[0].getSubject());
        assertTrue(text(messages[0]).contains("java.io.FileNotFoundException: no-such.csv"), text(messages[0]));
        assertTrue(text(messages[0]).contains("at jp.co.cyvabex.loader.reader.CsvDataReader.open"));
        assertEquals("[バッチ処理異常終了] サンプル会員取込(SampleLoader)", messages[1].getSubject());
        assertTrue(text(messages[1]).contains("エラー：no-such.csv (No such file or directory)"), text(messages[1]));
    }

    @Test
    public void detailStatusMessage() throws Exception {
        LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.SMTP_SERVER_KEY);
        TestPropertyUtil.setPropValue(Const.LOADER_PROPERTY, Const.INFO_MAIL_STATUS_MSG_TYPE, "detail");
        statusMap().clear();
        ExecuteLoader executer = new ExecuteLoader();

        LoaderStatus first = new LoaderStatus();
        ExecuteLoader.setLoaderStatus("first", first);
        // Trace with the detail type: with no counts the text is the normal end; one warning on
        // first gives 警告あり; an NG count on the second loader turns first's text into エラーあり as
        // well, so every loader in the map counts and errors outrank warnings; EXT_CANCEL gives
        // the cancel text whatever the counts.
        assertEquals("バッチ処理正常終了", executer.getInfoStatusMsg("first", ExtStatus.EXT_SUCCESS));
        first.incWarnCnt();
        assertEquals("警告あり", executer.getInfoStatusMsg("first", ExtStatus.EXT_SUCCESS));
        LoaderStatus second = new LoaderStatus();
        second.incNgCnt();
        ExecuteLoader.setLoaderStatus("second", second);
        assertEquals("エラーあり", executer.getInfoStatusMsg("first", ExtStatus.EXT_SUCCESS));
        assertEquals("バッチ処理キャンセル終了", executer.getInfoStatusMsg("first", ExtStatus.EXT_CANCEL));

        TestPropertyUtil.setPropValue(Const.LOADER_PROPERTY, Const.INFO_MAIL_STATUS_MSG_TYPE, "default");
        // With default the counts are ignored and success gives the normal end text.
        assertEquals("バッチ処理正常終了", executer.getInfoStatusMsg("first", ExtStatus.EXT_SUCCESS));
        statusMap().clear();
    }

    @Test
    public void emptySmtpServerSendsNoMail() throws Exception {
        new TestBeanUtil().loadAppContext(new String[]{"applicationContext.xml", "applicationContext-SampleLoader.xml"});
        LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.SMTP_SERVER_KEY);
        TestPropertyUtil.setPropValue(Const.LOADER_PROPERTY, Const.SMTP_SERVER_KEY, "");
        // An empty SMTP server setting sends no mail.
        new ExecuteLoader().sendInfoMail("SampleLoader", null, ExtStatus.EXT_SUCCESS);
        assertEquals(0, greenMail.getReceivedMessages().length);

        TestPropertyUtil.setPropValue(Const.LOADER_PROPERTY, Const.SMTP_SERVER_KEY, "localhost");
        new ExecuteLoader().sendInfoMail("SampleLoader", null, ExtStatus.EXT_SUCCESS);
        assertEquals(1, greenMail.getReceivedMessages().length);
        // The subject shows only the name passed in, not the display name that a full run adds.
        assertEquals("[バッチ処理正常終了] SampleLoader", greenMail.getReceivedMessages()[0].getSubject());
    }

    @Test
    public void plainBodyWithHeadersAndAttachment() throws Exception {
        MailUtilProperties prop = new MailUtilProperties();
        prop.setFromAddress("loader@localhost");
        prop.setToAddress(List.of("taro..yamada@localhost"));
        prop.setCcAddress(List.of("cc@localhost"));
        prop.setBccAddress(List.of("bcc@localhost"));
        prop.setReplyTo("reply@localhost");
        prop.setErrorsTo("errors@localhost");
        prop.setReturnPath("bounce@localhost");
        prop.setXMailer("loader");
        prop.setSubject("件名");
        prop.setMailBody("本文です。");
        // The bytes 0 and 0xff check that the attachment passes through as binary, unchanged.
        byte[] bytes = {0, 1, 2, (byte) 0xff};
        prop.setBinFiles(Map.of("データ.bin", bytes));
        MailUtil.sendMail("localhost", prop, null);

        MimeMessage[] messages = greenMail.getReceivedMessages();
        // The To, CC and BCC recipients each receive a copy, which gives three received messages.
        assertEquals(3, messages.length);
        MimeMessage message = messages[0];
        assertEquals("件名", message.getSubject());
        // A local part with two dots in a row comes out quoted in the To header.
        assertEquals("<\"taro..yamada\"@localhost>", message.getHeader("To")[0]);
        assertEquals("cc@localhost", message.getRecipients(Message.RecipientType.CC)[0].toString());
        // BCC recipients are left out of the headers.
        assertNull(message.getRecipients(Message.RecipientType.BCC));
        assertEquals("reply@localhost", message.getReplyTo()[0].toString());
        assertEquals("errors@localhost", message.getHeader("Errors-To")[0]);
        assertEquals("<bounce@localhost>", message.getHeader("Return-Path")[0]);
        assertEquals("loader", message.getHeader("X-Mailer")[0]);
        assertEquals("本文です。", text(message));
        Multipart parts = (Multipart) message.getContent();
        // The non-ASCII file name is MIME-encoded in the header, hence decodeText.
        assertEquals("データ.bin", javax.mail.internet.MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
        assertArrayEquals(bytes, parts.getBodyPart(1).getInputStream().readAllBytes());
    }
}
