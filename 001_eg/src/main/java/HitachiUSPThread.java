/*
 * Runs one shell command on a separate thread and keeps its output lines in the public output
 * list. It sets done once run() finishes, whichever path it takes. Each constructor builds the
 * Thread t around this object but does not start it, so a caller has to start t and poll done
 * before reading output. Only the five-argument constructor sets sysOs and incErrStream. With the
 * other constructors sysOs stays empty, so run() always takes the Windows branch.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Date;

public class HitachiUSPThread implements Runnable {

  EgUtilities egu;
  public ArrayList output = new ArrayList();
  String thisCmd = "";
  String procName = "";
  String sysOs = "";
  Thread t = null;
  private long timeVal = 0;
  public boolean done = false;
  boolean subDebug = false;
  boolean incErrStream = false;

  // construct a thread with this runnable code
  public HitachiUSPThread(String thisCmd) {
    egu = EgUtilities.createInstance();
    t = new Thread(this);
    this.thisCmd = thisCmd;
  }

  public HitachiUSPThread(String thisCmd, long timeVal, String procName) {
    egu = EgUtilities.createInstance();
    t = new Thread(this);
    this.thisCmd = thisCmd;
    this.timeVal = timeVal;
    this.procName = procName;
  }

  public HitachiUSPThread(String thisCmd, long timeVal, String procName, boolean subDebug) {
    egu = EgUtilities.createInstance();
    t = new Thread(this);
    this.thisCmd = thisCmd;
    this.timeVal = timeVal;
    this.procName = procName;
    this.subDebug = subDebug;
  }

  public HitachiUSPThread(String thisCmd, long timeVal, String procName, String sysOs, boolean incErrStream) {
    egu = EgUtilities.createInstance();
    t = new Thread(this);
    this.thisCmd = thisCmd;
    this.timeVal = timeVal;
    this.procName = procName;
    this.sysOs = sysOs;
    this.incErrStream = incErrStream;
  }

  // execution of thread starts here
  public void run() {

    try {
      // A null or blank command finishes at once with output set to null, so a caller must handle
      // a null list after done becomes true.
      if (thisCmd == null || thisCmd.trim().length() == 0) {
        output = null;
        done = true;
        return;
      }

      if (subDebug)
        System.out.println("[HitachiUSPThread]" + "==> Going to invoke getExecuteOutputLines() " + new Date());

      // Unix-like systems and Windows are executed differently
      if (sysOs.indexOf("UNIX") >= 0 || sysOs.indexOf("LINUX") >= 0 || sysOs.indexOf("SOLARIS") >= 0 || sysOs.indexOf("SUNOS") >= 0) {
        // The extra true flag is passed only when incErrStream is set. timeVal and procName are
        // not used on this branch.
        if (incErrStream)
          output = egu.getCommandOutputLines(thisCmd, true, true);
        else
          output = egu.getCommandOutputLines(thisCmd, true);
      }
      // Windows systems
      else {
        // timeVal and procName are passed on here, and incErrStream has no effect.
        if (subDebug)
          output = egu.getExecOutputLines(thisCmd, timeVal, procName, subDebug);
        else
          output = egu.getExecOutputLines(thisCmd, timeVal, procName);
      }

      if (output != null && subDebug) {
        System.out.println("[HitachiUSPThread] command success output " + output);
      }

      if (subDebug)
        System.out.println("[HitachiUSPThread]" + "==> Executed getExecuteOutputLines() successfully" + new Date());

      done = true;
      return;
    } catch (Exception except) {
      // done is set on failure as well, so a poller does not wait forever. output then keeps
      // whatever it held before, which at first is an empty list.
      done = true;
      System.err.println(except.getMessage());
      if (subDebug)
        System.out.println("[HitachiUSPThread]" + "==> Exception message " + except.getMessage() + " @ " + new Date());
      return;
    }
  }

}
