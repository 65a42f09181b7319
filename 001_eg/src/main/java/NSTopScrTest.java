/*
 * Reads new log lines through collectValues and getNewUpdatedLines and keeps only two kinds: TCP
 * CONN_TERMINATE lines and SSLVPN TCPCONNSTAT lines. It totals sent and received bytes for each
 * NAT IP taken from those lines. The constructor must run first, since it sets the file path, the
 * search string and index, and the top-N limit that computeMeasures uses. Totals are sorted, cut
 * to the top N, converted to KB and reported through addNewMeasure with the NAT IP as key. The raw
 * matching lines for each NAT IP are kept in the public dd_tableList, where the detail class reads
 * them later.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NSTopScrTest extends NSLogBase {
	public String logFilePath = "";
	/**
	 * Maps each NAT IP to the raw log lines seen for it. It grows across computeMeasures calls,
	 * and within this class only freeTest replaces it.
	 */
	public Hashtable dd_tableList = new Hashtable();
	/**
	 * Upper bound on the number of NAT IPs reported. It stays 0 when the constructor returns
	 * early, and then the report loop runs zero times.
	 */
	public int TopNSize = 0;
	
	String searchString = "";
	String searchStringIdx = "";
	int searchIdx = 0;

	public static void main(String[] args) {
		NSTopScrTest scaleTest = new NSTopScrTest(args);
		Hashtable availDataItems = new Hashtable();
		scaleTest.computeMeasures(availDataItems);
	}

	public NSTopScrTest(String args[]) {
		super(args);
		this.isNewDynamicInfoTest = true;
		this.needAgentlessDD = true;
		this.fixedTestPeriod = true;
		this.logFilePath = getValueForParam("log_file_path");
		String top_N = getValueForParam("Report_Top_N_Flows");
		searchString = getValueForParam("search_string").trim();
		searchStringIdx = getValueForParam("search_string_index").trim();
		try{
			// A missing or non-numeric index is ignored, which leaves searchIdx at 0.
			searchIdx = Integer.parseInt(searchStringIdx);
		}catch(Exception e){}
		
		// On an unusable path the constructor stops before it reads the top-N value.
		if (logFilePath == null || logFilePath.trim().length() == 0
				|| logFilePath.equalsIgnoreCase("NULL")
				|| logFilePath.equalsIgnoreCase("none")) {
			logToErrorFile("Error", entity,
					"NetScalar : logFilePath is not valid ..");
			return;
		}
		if (top_N == null || top_N.trim().length() == 0
				|| top_N.equalsIgnoreCase("NULL") || top_N.equalsIgnoreCase("none")) {
			logToErrorFile("Error", entity,
					"NetScalar : Report Top N Flows is not valid ..");
			return;
		}

		
		if (top_N != null) {
			// This is parsed without a guard, so a value such as "ten" throws
			// NumberFormatException out of the constructor.
			TopNSize = Integer.parseInt(top_N);
		}
	}

	public void computeMeasures(Hashtable params) {
		double tot_n_sent = 0, tot_n_recv = 0;

		try {
			Hashtable measures = new Hashtable();

			String logLine = "";
			
			// This must succeed before getNewUpdatedLines is asked for the lines gathered under
			// reportingName.
			boolean status = collectValues(logFilePath, searchString, searchIdx);
			if (status == false) {
				System.out.println(reportingName + "[NSTopScrTest]" + " Unable to collect data");
				return;
			}	
			ArrayList currentLines = getNewUpdatedLines(this.reportingName);
			if (currentLines == null || currentLines.size() == 0) {
				System.out.println(reportingName + " [NSTopScrTest]" + " No new currentLines in the Netscaler log file ");
				return;
			}
			if (debug == true) {
				System.out.println(reportingName + "[NSTopScrTest]" + " alertLogsData= " + currentLines);
			}
			
			for(int i=0; i< currentLines.size(); i++){
				String alertLine = (String) currentLines.get(i);
				if(alertLine == null || alertLine.trim().length() == 0)
					continue;
					
				boolean isTerminate = false;
				if((alertLine.indexOf("TCP") > -1 && alertLine.indexOf("CONN_TERMINATE") > -1))
					isTerminate= true;
				else if((alertLine.indexOf("SSLVPN") > -1 && alertLine.indexOf("TCPCONNSTAT") > -1))
					isTerminate= false;
				else
					continue;
				String natIp = alertLine.substring(alertLine.indexOf("Nat_ip") + "Nat_ip".length(), alertLine.indexOf("- Vserver")).trim();
				ArrayList natTerminatedLogLines = new ArrayList();
				if(dd_tableList.containsKey(natIp))
					natTerminatedLogLines = (ArrayList) dd_tableList.get(natIp);
				natTerminatedLogLines.add(alertLine);
				dd_tableList.put(natIp, natTerminatedLogLines);
				
				// Parsing restarts at "Total_bytes_send". The send value runs to the next "-", and
				// the receive value runs to the following "-" or to the end of the line, so
				// "Total_bytes_send 2048 - Total_bytes_recv 512" gives 2048 and 512.
				String logLineToParse = alertLine.substring(alertLine.indexOf("Total_bytes_send"));
				String total_bytes_send = logLineToParse.substring(logLineToParse.indexOf("Total_bytes_send") + "Total_bytes_send".length(), logLineToParse.indexOf("-"));
				logLineToParse = logLineToParse.substring(logLineToParse.indexOf("-") + 1);
				String total_bytes_recv = "";
				if(logLineToParse.indexOf("-") > -1)
					total_bytes_recv = logLineToParse.substring(logLineToParse.indexOf("Total_bytes_recv") + "Total_bytes_recv".length(), logLineToParse.indexOf("-"));
				else
					total_bytes_recv = logLineToParse.substring(logLineToParse.indexOf("Total_bytes_recv") + "Total_bytes_recv".length(), logLineToParse.length());
				double bytesSent = Double.parseDouble(total_bytes_send.trim());
				double bytesReceived = Double.parseDouble(total_bytes_recv.trim());
				// Running totals are stored as "sent/recv" text. A second line with 100 and 50 on
				// top of "2048.0/512.0" stores "2148.0/562.0".
				if(measures.containsKey(natIp)){
					String oldBytes = (String) measures.get(natIp);
					StringTokenizer sTok = new StringTokenizer(oldBytes, "/");
					double t1 = Double.parseDouble(sTok.nextToken());
					double t2 = Double.parseDouble(sTok.nextToken());
					bytesSent += t1;
					bytesReceived += t2;
				}
				measures.put(natIp, new String(bytesSent + "/" + bytesReceived));
			}
			
			
			if(measures != null && measures.size() > 0){
				ArrayList allUsers = new ArrayList();
				ArrayList rows = new ArrayList();
				Enumeration enum1 = measures.keys();
				while(enum1.hasMoreElements()){
					String nat = (String) enum1.nextElement();
					String bytes = (String) measures.get(nat);
					StringTokenizer sTok = new StringTokenizer(bytes, "/");
					double sent = Double.parseDouble(sTok.nextToken());
					double recv = Double.parseDouble(sTok.nextToken());
					ArrayList loglines = (ArrayList) dd_tableList.get(nat);
                    ArrayList row = new ArrayList();
                    row.add(nat);		
                    row.add(new Double(sent));
                    row.add(new Double(recv));
                    rows.add(row);
				}
				// Each row is [natIp, sent, recv]. The sorter returns the rows in descending order
				// of a numeric column, and that list replaces rows.
				EgSorter egS = new EgSorter(rows, 3);
                rows = (ArrayList) egS.sort(2, "Double", "desc");
                if(rows != null && rows.size() > 0){
                	int size=0;
                	// Reports the smaller of the row count and TopNSize: 7 rows with a limit of 5
                	// gives 5, and 3 rows gives 3.
                	if(rows.size() < TopNSize)
                		size = rows.size();
                	else
                		size = TopNSize;
                	for(int i=0; i < size; i++){
                		ArrayList m_row = (ArrayList) rows.get(i);
                		String nat = (String) m_row.get(0);
                		double sent = (Double) m_row.get(1);
                		double recv = (Double) m_row.get(2);
                		// Byte totals are divided by 1024, so 2048 becomes 2.0.
                		sent = sent/1024.00;
                		recv = recv/1024.00;
        				ArrayList result = new ArrayList();
        				result.add(new Double(sent));
        				result.add(new Double(recv));
        				// Each measure is keyed by NAT IP and carries sent then received, both in
        				// KB.
        				addNewMeasure(nat, result);
                	}
                }	                                    
			}
		} catch (Exception e) {
			// Any parse failure lands here, so the remaining lines and the whole report for this
			// pass are skipped.
			e.printStackTrace();
		}
	}

	/**
	 * Starts a fresh empty table, so lines kept from earlier passes are no longer seen by the
	 * detail class.
	 */
	public void freeTest() {
		dd_tableList = new Hashtable();
	}
}
