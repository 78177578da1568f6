/*
 * Sends one mail by copying the values from a MailUtilProperties onto a ReplacingMail and sending
 * it through the given SMTP host. Optional headers are set only when they are non-null and
 * non-empty, and attachments only when non-null. The body comes either from a template file under
 * the configured template path, with pMailData passed to it, or from plain body text.
 */
package jp.co.cyvabex.loader.mail;

import java.io.IOException;
import java.util.Properties;

import jp.co.cyvabex.dm3.mail.ReplacingMail;
import jp.co.cyvabex.loader.Const;
import jp.co.cyvabex.loader.util.LoadProperties;

/**
 * <pre>
 * メール送信を行う。
 *
 * <b>【 使用手順 】</b>
 *
 * <b>1.</b>
 *     メール送信用プロパティ（{@link jp.co.cyvabex.loader.mail.MailUtilProperties} の実装）を用意する。
 *
 * <b>2.</b>
 *     propertyインスタンスのsetXxxで、必要な値（送信元アドレスなど）をセットする。
 *
 * <b>3.</b>
 *     メール送信用のmailDataを用意する。
 *     ただし、テンプレート処理をしない場合は省略可。
 *
 * <b>4.</b>
 *     静的メソッドの {@link jp.co.cyvabex.loader.mail.MailUtil#sendMail(String, MailUtilProperties, Object)}
 *     を呼び出す。
 *     引数はSMTPサーバ名、メール送信用プロパティ、メール送信用のdataの3つ。
 *
 * <b>【 注意事項 】</b>
 *     sendMailでは DM3の ReplacingMailを使用しています。<br>
 *     テンプレートは loader.properties の mailTemplatePath（未指定時は ./mail/）配下から読み込みます。
 * </pre>
 *
 */
public class MailUtil {

    /**
     * <pre>
     * 引数で渡された内容に従ってメールを送信する。
     * @param smtpServer メール送信で使用するSMTPサーバの名称<br>
     * @param pMailProp  メール用のプロパティ<br>
     * @param pMailData 任意のデータ<br>
     *          テンプレートを使用する場合、この引数のデータを "dataProp" としてテンプレートに渡す<br>
     * @exception IOException メール送信時に問題があった場合発生。
     * </pre>
     *
     */
    public static void sendMail(String smtpServer, MailUtilProperties pMailProp, Object pMailData) throws IOException {
        ReplacingMail mail = new ReplacingMail();
        mail.setUseChgRfcAddress(true);

        // The SMTP host is the only mail session property passed.
        Properties props = new Properties();
        props.setProperty("mail.smtp.host", smtpServer);
        mail.setMailProperties(props);

        // When the From address is null or empty it is not set on the mail.
        if (pMailProp.getFromAddress() != null
        && !pMailProp.getFromAddress().equals("")) {
            mail.setFromAddress(pMailProp.getFromAddress());
        }
        // The To list and the subject are set without any null or empty check, unlike the other
        // fields.
        mail.setToList(pMailProp.getToAddress());
        mail.setSubject(pMailProp.getSubject());

        // The CC and BCC lists are skipped when they are null or an empty collection.
        if (pMailProp.getCcAddress() != null
        && !pMailProp.getCcAddress().isEmpty()) {
            mail.setCcList(pMailProp.getCcAddress());
        }
        if (pMailProp.getBccAddress() != null
        && !pMailProp.getBccAddress().isEmpty()) {
            mail.setBccList(pMailProp.getBccAddress());
        }
        if (pMailProp.getReplyTo() != null
        && !pMailProp.getReplyTo().equals("")) {
            mail.setReplyTo(pMailProp.getReplyTo());
        }
        if (pMailProp.getErrorsTo() != null
        && !pMailProp.getErrorsTo().equals("")) {
            mail.setErrorTo(pMailProp.getErrorsTo());
        }
        if (pMailProp.getReturnPath() != null
        && !pMailProp.getReturnPath().equals("")) {
            mail.setReturnPath(pMailProp.getReturnPath());
        }
        if (pMailProp.getXMailer() != null
        && !pMailProp.getXMailer().equals("")) {
            mail.setXMailer(pMailProp.getXMailer());
        }
        // Attachments are checked only for null, so an empty array or list is still passed on.
        if (pMailProp.getBinFiles() != null) {
            mail.setFiles(pMailProp.getBinFiles());
        }
        if (pMailProp.getDiskFiles() != null) {
            mail.setDiskFiles(pMailProp.getDiskFiles());
        }

        if (pMailProp.getTemplateName() != null
        && !pMailProp.getTemplateName().equals("")) {
            String templatePath = LoadProperties.getProperty(Const.LOADER_PROPERTY,
                Const.MAIL_TEMPLATE_PATH_KEY, "./mail/");
            // The trailing slash lets the template name be appended directly; the default "./mail"
            // plus "notice.xml" gives "./mail/notice.xml".
            if (!templatePath.endsWith("/")) {
                templatePath += "/";
            }
            mail.setMailTemplateXml(templatePath + pMailProp.getTemplateName());
            mail.setParameter("dataProp", pMailData);
        } else {
            // Without a template name, pMailData is not used at all.
            mail.setBodyText(pMailProp.getMailBody());
        }

        // Any IOException from sending goes straight to the caller.
        mail.send();
    }

}
