/*
 * Polls a block of SNMP counters from one server and turns each pair of total and failed counts
 * into a measure of three values: successful, total, failed. The constructor reads the SNMP port,
 * version and community from the test parameters. computeMeasures runs one walk, then scans the
 * inherited lhs suffix array alongside its parallel rhs value array. It keeps the last total seen
 * and adds a measure whenever a failed count follows it.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class ESKMServerReqTest extends EgSnmpGenericTest {

	public ESKMServerReqTest(String[] args) {

		super(args);
		snmpPortNo  = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community   = getValueForParam("snmpCommunity");
        // Each measure added below carries exactly three values, in the order successful, total,
        // failed.
        setMeasureCount(3);
    }


	public void computeMeasures(Hashtable htable) {

		// Both counts start at -5, so a failed count that arrives before any total fails the
		// negative check and is not reported.
		double totalKeys = -5;
		double failedKeys = -5;

		// A failed walk or an empty result ends the pass with no measures added.
		if (!runSnmpCmdForOid(eskmServerReqBaseOid)) return;	
        if (lhs==null || lhs.length==0) return;
		// Only the first group fills this list; each later group builds its own list before adding
		// it.
		ArrayList mylist = new ArrayList();
		for (int i=0;i<lhs.length;i++) {
			// A group is picked by the suffix part before the first dot. Within it, the .3 entry
			// is read as the total and the .4 entry as the failed count, so the walk must yield
			// the .3 row before the .4 row for a measure to be produced.
			if (lhs[i].startsWith("2.")) {
				
				if (lhs[i].startsWith("2.3")) {
					totalKeys = Double.parseDouble(rhs[i]);		
				} else if (lhs[i].startsWith("2.4")) {
					
					failedKeys = Double.parseDouble(rhs[i]);
					
					// A negative count, whether from the -5 start value or from the agent, skips
					// this group without adding a measure.
					if (totalKeys<0 || failedKeys < 0) continue;
					// The first value is the total less the failed count, so 10 and 2 give 8, 10, 2.
					double successful = totalKeys - failedKeys;
					mylist.add(new Double (successful));
					mylist.add(new Double(totalKeys));
					mylist.add(new Double(failedKeys));
					addNewMeasure("Key Generate", mylist);

				}
			} else if (lhs[i].startsWith("6.")) {
				
				// The remaining groups repeat the same pattern under their own labels; for example
				// 6.3 = 20 and 6.4 = 5 add Key Import with 15, 20, 5.
				if (lhs[i].startsWith("6.3")) {
					totalKeys = Double.parseDouble(rhs[i]);										
				} else if (lhs[i].startsWith("6.4")) {
					failedKeys = Double.parseDouble(rhs[i]);
					if (totalKeys<0 || failedKeys < 0) continue;
					double successful = totalKeys- failedKeys;
					mylist =  new ArrayList();
					mylist.add(new Double (successful));
					mylist.add(new Double (totalKeys));
					mylist.add(new Double (failedKeys));
					addNewMeasure("Key Import", mylist);

				}
			} else if (lhs[i].startsWith("7.")) {
				
				if (lhs[i].startsWith("7.3")) {
					totalKeys = Double.parseDouble(rhs[i]);										
				} else if (lhs[i].startsWith("7.4")) {
					failedKeys = Double.parseDouble(rhs[i]);
					if (totalKeys<0 || failedKeys < 0) continue;
					double successful = totalKeys - failedKeys;
					mylist = new ArrayList();
					mylist.add(new Double (successful));
					mylist.add(new Double (totalKeys));
					mylist.add(new Double (failedKeys));
					addNewMeasure("Key Export", mylist);



				}
			} else if (lhs[i].startsWith("10.")) {
				
				if (lhs[i].startsWith("10.3")) {
					totalKeys = Double.parseDouble(rhs[i]);										
				} else if (lhs[i].startsWith("10.4")) {
					failedKeys = Double.parseDouble(rhs[i]);
					if (totalKeys<0 || failedKeys < 0) continue;
					double successful = totalKeys - failedKeys;
					mylist = new ArrayList();
					mylist.add(new Double (successful)); 
					mylist.add(new Double (totalKeys)); 
					mylist.add(new Double (failedKeys));
					addNewMeasure("Authentication", mylist); 

				}
			} else if (lhs[i].startsWith("11.")) {
				
				if (lhs[i].startsWith("11.3")) {
					totalKeys = Double.parseDouble(rhs[i]);										
				} else if (lhs[i].startsWith("11.4")) {
					failedKeys = Double.parseDouble(rhs[i]);
					if (totalKeys<0 || failedKeys < 0) continue;
					double successful = totalKeys - failedKeys;
					mylist = new ArrayList();
					mylist.add(new Double (successful));	 
					mylist.add(new Double (totalKeys));	 
					mylist.add(new Double (failedKeys));
					addNewMeasure("Key Modify", mylist);

				}
			} else if (lhs[i].startsWith("12.")) {

				if (lhs[i].startsWith("12.3")) {
					totalKeys = Double.parseDouble(rhs[i]);										
				} else if (lhs[i].startsWith("12.4")) {
					failedKeys = Double.parseDouble(rhs[i]);
					if (totalKeys<0 || failedKeys < 0) continue;
					double successful = totalKeys - failedKeys;
					mylist = new ArrayList();
					mylist.add(new Double (successful));	 
					mylist.add(new Double (totalKeys));	 
					mylist.add(new Double (failedKeys));
					addNewMeasure("Key Clone", mylist); 
					// The clone and certificate-export measures are also printed to standard
					// output.
					System.out.println("measureList ::" + mylist);
				}
			} else if (lhs[i].startsWith("13.")) {
				
				if (lhs[i].startsWith("13.3")) {
					totalKeys = Double.parseDouble(rhs[i]);	
				} else if (lhs[i].startsWith("13.4")) {
					failedKeys = Double.parseDouble(rhs[i]);
					if (totalKeys<0 || failedKeys < 0) continue;
					double successful = totalKeys - failedKeys;
					mylist = new ArrayList();
					mylist.add(new Double (successful));	 
					mylist.add(new Double (totalKeys));	 
					mylist.add(new Double (failedKeys));
					addNewMeasure("Certificate Export", mylist); 
					System.out.println("measureList ::" + mylist);
				}
			}
		}		
		
		
	}
	
	/**
	 * Runs one polling pass with a hard-coded argument array, in the same -name value form the
	 * constructor's parameter lookups read.
	 */
	public static void main(String[] args) {
		String[] argArr = {"-host","192.168.8.247","-port","NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
		ESKMServerReqTest obj = new ESKMServerReqTest(argArr);
		Hashtable allMeasures = new Hashtable();

		obj.computeMeasures(allMeasures);
	} 

    /**
     * Root of the walk run by computeMeasures; the group prefixes tested there are matched against
     * the lhs entries this walk yields.
     */
    private static String eskmServerReqBaseOid = ".1.3.6.1.4.1.11.13.1.3.3";


}
