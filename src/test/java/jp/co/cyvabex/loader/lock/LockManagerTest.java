/*
 * Checks that NamedLockManager and DefaultLockManager refuse a lock whose file another process
 * already holds, and that DefaultLockManager gets the lock once that process has ended. A python3
 * child process takes the POSIX lock with lockf and prints a line once it holds it, so the Java
 * side never races ahead of the child.
 */
package jp.co.cyvabex.loader.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * File locks against another process that holds the same lock file.
 */
public class LockManagerTest {

    /** Starts a process that holds a POSIX lock on the file, as another JVM's FileLock would. */
    private static Process holdLock(Path file) throws Exception {
        // The file is opened in append mode, so it is created if it does not exist. The 60-second
        // sleep keeps the lock held through the whole test, and python3 must be on the PATH.
        Process p = new ProcessBuilder("python3", "-c",
                "import fcntl,sys,time\nf=open(sys.argv[1],'a')\nfcntl.lockf(f,fcntl.LOCK_EX)\nprint('locked',flush=True)\ntime.sleep(60)",
                file.toString()).start();
        // readLine blocks until the child prints locked, which it does only after lockf has
        // returned.
        assertEquals("locked", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
        return p;
    }

    @Test
    public void secondLockOfSameNameIsRefused() throws Exception {
        Path dir = Files.createTempDirectory("lock");
        Process other = holdLock(dir.resolve("shared.lock"));
        try {
            NamedLockManager named = new NamedLockManager();
            named.setLockFilePath(dir.toString());
            // loaderA maps to shared. The expected refusal and its message show that the mapped
            // name, not the loader name, selects shared.lock.
            named.setLockNameMap(Map.of("loaderA", "shared"));
            named.setLockName("loaderA");
            RuntimeException e = assertThrows(RuntimeException.class, named::lock);
            assertEquals("sharedは既に実行中なので中断します。", e.getMessage());
            named.close();

            DefaultLockManager plain = new DefaultLockManager();
            plain.setLockFilePath(dir.toString());
            // DefaultLockManager uses the name as given, so it points at the same shared.lock.
            plain.setLockName("shared");
            assertThrows(RuntimeException.class, plain::lock);
            plain.close();
        } finally {
            // The child is killed and then waited for, so the lock is released before the final
            // attempt.
            other.destroy();
            other.waitFor();
        }
        try (DefaultLockManager free = new DefaultLockManager()) {
            free.setLockFilePath(dir.toString());
            free.setLockName("shared");
            free.lock();
        }
    }
}
