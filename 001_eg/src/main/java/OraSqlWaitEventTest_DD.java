/*
 * Writes the detail lines behind the average SQL wait measure, using the DDhash that the passed-in
 * OraSqlWaitEventTest built on its last run. The event name comes from the second "+"-separated
 * token of info. One fieldSep-joined line is added per SQL id recorded for that event. The results
 * are uploaded afterwards whether or not any lines were added.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraSqlWaitEventTest_DD extends EgTest_DD
{
    /**
     * Result of the latest upload; a false result makes the method return at once.
     */
    boolean uploadStatus = false;

	private OraSqlWaitEventTest obj = null;

    public OraSqlWaitEventTest_DD(String testName)
    {
        super(testName);
    }
		
		public void Avg_time_sql_waited_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
   			{
		 	   String sql_text="";
			   String sql_id="";
			   String event_name="";
			   double time_waited=0;
			   String sql_sample_time = "";
			   StringTokenizer st = null;
			   String eventName = "";
			   try{
			
					obj = (OraSqlWaitEventTest)test;

					Hashtable hashtable  =  obj.DDhash;

					// the second '+' separated token is the wait event name
					st = new StringTokenizer(info,"+");

					// With only one token the second nextToken throws; the empty catch then skips
					// the detail lines, but the upload still runs.
					if( st.countTokens() > 0 ) 
					{
						st.nextToken();
						eventName = st.nextToken();
					}

					Hashtable eventHash = null;
					if( hashtable != null && hashtable.size() > 0 ) 
					{
						// DDhash is keyed by event name.
						eventHash = (Hashtable) hashtable.get(eventName);
					}

					if( eventHash != null && eventHash.size() > 0 ) 
					{
							Enumeration EE = eventHash.keys();
							while( EE.hasMoreElements() ) 
							{
								String key = (String) EE.nextElement();
								ArrayList tm  = (ArrayList) eventHash.get(key);
								if( tm != null )
								{
								 // Reads the DDhash layout, where sample time is at index 3 and
								 // time waited at index 4.
								 sql_text     =(String ) tm.get(0);
								 sql_id   =(String ) tm.get(1);
								 event_name   =(String ) tm.get(2);
								 sql_sample_time= (String) tm.get(3);
								 time_waited = ((Double)tm.get(4)).doubleValue();
								 // Each line holds text, id, event, sample time and wait seconds,
								 // in that order.
								 addLine(sql_text+fieldSep+sql_id+fieldSep+event_name+fieldSep+sql_sample_time+fieldSep+time_waited);
                                }
						 	}
                    }
				 }
				catch(Exception ex)
                {}
		try{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(!uploadStatus)return;
		}
		catch(Exception kex){
			kex.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
   }
}
