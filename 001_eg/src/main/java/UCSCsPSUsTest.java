/*
 * Turns the power-supply entries stored for this reportingName into one measure row and one
 * five-field descriptive record per supply. computeMeasures calls collectMetrics(), converts the
 * inherited supply and supply-stats lists with getValueAsHashtable, and walks the supply table by
 * DN. Status strings go through the inherited state mappers, stats strings through getDoubleValue,
 * and thirteen values go to addNewMeasure under a trimmed display DN. That same DN keys
 * chassisPSUsDDHash, which UCSCsPSUsTest_DD reads through fromTest, so both classes must agree on
 * the key text and on the field order.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSCsPSUsTest extends UCSTestBase {
	
	/**
	 * Maps each display DN to a list of five strings. It is replaced on each run that finds
	 * supplies and emptied by freeTest, after which the detail handler returns without uploading.
	 */
	public Hashtable chassisPSUsDDHash = new Hashtable();
	
    public UCSCsPSUsTest(String[] args) {
        super(args);    
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }
    
    public void freeTest() {
    	chassisPSUsDDHash = new Hashtable();
    }

    public void computeMeasures(Hashtable obj) {

		try{
			
			// Called first on every run, before the inherited tables keyed by reportingName are
			// read below.
			collectMetrics();
			
	    	ArrayList chassisPSUsList= null;
	    	ArrayList chassisPSUsStatsList= null;
	    	if(equipmentChassisPSUsHash.containsKey(reportingName)){
	    		chassisPSUsList = (ArrayList) equipmentChassisPSUsHash.get(reportingName);
	    	}
	    	// Stats are optional: when they are absent, chassisPSUsStats stays null and each
	    	// supply still gets a row whose six stats values getDoubleValue builds from empty
	    	// strings.
	    	if(equipmentChassisPSUsStatsHash.containsKey(reportingName)){
	    		chassisPSUsStatsList = (ArrayList) equipmentChassisPSUsStatsHash.get(reportingName);
	    	}
	    	
	    	Hashtable chassisPSUs = null;
	    	Hashtable chassisPSUsStats = null;
	    	if(chassisPSUsList!=null && chassisPSUsList.size()>0){
	    		chassisPSUs = getValueAsHashtable(chassisPSUsList);
	    	}
	    	if(chassisPSUsStatsList!=null && chassisPSUsStatsList.size()>0){
	    		chassisPSUsStats = getValueAsHashtable(chassisPSUsStatsList);
	    	}
	    	
	    	// With no supplies the method returns before chassisPSUsDDHash is replaced, so the
	    	// table keeps whatever the previous run or freeTest left in it.
	    	if(chassisPSUs == null || chassisPSUs.size()== 0){
	    		return;
	    	}
	    	
	    	// A new table on each run, so supplies gone since the last run lose their detail
	    	// record.
	    	chassisPSUsDDHash = new Hashtable();
			
			String clientId = null;
			String dn = null;
			double operState = 0;
			double operability = 0;
			double perf = 0;
			double power = 0;
			double presence = 0;
			double thermal = 0;
			double voltage = 0;
			double ambientTemp = 0;
			double input210v = 0;
			double output12v = 0;
			double output3v3 = 0;
			double outputCurrent = 0;
			double outputPower = 0;
	    	
	    	Enumeration elements = chassisPSUs.keys();
	    	while(elements.hasMoreElements()){
	    		dn = (String) elements.nextElement();
	    		
	    		// Blank keys and empty attribute tables are skipped, so they get neither a measure
	    		// row nor a detail record.
	    		if(dn == null || dn.length()==0) continue;
	    		
	    		Hashtable chassisPSUChild = (Hashtable) chassisPSUs.get(dn);	    		
	    		if(chassisPSUChild == null || chassisPSUChild.size()==0) continue;
	    		
	    		String operStateStr = (String) chassisPSUChild.get("operState");
	    		String operabilityStr = (String) chassisPSUChild.get("operability");
	    		String perfStr = (String) chassisPSUChild.get("perf");
	    		String powerStr = (String) chassisPSUChild.get("power");
	    		String presenceStr = (String) chassisPSUChild.get("presence");
	    		String thermalStr = (String) chassisPSUChild.get("thermal");
	    		String voltageStr = (String) chassisPSUChild.get("voltage");
	    		
				String id = (String) chassisPSUChild.get("id");
				String model = (String) chassisPSUChild.get("model");
				String serial = (String) chassisPSUChild.get("serial");
				String revision = (String) chassisPSUChild.get("revision");
				String vendor = (String) chassisPSUChild.get("vendor");
				 
				String ambientTempStr = "";
				String input210vStr = "";
				String output12vStr = "";
				String output3v3Str = "";
				String outputCurrentStr = "";
				String outputPowerStr = "";
				
				// Stats live under the supply DN plus "/stats": "sys/chassis-1/psu-2" pairs with
				// "sys/chassis-1/psu-2/stats". If the stats entry exists but lacks a key, get
				// returns null and that null is what reaches getDoubleValue.
				if(chassisPSUsStats!= null && chassisPSUsStats.containsKey(dn+"/stats")){
					Hashtable chassisPSUsStatsChild = (Hashtable) chassisPSUsStats.get(dn+"/stats");
					if(chassisPSUsStatsChild!=null && chassisPSUsStatsChild.size()>0){
						
						ambientTempStr = (String) chassisPSUsStatsChild.get("ambientTemp");
						input210vStr = (String) chassisPSUsStatsChild.get("input210v");
						output12vStr = (String) chassisPSUsStatsChild.get("output12v");
						output3v3Str = (String) chassisPSUsStatsChild.get("output3v3");
						outputCurrentStr = (String) chassisPSUsStatsChild.get("outputCurrent");
						outputPowerStr = (String) chassisPSUsStatsChild.get("outputPower");						
					}
				}
				
	    		// operState and operability share one mapper, as do perf, thermal and voltage.
	    		operState = getEquipmentOperabilityState(operStateStr);
	    		operability = getEquipmentOperabilityState(operabilityStr);
	    		perf = getEquipmentSensorThresholdStatus(perfStr);
	    		power = getEquipmentPowerState(powerStr);
	    		presence = getEquipmentPresenceState(presenceStr);
	    		thermal = getEquipmentSensorThresholdStatus(thermalStr);
	    		voltage = getEquipmentSensorThresholdStatus(voltageStr);
	    		
	    		ambientTemp = getDoubleValue(ambientTempStr); 
	    		input210v = getDoubleValue(input210vStr); 
	    		output12v = getDoubleValue(output12vStr); 
	    		output3v3 = getDoubleValue(output3v3Str); 
	    		outputCurrent = getDoubleValue(outputCurrentStr); 
	    		outputPower = getDoubleValue(outputPowerStr); 

    			
	    		// Modify the DN for GUI display
	    		if(dn.indexOf("/")>-1){
	    			// Drops everything through the first slash, so "sys/chassis-1/psu-2" becomes
	    			// "chassis-1/psu-2". If two raw DNs trim to the same text, they share one
	    			// detail entry and the later one enumerated wins.
	    			dn = dn.substring(dn.indexOf("/")+1);
	    		}
				ArrayList DD_HashRecord = new ArrayList();
				
				// Missing or empty identity fields become "-", so the detail line never carries
				// null text.
				id = (id!=null && id.length()>0) ? id: "-";
				model = (model!=null && model.length()>0) ? model: "-";
				revision = (revision!=null && revision.length()>0) ? revision: "-";
				serial = (serial!=null && serial.length()>0) ? serial: "-";
				vendor = (vendor!=null && vendor.length()>0) ? vendor: "-";
				
				DD_HashRecord.add(id);
				DD_HashRecord.add(model);
				DD_HashRecord.add(revision);
				DD_HashRecord.add(serial);
				DD_HashRecord.add(vendor);

				// UCSCsPSUsTest_DD reads positions 0 to 4 back by index and skips records shorter
				// than five.
				chassisPSUsDDHash.put(dn, DD_HashRecord);
				
				ArrayList addNewMeasureParams = new ArrayList(); 
				// Thirteen values in a fixed order: seven mapped states, then the six stats
				// readings. addNewMeasure receives them by position.
				addNewMeasureParams.add(new Double(operState));
	    		addNewMeasureParams.add(new Double(operability));
	    		addNewMeasureParams.add(new Double(perf));
	    		addNewMeasureParams.add(new Double(power));
	    		addNewMeasureParams.add(new Double(presence));
	    		addNewMeasureParams.add(new Double(thermal));
	    		addNewMeasureParams.add(new Double(voltage));
	    		
	    		addNewMeasureParams.add(new Double(ambientTemp));
	    		addNewMeasureParams.add(new Double(input210v));
	    		addNewMeasureParams.add(new Double(output12v));
	    		addNewMeasureParams.add(new Double(output3v3));
	    		addNewMeasureParams.add(new Double(outputCurrent));
	    		addNewMeasureParams.add(new Double(outputPower));
	    		
				addNewMeasure(dn,addNewMeasureParams);
	    	}
			
		}catch(Exception ex){
            // Any failure ends the run. Supplies not yet reached get no row, and those already
            // handled keep their detail records.
            System.out.println("[UCSCsPSUsTest] Exception occured while calling the computeMeasures method " + ex);
            String errMsg = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR",entity,errMsg);
            ex.printStackTrace();
			return;
		}
    }
 
    public static void main(String args[]) {
    }
}
