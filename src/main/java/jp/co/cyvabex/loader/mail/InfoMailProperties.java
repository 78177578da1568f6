package jp.co.cyvabex.loader.mail;

/**
 * <pre>
 * InfoMailUtil用プロパティ
 * </pre>
 *
 */
public class InfoMailProperties extends MailUtilProperties {

    /** ローダー側出力のログファイルを利用するか */
    private boolean useAplLogFile = false;

    /**
     * <pre>
     * useAplLogFileの値を取得する。
     * @return useAplLogFileフラグ
     * </pre>
     */
    public boolean isUseAplLogFile() {
        return useAplLogFile;
    }

    /**
     * <pre>
     * useAplLogFileの値をセットする。
     * @param useAplLogFile useAplLogFileにセットする値
     * </pre>
     *
     */
    public void setUseAplLogFile(boolean useAplLogFile) {
        this.useAplLogFile = useAplLogFile;
    }

    /**
     * <pre>
     * プロパティの値をクリアする。
     * </pre>
     *
     */
    @Override
    public void clear() {
        // The superclass fields are cleared first, and the flag goes back to its initial false, so
        // a reused instance behaves like a new one.
        super.clear();
        useAplLogFile = false;
    }
}
