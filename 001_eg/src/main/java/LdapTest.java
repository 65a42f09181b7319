/*
 * Probes an LDAP server by starting a separate Java process that runs the EgLdap class with the
 * host, port, search base and optional bind name and password, then turns its output into seven
 * measures stored through the inherited result-set methods. The constructor reads the command line
 * into targetHost, portNo, search, DN and password. executeTest builds the child command and reads
 * the child's error stream first to classify failures; for a cn=monitor search it then parses
 * "name: value" lines from standard output. Connection and byte counters stay in fields between
 * calls, so computeResults can report rates over timeSinceLastTest. Every return path destroys the
 * child if one exists and calls updateAllResultSets.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Reports seven values per run (numOutputFields), each written to the slot given by one of the
 * static index constants below.
 */
public class LdapTest extends EgTest{

	
	/**
	 * Set only by the constructor's -distinguishedName, -password and -search options; null when
	 * the option is absent.
	 */
	String DN=null;
	String password=null;
	String search=null;
	/**
	 * Values of the latest run; -1 marks a measure that could not be obtained.
	 */
	long cur_conn=0;
	long num_conn=0;
	long byt_sent=0;
	long availability;
	long tcp_availability;
	long ops_value=0;
	double respTime;
	/**
	 * Value written for every measure on a failure in passive mode; it is -5 there, since it is
	 * read only when isPassive is true.
	 */
	private int defValue =0;

	/**
	 * Counters from the previous run, kept across calls as the baseline for deltas; a value of 0
	 * or less means no baseline, so the next monitor run reports -1 for that rate.
	 */
	private long prev_conn=0;
	private long tot_conn=0;
	private long prev_bytes=0;
	private long bytes_sent=0;
	private long ops_init=0;
	private long ops_comp=0;

	
	/**
	 * Slots 0 to 6 in the result set, one per measure, matching numOutputFields = 7.
	 */
	private static int availabilityIndex = 0;
	private static int responseTimeIndex = 1;
	private static int tcpAvailabilityIndex = 2;
	private static int curConnsIndex = 3;
	private static int connRateIndex = 4;
	private static int kbyteRateIndex = 5;
	private static int opsValueIndex = 6;
	/**
	 * Row key shared by all seven values, built once from siteName and the separators.
	 */
	private String index;
	
	
	public static void main(String args[]) {
		LdapTest appObj = new LdapTest(args);
		appObj.executeTest();
    }

	public LdapTest( String args[]) {
		super( args );
		numOutputFields = 7;

		// At least six arguments are needed with -host first, e.g. "-host h -port 389 -search
		// base"; otherwise usage is printed and the JVM exits with -1.
		if(args.length < 6 || !args[0].equalsIgnoreCase("-host")) {

			System.err.println( "Usage: LdapTest -host <hostname> -port <port> " +
						"-search <parameters> " +
						"{-DN <DN> -password <password>}");
			System.exit(-1);
		}

		// args[1] is the host; the port stays 389 unless a -port option follows.
		targetHost = new String(args[1]);
		portNo = new String("389");
		// Uses siteName as it stands after the superclass constructor has run.
		index = new String( siteName + siteAndInfoSeparator + infoFieldSeparator );
	
		if( args.length > 2) { //all parameters are optional
			// Starts at 2 because args[0] and args[1] hold -host and its value; options match
			// case-insensitively and unknown tokens are skipped. Each option advances i past its
			// value, and a missing value prints usage and returns, leaving any later options
			// unparsed.
			for (int i=2 ; i < args.length; i++) {
				if(args[i].equalsIgnoreCase("-port")) {
					if(++i >= args.length) {
						System.err.println( "Usage: LdapTest -host <hostname> -port <port> " +
							"-search <parameters> " +
							"{-distinguishedName <DN> -password <password>}");
						return;
					}
					portNo= new String(args[i]);
				}
				else if(args[i].equalsIgnoreCase("-distinguishedName")) {
					if(++i >= args.length) {
						System.err.println( "Usage: LdapTest -host <hostname> -port <port> " +
							"-search <parameters> " +
							"{-distinguishedName <DN> -password <password>}");
						return;
					}
					DN= new String(args[i]);
				}
				else if(args[i].equalsIgnoreCase("-password")) {
					if(++i >= args.length) {
						System.err.println( "Usage: LdapTest -host <hostname> -port <port> " +
							"-search <parameters> " +
							"{-distinguishedName <DN> -password <password>}");
						return;
					}
					password= new String(args[i]);
				}
				else if(args[i].equalsIgnoreCase("-search")) {
					if(++i >= args.length) {
						System.err.println( "Usage: LdapTest -host <hostname> -port <port> " +
							"-search <parameters> " +
							"{-distinguishedName <DN> -password <password>}");
						return;
					}
					// Pipes become commas and each part is trimmed, so "ou=a | dc=b" becomes
					// "ou=a,dc=b".
					search= new String(args[i]);
					StringTokenizer st=null;
					st = new StringTokenizer(search,"|");
					String buff="";
					while(st.countTokens() > 0) {
						buff+=st.nextToken().trim();
						if( st.countTokens() > 0)
							buff+=",";
					}
					search=buff;
				}
			}
		}
		if(isPassive)
			defValue = -5;
		else
			defValue = 0;
	}

	/*
	 *	Runs the EgLdap helper in a separate JVM against the target
	 *	and reports the measures parsed from its output.
	 */
	public boolean executeTest() {

		BufferedReader[] output = null;
		String line = null;
		initTest ();
	
			// The version check is a string comparison: "1.7.0_80" and "11.0.2" both sort above
			// "1.7" and get three flags, "1.6.0_45" gets two, and anything else gets none. On
			// Windows, NUL replaces /dev/null.
			String osname = System.getProperty( "os.name" ).toLowerCase();			
			String version =  System.getProperty( "java.version" ) ;
			String java_args = null;

			// check and add the extra java parameters
			if ( version.compareTo("1.7")>0)
				{
				java_args = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
				if (osname.indexOf( "win" ) >= 0 )
					{
					java_args = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
					}
				}
			else if (version.compareTo("1.6")>0)
				{	
				java_args = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
				if (osname.indexOf( "win" ) >= 0 )
					{
					java_args = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
					}
				}
			
			String command = "java ";
			if ( java_args != null )
				command = command + java_args + " ";

		try{
			// an argument list: the search base, the DN and the password are whole arguments
			ArrayList cmd = new ArrayList(Arrays.asList(command.trim().split(" ")));
			// The scope "base" and the filter "objectClass=*" are fixed, so only the search value
			// varies between runs.
			cmd.addAll(Arrays.asList(new String[] { "EgLdap", "-h", targetHost, "-p", portNo, "-b", search, "-s", "base", "objectClass=*" }));


			//append the distinguished name and the password if present
			if(DN != null) {
				// noneValue (inherited) marks the option as deliberately empty and is compared
				// case-insensitively.
				if( !DN.equalsIgnoreCase( noneValue)){
					String distName = "";
					// Unlike search, the DN parts are joined without trimming: "cn=x|o=y" gives
					// "cn=x,o=y", and the trailing comma is cut at lastIndexOf.
					if(DN.indexOf("|") > -1) {
						StringTokenizer st=null;
						st = new StringTokenizer(DN,"|");
						while (st != null && st.hasMoreTokens())
							distName+=st.nextToken()+",";
						String joinedDN = distName.substring(0, distName.lastIndexOf(","));
						cmd.addAll(Arrays.asList(new String[] { "-D", joinedDN }));
					}
					else {
						cmd.addAll(Arrays.asList(new String[] { "-D", DN }));
					}

				}
			}
			if(password != null) {
				if( !password.equalsIgnoreCase( noneValue))
					cmd.addAll(Arrays.asList(new String[] { "-w", password }));
			}
			// Taken before exec, so respTime includes JVM start-up as well as the whole LDAP
			// exchange.
			long startTime = System.currentTimeMillis();
			try {
				// If exec throws, the trace is printed and output stays null, which leads to the
				// "Failed to execute" branch below.
				process = Runtime.getRuntime().exec( (String[]) cmd.toArray(new String[0]) );
				output = new BufferedReader[3];
				output[2] = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				output[1] = new BufferedReader(new InputStreamReader(process.getInputStream()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(output != null) {
				// Only the first stderr line decides the outcome; readLine blocks until the child
				// writes a line or closes stderr, and null means the child wrote no error.
				line = output[2].readLine();
				if(line != null) {
					// A connection failure counts as the server being unreachable: active mode
					// reports 0 availability and -1 for everything else, while passive mode writes
					// defValue everywhere.
					if(line.indexOf("client connection fail") >= 0) {
						errorMsg= new String("Connection to the server failed");
						availability = 0;
						tcp_availability = 0;
						respTime = -1;
						prev_conn = -1;
						prev_bytes = -1;
						cur_conn = -1;
						num_conn = -1;
						byt_sent = -1;
						ops_value = -1;
						if(isPassive){
							addValueToResultSet(index, availabilityIndex, defValue );
							addValueToResultSet(index, tcpAvailabilityIndex, defValue );
							addValueToResultSet(index, responseTimeIndex, defValue );
							addValueToResultSet(index, curConnsIndex, defValue );
							addValueToResultSet(index, this.connRateIndex, defValue);
							addValueToResultSet(index, this.kbyteRateIndex, defValue);
							addValueToResultSet(index, this.opsValueIndex, defValue);
						}
						else{
							addValueToResultSet(index, availabilityIndex, 0.0 );
							addValueToResultSet(index, tcpAvailabilityIndex, 0.0 );
							addValueToResultSet(index, responseTimeIndex, -1.0 );
							addValueToResultSet(index, curConnsIndex, -1.0 );
							addValueToResultSet(index, this.connRateIndex, -1.0);
							addValueToResultSet(index, this.kbyteRateIndex, -1.0);
							addValueToResultSet(index, this.opsValueIndex, -1.0);
						}
						updateAllResultSets();
						closeReader(output[1]);
						closeReader(output[2]);
						if (process!= null){
							destroy(process);
						}
						return false;
					}
					else {
						// Any other stderr text is taken to mean the TCP connection worked but the
						// entry was not found, so tcp_availability is 100 and availability is 0.
						errorMsg= new String(targetHost+":"+
											 portNo +": Object specified is not existing in the directory");
						tcp_availability = 100;
						availability = 0;
						respTime = -1;
						prev_conn = -1;
						prev_bytes = -1;
						num_conn = -1;
						cur_conn = -1;
						byt_sent = -1;
						ops_value = -1;
						addValueToResultSet(index, availabilityIndex, availability );
						addValueToResultSet(index, tcpAvailabilityIndex, tcp_availability);
						addValueToResultSet(index, responseTimeIndex, respTime);
						addValueToResultSet(index, curConnsIndex, -1.0 );
						addValueToResultSet(index, this.connRateIndex, -1.0);
						addValueToResultSet(index, this.kbyteRateIndex, -1.0);
						addValueToResultSet(index, this.opsValueIndex, -1.0);
						updateAllResultSets();
						closeReader(output[1]);
						closeReader(output[2]);
						if (process!= null){
							destroy(process);
						}
						return false;
					}
				}
				else {
					//at this point we expect a valid value so tcp_availabilty is 100%
					availability = 100;
					tcp_availability = 100;
					// Only the monitor base yields counters; the match ignores case.
					if(search.equalsIgnoreCase("cn=monitor")) {
						line = output[1].readLine();
						while( line != null) {  //parse output
							// The name before the first ':' is trimmed and matched
							// case-sensitively, e.g. "currentconnections: 12" sets cur_conn to 12;
							// a non-numeric value throws into the outer catch.
							StringTokenizer st = new StringTokenizer(line,":");
							if(st.countTokens() > 1) {
								String discovery = st.nextToken();
								discovery = discovery.trim();
								if(discovery.equals("totalconnections"))
									tot_conn = Long.parseLong(st.nextToken().trim());
								else if(discovery.equals("currentconnections"))
									cur_conn = Long.parseLong(st.nextToken().trim());
								else if(discovery.equals("bytessent"))
									byt_sent = Long.parseLong(st.nextToken().trim());
								else if(discovery.equals("opsinitiated"))
									ops_init = Long.parseLong(st.nextToken().trim());
								else if(discovery.equals("opscompleted"))
									ops_comp = Long.parseLong(st.nextToken().trim());
							}
							line = output[1].readLine();
						}
						// Outstanding operations, e.g. 120 initiated minus 118 completed gives 2;
						// if either counter is 0, ops_value keeps its previous value.
						if(ops_init != 0 && ops_comp != 0) {
							ops_value = ops_init - ops_comp;
						}

						// connections and bytes are reported as deltas since the previous run
						if (prev_conn > 0) {
							// E.g. prev_conn 1000 and tot_conn 1030 give num_conn 30; on the first
							// run, or after a failure set prev_conn to -1, only the baseline is
							// stored and -1 is reported.
							num_conn=tot_conn-prev_conn;
							prev_conn = tot_conn;
						}
						else {
							num_conn=-1;
							prev_conn = tot_conn;
						}

						 // byt_sent becomes the delta, and adding it back to prev_bytes yields the
						 // new total, e.g. 5000 then 7048 gives byt_sent 2048 and prev_bytes 7048.
						 if (prev_bytes > 0) {
							byt_sent -= prev_bytes;
							prev_bytes += byt_sent;
						}
						 else {
							 prev_bytes = byt_sent;
							 byt_sent = -1;
						 }

						// Converts milliseconds to seconds, e.g. 1500 ms gives 1.5.
						respTime = (System.currentTimeMillis() - startTime)/1000.0;
						closeReader(output[1]);
						closeReader(output[2]);
						if (process!= null){
							destroy(process);
						}
						computeResults();
						return true;
					}
					else {
						// For other bases only availability and response time are measured; the
						// counters report -5, and the baselines reset to 0 so a later monitor run
						// starts fresh.
						respTime = (System.currentTimeMillis() - startTime)/1000.0;
						num_conn = 0;
						prev_conn = 0;
						prev_bytes = 0;
						cur_conn = 0;
						byt_sent = 0;
						ops_value = 0;
						addValueToResultSet(index, availabilityIndex, availability );
						addValueToResultSet(index, tcpAvailabilityIndex, tcp_availability);
						addValueToResultSet(index, responseTimeIndex, respTime);
						addValueToResultSet(index, curConnsIndex, -5.0 );
						addValueToResultSet(index, this.connRateIndex, -5.0);
						addValueToResultSet(index, this.kbyteRateIndex, -5.0);
						addValueToResultSet(index, this.opsValueIndex, -5.0);
						updateAllResultSets();
						closeReader(output[1]);
						closeReader(output[2]);
						if (process!= null){
							destroy(process);
						}
						return true;
					}
				}
			}
			else {
				// Reached only when exec threw, since output is assigned just after it.
				errorMsg= new String("Failed to execute LdapTest for target: " + targetHost);
				availability = -1;
				tcp_availability = -1;
				respTime = -1;
				prev_conn = -1;
				prev_bytes = -1;
				num_conn = -1;
				cur_conn = -1;
				byt_sent = -1;
				ops_value = -1;
				if(isPassive) {
					addValueToResultSet(index, availabilityIndex, defValue );
					addValueToResultSet(index, tcpAvailabilityIndex, defValue );
					addValueToResultSet(index, responseTimeIndex, defValue );
					addValueToResultSet(index, curConnsIndex, defValue );
					addValueToResultSet(index, this.connRateIndex, defValue);
					addValueToResultSet(index, this.kbyteRateIndex, defValue);
					addValueToResultSet(index, this.opsValueIndex, defValue);
				}
				else {
						addValueToResultSet(index, availabilityIndex, availability );
						addValueToResultSet(index, tcpAvailabilityIndex, tcp_availability);
						addValueToResultSet(index, responseTimeIndex, -1.0 );
						addValueToResultSet(index, curConnsIndex, -1.0 );
						addValueToResultSet(index, this.connRateIndex, -1.0);
						addValueToResultSet(index, this.kbyteRateIndex, -1.0);
						addValueToResultSet(index, this.opsValueIndex, -1.0);
				}
				if (process!= null){
					destroy(process);
				}
				updateAllResultSets();
				return false;
			}
		}
		catch (Exception e) {
			// Covers read errors and counter parse failures; the baselines are set to -1, so the
			// next run reports -1 rates.
			errorMsg= new String("Exception while executing LdapTest for target: " + targetHost);
			availability= -1;
			tcp_availability = -1;
			respTime= -1;
			cur_conn= -1;
			num_conn= -1;
			prev_conn = -1;
			prev_bytes = -1;
			byt_sent = -1;
			ops_value = -1;
			if(isPassive) {
			addValueToResultSet(index, availabilityIndex, defValue );
			addValueToResultSet(index, tcpAvailabilityIndex, defValue );
			addValueToResultSet(index, responseTimeIndex, defValue );
			addValueToResultSet(index, curConnsIndex, defValue );
			addValueToResultSet(index, this.connRateIndex, defValue);
			addValueToResultSet(index, this.kbyteRateIndex, defValue);
			addValueToResultSet(index, this.opsValueIndex, defValue);
			}
			else {
					addValueToResultSet(index, availabilityIndex, -1.0 );
					addValueToResultSet(index, tcpAvailabilityIndex, -1.0 );
					addValueToResultSet(index, responseTimeIndex, -1.0 );
					addValueToResultSet(index, curConnsIndex, -1.0 );
					addValueToResultSet(index, this.connRateIndex, -1.0);
					addValueToResultSet(index, this.kbyteRateIndex, -1.0);
					addValueToResultSet(index, this.opsValueIndex, -1.0);
			}
			if (process!= null){
				destroy(process);
			}
			updateAllResultSets();
			return false;
		}
	}

	/**
	 * Writes the parsed values and turns the deltas into rates per unit of timeSinceLastTest
	 * (inherited): e.g. 30 connections over 60 gives 0.5, and 2048 bytes over 60 gives 2.0 KB /
	 * 60, about 0.033.
	 */
	private void computeResults()
	{
		addValueToResultSet(index, availabilityIndex, availability);
		addValueToResultSet(index, tcpAvailabilityIndex, tcp_availability);
		addValueToResultSet(index, responseTimeIndex, respTime );
		addValueToResultSet(index, curConnsIndex, cur_conn);
		// A zero or negative interval gives -1 rates instead of dividing by it.
		if(timeSinceLastTest > 0.0) {
			if( num_conn < 0)
				addValueToResultSet(index, this.connRateIndex, -1.0);
			else
				addValueToResultSet(index, this.connRateIndex, num_conn/timeSinceLastTest);
			if( byt_sent < 0)
				addValueToResultSet(index, this.kbyteRateIndex, -1.0);
			else
				addValueToResultSet(index, this.kbyteRateIndex, (byt_sent/1024.0)/timeSinceLastTest);
		}
		else {
			addValueToResultSet(index, this.connRateIndex, -1.0);
			addValueToResultSet(index, this.kbyteRateIndex, -1.0);
		}
		// Written as it stands; it is -1 after a failed run until a monitor run has both counters
		// nonzero.
		addValueToResultSet(index, this.opsValueIndex, ops_value);
		updateAllResultSets();
	}

}
