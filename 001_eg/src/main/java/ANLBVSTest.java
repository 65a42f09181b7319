/*
 * Polls a load balancer over SSH for per-virtual-service statistics and turns them into nine
 * measures per virtual service. computeMeasures drives the whole flow. executeCLICommands opens a
 * JSch shell through getChannel, getSession and connect, and sendCommands writes the enable step,
 * the show command and exit. readChannelOutput then copies the shell output into a log file under
 * the install directory until the channel closes. readDataFromLog reads that file back line by
 * line, and a flag-driven loop parses each virtual service block into connection counters, group
 * rows and real service rows. Cumulative counters become per-poll deltas against preHash, which
 * holds the previous poll's counters between calls, so deltas appear from the second poll onward.
 */
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Each instance keeps its own SSH session and shell channel and reuses them across polls while
 * they stay connected; the field separator is shared by all instances.
 */
public class ANLBVSTest extends GenericTest {

	/**
	 * SSH credentials and port, read in the constructor from the test parameters.
	 */
	String userName = "";
	String password = "";
	String portNumber = "";
	int port;
	/**
	 * Enable password sent after the en command; computeMeasures turns null, empty or None into an
	 * empty string, so only a line break is sent in its place.
	 */
	String enPassword = "";

	/**
	 * Kept across polls and reused by getSession and getChannel while still connected.
	 */
	Session session;
	ChannelShell channel;

	/**
	 * Divisor used by getDiff to report byte deltas in KB.
	 */
	protected static final double BYTES_TO_KB = 1024.0;

	/**
	 * Static, so it holds the path set by the latest computeMeasures call on any instance; each
	 * call rebuilds it from reportingName.
	 */
	private static String outputFilePath = null;
	/**
	 * Log file that readChannelOutput overwrites with the raw shell output; readDataFromLog builds
	 * the same path itself rather than using this field.
	 */
	File tmpFile = null;

	/**
	 * Counters of the previous poll, keyed by virtual service name, each value the seven-element
	 * list built in the parsing loop; it stays empty until a poll has parsed counters, which is
	 * why the first poll reports no deltas.
	 */
	Hashtable preHash = new Hashtable();
	/**
	 * Detail rows for the groups of each virtual service, each row nine fieldSep-joined fields;
	 * the map is never cleared, only overwritten per key.
	 */
	public Hashtable ddHash1 = new Hashtable();
	ArrayList ddList1 = new ArrayList();
	/**
	 * Detail rows for the real services of each virtual service, built like ddHash1 and likewise
	 * only overwritten per key.
	 */
	public Hashtable ddHash2 = new Hashtable();
	ArrayList ddList2 = new ArrayList();

	/**
	 * Shared by all instances and filled once from EgTesterInfo by the first constructor that
	 * finds it empty; sync0 guards that first fill.
	 */
	private static String fieldSep = new String("");
	/* define synchronization objects */
	private static String sync0 = new String("x");

	/**
	 * Integer.parseInt throws NumberFormatException when ssh_port is not a whole number, so
	 * construction fails before any connection is tried.
	 */
	public ANLBVSTest(String[] args) {
		super(args);
		/* Get ssh user name */
		this.userName = this.getValueForParam("ssh_userName");
		/* Get ssh password */
		this.password = this.getValueForParam("ssh_password");
		/* Get ssh enable password */
		this.enPassword = this.getValueForParam("ssh_enable_Password");
		/* Get ssh port */
		this.portNumber = this.getValueForParam("ssh_port");
		this.port = Integer.parseInt(this.portNumber);
		this.isNewDynamicInfoTest = true;
		this.needAgentlessDD = true;
		// Nine matches the length of every measure list that computeMeasures passes to
		// addNewMeasure.
		setMeasureCount(9);

		/* Get field separator */
		if (this.fieldSep.length() == 0) {
			synchronized (this.sync0) {
				if (this.fieldSep.length() == 0) {
					EgTesterInfo egTesterInfo = new EgTesterInfo("agent");
					this.fieldSep = egTesterInfo.getDDSeparator1();
				}
			}
		}

	}

	@Override
	public void computeMeasures(Hashtable params) {
		// Rebuilt on every call so it follows the current reportingName; readDataFromLog must
		// build the same string.
		this.outputFilePath = com.eg.EgInstallInfo.getInstallDir() + "/agent/logs/" + this.reportingName + "_ANLBVSTestLog";
        this.tmpFile = new File(this.outputFilePath);

        
		try {
			// curHash maps each virtual service to its seven counters, dataHash to its flat group
			// tokens and realServiceHash to its flat real service tokens; all are rebuilt every
			// poll.
			Hashtable curHash =  new Hashtable();
			Hashtable dataDrivenHash = new Hashtable();
			Hashtable dataHash = new Hashtable();
			Hashtable realServiceHash = new Hashtable();
			
			ArrayList realServiceDetails = new ArrayList();
			ArrayList dataMembers = new ArrayList();
			

			ArrayList commandList = new ArrayList();
			// Without a target host nothing is sent, and no measures are added for this poll.
			if (this.targetHost == null || this.targetHost.equals("")) {
				return;
			}
			if (this.enPassword == null || this.enPassword.equals("")
					|| this.enPassword.equalsIgnoreCase("None")) {
				this.enPassword = "";
			}
			

			// The order matters: sendCommands answers en with the enable password before the show
			// command runs, and appends exit after the last entry.
			commandList.add("en");
			commandList.add("show statistics slb summary");

			System.out.println(this.entity + "commandList===>" + commandList);

			// Returns only after the shell channel closes, leaving the session transcript in
			// tmpFile; failures are only logged, so parsing then runs on whatever the file holds.
			this.executeCLICommands(commandList);

			ArrayList sshOutput = this.readDataFromLog();
			// infoFlag: collecting connection counters, dataFlag: collecting group and real service details
			int dataFlag = 0, infoFlag = 0;
			// Name of the virtual service whose block is being parsed; it keys curHash, dataHash
			// and realServiceHash until the next header replaces it.
			String virtualEntity = null;
			// Each of these ints is set to 1 once its counter has been read in the current block,
			// so only the first matching line per block counts; realGroups and hits mark the end
			// of the group table and of static hits.
			int maxConn = 0;
			int curConn = 0;
			int totalConnCount = 0;
			int totalBytesIn = 0;
			int totalBytesOut = 0;
			int totalPacketsIn = 0;
			int totalPacktesOut = 0;
			int realGroups = 0;
			int hits = 0;

			// -5 is the value carried for a counter not found in the block; getDiff and the
			// measure lists pass it through unchanged.
			double maxConnCount = -5;
			double curConnection = -5;
			double totalConnections = -5;
			double totalBytesInCount = -5;
			double totalBytesOutCount = -5;
			double totalPacketsInCount = -5;
			double totalPacketsOutCount = -5;
			// Empty output is logged; the maps then stay empty and no measures are added.
			if (sshOutput == null || sshOutput.size() <= 0) {
				System.out.print(this.entity + "ArrayList size is Empty or less than zero "
						+ commandList + ",for host-" + this.targetHost);
					logToErrorFile(
						"Error",
						"ArrayList size is Empty or less than zero "
								+ commandList +""
								,"for host-" + this.targetHost);
			} else {

				String onelineData;

				for (int lineNum = 0; lineNum < sshOutput.size(); lineNum++) {

					onelineData = (String) sshOutput.get(lineNum);
					if (onelineData != null
							&& onelineData.trim().length() > 0) {
						// A header is recognised only while no block is open; lines that mention
						// policy matches also contain virtual service and are excluded here so
						// they reach the data branch.
						if (onelineData.trim().indexOf("virtual service") > -1 && (infoFlag == 0) && (dataFlag == 0)
								&& (onelineData.trim().indexOf("policy for") == -1) && (onelineData.trim().indexOf("has been matched") == -1)) {
							// Accepts only a line of exactly six whitespace-separated tokens,
							// where tokens two and three must be virtual and service and token
							// four becomes the entity name; any other count gives an empty list
							// and the line is skipped.
							ArrayList infoList = this.splitData(onelineData,"None", 1, 6);
							if(infoList != null ){
								if( infoList.size() == 6){
									String virtualStr ="";
									String serviceStr = "";
									String eqStr="";
									String testStr = (String)infoList.get(0);
									String firstSubType = (String)infoList.get(1);
									String secondSubType = (String)infoList.get(2);
									virtualEntity = (String)infoList.get(3);
									String equLine = (String)infoList.get(4);
									String actualIp = (String)infoList.get(5);
									
									// Strips the parentheses that wrap the last two tokens.
									if (equLine.startsWith("(")){
										equLine = equLine.substring(1);
									}
									if (actualIp.endsWith(")")){
										actualIp = actualIp.substring(0,actualIp.length() -1);
									}
									if ((firstSubType != null && firstSubType.trim().length() > 0) && (secondSubType != null && secondSubType.trim().length() > 0)  ){
										// Opening a block resets every per-block flag and counter
										// and starts fresh member and real service lists, so
										// values never carry over from the previous virtual
										// service.
										if(firstSubType.trim().equals("virtual") && secondSubType.trim().equals("service")  ){
										infoFlag=1;
										dataFlag=1;
										maxConn=0;curConn=0;totalConnCount=0;
										totalBytesIn=0;totalBytesOut=0;totalPacketsIn=0;totalPacktesOut=0;
										realGroups=0;hits=0;
										maxConnCount=-5;curConnection=-5;totalConnections=-5;
										totalBytesInCount=-5;totalBytesOutCount=-5;totalPacketsInCount=-5;totalPacketsOutCount=-5;
										dataMembers = new ArrayList();
										realServiceDetails = new ArrayList();
										}
									}
								}
							}
							
						} else {
							try {
								// Lines outside any open block are ignored.
								if (infoFlag != 0 ||  dataFlag != 0) {

									if (infoFlag != 0) {
										// Each counter takes the first line in the block that
										// starts with its label; getDataForService yields -5 when
										// that line holds no parsable number.
										if (onelineData.trim().startsWith(
												"Max Connection Count:")
												&& maxConn == 0) {
			
											maxConnCount = this
													.getDataForService(
															onelineData,
															"Max Connection Count:",
															1);
											maxConn = 1;
										}
										if (onelineData.trim()
												.startsWith(
														"Current Connection Count:")
												&& curConn == 0) {
											curConnection = this
													.getDataForService(
															onelineData,
															"Current Connection Count:",
															1);
											curConn = 1;
										}
										if (onelineData.trim()
												.startsWith(
														"Total Connection Count:")
												&& totalConnCount == 0 ) {
											totalConnections = this
													.getDataForService(
															onelineData,
															"Total Connection Count:",
															1);
											totalConnCount = 1;
										}
										if (onelineData.trim().startsWith(
												"Total Bytes In:")
												&& totalBytesIn == 0 ) {
											totalBytesInCount = this
													.getDataForService(
															onelineData,
															"Total Bytes In:",
															1);
											totalBytesIn = 1;
										}
										if (onelineData.trim()
												.startsWith("Total Bytes Out:")
												&& totalBytesOut == 0 ) {
											totalBytesOutCount = this
													.getDataForService(
															onelineData,
															"Total Bytes Out:",
															1);
											totalBytesOut = 1;
										}
										if (onelineData.trim().startsWith(
												"Total Packets In:")
												&& totalPacketsIn == 0 ) {
											totalPacketsInCount = this
													.getDataForService(
															onelineData,
															"Total Packets In:",
															1);
											totalPacketsIn = 1;
										}
										if (onelineData.trim().startsWith(
												"Total Packets Out:")
												&& totalPacktesOut == 0 ) {
											totalPacketsOutCount = this
													.getDataForService(
															onelineData,
															"Total Packets Out:",
															1);
											totalPacktesOut = 1;
										}
									
										// Once all seven counters are seen the info section
										// closes, which lets the group and real service parsing
										// below start on the following lines.
										if (maxConn != 0 && curConn != 0
												&& totalConnCount != 0
												&& totalBytesIn != 0
												&& totalBytesOut != 0
												&& totalPacketsIn != 0
												&& totalPacktesOut != 0){
													infoFlag=0;
											}
										// Rebuilt and stored on every info-section line, so
										// curHash holds the latest values, with -5 for counters
										// not yet seen; index 0 to 6 is max, current and total
										// connections, bytes in, bytes out, packets in and packets
										// out, the order computeMeasures and preHash rely on.
										ArrayList connCounts = new ArrayList();
										connCounts.add(new Double(maxConnCount));
										connCounts.add(new Double(curConnection));
										connCounts.add(new Double(totalConnections));
										connCounts.add(new Double(totalBytesInCount));
										connCounts.add(new Double(totalBytesOutCount));
										connCounts.add(new Double(totalPacketsInCount));
										connCounts.add(new Double(totalPacketsOutCount)); 
										
										curHash.put(virtualEntity, connCounts);	
									}

									// A default hits line directly followed by a static hits line
									// closes the data section even if the group table or real
									// services were never seen.
									if (onelineData.trim().startsWith(
											"default hits :")
											&& lineNum+1 <sshOutput.size()) {
										String hitsStr = (String) sshOutput
												.get(lineNum + 1);
										if (hitsStr != null
												&& hitsStr.trim().length() > 0
												&& hitsStr.trim().startsWith(
														"static hits :")) {
											dataFlag = 0;
										}
									}

									if (dataFlag != 0 && infoFlag == 0){
										// The policy match line starts the group table only once
										// per block; the next line must be the header that starts
										// with Group Name and ends with Staticsession.
										if (onelineData.trim().indexOf(
														"policy for") > -1
														&& realGroups == 0 && (onelineData.trim().indexOf(
																"has been matched") > -1)
														&& (onelineData.trim().indexOf(
																"times") > -1)) {
											String groupStr = (String) sshOutput
													.get(lineNum + 1);
											if (groupStr != null
													&& groupStr.trim().length() > 0
													&& (groupStr.trim()
															.startsWith("Group Name"))
													&& (groupStr.trim().endsWith(
															"Staticsession"))) {
												// read group rows until the per member statistics section starts
												int linenum1 = lineNum + 2;
												// The bound linenum1 grows by one for each following
												// row that is non-empty and not the Per Member
												// Statistics heading. For example, rows at output
												// entries 10 and 11 followed by the heading at 12
												// give two passes, then lineNum is set to 11 and the
												// outer loop resumes at 12. An empty row ends the
												// loop without setting realGroups.
												for (int infoLineNum = lineNum + 2; infoLineNum <= linenum1; infoLineNum++) {
													String membersData = (String) sshOutput.get(infoLineNum);
													if (membersData != null && membersData.trim().length() > 0) {
														StringTokenizer groupStrings = new StringTokenizer(membersData);
														// Only rows of exactly five tokens are kept,
														// appended flat to dataMembers, so the list size
														// stays a multiple of five for the reader below.
														if (groupStrings
																.countTokens() == 5) {
															while (groupStrings
																	.hasMoreTokens()) {
																dataMembers.add(groupStrings
																		.nextToken());															
			
															}
															dataHash.put(virtualEntity, dataMembers);
														}
														String nextMemberData = (String) sshOutput.get(infoLineNum+1);
														if(nextMemberData != null &&  nextMemberData.trim().length()>0
																&& !(nextMemberData.trim().startsWith("Per Member Statistics"))){
															linenum1 = linenum1 +1;
														}else{
															lineNum = infoLineNum;
															realGroups=1;
														}
														
													}
												}
											}
										}
										// Real service lines count only after the group table and
										// before static hits. A line needs exactly seven tokens;
										// the third to sixth are stored flat, four per service,
										// and the seventh is not read.
										if (onelineData.trim().startsWith("Real service") && realGroups !=0 && hits ==0){
											
											StringTokenizer stToken = new StringTokenizer(onelineData.trim());
											if(stToken.countTokens() == 7){
												String realStr = stToken.nextToken();
												String serviceStr = stToken.nextToken();
												if(realStr.trim().equals("Real") && serviceStr.trim().equals("service")){
													
													String serviceIP = stToken.nextToken();
													String lastStr = stToken.nextToken();
													String portNum = stToken.nextToken();
													String isStr = stToken.nextToken();
													
													realServiceDetails.add(serviceIP);
													realServiceDetails.add(lastStr);
													realServiceDetails.add(portNum);
													realServiceDetails.add(isStr);	
													realServiceHash.put(virtualEntity, realServiceDetails);
												}
											}
										}
										// static hits after the group table ends the data section,
										// so the parser waits for the next virtual service header.
										if (onelineData.trim().startsWith("static hits")){
											hits=1;
										}
										if(hits != 0 && realGroups != 0){
											dataFlag=0;
										}
									}
								      
								}
									
							} catch (Exception e) {
								// Any parsing error abandons the current block; the following
								// lines are ignored until a new header opens another.
								infoFlag = 0;
								dataFlag = 0;
								System.out
										.println(this.entity
												+ ",Exception occur in the info and data flag section"
												+ e.toString()
												+ ",for host-"
												+ this.targetHost);
								
							}
			
								
						}
			
					}
				}
			}

		// Group and real service data are passed on only when all three maps hold entries,
		// otherwise only the counters are; the size of dataDrivenHash, 3 or 1, tells the code
		// below which case applies.
		if (curHash != null && curHash.size() > 0
				&& dataHash != null && dataHash.size() > 0
				&& realServiceHash != null && realServiceHash.size() > 0)
			{
				dataDrivenHash.put("curHash",curHash);	
				dataDrivenHash.put("groupHash", dataHash);
				dataDrivenHash.put("realHash",realServiceHash);
		}else if(curHash != null && curHash.size() > 0){
				dataDrivenHash.put("curHash",curHash);
		}
			
			// With no counters parsed, nothing is reported and preHash keeps the previous poll's
			// values.
			if (dataDrivenHash == null || dataDrivenHash.isEmpty() || dataDrivenHash.size() <= 0) {
			
			}else{
				Hashtable tempHash = null;
				Hashtable preHashDS = null;
				Hashtable realServiceHashDS = null;
				
			if (dataDrivenHash.size() == 1){		
			 tempHash = (Hashtable) dataDrivenHash.get("curHash");
			}else{
			 tempHash = (Hashtable) dataDrivenHash.get("curHash");
			
			 preHashDS = (Hashtable) dataDrivenHash.get("groupHash");
			
			 realServiceHashDS = (Hashtable) dataDrivenHash.get("realHash");
			}
				if( tempHash != null &&  tempHash.size() > 0){
				 
				Enumeration e = tempHash.keys();

				while (e != null && e.hasMoreElements()) {
			
					String virtualService1 = (String) e.nextElement();
					ArrayList connCount = (ArrayList) tempHash.get(virtualService1);
					double maxConn1 = (Double) connCount.get(0);
					double curConn1 = (Double) connCount.get(1);

					double groups = -5;
					double realService = -5;

					// The group and real service counts stay -5 unless the detail maps were passed
					// on.
					if (preHashDS != null && preHashDS.size() > 0
							&& realServiceHashDS != null
							&& realServiceHashDS.size() > 0
							&& dataDrivenHash.size() > 1) {
						dataMembers = (ArrayList) preHashDS
								.get(virtualService1);
						realServiceDetails = (ArrayList) realServiceHashDS
								.get(virtualService1);
						if (dataMembers != null && dataMembers.size() > 0) {

							// Integer division of the flat token count, so 10 tokens give 2
							// groups; since the parser only adds whole five-token rows, the loop
							// below reads complete rows.
							groups = (dataMembers.size() / 5);

							if (groups > 0.0) {

								// A fresh list per service, so rows of different services are
								// never appended to the same list.
								ddList1 = new ArrayList();
								String groupName = null;
								String perMbrStat = null;
								String SSLOffLdSession = null;
								String Persistent = null;
								String Static = null;
								String ddToStr1 = "";

								for (int i = 0; i < dataMembers.size(); i = i + 5) {
									groupName = (String) dataMembers.get(i);
									perMbrStat = (String) dataMembers
											.get(i + 1);
									SSLOffLdSession = (String) dataMembers
											.get(i + 2);
									Persistent = (String) dataMembers
											.get(i + 3);
									Static = (String) dataMembers.get(i + 4);

									String SSL_Conn_Cur = "";
									String realService_Ip = "-";
									String realStr_Conn_Cur = "-";
									String realStr_Conn_Tot = "-";
									String realStr_Pkt_In = "-";

														
									// Nine fields per row: the five group tokens followed by four
									// '-' placeholders for the real service columns, joined by
									// fieldSep.
									ddToStr1 = groupName + fieldSep + perMbrStat + fieldSep
											+ SSLOffLdSession + fieldSep
											+ Persistent+ fieldSep +  Static
											+ fieldSep + realService_Ip
											+ fieldSep + realStr_Conn_Cur
											+ fieldSep + realStr_Conn_Tot
											+ fieldSep + realStr_Pkt_In;
									System.out.println("ddLine1===>" + ddToStr1 + ",groupCount===>" + groups);
									if (ddToStr1 != null) {
										ddList1.add(ddToStr1);
										ddHash1.put(virtualService1,ddList1);

									}

								}
							}
						}

						if (realServiceDetails != null
								&& realServiceDetails.size() > 0) {
							// Four stored tokens per real service, so 8 tokens give 2.
							realService = (realServiceDetails.size() / 4);
							if (realService > 0.0) {

								ddList2 = new ArrayList();
								String ddToStr2 = "";

								for (int i = 0; i < realServiceDetails
										.size(); i = i + 4) {
									String realService_Ip = (String) realServiceDetails
											.get(i);
									String realService_count = (String) realServiceDetails
											.get(i + 1);
									String realStr_Conn_Cur = (String) realServiceDetails
											.get(i + 2);
									String realStr_Conn_Tot = (String) realServiceDetails
											.get(i + 3);

									String SSL_Conn_Cur = "";
									String groupName2 = "-";
									String perMbrStat2 = "-";
									String SSLOffLdSession2 = "-";
									String Persistent2 = "-";
									String Static2 = "-";

									// Mirror of the group row: five '-' placeholders for the group
									// columns, then the four real service tokens, nine fields in
									// all.
									ddToStr2 = groupName2 + fieldSep + perMbrStat2
											+ fieldSep + SSLOffLdSession2
											+ fieldSep + Persistent2+ fieldSep + Static2						
											+ fieldSep + realService_Ip
											+ fieldSep + realService_count+ fieldSep + realStr_Conn_Cur +
											fieldSep +realStr_Conn_Tot ;

									if (ddToStr2 != null) {
										ddList2.add(ddToStr2);
										ddHash2.put(virtualService1,
												ddList2);
									}
								}
							}
						}

					}
					
					
					// preHash is empty until a poll has parsed counters; in that case only the max
					// connection count is reported, and the other eight measures are -5.
					if (preHash != null && !preHash.isEmpty() && preHash.size() > 0){

					double totalConn = (Double) connCount.get(2);
					double bytesIn = (Double) connCount.get(3);
					double bytesOut = (Double) connCount.get(4);
					double pktIn = (Double) connCount.get(5);
					double pktOut = (Double) connCount.get(6);

					double prevBytesIn1 = -5;
					double prevBytesOut1 = -5;
					double prevPktIn1 = -5;
					double prevPktOut1 = -5;
					double prevTotalConn1 = -5;

					// A service not seen in the previous poll keeps its -5 previous values, so
					// getDiff returns -5 for its deltas this time.
					if (preHash.containsKey(virtualService1)) {

						ArrayList compares = (ArrayList) preHash.get(virtualService1);

						prevTotalConn1 = (Double) compares.get(2);
						 prevBytesIn1 = (Double) compares.get(3);
						 prevBytesOut1 = (Double) compares.get(4);
						 prevPktIn1 = (Double) compares.get(5);
						 prevPktOut1 = (Double) compares.get(6);

					}

					/* cumulative counters are reported as the difference from the previous poll */
					double totalConDiff = getDiff(totalConn, prevTotalConn1, false);
					// Byte deltas are divided by 1024 and reported in KB; connection and packet
					// deltas stay plain counts.
					double bytesInDiff = getDiff(bytesIn, prevBytesIn1, true);
					double bytesOutDiff = getDiff(bytesOut, prevBytesOut1, true);
					double pktInDiff = getDiff(pktIn, prevPktIn1, false);
					double pktOutDiff = getDiff(pktOut, prevPktOut1, false);

					double totalConDiff1 = totalConDiff;

					// -5 means the detail maps were not passed on this poll; it becomes 0 only
					// when the service has no detail rows from any earlier poll either, otherwise
					// -5 is reported.
					if (groups == -5 && !ddHash1.containsKey(virtualService1)) {

						groups = 0;

					}
					if (realService == -5 && !ddHash2.containsKey(virtualService1)) {
						
							realService = 0;
						

					}
					// The nine measures in order: groups, real services, max connections, new
					// connections since the last poll, total connection count as read, KB in, KB
					// out, packets in and packets out.
					ArrayList measureList = new ArrayList();
					measureList.add(new Double(groups));
					measureList.add(new Double(realService));
					measureList.add(new Double(maxConn1));
					measureList.add(new Double(totalConDiff1));
					measureList.add(new Double(totalConn));
					measureList.add(new Double(bytesInDiff));
					measureList.add(new Double(bytesOutDiff));
					measureList.add(new Double(pktInDiff));
					measureList.add(new Double(pktOutDiff));

					System.out.println(entity + ",measureList1===>"
							+ measureList + ",preKey===>" + virtualService1);

					this.addNewMeasure(virtualService1, measureList);
					}else{
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(maxConn1));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						
					this.addNewMeasure(virtualService1, measureList);
					System.out.println(entity + ",measureList2===>"
							+ measureList + ",preKey===>" + virtualService1);
					
					}
					
				
		}//endofwhile
				// Taken after the loop, so every service is compared with the previous poll and
				// not with this one; services missing from this poll drop out of preHash.
				preHash = (Hashtable) tempHash.clone();	
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(this.entity
					+ ",Exception occur in compute measure for host-"
					+ this.targetHost + "-" + e.toString());

		}

	}

	/**
	 * Returns current minus previous, divided by 1024 when toKB is set. It returns -5 when there
	 * is no previous value or the counter went down. For example, 3072 now and 1024 before with
	 * toKB give 2.0.
	 */
	private double getDiff(double curItem, double prevItem, boolean toKB) {
		double diff = -5;

		if (prevItem >= 0.0 && curItem >= prevItem) {
			diff = curItem - prevItem;
			if (toKB) {
				diff /= BYTES_TO_KB;
			}
		}
		return diff;
	}

	/**   
	 * Method is used to get the dataCount for key from the data
	 * 
	 * @param infoData  -  The information String where the key is searched for the respective data
	 * @param dataPart  - The key for which the respective data have to be returned
	 * @param tokenFlag - Specifies whether the respective data has to be split using tokens or not
	 * @return double type the dataCount for the specified key
	 */
	private double getDataForService(String infoData, String dataPart,
			int tokenFlag) {

		double dataCount = -5;
		try {
			if (tokenFlag == 1 && infoData != null
					&& infoData.trim().length() > 0
					&& infoData.trim().startsWith(dataPart)) {

				// Splits on colons and requires exactly two parts, so 'Total Bytes In: 2048' gives
				// 'Total Bytes In' and ' 2048'; a value with its own colon gives three parts and
				// the result stays -5.
				ArrayList infoList = this.splitData(infoData, ":", 2, 2);
				if (infoList.size() == 2) {

					String keyPart = (String) infoList.get(0);
					String valuePart = (String) infoList.get(1);
					// Drops the trailing colon of the label so it can be compared with the trimmed
					// key part.
					dataPart = dataPart.substring(0, dataPart.length() - 1);

					if (keyPart != null && keyPart.trim().equals(dataPart)) {
						dataCount = this.changeMyType(valuePart, 1);
					}

				}

			}
		} catch (Exception e) {
			dataCount = -5;
			e.printStackTrace();
			System.out.println(this.entity + ",Exception ocurred in getDataForService-"
							+ e.toString() + ",for host-" + this.targetHost);
		}

		return dataCount;

	}

	/* Function for changing data to DoubleValue */

	private double changeMyType(String value1, int item) {
		// Only item 1 is handled, and any other item returns -5. Double.parseDouble ignores the
		// surrounding spaces left by splitData, and an unparsable value is logged and gives -5.
		double dataCount = -5;

		if (item == 1) {
			try {

				if (value1 != null && value1.trim().length() > 0) {

					dataCount = Double.parseDouble(value1);

				} else
					dataCount = -5;

			} catch (Exception e) {
				dataCount = -5;
				e.printStackTrace();
				System.out
						.println(this.entity
								+ ",Exception ocurred in changeMyType-"
								+ e.toString() + ",for host-" + this.targetHost);
			}

		}

		return dataCount;

	}

	/**
	 * Splits on whitespace when token is 1, or on the characters of patternStr when token is 2,
	 * and returns the tokens only when their count equals countLine. Otherwise, for any other
	 * token value or for a null input, the list is empty, never null.
	 */
	private ArrayList splitData(String infoData, String patternStr, int token,
			int countLine) {
		StringTokenizer infoStrings = null;
		ArrayList infoList = new ArrayList();

		try {
			if (token == 1) {

				infoStrings = new StringTokenizer(infoData);

				if (infoStrings.countTokens() == countLine) {
					while (infoStrings.hasMoreTokens()) {
						infoList.add(infoStrings.nextToken());

					}

				}

			} else if (token == 2) {
				infoStrings = new StringTokenizer(infoData, patternStr);

				if (infoStrings.countTokens() == countLine) {
					while (infoStrings.hasMoreTokens()) {

						infoList.add(infoStrings.nextToken());

				
					}
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
			System.out.println(this.entity + ",Exception ocurred in splitdata-" + e.toString() + ",for host-"	+ this.targetHost);
		}
	
		return infoList;

	}

	/**
	 * Sending must come before reading, because readChannelOutput returns only once the shell
	 * closes, which the exit appended by sendCommands causes.
	 */
	private void executeCLICommands(ArrayList commandArray) {

		try {
			ChannelShell channel = getChannel();

			System.out.println("Sending commands...");

			sendCommands(channel, commandArray);

			readChannelOutput(channel);

			System.out.println("Finished sending commands!");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(this.entity
					+ "Error ocurred during executeCLICommands:"
					+ e.toString()
					+ ",for host-" + this.targetHost);

		}

	}

	private void readChannelOutput(ChannelShell channel) {
		// Reads in chunks of up to 5024 bytes; each chunk is decoded with the platform default
		// charset and written as it arrives.
		byte[] buffer = new byte[5024];
		String commandOutput = "";
		try {
			// Write the command output directly to the log file
			if(this.tmpFile.exists()){
				this.tmpFile.delete();
			}
			BufferedWriter out = new BufferedWriter(new FileWriter(this.tmpFile));
			InputStream in = channel.getInputStream();
			int i = 0;
			while (true) {
				// Drains whatever is available before checking for closure, so output that arrives
				// just before the channel closes is still written; when nothing is pending it
				// sleeps 100 ms.
				if (in.available() > 0) {
					i = in.read(buffer, 0, 5024);
					if (i >= 0) {
			            out.write(new String(buffer, 0, i));
						continue;
					}
				}

				// The loop ends only when the channel is closed, so a shell that stays open keeps
				// this call waiting.
				if (channel.isClosed())
					break;

				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(entity + ",Exception occur for Thread Method " + e.toString() + ",for host-" + this.targetHost);
				}

			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(this.entity + ",Error while reading channel output: " + e + ",for host-" + this.targetHost);

		}
	}

	/**
	 * Returns one entry per line of the transcript; on any error the lines read so far are
	 * returned, possibly none, but never null.
	 */
	public ArrayList readDataFromLog() {
		ArrayList sshOutput = new ArrayList();
		try {
			BufferedReader d = new BufferedReader(
					new InputStreamReader(new FileInputStream(com.eg.EgInstallInfo.getInstallDir()
									+ "/agent/logs/" + this.reportingName + "_ANLBVSTestLog")));

			String s = null;
			while ((s = d.readLine()) != null) {
				sshOutput.add(s);
			}
			d.close();
		} catch (Exception e) {	
			e.printStackTrace();
			System.out.println(this.entity + ",Exception occur readDataFromLog for host-"+ this.targetHost + "-" + e.toString());
		}

		return sshOutput;
	}

	/**
	 * The following function is used to send the commands
	 * 
	 * @param channel
	 * @param commandArray
	 */
	private void sendCommands(ChannelShell channel, ArrayList commandArray) {

		try {
			String cliCommand = "";
			String command = "";

			PrintStream print = new PrintStream(channel.getOutputStream());
			for (int i = 0; i < commandArray.size(); i++) {
				command = (String) commandArray.get(i);

				/*
				 * if the command is enable, send the enable password
				 */
				if (command.trim().equals("en")) {
					// en is written with one line break and is followed at once by the enable
					// password, which ends in its own break plus the one println adds; other
					// commands likewise end with two breaks.
					cliCommand = command + "\n";

					print.print(cliCommand);

					command = this.enPassword + "\n";

					print.println(command);
				} else {

					cliCommand = command + "\n";

					print.println(cliCommand);
				}
			}

			/* Exit to come out of the SSH Terminal */
			command = "exit";

			// exit closes the shell, which ends the read loop in readChannelOutput; flush pushes
			// the buffered text onto the channel.
			print.println(command);
			print.flush();

		} catch (Exception e) {
			e.printStackTrace();
			System.out
					.println(this.entity + ",Error while sending commands: " + e.toString() + ",for host-" + this.targetHost);
		}

	}

	/**
	 * Reuses the shell channel while it is connected; otherwise it opens a new one, without a
	 * pseudo-terminal, on the session from getSession. Failures are logged and the field is
	 * returned as it stands, so callers can get null or a channel that is not connected.
	 */
	private ChannelShell getChannel() {

		try {
			if (this.channel == null || !this.channel.isConnected()) {

				try {
					this.channel = (ChannelShell) this.getSession().openChannel("shell");
					this.channel.setPty(false);
					this.channel.connect();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(this.entity+ ",Exception occur while opening channel: " + e.toString() + ",for host-" + this.targetHost);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(this.entity+ ",Exception occur in channel creation,"+ e.toString() + ",for host-" + this.targetHost);
		}
		return channel;
	}

	/**
	 * Keeps one SSH session per instance and calls connect again only when none exists or it is no
	 * longer connected.
	 */
	private Session getSession() {
		try {
			if (this.session == null || !this.session.isConnected()) {

				this.session = connect(this.targetHost, this.userName, this.password);

			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(this.entity+ ",Exception occur in session creation " + e.toString() + ",for host-"+ this.targetHost);

		}
		return session;
	}

	/**
	 * The following function makes the SSH connection
	 */
	private Session connect(String hostname, String username, String password) {

		// Assigns this.session before connecting, so the field holds the new session even when
		// connect fails, and getSession tries again on the next poll. StrictHostKeyChecking set to
		// no lets the session connect without a known-hosts entry for the host; the port comes
		// from the constructor.
		JSch jsch = new JSch();

		try {
			this.session = jsch.getSession(username, hostname, this.port);

			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");

			this.session.setConfig(config);

			this.session.setPassword(password);

			System.out.println("Connecting SSH to " + hostname
					+ " - Please wait for few seconds... ");
			this.session.connect();
			System.out.println("Connected!");

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(this.entity+ ",An Exception occurred while connecting to "+ hostname + ": " + e.toString());
		}

		return session;
	}

	/**
	 * Runs a single poll with the command-line arguments as test parameters and an empty parameter
	 * table.
	 */
	public static void main(String args[]) {
		
		ANLBVSTest anobj = new ANLBVSTest(args);

		try {
			Hashtable dynamicInfo = new Hashtable();
			anobj.computeMeasures(dynamicInfo);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception occur in the main method of ANLBVSTest:"	+ e.toString());
		}

	}

}
