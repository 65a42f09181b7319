/*
 * Provides the detail-diagnosis handlers for the transaction-load test, one public method per
 * measure. Each handler passes the same ten values plus its own detail key to doDD. doDD strips a
 * leading "+" from the info value and asks the test for the detail rows of that transaction under
 * the key. It writes each row as one line with its fields joined by fieldSep, and uploads the
 * collected lines only when at least one row was written. Strings are copied as they are, and
 * Double values go through EgDbInfo.formatValue.
 */
import java.util.ArrayList;
import java.util.Vector;

import com.eg.EgDbInfo;

public class AsAbapTranLdTest_DD
    extends EgTest_DD {
  public AsAbapTranLdTest_DD(String testName) {
    super(testName);
  }

  private void doDD(String arg1, String arg2, String arg3, String arg4,
                    String arg5, String arg6,
                    String arg7, String arg8, String arg9, String arg10,
                    EgTest egTest, String key) {

    boolean written = false;

    AsAbapTranLdTest test = (AsAbapTranLdTest) egTest;
    String sep = null;
    EgDbInfo dbInfo = new EgDbInfo("");

    String workKey = new String(arg7);
    // An info value of "+VA01" becomes the lookup key "VA01"; the unstripped arg7 is still the one
    // passed to uploadResults.
    if (arg7.startsWith("+")) {
      workKey = arg7.substring(1, arg7.length());
    }

    System.out.println("doDD : " + key +
                       " :   trying to get the DD for key " + workKey);

    ArrayList ddHash = test.getTransDDLists(workKey, key);

    // A null or empty result ends the call with a message, and nothing is uploaded.
    if (ddHash == null || ddHash.size() < 1) {
      System.out.println("doDD: " + key + " : No dd for key " + workKey);
      return;
    }
    System.out.println("doDD: " + key + " :Got " + ddHash.size() +
                       " DD rows");
    String nextKey = null;
    Vector value = null;
    Object valueObject = null;
    int value2 = 0;
    Vector ddValues = null;
    StringBuffer sbuf = null;
    ArrayList nextList = null;

    for (int j = 0; j < ddHash.size(); j++) {
      nextList = (ArrayList) ddHash.get(j);
      sbuf = new StringBuffer();
      Object nextobj = null;
      int m = 0;
      // Every element except the last is followed by fieldSep, so the last is appended after the
      // loop without one; for example, ["VA01", 1.5] becomes "VA01", then fieldSep, then the
      // formatted 1.5.
      for (m = 0; m < (nextList.size() - 1); m++) {
        nextobj = nextList.get(m);
        // Any element that is not a String is cast to Double, so rows may contain only these two
        // types.
        if (nextobj instanceof String) {
          sbuf.append( (String) nextobj).append(fieldSep);
        }
        else {
          sbuf.append(EgDbInfo.formatValue( (Double) nextobj).
                      toString()).append(fieldSep);
        }
      }
      nextobj = nextList.get(m);
      if (nextobj instanceof String) {
        sbuf.append( (String) nextobj);
      }
      else {
        sbuf.append(EgDbInfo.formatValue( (Double) nextobj).toString());
      }
      addLine(sbuf.toString());
      written = true;
    }

    if (written) {
      // targetHost (arg3) is not among the values passed to the upload.
      if (!uploadResults(arg1, arg2, arg4, arg5, arg6, arg7, arg8, arg9,
                         arg10)) {
        System.out.println("doDD : " + key + " :" + workKey +
                           " : DD upload failed");
      }
      else {
        System.out.println("doDD : " + key + " :" + workKey +
                           " : DD upload succeeded");
      }
    }
    else {
      System.out.println("doDD : " + key + " :" + workKey +
                         " : No data to upload");

    }
  }

  /**
   * Each public handler differs only in the detail key it passes, which selects the kind of detail
   * rows getTransDDLists returns; here it is "RESPTI_DD".
   */
  public void AvgUserRespTime_dd(String methodName, String measureName, String targetHost,
                                 String reportingName,
                                 String portNo, String siteName,
                                 String info, String msmtHost, String msmtTime,
                                 String state, EgTest egTest) {
    doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, egTest,
         "RESPTI_DD");
  }

  /**
   * Uses detail key "QUEUETI_DD".
   */
  public void WPwaitTime_dd(String methodName, String measureName, String targetHost, String reportingName,
                            String portNo, String siteName, String info,
                            String msmtHost, String msmtTime, String state,
                            EgTest egTest) {
    doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, egTest,
         "QUEUETI_DD");
  }

  /**
   * Uses detail key "DBREQTIME_DD".
   */
  public void DBReqTime_dd(String methodName, String measureName, String targetHost, String reportingName,
                           String portNo, String siteName, String info,
                           String msmtHost, String msmtTime, String state,
                           EgTest egTest) {
    doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, egTest,
         "DBREQTIME_DD");
  }

  /**
   * Uses detail key "MEMORY_DD".
   */
  public void ExtSessMem_dd(String methodName, String measureName, String targetHost, String reportingName,
                            String portNo, String siteName, String info,
                            String msmtHost, String msmtTime, String state,
                            EgTest egTest) {
    doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, egTest,
         "MEMORY_DD");
  }

  /**
   * Uses detail key "STEP_RESPTI_DD".
   */
  public void MaxRespTime_dd(String methodName, String measureName, String targetHost, String reportingName,
                             String portNo, String siteName, String info,
                             String msmtHost, String msmtTime, String state,
                             EgTest egTest) {
    doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, egTest,
         "STEP_RESPTI_DD");
  }

  /**
   * Uses detail key "NEW_TRANS_DD".
   */
  public void NewInvocations_dd(String methodName, String measureName, String targetHost,
                                String reportingName,
                                String portNo, String siteName,
                                String info, String msmtHost, String msmtTime,
                                String state, EgTest egTest) {
    doDD(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, egTest,
         "NEW_TRANS_DD");
  }

}
