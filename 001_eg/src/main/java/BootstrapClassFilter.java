import java.io.File;
import java.io.FileFilter;

/**
 * Picks the patch jars in the agent's lib folders: mode 1 the old ones that were applied already
 * (name ending in .old), mode 2 the pending ones that updateJar is still to apply (ending in .new).
 */
public class BootstrapClassFilter implements FileFilter {
	private int mode;

	public BootstrapClassFilter(int mode) {
		this.mode = mode;
	}

	public boolean accept(File f) {
		if (!f.isFile()) return false;
		// Lower-cased so the suffix test ignores case: "LIB.JAR.NEW" matches too.
		String name = f.getName().toLowerCase();
		if (mode == 1) return name.endsWith(".jar.old") || name.endsWith(".class.old");
		// Any mode other than 1 selects the pending .new files.
		return name.endsWith(".jar.new") || name.endsWith(".class.new");
	}
}
