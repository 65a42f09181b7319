/*
 * Measures DNS availability and response time for each configured target by running the dig client
 * from dnsjava.jar in a child JVM against the -host server. The constructor parses the options and
 * splits the pipe-separated targets into targetList. executeTest builds one dig command per
 * target, using a reverse lookup when the target is a dotted IPv4 address. It then scans the
 * output for the status and query-time lines. Each target, keyed by site name plus target, gets
 * availability 100 or 0 and a response time in seconds, or -1 when dig could not run.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class DnsTest extends EgTest {
	String targetNames = null;
	String [] targetList;
	boolean recursive = false;
	/**
	 * The leading and trailing spaces keep this flag apart from the port and +time options;
	 * -recursive true swaps it for a single space, so dig keeps its default recursion.
	 */
	String recurse = " +norecurse ";
	private static boolean isWindowsOS = false; 
	private int time = 10;
	private EgUtilities egutil = EgUtilities.createInstance();
	/**
	 * This is an instance field, so it carries over between targets and runs; the query-time
	 * branch reads whatever value the last status line set.
	 */
	int availability;
	double responseTime;
	private static int availabilityIndex = 0;
	private static int responseTimeIndex = 1;
	private String index;
	
	public static void main(String[] args){
		(new DnsTest(args)).executeTest();
	}	

	public DnsTest(String[] args){
		super(args);
		
		numOutputFields = 2;

		// check if all parameters are there
		if (args.length < 2 || !args[0].equalsIgnoreCase("-host")){
			System.err.println("Usage: DnsTest -host <serverName> -port <DNSPort> -target <targetName>");
			System.exit(-1);
		}

		targetHost = new String(args[1]);
		// DNS port 53 is the default unless -port overrides it.
		portNo = new String("53");
		
		if (args.length > 2){
			// Parse additional options.
			for (int loop = 2; loop < args.length; loop++){
				
				if (args[loop].equalsIgnoreCase("-port")){
					loop++;
					if (loop < args.length){
						portNo = new String(args[loop]);
					} else {
						System.err.println("Usage: DnsTest -host <serverName> -port <DNSPort> -target <targetName>");
						return;		
					}
				} else if (args[loop].equalsIgnoreCase("-targets")){
					loop++;
					if (loop < args.length){
						targetNames = new String(args[loop]);
					} else {
						System.err.println("Usage: DnsTest -host <serverName> -port <DNSPort> -target <targetName>");
						return;		
					}
				} else if (args[loop].equalsIgnoreCase("-recursive")){
					loop++;
					if (loop < args.length){
						// Only the exact lowercase string "true" enables recursion.
						recursive = args[loop].equals("true");
					} else {
						System.err.println("Usage: DnsTest -host <serverName> -port <DNSPort> -target <targetName>");
						return;		
					}				
				}
	
			}
		}
		
		if (targetNames != null){
			StringTokenizer st = new StringTokenizer (targetNames, "|");
			int tok = st.countTokens();
			if (tok > 0){
				targetList = new String[tok];
			
				for (int i=0; i < tok; i++){
					targetList[i] = st.nextToken();	
				}
			}
		}
		
		if (recursive) {
			recurse = " ";
		}
		
		if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0){
			isWindowsOS = true;
		}
		
		
	}

	public boolean executeTest(){
		String command = null;
		String dnsCommand = null;
		initTest();
		errorMsg =  "";
		ArrayList nameresult = null;

		String jreArgs = null;
		String os_name = System.getProperty("os.name").toLowerCase();
		if ( os_name != null)
			os_name = os_name.trim();
		String java_version = System.getProperty("java.version");
		String javaArgs = "";

		// This is a lexical string comparison: "1.5.0_22" is greater than "1.5", but "1.5" itself
		// is not, so only versions above 1.5 get -client.
		boolean isJava15orHigher = (java_version.compareTo("1.5") > 0);

		// Above 1.7 three -XX flags send the error file and heap dump to the null device, using
		// NUL on Windows; between 1.6 and 1.7 only the first two are added.
		if (java_version.compareTo("1.7") > 0) {
			jreArgs = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
		
			if (os_name.indexOf("win") >= 0){
				jreArgs = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
			
		} else if (java_version.compareTo("1.6") > 0) {
			jreArgs = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";

			if (os_name.indexOf("win") >= 0){
				jreArgs = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
			}
		}
		
		if (jreArgs != null ){
			// The trailing space lets "-cp" or "-client" be appended directly.
			javaArgs = "java " +jreArgs +" ";
		} else
			javaArgs = "java ";

		if (targetList != null){
			for (int i=0; i < targetList.length; i++){
				
				index = (siteName+siteAndInfoSeparator+infoFieldSeparator+targetList[i]);

				// Every value placed on the dig command line must pass isDigArgument first; a
				// rejected target records -1 for both measures, and its message makes executeTest
				// return false.
				if (!isDigArgument(targetHost) || !isDigArgument(portNo) || !isDigArgument(targetList[i])){
					addValueToResultSet(index, availabilityIndex, -1.0);
					addValueToResultSet(index, responseTimeIndex, -1.0);
					errorMsg = errorMsg+ "dig could not be executed for "+targetList[i]+"\n";
					continue;
				}
			 
				if (isIpAddress(targetList[i])){	
					// reverse lookup
					if (os_name != null && os_name.length() > 0){
						// AIX never gets -client; other platforms add it only when Java is above
						// 1.5.
						if (os_name.indexOf("aix") > -1) {
							command = new String(EgInstallInfo.getInstallDir()+"/jre/bin/"+javaArgs+"-cp " +
									EgInstallInfo.getInstallDir()+"/lib/dnsjava.jar dig @"+targetHost+" -x "+targetList[i] +" -p "+portNo+recurse+
									"+time="+time+" +retry=1");
							
						}else {
							if (isJava15orHigher){
								command = new String(EgInstallInfo.getInstallDir()+"/jre/bin/"+javaArgs+"-client -cp " +
								EgInstallInfo.getInstallDir()+"/lib/dnsjava.jar dig @"+targetHost+" -x "+targetList[i] +" -p "+portNo+recurse+
								"+time="+time+" +retry=1");
							}else
								command = new String(EgInstallInfo.getInstallDir()+"/jre/bin/"+javaArgs+"-cp " +
								EgInstallInfo.getInstallDir()+"/lib/dnsjava.jar dig @"+targetHost+" -x "+targetList[i] +" -p "+portNo+recurse+
								"+time="+time+" +retry=1");
						}

					}
					System.out.println("Dig === "+command);
					nameresult = egutil.getExecOutputLines(command);	
						
					// Two entries are required because both list index 0 and list index 1 are read
					// below.
					if (nameresult == null || nameresult.size() < 2 ){	
						addValueToResultSet(index, availabilityIndex, -1.0);
						addValueToResultSet(index, responseTimeIndex, -1.0);
						errorMsg = errorMsg+ "dig could not be executed for "+targetList[i]+"\n";
						continue;
					}

				}else {
						if (os_name != null && os_name.length() > 0){
							if (os_name.indexOf("aix") > -1) {
								dnsCommand = new String(EgInstallInfo.getInstallDir()+"/jre/bin/"+javaArgs+"-cp "
										+EgInstallInfo.getInstallDir()+"/lib/dnsjava.jar dig @"+targetHost+" "+targetList[i] +" -p "+portNo+recurse+
										"+time="+time+" +retry=1");
							}else {
								if (isJava15orHigher){
									dnsCommand = new String(EgInstallInfo.getInstallDir()+"/jre/bin/"+javaArgs+"-client -cp "
										+EgInstallInfo.getInstallDir()+"/lib/dnsjava.jar dig @"+targetHost+" "+targetList[i] +" -p "+portNo+recurse+
											"+time="+time+" +retry=1");
								}else {	
									dnsCommand = new String(EgInstallInfo.getInstallDir()+"/jre/bin/"+javaArgs+"-cp "
											+EgInstallInfo.getInstallDir()+"/lib/dnsjava.jar dig @"+targetHost+" "+targetList[i] +" -p "+portNo+recurse+
												"+time="+time+" +retry=1");
								}
							}
						}
					nameresult = egutil.getExecOutputLines(dnsCommand);	
				
					if (nameresult == null || nameresult.size() < 2 ){	
						addValueToResultSet(index, availabilityIndex, -1.0);
						addValueToResultSet(index, responseTimeIndex, -1.0);
						errorMsg = errorMsg+ "dig could not be executed for "+targetList[i]+"\n";
						continue;
					}
					
				}
				
				int rowCount = 0;
				int size = 0;
				String line1 = "";
				
				boolean foundStatus = false;
				
				// Only the first list is scanned for the status and query-time lines.
				ArrayList nameOutputLines = (ArrayList)nameresult.get(0);
				ArrayList timeOutputLines = (ArrayList)nameresult.get(1);
			
				if ( nameOutputLines != null && nameOutputLines.size() > 0) {
					rowCount = 0;
					size = nameOutputLines.size();
					
					while (rowCount < size){
						line1 = ((String)nameOutputLines.get(rowCount)).trim();
						
						int x = line1.indexOf("status");
						if(x != -1){
							// For a header line like ";; ->>HEADER<<- opcode: QUERY, status:
							// NOERROR, id: 1234", splitting on ':' and ',' makes the status value
							// the fourth token.
							StringTokenizer st = new StringTokenizer(line1, ":,");
				
							// Lines with fewer than four tokens are ignored and do not count as a
							// found status.
							if (st.countTokens() >= 4){						
								st.nextToken();
								st.nextToken();
								st.nextToken();
								
								String status = st.nextToken().trim();
								foundStatus = true;
								// Any status other than NOERROR, such as NXDOMAIN, gives
								// availability 0.
								if(status.equalsIgnoreCase("NOERROR")){
									availability = 100;
								} else 
									availability = 0;
							
								addValueToResultSet(index, availabilityIndex, availability);
							} 
						}else 
							if (line1.toLowerCase().indexOf("query time") >= 0)
							{
								if (availability != 0){
									
									// From ";; Query time: 23 msec" the text after the colon is "
									// 23 msec", and its first space-separated token "23" becomes
									// 0.023 seconds.
									StringTokenizer st = new StringTokenizer(line1, ":");
									
									st.nextToken();
									String token = st.nextToken();
									
									st = new StringTokenizer(token, " ");
									
									String tokenString = st.nextToken();
									
									// query time is reported in milliseconds
									responseTime = (Integer.parseInt(tokenString))/1000.0;
								}else 
									responseTime = -1.0;
						
								addValueToResultSet(index, responseTimeIndex, responseTime);
							
							}
						rowCount++;
					}
					
					// Output with no usable status line is reported as unavailable, with no
					// response time.
					if (!foundStatus){
						addValueToResultSet(index,  responseTimeIndex, -1.0);
						addValueToResultSet(index, availabilityIndex, 0.0);
					}
				}
			}
		}
		
		updateAllResultSets();
		
		// A DNS error status is not a failure here; only targets that dig could not run make the
		// test fail.
		if (errorMsg.length()==0)
			return true;
		
		return false;
	}
	
	/**
	 * Accepts only letters, digits, '.', '-', '_' and ':', and no leading '-' so a value cannot be
	 * read as an option; "fe80::1" passes and "-x" fails.
	 */
	private static boolean isDigArgument(String value){
		if (value == null || value.length() == 0 || value.charAt(0) == '-')
			return false;
		for (int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == ':'))
				return false;
		}
		return true;
	}

	public boolean isIpAddress(String ipAddress){
		StringTokenizer sT = new StringTokenizer(ipAddress, ".");
		int count = 0;
		
		if (sT.countTokens() == 4){
			count = sT.countTokens();
			
			for (int i=0; i< count; i++){
				try{
					int numToken = Integer.parseInt(sT.nextToken());
				
					if (numToken > 255 || numToken < 0)
						return false;
				
				} catch (Exception e){
					return false;
				} 
			}
		} else
			return false;
		
		return true;
		
	}
	
}
