package jp.co.cyvabex.loader.reader;

/**
 * ヘッダーをサポートする事を伝える
 *
 */
public interface IsHeaderSupport {
    /**
     * データ取得実行時に読み飛ばされるレコード数を取得
     *
     * @return データ取得実行時に読み飛ばされるレコード数
     */
    public int getSkipRecCount();
}
