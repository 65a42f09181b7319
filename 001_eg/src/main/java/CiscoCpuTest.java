/*
 * Collects CPU utilisation over SNMP from either of two utilisation OIDs and remembers which one
 * answered. The constructor picks the starting OID from the isCiscoNewOid setting in eg_tests.ini.
 * Each executeTest pass tries that OID first and falls back to the other, setting useNewValue and
 * useOldValue so the next pass starts with the one that worked. On the new OID, discoverCpus
 * builds the indexToName map so several CPUs are reported as separate info rows. Values are read
 * from the inherited lhs (row index) and rhs (value) arrays after each SNMP call.
 */
import com.eg.IniFile;

import java.util.Hashtable;

public class CiscoCpuTest extends EgSnmpTest {

	private static String oldCiscoCpuUtiloid  = ".1.3.6.1.4.1.9.2.1.57";
	private static String newCiscoCpuUtiloid  = ".1.3.6.1.4.1.9.9.109.1.1.1.1.4";
	private static String indexOid            = ".1.3.6.1.4.1.9.9.109.1.1.1.1.2";
	private static String nameOid             = ".1.3.6.1.2.1.47.1.1.1.1.7";
	private boolean     useOldValue           = false;
	private boolean     useNewValue           = false;
	private boolean     res                   = false;
	private int         count                 = 0;
	private int         numCpus               = 0;
	private int         discCount             = 4;
	/**
	 * Maps a CPU table row index, as found in lhs of the new utilisation OID, to a cleaned entity
	 * name; discoverCpus replaces it on each discovery.
	 */
	private Hashtable   indexToName           = new Hashtable(); 
	private static int  ciscoCpuIndex         = 0;
	
	private boolean     isNewCisco            = false;


	/**
	 * Runs one pass, then prints errorMsg and the lhs/rhs pairs left by the last SNMP call.
	 */
	public static void main(String[] argv) {

		CiscoCpuTest test = new CiscoCpuTest(argv);
		test.executeTest();

		System.out.println(test.errorMsg);

		for(int i=0; i<test.lhs.length; i++) {
			System.out.println("lhs " + test.lhs[i]);
			System.out.println("rhs " + test.rhs[i]);
		}


	}

	public CiscoCpuTest(String[] argv) {
		super(argv);
		numOutputFields = 1;
		// check if the eg_tests.ini file has isCiscoNewOid flag
		String VAR_ISCISCONEWOID = "isCiscoNewOid", AGENT_SETTINGS = "AGENT_SETTINGS";

		IniFile configfile  = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		
		
		// Only yes, y or true, in any case, selects the new OID; a missing, empty or other value
		// leaves isNewCisco false, so the old OID is tried first.
		String res = configfile.getValue(AGENT_SETTINGS, VAR_ISCISCONEWOID);
		if (res != null && !res.equalsIgnoreCase("")) {
			if (res.equalsIgnoreCase("yes") || res.equalsIgnoreCase("y") || res.equalsIgnoreCase("true") ){
				isNewCisco = true;
			} else {
				isNewCisco = false;	
			}
		}
		if (isNewCisco) {
			useNewValue = true;
		} else {
			useOldValue = true;
		}
	}



	public boolean executeTest() {

		initTest();

		String info = siteName + siteAndInfoSeparator + infoFieldSeparator;

		try {

			// Also taken when both flags are false, as after a double failure or an exception, so
			// recovery starts with the new OID.
			if (useNewValue || !useOldValue) {

				// count 0 triggers discovery and count wraps at discCount (4), so passes 1, 5, 9
				// and so on rediscover the CPUs.
				if (count == 0) {
					discoverCpus();
				}
				count++;
				if (count == discCount) {
					count = 0;
				}

				res = runSnmpCmdForOid(newCiscoCpuUtiloid);
				if (res && rhs.length >= 1) {
					useNewValue = true;
					useOldValue = false;
					// With zero or one CPU discovered, the first row is reported under the bare
					// info string; with more, each row gets its name from indexToName and rows
					// with no known name are skipped.
					if (numCpus <= 1) {
						addValueToResultSet(info, ciscoCpuIndex, Double.parseDouble(rhs[0]) );
					} else {
						for (int i=0; i<rhs.length; i++) {
							String cpuName = (String) indexToName.get(lhs[i]);
							if (cpuName != null) {

								addValueToResultSet(info + cpuName, ciscoCpuIndex, Double.parseDouble(rhs[i]));
							}
						}
					}

					updateAllResultSets(true);
					return true;
				} else {
					useNewValue = false;
					res = runSnmpCmdForOid(oldCiscoCpuUtiloid);
					if (res && rhs.length >= 1) {
						// Resetting count makes the next new-OID attempt rediscover the CPUs
						// first.
						count                      = 0;
						useOldValue                = true;
						addValueToResultSet(info, ciscoCpuIndex, Double.parseDouble(rhs[0]) );
						updateAllResultSets();

						return true;

					} else {
						useOldValue = false;
						updateAllResultSets(true);
						errorMsg = new String(" Failed to get results while executing CiscoCpuTest for OID " + newCiscoCpuUtiloid);
						return false;
					}
				}
			} else {
				res = runSnmpCmdForOid(oldCiscoCpuUtiloid);
				if (res && rhs.length >= 1) {
					count                      = 0;
					useOldValue                = true;
					useNewValue                = false;
					addValueToResultSet(info, ciscoCpuIndex, Double.parseDouble(rhs[0]) );

					updateAllResultSets();
					return true;
				} else {
					useOldValue = false;

					if (count == 0) {
						discoverCpus();
					}
					count++;
					if (count == discCount) {
						count = 0;
					}

					res = runSnmpCmdForOid(newCiscoCpuUtiloid);
					if (res && rhs.length >= 1) {
						useNewValue = true;
						if (numCpus <= 1) {
							addValueToResultSet(info, ciscoCpuIndex , Double.parseDouble(rhs[0]) );
						} else {
							for (int i=0; i<rhs.length; i++) {
								String cpuName = (String) indexToName.get(lhs[i]);
								if (cpuName != null) {
									addValueToResultSet(info + cpuName, ciscoCpuIndex , Double.parseDouble(rhs[i]));
								}
							}
						}
						
						updateAllResultSets(true);
						return true;
					} else {
						useNewValue = false;
						updateAllResultSets(true);
						errorMsg = new String(" Failed to get results while executing CiscoCpuTest " + newCiscoCpuUtiloid);
						return false;
					}
				}
			}

		} catch (Exception e) {
			// Any failure, such as a non-numeric value reaching Double.parseDouble, clears both
			// flags and count, so the next pass rediscovers and starts with the new OID.
			updateAllResultSets();
			count       = 0;
			useNewValue = false;
			useOldValue = false;
			errorMsg    = new String(" Cannot execute CiscoCpuTest ");
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * A name is kept only when its entity index appears as a value in the CPU index table; e.g.
	 * index row 1 holding 22 and name row 22 holding "cpu A" give indexToName 1 → cpu A.
	 */
	private void discoverCpus() {

		res = runSnmpCmdForOid(indexOid);
		if (res && rhs.length >= 1) {
			numCpus     = rhs.length;
			indexToName = new Hashtable();	
			if (numCpus > 1) {
				// map each CPU's physical entity index to its CPU table index
				Hashtable indexToDesc = new Hashtable();	
				for(int i=0; i<rhs.length; i++) {
					indexToDesc.put(rhs[i], lhs[i]);
				}

				res = runSnmpCmdForOid(nameOid);

				Hashtable nameToIndex = new Hashtable();	

				if (res && rhs != null && rhs.length > 0) {

					for(int i=0; i<rhs.length; i++) {
						String indexStr = (String) indexToDesc.get(lhs[i]);
						if (indexStr != null) {

							// Quotes become spaces and each trim strips them from the ends; double
							// quotes go first, so a value wrapped as "'x'" ends as x.
							rhs[i] = rhs[i].replace('"', ' ');
							rhs[i] = rhs[i].trim();
							rhs[i] = rhs[i].replace('\'', ' ');
							rhs[i] = rhs[i].trim();

							indexToName.put(indexStr, rhs[i]);

						}
					}
				}
			}

		} else {
			// A failed index query keeps the previous numCpus and indexToName but forces a retry
			// on the next new-OID pass.
			count = 0;
		}

	}

}
