/*
 * Uploads detailed-diagnosis lines for six syslog measures, one public method per measure. Each
 * method casts the passed test to AsAbapSyslgTest, fetches one of its keyed tables, strips a
 * leading "+" from info to form the lookup key, and adds each String in the matching list as a
 * line. It then calls uploadResults with the unstripped info. A null or empty table, or no list
 * for the key, returns before any upload. An exception while reading the table is logged, and the
 * upload still runs with whatever lines were already added.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/*
**
** AsAbapSyslgTest_DD extends EgTest_DD

* boolean uploadStatus is used to indicate successful upload of all DD information
*
*/
public class AsAbapSyslgTest_DD extends EgTest_DD {

  /**
   * Overwritten by every *_dd call, so it holds the result of the last upload only; a call that
   * returns early or fails in uploadResults leaves the previous value.
   */
  boolean uploadStatus = false;

  /**
   * Set again from obj1 on each call, so no method relies on a value left by an earlier one.
   */
  private AsAbapSyslgTest obj = null;
  public AsAbapSyslgTest_DD(String testName) {
    super(testName);
  }


  /**
   * Called with info such as "+X"; the lines come from getSyslogTransactionsTable under the key
   * "X".
   */
  public void transactionsproblems_dd(String methodName, String measureName,
                                            String targetHost, String reportingName,
                                            String portNo, String siteName,
                                            String info, String msmtHost,
                                            String msmtTime, String state,
                                            EgTest obj1) {


    try {

      obj = (AsAbapSyslgTest) obj1;

      Hashtable syslogTransactionsTable = obj.getSyslogTransactionsTable();

      // Returning here, inside the first try, skips the upload block as well, so nothing is sent
      // for this measure.
      if ((syslogTransactionsTable == null) || syslogTransactionsTable.isEmpty() || syslogTransactionsTable.size()==0)
    	  return;
      String realKey="";
      // Without a leading "+", realKey keeps its initial value, and the lookup below uses that
      // instead of info.
      if(info.startsWith("+")) {
              realKey=info.substring(1, info.length());
     }

      // The table maps each key to an ArrayList of lines; a value of another type throws
      // ClassCastException, which the catch below logs before the upload still runs.
      ArrayList dumpsList = (ArrayList)syslogTransactionsTable.get(realKey);
      if ((dumpsList == null) ||  (dumpsList.size() < 1))
    	  return;

      // Lines are added in list order, one per entry; for example, a three-element list yields
      // three lines.
      for (int i = 0; i < dumpsList.size(); i++)
         addLine((String) dumpsList.get(i));

    } catch (Exception ex) {
      // Logging here without returning lets the second try upload whatever lines were added before
      // the failure.
      logToErrorFile("Error", this.getClass().getName() + " " + ex.toString());
      ex.printStackTrace();
    }
    // uploadResults receives info with its "+" intact; only the table lookup used the stripped
    // key.
    try {
    	//upload this DD before exiting
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

      if (uploadStatus) {
      }
    } catch (Exception e) {
      e.printStackTrace();
      // An upload exception is only printed and logged, so the caller sees a normal return and
      // uploadStatus keeps its previous value.
      logToErrorFile("Error", this.getClass().getName() +    "    Exception while uploading");
          return;
      }
  }



//Upload the warnings table


public void noofwarnings_dd(String methodName, String measureName,
                                  String targetHost, String reportingName,
                                  String portNo, String siteName,
                                  String info, String msmtHost,
                                  String msmtTime, String state,
                                  EgTest obj1) {

  try {

    // Same flow as transactionsproblems_dd, reading getSyslogWarningTable instead.
    obj = (AsAbapSyslgTest) obj1;

    Hashtable syslogWarningTable = obj.getSyslogWarningTable();

    if ((syslogWarningTable == null) || syslogWarningTable.isEmpty() || syslogWarningTable.size()==0)
    	return;

    String realKey="";
    if(info.startsWith("+")) {
            realKey=info.substring(1, info.length());
   }

    // A key missing from the table yields null here, which ends the call below without an upload.
    ArrayList warningsList = (ArrayList)syslogWarningTable.get(realKey);

    if ((warningsList == null) ||  (warningsList.size() < 1))
        return;

    for (int i = 0; i < warningsList.size(); i++)
       addLine((String) warningsList.get(i));

  } catch (Exception ex) {
    logToErrorFile("Error", this.getClass().getName() + " " + ex.toString());
    ex.printStackTrace();
  }
  try {
  	//upload this DD before exiting
    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

    if (uploadStatus) {
    }
  } catch (Exception e) {
    e.printStackTrace();
    logToErrorFile("Error", this.getClass().getName() +    "    Exception while uploading");
        return;
    }
}

public void dumpsproblems_dd(String methodName, String measureName,
                                   String targetHost, String reportingName,
                                   String portNo, String siteName,
                                   String info, String msmtHost,
                                   String msmtTime, String state,
                                   EgTest obj1) {


 try {

   obj = (AsAbapSyslgTest) obj1;

   // Which helper supplies this table depends on the Jco version chosen in AsAbapSyslgTest; when
   // neither helper exists the getter returns null, and the check below ends the call.
   Hashtable syslogDumpsTable = obj.getSyslogDumpsTable();

   if ((syslogDumpsTable == null) || syslogDumpsTable.isEmpty() || syslogDumpsTable.size()==0)
	   return;

   String realKey="";
   if(info.startsWith("+")) {
           realKey=info.substring(1, info.length());
  }

   ArrayList dumpsList = (ArrayList)syslogDumpsTable.get(realKey);

   if ((dumpsList == null) ||  (dumpsList.size() < 1))
	   return;

   for (int i = 0; i < dumpsList.size(); i++)
      addLine((String) dumpsList.get(i));


 } catch (Exception ex) {
   logToErrorFile("Error", this.getClass().getName() + " " + ex.toString());
   ex.printStackTrace();
 }
 // Runs even after a failure in the block above, because that catch does not return.
 try {
 	//upload this DD before exiting
   uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

   if (uploadStatus) {
   }
 } catch (Exception e) {
   e.printStackTrace();
   logToErrorFile("Error", this.getClass().getName() +    "    Exception while uploading");
       return;
   }
}

public void asProblems_dd(String methodName, String measureName,
                                  String targetHost, String reportingName,
                                  String portNo, String siteName,
                                  String info, String msmtHost,
                                  String msmtTime, String state,
                                  EgTest obj1) {


try {

  obj = (AsAbapSyslgTest) obj1;

  // Same flow again, over getSyslogASProblemTable.
  Hashtable syslogASProblemTable = obj.getSyslogASProblemTable();

  if ((syslogASProblemTable == null) || syslogASProblemTable.isEmpty() || syslogASProblemTable.size()==0)
	  return;

  String realKey="";
  if(info.startsWith("+")) {
          realKey=info.substring(1, info.length());
 }

  ArrayList asProblemList = (ArrayList)syslogASProblemTable.get(realKey);

  // An empty list is treated like a missing one: no lines and no upload.
  if ((asProblemList == null) ||  (asProblemList.size() < 1))
	  return;

  for (int i = 0; i < asProblemList.size(); i++)
     addLine((String) asProblemList.get(i));


} catch (Exception ex) {
  logToErrorFile("Error", this.getClass().getName() + " " + ex.toString());
  ex.printStackTrace();
}
try {
	//upload this DD before exiting
  uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

  if (uploadStatus) {
  }
} catch (Exception e) {
  e.printStackTrace();
  logToErrorFile("Error", this.getClass().getName() +    "    Exception while uploading");
      return;
  }
}


public void memoryProblems_dd(String methodName,
                                            String measureName, String targetHost,
                                            String reportingName, String portNo,
                                            String siteName, String info,
                                            String msmtHost, String msmtTime,
                                            String state, EgTest obj1) {


    try {

      obj = (AsAbapSyslgTest) obj1;

      // Memory-problem lines follow the same key rule, so info "+X" selects the list stored under
      // "X".
      Hashtable syslogMemoryProblemTable = obj.getSyslogMemoryProblemTable();

      if ((syslogMemoryProblemTable == null) || syslogMemoryProblemTable.isEmpty() || syslogMemoryProblemTable.size()==0)
    	  return;

      String realKey="";
      if(info.startsWith("+")) {
              realKey=info.substring(1, info.length());
     }

      ArrayList memoryProbList = (ArrayList)syslogMemoryProblemTable.get(realKey);

      if ((memoryProbList == null) ||  (memoryProbList.size() < 1)) {
    	  return;
      }


      for (int i = 0; i < memoryProbList.size(); i++) {
          addLine((String) memoryProbList.get(i));
      }


    } catch (Exception ex) {
      logToErrorFile("Error", this.getClass().getName() + " " + ex.toString());
      ex.printStackTrace();
    }
    try {

      // Sends the lines collected above together with the caller's original info and timing
      // arguments.
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                                   siteName, info, msmtHost, msmtTime, state);

      if (uploadStatus) {

      }
    } catch (Exception e) {
      e.printStackTrace();
      logToErrorFile("Error",
                                    this.getClass().getName() +
                                    "    Exception while uploading");
      return;
    }
  } //end memoryProblems_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj1)


  public void noOfErrors_dd(String methodName, String measureName,
                                String targetHost, String reportingName, String portNo,
                                String siteName, String info, String msmtHost,
                                String msmtTime, String state,
                                EgTest obj1) {


    try {

      obj = (AsAbapSyslgTest) obj1;

      // Last of the six methods, with the same flow over getSyslogErrorsTable.
      Hashtable syslogErrorsTable = obj.getSyslogErrorsTable();

      if ((syslogErrorsTable == null) || syslogErrorsTable.isEmpty() || syslogErrorsTable.size()==0)
    	  return;
      String realKey="";
      if(info.startsWith("+")) {
              realKey=info.substring(1, info.length());
     }

      ArrayList errorList = (ArrayList)syslogErrorsTable.get(realKey);

      if ((errorList == null) ||  (errorList.size() < 1)) {
    	  return;
      }

      for (int i = 0; i < errorList.size(); i++)
          addLine((String) errorList.get(i));



    } catch (Exception ex) {
      logToErrorFile("Error", this.getClass().getName() + " " + ex.toString());
      ex.printStackTrace();
    }
    try {

      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,
                                              siteName, info, msmtHost, msmtTime, state);

      if (uploadStatus) {

      }
    } catch (Exception e) {
      e.printStackTrace();
      logToErrorFile("Error",
                                    this.getClass().getName() +
                                    "    Exception while uploading");
      return;
    }
  } //end noOfErrors_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest obj1)
  }
