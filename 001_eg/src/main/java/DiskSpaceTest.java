/*
 * Measures size, usage and availability for each disk on a host by running df -k -l, and
 * optionally mount -v, ls and df on each NFS mount, then posts four or five values per disk into
 * the result set, keyed by site and disk name. The constructor reads flag/value pairs for NFS
 * discovery, command timeout and sudo use. executeTest drives each run and calls findNFSDrive,
 * which in turn uses getNFSNames and parseOutput. A static cache, shared by every instance under
 * the dsync lock, lets a run within a third of minMeasurePeriod replay the last values without
 * running any command; stopTest clears that cache. A per-instance record of the disks seen so far
 * lets disks that vanish be reported with marker values.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class DiskSpaceTest extends EgTest {
  /**
   * Static lock shared across instances; it guards the swaps and cache-hit reads of lastResults
   * and lastCacheTime.
   */
  private static String dsync = new String("trr");

  /**
   * Column positions passed to addValueToResultSet. Cached value lists keep the same order, so
   * replaying position i lands in the same column.
   */
  public static int diskCapacityIndex = 0;

  public static int diskUsedIndex = 1;

  public static int diskFreeIndex = 2;

  public static int diskPctUsedIndex = 3;

  public static int diskAvailIndex = 4;

  private boolean nfsFlag = false;

  private boolean sudoFlag = false;

  /**
   * Timeout in milliseconds given to TimeExecThread for each ls and df run on an NFS mount.
   */
  private long commandTimeOut = 30 * 1000L;

  /**
   * Time of the last cache fill; stopTest resets it to zero when it clears lastResults.
   */
  private static long lastCacheTime = 0l;

  /**
   * Static map from a result key (site, separators, disk name) to a list of Doubles in column
   * order, shared by every instance regardless of targetHost.
   */
  private static Hashtable lastResults = new Hashtable();

  /**
   * Per-instance map from targetHost to every disk name reported so far, used to flag disks that
   * disappear.
   */
  private Hashtable prevHash = new Hashtable();

  /**
   * Directory holding sudo, ending in '/' when set; left empty, commands start with the bare word
   * sudo.
   */
  private String sudoPath = "";

  /**
   * Empties the shared cache so the next executeTest runs the commands again; does nothing when
   * caching is off. executeTest also calls it when df fails.
   */
  public void stopTest() {
    if (cacheTestResults) {
      synchronized (dsync) {
        lastResults.clear();
        lastCacheTime = 0;
      }
    }
  }

  public static void main(String[] args) {
    new DiskSpaceTest(args).executeTest();
  }

  public DiskSpaceTest(String[] Params) {
    super(Params);
    // Params[1] is taken as the target host whenever two or more arguments are given, whatever the
    // option scan below finds.
    if ((Params.length) >= 2) {
      targetHost = (new String(Params[1]));
    } else {
      targetHost = (new String(measurementHost));
    }
    String discoverNFS = null, timeOutParam = null, useSudoFlag = null, sudoPathStr = null;
    // Options are flag/value pairs, matched ignoring case. A flag at the end with no value leaves
    // its setting at the default, and a repeated flag keeps the last value.
    for (int i = 0; i < (Params.length); i++) {
      if (Params[i].equalsIgnoreCase("-discover_nfs")) {
        i++;
        if (i < (Params.length)) {
          discoverNFS = new String(Params[i]);
        }
      } else if (Params[i].equalsIgnoreCase("-timeout")) {
        i++;
        if (i < (Params.length)) {
          timeOutParam = new String(Params[i]);
        }
      } else if (Params[i].equalsIgnoreCase("-use_sudo")) {
        i++;
        if (i < (Params.length)) {
          useSudoFlag = new String(Params[i]);
        }
      } else if (Params[i].equalsIgnoreCase("-sudo_path")) {
        i++;
        if (i < (Params.length)) {
          sudoPathStr = new String(Params[i]);
        }
      }
    }
    if (discoverNFS != null) {
      // Only True or Yes, in any case, enable the setting; any other value that is given turns it
      // off, and the sudo flag below works the same way.
      if ((discoverNFS.equalsIgnoreCase("True")) || (discoverNFS.equalsIgnoreCase("Yes"))) {
        nfsFlag = true;
      } else {
        nfsFlag = false;
      }
    }
    // Timeout is given in seconds and stored in milliseconds, e.g. "45" becomes 45000; a
    // non-numeric value falls back to 30000. With no -timeout the field stays at its default
    // of 30000.
    if (timeOutParam != null && timeOutParam.length() > 0) {
      long tempTimeOut = 0;
      try {
        tempTimeOut = Long.parseLong(timeOutParam);
        tempTimeOut = tempTimeOut * 1000L;
        commandTimeOut = tempTimeOut;
      } catch (Exception e) {
        commandTimeOut = 30 * 1000L;
      }
    }
    if (useSudoFlag != null) {
      if ((useSudoFlag.equalsIgnoreCase("True")) || (useSudoFlag.equalsIgnoreCase("Yes"))) {
        sudoFlag = true;
      } else {
        sudoFlag = false;
      }
    }
    // Turns the sudo location into a directory with one trailing slash, e.g. /usr/local/bin/sudo/
    // becomes /usr/local/bin/sudo, then /usr/local/bin, then /usr/local/bin/. A value of None or
    // Null leaves sudoPath empty.
    if ((sudoPathStr != null) && (!(sudoPathStr.equalsIgnoreCase("None"))) && (!(sudoPathStr.equalsIgnoreCase("Null")))) {
      if (sudoPathStr.endsWith("/")) {
        sudoPathStr = sudoPathStr.substring(0, sudoPathStr.lastIndexOf("/"));
      }
      if (sudoPathStr.endsWith("/sudo")) {
        sudoPathStr = sudoPathStr.substring(0, sudoPathStr.lastIndexOf("/"));
      }
      sudoPath = sudoPathStr + "/";
    }
    System.out.println("[DiskSpaceTest] sudoFlag :" + sudoFlag);
    System.out.println("[DiskSpaceTest] sudoPath :" + sudoPath);
  }

  /**
   * Returns false only when df produces no usable output. A cache hit, or a completed parse,
   * returns true.
   */
  public boolean executeTest() {
    String execLine = null;
    ArrayList opResults = null;
    ArrayList diskInfo;
    initTest();
    if (cacheTestResults) {
      synchronized (dsync) {
        // Replay needs a non-empty cache younger than a third of minMeasurePeriod, e.g. under
        // 100000 ms for a 300000 ms period. A null entry in a cached list is reported as -5.0.
        if ((lastResults != null) && ((lastResults.size()) > 0) && (((System.currentTimeMillis()) - lastCacheTime) < (minMeasurePeriod / 3))) {
          Enumeration e = lastResults.keys();
          while (e.hasMoreElements()) {
            String mpInfo = (String) e.nextElement();
            mpInfo = mpInfo.trim();
            if (mpInfo == null || mpInfo.length() == 0) {
              continue;
            }
            ArrayList info = (ArrayList) lastResults.get(mpInfo);
            if (info != null && info.size() > 0) {
              for (int i = 0; i < info.size(); i++) {
                Double val = (Double) info.get(i);
                double pctFull = -5.0;
                if (val != null) {
                  pctFull = val.doubleValue();
                }
                addValueToResultSet(mpInfo, i, pctFull);
              }
            }
          }
          updateAllResultSets();
          return true;
        }
      }
    }
    Vector v = new Vector();
    String mpInfo = null;
    // Disk names remembered from earlier runs for this host; fetched before this run fills
    // curList.
    ArrayList arLast = (ArrayList) prevHash.get(targetHost);
    ArrayList curList = new ArrayList();
    long capacity = 0l, used = 0l, sum = 0l;
    execLine = "df -k -l";
    // With sudo on, the command becomes sudoPath + "sudo df -k -l", e.g. /usr/local/bin/sudo df -k
    // -l.
    if (sudoFlag) {
      execLine = "sudo " + execLine;
      if (sudoPath != null && sudoPath.trim().length() > 0) {
        execLine = sudoPath + execLine;
      }
    }
    initTest();
    opResults = new ArrayList();
    EgUtilities eu = EgUtilities.createInstance();
    diskInfo = eu.getExecOutputLines(execLine);
    // The first returned list is parsed as the df lines. Fewer than two lists publishes empty
    // result sets, sets errorMsg and clears the cache.
    if (diskInfo != null && diskInfo.size() >= 2) {
      opResults = (ArrayList) diskInfo.get(0);
    } else {
      opResults = null;
    }
    if (opResults == null) {
      updateAllResultSets();
      errorMsg = (new String("DiskSpaceTest could not be executed"));
      stopTest();
      return false;
    }
    String diskName = null;
    int i = 0;
    double pctFull = 0.0;
    Hashtable tempHash = new Hashtable();
    // keep the first token of three lines out of every four
    for (int index = 0; index < (opResults.size()); index++) {
      String tempStr = (String) (opResults.get(index));
      if (i > 2) {
        i = 0;
      } else {
        v.addElement((new StringTokenizer(tempStr)).nextToken().trim());
        i++;
      }
    }
    int size = v.size();
    for (int idx = 0; idx < size; idx += 3) {
      diskName = (String) (v.elementAt(idx));
      // Names with a percent sign, cdrom or /dev/fd anywhere in them are skipped.
      if (diskName.endsWith("%") || (diskName.indexOf("%")) >= 0 || (diskName.indexOf("cdrom")) >= 0 || (diskName.indexOf("/dev/fd")) >= 0) {
        continue;
      }
      try {
        capacity = (Long.parseLong(((String) (v.elementAt(idx + 1)))));
        used = (Long.parseLong(((String) (v.elementAt(idx + 2)))));
      } catch (Exception ex) {
        continue;
      }
      // The second token is treated as free space and the third as used, so the total is their
      // sum. Example: 3072 and 1024 KB give a total of 4.0, used 1.0 and free 3.0 once divided by
      // 1024, and 25 percent used. A zero total skips the disk before the division.
      sum = capacity + used;
      if (sum == 0) {
        continue;
      }
      pctFull = ((used) * (100.0)) / (capacity + used);
      // Availability starts at 100. A missing path, or an empty directory, is checked with ls and
      // drops to 0 when ls returns fewer than two lists or a non-empty second list. An existing
      // path that isn't a directory gives -5, and any exception gives 0.
      double pctAvail = 100.0;
      try {
        execLine = "ls " + diskName;
        if (sudoFlag) {
          execLine = "sudo " + execLine;
          if (sudoPath != null && sudoPath.trim().length() > 0) {
            execLine = sudoPath + execLine;
          }
        }
        File f = new File(diskName);
        if (!f.exists()) {
          diskInfo = eu.getExecOutputLines(execLine);
          if ((diskInfo != null) && (diskInfo.size() >= 2)) {
            opResults = (ArrayList) diskInfo.get(1);
            if ((opResults != null) && (opResults.size() > 0)) {
              pctAvail = 0.0;
            }
          } else {
            pctAvail = 0.0;
          }
        } else {
          if (f.isDirectory()) {
            String[] ls = f.list();
            if ((ls != null) && (ls.length > 0)) {
              pctAvail = 100.0;
            } else {
              diskInfo = eu.getExecOutputLines(execLine);

              if ((diskInfo != null) && (diskInfo.size() >= 2)) {
                opResults = (ArrayList) diskInfo.get(1);
                if ((opResults != null) && (opResults.size() > 0)) {
                  pctAvail = 0.0;
                }
              } else {
                pctAvail = 0.0;
              }
            }
          } else {
            pctAvail = -5.0;
          }
        }

      } catch (Exception ex) {
        pctAvail = 0.0;
      }
      // Every disk that reaches this point is recorded in curList, even if its probe failed.
      curList.add(diskName);
      mpInfo = siteName + siteAndInfoSeparator + infoFieldSeparator + diskName;
      addValueToResultSet(mpInfo, diskCapacityIndex, sum / 1024.0);
      addValueToResultSet(mpInfo, diskUsedIndex, used / 1024.0);
      addValueToResultSet(mpInfo, diskFreeIndex, capacity / 1024.0);
      addValueToResultSet(mpInfo, diskPctUsedIndex, pctFull);
      // The fifth column is reported only when the test has more than four outputs, but the cache
      // always stores all five values.
      if (numOutputFields > 4) {
        addValueToResultSet(mpInfo, diskAvailIndex, pctAvail);
      }
      if (cacheTestResults) {
        ArrayList arD = new ArrayList();
        arD.add(new Double(sum / 1024.0));
        arD.add(new Double(used / 1024.0));
        arD.add(new Double(capacity / 1024.0));
        arD.add(new Double(pctFull));
        arD.add(new Double(pctAvail));
        tempHash.put(mpInfo, arD);
      }
    }
    // NFS values come back from findNFSDrive already in MB and percent, keyed by the remote source
    // name. Only the first five entries of each list are read. A mount with an empty list still
    // goes into curList and the cache but gets no values.
    if (nfsFlag) {
      System.out.println("[DiskSpaceTest] Discover NFS drives for " + reportingName);
      double capacityD = 0.0;
      double usedD = 0.0;
      double availableD = 0.0;
      double pctFullD = 0.0;
      double pctAvailD = 0.0;
      Hashtable hash = findNFSDrive();
      Set keys = hash.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext()) {
        String key = (String) it.next();
        ArrayList arData = (ArrayList) hash.get(key);
        curList.add(key);
        mpInfo = siteName + siteAndInfoSeparator + infoFieldSeparator + key;
        if (arData != null && arData.size() > 0) {
          capacityD = (Double.parseDouble((arData.get(0)).toString()));
          usedD = (Double.parseDouble((arData.get(1)).toString()));
          availableD = (Double.parseDouble((arData.get(2)).toString()));
          pctFullD = (Double.parseDouble((arData.get(3)).toString()));
          pctAvailD = (Double.parseDouble((arData.get(4)).toString()));
          addValueToResultSet(mpInfo, diskCapacityIndex, capacityD);
          addValueToResultSet(mpInfo, diskUsedIndex, usedD);
          addValueToResultSet(mpInfo, diskFreeIndex, availableD);
          addValueToResultSet(mpInfo, diskPctUsedIndex, pctFullD);
          if (numOutputFields > 4) {
            addValueToResultSet(mpInfo, diskAvailIndex, pctAvailD);
          }
        }
        if (cacheTestResults) {
          tempHash.put(mpInfo, arData);
        }
      }
    }
    // The cache is replaced by this run's map, not merged with the previous one.
    if (cacheTestResults) {
      synchronized (dsync) {
        lastResults = tempHash;
        lastCacheTime = System.currentTimeMillis();
      }
    }

    // Tracking of vanished disks runs only when there is a fifth output field.
    if (numOutputFields > 4) {
      if (arLast == null || arLast.size() == 0) {
        ArrayList temp = (ArrayList) curList.clone();
        prevHash.put(targetHost, temp);
      } else {
        // disks seen in an earlier run but missing now are reported as unavailable
        int sizeLast = arLast.size();
        for (int j = 0; j < sizeLast; j++) {
          String tName = (String) arLast.get(j);
          if (!(curList.contains(tName))) {
            mpInfo = siteName + siteAndInfoSeparator + infoFieldSeparator + tName;
            addValueToResultSet(mpInfo, diskCapacityIndex, -5.0);
            addValueToResultSet(mpInfo, diskUsedIndex, -5.0);
            addValueToResultSet(mpInfo, diskFreeIndex, -5.0);
            addValueToResultSet(mpInfo, diskPctUsedIndex, -5.0);
            addValueToResultSet(mpInfo, diskAvailIndex, 0.0);
            // tempHash is the same object now held in lastResults, so these marker entries also
            // reach the cache.
            if (cacheTestResults) {
              ArrayList arD = new ArrayList();
              arD.add(new Double(-5.0));
              arD.add(new Double(-5.0));
              arD.add(new Double(-5.0));
              arD.add(new Double(-5.0));
              arD.add(new Double(0.0));
              tempHash.put(mpInfo, arD);
            }
          }
        }
        // New names are appended and none are ever removed, so a disk once reported is flagged on
        // every later run in which it is missing.
        int sizeCur = curList.size();
        for (int j = 0; j < sizeCur; j++) {
          String tName = (String) curList.get(j);
          if (!(arLast.contains(tName)))
            arLast.add(tName);
        }
        prevHash.put(targetHost, arLast);
      }
    }
    updateAllResultSets(true);
    return true;
  }

  /**
   * Returns a map from remote source to a value list. The map is empty, with errorMsg set, when no
   * mount binary exists, when mount -v gives no output, or when no NFS entry is parsed.
   */
  public Hashtable findNFSDrive() {
    String name = "/sbin/mount";
    Hashtable hash = new Hashtable();
    String mountCmd = null, dfCmd = null;
    ArrayList opResults = null;
    ArrayList diskInfo;
    File f = new File(name);
    // mount is looked for in /sbin first, then in /usr/sbin.
    if (!f.exists()) {
      name = new String("/usr/sbin/mount");
      f = new File(name);
      if (!f.exists()) {
        name = null;
      }

    }

    if (name == null) {
      errorMsg = (new String("DiskSpaceTest : /sbin/mount is not exist!"));
      return hash;
    }
    mountCmd = name + " -v";
    EgUtilities eu = EgUtilities.createInstance();
    diskInfo = eu.getExecOutputLines(mountCmd);
    if ((diskInfo != null) && (diskInfo.size() >= 2)) {
      opResults = (ArrayList) diskInfo.get(0);
      if ((opResults == null) || ((opResults.size()) <= 0)) {
        errorMsg = (new String("DiskSpaceTest : Unable to execute \"/sbin/mount -v\" command"));
        return hash;
      }
    } else {
      errorMsg = (new String("DiskSpaceTest : Unable to execute \"/sbin/mount -v\" command"));
      return hash;
    }

    HashMap map = getNFSNames(opResults);
    if ((map == null) || ((map.size()) == 0)) {
      errorMsg = (new String("[DiskSpaceTest] : NFS drives not found"));
      return hash;
    }
    Iterator it = map.keySet().iterator();
    String src = null, dst = null;
    ArrayList arValue = new ArrayList();
    while (it.hasNext()) {
      arValue = new ArrayList();
      src = (String) it.next();
      dst = (String) map.get(src);
      mountCmd = "ls " + dst;
      if (sudoFlag) {
        mountCmd = "sudo " + mountCmd;
        if (sudoPath != null && sudoPath.trim().length() > 0) {
          mountCmd = sudoPath + mountCmd;
        }

      }

      // Each command runs in a TimeExecThread given commandTimeOut; this thread polls isDone every
      // 250 ms and waits until it reports done.
      TimeExecThread execThread = new TimeExecThread(mountCmd, commandTimeOut);
      while (!execThread.isDone()) {
        try {
          Thread.currentThread().sleep(250l);
        } catch (Exception e) {
        }
      }

      ArrayList execOut = execThread.getOutput();
      opResults = null;
      // ls returning exactly two lists with an empty second one leads to df -k on the mount point.
      // A non-empty second list, or a df run with fewer than two lists or an empty first list,
      // gives -5, -5, -5, -5, 0. Any other ls result leaves the list empty.
      if ((execOut != null) && (execOut.size() == 2)) {
        opResults = (ArrayList) execOut.get(1);
        if ((opResults == null) || ((opResults.size()) <= 0)) {
          dfCmd = "df -k " + dst;
          if (sudoFlag) {
            dfCmd = "sudo " + dfCmd;
            if (sudoPath != null && sudoPath.trim().length() > 0) {
              dfCmd = sudoPath + dfCmd;
            }
          }
          TimeExecThread execThread2 = new TimeExecThread(dfCmd, commandTimeOut);
          while (!execThread2.isDone()) {
            try {
              Thread.currentThread().sleep(250L);
            } catch (Exception e) {
            }
          }
          ArrayList execOut2 = execThread2.getOutput();
          opResults = null;
          if ((execOut2 != null) && (execOut2.size() >= 2)) {
            opResults = (ArrayList) execOut2.get(0);
            if ((opResults == null) || ((opResults.size()) == 0)) {
              arValue.add(new Double(-5.0));
              arValue.add(new Double(-5.0));
              arValue.add(new Double(-5.0));
              arValue.add(new Double(-5.0));
              arValue.add(new Double(0.0));
            } else {
              arValue = parseOutput(opResults);
            }
          } else {
            arValue.add(new Double(-5.0));
            arValue.add(new Double(-5.0));
            arValue.add(new Double(-5.0));
            arValue.add(new Double(-5.0));
            arValue.add(new Double(0.0));

          }
        } else {
          arValue.add(new Double(-5.0));
          arValue.add(new Double(-5.0));
          arValue.add(new Double(-5.0));
          arValue.add(new Double(-5.0));
          arValue.add(new Double(0.0));
        }
      }
      hash.put(src, arValue);
    }

    return hash;
  }

  /**
   * Parses mount -v lines of the form "<remote> on <local> type <fstype> ...", e.g. "srv:/export
   * on /mnt/x type nfs rw" maps srv:/export to /mnt/x. Null or empty input returns null.
   */
  public HashMap getNFSNames(ArrayList opResults) {
    HashMap map = new HashMap();
    String temp = null, remote = null, local = null, fileType = null;
    int i = 0;
    int first = 0, next = 0;
    try {
      if ((opResults == null) || (opResults.size() == 0)) {
        return null;
      }
      int size = opResults.size();
      for (i = 0; i < size; i++) {
        temp = (String) opResults.get(i);
        // A line with " on" but no " type", or with no space after the type word, makes substring
        // throw. The catch then returns null, discarding entries already found.
        if ((temp != null) && ((temp.indexOf(" on")) > -1)) {
          first = 0;
          next = temp.indexOf(" on");
          remote = temp.substring(first, next);
          first = next + " on ".length();
          next = temp.indexOf(" type");
          local = temp.substring(first, next);
          first = temp.indexOf("type ") + "type ".length();
          next = temp.indexOf(" ", first);
          fileType = temp.substring(first, next);
          fileType.trim();
          // The type must equal NFS ignoring case; a repeated remote name keeps the last local
          // path.
          if ((fileType != null) && (fileType.equalsIgnoreCase("NFS"))) {
            remote.trim();
            local.trim();
            map.put(remote, local);
          }

        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }

    return map;
  }

  /**
   * Turns df -k lines for one mount into groups of five values: total, used and free in MB,
   * percent used, and 100 for availability. It keeps the same tokens as executeTest (first token
   * of three lines in every four) and reads them in triples. A triple whose numbers don't parse is
   * skipped, and several triples append several groups.
   */
  public ArrayList parseOutput(ArrayList opResults) {
    ArrayList arValue = new ArrayList();
    Vector v = new Vector();
    if ((opResults == null) || ((opResults.size()) == 0)) {
      arValue.add(new Double(-5.0));
      arValue.add(new Double(-5.0));
      arValue.add(new Double(-5.0));
      arValue.add(new Double(-5.0));
      arValue.add(new Double(0.0));
      return arValue;
    }
    int i = 0;
    int size = opResults.size();
    for (int index = 0; index < size; index++) {
      String tempStr = (String) (opResults.get(index));
      if (i > 2) {
        i = 0;
      } else {
        v.add((new StringTokenizer(tempStr)).nextToken().trim());
        i++;
      }
    }
    long capacity = 0, used = 0, val = 0;
    double pctFull = 0.0;
    size = v.size();
    int j = 0;
    while (j < size) {
      try {
        capacity =
            (Long.parseLong(((String) (v.get(j + 1))).trim()));
        used =
            (Long.parseLong(((String) (v.get(j + 2))).trim()));
      } catch (Exception ex) {
        j += 3;
        continue;
      }
      // Here capacity is reported as free and used as used: total 4096 KB from 3072 and 1024 gives
      // 25 percent full, with availability fixed at 100.
      if (capacity == 0) {
        arValue.add(new Double(-5.0));
        arValue.add(new Double(-5.0));
        arValue.add(new Double(-5.0));
        arValue.add(new Double(-5.0));
        arValue.add(new Double(0.0));

      } else {
        val = capacity + used;
        pctFull = ((used) * (100.0)) / val;
        arValue.add(new Double(val / 1024.0));
        arValue.add(new Double(used / 1024.0));
        arValue.add(new Double(capacity / 1024.0));
        arValue.add(new Double(pctFull));
        arValue.add(new Double(100));
      }
      j += 3;
    }
    // When no triple parsed, the -5, -5, -5, -5, 0 list is returned, so callers always get at
    // least five values.
    if ((arValue == null) || ((arValue.size()) == 0)) {
      arValue.add(new Double(-5.0));
      arValue.add(new Double(-5.0));
      arValue.add(new Double(-5.0));
      arValue.add(new Double(-5.0));
      arValue.add(new Double(0.0));
    }
    return arValue;
  }

}
