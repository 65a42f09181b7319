/*
 * Checks that AlertLogTest, pointed at a folder, still counts an error appended to the older file
 * after a newer, empty file appears there. The first run takes the starting state of app1.log. The
 * error is then appended, app2.log is created, and a second run is made with its results read back
 * through the test's results map.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/**
 * AlertLogTest on a folder: it follows the newest file of the folder.
 */
public class AlertLogFolderTest {

    /** Errors written to the old file before a new, still empty file takes over are counted. */
    @Test
    public void errorsOfTheOldFileCountWhenAnEmptyNewFileStarts() throws Exception {
        File dir = Files.createTempDirectory("alert-folder").toFile();
        File oldLog = new File(dir, "app1.log");
        Files.write(oldLog.toPath(), "started\n".getBytes(StandardCharsets.UTF_8));
        // Backdating by a minute keeps app1.log clearly older than app2.log, which is created
        // later with the current time.
        oldLog.setLastModified(System.currentTimeMillis() - 60000L);
        AlertLogTest test = new AlertLogTest(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-alertFile",
                dir.getPath(), "-searchPattern", "errors:*ERROR*"});
        test.executeTest();

        Files.write(oldLog.toPath(), "ERROR disk full\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // The append moved the file's time to now, so it is set back again to 30 seconds ago;
        // app1.log stays older than the new app2.log.
        oldLog.setLastModified(System.currentTimeMillis() - 30000L);
        File newLog = new File(dir, "app2.log");
        newLog.createNewFile();
        // Clearing results keeps the first run's entries out, so errors() reads only what the
        // second run produced.
        test.results.clear();
        test.executeTest();
        assertEquals("1", errors(test));
    }

    private static String errors(AlertLogTest test) {
        for (Iterator it = test.results.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            // A key ending in ":errors" belongs to the pattern named errors in -searchPattern; the
            // first value of the first such entry is returned.
            if (String.valueOf(e.getKey()).endsWith(":errors"))
                return ((EgResultSet) e.getValue()).values[0];
        }
        // A non-numeric text here makes the assertEquals failure show the whole results map.
        return "no result in " + test.results;
    }
}
