/**
 * Reads four Domino database-cache counters over SNMP and reports current entries, maximum entries
 * and hit ratio. The constructor requires -host and accepts -port, -snmpPort and -snmpCommunity
 * pairs. getMeasure keeps the last value returned for an OID, or -1 if none came back. The hit
 * ratio is 100 times hits over initial database opens, so 45 over 60 gives 75. Zero opens gives
 * 100, and any negative result becomes -1. A negative timeSinceLastTest reports all three measures
 * as -1.
 */
public class DominoDbTest extends EgSnmpTest {
	
	public final static boolean verbose = false;
	private static int cacheCurrEntriesIndex = 0;
	private static int cacheMaxEntriesIndex = 1;
	private static int cacheHitRatioIndex = 2;
	private long cacheCurrEntries = -1;
	private double cacheHitRatio = 0.0;
	private long cacheLookups = -1;
	private long cacheMaxEntries = -1;
	private long cacheInitialDbOpens = 0;
	private long cacheHits = 0;
	private static String cacheCurrEntriesOid = ".1.3.6.1.4.1.334.72.1.1.10.15";
	private static String cacheInitialDbOpensOid = ".1.3.6.1.4.1.334.72.1.1.10.18";
	private static String cacheHitsOid = ".1.3.6.1.4.1.334.72.1.1.10.17";
	private static String cacheMaxEntriesOid = ".1.3.6.1.4.1.334.72.1.1.10.20";

	public DominoDbTest(String[] args) {
		super(args);

		numOutputFields = 3;

		// Parsing Arguments
		if (args.length < 2 || !args[0].equalsIgnoreCase("-host")){
			System.err.println("Usage: DominoDbTest -host <targetHost> -port <port>" +
					"-snmpPort <snmpPort> -snmpCommunity <community>");
			System.exit(-1);
		}

		targetHost = new String(args[1]);

		if (args.length > 2){
			// Parse additional options.
			for (int loop = 2; loop < args.length; loop++){

				if (args[loop].equalsIgnoreCase("-port")){
					loop++;
					if (loop < args.length){
						portNo = new String(args[loop]);
					} else {
						System.err.println("Usage: DominoDbTest -host <targetHost> -port <port>" +
								"-snmpPort <snmpPort> -snmpCommunity <community>");
						return;		
					}
				}
				else if (args[loop].equalsIgnoreCase("-snmpPort")){
					loop++;
					if (loop < args.length){
						snmpPortNo = new String(args[loop]);
					} else {
						System.err.println("Usage: DominoDbTest -host <targetHost> -port <port>" +
								"-snmpPort <snmpPort> -snmpCommunity <community>");
						return;		
					}
				}
				else if (args[loop].equalsIgnoreCase("-snmpCommunity")){
					loop++;
					if (loop < args.length){
						community = new String(args[loop]);
					} else {
						System.err.println("Usage: DominoDbTest -host <targetHost> -port <port>" +
								"-snmpPort <snmpPort> -snmpCommunity <community>");
						return;		
					}				
				}
			}
		}
	}

	public static void main(String[] args){
		
		String [] parameters = {"-host", "192.168.10.40", "-snmpPort","161","-port","25",
		"-snmpCommunity", "public"};

		DominoDbTest t = new DominoDbTest(parameters);

		try{
			for (int i=0; i<2; i++){
				/*
				 * Invoking executeTest to run the test
				 */
				t.executeTest();
				Thread.sleep(5*1000);
			}
		} catch (Exception e){
			e.printStackTrace();
		}

	}


	public boolean executeTest(){

		initTest();

		// Setup index for identification of test
		String baseIndex = siteName+siteAndInfoSeparator+infoFieldSeparator;

		cacheCurrEntries = this.getMeasure(cacheCurrEntriesOid);
		cacheHits = this.getMeasure(cacheHitsOid);
		cacheInitialDbOpens = this.getMeasure(cacheInitialDbOpensOid);
		cacheMaxEntries = this.getMeasure(cacheMaxEntriesOid);

		if (cacheInitialDbOpens > 0){
			cacheHitRatio = 100 * (1.0 * cacheHits / cacheInitialDbOpens);
		} else if (cacheInitialDbOpens == 0)
			cacheHitRatio = 100;
		else
			cacheHitRatio = -1.0;

		cacheHitRatio = (cacheHitRatio >= 0.0) ? cacheHitRatio : -1.0;

		// Negative time since the last test: report unavailable values.
		if (timeSinceLastTest < 0){
			addValueToResultSet (baseIndex, cacheCurrEntriesIndex, -1.0);
			addValueToResultSet (baseIndex, cacheHitRatioIndex, -1.0);
			addValueToResultSet (baseIndex, cacheMaxEntriesIndex, -1.0);

			// Update all result sets with the result sent by targetHost
			updateAllResultSets();

		} else {
			addValueToResultSet (baseIndex, cacheCurrEntriesIndex, cacheCurrEntries);
			addValueToResultSet (baseIndex, cacheHitRatioIndex, cacheHitRatio);
			addValueToResultSet (baseIndex, cacheMaxEntriesIndex, cacheMaxEntries);

			if (verbose)
				System.out.println("The currently open database instance cache" +
						" entries are: " + baseIndex + "  " +
						cacheCurrEntries + " " +  cacheHitRatio);

			// Update all result sets with the result sent by targetHost
			updateAllResultSets();
		}

		return true;
	}

	private long getMeasure (String whatToLookFor){

		String rhsVal = null;
		long ret = -1;
		if (runSnmpCmdForOid(whatToLookFor)) {
			for (int i=0; i<lhs.length; i++) {
				rhsVal = rhs[i];
			}
		}

		if (rhsVal != null) {
			ret = Long.parseLong(rhsVal);
		}

		return ret;
	}
}
