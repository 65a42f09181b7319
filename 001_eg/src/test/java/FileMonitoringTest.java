import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent's local directory and file tests on a temporary folder, run as the tester runs them
 * (constructor with the manager's arguments, then computeMeasures).
 */
public class FileMonitoringTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static final long HOUR = 3600000L;

    private static ArrayList row(GenericTest test, String desc) {
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList row = (ArrayList) test.descMeasures.get(desc);
        assertNotNull("no row " + desc + " in " + test.descMeasures, row);
        return row;
    }

    /** A directory that does not exist is skipped; the ones after it are still counted. */
    @Test
    public void directoryUpdateGoesOnPastAMissingDirectory() throws Exception {
        File logs = dir.newFolder("logs");
        new File(logs, "old.log").createNewFile();
        new File(logs, "old.log").setLastModified(System.currentTimeMillis() - 2 * HOUR);
        DirectoryUpdateTest test = new DirectoryUpdateTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-Directory_List", "gone@" + new File(dir.getRoot(), "gone") + ",logs@" + logs, "-Hours_Older", "1"});
        assertEquals(1.0, (Double) row(test, "logs").get(0), 0);
    }

    /** "*APP*" matches a file named app.log: the text may stand at the start of the name. */
    @Test
    public void fileMonitorCountsANameThatStartsWithTheText() throws Exception {
        new File(dir.getRoot(), "app.log").createNewFile();
        new File(dir.getRoot(), "other.log").createNewFile();
        FileMonitorTest test = new FileMonitorTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-File_Path", "A@" + dir.getRoot(), "-FileName_Pattern", "A@*APP*"});
        assertEquals(1.0, (Double) row(test, "A").get(0), 0);
    }

    /** A dated file older than its own max age is flagged (1), with the date put into its name. */
    @Test
    public void fileStatusFlagsAStaleDatedFile() throws Exception {
        File log = new File(dir.getRoot(), "app_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        Files.write(log.toPath(), "started\n".getBytes());
        log.setLastModified(System.currentTimeMillis() - 2 * HOUR);
        String conf = new File(dir.getRoot(), "app_YYYYMMDD.log").getPath() + "@1";
        FileStatusTest test = new FileStatusTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-mCount", "5",
                "-fileName", conf, "-Date_Pattern", "yes"});
        ArrayList row = row(test, log.getPath());
        assertEquals(100.0, (Double) row.get(0), 0);
        assertEquals(1.0, (Double) row.get(4), 0);
    }

    /**
     * A symbolic link is reported under its own name, not its target's; with subdirectories listed
     * (ls -altR) the folder's own row is that of the folder, not of a subdirectory.
     */
    @Test
    public void fileTrackingNamesLinksAndKeepsTheFoldersOwnRow() throws Exception {
        File data = dir.newFile("data.txt");
        Files.createSymbolicLink(new File(dir.getRoot(), "current").toPath(), data.toPath().getFileName());
        // the folder alone (ls -alt), then with its subdirectories (ls -altR)
        for (String subDirs : new String[] {"T@no", "T@yes"}) {
            FileTracking_cf files = new FileTracking_cf(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                    "-FileName", "T@" + dir.getRoot(), "-IncludeFilesInDir", "yes", "-IncludeSubDirectories", subDirs});
            assertTrue(String.valueOf(row(files, "T/current").get(4)).startsWith("l"));
        }

        File sub = dir.newFolder("sub");
        sub.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse("2001-06-15").getTime());
        FileTracking_cf folder = new FileTracking_cf(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-FileName", "T@" + dir.getRoot(), "-IncludeSubDirectories", "T@yes"});
        ArrayList row = row(folder, "T");
        // owner, group, size, last modified, flags, permissions: the folder was written just now
        assertFalse("the row of sub: " + row, String.valueOf(row.get(3)).endsWith("2001"));
    }

    /**
     * A remote (agentless, ssh) log whose line count fails for one poll (the file is briefly gone)
     * keeps its baseline: the next poll reads only the line added since, not the whole file again.
     */
    @Test
    public void remoteLogKeepsItsBaselineOverAFailedLineCount() throws Exception {
        File log = dir.newFile("app.log");
        Files.write(log.toPath(), "old 1\nold 2\n".getBytes());
        LogMonBase test = new LogMonBase(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-agentless", "yes",
                "-almode", "ssh", "-logFile", log.getPath(), "-searchPattern", "ERROR", "-excludePattern", "none"});
        // the target is this host: its commands run here, as its remote shell would run them
        test.helper = new RemoteCmdHelper("ssh", "127.0.0.1", 22, "eg", "eg") {
            public ArrayList execCommand(String cmd) {
                try {
                    Process p = new ProcessBuilder("/bin/sh", "-c", cmd).start();
                    ArrayList lines = new ArrayList(new BufferedReader(new InputStreamReader(p.getInputStream()))
                            .lines().collect(Collectors.toList()));
                    return lines.isEmpty() ? null : lines;
                } catch (Exception e) {
                    return null;
                }
            }
        };
        test.computeMeasures(new Hashtable());
        File moved = new File(dir.getRoot(), "moved.log");
        assertTrue(log.renameTo(moved));
        test.computeMeasures(new Hashtable());
        assertTrue(moved.renameTo(log));
        Files.write(log.toPath(), "new 3\n".getBytes(), StandardOpenOption.APPEND);
        test.computeMeasures(new Hashtable());
        assertEquals(Arrays.asList("new 3"), test.getNewContents(log.getPath()));
    }
}
