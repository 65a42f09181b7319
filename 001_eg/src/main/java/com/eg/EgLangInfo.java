/*
 * Translates agent command output markers, perfmon object and counter names, and service names
 * through the sections of an eg_lang.ini file, looked up through IniFile. init finds the file
 * under agent/config, then manager/config; when neither exists, proceed stays false and every
 * lookup returns its input or default unchanged. Each lookup checks its Hashtable cache, then the
 * ini file, then falls back to the input. With debug set, a miss is written with an empty value to
 * eg_lang_missing.ini, and that file is deleted whenever a language file is opened. Static helpers
 * also parse numbers written with either a dot or a comma as the decimal mark.
 */
package com.eg;

import java.io.File;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class EgLangInfo {

  /**
   * Set once a search for the language file has finished, whether or not a file was found, so
   * lookups do not call init again.
   */
  public static boolean initialized = false;

  /**
   * Used as the lock for init, the isLang setters, and cache writes.
   */
  public static Vector syncVector = new Vector();

  public static IniFile langFile = null;

  /**
   * True only when a language file was opened, or after setLang; together with initialized it
   * gates every lookup through proceed.
   */
  public static boolean isLang = false;

  public static String langFileName = null;

  public static String perfmonObjectSection = "PERFMON_OBJECT";

  public static String perfmonCounterSection = "PERFMON_COUNTER";

  public static String perfmonInstanceSection = "PERFMON_INSTANCE";

  /**
   * Section for command lookups; the service constructor replaces it with MANAGER for any caller
   * other than agent.
   */
  public static String agentSection = "AGENT";

  public static String serviceSection = "SERVICES";

  public static Hashtable perfmonObjectHash = new Hashtable();

  public static Hashtable perfmonCounterHash = new Hashtable();

  public static Hashtable commandHash = new Hashtable();

  public static Hashtable perfmonInstanceHash = new Hashtable();

  public static Hashtable serviceHash = new Hashtable();

  /**
   * When true, each lookup miss appends its key to missingLangFileName.
   */
  public static boolean debug = true;

  public static String missingLangFileName = null;

  public static boolean debugInstance = false;

  public static void main(String args[]) {
    EgLangInfo langInfo = new EgLangInfo();
  }

  public static boolean proceed() {
    if (initialized && isLang)
      return true;

    return false;
  }

  public static void unsetLang() {
    synchronized (syncVector) {
      isLang = false;
    }
  }

  public static void setLang() {
    synchronized (syncVector) {
      isLang = true;
    }
  }

  public EgLangInfo() {
    init();
  }

  /**
   * Double-checked on langFile, so only the first successful call opens the file; if no file is
   * found, langFile stays null and isLang stays false.
   */
  public static void init() {
    if (langFile == null) {
      synchronized (syncVector) {
        if (langFile == null) {
          String lFileName = EgInstallInfo.getInstallDir()
              + "/agent/config/eg_lang.ini";
          missingLangFileName = EgInstallInfo.getInstallDir()
              + "/agent/config/eg_lang_missing.ini";

          // check whether 'eg_lang.ini' is present in the agent or the
          // manager directory
          File file = new File(lFileName);
          if (!file.exists()) { // if the file is not exist in the agent
                                // directory, then check in manager directory
            lFileName = EgInstallInfo.getInstallDir()
                + "/manager/config/eg_lang.ini";
            missingLangFileName = EgInstallInfo.getInstallDir()
                + "/manager/config/eg_lang_missing.ini";
            file = new File(lFileName);
            if (!file.exists()) { // return if the file is not available at any
                                  // place
              initialized = true;
              return;
            }
          }
          initialized = true;
          isLang = true;
          langFile = new IniFile(lFileName);
          langFileName = lFileName;
          // Deleting the missing-keys file on each open means it lists only misses recorded since
          // the language file was loaded.
          file = new File(missingLangFileName);
          try {
            file.delete();
          } catch (Exception e) {
          }
        }
      }
    }
  }

  /**
   * Same as init, but the caller chooses agent or manager config directly with no fallback; a
   * value other than agent also switches agentSection to MANAGER.
   */
  public EgLangInfo(String whichSerivice) {
    if (langFile == null) {
      synchronized (syncVector) {
        if (langFile == null) {
          String lFileName = null;
          if (whichSerivice.equals("agent")) { // if it is of agent caller
            lFileName = EgInstallInfo.getInstallDir()
                + "/agent/config/eg_lang.ini";
            missingLangFileName = EgInstallInfo.getInstallDir()
                + "/agent/config/eg_lang_missing.ini";
          } else { // MANAGER
            agentSection = "MANAGER";
            lFileName = EgInstallInfo.getInstallDir()
                + "/manager/config/eg_lang.ini";
            missingLangFileName = EgInstallInfo.getInstallDir()
                + "/manager/config/eg_lang_missing.ini";
          }
          File file = new File(lFileName);
          if (!file.exists()) {
            initialized = true;
          } else {
            initialized = true;
            isLang = true;
            langFile = new IniFile(lFileName);
            langFileName = lFileName;
            file = new File(missingLangFileName);
            try {
              file.delete();
            } catch (Exception e) {
            }
          }
        }
      }
    }
  }

  /**
   * Strips a leading cmd.exe /c (11 characters) or cmd /c (7 characters), then looks up the
   * lower-cased command and the original-case command joined with defaultStr: cmd /c Dir with
   * default X gives keys dir:X and Dir:X. The cache is checked under both keys, then the ini file
   * under both keys. A miss records the lower-case key and yields defaultStr. The result is cached
   * under both keys, so the same command is not looked up in the file again.
   */
  public static String getAgentCommandSearch(String str, String defaultStr) {
    if (!initialized)
      init();
    if (!proceed())
      return defaultStr;

    String tmpStr = str.toLowerCase();
    String tmpStr1 = str;
    // The lower-case copy decides which prefix to cut, and the same length is cut from the
    // original-case copy so both keys stay aligned.
    if (tmpStr.startsWith("cmd")) {
      if (tmpStr.indexOf("cmd.exe /c ") >= 0) {
        tmpStr = tmpStr.substring(11);
        tmpStr1 = tmpStr1.substring(11);
      } else if (tmpStr.indexOf("cmd /c ") >= 0) {
        tmpStr = tmpStr.substring(7);
        tmpStr1 = tmpStr1.substring(7);
      }
    }

    String key = tmpStr;
    String keyName = EgLangInfo.agentSection;
    String hashKey = key + ":" + defaultStr;
    String hashKeyFile = tmpStr1 + ":" + defaultStr;
    String retValue = (String) commandHash.get(hashKey);
    if (retValue != null && retValue.length() > 0)
      return retValue;

    if (retValue == null) {
      String fileRetValue = (String) commandHash.get(hashKeyFile);
      if (fileRetValue != null && fileRetValue.length() > 0)
        return fileRetValue;
    }
    if (retValue == null) {
      if (langFile == null)
        return null;
      else {
        String tmpRetVal = langFile.getValue(keyName, hashKey);
        if (tmpRetVal == null || tmpRetVal.length() == 0) {
          // fall back to the translation keyed by the original-case command
          tmpRetVal = langFile.getValue(keyName, hashKeyFile);
          if (tmpRetVal == null || tmpRetVal.length() == 0) {
            synchronized (syncVector) {
              if (debug) {
                IniFile iniFile = new IniFile(missingLangFileName, true);
                iniFile.setValue(keyName, hashKey, ""); // record the missing
                                                        // command:<default
                                                        // value> key
                iniFile.saveFile();
              }
              retValue = defaultStr;
            }
          } else {
            retValue = tmpRetVal;
          }
        } else {
          retValue = tmpRetVal;
        }
        synchronized (syncVector) {
          commandHash.put(hashKey, retValue);
          commandHash.put(hashKeyFile, retValue); // adding another hash key
          // with the original command
          return retValue;
        }
      }
    } else {
      // Reached when the cache holds an empty string, which happens after an empty defaultStr was
      // cached; defaultStr is returned without touching the file.
      return defaultStr;
    }
  }

  /**
   * Cache, then PERFMON_OBJECT in the ini file, then the input itself. Because the fallback is
   * cached too, a non-empty name is written to the missing file at most once per run.
   */
  public static String getPerfmonObject(String str) {
    if (str == null)
      return null;
    if (!initialized)
      init();
    if (!proceed())
      return str;

    String retVal = (String) perfmonObjectHash.get(str);
    if (retVal != null && retVal.length() > 0)
      return retVal;

    retVal = langFile.getValue(perfmonObjectSection, str);
    if (retVal == null || retVal.length() == 0) {
      if (debug) {
        IniFile iniFile = new IniFile(missingLangFileName, true);
        iniFile.setValue(perfmonObjectSection, str, ""); // record the missing
                                                         // key
        iniFile.saveFile();
      }
      retVal = str;
    }
    synchronized (syncVector) {
      perfmonObjectHash.put(str, retVal);
      return retVal;
    }
  }

  /**
   * Same lookup pattern as getPerfmonObject, using the SERVICES section and serviceHash.
   */
  public static String getServiceName(String str) {
    if (str == null)
      return null;
    if (!initialized)
      init();
    if (!proceed())
      return str;

    String retVal = (String) serviceHash.get(str);
    if (retVal != null && retVal.length() > 0)
      return retVal;
    retVal = langFile.getValue(serviceSection, str);
    if (retVal == null || retVal.length() == 0) {
      if (debug) {
        IniFile iniFile = new IniFile(missingLangFileName, true);
        iniFile.setValue(serviceSection, str, ""); // record the missing key
        iniFile.saveFile();
      }
      retVal = str;
    }
    synchronized (syncVector) {
      serviceHash.put(str, retVal);
      return retVal;
    }
  }

  /**
   * Combines object and counter names, as Processor and % Idle Time give Processor++% Idle Time.
   * The file is searched first by the bare counter name, then by the combined key, and a miss
   * records the combined key.
   */
  public static String getPerfmonCounter(String objName, String str) {
    if (str == null)
      return null;
    if (!initialized)
      init();
    if (!proceed())
      return str;

    String key = objName + "++" + str;
    String retVal = (String) perfmonCounterHash.get(key);
    if (retVal != null && retVal.length() > 0)
      return retVal;
    // Results are stored only under the lower-cased key, so repeat calls are answered by this
    // second probe.
    String tKey = key.toLowerCase();
    retVal = (String) perfmonCounterHash.get(tKey);
    if (retVal != null && retVal.length() > 0)
      return retVal;
    retVal = langFile.getValue(perfmonCounterSection, str);
    if (retVal == null || retVal.length() == 0) {
      retVal = langFile.getValue(perfmonCounterSection, key);
      if (retVal == null || retVal.length() == 0) {
        retVal = langFile.getValue(perfmonCounterSection, key);
        if (retVal == null || retVal.length() == 0) {
          if (debug) {
            IniFile iniFile = new IniFile(missingLangFileName, true);
            iniFile.setValue(perfmonCounterSection, key, ""); // record the
                                                              // missing key
            iniFile.saveFile();
          }
          retVal = str;
        }
      }
    }
    synchronized (syncVector) {
      perfmonCounterHash.put(key.toLowerCase(), retVal);
      return retVal;
    }
  }

  /**
   * Instance names are returned unchanged; perfmonInstanceHash is not consulted.
   */
  public static String getPerfmonInstance(String str) {
    return str;

  }

  /**
   * Replaces every occurrence of substr, resuming the search after the inserted text so a
   * replacement that contains substr is not rescanned: replace("a.b.c", ".", ",") gives a,b,c.
   */
  private static String replace(String tmpStr, String substr, String anotherStr) {
    int index = -1;
    int newIndex = 0;
    do {
      index = tmpStr.indexOf(substr, newIndex);
      if (index != -1) {
        String str = tmpStr.substring(0, index);
        str += anotherStr;
        newIndex = str.length();
        String str1 = tmpStr.substring(index + substr.length());
        tmpStr = str + str1;
      }
    } while (index != -1);
    return tmpStr;
  }

  /**
   * null gives -1. The value is tried with Double.parseDouble, then with the default locale's
   * NumberFormat (3,25 becomes 3.25 under a comma-decimal locale), then with getDoubleValue2;
   * isClock does not affect the result.
   */
  public static double getDoubleValue(String value, boolean isClock) {
    if (value == null)
      return -1;

    double dValue = -5;
    try {
      dValue = Double.parseDouble(value);
    } catch (Exception e) {
      try {
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        dValue = nf.parse(value).doubleValue();
      } catch (Exception pe) {
        dValue = getDoubleValue2(value);
      }
    }
    return dValue;
  }

  /**
   * null, or text that fails every attempt, yields -5. A value that contains a comma is retried
   * with commas turned into dots, so 3,25 gives 3.25.
   */
  public static double getDoubleValue(String value) {
    if (value == null)
      return -5;

    double dblVal = -5;
    try {
      dblVal = Double.parseDouble(value);
    } catch (Exception e) {
      if (value.indexOf(",") >= 0) {
        String val1 = value.replace(',', '.');
        try {
          dblVal = Double.parseDouble(val1);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      } else {
        // Without a comma, dots are turned into commas before the retry; if that parse fails, the
        // stack trace is printed and -5 is kept.
        String val1 = value.replace('.', ',');
        try {
          dblVal = Double.parseDouble(val1);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    }
    return dblVal;
  }

  /**
   * Same algorithm as getDoubleValue(String), but it prints which substitution it is trying before
   * the retry.
   */
  private static double getDoubleValue2(String value) {
    double dblVal = -5;
    try {
      dblVal = Double.parseDouble(value);
    } catch (Exception e) {
      if (value.indexOf(",") >= 0) {
        System.out.println("got exception - replacing ',' with '.' for "
            + value + " " + e.toString());
        String val1 = value.replace(',', '.');
        try {
          dblVal = Double.parseDouble(val1);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      } else {
        System.out.println("got exception - replacing '.' with ',' for "
            + value + " " + e.toString());
        String val1 = value.replace('.', ',');
        try {
          dblVal = Double.parseDouble(val1);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    }
    return dblVal;
  }

  /**
   * null gives "-1". Without an active language file the text is returned as is; otherwise it is
   * parsed with getDoubleValue and rendered through double-to-string, so 3,25 becomes 3.25 and
   * unparsable text becomes -5.0.
   */
  public static String getStringValue(String value) {
    double doubleVal = -5;
    if (value == null)
      return "-1";

    // do it only if there is language ini file exists, otherwise just return
    // the same value
    if (!proceed())
      return value;

    doubleVal = getDoubleValue(value);
    return "" + doubleVal;
  }
}
