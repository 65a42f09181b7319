/*
 * Reports three numeric values per entry of an indexed SNMP table. computeMeasures first walks one
 * OID to get a list of index values. For each index it walks four column OIDs with that index
 * appended, and joins the four tables by their row key. The description table supplies the row
 * name and drives the join; the other three tables are looked up with the same key and converted
 * with getDouble. Rows are named by description only when more than one index was found.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HPRCpuUtilTest extends EgSnmpGenericTest {
	
	/**
	 * Keeps the "no data" message to a single log entry for the life of this object.
	 */
	boolean isFirst=true;
	public HPRCpuUtilTest(String[] args) {		
			super(args);
			this.setMeasureCount(3);
			this.snmpPortNo=getValueForParam("snmpPort");
			this.snmpVersion=getValueForParam("snmpVersion");
			this.community=getValueForParam("snmpCommunity");
			isDynamicInfoTest=true;
	}

	@Override
	public void computeMeasures(Hashtable arg0) {
		 try {
            String oId = ".1.3.6.1.4.1.25506.2.3.1.3.3.1.2";
			ArrayList alResultSet1 = getMeasure(oId);
			Hashtable descMap;
			Hashtable statusMap;
			Hashtable loadMap;
			Hashtable emepaturMap;
			// For example, an index list of ["5","9"] gives two passes. The first walks
			// ".1.3.6.1.2.1.47.1.1.1.1.7.5" and the other three columns with ".5" appended.
			for (int i = 0; i < alResultSet1.size(); i++) {
				descMap = getMeasures(".1.3.6.1.2.1.47.1.1.1.1.7."
								+ alResultSet1.get(i));
				statusMap = getMeasures(".1.3.6.1.4.1.25506.2.6.1.1.1.1.6."
								+ alResultSet1.get(i));
				loadMap = getMeasures(".1.3.6.1.4.1.25506.2.6.1.1.1.1.20."
								+ alResultSet1.get(i));
				emepaturMap = getMeasures(".1.3.6.1.4.1.25506.2.6.1.1.1.1.26."
								+ alResultSet1.get(i));

				// An empty description walk skips this index and is logged only once per
				// instance.
				if (descMap == null || descMap.size() == 0) {
					if(isFirst){
						logToErrorFile("Info :", "HPRCpuUtilTest error occured in getMeasure for targetHost:", this.targetHost);
						isFirst=false;
					}
					continue;
				}

				for (Enumeration locEnum = descMap.keys(); locEnum
						.hasMoreElements();) {
					String key = (String) locEnum.nextElement();
					String desc = (String) descMap.get(key);
					// A key missing from any of the other three tables yields null, which
					// getDouble turns into -5. A non-numeric value makes getDouble throw, and the
					// outer catch then skips all remaining rows and indexes.
					String statusString = (String) statusMap.get(key);
					String loadString = (String) loadMap.get(key);
					String emepaturString = (String) emepaturMap.get(key);
					double status = getDouble(statusString);
					double load = getDouble(loadString);
					double emepatur = getDouble(emepaturString);
							ArrayList MeasureList = new ArrayList();
							MeasureList.add(new Double(status));
							MeasureList.add(new Double(load));
							MeasureList.add(new Double(emepatur));
							System.out.println("[HPRCpuUtilTest]MeasureList=====>" + MeasureList);
							// With a single index the row is added without a name, through the
							// single-argument form of addNewMeasure.
							if(alResultSet1.size()>1){
								addNewMeasure(desc,MeasureList);
							}else{
							addNewMeasure(MeasureList);
							}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Maps each trimmed lhs key to its trimmed rhs value, storing "-5" when the value is null or
	 * blank so that getDouble later parses it to -5. A failed command gives an empty table.
	 */
	public Hashtable getMeasures(String arg0) {
		boolean status = this.runSnmpCmdForOid(arg0);
		Hashtable	retHt = new Hashtable();
		String vTemp = "";
		String vmGuest = "";
		try {
			if(status){
				for (int i = 0; i < this.lhs.length; i++) {
						vmGuest = this.lhs[i].trim();
						if(this.rhs[i] != null && this.rhs[i].trim().length()>0) vTemp = this.rhs[i].trim();
						else vTemp = "-5";
			  			retHt.put(vmGuest, vTemp);
				}
			
			}
			
			}catch (Exception e) {
				this.logToErrorFile("Error:", "HPRCpuUtilTest error occured in getMeasure",e.toString());
				e.printStackTrace();
			}
		return retHt;
	}
	
	/**
	 * Returns the rhs values of the reply in order, trimmed when non-empty, or an empty list when
	 * the command fails; a null value is added as null.
	 */
	public ArrayList getMeasure(String oid) {
		boolean status = this.runSnmpCmdForOid(oid);
		ArrayList retHt = new ArrayList();
		String vTemp = "";
		String vmGuest = "";
		try {
			if(status){
				for (int i = 0; i < this.lhs.length; i++) {
						if(this.rhs[i] != null && this.rhs[i].length()>0) vTemp = this.rhs[i].trim();
						else vTemp = this.rhs[i];
			  			retHt.add(vTemp);
				}
			
			}
			
			}catch (Exception e) {
				this.logToErrorFile("Error:", "HPRCpuUtilTest error occured in getMeasure",e.toString());
				e.printStackTrace();
			}
		return retHt;
	}
	
	/**
	 * Null or empty input gives -5; any other text is parsed as is, so non-numeric text throws
	 * NumberFormatException to the caller.
	 */
	public  double getDouble(String s) {
		double returnVal = -5F;

		if (s != null && s.length() > 0) {
			returnVal = Double.parseDouble(s);
		}
		return returnVal;
	}

	
	
	
	public static void main(String args[]) {
		

		HPRCpuUtilTest obj= new HPRCpuUtilTest(args);
		Hashtable ht= new Hashtable();
		obj.computeMeasures(ht);
		
		
		
	}
}
