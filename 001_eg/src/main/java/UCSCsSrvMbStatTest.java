/*
 * Reports power and temperature readings for each server motherboard whose power stats are stored
 * for this reportingName. computeMeasures calls collectMetrics(), converts the inherited power and
 * temperature lists with getValueAsHashtable, and walks the power table. Each power entry finds
 * its temperature entry by replacing its last DN segment with "temp-stats". The seven values go to
 * addNewMeasure under a DN cut down to chassis and blade. Only power entries drive rows, so a
 * temperature entry without a matching power entry yields nothing.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSCsSrvMbStatTest extends UCSTestBase {
	
    public UCSCsSrvMbStatTest(String[] args) {
        super(args);    
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable obj) {

		try{
			
			collectMetrics();
			
	    	ArrayList chassisServersMBPwrList= null;
	    	ArrayList chassisServersMBTempList= null;
	    	if(equipmentChassisServersMBPwrHash.containsKey(reportingName)){
	    		chassisServersMBPwrList = (ArrayList) equipmentChassisServersMBPwrHash.get(reportingName);
	    	}
	    	if(equipmentChassisServersMBTempHash.containsKey(reportingName)){
	    		chassisServersMBTempList = (ArrayList) equipmentChassisServersMBTempHash.get(reportingName);
	    	}
	    	
	    	Hashtable chassisServersMBPwr = null;
	    	Hashtable chassisServersMBTemp = null;
	    	if(chassisServersMBPwrList!=null && chassisServersMBPwrList.size()>0){
	    		chassisServersMBPwr = getValueAsHashtable(chassisServersMBPwrList);
	    	}
	    	// Temperatures are optional: when this table is null, the four temperature strings
	    	// stay empty for every row.
	    	if(chassisServersMBTempList!=null && chassisServersMBTempList.size()>0){
	    		chassisServersMBTemp = getValueAsHashtable(chassisServersMBTempList);
	    	}
	    	
	    	// Without power stats the run adds no rows, even if temperature stats exist.
	    	if(chassisServersMBPwr == null || chassisServersMBPwr.size()== 0){
	    		return;
	    	}
			
			String clientId = null;
			String dn = null;
			double consumedPower = 0; 
			double inputCurrent = 0; 
			double inputVoltage = 0; 
			double fmTempSenIo = 0; 
			double fmTempSenRear = 0; 
			double fmTempSenRearL = 0; 
			double fmTempSenRearR = 0; 
	    	
	    	Enumeration elements = chassisServersMBPwr.keys();
	    	while(elements.hasMoreElements()){
	    		dn = (String) elements.nextElement();
	    		
	    		if(dn == null || dn.length()==0) continue;
	    		
	    		Hashtable chassisServersMBPwrChild = (Hashtable) chassisServersMBPwr.get(dn);	    		
	    		if(chassisServersMBPwrChild == null || chassisServersMBPwrChild.size()==0) continue;
	    		
	    		String consumedPowerStr = (String) chassisServersMBPwrChild.get("consumedPower");
	    		String inputCurrentStr = (String) chassisServersMBPwrChild.get("inputCurrent");
	    		String inputVoltageStr = (String) chassisServersMBPwrChild.get("inputVoltage");

				 // The temperature stats entry is a sibling of the power stats entry
				 String tmpstatDn = "";
				 // For example, "sys/chassis-1/blade-2/board/power-stats" gives
				 // "sys/chassis-1/blade-2/board/temp-stats". A DN without a slash builds no
				 // sibling key.
				 if(dn.indexOf("/")>-1){
					 String dnpart = dn.substring(0,dn.lastIndexOf("/"));
					 tmpstatDn =  dnpart+"/temp-stats";
				 }
	    		String fmTempSenIoStr = "";
	    		String fmTempSenRearStr = "";
	    		String fmTempSenRearLStr = "";
	    		String fmTempSenRearRStr = "";

	    		// If the temperature entry lacks one of the four keys, get yields null for it, and
	    		// that null is what getDoubleValue receives.
	    		if(chassisServersMBTemp!= null && chassisServersMBTemp.containsKey(tmpstatDn)){
	    			Hashtable chassisServersMBTChild = (Hashtable) chassisServersMBTemp.get(tmpstatDn);
	    			if(chassisServersMBTChild!=null && chassisServersMBTChild.size()>0){
	    				
	    				fmTempSenIoStr = (String) chassisServersMBTChild.get("fmTempSenIo");
	    				fmTempSenRearStr = (String) chassisServersMBTChild.get("fmTempSenRear");
	    				fmTempSenRearLStr = (String) chassisServersMBTChild.get("fmTempSenRearL");
	    				fmTempSenRearRStr = (String) chassisServersMBTChild.get("fmTempSenRearR");
	    			}
	    		}
	    		consumedPower = getDoubleValue(consumedPowerStr); 
	    		inputCurrent = getDoubleValue(inputCurrentStr); 
	    		inputVoltage = getDoubleValue(inputVoltageStr); 
	    		fmTempSenIo = getDoubleValue(fmTempSenIoStr); 
	    		fmTempSenRear = getDoubleValue(fmTempSenRearStr); 
	    		fmTempSenRearL = getDoubleValue(fmTempSenRearLStr); 
	    		fmTempSenRearR = getDoubleValue(fmTempSenRearRStr); 

	    		
	    		// Modify the DN for GUI display

				if(dn.indexOf("/")>-1){
					// Traced on "sys/chassis-1/blade-2/board/power-stats": the first cut gives
					// "chassis-1/blade-2/board/power-stats", the second "chassis-1/blade-2/board",
					// and the third "chassis-1/blade-2". Each later cut runs only while a slash
					// remains, so a shorter DN stops early.
					dn=dn.substring(dn.indexOf("/")+1);

					if(dn.indexOf("/")>-1) {
						dn=dn.substring(0,dn.lastIndexOf("/"));
					}
					if(dn.indexOf("/")>-1) {
						dn=dn.substring(0,dn.lastIndexOf("/"));
					}
				}
	    		
	    		ArrayList addNewMeasureParams = new ArrayList(); 
	    		// The order is power, current and voltage, then the four temperatures, passed to
	    		// addNewMeasure by position.
	    		addNewMeasureParams.add(new Double(consumedPower));   
	    		addNewMeasureParams.add(new Double(inputCurrent));   
	    		addNewMeasureParams.add(new Double(inputVoltage));   
	    		addNewMeasureParams.add(new Double(fmTempSenIo));   
	    		addNewMeasureParams.add(new Double(fmTempSenRear));   
	    		addNewMeasureParams.add(new Double(fmTempSenRearL));   
	    		addNewMeasureParams.add(new Double(fmTempSenRearR));   

	    		addNewMeasure(dn,addNewMeasureParams);
			
	    	}
		
		}catch(Exception ex){
            // A failure ends the loop, and boards not yet reached get no row.
            System.out.println("[UCSCsSrvMbStatTest] Exception occured while calling the computerMeasures method : "+ex);
            String errMsg = EgInstallInfo.getStackTraceAsString(ex); 
            logToErrorFile("ERROR",entity,errMsg);
            ex.printStackTrace();
			return;
			
		}
    }
 
    public static void main(String args[]) {
    }
}
