/*
 * Reads five columns of a flash device table over SNMP and reports one configuration row per
 * entry, named by the first column's value. computeMeasures loads every column into a table keyed
 * by the same lhs key, then walks the first table and joins the others by key. The size column is
 * converted from bytes to MB, and the numeric log flag becomes "yes" or "no". An empty first table
 * is logged once and ends the call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HPRFlashDevice_cf extends EgSnmpGenericTest {
	
	/**
	 * Keeps the "no data" message to one log entry for the life of this object.
	 */
	boolean isFirst=true;
	public HPRFlashDevice_cf(String[] args) {		
			super(args);
			this.setMeasureCount(5);
			this.setConfigInfoTestFlag(true);
			this.snmpPortNo=getValueForParam("snmpPort");
			this.snmpVersion=getValueForParam("snmpVersion");
			this.community=getValueForParam("snmpCommunity");
			isNewDynamicInfoTest=true;
	}
	
	@Override
	public void computeMeasures(Hashtable arg0) {
		try {

			Hashtable slot = getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.2.1.4");
			Hashtable size= getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.2.1.2");

			Hashtable errorCount = getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.2.1.5");
			Hashtable serialNumber= getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.2.1.6");
			Hashtable isEnforcedTemporalLog= getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.2.1.9");
			
			

			if (slot == null || slot.size() == 0) {
				if(isFirst){
					logToErrorFile("Info :", "HPRFlashDevice_cf error occured in getMeasure for targetHost:", this.targetHost);
					isFirst=false;
				}
				return ;
			}

			// Hashtable enumeration order is arbitrary, so rows are added in no fixed order.
			for (Enumeration locEnum = slot.keys(); locEnum.hasMoreElements();) {
				String key = (String) locEnum.nextElement();
				String slotid = (String) slot.get(key);
				String total_size = (String) size.get(key);
				// A missing size or a "-" placeholder is reported as "-".
				String new_size="-";
				// For example, "2097152" gives 2097152 / 1048576 = "2.0". Non-numeric size text
				// throws NumberFormatException, which the outer catch logs; that ends the loop,
				// and the rows already added are kept.
				if (total_size != null && !total_size.equals("-")) {
				double size1= Double.parseDouble(total_size);
				// bytes to MB
				new_size=String.valueOf(size1/(1048576));
				}
				String errror_count = (String) errorCount.get(key);
				String serial_number = (String) serialNumber.get(key);
				String log = (String) isEnforcedTemporalLog.get(key);
				String logesEnforced= "";
				
					// A value of 1 reads as "yes" and any other number as "no", while a missing or
					// "-" value leaves an empty string.
					if (log != null && !log.equals("-")) {
					double logval=Double.parseDouble(log);
					if(logval==1) logesEnforced="yes";
					else{
						logesEnforced="no";
					}
					}
				
				 

				ArrayList MeasureList = new ArrayList();
				MeasureList.add(new_size);
				// Error count and serial number are passed through as raw strings, so a missing
				// key adds null and an empty reply adds "-".
				MeasureList.add(errror_count);
				MeasureList.add(serial_number);
				MeasureList.add(logesEnforced);
				addNewMeasure(slotid,MeasureList);

			}
		} catch (Exception e) {
			logToErrorFile("Error :", "HPRFlashDevice_cf error occured in getMeasure for targetHost:", e.toString());
			e.printStackTrace();
		}

	}
	
	/**
	 * Maps each lhs key to its rhs value, storing "-" for a null or empty value so computeMeasures
	 * can test for that placeholder.
	 */
	public Hashtable getMeasures(String arg0) {
		boolean status = this.runSnmpCmdForOid(arg0);
		Hashtable	retHt = new Hashtable();
		String vTemp = "";
		String vmGuest = "";
		try {
			if(status){
				for (int i = 0; i < this.lhs.length; i++) {
						vmGuest = this.lhs[i];
						vTemp = this.rhs[i];
						if(vTemp != null && vTemp.length() > 0)
			  			retHt.put(vmGuest, vTemp);
						else
							retHt.put(vmGuest, "-");
				}
			
			}
			
			}catch (Exception e) {
				this.logToErrorFile("Error :", "HPRFlashDevice_cf error occured in getMeasure for targetHost:",e.toString());
				e.printStackTrace();
			}
		
		return retHt;
	}
	

	public static void main(String args[]) {
		
		HPRFlashDevice_cf obj = new HPRFlashDevice_cf(args);
		Hashtable ht = new Hashtable();
		obj.computeMeasures(ht);
		
	}

}
