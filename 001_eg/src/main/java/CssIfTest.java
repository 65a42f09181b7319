import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads scalar interface counters into one list; the first five are reported as deltas, the last
 * two raw.
 */
class CssIfTest extends EgSnmpGenericTest {	
	
	private ArrayList previousList = new ArrayList();
	private ArrayList currentList = new ArrayList();
	private static String oid = ".1.3.6.1.4.1.9.9.368.1.9.1";
	private static int numMeasures = 7;

	
	public CssIfTest(String[] args) {
		super( args );
		setMeasureCount( numMeasures );
	}
	
	/**
	 * Only currentList is dropped; previousList still holds the last baseline.
	 */
	public void freeTest(){
		currentList = new ArrayList();
	}
	
	private double getValue(int i) {
		double value = -1;
		try {
			value = Double.parseDouble(rhs[i]);
			}catch(Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public void computeMeasures(Hashtable arguments){
		if(!runSnmpCmdForOid(oid)) {
			return;
		}
		
		// Cleared before the empty check; previousList is left as it was if the walk is empty.
		currentList = new ArrayList();
		
		if((lhs == null) || (lhs.length == 0)) {
			return;
		}
		
		// A counter missing from the walk stays 0, and getValue gives -1 for one that does not
		// parse.
		double l_pkt_icmpechorequest = 0;  //Packets ICMP request sent on this interface.
		double l_pkts_icmpechoreplies = 0;  //Packets ICMP echo replies received on this interface.
		double l_pkts_directedicmpmessages = 0;  //Packets received by this port directed to this CSS
		double l_pkts_rejected_ipbadip = 0;  //Packets rejected by this port because of an invalid IP Address
		double l_pkts_rejected_ipoptions = 0;  //Packets rejected by this port because a reserved IP option was set.
		double l_appliedaclpkts = 0;  //Access Voilation by ACL protection.
		double l_deniedtcpconpkts = 0;  //Denied TCP connections due to ACL protection.

		
		
		for (int i = 0; i < lhs.length; i++)
		{
			// The last matching lhs entry for a column wins, since each one overwrites the
			// variable.
			if (lhs[i].startsWith("9.")) {
				l_pkt_icmpechorequest = getValue(i);
			} 
			else if (lhs[i].startsWith("11.")) {
				l_pkts_icmpechoreplies = getValue(i);
			} 
			else if (lhs[i].startsWith("13.")) {
				l_pkts_directedicmpmessages = getValue(i);
			} 
			else if (lhs[i].startsWith("15.")) {
				l_pkts_rejected_ipbadip = getValue(i);
			} 
			else if (lhs[i].startsWith("16.")) {
				l_pkts_rejected_ipoptions = getValue(i);
			} 
			else if (lhs[i].startsWith("19.")) {
				l_appliedaclpkts = getValue(i);
			} 
			else if (lhs[i].startsWith("30.")) {
				l_deniedtcpconpkts = getValue(i);
			}
			
		}
		
		// The first poll only records a baseline, so nothing is reported until the second poll.
		if (previousList != null && previousList.size() > 0){
			
			ArrayList measurements = new ArrayList();

			//Clear cuurent list
			currentList = new ArrayList();
			
			double currentMeasure[] = { 0, 0, 0, 0, 0, 0, 0}; //7
			double previousMeasure[] = { 0, 0, 0, 0, 0 }; //5
			
			//Add current data values into list
			currentList.add(new Double(l_pkt_icmpechorequest));
			currentList.add(new Double(l_pkts_icmpechoreplies));
			currentList.add(new Double(l_pkts_directedicmpmessages));
			currentList.add(new Double(l_pkts_rejected_ipbadip));
			currentList.add(new Double(l_pkts_rejected_ipoptions));
			currentList.add(new Double(l_appliedaclpkts));
			currentList.add(new Double(l_deniedtcpconpkts));
			
			//Retrieve old values int array
			previousMeasure[0] = ((Double)previousList.get(0)).doubleValue();
			previousMeasure[1] = ((Double)previousList.get(1)).doubleValue();
			previousMeasure[2] = ((Double)previousList.get(2)).doubleValue();
			previousMeasure[3] = ((Double)previousList.get(3)).doubleValue();
			previousMeasure[4] = ((Double)previousList.get(4)).doubleValue();

			
			// E.g. 120 - 100 = 20 echo requests since the previous poll; a counter reset gives a
			// negative value.
			double pktICMPEchoRequest = l_pkt_icmpechorequest - previousMeasure[0];
			double pktICMPEchoReplies = l_pkts_icmpechoreplies - previousMeasure[1];
			double pktICMPMessages = l_pkts_directedicmpmessages - previousMeasure[2];
			double pktBadIP = l_pkts_rejected_ipbadip - previousMeasure[3];
			double pktReservedIP = l_pkts_rejected_ipoptions - previousMeasure[4];
			
			
			//Add collected measurements into result list
			measurements.add(new Double(pktICMPEchoRequest));
			measurements.add(new Double(pktICMPEchoReplies));
			measurements.add(new Double(pktICMPMessages));
			measurements.add(new Double(pktBadIP));
			measurements.add(new Double(pktReservedIP));
			// The two ACL counters are reported as raw totals, not deltas.
			measurements.add(new Double(l_appliedaclpkts));
			measurements.add(new Double(l_deniedtcpconpkts));
			
			//Add measurements to internal list list
			addNewMeasure(measurements);
			
		} else {
			//Only add current data list to be used in next cycles	(discard current list - no initial measurements collected)
			currentList.add(new Double(l_pkt_icmpechorequest));
			currentList.add(new Double(l_pkts_icmpechoreplies));
			currentList.add(new Double(l_pkts_directedicmpmessages));
			currentList.add(new Double(l_pkts_rejected_ipbadip));
			currentList.add(new Double(l_pkts_rejected_ipoptions));
			currentList.add(new Double(l_appliedaclpkts));
			currentList.add(new Double(l_deniedtcpconpkts));			
		}
		
		//Copy prev list info newest current data list info
		previousList = (ArrayList)currentList.clone();

		
	}
	
	public static void main(String[] args) {
		
		Hashtable ht = new Hashtable();
		
		CssIfTest test = new CssIfTest(args);
		test.computeMeasures(ht);
			
	}
	
}
