/*
 * Builds a per-destination top-N traffic report from NetScaler connection log lines. The
 * constructor reads the log path, the N limit and a search string with its index. computeMeasures
 * then calls collectValues and getNewUpdatedLines, totals sent and received bytes per destination,
 * and reports the first N destinations after sorting, in kilobytes, through addNewMeasure. Each
 * counted raw line is also kept in dd_tableList, keyed by destination, for NSTopDesTest_DD to
 * read, and that table grows across runs until freeTest replaces it.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NSTopDesTest extends NSLogBase {
	public String logFilePath = "";
	/**
	 * Maps a destination name to the list of raw log lines counted for it; NSTopDesTest_DD reads
	 * it through the parent test.
	 */
	public Hashtable dd_tableList = new Hashtable();

	/**
	 * Number of destinations reported per run. It stays 0 when the log path or Report_Top_N_Flows
	 * parameter is rejected, and with 0 no measure is added.
	 */
	public int TopNSize = 0;

	String searchString ="";
	String searchStringIdx ="";
	int searchIdx=0;


	public NSTopDesTest(String[] input) {
		super(input);
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
		fixedTestPeriod = true;
		logFilePath = getValueForParam("log_file_path");
		String tempTopN = getValueForParam("Report_Top_N_Flows");

		searchString = getValueForParam("search_string").trim();
		searchStringIdx = getValueForParam("search_string_index").trim();

		// A missing or non-numeric index leaves searchIdx at 0.
		try{
			searchIdx = Integer.parseInt(searchStringIdx);
		}
		catch(Exception e1){	}

		if (logFilePath == null || logFilePath.trim().length() == 0 || logFilePath.equalsIgnoreCase("NULL") || logFilePath.equalsIgnoreCase("none")) {
			logToErrorFile("Error",entity, "NetScalar : logFilePath is not valid ..");
			return;
		}
		if (tempTopN == null || tempTopN.trim().length() == 0 || tempTopN.equalsIgnoreCase("NULL") || tempTopN.equalsIgnoreCase("none")) {
			logToErrorFile("Error",entity, "NetScalar : Report Top N Flows is not valid ..");
			return;
		}
		// parseInt throws NumberFormatException out of the constructor for a non-numeric value
		// such as "ten".
		if(tempTopN != null)
			TopNSize = Integer.parseInt(tempTopN);
	}

	public static void main(String[] args){
		NSTopDesTest obj = new NSTopDesTest(args);
		Hashtable ht = new Hashtable();
		obj.computeMeasures(ht);
	}

	
	public void computeMeasures(Hashtable params) {
		try{	
			Hashtable destinationTable = new Hashtable();
			String destinationName = "";
			double totalSendByteSize =0,totalRecvByteSize=0;
			String alertDetails = "";
			String alertLog = "";

			String dirPath = logFilePath;
			String httpCheck = "";
			// A false result from collectValues ends the run before any line is read or any
			// measure is added.
			boolean healthCollect = collectValues(dirPath,searchString,searchIdx);
			if(!healthCollect)
			{
				System.out.println(reportingName+"[NSTopDesTest] Unable to collect data");
				return;
			}


			ArrayList alertLogsData =  getNewUpdatedLines(reportingName);

			if(alertLogsData == null || alertLogsData.size() ==0)
			{
				System.out.println(reportingName+" [NSTopDesTest] No new currentLines in the Netscaler log file ");
				return;
			}

			if(debug)
				System.out.println(reportingName+"[NSTopDesTest] alertLogsData= "+alertLogsData);

			for(int j=0;j <alertLogsData.size() ;j++)
			{

				alertLog = (String)alertLogsData.get(j);
				alertDetails = "";
				if(alertLog != null && alertLog.trim().length() != 0)
				{
					// Only TCP CONN_TERMINATE and SSLVPN TCPCONNSTAT lines count; other lines are
					// ignored and are not kept for the drill-down.
					boolean isHttctr = ((alertLog.indexOf("TCP") > -1 && alertLog.indexOf("CONN_TERMINATE")  >-1) || (alertLog.indexOf("SSLVPN") >-1 && alertLog.indexOf("TCPCONNSTAT") >-1));
					if(isHttctr){
						String Destination = alertLog.substring(alertLog.indexOf("Destination")+("Destination").length(), alertLog.indexOf("- Start"));
						if(Destination.indexOf(":") > -1)
							Destination = Destination.substring(0,Destination.indexOf(":"));
						destinationName = Destination.trim();

						// keep the raw lines per destination for the drill down
						ArrayList tempList = new ArrayList(); 
						if(dd_tableList.containsKey(destinationName))
							tempList =(ArrayList)dd_tableList.get(destinationName);
						tempList.add(alertLog);	
						dd_tableList.put(destinationName,tempList);


						// The line is cut at Total_bytes_send. The sent value runs to the next
						// "-", and the received value runs to the following "-" or to the line
						// end, so "Total_bytes_send 2048 - Total_bytes_recv 4096" gives 2048 and
						// 4096.
						alertLog = alertLog.substring(alertLog.indexOf("Total_bytes_send"));
						String Total_bytes_send = alertLog.substring(alertLog.indexOf("Total_bytes_send")+("Total_bytes_send").length(), alertLog.indexOf("-"));
						alertLog = alertLog.substring(alertLog.indexOf("-")+1);
						String Total_space = "";
						if(alertLog.indexOf("-") > -1)
							Total_space = alertLog.substring(alertLog.indexOf("Total_bytes_recv")+("Total_bytes_recv").length(), alertLog.indexOf("-"));
						else
							Total_space = alertLog.substring(alertLog.indexOf("Total_bytes_recv")+("Total_bytes_recv").length(), alertLog.length());
						totalSendByteSize = Double.parseDouble(Total_bytes_send.trim());
						totalRecvByteSize = Double.parseDouble(Total_space.trim());

						// Totals are kept as a "send/recv" string. A second line for the same
						// destination with 1024 and 1024 turns 2048/4096 into "3072.0/5120.0".
						if(destinationTable.containsKey(destinationName))
						{
							String prevValue = (String)destinationTable.get(destinationName);
							StringTokenizer st = new StringTokenizer(prevValue,"/");
							double sendValue = Double.parseDouble(st.nextToken());
							double recvValue = Double.parseDouble(st.nextToken());

							totalSendByteSize = totalSendByteSize + sendValue ;
							totalRecvByteSize = totalRecvByteSize + recvValue ;
						}//if condition for checking the key exits in the table
						destinationTable.put(destinationName,new String(totalSendByteSize+"/"+ totalRecvByteSize));				
					}//if condition for checking the connection log type
				}
			}//for loop

			if(destinationTable != null && destinationTable.size() > 0)
			{
				ArrayList dataToCompute = new ArrayList();
				ArrayList dataRow = new ArrayList();
				Enumeration lk = destinationTable.keys();
				while(lk.hasMoreElements())
				{
					String key = (String) lk.nextElement();
					String value = (String)destinationTable.get(key);
					StringTokenizer st = new StringTokenizer(value,"/");
					double sendValue = Double.parseDouble(st.nextToken());
					double recvValue = Double.parseDouble(st.nextToken());

					ArrayList row = new ArrayList();
					row.add(key);
					row.add(new Double(sendValue));
					row.add(new Double(recvValue));

					dataToCompute.add(row);
				}

				// sort the rows in descending order
				EgSorter sorter =new EgSorter(dataToCompute,3);
				dataToCompute = (ArrayList)sorter.sort(3,"Double","desc");

				if(dataToCompute != null && dataToCompute.size() > 0)
				{
					int k=0;	
					int size=0;
					// The report size is the smaller of the row count and TopNSize, so 5 rows with
					// TopNSize 3 give 3 measures.
					if(dataToCompute.size() < TopNSize)
						size = dataToCompute.size();
					else
						size = TopNSize;
					for(int i=0;i<size;i++)
					{
						ArrayList temp = (ArrayList)dataToCompute.get(i);
						String disName = (String)temp.get(k++);
						// Bytes become kilobytes, so 3072 and 5120 are reported as 3.0 and 5.0. k
						// is reset after each row so that every row is read from index 0.
						double server_Byte_send = ((Double)temp.get(k++)).doubleValue() / 1024.0;  	 	 
						double server_Byte_recv  = ((Double)temp.get(k++)).doubleValue() / 1024.0;

						ArrayList data = new ArrayList();
						data.add(new Double(server_Byte_send));
						data.add(new Double(server_Byte_recv));

						addNewMeasure(disName,data);
						k=0;
					}
				}


			}
		}
		catch(Exception e)
		{
			// An exception in the line loop means no measure is added for the run, because
			// measures are added only after the loop.
			e.printStackTrace();

		}
	}
	/**
	 * Replaces the drill-down table, dropping every stored raw line.
	 */
	public void freeTest()
	{
		dd_tableList = new Hashtable();
	}

}
