package jp.co.cyvabex.loader;

import java.util.List;
import java.util.Map;

import jp.co.cyvabex.loader.reader.DataReader;
import jp.co.cyvabex.loader.validation.MessageInfo;

/**
 * AutoCloseable so that ExecuteLoader closes it with try-with-resources after the run and before
 * the info mail.
 */
public interface Loader<K, V> extends AutoCloseable {

    /**
     * This may be null or empty. The info mail then shows the loader name alone; otherwise it
     * shows this name followed by the loader name in brackets.
     */
    public String getDisplayLoaderName();
    /**
     * 各種データ取り込み前に行う前加工を実装する。
     *
     * @param param 起動パラメータ
     * @param warnMsgList 後続処理に送る警告メッセージリスト
     * @return true:正常終了 false:意図的にキャンセル
     */
    public boolean preProcess(String[] param, List<MessageInfo> warnMsgList) throws Exception;

    /**
     * 取り込みデータの data readerを返す。
     *
     * @return 取り込みデータのreader
     */
    public DataReader<K, V> getDataReader() throws Exception;

    /**
     * 取り込みデータのバリデーションを行う。
     *
     * @param map 項目名マップ
     * @param warnMsgList 後続処理に渡す警告メッセージリスト
     * @return true:チェックOK false:チェックNG
     * @throws Exception
     */
    public boolean validate(Map<K, V> map, List<MessageInfo> warnMsgList) throws Exception;

    /**
     * データ更新処理を行う。
     * @param map 項目名マップ キー:項目名 値:項目値
     * @param warnMsgList 後続処理に渡す警告メッセージリスト
     * @return true:正常終了 false:意図的にキャンセル
     * @throws Exception
     */
    public boolean update(Map<K, V> map, List<MessageInfo> warnMsgList) throws Exception;

    /**
     * 後処理を行う。
     * @param msgList 後続処理に渡す警告メッセージリスト
     * @return 後処理の終了ステータス
     * @throws Exception
     */
    public int postProcess(List<MessageInfo> msgList) throws Exception;
}
