/*
 * Locks across JVM processes using a file named after the lock name. lock() builds the file path
 * from lockFilePath and lockName, opens a channel on it and tries a non-blocking exclusive lock.
 * Any failure is raised as a RuntimeException saying the job is already running. The channel and
 * lock are kept in fields, so lock() must run before close(). close() releases the lock, then the
 * channel, and leaves the lock file itself on disk.
 */
package jp.co.cyvabex.loader.lock;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

import jp.co.cyvabex.loader.util.StackTrace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * ロックマネージャー実装クラス。
 * このクラスでは、指定したロック用ファイル名で排他制御を行う。
 * 初期プロパティ指定ではファイルパスが未指定時は、OSのカレントディレクトリとする。
 * ロック取得を行う際に、JavaのFileLockオブジェクトを生成することで、他のJVMプロセスも含めてFileLockを取得する。
 * なので、外部アプリとDMASの環境に同時に乗っていて、外部アプリ、DMASどちらも同時起動をしないようにしたい場合、
 * このマネージャーにより実現できる。
 * </pre>
 *
 */
public class DefaultLockManager implements LockManager {

    /** ログ */
    private static Log log = LogFactory.getLog(DefaultLockManager.class);

    /** ロック名 */
    private String lockName;

    /** ロックファイルパス */
    private String lockFilePath = System.getProperty("user.dir");

    /** FileChannel */
    private FileChannel channel = null;

    /** FileLock */
    private FileLock lock = null;

    /**
     * <pre>
     * セッター。実行対象となるLoader名を設定する。
     * Loader名をもとにロック用ファイル名を決定する。
     * &#064;param lockName 実行対象名
     * </pre>
     *
     */
    @Override
    public void setLockName(String lockName) {

        // This name becomes the lock file's base name, so it must be set before lock().
        this.lockName = lockName;
    }

    /**
     * <pre>
     * セッター。ロック用ファイルのパスをセット可能とする。
     * @param path ロック用ファイル配置パス
     * </pre>
     *
     */
    public void setLockFilePath(String path) {

        // A null or empty path falls back to the JVM working directory, the same as the field's
        // initial value.
        if (path == null || path.length() == 0) {
            lockFilePath = System.getProperty("user.dir");
        } else {
            lockFilePath = path;
        }
    }

    /**
     * <pre>
     * ロック処理
     * OSカレントディレクトリ、または指定パスに"設定されたロック名 + .lock"という形でファイルを生成する。
     * 他のJVMプロセスがこのファイルに対しロックしていない場合ロック取得する。
     * 取得がされない場合、すでに別JVMであるJavaプロセスでロックしていると判断し、RunTimeExceptionにより処理を中断させる。
     * なので、他JVM環境で確実に実行制御を行いたい場合、このクラスによるロック処理を挟む。
     * 本メソッドでは指定されたロックファイルを生成し、常にファイルチャネルをオープンするので、
     * close処理時はファイルロックとファイルチャネルのクローズを行う。
     * @exception ファイルロック取得失敗時はRunTimeException。
     * </pre>
     *
     */
    @Override
    public void lock() throws IOException {

        log.debug("lock (" + lockName + ") start.");

        // This updates the field itself, but the endsWith check keeps repeated calls from adding a
        // second slash; for example "/var/run" and "JOB1" give "/var/run/JOB1.lock".
        if (!lockFilePath.endsWith("/")) {
            lockFilePath += "/";
        }
        File lockFile = new File(lockFilePath + lockName + ".lock");

        try {
            // CREATE makes the file if it is absent. Any failure to open it is reported with the
            // same "already running" message as a held lock.
            channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        } catch (Exception e) {
            throw new RuntimeException(lockName + "は既に実行中なので中断します。");
        }

        try {
            // tryLock does not block and returns null when another process holds the lock.
            lock = channel.tryLock();
            if (lock == null) {
                log.debug("lock (" + lockName + ") error!!");
                throw new RuntimeException(lockName + "は既に実行中なので中断します。");
            }
        } catch (OverlappingFileLockException e) {
            log.debug(e.getMessage());
            throw new RuntimeException(lockName + "は既に実行中なので中断します。");
        }
        log.info("lock (" + lockName + ") success.");
    }

    /**
     * <pre>
     * クローズ処理
     * ファイルロックとファイルチャネルを解放する。
     * </pre>
     *
     */
    @Override
    public void close() {

        log.debug("lock (" + lockName + ") close start.");
        // Each field is set to null only after a successful close, so a second close() call does
        // nothing. Errors are logged as warnings and never rethrown.
        if (lock != null) {
            try {
                lock.close();
                lock = null;
                log.debug("lock (" + lockName + ") closed.");
            } catch (IOException e) {
                log.warn(StackTrace.getString(e));
            }
        }

        if (channel != null) {
            try {
                channel.close();
                channel = null;
                log.debug("lock (" + lockName + ") channel closed.");
            } catch (IOException e) {
                log.warn(StackTrace.getString(e));
            }
        }
        log.info("unlock (" + lockName + ") close success.");
    }
}
