/*
 * Checks that the content-cache test turns two DMS dumps into per-second rates. A generated
 * bin/dmstool script cats an XML dump, and dump() rewrites that file between polls. The first
 * computeMeasures sets the baseline, and the second one's measures are checked.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

/**
 * OraContentCachTest reading the mod_plsql content cache counters from the DMS dump that the
 * Oracle home's bin/dmstool prints; here a dmstool script prints a dump file.
 */
public class OraContentCacheDmsTest {

    private static void dump(File file, int newMisses, int staleMisses, int hits, int requests) throws Exception {
        // One noun carrying the four counters the test reads, each in a metric/value element.
        String xml = "<pdml><noun name=\"cc\" type=\"ContentCache\">"
                + "<metric name=\"newMisses.count\"><value>" + newMisses + "</value></metric>"
                + "<metric name=\"staleMisses.count\"><value>" + staleMisses + "</value></metric>"
                + "<metric name=\"hits.count\"><value>" + hits + "</value></metric>"
                + "<metric name=\"requests.count\"><value>" + requests + "</value></metric>"
                + "</noun></pdml>\n";
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void newAndStaleMissesAddUpToTheMissRate() throws Exception {
        File home = Files.createTempDirectory("ora-dms").toFile();
        File bin = new File(home, "bin");
        bin.mkdirs();
        File xml = new File(home, "dump.xml");
        File dmstool = new File(bin, "dmstool");
        // The fake dmstool just prints the dump file, so rewriting the dump changes what the next
        // poll sees.
        Files.write(dmstool.toPath(), ("#!/bin/sh\ncat " + xml + "\n").getBytes(StandardCharsets.UTF_8));
        dmstool.setExecutable(true);

        OraContentCachTest test = new OraContentCachTest(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-homeDir", home.getPath()});
        // The 10 s interval divides every counter difference.
        test.timeSinceLastTest = 10;
        dump(xml, 100, 50, 1000, 1200);
        test.computeMeasures(new Hashtable());
        // 20 new and 10 stale misses, 100 hits and 130 requests in 10 s
        dump(xml, 120, 60, 1100, 1330);
        test.computeMeasures(new Hashtable());
        assertEquals("requests", new Double(13), test.measures.get(0));
        assertEquals("hits", new Double(10), test.measures.get(1));
        // Requests 130 / 10 = 13 and hits 100 / 10 = 10; misses add new and stale, (20 + 10) / 10
        // = 3.
        assertEquals("misses", new Double(3), test.measures.get(2));
    }
}
