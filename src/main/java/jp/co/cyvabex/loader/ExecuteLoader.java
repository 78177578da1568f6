/*
 * Command-line entry point that runs one loader and returns a process exit code. mainProc takes
 * the loader name from LoaderFactory, creates the loader and moves logging to a per-loader file.
 * execute then runs it under a lock through DefaultLoaderController. Each outcome is recorded in
 * the static loaderStatusMap, keyed by loader name in insertion order, and the mail methods read
 * that map afterwards. On any Throwable, mainProc records an error status, then sends the error
 * mail and the information mail, each in its own try. It finishes with exit code 1.
 */
package jp.co.cyvabex.loader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.cyvabex.loader.lock.LockManager;
import jp.co.cyvabex.loader.lock.NullLockManager;
import jp.co.cyvabex.loader.mail.InfoMailProperties;
import jp.co.cyvabex.loader.mail.MailUtil;
import jp.co.cyvabex.loader.mail.MailUtilProperties;
import jp.co.cyvabex.loader.util.BeanUtil;
import jp.co.cyvabex.loader.util.DefaultLoaderController;
import jp.co.cyvabex.loader.util.LoadProperties;
import jp.co.cyvabex.loader.util.LoaderController;
import jp.co.cyvabex.loader.util.LoaderFactory;
import jp.co.cyvabex.loader.util.LogRotateUtil;
import jp.co.cyvabex.loader.util.StackTrace;
import jp.co.cyvabex.loader.validation.MessageInfo;
import jp.co.cyvabex.loader.validation.MessageLevel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * ローダー 実行クラス
 *
 */
public class ExecuteLoader {
    /** ログ */
    private static Log log = LogFactory.getLog(ExecuteLoader.class);

    /** ローダー状態格納マップキー：ローダー名 */
    private static Map<String, LoaderStatus> loaderStatusMap = new LinkedHashMap<>();

    public static void main(String[] args) {
        ExecuteLoader executer = new ExecuteLoader();
        // The exit code is 0, 1 or 2, taken from the ExtStatus values.
        System.exit(executer.mainProc(args));
    }

    private <K,V> int mainProc(String [] args) {
        String loaderName =  null;
        String displayLoaderName = null;
        ExtStatus status = ExtStatus.EXT_ERROR;

        try {
            loaderName = LoaderFactory.getLoaderName();
            // A null name is thrown into the catch below, so the error status is recorded and the
            // error mails run with a null loader name.
            if (loaderName == null) {
                throw new RuntimeException("JVM 起動パラメータ -DexLoader で実行するローダー名が指定されていません。");
            }

            // The loader is closed before the information mail is built; an exception from close
            // skips the normal mail and goes to the catch.
            try (Loader<K,V> loader = LoaderFactory.createLoader(loaderName)) {
                // The log is redirected only after the loader has been created, so messages logged
                // during creation stay in the previous log file.
                changeLogFileName(loaderName);
                displayLoaderName = loader.getDisplayLoaderName();
                log.info("*** バッチ処理開始 ***");
                status = execute(args, loader, loaderName);
            }
            sendInfoMail(loaderName, displayLoaderName, status);
            log.info("*** " + status.getStatusMessage() + " ***\n");
        } catch (Throwable e) {
            log.error(StackTrace.getString(e));
            // This replaces any status the controller stored for this name with one holding only
            // the error message.
            setErrorStatus(loaderName, displayLoaderName, new MessageInfo(MessageLevel.ERROR, e.getMessage()));
            try {
                sendErrorMail(loaderName, e);
            } catch (Throwable ex) {
                log.error("Error mail send error.");
                log.error(StackTrace.getString(ex));
            }
            try {
                // The status passed here stays EXT_ERROR unless execute had already returned
                // before the failure.
                sendInfoMail(loaderName, displayLoaderName, status);
            } catch (Throwable ex) {
                log.error("Information mail send error.");
                log.error(StackTrace.getString(ex));
            }
            log.error("*** " + ExtStatus.EXT_ERROR.getStatusMessage() + " ***\n");
            // The exit code is forced to 1 even when execute had returned a different status.
            status = ExtStatus.EXT_ERROR;
        }
        return status.getStatus();
    }

    private <K,V> ExtStatus execute(String [] args, Loader<K,V> loader, String loaderName) throws Exception {
        // The lock manager is closed on every path out of this block, including the cancel return.
        try (LockManager lockObj = getLockManager(loaderName)) {
            try{
                // Only a RuntimeException from lock() is treated as a cancel, which records a
                // warning and gives exit code 2; any other exception reaches mainProc's catch.
                lockObj.lock();
            } catch (RuntimeException e) {
                log.warn(StackTrace.getString(e));
                setErrorStatus(loaderName, loader.getDisplayLoaderName(), new MessageInfo(MessageLevel.WARN, e.getMessage()));
                return ExtStatus.EXT_CANCEL;
            }
            LoaderController controller = new DefaultLoaderController();
            ExtStatus status = controller.execute(args, loader, loaderName);
            setLoaderStatus(loaderName, controller.getLoaderStatus());
            return status;
        }
    }

    /**
     * The new status has zero counters, so only the message and the display name reach the mail.
     */
    private void setErrorStatus(String loaderName, String displayLoaderName, MessageInfo msg) {
        LoaderStatus loaderStatus = new LoaderStatus();
        loaderStatus.addInfoMsg(msg);
        loaderStatus.setDisplayLoaderName(displayLoaderName);
        setLoaderStatus(loaderName, loaderStatus);
    }

    /**
     * ローダー状態を登録する。
     *
     * @param loaderName ローダー名
     * @param status ローダー状態
     */
    public static synchronized void setLoaderStatus(String loaderName, LoaderStatus status) {
        // A repeated loader name replaces the old status but keeps its original position in the
        // LinkedHashMap.
        loaderStatusMap.put(loaderName, status);
    }

    /**
     * アプリケーションログの切り替えを行う。
     * @param loaderName ローダー名(ログファイル名に使用)
     * @throws IOException
     */
    private void changeLogFileName(String loaderName) throws IOException {
        if (loaderName == null) return;

        String logPath = LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.LOG_ROOT_PATH_KEY);
        // An empty logRootPath puts the file in the working directory; with logRootPath "logs" and
        // loader "abc" the path becomes "logs/abc.log".
        if (logPath.length() == 0) {
            logPath = System.getProperty("user.dir") + "/" + loaderName + ".log";
        } else {
            if (!logPath.endsWith("/")) {
                logPath += "/";
            }
            logPath += loaderName + ".log";
        }

        Logger rootlog = Logger.getRootLogger();
        // This expects the root logger to have an appender named FILE that is a FileAppender.
        FileAppender appender = (FileAppender)rootlog.getAppender("FILE");
        // The existing file is rotated before the appender is pointed at it; activateOptions then
        // reopens the appender on the new path.
        LogRotateUtil.rotate(appender, logPath);

        appender.setFile(logPath);
        appender.activateOptions();
    }

    /**
     * ロックマネージャを生成する。
     * @return ロックマネージャクラス
     * @throws IOException プロパティアクセスエラー
     */
    private LockManager getLockManager(String loader) throws IOException {
        // Without a lockManager property, the bean id "lockManager" is used.
        String beanId = LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.LOCK_MANAGER_KEY, Const.LOCK_MANAGER_KEY);
        LockManager lock = (LockManager)BeanUtil.getInstance().getPrivateBean(loader, beanId);

        // Using NullLockManager here lets execute call lock and close the same way whether or not
        // a lock is configured.
        if (lock == null) {
            log.info("LockManager is not used.");
            lock = new NullLockManager();
        } else {
            log.info("LockManager is " + lock.getClass().getSimpleName());
        }
        lock.setLockName(loader);
        return lock;
    }

    /**
     * 情報メールを送信する。
     * @param loaderName ローダー名
     * @param displayLoaderName 表示用ローダー名
     * @param status 終了ステータス
     */
    protected void sendInfoMail(String loaderName, String displayLoaderName, ExtStatus status) {
        log.debug("sendInfomail() start.");
        try {
            // Without a template bean for this loader the mail is skipped, which is not treated as
            // an error.
            String templateId = LoadProperties.getPrivateProperty(loaderName, Const.LOADER_PROPERTY, Const.INFO_MAIL_TEMPLATE_KEY, Const.INFO_MAIL_TEMPLATE_KEY);
            InfoMailProperties prop = (InfoMailProperties)BeanUtil.getInstance().getPrivateBean(loaderName, templateId);
            if (prop == null) {
                log.info("Info mail send was canceled. (template not found.)");
                return;
            }

            // メール本文埋め込み用のパラメータを生成
            Map<String, Object> mailDataMap = new HashMap<>();
            mailDataMap.put("loaderName", loaderName);
            // For example, display name "Daily" and loader "abc" give "Daily(abc)".
            if (displayLoaderName == null || displayLoaderName.length() == 0) {
                // プロパティで表示用のローダー名が定義されていない場合はローダー名を表示する。
                mailDataMap.put("displayLoaderName", loaderName);
            } else {
                // 表示用のローダー名の後ろに括弧付きでローダー名も表示する。
                mailDataMap.put("displayLoaderName", displayLoaderName + "(" + loaderName + ")");
            }

            Date sysDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            mailDataMap.put("sysDate", dateFormat.format(sysDate));
            // The whole map is passed, so the template can show every loader status recorded so
            // far.
            mailDataMap.put("loaderStatus", loaderStatusMap);
            mailDataMap.put("statusMsg", getInfoStatusMsg(loaderName, status));
            mailDataMap.put("status", String.valueOf(status.getStatus()));

            // 送信用ファイルデータを設定する（メール本文埋め込みだけの場合は不要）
            if (prop.isUseAplLogFile()) {
                // Only application log files that exist and are not empty are attached.
                Map<String, File> files = getExistFiles(loaderStatusMap);
                prop.setDiskFiles(files);
            }

            sendMail(prop, mailDataMap);
            log.debug("sendInfomail() end.");
        } catch (IOException ex) {
            log.warn(StackTrace.getString(ex));
        }
    }

    /**
     * インフォーメーションメールのバッチ終了ステータスメッセージを取得する。
     *
     * @param loaderName ローダー名
     * @param status バッチ終了ステータス
     * @return ステータスメッセージ
     * @throws IOException
     */
    protected String getInfoStatusMsg(String loaderName, ExtStatus status) throws IOException {
        // Any value other than "detail", including the default, returns the status message
        // unchanged.
        String msgType = LoadProperties.getPrivateProperty(loaderName, Const.LOADER_PROPERTY, Const.INFO_MAIL_STATUS_MSG_TYPE, "default");
        if (msgType.equals("detail")) {
            if (status != ExtStatus.EXT_SUCCESS) {
                // エラーや処理キャンセルの場合は必ずそのままの終了ステータスメッセージとする。
                return status.getStatusMessage();
            }
            String resultMsg = ExtStatus.EXT_SUCCESS.getStatusMessage();

            // 終了ステータスの判定をサマリ出力しているもの(loaderStatusMap)から判定する。
            for(Entry<String, LoaderStatus> entry: loaderStatusMap.entrySet()) {
                LoaderStatus loaderStatus = entry.getValue();
                if (loaderStatus.getNgCnt() > 0) {
                    // NGが１件でもあるなら、エラーありと判定する。
                    return Const.INFO_MAIL_STATUS_ERR;
                }
                if (loaderStatus.getWarnCnt() > 0) {
                    // NG件数がなくても警告件数が１件でもあるなら、警告ありと判定する。
                    resultMsg = Const.INFO_MAIL_STATUS_WARN;
                }
            }
            return resultMsg;
        } else {
            return status.getStatusMessage();
        }
    }

    /**
     * エラーメールを送信する。
     *
     * @param loaderName ローダー名
     * @param e 発生例外
     */
    protected void sendErrorMail(String loaderName, Throwable e) {
        log.debug("sendErrorMail() start.");
        try {
            String templateId = LoadProperties.getPrivateProperty(loaderName, Const.LOADER_PROPERTY, Const.ERR_MAIL_TEMPLATE_KEY, Const.ERR_MAIL_TEMPLATE_KEY);
            MailUtilProperties prop = (MailUtilProperties)BeanUtil.getInstance().getPrivateBean(loaderName, templateId);
            if (prop == null) {
                log.info("Error mail send was canceled. (template not found.)");
                return;
            }

            // メール本文埋め込み用のパラメータを生成
            Map<String, Object> mailDataMap = new HashMap<>();
            mailDataMap.put("loaderName", loaderName);

            Date sysDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            mailDataMap.put("sysDate", dateFormat.format(sysDate));
            // The full stack trace of the failure goes into the mail body.
            mailDataMap.put("stacktrace", StackTrace.getString(e));

            sendMail(prop, mailDataMap);
            log.debug("sendErrorMail() end.");
        } catch (IOException e1) {
            log.warn(StackTrace.getString(e1));
        }
    }

    /**
     * メールを送信する。
     *
     * @param mailProp 送信メールプロパティ
     * @param mailData メール本文埋め込み用のデータ
     */
    private void sendMail(MailUtilProperties mailProp, Map<String, Object> mailData) {
        try {
            String smtp = LoadProperties.getProperty(Const.LOADER_PROPERTY, Const.SMTP_SERVER_KEY);
            // A missing or empty smtpServer skips sending for both mail types.
            if (smtp == null || smtp.length() == 0) {
                log.info("Error mail send was canceled. (smtp setting not found.)");
                return;
            }
            MailUtil.sendMail(smtp, mailProp, mailData);
        } catch (Exception e) {
            log.error(StackTrace.getString(e));
        }
    }

    /**
     * 取得したローダーのログファイル群から存在するもののみを抽出する。
     *
     * @param statusMap ローダー名:ローダー状態サマリマップ
     * @return ディスクファイルマップ
     */
    private Map<String, File> getExistFiles(Map<String, LoaderStatus> statusMap) {
        // Attachments are keyed by bare file name, so two loaders whose log files share a name
        // keep only the later one.
        Map<String, File> resultMap = new HashMap<>();
        for (Entry<String, LoaderStatus> entry: statusMap.entrySet()) {

            String fileName = entry.getValue().getAplLogFileName();
            if (fileName == null) continue;

            File file = new File(fileName);
            if (file.exists() && file.length() > 0) {
                resultMap.put(file.getName(), file);
            }

        }
        return resultMap;
    }
}
