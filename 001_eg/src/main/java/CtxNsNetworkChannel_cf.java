/*
 * Reports one measure row per network channel found in the table kept under this test's
 * reportingName. collectMetrics is called before networkChannelsHash is read. Each 14-element list
 * is normalised to 14 strings: the Long elements go through getLongAsString, and null or empty
 * String elements become "-". A missing table and any exception both print a diagnostic, and an
 * exception also sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsNetworkChannel_cf extends CtxNsConfigTestBase{

	public CtxNsNetworkChannel_cf(String args[]){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params){
		try{
			// Collect Metrics
			collectMetrics();
			
			// Get Network Channel Info
			Hashtable c_channelsHash = null;
			if(networkChannelsHash != null && networkChannelsHash.containsKey(reportingName)) c_channelsHash = (Hashtable) networkChannelsHash.get(reportingName);
			// An empty table counts as a normal return here; configError is left untouched.
			if(c_channelsHash == null || c_channelsHash.size() == 0){
				System.out.println("["+entity+"] channelsHash is null or channelsHash Size is zero, So return!");
				return;
			}
			
			// Traverse all Network Channels
			Enumeration enumeration = c_channelsHash.keys();
			while(enumeration.hasMoreElements()){
				String channelId = (String)enumeration.nextElement();
				ArrayList aList = (ArrayList)c_channelsHash.get(channelId);
				// Entries shorter than 14 elements are skipped; elements past index 13 are
				// ignored.
				if(aList != null && aList.size() >= 14){
					// Parse Data
					String admin = (String)aList.get(0);
					String oper = (String)aList.get(1);
					String ha = (String)aList.get(2);
					String dynamic = (String)aList.get(3);
					String transport = (String)aList.get(4);
					String eng = (String)aList.get(5);
					// Indices 6, 8, 9 and 10 must be Long or null, and the rest must be String. A
					// wrong type throws ClassCastException, which sets configError and stops the
					// loop.
					String addr = getLongAsString((Long)aList.get(6));
					String encrypt = (String)aList.get(7);
					String rxbytes = getLongAsString((Long)aList.get(8));
					String rxpackets = getLongAsString((Long)aList.get(9));
					String rxerr = getLongAsString((Long)aList.get(10));
					String rxbps = (String)aList.get(11);
					String txbps = (String)aList.get(12);
					String utilpcnt = (String)aList.get(13);
					
					// Get Validation Data
					if(admin==null || admin.length()==0) admin = "-";
					if(oper==null || oper.length()==0) oper = "-";
					if(ha==null || ha.length()==0) ha = "-";
					if(dynamic==null || dynamic.length()==0) dynamic = "-";
					if(transport==null || transport.length()==0) transport = "-";
					if(eng==null || eng.length()==0) eng = "-";
					if(encrypt==null || encrypt.length()==0) encrypt = "-";
					if(rxbps==null || rxbps.length()==0) rxbps = "-";
					if(txbps==null || txbps.length()==0) txbps = "-";
					if(utilpcnt==null || utilpcnt.length()==0) utilpcnt = "-";
					
					// The values are added in the same order they were read from aList, so the
					// row's columns line up with the source positions 0 to 13.
					ArrayList data_list = new ArrayList();
					data_list.add(admin);
					data_list.add(oper);
					data_list.add(ha);
					data_list.add(dynamic);
					data_list.add(transport);
					data_list.add(eng);
					data_list.add(addr);
					data_list.add(encrypt);
					data_list.add(rxbytes);
					data_list.add(rxpackets);
					data_list.add(rxerr);
					data_list.add(rxbps);
					data_list.add(txbps);
					data_list.add(utilpcnt);
					addNewMeasure(channelId,data_list);
				}
			}
		}catch(Exception e){
			System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+e);
			configError = true;
		}
	}
	
	/**
	 * A null value maps to -5, so null and negative values both give "-". For example, 0 gives "0"
	 * and 1500 gives "1500".
	 */
	private String getLongAsString(Long l){
		String value = "-";
		try{
			long tempValue = (l != null) ? l.longValue():-5;
			if(tempValue >= 0){
				value = tempValue+"";
			}
		}catch(Exception e){
			System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n"+e);
		}
		return value;
	}
	
	/**
	 * Runs a single pass with an empty parameter table.
	 */
	public static void main(String args[]){
		new CtxNsNetworkChannel_cf(args).computeMeasures(new Hashtable());
	}
}
