/*
 * Drives EgJar through its command-line arguments. -xd with a jar and a target folder extracts the
 * jar; -uf with lib/eg_agent.jar and a class file under lib swaps that entry. Jars are built on
 * the fly by a helper, and the install folder with lib and tmp is made once for the class.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EgJar extracts a jar into a folder (-xd) and puts a class file into the agent's jar (-uf).
 */
public class EgJarTest {

    private static File inst;

    @BeforeClass
    public static void installFolder() throws Exception {
        inst = Files.createTempDirectory("egjar").toFile();
        new File(inst, "agent/logs").mkdirs();
        new File(inst, "agent/config").mkdirs();
        new File(inst, "lib").mkdirs();
        new File(inst, "tmp").mkdirs();
        System.setProperty("egurkhaInstallDir", inst.getPath());
    }

    /**
     * Arguments come in pairs of entry name and text. A null text gives an entry with no data,
     * used for directory entries such as "conf/". An odd count fails on the missing text.
     */
    private static void jar(File jar, String... namesAndTexts) throws Exception {
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new JarEntry(namesAndTexts[i]));
            if (namesAndTexts[i + 1] != null)
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
        }
        // Closing writes the jar's central directory; without it the file could not be read back.
        out.close();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** A second extraction into the same folder, whose directories are there already, rewrites the files. */
    @Test
    public void extractingAgainOverwritesTheFiles() throws Exception {
        File dir = Files.createTempDirectory("egjar-x").toFile();
        File jar = new File(dir, "conf.jar");
        File out = new File(dir, "out");
        out.mkdirs();
        // The directory entry conf/ comes first, so the second run finds conf already made.
        jar(jar, "conf/", null, "conf/a.ini", "one");
        new EgJar(new String[] {"-xd", jar.getPath(), out.getPath()});
        assertEquals("one", read(new File(out, "conf/a.ini")));
        // The same jar path is rebuilt with new text, so only the file contents differ between
        // runs.
        jar(jar, "conf/", null, "conf/a.ini", "two");
        new EgJar(new String[] {"-xd", jar.getPath(), out.getPath()});
        assertEquals("two", read(new File(out, "conf/a.ini")));
    }

    /** A class file named by its full path under the install's lib folder replaces its entry in the jar. */
    @Test
    public void classGivenByItsPathReplacesItsEntry() throws Exception {
        File jar = new File(inst, "lib/eg_agent.jar");
        jar(jar, "pkg/X.class", "old", "Y.class", "y");
        // The file's path below lib, pkg/X.class, matches the entry name it must replace.
        File cls = new File(inst, "lib/pkg/X.class");
        cls.getParentFile().mkdirs();
        Files.write(cls.toPath(), "new".getBytes("UTF-8"));
        new EgJar(new String[] {"-uf", jar.getPath(), cls.getPath()});
        JarFile j = new JarFile(jar);
        try {
            assertEquals("new", new String(j.getInputStream(j.getEntry("pkg/X.class")).readAllBytes(), "UTF-8"));
            // The untouched entry Y.class must survive the update.
            assertEquals("y", new String(j.getInputStream(j.getEntry("Y.class")).readAllBytes(), "UTF-8"));
        } finally {
            j.close();
        }
    }
}
