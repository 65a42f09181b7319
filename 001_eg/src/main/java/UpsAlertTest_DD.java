/*
 * Builds the detail rows behind the two UpsAlertTest measures. Each method takes the flag
 * positions that the UpsAlertTest instance stored in its last computeMeasures run and looks up a
 * description for each position in eg_tests.ini. It adds one line per position, then uploads them
 * together with one uploadResults call.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;

public class UpsAlertTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	private UpsAlertTest sensor = null;
	IniFile fcOperStsIni = null;
	
	public UpsAlertTest_DD(String testName) {
		super(testName);
		File iniFile = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		// The ini file is loaded only when it exists and is not empty; otherwise fcOperStsIni
		// stays null and every description becomes "-".
		if ((iniFile.exists()) && (iniFile.length() > 0)){
			fcOperStsIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		}else{
			logToErrorFile("UpsAlertTest_DD.Constructor","eGurkha/agent/config/eg_tests.ini file not found or empty");
		}
	}
	
	public void Output_state_dd(String timeStamp, String source, String monType, String measureType, String entity, 
								 String measureName, String TestName, String TestUrl, String entityTestName, String TestGroupName, EgTest sensorObj) {
		try{		
			// A sensorObj that is not an UpsAlertTest fails this cast, and the catch below logs
			// the exception.
			sensor=(UpsAlertTest) sensorObj;
			TestName.substring(1,TestName.length());
			ArrayList measList = sensor.ddoutState;
			if(measList==null){
				return;
			}
			Object aa[] = measList.toArray();
			int valArr[] = new int[aa.length];
			for(int i=0;i<aa.length;i++){
			 // Each element must be an Integer, which getFlagNos supplies; position 2 gives the
			 // lookup name "UpsAlertTest_DD:Output_state:2".
			 valArr[i] = ((Integer)aa[i]).intValue();
			 String state = String.valueOf(valArr[i]);
			String INISectionName = "UpsAlertTest_DD:Output_state:";
			INISectionName = INISectionName+state;

			String ret = null;			
			if (fcOperStsIni!=null){
				ret = fcOperStsIni.getValue("TestName_Measure_DD",INISectionName); 
System.out.println("[UpsAlertTest_DD].Ouput_state_dd() Ini file value ==> "+ret);					
			}
			if (ret == null){
				ret = "-";
			}
			else if(ret.equalsIgnoreCase("Not Used")){
				System.out.println("[inside Notused]");
				continue;
			}
			addLine(state+fieldSep+ret);	
			}
			// Runs even when the list is empty and no line was added.
			uploadStatus = uploadResults(timeStamp,source,measureType,entity,measureName,TestName,TestUrl,entityTestName,TestGroupName);			
			if (!uploadStatus){
			
			}
		}catch(Exception ex1){
			logToErrorFile("[UpsAlertTest_DD].Output_state_dd()","Exception while uploading "+ex1.toString());
		}				
	}
	
	public void Abnormal_state_dd(String timeStamp, String source, String monType, String measureType, String entity, 
								 String measureName, String TestName, String TestUrl, String entityTestName, String TestGroupName, EgTest sensorObj) {
		try{		
			System.out.println("[UpsAlertTest_DD].Abnormal_state_dd() ");
			sensor=(UpsAlertTest) sensorObj;
			TestName.substring(1,TestName.length());
			ArrayList measList = sensor.ddabnormal;
			if(measList==null){
				return;
			}
			Object aa[] = measList.toArray();
			int valArr[] = new int[aa.length];			
			for(int i=0;i<aa.length;i++){
			 // Same lookup as Output_state_dd but with the Abnormal_state prefix; a flag list [2,
			 // 4] adds the lines "2" and "4", each followed by fieldSep and its description.
			 valArr[i] = ((Integer)aa[i]).intValue();
			 String state = String.valueOf(valArr[i]);				
			 String INISectionName = "UpsAlertTest_DD:Abnormal_state:";
			INISectionName = INISectionName+state;

			String ret = null;
			if (fcOperStsIni!=null){
				ret = fcOperStsIni.getValue("TestName_Measure_DD",INISectionName); 
			}
			if (ret == null){
				ret = "-";
			}
			addLine(state+fieldSep+ret);	
			}
			uploadStatus = uploadResults(timeStamp,source,measureType,entity,measureName,TestName,TestUrl,entityTestName,TestGroupName);
			if (!uploadStatus){
				
					}
		}catch(Exception ex1){
			logToErrorFile("[UpsAlertTest_DD].Abnormal_state_dd()","Exception while uploading "+ex1.toString());
		}				
	}
	
}
