/*
 * Builds the drill-down rows for one destination of NSTopDesTest. des_byte_sent_dd takes the
 * destination from info and re-parses every raw line the parent stored for it into eleven
 * fieldSep-separated fields. It sorts the rows, each paired with its received-byte count, in
 * descending order, adds at most ten of them with addLine, and then calls uploadResults. The
 * parent's computeMeasures must have filled dd_tableList first; with an empty table the method
 * returns without uploading.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;

public class NSTopDesTest_DD extends EgTest_DD{

	/**
	 * Outcome of the last uploadResults call; false until one succeeds.
	 */
	boolean uploadStatus = false;

	public NSTopDesTest_DD(String testName)
	{
		super(testName);
	}

	public  void des_byte_sent_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest parentTest)
	{
		try{
			String destinationName = null;

			// The table is the parent's own object, since only the reference is assigned.
			// parentTest must be an NSTopDesTest for the cast to succeed.
			Hashtable dd_tableList = ((NSTopDesTest)parentTest).dd_tableList;

			// This return sits inside the try, so an empty or missing table also skips the upload
			// at the end.
			if(dd_tableList == null || dd_tableList.size() == 0)
				return;

			// destinationName is set only when info starts with "+". Otherwise it stays null,
			// and Hashtable.get(null) throws NullPointerException, which the catch below logs.
			if(info.startsWith("+"))
				destinationName = info.substring(1);


			// An unknown destination adds no lines, but the upload below still runs.
			if(dd_tableList.get(destinationName) != null)
			{
				ArrayList tempTable = (ArrayList)dd_tableList.get(destinationName);
				ArrayList recordList = new ArrayList();

				for(int i=0;i <tempTable.size() ;i++)
				{
					boolean isHttctr = false;
					String alertLog = (String)tempTable.get(i);

					String User = "";
					String client_ip = "";
					String Nat_ip = "";
					String vserver = "";
					String Duration = "";
					String Source = "";
					String Destination ="";
					String Total_bytes_send = "";
					String Total_bytes_recv = "";
					String Start_time = "";
					String EndTime = "";


					// Lines kept by NSTopDesTest are either TCP CONN_TERMINATE or SSLVPN
					// TCPCONNSTAT. The else branch therefore handles the SSLVPN layout, which
					// spells its times Start_time and End_time and adds Duration.
					isHttctr = (alertLog.indexOf("TCP") > -1 && alertLog.indexOf("CONN_TERMINATE")  >-1);
					if(isHttctr)
					{
						if(alertLog.indexOf("User") > -1){
							String temp = alertLog.substring(alertLog.indexOf("User"));
							User = temp.substring(temp.indexOf("User")+("User").length(), temp.indexOf(" -"));
							alertLog = temp.substring(temp.indexOf("-")+1);
						}

						if(alertLog.indexOf("Client_ip") > -1){
							client_ip = alertLog.substring(alertLog.indexOf("Client_ip")+("Client_ip").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}


						if(alertLog.indexOf("Nat_ip") > -1){
							Nat_ip = alertLog.substring(alertLog.indexOf("Nat_ip")+("Nat_ip").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						if(alertLog.indexOf("Vserver") > -1){
							vserver = alertLog.substring(alertLog.indexOf("Vserver")+("Vserver").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						if(alertLog.indexOf("Source") > -1){
							// As with User, the text is first cut at the label, so anything
							// between the previous field and Source is skipped.
							String temp1 = alertLog.substring(alertLog.indexOf("Source"));
							Source = temp1.substring(temp1.indexOf("Source")+("Source").length(), temp1.indexOf(" -"));
							alertLog = temp1.substring(temp1.indexOf("-")+1);
						}

						if(alertLog.indexOf("Destination") > -1){
							Destination = alertLog.substring(alertLog.indexOf("Destination")+("Destination").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						// This layout uses "Start Time" and "End Time" with a space and has no
						// Duration, which stays empty in the row.
						if(alertLog.indexOf("Start Time") > -1){
							Start_time = alertLog.substring(alertLog.indexOf("Start Time")+("Start Time").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						if(alertLog.indexOf("End Time") > -1){
							EndTime = alertLog.substring(alertLog.indexOf("End Time")+("End Time").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						if(alertLog.indexOf("Total_bytes_send") > -1){
							Total_bytes_send = alertLog.substring(alertLog.indexOf("Total_bytes_send")+("Total_bytes_send").length(), alertLog.indexOf("-"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						// The received count is the last field, so it ends at a further "-" when
						// one is present and otherwise at the end of the line.
						if(alertLog.indexOf("Total_bytes_recv") > -1){
							if(alertLog.indexOf("-") >-1)
								Total_bytes_recv = alertLog.substring(alertLog.indexOf("Total_bytes_recv")+("Total_bytes_recv").length(), alertLog.indexOf("-"));
							else
								Total_bytes_recv = alertLog.substring(alertLog.indexOf("Total_bytes_recv")+("Total_bytes_recv").length(), alertLog.length());
						}

					}else{

						if(alertLog.indexOf("User") > -1){
							String temp = alertLog.substring(alertLog.indexOf("User"));
							User = temp.substring(temp.indexOf("User")+("User").length(), temp.indexOf(" -"));
							alertLog = temp.substring(temp.indexOf("-")+1);
						}

						if(alertLog.indexOf("Client_ip") > -1){
							client_ip = alertLog.substring(alertLog.indexOf("Client_ip")+("Client_ip").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}


						if(alertLog.indexOf("Nat_ip") > -1){
							Nat_ip = alertLog.substring(alertLog.indexOf("Nat_ip")+("Nat_ip").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						if(alertLog.indexOf("Vserver") > -1){
							vserver = alertLog.substring(alertLog.indexOf("Vserver")+("Vserver").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						if(alertLog.indexOf("Source") > -1){
							String temp1 = alertLog.substring(alertLog.indexOf("Source"));
							Source = temp1.substring(temp1.indexOf("Source")+("Source").length(), temp1.indexOf(" -"));
							alertLog = temp1.substring(temp1.indexOf("-")+1);
						}


						if(alertLog.indexOf("Destination") > -1){
							Destination = alertLog.substring(alertLog.indexOf("Destination")+("Destination").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}


						// Here the start time is also cut at its label first, as User and Source
						// are.
						if(alertLog.indexOf("Start_time") > -1){
							String temp1 = alertLog.substring(alertLog.indexOf("Start_time"));
							Start_time = temp1.substring(temp1.indexOf("Start_time")+("Start_time").length(), temp1.indexOf(" -"));
							alertLog = temp1.substring(temp1.indexOf("-")+1);
						}

						if(alertLog.indexOf("End_time") > -1){
							EndTime = alertLog.substring(alertLog.indexOf("End_time")+("End_time").length(), alertLog.indexOf(" -"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						if(alertLog.indexOf("Duration") > -1){
							Duration = alertLog.substring(alertLog.indexOf("Duration")+("Duration").length(), alertLog.indexOf("-"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						if(alertLog.indexOf("Total_bytes_send") > -1){
							Total_bytes_send = alertLog.substring(alertLog.indexOf("Total_bytes_send")+("Total_bytes_send").length(), alertLog.indexOf("-"));
							alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						}

						if(alertLog.indexOf("Total_bytes_recv") > -1){

							if(alertLog.indexOf("-") > -1 )
								Total_bytes_recv = alertLog.substring(alertLog.indexOf("Total_bytes_recv")+("Total_bytes_recv").length(),  alertLog.indexOf("-"));
							else
								Total_bytes_recv = alertLog.substring(alertLog.indexOf("Total_bytes_recv")+("Total_bytes_recv").length(),  alertLog.length());
						}

					}


					// Row order is Source, Destination, start, end, sent, received, User, client
					// IP, NAT IP, vserver and Duration; any field that was not found stays an
					// empty string between separators.
					alertLog = Source.trim() + fieldSep+ Destination.trim() +fieldSep+ Start_time.trim() +fieldSep+  EndTime.trim() +fieldSep+ Total_bytes_send.trim() +fieldSep+ Total_bytes_recv.trim() +fieldSep+ User.trim() +fieldSep+ client_ip.trim() +fieldSep+ Nat_ip.trim() +fieldSep+ vserver.trim() +fieldSep+ Duration.trim();

					ArrayList ValuesList = new ArrayList();
					ValuesList.add(alertLog);

					// The received count is the sort key. An empty or non-numeric value throws
					// NumberFormatException, which jumps to the catch below with no line added,
					// since addLine runs only after the loop.
					double Total_bytes = Double.parseDouble(Total_bytes_recv.trim());
					ValuesList.add(new Double(Total_bytes));

					recordList.add(ValuesList);
				}

				EgSorter ec = new EgSorter(recordList,2);
				recordList = (ArrayList)ec.sort(2,"Double","desc");
				if(recordList != null && recordList.size() > 0)
				{
					// At most ten rows are added: 14 records give 10, and 3 records give 3.
					int MAX_RECORDS = 10;
					if(recordList.size() < 10)
						MAX_RECORDS = recordList.size();
					for(int i=0;i<MAX_RECORDS;i++)
					{
						ArrayList te = (ArrayList)recordList.get(i);
						String vec =  (String)te.get(0);
						addLine(vec);
					}

				}
			}
		}catch(Exception e){
			// Exceptions from parsing or sorting are logged with their stack trace, and the upload
			// below still runs.
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
		}
		try
		{
			// This runs whether or not parsing failed, except after the empty-table return above;
			// an exception from the upload is logged, not rethrown.
			uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost,msmtTime,state);
			if(!uploadStatus) return;
		}
		catch(Exception snse)
		{
			logToErrorFile("Error", "Exception while uploading NSTopDesTest_DD Test");
			return;
		}
	}


}
