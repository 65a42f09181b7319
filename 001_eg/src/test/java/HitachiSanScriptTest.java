/*
 * Checks that the helper's getMeasures runs a client script from the -SNClientLocation folder,
 * passes it unit, type, report name and user as arguments and the password through a file, then
 * deletes that file; the install folder is set up once per class, before any helper exists.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** EgHitachiSanHelper running the Hitachi AMS client scripts through the launcher it writes. */
public class HitachiSanScriptTest {

    /**
     * Kept static so the test can look for the password file under its tmp folder.
     */
    private static File inst;

    @BeforeClass
    public static void installFolder() throws Exception {
        inst = Files.createTempDirectory("hitachi-eg").toFile();
        new File(inst, "lib").mkdirs();
        new File(inst, "tmp").mkdirs();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        new File(inst, "agent/config/eg_tests.ini").createNewFile();
        new File(inst, "agent/config/eg_testinfo.ini").createNewFile();
        new File(inst, "agent/config/eg_maintenance.ini").createNewFile();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    @Test
    public void theLauncherPassesTheUserAndPasswordFileToTheClient() throws Exception {
        File client = Files.createTempDirectory("hitachi-ams").toFile();
        File seen = new File(client, "seen.txt");
        // the client script of an account: notes its arguments and the password it is given
        File ams2 = new File(client, "eGAMS2.sh");
        // Records arguments one to four and the contents of the file named by the fifth, so the
        // line holds the password only if that argument is a file containing it.
        Files.write(ams2.toPath(), ("#!/bin/sh\necho \"$1 $2 $3 $4 `cat $5`\" > " + seen + "\n")
                .getBytes(StandardCharsets.UTF_8));
        ams2.setExecutable(true);
        EgHitachiSanHelper helper = new EgHitachiSanHelper(new String[] {"-host", "127.0.0.1", "-port", "NULL",
                "-rptName", "ams1", "-unitname", "unit1", "-mctype", "AMS", "-SNClientLocation", client.getPath(),
                "-username", "admin", "-password", "secret", "-timeout", "1"});
        helper.getMeasures();
        assertTrue("the client script did not run", seen.exists());
        assertEquals("unit1 AMS ams1 admin secret", new String(Files.readAllBytes(seen.toPath()), StandardCharsets.UTF_8).trim());
        // The password file is named after -unitname, under the install folder's tmp.
        assertFalse("password file left behind", new File(inst, "tmp/unit1.txt").exists());
    }
}
