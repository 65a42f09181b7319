import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ParseApachectl, which adds the inherited LD_PRELOAD to a web server's bin/apachectl. */
public class ApachectlPreloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A server root without bin/apachectl is left as it was: no file is made and the run ends without error. */
    @Test
    public void serverRootWithoutApachectlIsLeftAlone() throws Exception {
        File root = folder.newFolder("apache");
        new File(root, "bin").mkdirs();
        ParseApachectl.main(new String[] {"-serverRoot", root.getPath()});
        assertFalse(new File(root, "bin/apachectl").exists());
    }
}
