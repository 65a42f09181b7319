/*
 * Reports temperature and input current for each server CPU entry stored for this reportingName.
 * computeMeasures calls collectMetrics(), converts the inherited CPU list with
 * getValueAsHashtable, reads two strings per DN and converts them with getDoubleValue. It hands
 * them to addNewMeasure under a shortened DN and, unlike the supply and server tests, keeps no
 * detail table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSCsSrvCpuTest extends UCSTestBase {
	
    public UCSCsSrvCpuTest(String[] args) {
        super(args);    
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable obj) {

		try{
			
			collectMetrics();
			
	    	ArrayList chassisServersCPUsList= null;
	    	if(equipmentChassisServersCPUsHash.containsKey(reportingName)){
	    		chassisServersCPUsList = (ArrayList) equipmentChassisServersCPUsHash.get(reportingName);
	    	}
	    	
	    	Hashtable chassisServersCPUs = null;
	    	if(chassisServersCPUsList!=null && chassisServersCPUsList.size()>0){
	    		chassisServersCPUs = getValueAsHashtable(chassisServersCPUsList);
	    	}
	    	
	    	if(chassisServersCPUs == null || chassisServersCPUs.size()== 0){
	    		return;
	    	}
			
			String clientId = null;
			String dn = null;
			double temperature = 0; 
			double inputCurrent = 0; 
	    	
	    	Enumeration elements = chassisServersCPUs.keys();
	    	while(elements.hasMoreElements()){
	    		dn = (String) elements.nextElement();
	    		
	    		if(dn == null || dn.length()==0) continue;
	    		
	    		Hashtable chassisServersCPUsChild = (Hashtable) chassisServersCPUs.get(dn);	    		
	    		if(chassisServersCPUsChild == null || chassisServersCPUsChild.size()==0) continue;
	    		
	    		String temperatureStr = (String) chassisServersCPUsChild.get("temperature");
	    		String inputCurrentStr = (String) chassisServersCPUsChild.get("inputCurrent");
	    		 
	    		temperature = getDoubleValue(temperatureStr); 
	    		inputCurrent = getDoubleValue(inputCurrentStr); 

	    		
	    		// Modify the DN for GUI display
	    		if(dn.indexOf("/")>-1){
	    			// Three trims, traced on "sys/chassis-1/blade-2/board/cpu-1/env-stats".
	    			// Dropping through the first slash gives
	    			// "chassis-1/blade-2/board/cpu-1/env-stats". Dropping the last segment gives
	    			// "chassis-1/blade-2/board/cpu-1". Cutting the last "/board" gives
	    			// "chassis-1/blade-2/cpu-1".
	    			dn = dn.substring(dn.indexOf("/")+1);

	    			if(dn.indexOf("/")>-1) {
	    				dn=dn.substring(0,dn.lastIndexOf("/"));
	    			}
	    			// Drop the "/board" segment from the DN
	    			if(dn.indexOf("/board")>-1){
	    				int boardidx = dn.lastIndexOf("/board");
	    				String str1= dn.substring(0,boardidx);
	    				// Six is the length of "/board", so str2 starts right after it.
	    				String str2= dn.substring(boardidx + 6);
	    				dn = str1+str2;
	    			}
	    		}
	    		
	    		ArrayList addNewMeasureParams = new ArrayList(); 
	    		addNewMeasureParams.add(new Double(temperature));   
	    		addNewMeasureParams.add(new Double(inputCurrent));   

	    		addNewMeasure(dn,addNewMeasureParams);
			
	    	}
		
		}catch(Exception ex){
            // A failure stops the loop, and CPUs not yet reached get no row.
            System.out.println("[UCSCsSrvCpuTest] Exception occured while calling the computerMeasures method : "+ex);
            String errMsg = EgInstallInfo.getStackTraceAsString(ex); 
            logToErrorFile("ERROR",entity,errMsg);
            ex.printStackTrace();
			return;
			
		}
    }

}
