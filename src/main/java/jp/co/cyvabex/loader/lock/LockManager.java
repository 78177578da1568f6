package jp.co.cyvabex.loader.lock;

import java.io.IOException;

/**
 * <pre>
 * ロックマネージャインターフェイス。
 * プロセスロック用クラスのインターフェイスで、
 * プロセス排他を行うクラスは各本IF実装にてロック処理を行う。
 *
 * </pre>
 *
 */
public interface LockManager extends AutoCloseable {

    /**
     * <pre>
     * セッター。実行対象となるLoader名を設定する。
     * ファイルロックの場合は実行対象名をもとにロックファイル名を決定する。
     * @param lockName 実行対象Loader名
     * </pre>
     *
     */
    public void setLockName(String lockName);

    /**
     * <pre>
     * ロックメソッド。
     * 実装クラスにてプロセスロック処理を実装する。
     * </pre>
     *
     */
    public void lock() throws IOException;
}
