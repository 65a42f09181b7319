/*
 * Adds the stored detail line of one aps server to the health-state measure and then uploads the
 * result. healthState_dd takes the table from the BobiAPSStTest instance it is given, so that
 * test's debugComputeMeasures must have run first.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class BobiAPSStTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	Hashtable aPServerHealthStHT = new Hashtable();
	public BobiAPSStTest_DD(String testName)
	{
		super(testName);
		
	}

		
	public void healthState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,
            String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		 try
		    {
		      this.aPServerHealthStHT = ((BobiAPSStTest)test).aPServerHealthStHT;
		      String validServerId = "";
		   	  // The key is info without its leading "+". Any other path looks up "" and finds
		   	  // nothing.
		   	  if (info.startsWith("+"))
		  	  {
		  		validServerId = info.substring(1,info.length());
		  	  }
		   	  ArrayList dd = (ArrayList)aPServerHealthStHT.get(validServerId);
		   	 
		      // With no stored detail, the method returns here and uploadResults is not called.
		      if ((dd == null) || (dd.size() < 1))
		      {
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
		 // Still reached if the lookup above threw, because that exception is only printed.
		 try
		    {
		      this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		      if (!this.uploadStatus);
		    }
		    catch (Exception e)
		    {
		      logToErrorFile("Error", "Exception while uploading " + getClass().getName());
		    }
		    return;
	}

	
}
