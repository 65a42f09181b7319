/*
 * Reports high-availability status from a seven-entry list collected for reportingName. The sync,
 * node-state and master-state text values are mapped to numeric codes. Transmit and receive
 * counters become differences against the previous run's values in prevList. A master-state change
 * flag is computed against previousMasterState, and the flag is output only when measureCount is
 * above 7.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This test measures the status of high-availibility
 */
public class CtxNsHATest extends CtxNsTestBase {
  
  /**
   * Holds the transmit and receive counters from the previous run, in that order.
   */
  private ArrayList prevList = new ArrayList();
  //Initialise with Primary
  private double previousMasterState = 0;

  public CtxNsHATest(String[] argv) {
    super(argv);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true;    
  }

  public void computeMeasures(Hashtable params) {
    try {
      collectMetrics();
      ArrayList haList = null;
      if (haHash != null && haHash.containsKey(reportingName)) {
        haList = (ArrayList)haHash.get(reportingName);
      }
      // A short or missing list clears the counter baseline, but previousMasterState is kept.
      if (haList == null || haList.size() < 7) {
        // Error case
        // No data found 
        prevList = new ArrayList();
        return;
      }
      
      // Immediately get all the values
      // Data received in this list
      String masterState = (String)haList.get(0);
      String state = (String)haList.get(1);
      String inSync = (String)haList.get(2);
      Long totalTxPluaytes = (Long)haList.get(3);
      Long totalRxPlaytes = (Long)haList.get(4);
      Long propogatedCmdErr = (Long)haList.get(5);
      Long curMasterState= (Long)haList.get(6);
      
      //Set all values to predefined
      double iSync = -5;
      double iState = -5;
      double iMasterState = -5;
      
      double intTxTotalPlaytes = -5;
      double intRxTotalPlaytes = -5;
      double intPropCmdErr = -5;
      double intCurMasterState = -5;
      
      double intMasterState = -5;
      //Now update the values 
      // Insync field
      if (inSync != null) {
        // YES maps to 0 and NO maps to 1; anything else stays -5.
        if (inSync.equalsIgnoreCase("YES")) {
          iSync = 0;
        } else if (inSync.equalsIgnoreCase("NO")) {
          iSync = 1;
        }
      }
      // State field
      if (state != null) {
        // UP maps to 0, INIT to 1 and DISABLED to 2; anything else stays -5.
        if (state.equalsIgnoreCase("UP")) {
          iState = 0;
        } else if (state.equalsIgnoreCase("INIT")) {
          iState = 1;
        } else if (state.equalsIgnoreCase("DISABLED")) {
          iState = 2;
        } 
      }
      
      // Master state field
      if (masterState != null) {
        // PRIMARY maps to 0, SECONDARY to 1 and STAYSECONDARY to 2; anything else stays -5.
        if (masterState.equalsIgnoreCase("PRIMARY")) {
          iMasterState = 0;
        } else if (masterState.equalsIgnoreCase("SECONDARY")) {
          iMasterState = 1;
        } else if (masterState.equalsIgnoreCase("STAYSECONDARY")) {
          iMasterState = 2;
        }
      }

      // check if transition happens!
      if (timeSinceLastTest < 0) {
        intMasterState = -5;
      } else {
        // For example, a previous value of 0 and a current value of 1 give 1. Two unrecognised
        // states in a row (-5 and -5) count as no change.
        if (iMasterState == previousMasterState) {
          // No change
          intMasterState = 0;
        } else {
          intMasterState = 1;
        }
      }
      // The baseline is updated even when the flag was forced to -5, so the next comparison uses
      // this run's state.
      previousMasterState = iMasterState; // Update it here
      
      // Now get the integer values
      if (totalTxPluaytes != null) {
        intTxTotalPlaytes = (totalTxPluaytes.longValue());
      }
      if (totalRxPlaytes != null) {
        intRxTotalPlaytes = (totalRxPlaytes.longValue());
      }
      if (propogatedCmdErr != null) {
        intPropCmdErr = (propogatedCmdErr.longValue());
      }
      if (curMasterState != null) {
        intCurMasterState = (curMasterState.longValue());
      }
      
      // Now calculating delta value.
  
      //First try to get previous values
      double previousRxPlaytes = -1;
      double previousTxPlaytes = -1;

      // Get previous values
      if (prevList != null && prevList.size() >= 2) {
        previousTxPlaytes = ((Double)prevList.get(0)).doubleValue();
        previousRxPlaytes = ((Double)prevList.get(1)).doubleValue();
      }
      
      double deltaTxTotalPlaytes = -1;
      double deltaRxTotalPlaytes = -1;
      // A missing current value (-5) gives -1 as well.
      if (timeSinceLastTest < 0 || previousTxPlaytes < 0 || intTxTotalPlaytes < 0) {
        deltaTxTotalPlaytes = -1;
      } else {
        // For example, previous 500 and current 800 give 300. A counter reset can make this
        // negative.
        deltaTxTotalPlaytes = intTxTotalPlaytes - previousTxPlaytes;
      }

      if (timeSinceLastTest < 0 || previousRxPlaytes < 0 || intRxTotalPlaytes < 0) {
        deltaRxTotalPlaytes = -1;
      } else {
        deltaRxTotalPlaytes = intRxTotalPlaytes - previousRxPlaytes;
      }
      
      // Missing counters are saved as -5, which makes the next delta -1.
      prevList = new ArrayList();
      // Update the tx and rx values
      prevList.add(new Double(intTxTotalPlaytes));
      prevList.add(new Double(intRxTotalPlaytes));
      
      // The order is sync, state, master state, transmit delta, receive delta, propagation error
      // count (raw), and current master state (raw).
      ArrayList outList = new ArrayList();
      
      outList.add(new Double(iSync));
      outList.add(new Double(iState));
      outList.add(new Double(iMasterState));

      outList.add(new Double(deltaTxTotalPlaytes));
      outList.add(new Double(deltaRxTotalPlaytes));
      outList.add(new Double(intPropCmdErr));
      outList.add(new Double(intCurMasterState));

      if (measureCount > 7) {
        outList.add(new Double(intMasterState));
      }
            
      // Without a key, this adds a single row for the whole reporting target.
      addNewMeasure(outList);
    } catch (Exception ex) {
      System.out.println("[CtxNsHATest] Exception occured while calling the computeMeasures method " + ex);
      logToErrorFile("ERROR", "CtxNsHATest", EgInstallInfo.getStackTraceAsString(ex));
      ex.printStackTrace();
    }
  }
}
