package jp.co.cyvabex.loader.lock;

import java.io.IOException;

/**
 * <pre>
 * ヌルロックマネージャー実装クラス。
 * 他JVM環境による同時実行をさせたい場合に、排他を取らずに常にロック可能にする。
 * </pre>
 *
 */
public class NullLockManager implements LockManager {

    /**
     * <pre>
     * セッター
     * 本クラスには処理される内容はない。
     * @param lockName ロック名
     * </pre>
     *
     */
    @Override
    public void setLockName(String lockName) {

        // 何もしない
    }

    /**
     * <pre>
     * ロック処理
     * 排他を取らず、常にロック可能とする。
     * </pre>
     *
     */
    @Override
    public void lock() throws IOException {

        // 何もしない
    }

    /**
     * <pre>
     * クローズ処理
     * プロセスロック処理を行っていないので処理は何もしない。
     * </pre>
     *
     */
    @Override
    public void close() throws Exception {

        // 何もしない
    }

}
