/*
 * End states of a loader run, each pairing the process exit code returned by mainProc with the
 * message logged at the end and used in the information mail.
 */
package jp.co.cyvabex.loader;

/**
 * Loaderクラスの終了ステータス
 *
 */
public enum ExtStatus {
    EXT_SUCCESS(0, "バッチ処理正常終了"),
    EXT_ERROR(1, "バッチ処理異常終了"),
    EXT_CANCEL(2, "バッチ処理キャンセル終了");

    /** 終了コード */
    private int status;

    /** ログメッセージ */
    private String statusMsg;

    /**
     * コンストラクタ
     * @param status 終了コード
     * @param statusMsg ステータスメッセージ
     */
    ExtStatus(int status, String statusMsg)  {
        this.status = status;
        this.statusMsg = statusMsg;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMsg;
    }
}
