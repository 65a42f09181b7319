/*
 * Counts clone operations reported by the clone-list-status API and keeps per-operation detail
 * records for a companion detail class. Each computeMeasures call rebuilds runlist and errorlist
 * and joins each operation's fields with the shared fieldSep separator. It reports two measures:
 * the number of running operations and the number of failures that are new since the previous
 * call. oldErrorIdsList and prevFail carry state between calls, so a failed operation is listed
 * only once.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDCloneOpsTest extends NAUSDBase {
  public ArrayList runlist = null;
  public ArrayList errorlist = null;
  private ArrayList oldErrorIdsList = new ArrayList();

  public NAUSDCloneOpsTest(String[] a_args) {
    super(a_args);
    setMeasureCount(measureCount);
    isDynamicInfoTest = true;
    // fieldSep is static and is filled once for all instances; the second check inside the lock
    // keeps two constructors from both loading it.
    if (fieldSep.length() == 0) {
      synchronized (sync0) {
        if (fieldSep.length() == 0)
          fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
      }
    }
  }

  /**
   * Two measures: running operations, then newly failed operations.
   */
  private static final int measureCount = 2;

  private static String fieldSep = new String("");

  private static String sync0 = new String("x");
  
  /**
   * -1 marks that no failure count has been recorded yet, so the first call reports zero new
   * failures.
   */
  private int prevFail = -1;
  
  private boolean getOutput = false;

  // Builds a fake clone-list-status reply for testing.
  private NaElement getOutputForTesting()
   {
      NaElement reply1 = null, op = null, out = null;
      NaElement tmp = null;
      String[] cloneStatus = new String[4]; 
      int i,numChildren = cloneStatus.length;
      cloneStatus[0] = "completed";
   
      // Index 0 is completed, odd indices fail and even ones run: 1 failed, 2 running, 3 failed.
      for(i=1; i<numChildren; i++) 
      {
        cloneStatus[i] = i%2 == 0 ? "running" : "failed";
      }
   
      out = new NaElement("status");
      for(i=0;i<numChildren;i++) 
      {
        op = new NaElement("ops-info");
        op.addNewChild("clone-state", cloneStatus[i]);
        tmp = new NaElement("clone-id");
        tmp.addChildElem(new NaElement("clone-id-info"));
        tmp.getChildByName("clone-id-info").addNewChild("clone-op-id", "jdoe-clone-id"+i);
        tmp.getChildByName("clone-id-info").addNewChild("volume-uuid", "jdoe-volume-uuid");
        op.addChildElem(tmp);
        op.addNewChild("clone-type", "sub_file");
        op.addNewChild("percent-done", "100");
        op.addNewChild("reason", "No particular reason");
        op.addNewChild("error", "Bad command or file name");
        out.addChildElem(op);
      }
      reply1 = new NaElement("output");
      reply1.addChildElem(out);
      printOut("DEBUG","Returning fake output : "+reply1.toPrettyString(" "));
      return reply1;
   }

  public void computeMeasures(Hashtable params) {
    ArrayList measure = new ArrayList();

    // Fresh lists each call, so the detail class only sees operations from the latest call.
    runlist = new ArrayList();
    errorlist = new ArrayList();
    String errorName = "";
    int running = 0, failed = 0, thisRunFail = 0;
    NaServer s;
 
   if ((s = getConnection()) == null)
      return;
    NaElement input1 = new NaElement("clone-list-status");
    NaElement reply1 = execONTAPI(s, input1);
    // A null reply leaves the measures unreported and all stored state unchanged.
    if (reply1 == null) {
       closeConnection(s);
       return;
    }
  
    NaElement out, tmp;
    String id="",uuid="",opStatus="",reason="";
    String type="",fullId="";
    String percent="";
    out = reply1.getChildByName("status");
    if(out != null)
    {
      List<NaElement> logs = out.getChildren();
      for(NaElement op1 : logs)
      {
        opStatus = op1.getChildContent("clone-state");
        tmp = op1.getChildByName("clone-id").getChildByName("clone-id-info");
        id = tmp.getChildContent("clone-op-id");
        uuid = tmp.getChildContent("volume-uuid");
        percent = op1.getChildContent("percent-done");
        reason = op1.getChildContent("reason");
        errorName = op1.getChildContent("error");
        type = op1.getChildContent("clone-type");
        if(opStatus.equalsIgnoreCase("running"))
        { 
          running ++;
          // Running record: id, volume uuid, type and percent done, joined by fieldSep.
          fullId = id + fieldSep+ uuid + fieldSep + type + fieldSep + percent;
          runlist.add(fullId);
        }
        else if(opStatus.equalsIgnoreCase("failed"))
        {
          failed ++;
          // A failure is identified by its operation id and volume uuid together.
          fullId = id + fieldSep + uuid;
          // report each failed operation only once
          if(oldErrorIdsList.contains(fullId))
          {
            continue;
          }
          oldErrorIdsList.add(fullId);
          fullId = fullId + fieldSep + type + fieldSep
               + errorName + fieldSep +reason + fieldSep + percent;
          errorlist.add(fullId);
        }
      }
      // New failures are the rise in the failed count; for example, prevFail 2 and failed 5 gives
      // 3.
      if (prevFail < 0 )
        thisRunFail=0;
      else
        thisRunFail = failed - prevFail;
      printOut("DEBUG","prevFail = "+prevFail+ " actualFail = "+thisRunFail);
      // A negative difference means fewer failed operations than last time, for example 4 then 1;
      // the seen-id list is cleared and the count falls back to the failures listed in this call.
      if(thisRunFail < 0 )
      {
        oldErrorIdsList = new ArrayList();
        thisRunFail = errorlist.size();
      }
      prevFail = failed;
    }
    // If the reply has no status element, both values are still reported as 0, and prevFail is
    // left as it was.
    measure.add(new Double(running));
    measure.add(new Double(thisRunFail));
    printOut("DEBUG","Adding measure "+measure);
    addNewMeasure(measure);
    closeConnection(s);
  }

  /**
   * Empties the detail lists so their records are no longer read by the detail class.
   */
  public void freeTest() 
  {
    runlist = new ArrayList();
    errorlist = new ArrayList();
  }

  public static void main(String[] args) 
  {
      NAUSDCloneOpsTest i = new NAUSDCloneOpsTest(args);
      i.computeMeasures(new Hashtable());
  }
}
