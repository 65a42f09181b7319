/*
 * Reports one measure from a single SNMP value: the first rhs entry parsed as an integer, with 9
 * reported as 100 and -5 when the query fails.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UpsOnBatteryTest extends EgSnmpGenericTest {
	private static String reasonOID = ".1.3.6.1.4.1.318.1.1.1.3.2.5.0";
	private static int numMeasures = 1;
	
	public UpsOnBatteryTest(String[] args) {
		super(args);
		setMeasureCount(numMeasures);
		System.out.println("[UpsOnBattery_DD] ===> Constructor");
	}
	
	public void computeMeasures(Hashtable params){
		ArrayList measureList = null;
		boolean result = false;
		String reasonVal = "-";
		int reason = -5;
		
		try{	
			result = runSnmpCmdForOid(reasonOID);
			if(result){
				// A failed query still adds a row holding -5; text that is not an integer throws,
				// and the catch prints it without adding a measure.
				reason = Integer.parseInt((rhs[0]).trim());
				if(reason == 9 ){
					reason = 100;
				}
			}
			measureList = new ArrayList();
			measureList.add(new Double(reason));
			addNewMeasure(measureList);
			    
			System.out.println("[UpsOnBatteryTest].computeMeasures() ==>Measures "+measureList);
		             
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	public static void main(String[] args){
		UpsOnBatteryTest up = new UpsOnBatteryTest(args);
		Hashtable measures = new Hashtable();
		up.computeMeasures(measures);
	}
}
