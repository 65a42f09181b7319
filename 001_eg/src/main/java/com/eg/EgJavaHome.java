/*
 * Resolves a Java home path from the JAVA_HOME environment variable, read once when the class
 * loads by running a shell command. The value is cached in javaHomeVar, and getJavaHome falls back
 * to a fixed default when it is absent.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class EgJavaHome {
  public static void main(String[] args) {
    System.out.println(getJavaHome());
  }

  public static String getJavaHome() {
    if (javaHomeVar != null) {
      System.out.println("javaHomeVar" + javaHomeVar);
      return javaHomeVar;
    }

    return "/opt/egurkha";
  }

  private static String getJavaHomeVar() {
    String command = "";
    // On Windows, echo of an unset variable prints the literal %JAVA_HOME%, which is why that
    // exact text is rejected below as unset.
    if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1) {
      command = "cmd /c echo %JAVA_HOME%";
    } else {
      command = "printenv JAVA_HOME";
    }
    BufferedReader br = null;
    if ((br = executeProgram(command)) != null) {
      try {
        String str = "";
        // Only the first output line is read; no output yields null.
        str = br.readLine();
        if (str == null)
          return null;
        br.close();
        str.trim();
        if (!str.trim().equals("") && !str.trim().equals("%JAVA_HOME%"))
          return str.trim();
        return null;
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Returns a reader over the process's standard output, or null if starting the command throws.
   */
  public static BufferedReader executeProgram(String command) {
    Runtime rt = Runtime.getRuntime();
    Process pr = null;
    try {
      pr = rt.exec(command);
      if (pr == null)
        return null;
      return new BufferedReader(new InputStreamReader(pr.getInputStream()));
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Initialized during class loading, so the external command runs once per class loader and
   * getJavaHome only reads the cached result.
   */
  protected static String javaHomeVar = getJavaHomeVar();
}
