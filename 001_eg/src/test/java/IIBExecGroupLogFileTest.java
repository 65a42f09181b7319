/*
 * Polls a folder holding console log files twice, using the pattern Errors:*ERROR*. Between the
 * polls an error line is appended to the older file and a newer, empty file appears. The check is
 * that the error line is still counted once.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * IIBExecGroupLogTest on an execution group folder of its own (no broker): the folder is given as the
 * test's path, as createFileName would find it.
 */
public class IIBExecGroupLogFileTest {

    @Test
    public void linesLeftInTheOldFileCountWhenANewEmptyFileTakesOver() throws Exception {
        File dir = Files.createTempDirectory("iib-eg").toFile();
        File old = new File(dir, "1console.txt");
        Files.write(old.toPath(), "started\n".getBytes());
        // Dating the old file 60 s back keeps it older than the files written later.
        old.setLastModified(System.currentTimeMillis() - 60000);
        IIBExecGroupLogTest test = new IIBExecGroupLogTest(new String[] {"-host", "127.0.0.1", "-port", "4414",
                "-workPath", dir.getPath(), "-searchPattern", "Errors:*ERROR*", "-useUTF8", "false", "-useUTF16",
                "false", "-encodeFormat", "none", "-uniqueMatch", "true", "-rotatingFile", "false",
                "-overwrittenFile", "false", "-rolloverFile", "true", "-caseSensitive", "false", "-excludePattern",
                "none", "-lines", "0:0"});
        test.isFirstTimeConnectBroker = false;
        // The folder and alias are added together, so dir is read under the name EG1.
        test.path.add(dir.getPath());
        test.aliasNames.add("EG1");
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());

        Files.write(old.toPath(), "ERROR in flow\n".getBytes(), StandardOpenOption.APPEND);
        // At 30 s back the old file is still older than the new empty 2console.txt.
        old.setLastModified(System.currentTimeMillis() - 30000);
        Files.write(new File(dir, "2console.txt").toPath(), new byte[0]);
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // The row key is alias:patternName, and the value is one match.
        assertEquals(Arrays.asList(1.0), test.descMeasures.get("EG1:Errors"));
    }
}
