import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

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

    /**
     * Resets descMeasures and runs once. A missing row fails with the whole table in the message.
     */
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
        // Two hours old is past Hours_Older 1, so the file counts.
        new File(logs, "old.log").setLastModified(System.currentTimeMillis() - 2 * HOUR);
        // Directory_List holds comma-separated name@path pairs. The missing "gone" comes first, so
        // the counting must go on past it.
        DirectoryUpdateTest test = new DirectoryUpdateTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-Directory_List", "gone@" + new File(dir.getRoot(), "gone") + ",logs@" + logs, "-Hours_Older", "1"});
        assertEquals(1.0, (Double) row(test, "logs").get(0), 0);
    }

    /** "*APP*" matches a file named app.log: the text may stand at the start of the name. */
    @Test
    public void fileMonitorCountsANameThatStartsWithTheText() throws Exception {
        new File(dir.getRoot(), "app.log").createNewFile();
        new File(dir.getRoot(), "other.log").createNewFile();
        // The path and the pattern share the label A. "*APP*" against app.log shows the match
        // ignores case.
        FileMonitorTest test = new FileMonitorTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-File_Path", "A@" + dir.getRoot(), "-FileName_Pattern", "A@*APP*"});
        assertEquals(1.0, (Double) row(test, "A").get(0), 0);
    }

    /** A dated file older than its own max age is flagged (1), with the date put into its name. */
    @Test
    public void fileStatusFlagsAStaleDatedFile() throws Exception {
        // Today's date in yyyyMMdd, so the file matches app_YYYYMMDD.log once the date is put in.
        File log = new File(dir.getRoot(), "app_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        Files.write(log.toPath(), "started\n".getBytes());
        log.setLastModified(System.currentTimeMillis() - 2 * HOUR);
        // The value after @ is the file's own max age (1). The file is two hours old.
        String conf = new File(dir.getRoot(), "app_YYYYMMDD.log").getPath() + "@1";
        FileStatusTest test = new FileStatusTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-mCount", "5",
                "-fileName", conf, "-Date_Pattern", "yes"});
        // The row is keyed by the path with the date filled in, not by the pattern.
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
        // The link target is a bare file name, so it resolves inside the same folder.
        Files.createSymbolicLink(new File(dir.getRoot(), "current").toPath(), data.toPath().getFileName());
        // the folder alone (ls -alt), then with its subdirectories (ls -altR)
        for (String subDirs : new String[] {"T@no", "T@yes"}) {
            FileTracking_cf files = new FileTracking_cf(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                    "-FileName", "T@" + dir.getRoot(), "-IncludeFilesInDir", "yes", "-IncludeSubDirectories", subDirs});
            // The key is the label plus the link's own name. Its flags field (index 4) starts with
            // "l" whether or not subdirectories are listed.
            assertTrue(String.valueOf(row(files, "T/current").get(4)).startsWith("l"));
        }

        File sub = dir.newFolder("sub");
        // Creating sub also touches the folder itself. Setting sub back to 2001 then tells the two
        // rows apart.
        sub.setLastModified(new SimpleDateFormat("yyyy-MM-dd").parse("2001-06-15").getTime());
        FileTracking_cf folder = new FileTracking_cf(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-FileName", "T@" + dir.getRoot(), "-IncludeSubDirectories", "T@yes"});
        ArrayList row = row(folder, "T");
        // owner, group, size, last modified, flags, permissions: the folder was written just now
        assertFalse("the row of sub: " + row, String.valueOf(row.get(3)).endsWith("2001"));
    }
}
