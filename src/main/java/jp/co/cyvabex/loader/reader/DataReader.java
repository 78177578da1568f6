package jp.co.cyvabex.loader.reader;

import java.util.LinkedHashMap;

/**
 * Callers open, call getRowData until it returns null, then close. AutoCloseable allows
 * try-with-resources.
 */
public interface DataReader<K, V> extends AutoCloseable {

    /**
     * データを読み込む前の準備をする。<br>
     *
     * @throws Exception データのOPENに失敗
     */
    public void open() throws Exception;

    /**
     * コンストラクタで設定した条件通りに1レコード分データを返す。<br>
     * データがない場合 null を返す。
     * <p>
     *     データ取得に失敗した場合、例外をスローする。
     * <p>
     *     呼び出し時の内部ファイルポインタは、次のレコードを指す事。<br>
     *     (空データを適宜読み飛ばす事)
     *
     * @return LinkedHashMap<K, V> 格納されたデータがない場合、自クラス内には保持せずnullを返す。
     * @throws Exception データ取得に失敗
     */
    public LinkedHashMap<K, V> getRowData() throws Exception;

}
