/*
 * Starts a child JVM that prints "up" and sleeps, and points the static install directory at a
 * temporary folder whose eg_tests.ini holds the heap settings. It then runs MatHelperThread on
 * this thread against the child's pid with sudo off. The test passes if the child's output holds
 * "Full thread dump", which the JVM prints on receiving kill -3. The install directory is
 * restored, and the child is destroyed, whatever the outcome.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

/** MatHelperThread, the IBM JVM heap analysis of JvmMemoryDetailsTest on AIX. */
public class JvmMatHeapDumpTest {

    /** The monitored JVM: it says when it is up, then waits. */
    public static class Jvm {
        public static void main(String[] args) throws Exception {
            System.out.println("up");
            // The sleep keeps the process alive long enough to be signalled; destroyForcibly ends
            // it sooner.
            Thread.sleep(60000);
        }
    }

    /** With sudo off the dump signal (kill -3) is still sent to the JVM, as the agent's own user. */
    @Test
    public void dumpIsAskedForWithoutSudo() throws Exception {
        // Where /usr/bin/kill cannot be run, the test is skipped, not failed.
        Assume.assumeTrue(new File("/usr/bin/kill").canExecute());
        File inst = Files.createTempDirectory("mat-eg").toFile();
        new File(inst, "agent/config").mkdirs();
        try (FileWriter w = new FileWriter(new File(inst, "agent/config/eg_tests.ini"))) {
            w.write("[DD_ROWS]\nJvmMemoryDetailsTest=20\nXmx=64M\nXms=64M\nHeap_Analyzing_TimeOut=0\nHeap_File_Generation_TimeOut=0\n");
        }
        File dumps = Files.createTempDirectory("mat-dumps").toFile();
        String installDir = com.eg.EgInstallInfo.installDirProp;
        com.eg.EgInstallInfo.installDirProp = inst.getPath();
        Process jvm = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Jvm.class.getName()).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(jvm.getInputStream()));
            // Waiting for "up" makes sure the child is running before the signal is sent.
            assertEquals("up", out.readLine());
            new MatHelperThread("jvm1", "JvmMemoryDetailsTest", String.valueOf(jvm.pid()), "true", "all", "none",
                    "no", "none", "none", dumps.getPath()).run();
            StringBuffer dump = new StringBuffer();
            while (out.ready()) dump.append(out.readLine()).append('\n');
            assertTrue("no dump signal was sent", dump.indexOf("Full thread dump") >= 0);
        } finally {
            jvm.destroyForcibly();
            com.eg.EgInstallInfo.installDirProp = installDir;
        }
    }
}
