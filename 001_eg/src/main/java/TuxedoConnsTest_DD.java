/*
 * Shows the detail rows of TuxedoConnsTest for the No_of_Blocking_Conns measure. Each non-empty
 * row of the test's orginDDArray is added to the display with addLine, and the result is then sent
 * with uploadResults. The two steps are in separate try blocks, so a failure while adding rows
 * does not stop the upload.
 */
import java.util.ArrayList;

//This class displays data(values) obtained during the computeMeasures()
//method of the corresponding test

public class TuxedoConnsTest_DD extends EgTest_DD {

  boolean uploadStatus = false;
  private TuxedoConnsTest obj = null;

  public TuxedoConnsTest_DD(String testName) {
    super(testName);
  }

  public void No_of_Blocking_Conns_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest theTest) {

    try {
      String getLine;
      // theTest must be a TuxedoConnsTest; any other type makes this cast throw, which skips the
      // rows but still reaches the upload.
      obj = (TuxedoConnsTest) theTest;
      ArrayList origDDArray = obj.orginDDArray;
      // A null or empty list adds no lines, and the upload still runs.
      if (origDDArray != null && origDDArray.size() > 0) {
        for (int i = 0; i < origDDArray.size(); i++) {
          getLine = (String) origDDArray.get(i);
          System.out.println("[TuxedoConnsTest_DD]" + " No_of_Blocking_Conns_dd" + " for Originator" + " getLine :" + getLine);

          if (getLine == null || getLine.length() <= 0) {
            continue;
          } else {
            addLine(getLine);
          }
        }
      }
    } catch (Exception e) {
      logToErrorFile("Error", "ConnectionTest_DD" + e.toString());
      System.out.println("[TuxedoConnsTest_DD]" + " Orginator" + " Exception:" + e.toString());
      e.printStackTrace();
    }

    try {
      // the third argument is not passed on
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      System.out.println("TuxedoConnsTest_DD" + " uploadStatus:" + uploadStatus);
    } catch (Exception e) {
      e.printStackTrace();
      logToErrorFile("Error", "Exception while uploading");
    }

  }

}
