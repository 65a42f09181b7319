/*
 * Checks that constructing the helper writes a lib/runWin.sh launcher which, run with a report
 * name, starts java with the export jars on its classpath and a command file and log path named
 * after that report.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** HitachiVSPHelper writing the runWin.sh launcher of the Hitachi export tool on Linux. */
public class HitachiVspLauncherTest {

    @Test
    public void theLauncherStartsTheExportWithTheCommandFile() throws Exception {
        File inst = Files.createTempDirectory("hitachi-vsp-eg").toFile();
        new File(inst, "lib").mkdirs();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
        String lib = EgInstallInfo.getInstallDir() + "/lib";
        new File(lib).mkdirs();
        // Removes any launcher left from an earlier run, so the one executed below is the one this
        // constructor wrote.
        new File(lib, "runWin.sh").delete();
        new HitachiVSPHelper(new String[] {"-host", "127.0.0.1", "-port", "NULL", "-rptName", "vsp1",
                "-userid", "admin", "-password", "secret"});
        // a java on the PATH that notes the arguments the launcher gives it
        File bin = Files.createTempDirectory("hitachi-vsp-bin").toFile();
        File seen = new File(bin, "seen.txt");
        File java = new File(bin, "java");
        Files.write(java.toPath(), ("#!/bin/sh\necho \"$@\" > " + seen + "\n").getBytes(StandardCharsets.UTF_8));
        java.setExecutable(true);
        ProcessBuilder pb = new ProcessBuilder(lib + "/runWin.sh", "vsp1").redirectErrorStream(true);
        // The fake java comes first on PATH, so the launcher's java call records its arguments
        // instead of starting a JVM.
        pb.environment().put("PATH", bin + ":" + System.getenv("PATH"));
        pb.start().waitFor();
        assertTrue("the export was not started", seen.exists());
        String line = new String(Files.readAllBytes(seen.toPath()), StandardCharsets.UTF_8);
        assertTrue(line, line.contains(lib + "/JSanExport.jar:" + lib + "/JSanRmiApiEx.jar:"));
        // For report vsp1 the command file is lib/vsp1.txt and the log path is lib/logvsp1.
        assertTrue(line, line.contains("-Dmd.command=" + lib + "/vsp1.txt -Dmd.logpath=" + lib + "/logvsp1 "));
    }
}
