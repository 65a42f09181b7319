import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

/** EgSSHUtil runs the install folder's plink with each value as one whole argument. */
public class EgSSHUtilPlinkTest {

    @Test
    public void passwordWithASpaceReachesPlinkWhole() throws Exception {
        // <install>\bin\plink.exe: here a script that prints its arguments, one a line
        File dir = Files.createTempDirectory("sshutil").toFile();
        File plink = new File(dir, "eg\\bin\\plink.exe");
        Files.write(plink.toPath(), "#!/bin/sh\nprintf '%s\\n' \"$@\"\n".getBytes(StandardCharsets.UTF_8));
        plink.setExecutable(true);
        com.eg.EgInstallInfo.setInstallDir(new File(dir, "eg").getPath());
        ArrayList args = EgSSHUtil.getExecResults("127.0.0.1", 2222, "egssh", "my pass", "hostname");
        assertTrue("plink not run: " + args, args != null && args.indexOf("-pw") >= 0);
        assertEquals("my pass", args.get(args.indexOf("-pw") + 1));
        assertEquals("egssh@127.0.0.1", args.get(args.indexOf("-pw") + 2));
    }
}
