/*
 * Reads six columns of a flash chip table over SNMP and reports one configuration row per entry.
 * computeMeasures fetches all six columns into tables keyed by the same lhs key. It then walks the
 * first table, using its value as the row name and the other five columns, in fixed order, as the
 * row's string values. An empty first table is logged once and ends the call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HPRFlashChip_cf extends EgSnmpGenericTest {
	
	/**
	 * Keeps the "no data" message to one log entry for the life of this object.
	 */
	boolean isFirst=true;
	public HPRFlashChip_cf(String[] args) {		
			super(args);
			this.setMeasureCount(6);
			this.setConfigInfoTestFlag(true);
			this.snmpPortNo=getValueForParam("snmpPort");
			this.snmpVersion=getValueForParam("snmpVersion");
			this.community=getValueForParam("snmpCommunity");
			isNewDynamicInfoTest=true;
	}
	
	@Override
	public void computeMeasures(Hashtable arg0) {
		try {

			Hashtable slot = getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.3.1.1.3");
			Hashtable size= getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.3.1.1.2");
			Hashtable freeSize = getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.3.1.1.4");
			Hashtable updateCount= getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.3.1.1.6");
			Hashtable lastUpdate = getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.3.1.1.5");
			Hashtable brandName = getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.3.1.1.7");
			

			if (slot == null || slot.size() == 0) {
				if(isFirst){
					logToErrorFile("Info :", "HPRFlashChip_cf error occured in getMeasure for targetHost:", this.targetHost);
					isFirst=false;
				}
				return ;
			}

			// Hashtable enumeration order does not follow the SNMP reply, so rows may be added in
			// any order.
			for (Enumeration locEnum = slot.keys(); locEnum.hasMoreElements();) {
				
				String key = (String) locEnum.nextElement();
				String slotid = (String) slot.get(key);
				// A key absent from another column table puts null at that position of the list,
				// while an empty reply value shows up as "-" from getMeasures.
				String total_size = (String) size.get(key);
				String free_size = (String) freeSize.get(key);
				String count = (String) updateCount.get(key);
				String date = (String) lastUpdate.get(key);
				String brand_name = (String) brandName.get(key);
				
				ArrayList MeasureList = new ArrayList();
				MeasureList.add(total_size);
				MeasureList.add(free_size);
				MeasureList.add(count);
				MeasureList.add(date);
				MeasureList.add(brand_name);
				addNewMeasure(slotid,MeasureList);
					

			}
		} catch (Exception e) {
			logToErrorFile("Error :", "HPRFlashChip_cf error occured in getMeasure for targetHost:", e.toString());
			e.printStackTrace();
		}

	}
	
	/**
	 * Maps each lhs key to its rhs value, replacing a null or empty value with "-". A failed
	 * command gives an empty table, which computeMeasures treats as no data.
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
				this.logToErrorFile("Error :", "HPRFlashChip_cf error occured in getMeasure for targetHost:",e.toString());
				e.printStackTrace();
			}
		
		return retHt;
	}
	

	public static void main(String args[]) {
		
		HPRFlashChip_cf obj = new HPRFlashChip_cf(args);
		Hashtable ht = new Hashtable();
		obj.computeMeasures(ht);
		
	}

}
