package jp.co.cyvabex.loader.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import jp.co.cyvabex.loader.util.ssh.SshCommandResult;
import jp.co.cyvabex.loader.util.ssh.SshFileInfo;
import jp.co.cyvabex.loader.util.ssh.SshUtilException;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.userauth.UserAuthException;

/**
 * Both SshUtil classes against an SSH server on 127.0.0.1:22, with user.home pointed at a folder
 * whose .ssh/known_hosts holds the server's key for localhost.
 */
public class SshUtilTest {

    private static SshServer server;
    /**
     * Stands in as user.home while the class runs, so known_hosts is read from here.
     */
    private static Path home;
    /**
     * The root that SFTP clients see, and the place where the tests look for uploaded files.
     */
    private static Path remote;
    /**
     * The known_hosts line for localhost, built once from the server key.
     */
    private static String hostKeyLine;
    /**
     * The real user.home, put back after all tests have run.
     */
    private static String userHome;

    private Path local;

    @BeforeAll
    public static void startServer() throws Exception {
        Path base = Files.createTempDirectory("ssh");
        home = Files.createDirectories(base.resolve("home"));
        remote = Files.createDirectories(base.resolve("remote"));
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(22);
        // The host key is generated into hostkey.ser.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(base.resolve("hostkey.ser")));
        // Only the user loader with the password secret is accepted.
        server.setPasswordAuthenticator((user, password, session) -> "loader".equals(user) && "secret".equals(password));
        // Each command runs through /bin/sh -c, so redirection and exit codes work as in a shell.
        server.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Remote paths such as jsch or jsch/b.bin resolve under remote.
        server.setFileSystemFactory(new VirtualFileSystemFactory(remote));
        server.start();
        // The first key of the running server gives the known_hosts entry. Its host part is
        // localhost, the name the clients connect to.
        KeyPair key = server.getKeyPairProvider().loadKeys(null).iterator().next();
        hostKeyLine = "localhost " + PublicKeyEntry.toString(key.getPublic()) + "\n";
        Files.createDirectories(home.resolve(".ssh"));
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    public static void stopServer() throws Exception {
        System.setProperty("user.home", userHome);
        server.stop();
    }

    @BeforeEach
    public void knownHostsAndFolders() throws Exception {
        // Rewritten before every test, because unknownHostOrWrongPasswordFails empties it.
        Files.writeString(home.resolve(".ssh/known_hosts"), hostKeyLine);
        local = Files.createTempDirectory("local");
    }

    /**
     * Each byte is n times seed, cut to 8 bits; seed 3 gives 0, 3, 6 and so on. Different seeds
     * give different contents, so a swapped file fails the comparison, and 70000 bytes is more
     * than 65536.
     */
    private byte[] bytes(int seed) {
        byte[] data = new byte[70000];
        for (int n = 0; n < data.length; n++) {
            data[n] = (byte) (n * seed);
        }
        return data;
    }

    /** Makes local/up/a.bin, local/up/b.bin and local/up/sub/c.bin. */
    private Path localFolder() throws Exception {
        Path up = Files.createDirectories(local.resolve("up"));
        Files.write(up.resolve("a.bin"), bytes(3));
        Files.write(up.resolve("b.bin"), bytes(5));
        Files.write(Files.createDirectories(up.resolve("sub")).resolve("c.bin"), bytes(7));
        return up;
    }

    @Test
    public void jschJobs() throws Exception {
        Path up = localFolder();
        Path dest = Files.createDirectories(remote.resolve("jsch"));
        try (jp.co.cyvabex.loader.util.ssh.SshUtil ssh = new jp.co.cyvabex.loader.util.ssh.SshUtil()) {
            ssh.connect("localhost", "loader", "secret");

            // stdout, stderr and the exit code are kept apart: out, err and 3.
            SshCommandResult result = ssh.exec("echo out; echo err >&2; exit 3");
            assertEquals("out\n", result.getStdOut());
            assertEquals("err\n", result.getStdErr());
            assertEquals(3, result.getResultCode());

            // With only a local path, the file lands at the SFTP root, that is remote/a.bin.
            ssh.fileUpload(up.resolve("a.bin").toString());
            assertArrayEquals(bytes(3), Files.readAllBytes(remote.resolve("a.bin")));
            // Only a.bin and b.bin reach remote/jsch; the sub folder and its c.bin are not copied.
            ssh.folderUpload(up.toString(), "jsch");
            assertEquals(Set.of("a.bin", "b.bin"), Set.of(dest.toFile().list()));
            // The folder is created directly on disk, so the listing has a directory to report.
            Files.createDirectories(dest.resolve("dir"));

            List<SshFileInfo> list = ssh.getFileList("jsch");
            Set<String> names = list.stream().map(SshFileInfo::getFileName).collect(Collectors.toSet());
            // containsAll is used rather than equality because the listing may also hold dot
            // entries.
            assertTrue(names.containsAll(Set.of("a.bin", "b.bin", "dir")), names.toString());
            for (SshFileInfo info : list) {
                // An entry must be a directory exactly when it is dir or its name starts with a
                // dot.
                assertEquals(info.getFileName().equals("dir") || info.getFileName().startsWith("."), info.isDirectory());
            }

            // The remote file is saved under its own name in the local folder.
            ssh.fileDownload("jsch/b.bin", local.toString());
            assertArrayEquals(bytes(5), Files.readAllBytes(local.resolve("b.bin")));
        }
    }

    @Test
    public void jschExecKeepsLongStderr() throws Exception {
        try (jp.co.cyvabex.loader.util.ssh.SshUtil ssh = new jp.co.cyvabex.loader.util.ssh.SshUtil()) {
            ssh.connect("localhost", "loader", "secret");
            // 1024 lines of 63 zero-padded digits plus a line end is 1024 × 64 = 65536 characters
            // of stderr. The preemptive 20-second timeout fails the test if exec stalls.
            SshCommandResult result = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> ssh.exec(
                    "i=0; while [ $i -lt 1024 ]; do printf '%063d\\n' $i 1>&2; i=$((i+1)); done; echo done"));
            assertEquals("done\n", result.getStdOut());
            // All 65536 characters must arrive, and stdout and the exit code must still be read
            // correctly after them.
            assertEquals(65536, result.getStdErr().length());
            assertEquals(0, result.getResultCode());
        }
    }

    @Test
    public void sshjJobs() throws Exception {
        Path up = localFolder();
        Path dest = Files.createDirectories(remote.resolve("sshj"));
        try (SshUtil ssh = new SshUtil()) {
            ssh.connect("localhost", "loader", "secret");

            // The same command as in jschJobs, through the SshUtil in util.
            SshCommandResult result = ssh.exec("echo out; echo err >&2; exit 3");
            assertEquals("out\n", result.getStdOut());
            assertEquals("err\n", result.getStdErr());
            assertEquals(3, result.getResultCode());

            ssh.fileUpload(up.resolve("b.bin").toString());
            assertArrayEquals(bytes(5), Files.readAllBytes(remote.resolve("b.bin")));
            ssh.folderUpload(up.toString(), "sshj");
            // As with the other class, the sub folder is not copied.
            assertEquals(Set.of("a.bin", "b.bin"), Set.of(dest.toFile().list()));

            Set<String> names = new TreeSet<>();
            for (RemoteResourceInfo info : ssh.getFileList("sshj")) {
                names.add(info.getName());
            }
            // Equality is expected here, so this listing must hold no dot entries.
            assertEquals(Set.of("a.bin", "b.bin"), names);

            ssh.fileDownload("sshj/a.bin", local.toString());
            assertArrayEquals(bytes(3), Files.readAllBytes(local.resolve("a.bin")));
        }
    }

    @Test
    public void unknownHostOrWrongPasswordFails() throws Exception {
        jp.co.cyvabex.loader.util.ssh.SshUtil jsch = new jp.co.cyvabex.loader.util.ssh.SshUtil();
        // A wrong password gives SshUtilException from the class in util.ssh, while the class in
        // util lets sshj's UserAuthException through.
        assertThrows(SshUtilException.class, () -> jsch.connect("localhost", "loader", "wrong"));
        assertThrows(UserAuthException.class, () -> new SshUtil().connect("localhost", "loader", "wrong"));

        // With known_hosts empty, localhost is unknown even with the right password: one class
        // throws SshUtilException, the other a TransportException.
        Files.writeString(home.resolve(".ssh/known_hosts"), "");
        assertThrows(SshUtilException.class, () -> jsch.connect("localhost", "loader", "secret"));
        assertThrows(TransportException.class, () -> new SshUtil().connect("localhost", "loader", "secret"));
    }
}
