/*
 * Fetches nine SNMP table columns, joins them by row, and reports one record per named row, with
 * rates computed against the previous call. getMeasure turns each column into a map from row key
 * to raw string. computeMeasures looks up every column with the keys of apmap, converts each value
 * with getvalue, and stores eight doubles per name in curHash. Each name is then compared with
 * prevHash to turn six counters into per-second rates, while the first and eighth values are
 * reported as read. prevHash takes curHash at the end, so rates need consecutive calls on one
 * instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RZDEthernetTest extends EgSnmpGenericTest {
	 /**
	  * Maps each name to its eight raw values for the current poll, in record order.
	  */
	 private Hashtable curHash = new Hashtable();
    /**
     * Maps each name to its raw values from the last poll that returned rows.
     */
    private Hashtable prevHash = new Hashtable();
	private final static int RUCKUS_EthernetTest_MEASURE_COUNT = 8; 
	
    public RZDEthernetTest(String[] args) {
        super(args);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpversion");
		community = getValueForParam("snmpCommunity");
        setMeasureCount(RUCKUS_EthernetTest_MEASURE_COUNT);
		isNewDynamicInfoTest = true;
		
    }

    public void computeMeasures(Hashtable params) {
        try {	
		
////////// Get the per-interface values from the agent //////////
		Hashtable apmap;
		Hashtable upstautsmap;
		Hashtable upStatusChagMap;
		Hashtable downstautsmap;
		Hashtable downStatusChagMap;
		Hashtable upmap;
		Hashtable downmap;
		Hashtable vlanIDMaps;
		Hashtable portableStatusMap;
		
		
		apmap=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.18.2.1.2");
		upstautsmap=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.18.2.1.5");
		upStatusChagMap=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.18.2.1.16");
		downstautsmap=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.18.2.1.17");
		downStatusChagMap=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.18.2.1.20");
		upmap=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.18.2.1.21");
		downmap=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.18.2.1.18");
		portableStatusMap=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.18.2.1.19");
		vlanIDMaps=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.18.2.1.9");
		double upstautsnum=-5;
		double upStatusChag=-5;
		double downstautsnum=-5;
		double downStatusChag=-5;
		double up=-5;
		double down=-5;
		double portableStatus=-5;		
		double vlanID=-5;
					
	    Enumeration enu=apmap.keys();	
		String key;
		String key_value;
		curHash=new Hashtable();
		while(enu.hasMoreElements()){
				key=(String)enu.nextElement();
				// rows are stored under the value of the first table
				String name=(String)apmap.get(key);
				// A key missing from a column gives null, which getvalue turns into -5 for that
				// measure.
				key_value=(String)upstautsmap.get(key);
				upstautsnum=getvalue(key_value);			
				key_value=(String)upStatusChagMap.get(key);
				upStatusChag=getvalue(key_value);			
				key_value=(String)downstautsmap.get(key);
				downstautsnum=getvalue(key_value);
				key_value=(String)downStatusChagMap.get(key);
				downStatusChag=getvalue(key_value);
				key_value=(String)upmap.get(key);
				up=getvalue(key_value);					
				key_value=(String)downmap.get(key);					
				down=getvalue(key_value);
				key_value=(String)portableStatusMap.get(key);					
				portableStatus=getvalue(key_value);
				key_value=(String)vlanIDMaps.get(key);
				vlanID=getvalue(key_value);
							
				
				ArrayList pmvoip=new ArrayList();
				pmvoip.add(new Double(upstautsnum));
				pmvoip.add(new Double(upStatusChag));
				pmvoip.add(new Double(downstautsnum));
				pmvoip.add(new Double(downStatusChag));
				pmvoip.add(new Double(up));
				pmvoip.add(new Double(down));
				pmvoip.add(new Double(portableStatus));
				pmvoip.add(new Double(vlanID));
				// If two keys have the same apmap value as their name, only the later row is kept.
				curHash.put(name,pmvoip);
				}
		
			if (curHash!=null&&curHash.size()>0) {		
			enu=curHash.keys();	
			while(enu.hasMoreElements()){
			key=(String)enu.nextElement();
			ArrayList curV=(ArrayList)curHash.get(key);
			upstautsnum=((Double)curV.get(0)).doubleValue();
			// Positions 0 and 7 are reported unchanged in both branches, so they are read before
			// the previous-poll check.
			vlanID=((Double)curV.get(7)).doubleValue();
				if (prevHash!=null&&prevHash.size()>0&&prevHash.get(key)!=null) {
					// Only names present in the previous poll reach this branch.
					ArrayList preV=(ArrayList)prevHash.get(key);
					upStatusChag=((Double)curV.get(1)).doubleValue();		
					downstautsnum=((Double)curV.get(2)).doubleValue();
					downStatusChag=((Double)curV.get(3)).doubleValue();		
					up=((Double)curV.get(4)).doubleValue();
					down=((Double)curV.get(5)).doubleValue();		
					portableStatus=((Double)curV.get(6)).doubleValue();
			double upStatusChagN=((Double)preV.get(1)).doubleValue();
			double downstautsnumN=((Double)preV.get(2)).doubleValue();
			double downStatusChagN=((Double)preV.get(3)).doubleValue();
			double upN=((Double)preV.get(4)).doubleValue();
			double downN=((Double)preV.get(5)).doubleValue();
			double portableStatusN=((Double)preV.get(6)).doubleValue();
			// Example: downStatusChag 5000, downStatusChagN 3000 and timeSinceLastTest 20 give
			// 100. A counter that has fallen gives a negative result, which is reported as -5.
			double downStatusChagSec=(downStatusChag-downStatusChagN)/1024*1024/timeSinceLastTest;
			if(downStatusChagSec<0){downStatusChagSec=-5;}	
			// Same clamp as above. Only these two rates replace a negative result with -5; the
			// four rates below can be reported negative.
			double upSec=(up-upN)/1024*1024/timeSinceLastTest;
			if(upSec<0){upSec=-5;}
			upStatusChag=(upStatusChag-upStatusChagN)/timeSinceLastTest;
			downstautsnum=(downstautsnum-downstautsnumN)/timeSinceLastTest;
			down=(down-downN)/timeSinceLastTest;
			portableStatus=(portableStatus-portableStatusN)/timeSinceLastTest;
				ArrayList record=  new ArrayList();
				record.add(new Double(upstautsnum));
				record.add(new Double(upStatusChag));
				record.add(new Double(downstautsnum));
				record.add(new Double(downStatusChagSec));
				record.add(new Double(upSec));
				record.add(new Double(down));
				record.add(new Double(portableStatus));
				record.add(new Double(vlanID));
				// Each record is added under its row name, so the names become the rows of the
				// report.
				addNewMeasure(key,record);
				}else{
				// First poll, or a name absent from the previous poll: only the raw values are
				// reported, and every delta is -5.
				ArrayList record=  new ArrayList();
				record.add(new Double(upstautsnum));
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(vlanID));
				addNewMeasure(key,record);
				
				}
				}
			 // This runs inside the non-empty check, so a poll that returns no rows keeps the
			 // older prevHash for the next comparison.
			 prevHash=  curHash;
	
		}
        } catch (Exception ex) {
            logToErrorFile("Error :", entity + "error occured in computeMeasures", ex.toString());
            ex.printStackTrace();
           
        }
    }

	/**
	 * Null or blank strings and unparseable numbers all become -5; a parse failure is also logged.
	 */
	private double getvalue(String key_value){
			double value=-5;
		try{
		if ((key_value!=null)&&(key_value.trim().length()>0)) {
			value=Double.parseDouble(key_value);
			} else {
			value=-5;
			}
		} catch (Exception ex) {
            logToErrorFile("Error :", entity + "error occured in getValue", ex.toString());
            ex.printStackTrace();           
			
		}
	return value;
	}
    /**
     * Keeps the rows whose lhs entry does not start with ".", keyed by lhs. A failed request gives
     * an empty map. An empty apmap therefore yields no records, while any other empty column
     * yields -5 for that measure.
     */
    public Hashtable getMeasure(String oidStr) {
		 boolean success=runSnmpCmdForOid(oidStr);
		 
		 String key_value="";				
		 String key="";
		Hashtable valueMap=new Hashtable();
	try {
		if (success) {
			  	for (int i = 0; i < lhs.length; i++) {
					if(!lhs[i].startsWith(".")) {

						key=lhs[i];
						key_value=rhs[i];
						
						valueMap.put(key,key_value);
					}
				}
			}	
		
        } catch (Exception ex) {
            logToErrorFile("Error :", entity + "error occured in getMeasure", ex.toString());
            ex.printStackTrace();
           
        }		
        return valueMap;
    }

    public static void main(String[] args) {
 String args1[] = {"-host", "192.168.8.247", "-port", "NULL",
			"-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
		RZDEthernetTest obj = new RZDEthernetTest(args1);
	 	Hashtable measures = new Hashtable();
		obj.computeMeasures(measures);
    }
}
