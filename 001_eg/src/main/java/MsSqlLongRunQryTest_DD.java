/*
 * Supplies the detail rows behind the long-running query measures. For the database named by info,
 * it copies the rows that MsSqlLongRunQryTest stored in longRunDDHash into this object through
 * addLine, then uploads them. It relies on computeMeasures having run first and reads the rows
 * without removing them.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlLongRunQryTest_DD extends EgTest_DD{

	boolean uploadStatus = false;
	private MsSqlLongRunQryTest obj = null;
	
	public MsSqlLongRunQryTest_DD (String args) {
    	super(args);
    		System.out.println("MsSqlLongRunQryTest_DD");
	}

    public void Avg_elapsed_time_dd(String methodName, String measureName,
                        String targetHost, String reportingName,
                        String portNo, String siteName,
                        String info, String msmtHost,
                        String msmtTime, String state,
                        EgTest egt) {  
    	try {
    
    		// The passed test must be a MsSqlLongRunQryTest; any other type throws a
    		// ClassCastException, which is logged, and the upload still runs.
    		obj = (MsSqlLongRunQryTest)egt;
    		
         	Hashtable dd_hash = obj.longRunDDHash;
	      	int infoSize = 0;
	      	if (dd_hash != null)
	      		infoSize = dd_hash.size();
	      	if ( dd_hash != null && infoSize > 0 ) {	      		
				String dbName = new String(info);
  			    // A leading plus sign on info is dropped before the database name is looked up.
  			    if (info.startsWith("+"))
  				   dbName = info.substring(1, info.length());
 			    
					ArrayList alData = (ArrayList)dd_hash.get(dbName);
					int no_of_data = 0;
						if ( alData != null )
							no_of_data = alData.size();
					for ( int i = 0; i < no_of_data; i++ ) {
							String sdata = (String)alData.get(i);
							if ( sdata != null && sdata.length() > 0 ) {
	    				    	addLine(sdata);
			    	        }
		  				}	
      		}
    	} // end try    	
    	 catch( Exception ex ) {
    		logToErrorFile("Error", "MsSqlLongRunQryTest_DD "+ex.toString());
    		ex.printStackTrace();
    	}
			try{
				// The upload runs even when collecting rows failed or found none, and both
				// outcomes simply return.
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				if ( uploadStatus == true)
					return;
				else
					return;
					
			}catch(Exception e){
		    	e.printStackTrace();
		    	logToErrorFile("Error","Exception while uploading");
		    	return;
      }
    } // end avg_elapsed_time_dd
} // end MsSqlLongRunQryTest_DD
