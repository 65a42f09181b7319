/*
 * Reads the filer's CIFS service state and seven CIFS perf counters over one NaServer connection
 * and reports seven measures per run: the state code followed by six ratios of counter
 * differences. The counters are differenced against the snapshot kept in prevlist, so the first
 * run only stores a baseline and reports the default -5 values. An empty snapshot later clears the
 * baseline, so the next run starts over. computeMeasures drives the flow, and getCifsStatus and
 * defaultMeasure supply the state code and the fallback row.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
*<B>Test Description : CifsStatsTest</B>
*<b>What It Measures : This test monitors CIFS stats for Netapp File Systems</b>
*<b>What It Does : This test reads the CIFS status and the cifs perf counters
* (cifs_ops, cifs_latency, cifs_read_ops, cifs_write_ops, cifs_read_latency,
* cifs_write_latency, cifs_latency_base) from a filer and reports the CIFS status
* together with ratios of the counter differences between two runs.
*</b>
*	<br><br>
*/

public class CifsStatsTest extends NAUSDBase {
  /**
   * Counter names in the order they are requested from the "cifs" perf object.
   */
  private static String[] counters = {"cifs_ops", "cifs_latency", "cifs_read_ops", "cifs_write_ops", "cifs_read_latency", "cifs_write_latency", "cifs_latency_base"};
  /**
   * Must equal the number of values in each reported row: one status code plus six ratios in
   * computeMeasures, and seven -5 values in defaultMeasure.
   */
  private static final int measureCount = 7;	
  /**
   * Starts true and is cleared after the first CIFS licence message, so that message is logged
   * once per instance.
   */
  private boolean cifsstat = true;
  /**
   * Counter snapshot from the previous run; null or empty means no baseline exists yet.
   */
  private ArrayList prevlist = new ArrayList();

  public CifsStatsTest(String args[]) {
    super(args);
    setMeasureCount(measureCount);
    this.isDynamicInfoTest = true;
  }

  /**
   * Over ride the base class
   * computeDynamicMeasure should be implemented
   *
   * @param Hashtable of params
   */
  public void computeMeasures(Hashtable  params) {
    NaServer s = null;
    if ((s = getConnection()) == null) {
       return;
    }

    // The status is read before the perf counters, while the connection is still open.
    int cifsstatus =  getCifsStatus(s);
    // fetch the cifs perf counters
    Hashtable res   = getPerfInstance(s, counters, "cifs", null);
    closeConnection(s);

    ArrayList  curlist =(ArrayList) res.get("cifs");
    // With no baseline there is nothing to difference, so the current snapshot becomes the
    // baseline and a row of -5 values is reported. If curlist is also empty, the baseline stays
    // empty and this branch runs again next time.
    if (null == this.prevlist || this.prevlist.size() == 0) {
      if (null != curlist && curlist.size() > 0) {
        this.prevlist = curlist;
      }
      printOut ("INFO","Returning after setting prevMeasList to "+ this.prevlist);
      defaultMeasure();
      return;
    }
    // No current data even though a baseline exists: the baseline is dropped and nothing is
    // reported this run.
    if ((null == curlist || curlist.size() == 0)) {
      // set to null so that on next pass we can re-initialize
      this.prevlist = null;
      closeConnection(s);
      return;
    }

    // Differences between this run's snapshot and the previous one; each ratio below divides one
    // difference by another.
    ArrayList list = getDiffList(curlist, this.prevlist);
    ArrayList dmlist = new ArrayList();

    Double cifsvalue0=null;
    Double cifsvalue1=null;
    Double cifsvalue2=null;
    Double cifsvalue3=null;
    Double cifsvalue4=null;
    Double cifsvalue5=null;

    cifsvalue0 = divide(list.get(1),list.get(0));
    cifsvalue1 = divide(list.get(2),list.get(7));
    cifsvalue2 = divide(list.get(3),list.get(0));
    cifsvalue3 = divide(list.get(4),list.get(0));
    cifsvalue4 = divide(list.get(5),list.get(3));
    cifsvalue5 = divide(list.get(6),list.get(4));

    // Row order matters: the status code comes first, then the six ratios in the order computed
    // above.
    dmlist.add(new Double(cifsstatus));
    dmlist.add(cifsvalue0);
    dmlist.add(cifsvalue1);
    dmlist.add(cifsvalue2);
    dmlist.add(cifsvalue3);
    dmlist.add(cifsvalue4);
    dmlist.add(cifsvalue5);

    addNewMeasure(dmlist);
    // The current snapshot becomes the baseline for the next run.
    this.prevlist = curlist;
  }

  private int getCifsStatus(NaServer s) {
    // -5 is kept when the call fails, throws, or returns a status text other than the four handled
    // below.
    int cifsstatus = -5;
    try {
    NaElement cifsStatus = new NaElement("cifs-status");
    Object o = execONTAPIlog(s, cifsStatus);
    NaElement out = null;

     // execONTAPIlog hands back either an exception object or the reply element, so the type is
     // checked rather than caught.
     if( o instanceof Exception) {
       if (o instanceof NaAPIFailedException) {
         NaAPIFailedException e = (NaAPIFailedException)o;
         // Error number 13008 is the case the code's own message ties to a missing CIFS licence;
         // it is logged once, while other API failures are logged every time.
         if (13008 == e.getErrno()) {
             String msg = "This test cannot be monitored without Cifs license";
             if (cifsstat) {
               logToErrorFile("INFO", "CifsStatsTest", "NaAPIFailedException "+msg);
               cifsstat = false;
             }
         } else{
           logToErrorFile("INFO", "CifsStatsTest", "NaAPIFailedException API is not Executing"+e.toString());
         }
       }
       else {
         logToErrorFile("INFO", "CifsStatsTest", "Exception"+o.toString());
       }
     }
     else{
       out   = (NaElement) o;
       String type = out.getChildContent("status");
       // Status text maps to a code without regard to case: starting=1, started=2, stopping=3,
       // stopped=4.
       if (type.equalsIgnoreCase("starting")) {
         cifsstatus = 1;
       }
       else if(type.equalsIgnoreCase("started")) {
         cifsstatus = 2;
       }
       else if(type.equalsIgnoreCase("stopping")) {
         cifsstatus = 3;
       }
       else if(type.equalsIgnoreCase("stopped")) {
         cifsstatus = 4;
       }
     }
    } catch(Exception e) {
       cifsstatus = -5;
    }
    return cifsstatus;
  }

  private void defaultMeasure () {
    ArrayList measureList = new ArrayList();
    // Builds measureCount values of -5, for example seven entries of -5.0.
    for (int i=0; i<measureCount; i++) {
      measureList.add(new Double(-5));
    }
    addNewMeasure(measureList);
  }

  public static void main(String args[]) {
    Hashtable<String, String> dummyParams = new Hashtable <String, String>();
    CifsStatsTest obj = new CifsStatsTest(args);

    // Runs a measurement every 10 seconds without end, ignoring any exception from a run.
    while(true) {
      try {
         obj.computeMeasures(dummyParams);
         Thread.sleep(10000);
      }catch(Exception e1) {
      }
    }
  }
}
