/*
 * Writes the stored text rows for one InfiniBand switch measure and uploads them. Each method
 * takes the switch name from info and looks up that switch's rows in the matching Hashtable of the
 * XIOInfiSwTest passed as test. It adds each row with addLine and then calls uploadResults. The
 * tables must already have been filled by that test's measure run.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class XIOInfiSwTest_DD extends EgTest_DD
{
     /**
      * Holds the result of the last upload; nothing in this class reads it.
      */
     boolean     uploadStatus = false;
     /**
      * Both tables are reassigned from the test on every call.
      */
     Hashtable xioInfiSwDDHashtable = null;
     Hashtable xioInfiSwWCDDHashtable = null;

     public XIOInfiSwTest_DD(String testName)
     {
          super(testName);
          System.out.println(getClass().getName() + " constructor");
     } // XIOInfiSwTest_DD constructor

     /*
      * Enable State Metric DD
      */
     public void enableState_dd(String methodName, String measureName, String targetHost,
                    String reportingName, String portNo, String siteName, String info, String msmtHost,
                    String msmtTime, String state, EgTest test)
     {

          try
          {
          // The cast throws ClassCastException if test is not an XIOInfiSwTest; that exception is
          // caught below and the upload still runs.
          xioInfiSwDDHashtable = ((XIOInfiSwTest)test).xioInfiSwDDHashtable;
          String sourceEl = "";
          // The descriptor arrives in info prefixed with "+". Without the prefix, sourceEl stays
          // "" and no stored row matches it.
          if ( info.startsWith("+"))
      	  {
              sourceEl = info.substring(1, info.length());
          }
          ArrayList ddList = (ArrayList) xioInfiSwDDHashtable.get(sourceEl);
		  if ( ddList == null || ddList.size() < 1 )
		  {
		      // This return leaves the whole method, so a switch without rows is not uploaded at
		      // all.
		      return;
		  }
          for ( int indx = 0; indx < ddList.size(); indx++ )
          {
              addLine((String) ddList.get(indx));
          }
          } // try
          catch(Exception e)
          {
            System.out.println("Exception in " + reportingName + ":" + getClass().getName() + " enableState_dd(): " + e.toString());
            e.printStackTrace();
          }

          try
          {
               // Reached only after rows were added or after an exception in the block above.
               uploadStatus = uploadResults(methodName,measureName,
                    reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
               if (!uploadStatus)
               {
               }
          }
          catch(Exception e)
          {
              logToErrorFile("Error","Exception while uploading " + reportingName + ":" + getClass().getName());
          }
     } // enableState_dd

     /*
      * IsWrongScConnDetected Metric DD
      */
     public void isWrongScConnDetected_dd(String methodName, String measureName, String targetHost,
                    String reportingName, String portNo, String siteName, String info, String msmtHost,
                    String msmtTime, String state, EgTest test)
     {
          try
          {
			  System.out.println(getClass().getName() + " isWrongScConnDetected !!!!!!!!!!");
          // Rows exist here only for switches whose wrong-SC code was nonzero, so other switches
          // return below without an upload.
          xioInfiSwWCDDHashtable = ((XIOInfiSwTest)test).xioInfiSwWCDDHashtable;
          String sourceEl = "";
          if ( info.startsWith("+"))
      	  {
              sourceEl = info.substring(1, info.length());
          }
          ArrayList ddList = (ArrayList) xioInfiSwWCDDHashtable.get(sourceEl);
		  if ( ddList == null || ddList.size() < 1 )
		  {
		      return;
		  }
          for ( int indx = 0; indx < ddList.size(); indx++ )
          {
              addLine((String) ddList.get(indx));
          }
          } // try
          catch(Exception e)
          {
            System.out.println("Exception in " + reportingName + ":" + getClass().getName() + " isWrongScConnDetected_dd(): " + e.toString());
            e.printStackTrace();
          }

          try
          {
               uploadStatus = uploadResults(methodName,measureName,
                    reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
               if (!uploadStatus)
               {
               }
          }
          catch(Exception e)
          {
              logToErrorFile("Error","Exception while uploading " + reportingName + ":" + getClass().getName());
          }
     } // isWrongScConnDetected_dd

} // XIOInfiSwTest_DD class
