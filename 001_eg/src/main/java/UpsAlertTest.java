/*
 * Reports two counts from one SNMP walk: the flags set in the output-state string and the flags
 * set in the abnormal-state string. computeMeasures fills the inherited lhs and rhs arrays through
 * runSnmpCmdForOid. getFlagNos turns each flag string into the 1-based positions of its '1'
 * characters, and those position lists stay in ddoutState and ddabnormal for UpsAlertTest_DD to
 * read.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UpsAlertTest extends EgSnmpGenericTest {
	private static String startOid = ".1.3.6.1.4.1.318.1.1.1.11";
	private static int numMeasures = 2; // outputState and abnormalORBypassSTate
	// ArrayList to hold the output state & abnormal state flag values
	public ArrayList ddoutState = new ArrayList();
	public ArrayList ddabnormal = new ArrayList();
	/**
	 * Static, so all instances share the output-state count, and it is kept between calls until a
	 * "1.1" row overwrites it.
	 */
	private static int value = -5;
	
	public UpsAlertTest(String[] args) {
		super(args);
		setMeasureCount(numMeasures);
	}
	
	public void computeMeasures(Hashtable params){
		// Reset to empty on each run, so the lists that UpsAlertTest_DD reads hold only this
		// walk's positions.
		ddoutState = new ArrayList();
		ddabnormal = new ArrayList();
		ArrayList measureList = null;
		boolean result = false;
		int indexFlag = 0;
		int outputState = -5;
		int abnormalState = -5;
		String normalState = "-5";
		String bypassState = "-5";
		String flagVal = null;
		
		try{		
			try{
				// Call the SNMP call up program for the oid	
				result = runSnmpCmdForOid(startOid);
				System.out.println("snmp walk result ===> "+result);
				
				// A failed walk returns before any measure is added; an exception from the walk is
				// only printed, and the loop below still runs on whatever lhs holds.
				if (result == false) {
				    return;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}	
			
			for(int k=0;k<lhs.length;k++){
				lhs[k] = lhs[k].trim();
				if(lhs[k].startsWith("1.1")){
					 flagVal = rhs[k];
					 System.out.println("outState value ===> "+flagVal);
					 ddoutState = getFlagNos(flagVal);
					 value = ddoutState.size();
				}else if(lhs[k].startsWith("2.1")){
					 flagVal = rhs[k];
					 System.out.println("abNormal value ===> "+flagVal);
					 ddabnormal = getFlagNos(flagVal);
					 abnormalState = ddabnormal.size();
				}
			}
			measureList = new ArrayList();
		    measureList.add(new Double(value)); 
		    measureList.add(new Double(abnormalState)); 
		    addNewMeasure(measureList);
		    
		    System.out.println("[UpsAlertTest].computeMeasures() ==>Measure List "+measureList);
		    System.out.println("[UpsAlertTest].computeMeasures() ==>DD Measures "+"Output State "+ddoutState);
		    System.out.println("[UpsAlertTest].computeMeasures() ==>DD Measures "+"Abnormal State"+ddabnormal);
		            
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	public ArrayList getFlagNos(String flagPositions){
		ArrayList als = null;
		int posLen = 32;
		int idx1 = flagPositions.indexOf("\"");
		int idx2 = flagPositions.lastIndexOf("\"");
		// Get sub-string within quotes
		if(idx1 > -1 && idx2 > idx1){
			// The end index is the closing quote, so the whole quoted text is kept
			// whatever its length.
			flagPositions = flagPositions.substring(idx1+1,idx2);
		}
		
		als = new ArrayList();  
		int index = 1;
		// Iterate through the string and check for "1"s
		for(int i=0; i<(flagPositions.length());i++){
			char flag = flagPositions.charAt(i);
			// 49 is the character '1'; for "\"0101\"" the quotes are stripped and the result is
			// [2, 4].
			if(flag == 49){
				Integer ival = new Integer(index);
				als.add(ival);
			}
			++index;
		}
		System.out.println("Flag Values ==> "+als);
		return(als);
	}
	
	public static void main(String[] args){
		UpsAlertTest alert = new UpsAlertTest(args);
		Hashtable measures = new Hashtable();
		alert.computeMeasures(measures);
	}
}
