package jp.co.cyvabex.loader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs ExecuteLoader in its own JVM, in a working folder that holds the folders the sample writes to.
 */
public class LoaderRunner {

    public static final Path SAMPLE_CSV = Path.of("example/data/sample.csv");

    public static Path workDir() throws Exception {
        Path dir = Files.createTempDirectory("loader");
        for (String sub : new String[]{"apl", "bad", "logs"}) {
            Files.createDirectories(dir.resolve(sub));
        }
        return dir;
    }

    /** Runs the loader; extra JVM options may come before the loader name as "-D..." strings. */
    public static int run(Path dir, String exLoader, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        if (exLoader != null) {
            cmd.add("-DexLoader=" + exLoader);
        }
        cmd.add(ExecuteLoader.class.getName());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("loader did not end");
        }
        return p.exitValue();
    }

    public static File only(Path dir) {
        File[] files = dir.toFile().listFiles();
        return files.length == 1 ? files[0] : null;
    }
}
