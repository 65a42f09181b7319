import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Generates Drill down data for <B>OraRacDBTmeSpntTest</B>
 */

public class OraRacDBTmeSpntTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private OraRacDBTmeSpntTest obj = null;
	int count = 0;
    public OraRacDBTmeSpntTest_DD(String testName)
	{
		super(testName);
	}

     /**
      * Sends the detail lines stored under the measure's class key in the test's ddhash and
      * uploads them even when none were found.
      */
     public void DB_timewait_prcnt_dd(
                                        String methodName,
                                        String measureName,             // Name of experiment group
                                        String targetHost,            // Target Type
                                        String reportingName,            // Target Name stored in database
                                        String portNo,           // Name of test in a experiment
                                        String siteName,            // Encoded entity name
                                        String info,        // Name of measure
                                        String msmtHost,    // Category of measure
                                        String msmtTime,              // non-zero length value for snapshot drill-down type else null value
                                        String state,        // Id of instance
                                        EgTest egTest
                                     )
    {
    	int dlsz = 0;
    	try
    	{
    		obj = (OraRacDBTmeSpntTest)egTest;
    		Hashtable ht = obj.ddhash;
    		if(ht != null )dlsz = ht.size();
    		int size = 0;
    		if(ht!= null && dlsz > 0)
	       	{
	       		// The key is the text after the first "+" in info, or the whole name when
	       		// there is no "+". It must equal a key built in computeMeasures such as "DB01_User
	       		// I/O".
	       		String class_ = info.substring(info.indexOf("+")+1,info.length()).trim();
	       		ArrayList al = (ArrayList)ht.get(class_);
	       		if(al != null)
	       			size = al.size();

	       		for(int i=0; i<size; i++)
	     		{
	     			String line = (String)al.get(i);
	     			if( line != null && line.length() >0 )
						addLine(line);
	     		}
	       	}
	 	}catch(Exception e)
		{
		    logToErrorFile("Error", "OraRacDBTmeSpntTest_DD "+ e.toString() );
	 	        e.printStackTrace();
		}
		// Upload runs even when reading the lines failed, so the result may hold only part of the
		// lines.
		try
		{
	        	uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
    		}
		catch( Exception e )
	    	{
			e.printStackTrace();
	    	}
	}
}
