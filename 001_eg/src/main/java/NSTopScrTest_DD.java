/*
 * Builds detail rows for one NAT IP reported by NSTopScrTest, reading that test's dd_tableList of
 * raw log lines. Each stored line is split into labelled fields, joined with fieldSep into one row
 * string, and paired with its sent-byte count. The rows are then sorted and added as detail lines
 * before uploadResults sends them. TCP CONN_TERMINATE lines and the other stored lines are parsed
 * with different label sets. The test passed in must be an NSTopScrTest, and its computeMeasures
 * must already have filled the table.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;

public class NSTopScrTest_DD extends EgTest_DD {
	/**
	 * Holds the outcome of the last uploadResults call. It is left unchanged when the upload
	 * throws.
	 */
	boolean uploadStatus = false;

	public NSTopScrTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Produces detail lines for the measure keyed by info and uploads them. A missing or empty
	 * source table returns before any upload, but an unknown key still leads to an upload with no
	 * lines.
	 */
	public void source_byte_sent_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		
		try {
			String strkey = info;
			Hashtable dd_tableList = ((NSTopScrTest) test).dd_tableList;
			if (dd_tableList == null || dd_tableList.size() == 0)
				return;
			// A leading "+" on the key is dropped before it is used to look up the stored NAT IPs.
			if(info.startsWith("+")){
				strkey = info.substring(1);
			}
			if(dd_tableList.get(strkey) != null){
				ArrayList natTerminatedLogLines = (ArrayList) dd_tableList.get(strkey);
				ArrayList rows = new ArrayList();
				for(int i=0; i < natTerminatedLogLines.size(); i++){
					String alertLine = (String) natTerminatedLogLines.get(i);
					// Fields not found in a line stay empty and appear as empty columns in the
					// row.
					String user = "", client_ip = "", nat_ip = "", vserver = "", source = "", destination = "", total_bytes_send = "", total_bytes_recv = "", duration = "", start_time = "" ,end_time ="";
					boolean isTerminate = false;
					// Lines with both "TCP" and "CONN_TERMINATE" use the first label set. Every
					// other stored line was kept by NSTopScrTest for "SSLVPN" and "TCPCONNSTAT"
					// and uses the second set.
					if((alertLine.indexOf("TCP") > -1 && alertLine.indexOf("CONN_TERMINATE") > -1))
						isTerminate= true;
					if(isTerminate){
						if(alertLine.indexOf("User") > -1){
							// Cutting at "User" first drops any prefix, so a " -" earlier in the
							// line cannot end the value before its label.
							alertLine = alertLine.substring(alertLine.indexOf("User"));
							user = alertLine.substring(alertLine.indexOf("User") + "User".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}
						if(alertLine.indexOf("Client_ip") > -1){
							client_ip = alertLine.substring(alertLine.indexOf("Client_ip") + "Client_ip".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("Nat_ip") > -1){
							nat_ip= alertLine.substring(alertLine.indexOf("Nat_ip") + "Nat_ip".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("Vserver") > -1){
							vserver = alertLine.substring(alertLine.indexOf("Vserver") + "Vserver".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("Source") > -1){
							alertLine = alertLine.substring(alertLine.indexOf("Source"));
							source = alertLine.substring(alertLine.indexOf("Source") + "Source".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("Destination")> -1){
							destination = alertLine.substring(alertLine.indexOf("Destination") + "Destination".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						// Terminate lines label their times "Start Time" and "End Time" and carry
						// no Duration, so duration stays empty for them.
						if(alertLine.indexOf("Start Time") > -1){
							start_time = alertLine.substring(alertLine.indexOf("Start Time") + "Start Time".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("End Time") > -1){
							end_time = alertLine.substring(alertLine.indexOf("End Time") + "End Time".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("Total_bytes_send") > -1){
							// The send and receive values end at a bare "-" rather than at " -".
							total_bytes_send = alertLine.substring(alertLine.indexOf("Total_bytes_send") + "Total_bytes_send".length(), alertLine.indexOf("-"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}					
						if(alertLine.indexOf("Total_bytes_recv") > -1){
							// When no "-" follows, the receive value is the last field and runs to
							// the end of the line.
							if(alertLine.indexOf("-") > -1)
								total_bytes_recv = alertLine.substring(alertLine.indexOf("Total_bytes_recv") + "Total_bytes_recv".length(), alertLine.indexOf("-"));
							else
								total_bytes_recv = alertLine.substring(alertLine.indexOf("Total_bytes_recv") + "Total_bytes_recv".length(), alertLine.length());
						}
					}else{
						if(alertLine.indexOf("User") > -1){
							alertLine = alertLine.substring(alertLine.indexOf("User"));
							user = alertLine.substring(alertLine.indexOf("User") + "User".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}
						if(alertLine.indexOf("Client_ip") > -1){
							client_ip = alertLine.substring(alertLine.indexOf("Client_ip") + "Client_ip".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("Nat_ip") > -1){
							nat_ip= alertLine.substring(alertLine.indexOf("Nat_ip") + "Nat_ip".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("Vserver") > -1){
							vserver = alertLine.substring(alertLine.indexOf("Vserver") + "Vserver".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("Source") > -1){
							alertLine = alertLine.substring(alertLine.indexOf("Source"));
							source = alertLine.substring(alertLine.indexOf("Source") + "Source".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("Destination")> -1){
							destination = alertLine.substring(alertLine.indexOf("Destination") + "Destination".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						// These lines label their times "Start_time" and "End_time" and add a
						// Duration field before the byte counts. The line is cut at "Start_time"
						// first, which skips any text between Destination and it.
						if(alertLine.indexOf("Start_time") > -1){
							alertLine = alertLine.substring(alertLine.indexOf("Start_time"));
							start_time = alertLine.substring(alertLine.indexOf("Start_time") + "Start_time".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}				
						if(alertLine.indexOf("End_time") > -1){
							end_time = alertLine.substring(alertLine.indexOf("End_time") + "End_time".length(), alertLine.indexOf(" -"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}
						if(alertLine.indexOf("Duration") > -1){
							duration = alertLine.substring(alertLine.indexOf("Duration") + "Duration".length(), alertLine.indexOf("-"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}
						if(alertLine.indexOf("Total_bytes_send") > -1){
							total_bytes_send = alertLine.substring(alertLine.indexOf("Total_bytes_send") + "Total_bytes_send".length(), alertLine.indexOf("-"));
							alertLine = alertLine.substring(alertLine.indexOf("-") + 1);
						}					
						if(alertLine.indexOf("Total_bytes_recv") > -1){
							if(alertLine.indexOf("-") > -1)
								total_bytes_recv = alertLine.substring(alertLine.indexOf("Total_bytes_recv") + "Total_bytes_recv".length(), alertLine.indexOf("-"));
							else
								total_bytes_recv = alertLine.substring(alertLine.indexOf("Total_bytes_recv") + "Total_bytes_recv".length(), alertLine.length());
						}
					}
					
					// Column order is source, destination, start, end, sent, received, user,
					// client IP, NAT IP, vserver, duration, each trimmed.
					String row = source.trim() + fieldSep +
				                 destination.trim() + fieldSep +
				                 start_time.trim() + fieldSep +
				                 end_time.trim() + fieldSep +
				                 total_bytes_send.trim() + fieldSep +
				                 total_bytes_recv.trim() + fieldSep +
				                 user.trim() + fieldSep + 
				                 client_ip.trim() + fieldSep +
				                 nat_ip.trim() + fieldSep + 
				                 vserver.trim() + fieldSep +
				                 duration.trim();
					ArrayList rowValues = new ArrayList();
					rowValues.add(row);
					// An empty or non-numeric send value throws here. The catch below then logs
					// it, and no lines for this key are added, because lines are only added after
					// sorting.
					double d_tot_n_sent = Double.parseDouble(total_bytes_send.trim());
					rowValues.add(new Double(d_tot_n_sent));
					rows.add(rowValues);
					
				}
				// Each entry is [row string, sent bytes]. Only the row string is later passed to
				// addLine.
				EgSorter egS = new EgSorter(rows, 2);
                //a list sorted on n_sent
                rows = (ArrayList) egS.sort(2, "Double", "desc");
                // Each sorted entry contributes its first element, the joined row string, as one
                // detail line.
                if(rows != null && rows.size() > 0){
                	int endpt = 10;
                	if(rows.size() < 10)
                		endpt = rows.size();
                	for(int i=0; i< rows.size(); i++){
                		addLine((String)((ArrayList)rows.get(i)).get(0));
                	}
                }
			}
		} catch (Exception e) {
			 // Parsing errors are logged with the full stack trace and do not stop the upload
			 // below.
			 logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}			
		
        try{
        	// Runs both for a found key and for an unknown one, so the upload happens even when no
        	// lines were added.
        	uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost,msmtTime,state);
    	}catch(Exception e){
    		logToErrorFile("Error", "Exception while uploading NSTopScrTest_DD Test");
    	}
    }


}
