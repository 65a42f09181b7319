/*
 * Loads classes from .class files under an install directory, falling back to the system loader
 * when no file exists.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EgClassLoader extends ClassLoader {

  private String egInstallDir = null;

  public EgClassLoader(String egInstallDir) {
      super();
      this.egInstallDir = egInstallDir;
  }

  /**
   * The file is checked first for any name, so a local copy wins over the system class. The
   * resolve flag is ignored, and classes defined from a file are always resolved.
   */
  protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
    Class c = null;
    byte[] classData = null;

    classData = loadClassData(name);

    if(classData == null) {
	c = findSystemClass(name);
    } else {
    	c = defineClass(name, classData, 0, classData.length);
    	resolveClass(c);
    }
    return c;
  }

  private byte[] loadClassData(String name) {
        // The name is appended as is, so egInstallDir must end with a separator, and a dotted name
        // like a.B is looked for as the file a.B.class.
        File f = new File(egInstallDir + name + ".class");

        if(!f.exists()) {
           return null;
        }

	// A read failure returns null, which sends loadClass to the system loader.
	byte[] buffer = new byte[(int) f.length()];
	DataInputStream in = null;
			
        try {
                       in = new DataInputStream(new FileInputStream(f));
                       in.readFully(buffer);
                       } catch (IOException e) {
                       return null;
                       } finally {
                                 try {
                                      if(in != null) {
                                        in.close();
                                      }
                                 }catch (Exception ex) {}
                      }
        return buffer;
  }
}
