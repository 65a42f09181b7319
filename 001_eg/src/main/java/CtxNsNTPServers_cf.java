/*
 * Turns each entry of the NTP-server table kept under this test's reportingName into five strings
 * and reports them as one measure row under the entry's key. collectMetrics is called before
 * ntpServersHash is read. Any exception during the pass sets configError and skips the remaining
 * entries.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNTPServers_cf extends CtxNsConfigTestBase{

	public CtxNsNTPServers_cf(String args[]){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params){
		try{
			// Collect Metrics
			collectMetrics();
			
			// Get NTPServer Info
			Hashtable c_ntpServersHash = null;
			// A missing reportingName or an empty table returns without reporting any measure.
			if(ntpServersHash != null && ntpServersHash.containsKey(reportingName)) c_ntpServersHash = (Hashtable) ntpServersHash.get(reportingName);
			if(c_ntpServersHash == null || c_ntpServersHash.size() == 0)
				return;
			
			// Traverse all NTP Servers
			Enumeration enumeration = c_ntpServersHash.keys();
			while(enumeration.hasMoreElements()){
				String key = (String)enumeration.nextElement();
				ArrayList aList = (ArrayList)c_ntpServersHash.get(key);
				// Entries shorter than 5 elements are skipped. An element of the wrong type throws
				// ClassCastException, which ends in the catch below.
				if(aList != null && aList.size() >= 5){
					Long peer = (Long)aList.get(0);
					Long poll = (Long)aList.get(1);
					String ipAddress = (String)aList.get(2);
					String referenceId = (String)aList.get(3);
					Long xleave = (Long)aList.get(4);
					
					// Get Validation Data
					String peer_str = "-";
					// A null value maps to -5, so null and every negative value both become "-".
					// For example, 64 gives "64", 0 gives "0" and -1 gives "-"; poll and xleave
					// follow the same rule.
					long peerVal = (peer != null) ? peer.longValue():-5;
					if(peerVal>=0){
						peer_str = peerVal+"";
					}
					
					String poll_str = "-";
					long pollVal = (poll != null) ? poll.longValue():-5;
					if(pollVal>=0){
						poll_str = pollVal+"";
					}
					
					String ipAddress_str = "-";
					if(ipAddress != null && ipAddress.length()>0){
						ipAddress_str = ipAddress;
					}
					
					String referenceId_str = "-";
					if(referenceId != null && referenceId.length()>0){
						referenceId_str = referenceId;
					}
					
					String xleave_str = "-";
					long xleaveVal = (xleave != null) ? xleave.longValue():-5;
					if(xleaveVal>=0){
						xleave_str = xleaveVal+"";
					}
					
					ArrayList data_list = new ArrayList();
					data_list.add(peer_str);
					data_list.add(poll_str);
					data_list.add(ipAddress_str);
					data_list.add(referenceId_str);
					data_list.add(xleave_str);
					addNewMeasure(key,data_list);
				}
			}
		}catch(Exception e){
			configError = true;
		}
	}
	
	/**
	 * Runs a single pass with an empty parameter table.
	 */
	public static void main(String args[]){
		new CtxNsNTPServers_cf(args).computeMeasures(new Hashtable());
	}
}
