import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * EgPerfMonitor, run on a DB2 host as "EgPerfMonitor <port> <instance>", writing the performance
 * file that EgDb2Test reads, with the DB2 scripts of <install>/bin here printing fixed output.
 */
public class EgPerfMonitorTest {

    private static void script(File inst, String name, String body) throws Exception {
        File f = new File(inst, "bin/" + name);
        Files.write(f.toPath(), ("#!/bin/sh\n" + body + "\n").getBytes());
        f.setExecutable(true);
    }

    /** db2Instance.sh printing nothing: the databases' measures are still written and the lock freed. */
    @Test
    public void anInstanceScriptWithoutOutputStillWritesTheFileAndFreesTheLock() throws Exception {
        File inst = Files.createTempDirectory("db2-perf").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        new File(inst, "bin").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
        script(inst, "db2GetDb.sh", "echo ' Database name = SAMPLE'");
        script(inst, "db2Perf.sh", "echo 'Rows read = 42'");
        script(inst, "db2Instance.sh", "exit 1");
        EgPerfMonitor.main(new String[] {"50000", "db2inst1"});
        EgDb2Test.getLatestMeasures("127.0.0.1", "50000");
        Properties read = (Properties) EgDb2Test.perfdataHash.get("50000");
        assertNotNull("EgDb2Test read nothing (lock left: " + new File(inst, "agent/config/db250000.loc").exists() + ")", read);
        assertEquals("42", read.getProperty("SAMPLERowsread"));
    }
}
