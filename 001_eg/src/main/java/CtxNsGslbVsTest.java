/*
 * Turns the per-server GSLB counters gathered by collectMetrics into one measure row per server
 * key. Rows are skipped when the key matches an exclusion pattern or, if configured, when the
 * server is in a non-UP state. State text becomes a numeric code, and raw counters pass through
 * unchanged. Four traffic counters and two service counts become differences against the values
 * saved from the previous run in prevValueHash. The constructor reads the two filter parameters
 * once, and computeMeasures runs every cycle, rebuilding ddHash and finally replacing
 * prevValueHash.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This test is responsible for GSLB virtual server related resources for dynamic info 
 */
public class CtxNsGslbVsTest extends CtxNsTestBase {
  
  /**
   * Maps each kept server key to the detail string at index 13 of its value list. It is rebuilt on
   * every successful pass and read through this public field by CtxNsGslbVsTest_DD.
   */
  public Hashtable ddHash = new Hashtable();
  /**
   * Maps a server key to six Doubles from the last run, in the order hits, requests, request
   * bytes, actual hits, bound service count, service count; the whole table is swapped at the end
   * of each run, so servers that disappear drop out.
   */
  private Hashtable prevValueHash = new Hashtable();
  /**
   * Only a trimmed, case-insensitive "True" or "Yes" turns this on; any other value turns it off,
   * and a missing parameter leaves it false.
   */
  private boolean isShowOnlyUpServer = false;
  /**
   * Holds lower-cased, trimmed patterns; an empty list means nothing is excluded.
   */
  private ArrayList excludeServersList = new ArrayList();

  public CtxNsGslbVsTest(String[] args) {
    super(args);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true;
    final String serverStateCmd = "Show_up_server_only";
    String showOnlyUpServers =  getValueForParam(serverStateCmd);
    if (showOnlyUpServers != null) {
      if (showOnlyUpServers.trim().equalsIgnoreCase("True") || showOnlyUpServers.trim().equalsIgnoreCase("Yes")) {
        isShowOnlyUpServer = true;
      } else {
        isShowOnlyUpServer = false;
      }
    }
    
    final String serverExcludeCmd = "Exclude_servers";
    String excludeServers =   getValueForParam(serverExcludeCmd);
    
    // A missing or empty value, or "none" in any case, leaves the list empty.
    if (excludeServers == null || excludeServers.length() <= 0 || excludeServers.equalsIgnoreCase("none")) {
      return;
    }
    excludeServersList = new ArrayList();
    
    // The value is split on commas, so "Vs1,VS2 " yields the patterns "vs1" and "vs2".
    StringTokenizer colonST = new StringTokenizer(excludeServers, ",");
    int count  = colonST.countTokens();
    // A value made only of commas, such as ",", yields zero tokens.
    if (count <=0) {
      // No error. Just return
      return;
    }
    
    while (colonST.hasMoreTokens()) {
      String serverStr = colonST.nextToken();
      if (serverStr == null || serverStr.equalsIgnoreCase("none")) {
        continue;
      }
      serverStr = serverStr.toLowerCase().trim();
      excludeServersList.add(serverStr);
    }    
    
  }
  
  /**
   * Clearing ddHash makes the detail-diagnosis hook add no line and return early.
   */
  public void freeTest() {
    ddHash = new Hashtable(); 
  }

  public void computeMeasures(Hashtable params) {
    try {
      collectMetrics();
      Hashtable serverDetailHash = null;
      // gslbVServerHash is keyed by reportingName, and each value is a Hashtable mapping a server
      // key to an ArrayList of 14 values.
      if (gslbVServerHash != null && gslbVServerHash.containsKey(reportingName)) {
        serverDetailHash = (Hashtable)gslbVServerHash.get(reportingName);
      }
      if (serverDetailHash == null || serverDetailHash.size() == 0) {
        // No data found
        prevValueHash = new Hashtable();
        return;    
      }
      // A fresh table per run keeps detail strings of excluded or vanished servers from showing.
      ddHash = new Hashtable();
      Hashtable currentPrevHash = new Hashtable();
      Enumeration keyEnum = serverDetailHash.keys();
      // OK. Let's process values
      while (keyEnum.hasMoreElements()) {
        String key = (String) keyEnum.nextElement();
        // There are 14 values
        ArrayList valueList = (ArrayList)serverDetailHash.get(key);
        // Short rows are not saved in currentPrevHash, so their next delta will also be -1.
        if (valueList == null || valueList.size() < 14) {
          continue;
        }
        // Filter out "Excluded"
        boolean excludeThisRow = false;
        if (excludeServersList != null && excludeServersList.size() > 0) {
          // The key is lower-cased because the patterns were lower-cased in the constructor.
          String lowerKey = key.toLowerCase();
          int exclusionCount = excludeServersList.size();
          for (int exIdx=0;exIdx<exclusionCount;exIdx++) {
            String excludeStr = (String)excludeServersList.get(exIdx);
            if (excludeStr == null) {
              continue;
            }
            if (isPatternMatch (lowerKey, excludeStr)) {
              excludeThisRow = true;
              break;
            }
          }
        }
        // Excluded rows are left out of both ddHash and the saved values.
        if (excludeThisRow) {
          System.out.println("[CtxNsGslbVsTest] This server is excluded " + key);
          continue;
        }
        // Now populate every single column: 14 values in total
        String currentState = (String)valueList.get(0);
        Long totalHitsNoDelta = (Long)valueList.get(1);
        Long totalRequestNoDelta = (Long)valueList.get(2);
        Long totalRequestBytesNoDelta = (Long)valueList.get(3);
        Long actualHitsNoDelta = (Long)valueList.get(4);
        Long totalLocalHitsNoDelta = (Long)valueList.get(5);
        Long totalHitsWithDelta = (Long)valueList.get(6);
        Long totalRequestWithDelta = (Long)valueList.get(7);
        Long totalRequestbytesWithDelta = (Long)valueList.get(8);
        Long actualHitsWithDelta = (Long)valueList.get(9);
        Long activesvcount = (Long)valueList.get(10);
        Long boundSvcCount = (Long)valueList.get(11);
        Long svcCount = (Long)valueList.get(12);
        String ddValue = (String)valueList.get(13);
        
        // The codes are UP 0, DOWN 1, OFS 2, TROFS 3, TROFS_DOWN 4 and UNKNOWN -1; a null or
        // unrecognised state stays -5.
        double state = -5; // Default value
        if (currentState != null) {
          if (currentState.equalsIgnoreCase("UP")) {
            state = 0;
          } else if (currentState.equalsIgnoreCase("DOWN")) {
            state = 1;
          } else if (currentState.equalsIgnoreCase("OFS") || currentState.equalsIgnoreCase("Out of Service")) {
            state = 2;
          } else if (currentState.equalsIgnoreCase("TROFS") || currentState.equalsIgnoreCase("Transition Out of Service")) {
            state = 3;
          } else if (currentState.equalsIgnoreCase("TROFS_DOWN") || currentState.equalsIgnoreCase("Down When going Out of Service")) {
            state = 4;
          } else if (currentState.equalsIgnoreCase("UNKNOWN")) {
            state = -1;
          }
          // Only positive codes are dropped, so UP, UNKNOWN (-1) and unrecognised (-5) rows still
          // pass, and a null state skips this filter.
          if (isShowOnlyUpServer && state > 0) {
            System.out.println("[CtxNsGslbVsTest] This server is not UP state " + key);
            continue;
          }
        }
        
        // -5 marks a counter that was absent from the list; present values are widened from long
        // to double.
        double intTotalHits = -5; // Default value
        double intTotalReq = -5; // Default value
        double intTotalReqBytes = -5; // Default value
        double intActualHits = -5; // Default value
        double intTotalLocalHits = -5; // Default value
        double curTotalHits = -5; // Default value
        double curTotalReq = -5; // Default value
        double curTotalReqBytes = -5; // Default value
        double curActualHits = -5; // Default value
        double intActiveSvcCount = -5; // Default value
        double intBoundSvcCount = -5; // Default value;
        double intSvcCount = -5; // Default value;
        
        if (totalHitsNoDelta != null) {
          intTotalHits = totalHitsNoDelta.longValue();
        }
      
        if (totalRequestNoDelta != null) {
          intTotalReq = totalRequestNoDelta.longValue();
        }
        
        if (totalRequestBytesNoDelta != null) {
          intTotalReqBytes = totalRequestBytesNoDelta.longValue();
        }
        
        if (actualHitsNoDelta != null) {
          intActualHits = actualHitsNoDelta.longValue();
        }
        
       if (totalLocalHitsNoDelta != null) {
          intTotalLocalHits = totalLocalHitsNoDelta.longValue();
        }
        
        if (totalHitsWithDelta != null) {
          curTotalHits = totalHitsWithDelta.longValue();
        }
        if (totalRequestWithDelta != null) {
          curTotalReq = totalRequestWithDelta.longValue();
        }
        if (totalRequestbytesWithDelta != null) {
          curTotalReqBytes = totalRequestbytesWithDelta.longValue();
        }
        if (actualHitsWithDelta != null) {
          curActualHits = actualHitsWithDelta.longValue();
        }
        
        if (activesvcount != null) {
          intActiveSvcCount = activesvcount.longValue();
        }
        if (boundSvcCount != null) {
          intBoundSvcCount = boundSvcCount.longValue();
        }
        if (svcCount != null) {
          intSvcCount = svcCount.longValue();
        }
        double intTotalHitsDelta =  -5;// Default value
        double intTotalReqDelta = -5;// Default value
        double intTotalReqBytesDelta =  -5;// Default value
        double intActualHitsDelta = -5; // Default value
        double intBoundSvcCountDelta = -5; // Default value
        double intSvcCountDelta = -5; // Default value
        
        //First try to get previous values
        double prevTotalHits = -1;
        double prevTotalReq = -1;
        double prevTotalReqBytes = -1;
        double prevActualHits = -1;
        double prevBoundSvcCount = -1;
        double prevSvcCount = -1;
        
        // Get previous values
        if (prevValueHash != null && prevValueHash.containsKey(key)) {
          ArrayList prevValList = (ArrayList)prevValueHash.get(key);
          // Saved lists must hold exactly six entries; otherwise every previous value stays -1.
          if (prevValList != null && prevValList.size() == 6) {
            prevTotalHits = ((Double)prevValList.get(0)).doubleValue();
            prevTotalReq = ((Double)prevValList.get(1)).doubleValue();
            prevTotalReqBytes = ((Double)prevValList.get(2)).doubleValue();
            prevActualHits = ((Double)prevValList.get(3)).doubleValue();
            prevBoundSvcCount = ((Double)prevValList.get(4)).doubleValue();
            prevSvcCount = ((Double)prevValList.get(5)).doubleValue();         
          }
        }
        
        // A negative timeSinceLastTest or a missing (-5) current value also forces -1. Differences
        // can still be negative if a counter resets.
        if (timeSinceLastTest < 0 || prevTotalHits < 0 || curTotalHits < 0) {
          intTotalHitsDelta = -1;
        } else {
          // This is a plain difference since the last run, with no division by time; for example,
          // previous 1000 and current 1250 give 250.
          intTotalHitsDelta = curTotalHits - prevTotalHits;
        }
        
        if (timeSinceLastTest < 0 || prevTotalReq < 0 || curTotalReq < 0) {
          intTotalReqDelta = -1;
        } else {
          intTotalReqDelta = curTotalReq - prevTotalReq;
        }
        
        if (timeSinceLastTest < 0 || prevTotalReqBytes < 0 || curTotalReqBytes < 0) {
          intTotalReqBytesDelta = -1;
        } else {
          intTotalReqBytesDelta = curTotalReqBytes - prevTotalReqBytes;
        }
       
        if (timeSinceLastTest < 0 || prevActualHits < 0 || curActualHits < 0) {
          intActualHitsDelta = -1;
        } else {
          intActualHitsDelta = curActualHits - prevActualHits;
        }        
        
        // The two service counts use their raw current values as the "current" side of the same
        // rule.
        if (timeSinceLastTest < 0 || prevBoundSvcCount < 0 || intBoundSvcCount < 0) {
          intBoundSvcCountDelta = -1;
        } else {
          intBoundSvcCountDelta = intBoundSvcCount - prevBoundSvcCount;
        }
        
        if (timeSinceLastTest < 0 || prevSvcCount < 0 || intSvcCount < 0) {
          intSvcCountDelta = -1;
        } else {
          intSvcCountDelta = intSvcCount - prevSvcCount;
        }
       
        // Now convert values into mega
        if (intTotalReqBytesDelta > 0) {
          intTotalReqBytesDelta = intTotalReqBytesDelta/1.048576E06;
        }
        
        // Now update the values into list
        ArrayList newPrevValList = new ArrayList();
        newPrevValList.add(new Double(curTotalHits));
        newPrevValList.add(new Double(curTotalReq));
        newPrevValList.add(new Double(curTotalReqBytes));
        newPrevValList.add(new Double(curActualHits));
        newPrevValList.add(new Double(intBoundSvcCount));
        newPrevValList.add(new Double(intSvcCount));       
        
        currentPrevHash.put(key, newPrevValList);
        // Now get the dd value
        ddHash.put(key, ddValue);
       
        // There are 13 outputs, and their order must match the measure order. Local hits and
        // active service count are sent raw with no delta, while the bound and total service
        // counts are sent only as deltas.
        ArrayList outputList = new ArrayList();
        outputList.add(new Double(state));
        outputList.add(new Double(intTotalHits));
        outputList.add(new Double(intTotalReq));
        outputList.add(new Double(intTotalReqBytes));
        outputList.add(new Double(intActualHits));
        outputList.add(new Double(intTotalLocalHits));
        outputList.add(new Double(intTotalHitsDelta));
        outputList.add(new Double(intTotalReqDelta));
        outputList.add(new Double(intTotalReqBytesDelta));
        outputList.add(new Double(intActualHitsDelta));        
        outputList.add(new Double(intActiveSvcCount));
        outputList.add(new Double(intBoundSvcCountDelta));
        outputList.add(new Double(intSvcCountDelta));
        
        addNewMeasure(key, outputList);
      }
      // Now update if needed
      prevValueHash = currentPrevHash;
      
    } catch (Exception ex) {
      System.out.println("[CtxNsGslbVsTest] Exception occured while calling the computeMeasures method " + ex);
      logToErrorFile("ERROR", "CtxNsGslbVsTest", EgInstallInfo.getStackTraceAsString(ex));
      ex.printStackTrace();
    }
  }

}
