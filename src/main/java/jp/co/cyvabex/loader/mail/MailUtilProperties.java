/*
 * Holds the settings of one mail for MailUtil: sender, To, CC and BCC lists, reply and bounce
 * headers, X-Mailer, subject, a body given as a template name or as plain text, and attachments
 * taken from memory or from disk, each keyed by the file name shown in the mail. Every field
 * starts as null and is filled through the setters. Lists and maps are stored as the references
 * passed in, not as copies, so later changes the caller makes to them show up here.
 */
package jp.co.cyvabex.loader.mail;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * MailUtil用プロパティ
 * Spring の bean 定義から値を設定して使用する。
 * </pre>
 *
 */
public class MailUtilProperties {

    /** 送信元アドレス */
    private String fromAddress = null;

    /** 送信先アドレス */
    private List<String> toAddress = null;

    /** 件名 */
    private String subject = null;

    /** CCアドレス */
    private List<String> ccAddress = null;

    /** BCCアドレス */
    private List<String> bccAddress = null;

    /** 返信先アドレス */
    private String replyTo = null;

    /** エラー通知先アドレス */
    private String errorsTo = null;

    /** Return-Path */
    private String returnPath = null;

    /** X-Mailer */
    private String xMailer = null;

    /** 添付ファイル（ファイル名：内容） */
    private Map<String, byte[]> binFiles = null;

    /** 添付ファイル（ファイル名：ディスク上のファイル） */
    private Map<String, File> diskFiles = null;

    /** テンプレート名 */
    private String templateName = null;

    /** メール本文（テンプレート未使用時） */
    private String mailBody = null;

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public List<String> getToAddress() {
        return toAddress;
    }

    public void setToAddress(List<String> toAddress) {
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<String> getCcAddress() {
        return ccAddress;
    }

    public void setCcAddress(List<String> ccAddress) {
        this.ccAddress = ccAddress;
    }

    public List<String> getBccAddress() {
        return bccAddress;
    }

    public void setBccAddress(List<String> bccAddress) {
        this.bccAddress = bccAddress;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getErrorsTo() {
        return errorsTo;
    }

    public void setErrorsTo(String errorsTo) {
        this.errorsTo = errorsTo;
    }

    public String getReturnPath() {
        return returnPath;
    }

    /**
     * MailTest shows bounce@localhost arriving as <bounce@localhost> in the Return-Path header.
     */
    public void setReturnPath(String returnPath) {
        this.returnPath = returnPath;
    }

    public String getXMailer() {
        return xMailer;
    }

    /**
     * Sent as the X-Mailer header; MailTest reads the same text back.
     */
    public void setXMailer(String xMailer) {
        this.xMailer = xMailer;
    }

    public Map<String, byte[]> getBinFiles() {
        return binFiles;
    }

    /**
     * The byte arrays are sent as given; MailTest shows the bytes 0 and 0xff arriving unchanged.
     */
    public void setBinFiles(Map<String, byte[]> binFiles) {
        this.binFiles = binFiles;
    }

    public Map<String, File> getDiskFiles() {
        return diskFiles;
    }

    public void setDiskFiles(Map<String, File> diskFiles) {
        this.diskFiles = diskFiles;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getMailBody() {
        return mailBody;
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }

    /**
     * <pre>
     * プロパティの値をクリアする。
     * </pre>
     *
     */
    public void clear() {
        // Returns every field to null, the state of a new instance, so one object can be reused
        // for the next mail with no recipients, headers or attachments left from the last one.
        fromAddress = null;
        toAddress = null;
        subject = null;
        ccAddress = null;
        bccAddress = null;
        replyTo = null;
        errorsTo = null;
        returnPath = null;
        xMailer = null;
        binFiles = null;
        diskFiles = null;
        templateName = null;
        mailBody = null;
    }
}
