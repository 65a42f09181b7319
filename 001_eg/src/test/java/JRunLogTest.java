import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

/** JRunServerTest on the metrics logs of two servers under a JRun home made here. */
public class JRunLogTest {

    private static File log(File home, String name, String line) throws Exception {
        File f = new File(home, "logs/" + name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(line + "\n");
        }
        return f;
    }

    // A server whose last metrics line does not parse still leaves the other servers their row.
    @Test
    public void badLineOfOneServerLeavesTheOthersTheirRow() throws Exception {
        File home = Files.createTempDirectory("jrun").toFile();
        new File(home, "logs").mkdirs();
        // "abc" stands where a number is expected, so this line cannot be parsed.
        String bad = "t metrics x x x x abc 1 2 3 4 5 6 7 8 9 10";
        File a = log(home, "a-metrics.log", bad);
        File b = log(home, "b-metrics.log", bad);
        JRunServerTest test = new JRunServerTest(new String[] {"-host", "127.0.0.1", "-port", "8000", "-homeDir", home.getPath()});
        Hashtable params = new Hashtable();
        params.put("homeDir", home.getPath());
        test.descMeasures = new Hashtable();
        test.computeMeasures(params);
        // both logs written after the first look
        a.setLastModified(a.lastModified() + 10000);
        b.setLastModified(b.lastModified() + 10000);
        // A fresh table, so rows from the first poll cannot satisfy the check.
        test.descMeasures = new Hashtable();
        test.computeMeasures(params);
        assertTrue("rows: " + test.descMeasures, test.descMeasures.containsKey("a") && test.descMeasures.containsKey("b"));
    }
}
