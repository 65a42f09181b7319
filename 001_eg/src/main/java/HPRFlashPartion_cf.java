/*
 * Reads five columns of a flash partition table over SNMP and reports one configuration row per
 * entry, named by the first column's value. computeMeasures loads each column into a table keyed
 * by the same lhs key and joins them while walking the first table. Sizes go through convertMB and
 * the status code through getStatus. An empty first table is logged once and ends the call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HPRFlashPartion_cf extends EgSnmpGenericTest{
	
	/**
	 * Keeps the "no data" message to one log entry for the life of this object.
	 */
	boolean isFirst=true;
	public HPRFlashPartion_cf(String[] args) {		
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

			Hashtable slot = getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.4.1.1.10");
			Hashtable total_size= getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.4.1.1.4");
			Hashtable free_size = getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.4.1.1.5");
			Hashtable filesOnDrive= getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.4.1.1.6");
			Hashtable PartionStatus= getMeasures(".1.3.6.1.4.1.25506.2.5.1.1.4.1.1.8");
			
			

			if (slot == null || slot.size() == 0) {
				if(isFirst){
					logToErrorFile("Info :", "HPRFlashPartion_cf error occured in getMeasure for targetHost:", this.targetHost);
					isFirst=false;
				}
				return ;
			}

			for (Enumeration locEnum = slot.keys(); locEnum.hasMoreElements();) {
				String key = (String) locEnum.nextElement();
				String slotid = (String) slot.get(key);
				String total = (String) total_size.get(key);
				String free = (String) free_size.get(key);
				
				// convertMB needs a non-null value, so a key missing from a size table throws
				// NullPointerException, and the outer catch ends the loop.
				String total_size1= String.valueOf(convertMB(total));
				String free_size1= String.valueOf(convertMB(free));
				String filecnt = (String) filesOnDrive.get(key);
								
				String sta = (String) PartionStatus.get(key);
				// Unknown status codes and the "-" placeholder give an empty string; other
				// non-numeric text throws and ends the loop.
				String statusVal="-".equals(sta) ? "" : getStatus(sta);
				
				 

				ArrayList MeasureList = new ArrayList();
				MeasureList.add(total_size1);
				MeasureList.add(free_size1);
				MeasureList.add(filecnt);
				MeasureList.add(statusVal);
				addNewMeasure(slotid,MeasureList);

			}
		} catch (Exception e) {
			logToErrorFile("Error :", "HPRFlashPartion_cf error occured in getMeasure for targetHost:", e.toString());
			e.printStackTrace();
		}

	}
	
	/**
	 * Maps each lhs key to its rhs value, storing "-" for a null or empty value; convertMB and the
	 * status check rely on that placeholder.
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
				this.logToErrorFile("Error :", "HPRFlashPartion_cf error occured in getMeasure for targetHost:",e.toString());
				e.printStackTrace();
			}
		
		return retHt;
	}
	
	/**
	 * For example, "524288" gives 524288 / 1048576 = 0.5. " - " with spaces also counts as the
	 * placeholder because of the trim, and gives -5.
	 */
	public double convertMB(String value){
		double strVal = 0;
		if(value.trim().equals("-")){
			strVal = -5;
		}else {
			strVal = Double.parseDouble(value);
			strVal = strVal/(1048576);
		}
		return strVal;
	}
	
	/**
	 * For example, "2" gives "Run from flash". Any other integer gives an empty string, and
	 * non-numeric text throws NumberFormatException.
	 */
	public String getStatus(String value) {

		String stautVal = "";
		int val = Integer.parseInt(value);

		switch (val) {
		case 1:
			stautVal = "Read only";
			break;
		case 2:
			stautVal = "Run from flash";
			break;
		case 3:
			stautVal = "Read write";
			break;
			
		}
		return stautVal;

	}
	

	public static void main(String args[]) {
		
		HPRFlashPartion_cf obj = new HPRFlashPartion_cf(args);
		Hashtable ht = new Hashtable();
		obj.computeMeasures(ht);
		
	}

}
