package com.eg;

/**
 * @class public EgJavaVersion This class checks whether the running java
 *        version is at least 1.3.1
 */
public class EgJavaVersion {
  /**
   * @param : String[] args Shell arguments
   * @return : void
   */
  public static void main(java.lang.String[] args) {
    // This is a lexical string comparison, not a numeric one. For example, "1.10" compares as less
    // than "1.3.1".
    String version = System.getProperty("java.version");
    System.out.println(version.compareTo("1.3.1") >= 0);
  }
}
