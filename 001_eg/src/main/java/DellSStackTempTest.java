/*
 * Turns the hardware status table that collectMetrics stores under reportingName into two numeric
 * measures per component and records each one with addNewMeasure. Each entry of the hwStatus table
 * is a list of two strings, and the second of them is mapped from "ok" to a number. Any exception
 * is logged and stops the remaining entries.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DellSStackTempTest extends DellSSUnitBaseTest{ 
	
	public DellSStackTempTest(String[] args){
		super(args);
		this.isNewDynamicInfoTest =true;
		this.setMeasureCount(2);
    }

	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable params){
		try{
			this.collectMetrics();
			Hashtable infoTable = (Hashtable) this.totalHash.get(this.reportingName);
			// Only a table with exactly five entries that includes hwStatus is processed; anything
			// else returns with no measures added.
			if(infoTable == null || infoTable.size() !=5 || !infoTable.containsKey("hwStatus")) return;
			
			Hashtable healthTable = (Hashtable) infoTable.get("hwStatus");
			if(healthTable==null || healthTable.size() <=0) return;
			
			Enumeration hwEnum = healthTable.keys();
			while( hwEnum!= null && hwEnum.hasMoreElements()){

				String measureName = (String)hwEnum.nextElement();				
				ArrayList measureList  = (ArrayList) healthTable.get(measureName);
				if(measureList==null || measureList.size() <=0) continue;

				String status =(String)measureList.get(0);	
				String unit = (String)measureList.get(1);
				// Only the second element is mapped: "ok" in any case becomes 1 and other
				// non-blank text becomes 2. The first element must already be numeric text.
				unit = changeMyValue(unit,1);
				// Blank values become "-5". A non-numeric first element makes new Double throw,
				// which lands in the catch and skips the entries that remain.
				status = ((status==null || status.trim().length()==0)? "-5" : status);				
				unit     = ((unit==null || unit.trim().length()==0)? "-5" :unit);				
				ArrayList myMeasureList = new ArrayList();		
				myMeasureList.add(new Double(status));
				myMeasureList.add(new Double(unit));
				this.addNewMeasure(measureName,myMeasureList);
				
			}		
		} catch(Exception exp){
			this.logToErrorFile("Error:", entity+",Error occured in getMeasure for targethost",this.targetHost);
			exp.printStackTrace();
		}

	}

	// type 1: maps "ok" to 1 and any other status text to 2
	private String changeMyValue(String dynPartVal,int type){
		
		if(dynPartVal!=null && dynPartVal.trim().length() >0) {			
			
			if(type ==1) {
				if(dynPartVal.trim().equalsIgnoreCase("ok")) dynPartVal   ="1";
				else dynPartVal   ="2";
			}	
		}
		return dynPartVal;
	}

	public static void main(String agrs[]){
		DellSStackTempTest test = new DellSStackTempTest(agrs);
		test.computeMeasures(new Hashtable());
	}
}
