import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes the detail lines that BobiAPSStTest collected for one server, then uploads the results.
 */
public class BobiAPSStTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	Hashtable aPServerHealthStHT = new Hashtable();
	public BobiAPSStTest_DD(String code)
	{
		super(code);
		
	}

		
	public void healthState_dd(String testName, String fifteenMinThreshold, String fiveMinThreshold, String monitoringHost, String displayName, String sshServerFlag,
            String treePath1, String username, String password, String monthlyThreshold, EgTest test)
	{
		 try
		    {
		      // Shares the test's table by reference. A test that is not a BobiAPSStTest throws
		      // ClassCastException, which the catch below handles.
		      this.aPServerHealthStHT = ((BobiAPSStTest)test).aPServerHealthStHT;
		      String validServerId = "";
		   	  // The key is treePath1 without its leading "+". Any other path looks up "" and finds
		   	  // nothing.
		   	  if (treePath1.startsWith("+"))
		  	  {
		  		validServerId = treePath1.substring(1,treePath1.length());
		  	  }
		   	  ArrayList dd = (ArrayList)aPServerHealthStHT.get(validServerId);
		   	 
		      if ((dd == null) || (dd.size() < 1))
		      {
		        // Returning here skips the upload as well.
		        return;
		      }
		      for (int i = 0; i < dd.size(); i++)
		        addLine((String)dd.get(i));
		    }
		    catch (Exception e)
		    {
		      System.out.println("Exception in " + getClass().getName() + " :" + e.toString());
		      e.printStackTrace();
		    }
		 // This runs even if the block above threw an exception.
		 try
		    {
		      this.uploadStatus = uploadResults(testName, fifteenMinThreshold, monitoringHost, displayName, sshServerFlag, treePath1, username, password, monthlyThreshold);
		      if (!this.uploadStatus);
		    }
		    catch (Exception e)
		    {
		      logToErrorFile("Error", "Exception while uploading " + getClass().getName());
		    }
		    return;
	}

	
}
