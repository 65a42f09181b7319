/*
 * Collects one row of ten text measures describing a device's software and hardware over SNMP. The
 * constructor parses -host, -port, -snmpPort and -snmpCommunity from argv. computeMeasures then
 * reads each OID through getMeasure, cleans the firmware and runtime text and converts the memory
 * size to megabytes. The row is added only when at least one column is not "-".
 */
import com.eg.EgUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CiscoHWDetails_cf extends  EgSnmpGenericTest {

	public CiscoHWDetails_cf(String[] argv) {
			super(argv);

			setMeasureCount(10);

		// The first two arguments must be -host and its value, or usage is printed and the JVM
		// exits with -1; the remaining flags may come in any order and unknown ones are ignored.
		if (argv.length < 2 || ! argv[0].equalsIgnoreCase("-host")) {
			System.err.println("Usage: DominoMemTest -host <targetHost> -port <port>" +
					   "-snmpPort <snmpPort> -snmpCommunity <community>");
			System.exit(-1);
		}

		targetHost = new String(argv[1]);
		int i = 2;

		if (argv.length > 2) {
			for (i = 2; i < argv.length; i++) {
					  if (argv[i].equalsIgnoreCase("-port")) {
							   i++;
							   // A flag with no value after it prints usage and returns from the
							   // constructor, so later flags stay unset.
							   if (i >= argv.length) {
									 System.err.println("Usage: DominoMemTest -host <targetHost> -port <port>" +
											"-snmpPort <snmpPort> -snmpCommunity <community>");
								       return;
										}
							   portNo = new String(argv[i]);
						       } else if (argv[i].equalsIgnoreCase("-snmpPort")) {
						      i++;
							  if (i >= argv.length) {
									System.err.println("Usage: DominoMemTest -host <targetHost> -port <port>" +
										   "-snmpPort <snmpPort> -snmpCommunity <community>");
										       return;
								}
							  snmpPortNo = new String(argv[i]);
						} else if (argv[i].equalsIgnoreCase("-snmpCommunity")) {
							  i++;
							  if (i >= argv.length) {
									System.err.println("Usage: DominoMemTest -host <targetHost> -port <port>" +
										 	   "-snmpPort <snmpPort> -snmpCommunity <community>");
										return;
								}
							  community = new String(argv[i]);
					  }

			}
		}


	}

	public void computeMeasures(Hashtable params) {
		String version_oid = ".1.3.6.1.4.1.9.3.6.1"; // (1)
		String buildDate_oid = ".1.3.6.1.4.1.9.3.6.2"; // (2)
		String buildVersion_oid = ".1.3.6.1.4.1.9.3.6.3"; // (3)

		String firmware_oid = ".1.3.6.1.4.1.9.3.6.4"; // (4)
		String runtime_oid = ".1.3.6.1.4.1.9.3.6.5"; // (5)
		String memory_oid = ".1.3.6.1.4.1.9.3.6.6"; // (6)

		String cpuUsageOid_01 = ".1.3.6.1.4.1.9.3.6.12";
		String cpuUsageOid_02 = ".1.3.6.1.4.1.9.3.6.12";

		String memUsageOid_01 = ".1.3.6.1.4.1.9.3.6.11.1.3";
		String memUsageOid_02 = ".1.3.6.1.4.1.9.3.6.11.1.4";

		initTest();

		ArrayList nullList = new ArrayList();
		String version = null;
		String firmWare = null;


		// Columns are added in a fixed order, one per numbered OID, so each add must keep its
		// position.
		nullList.add(getMeasure(version_oid)); // (1)
		nullList.add(getMeasure(buildDate_oid)); // (2)
		nullList.add(getMeasure(buildVersion_oid)); //(3)
		version = getMeasure(firmware_oid); // (4)
		StringTokenizer tokens = new StringTokenizer(version, "\n");
		firmWare = "";
		while(tokens.hasMoreTokens()){
			firmWare = firmWare + tokens.nextToken().trim();
		}
		if(! "".equals(firmWare)){
			String falg = firmWare;
			int copyright = falg.indexOf("Copyright");
			if(copyright != -1){
				falg = falg.substring(0,copyright);
				firmWare = falg;
			}

		}

		nullList.add(firmWare); // (4)
		String runtime = getMeasure(runtime_oid); // (5)
		tokens = new StringTokenizer(runtime, "\n");
		String upTime= "";
		while(tokens.hasMoreTokens()){
			upTime = upTime + tokens.nextToken().trim();
		}
		if(! "".equals(upTime)){
			String falg = upTime;
			int copyright = falg.indexOf("Copyright");
			if(copyright != -1){
				falg = falg.substring(0,copyright);
				upTime = falg;
			}

		}
		nullList.add(upTime); // (5)
		String memorySize = getMeasure(memory_oid); // (6)

		try{
			// Bytes are shown as megabytes, e.g. 268435456 becomes 256.0 MB; an unparsable value
			// is stored as "-", keeping later columns in place.
			if("".equals(memorySize) || memorySize == null){
				nullList.add("-");
			}else{
				// getMeasure returns "-" rather than an empty string, so a missing size reaches
				// parseDouble and ends in the catch branch.
				double memSize = Double.parseDouble(memorySize.trim());
				memSize = memSize/(1024*1024);
				nullList.add(EgUtils.round(memSize, 2) +" MB");
			}
		}catch(Exception e){
			nullList.add("-");

		}
		// These four columns are stored as returned, with no conversion.
		nullList.add(getMeasure(cpuUsageOid_01)); // (7)
		nullList.add(getMeasure(cpuUsageOid_02)); // (8)
		nullList.add(getMeasure(memUsageOid_01)); // (9)
		nullList.add(getMeasure(memUsageOid_02)); // (10)


        // No entry is null, because getMeasure turns empty results into "-" and the text cleanups
        // keep that "-", so only a row made entirely of "-" is dropped.
        boolean notNull = false;
		for(int i = 0; i < nullList.size(); i++){
			String str = (String)nullList.get(i);
			if(! str.equals("-")){
				notNull = true;
				break;
			}

	}

		if(notNull){
			addNewMeasure(nullList);
		}




	}

	/**
	 * Keeps the value of the last returned row; a failed query, a null value or an empty string
	 * gives "-".
	 */
	private String    getMeasure (String oid) {

		String retValue = "";

		boolean retOid1 = runSnmpCmdForOid(oid );
		if (retOid1) {
			for(int i=0; i<lhs.length; i++) {
				retValue = rhs[i];
			}
		}

		if(retValue == null || retValue.length() == 0){
			retValue = "-";
			return retValue;
		} 

		return         retValue;
	}

	/**
	 * Runs one pass with fixed host, port and community arguments.
	 */
	public static void main(String[] argv) {

		String[] arg = {"-host", "192.168.10.253", "-port", "161",
						"-snmpPort", "161",
						"-snmpCommunity", "COMMUNITY_PLACEHOLDER"};

		CiscoHWDetails_cf test = new CiscoHWDetails_cf(arg);
		test.executeTest();
	}

}
