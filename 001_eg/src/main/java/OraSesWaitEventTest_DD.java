/*
 * Turns the per-session detail left in OraSesWaitEventTest's DDhash into drilldown rows for one
 * wait class and then uploads them. The wait class comes from the second '+'-separated part of
 * info. Each matching session becomes one line of its seven stored values joined by fieldSep.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraSesWaitEventTest_DD extends EgTest_DD {
	private OraSesWaitEventTest obj = null;

	public OraSesWaitEventTest_DD(String t){
		super(t);
		
	}
	boolean uploadStatus=false;
	public void Avg_time_per_wait_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest etobj){
		try{
			// Reads the test object's DDhash directly, so the rows reflect whatever the last
			// computeMeasures run left there.
			obj = (OraSesWaitEventTest)etobj;
			Hashtable ht = obj.DDhash;
			
			// info is expected as "<value>+<wait class>"; a single token makes the second
			// nextToken throw, which is swallowed and leaves no rows.
			StringTokenizer st = new StringTokenizer(info,"+");
			String waitclass="";
			String opval="";
			Hashtable waitClassHash = null;
			if(st.countTokens() > 0){
				opval=st.nextToken();
				waitclass=st.nextToken();
			}
			
			if(ht != null && ht.size() > 0) {
				waitClassHash = (Hashtable)ht.get(waitclass);
			}

			if(waitClassHash != null && waitClassHash.size() > 0) {
				String row_str	= "";
				Enumeration en = waitClassHash.keys();
				
				while(en.hasMoreElements()){

					// Values are read in the order OraSesWaitEventTest stored them; a missing or
					// empty class adds no lines.
					ArrayList rowarray = (ArrayList)waitClassHash.get((String)en.nextElement());
					if(rowarray != null){
							
						String sid_val = (String)rowarray.get(0);
						String wait_class = (String)rowarray.get(1);
						String total_waits = (String)rowarray.get(2);
						String time_waited = (String)rowarray.get(3);
						double wait_sec = (Double)rowarray.get(4);
						double wait_wps = (Double)rowarray.get(5);
						double avg_wait = (Double)rowarray.get(6);

						row_str = sid_val + fieldSep + wait_class+ fieldSep +total_waits +fieldSep +time_waited+fieldSep+wait_sec+fieldSep+wait_wps+fieldSep+avg_wait;
						addLine(row_str);
					}					
				}
			}			
		}catch(Exception it){}
		// The upload runs even when building the rows failed, sending whatever lines were added.
		try{
			String cl = methodName;
			
			uploadStatus = uploadResults(cl,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}			
	}

}
