/*
 * Shared string constants: the name of the loader properties file, the keys read from it, and the
 * two status texts for the information mail. ExecuteLoader reads these keys through
 * LoadProperties. Several keys, such as lockManager, errMailTemplate and infoMailTemplate, also
 * serve as the default bean id when the property is absent.
 */
package jp.co.cyvabex.loader;

public class Const {
    public static final String LOADER_PROPERTY      = "loader.properties";
    public static final String SPRING_CONTEXT_KEY   = "springContext";
    public static final String LOADER_SYSPROP_KEY   = "exLoader";
    public static final String BEAN_PREFIX          = "bean:";

    public static final String LOG_ROOT_PATH_KEY    = "logRootPath";
    public static final String LOADER_PACKAGE_KEY   = "loaderPackage";
    public static final String LOCK_MANAGER_KEY     = "lockManager";
    public static final String DATA_FILTER_KEY      = "dataFilter";
    public static final String BAD_FILE_WRITER_KEY  = "badFileWriter";
    public static final String APL_LOG_WRITER_KEY   = "aplLogWriter";
    public static final String REC_CNT_TITLE_KEY    = "recCntTitle";
    public static final String OK_CNT_TITLE_KEY     = "okCntTitle";
    public static final String NG_CNT_TITLE_KEY     = "ngCntTitle";
    public static final String WARN_CNT_TITLE_KEY   = "warnCntTitle";
    public static final String SMTP_SERVER_KEY      = "smtpServer";
    public static final String ERR_MAIL_TEMPLATE_KEY = "errMailTemplate";
    public static final String INFO_MAIL_TEMPLATE_KEY = "infoMailTemplate";
    /**
     * A per-loader value of "detail" makes getInfoStatusMsg judge a successful run from the
     * recorded NG and warning counts.
     */
    public static final String INFO_MAIL_STATUS_MSG_TYPE = "infoMailStatusMsgType";

    /**
     * Returned as soon as any recorded loader has an NG count above zero.
     */
    public static final String INFO_MAIL_STATUS_ERR  = "エラーあり";
    /**
     * Returned when warnings exist but no loader has an NG count.
     */
    public static final String INFO_MAIL_STATUS_WARN = "警告あり";

    public static final String MAIL_TEMPLATE_PATH_KEY = "mailTemplatePath";
}
