/*
 * Adds every .jar and .zip file found under the install directory's agent or manager lib tree to
 * the running system class loader. The constructor first reads the loader's current URLs into
 * existingList, then walks the directory and passes each archive to addFileToClasspath. That
 * method invokes URLClassLoader's protected addURL through reflection and records the path in
 * existingList, so an archive already listed is skipped with a message. Failures are printed and
 * swallowed at each level, so construction never throws.
 */
package com.eg;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class EgJarFileLoader {
  /**
   * Built during static initialization; because urlClass is declared later without an initializer,
   * the Class cached into it here is not overwritten. The single URL entry is the parameter
   * signature used to look up addURL(URL).
   */
  private static final Class[] parameters = {
      (EgJarFileLoader.urlClass != null) ? EgJarFileLoader.urlClass
          : (EgJarFileLoader.urlClass = classForName("java.net.URL"))};

  private ArrayList existingList = new ArrayList();

  private URLClassLoader sysLoader = null;

  private Class sysclass = null;

  private boolean java6 = false;

  public EgJarFileLoader(String directory) {
    String newDir = "";
    String dirName;
    if (directory != null && directory.equals("agent"))
      dirName = EgInstallInfo.getInstallDir() + "/agent/lib";
    else
      dirName = EgInstallInfo.getInstallDir() + "/manager/lib";
    // check if this is java 1.6 or not
    java6 = isJava6();
    try {
      // The cast succeeds only when the system loader is a URLClassLoader; otherwise it throws,
      // the catch prints one line and no archives are added.
      sysLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
      sysclass = (urlClassLoaderClass != null) ? urlClassLoaderClass
          : (urlClassLoaderClass = classForName("java.net.URLClassLoader"));
      // existingList must be filled before loading starts, because addFileToClasspath checks it to
      // skip archives the loader already holds.
      existingList = getCurrentFilesInClassPath();
      loadLibraryFile(dirName);
    } catch (Exception e) {
      System.err
          .println("Unable to load the library files in the classpath ...");
    }
  }

  /**
   * Recurses depth-first through subdirectories; the suffix test is case-insensitive, so A.JAR and
   * lib.Zip both qualify, and other files are ignored.
   */
  private void loadLibraryFile(String lDirName) {
    try {
      File dirObj = new File(lDirName);
      File listArray[] = dirObj.listFiles();
      if (listArray != null && listArray.length > 0) {
        for (int i = 0; i < listArray.length; i++) {
          if (listArray[i].isFile()) {
            String tmpName = listArray[i].getName();
            String tmpNameStr = listArray[i].getAbsolutePath();
            String lTmpName = tmpName.toLowerCase();
            if (lTmpName.endsWith(".jar") || lTmpName.endsWith(".zip")) {
              addFileToClasspath(tmpNameStr);
            }
          } else if (listArray[i].isDirectory()) {
            // When isJava6 is true every subdirectory is searched; otherwise a directory named
            // exactly jboss is not entered.
            if (java6) {
              loadLibraryFile(listArray[i].getAbsolutePath());
            } else {
              String tmpName = listArray[i].getName();
              if (tmpName == null || !tmpName.equals("jboss")) { // putting
                                                                 // special check
                                                                 // for jboss
                                                                 // directory
                loadLibraryFile(listArray[i].getAbsolutePath());
              }
            }
          }
        }
      } else
        System.out.println("There no files in the directory " + lDirName);
    } catch (Exception e) {
      System.err.println("Exception in [EgJarFileLoader][getJarsAndZips] : "
          + e.getMessage());
    }
  }

  public void addFileToClasspath(String filename) {
    // A plain list comparison against absolute path strings, so a path not exactly equal to a
    // stored entry is added again.
    if (existingList.contains(filename)) {
      System.out.println(" " + filename
          + " is already available in the system classpath");
      return;
    }
    boolean flag = false;
    Method method = null;
    URL urlObj = null;
    try {
      File file = new File(filename);
      urlObj = file.toURL();
      // getDeclaredMethod finds addURL on URLClassLoader itself, and setAccessible lets the
      // protected method be invoked on the system loader.
      method = sysclass.getDeclaredMethod("addURL", parameters);
      if (method != null) {
        method.setAccessible(true); // set accessibility to true
        method.invoke(sysLoader, new Object[] {urlObj}); // equivalent to
                                                         // addURL(urlObj);
        flag = true;
      }
      if (flag) {
        System.out.println(" File ==>" + filename
            + " is successfully included in the classpath");
        // Recording the path makes a second call for the same file return early at the top of this
        // method.
        if (!existingList.contains(filename))
          existingList.add(filename);
      }
    } catch (Exception e) {
      System.err.println("Error, could not add URL " + urlObj
          + " to system classloader ");
    }
  }

  private ArrayList getCurrentFilesInClassPath() {
    ArrayList retList = new ArrayList();
    URL urlList[] = null;
    try {
      urlList = sysLoader.getURLs();
      for (int i = 0; i < urlList.length; i++) {
        String filePath = urlList[i].toString();
        // Only file: URLs are kept, with the first six characters removed, so file:/C:/lib/a.jar
        // becomes C:/lib/a.jar.
        if (filePath.startsWith("file:"))
          retList.add(filePath.substring(6));
      }
    } catch (Exception e) {
      System.err.println("Cann't get Current System Classpath list");
    }
    return retList;
  }

  public void printClasspathDetails() {
    ArrayList list = getCurrentFilesInClassPath();
    for (int i = 0; i < list.size(); i++)
      System.out.println(i + " : " + list.get(i));
  }

  /**
   * Reads the second dot-separated token of java.version as the minor number: 1.6.0_45 gives 6 and
   * returns true, 1.5.0 gives 5 and returns false, and a single-token value such as 17 returns
   * false.
   */
  private boolean isJava6() {
    String versionString = System.getProperty("java.version");
    StringTokenizer stt = new StringTokenizer(versionString, ".");
    int count = stt.countTokens();
    if (count >= 2) {
      stt.nextToken(); // needed to skip the first substring
      String secondToken = stt.nextToken(); // get the second token
      try {
        int second = Integer.parseInt(secondToken);
        if (second >= 6)
          return true;
        else
          return false;
      } catch (NumberFormatException e) {
        return false;
      } catch (Exception ex) {
        return false;
      }
    } else
      return false;
  }

  /**
   * Converts the checked ClassNotFoundException into NoClassDefFoundError, so a static field
   * initializer can call it.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Lazily filled cache of java.net.URL, used by the parameters array.
   */
  static Class urlClass;

  static Class urlClassLoaderClass;
}
