/*
 * Uploads per-process detail rows for HostProcessTest's CPU and memory measures. Each method takes
 * the group name from the info text after the first EgConfigInfo.infoFieldSeparator. It looks up
 * that group's "name;pid;value" strings in cpuDetails or memDetails, adds one line per entry with
 * addLine and then calls uploadResults. The two methods differ only in which map they read.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HostProcessTest_DD extends EgTest_DD{
    boolean uploadStatus = false;
    public HostProcessTest_DD(String name) {
    super(name);
    }

    public void Cpu_util_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj){
	// testObj must be a HostProcessTest; any other type fails this cast.
	Hashtable hash = ((HostProcessTest)testObj).cpuDetails;
	if (hash== null) return;
	int index = info.indexOf(EgConfigInfo.infoFieldSeparator);
	// Info text without the separator uploads nothing.
	if(index < 0) return;
	ArrayList alList =(ArrayList)hash.get(info.substring(index+1));
	System.out.println("A is "+alList);
	if (alList ==null || alList.size()==0)
	return;
	for (int i =0; i < alList.size(); i++) {
	String value = (String)alList.get(i);
	int tempIndex;
	// When fieldSep is ";", the stored line is added as it is. Otherwise the first two
	// ";"-separated fields are rejoined with fieldSep, and the value is rounded to 4 places by
	// round. An entry with fewer than two ";" is dropped.
	if(!fieldSep.equals(";")) {
	tempIndex = value.indexOf(";");
    if(tempIndex < 0) continue;
    String pidString = value.substring(0, tempIndex);
    value = value.substring(tempIndex + 1);
    tempIndex = value.indexOf(";");
    if(tempIndex < 0) continue;
    String nameString = value.substring(0, tempIndex);
    value = round(Double.parseDouble(value.substring(tempIndex + 1)), 4);
    value =  pidString + fieldSep + nameString + fieldSep +value;
	}
	addLine(value);
	}
	try{
    // A false result only ends the method. An exception is logged and the method then ends.
    uploadStatus = uploadResults(methodName, measureName,reportingName,portNo, siteName, info, msmtHost, msmtTime, state);
	if(uploadStatus == false) {
	return;
	}
	}
	catch(Exception e) {
	logToErrorFile("Error","Exception while uploading");
	}

    }
   
    public void Mem_size_dd(String methodName, String measureName,String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest testObj) {
	// This works the same way as Cpu_util_dd, but over the memory lines, whose values are memory
	// sizes.
	Hashtable hash = ((HostProcessTest)testObj).memDetails;
	if (hash== null) return;
	int index = info.indexOf(EgConfigInfo.infoFieldSeparator);
	if(index < 0) return;
	ArrayList alList =(ArrayList)hash.get(info.substring(index+1));
	System.out.println("A is "+alList);
	if (alList ==null || alList.size()==0)
	return;
	for (int i =0; i < alList.size(); i++) {
	String value = (String)alList.get(i);
	int tempIndex;
	if(!fieldSep.equals(";")) {
	tempIndex = value.indexOf(";");
    if(tempIndex < 0) continue;
    String pidString = value.substring(0, tempIndex);
    value = value.substring(tempIndex + 1);
    tempIndex = value.indexOf(";");
    if(tempIndex < 0) continue;
    String nameString = value.substring(0, tempIndex);
    value = round(Double.parseDouble(value.substring(tempIndex + 1)), 4);
    value =  pidString + fieldSep + nameString + fieldSep +value;
	}
	addLine(value);
	}
	try{
    uploadStatus = uploadResults(methodName, measureName,reportingName,portNo, siteName, info, msmtHost, msmtTime, state);
	if(uploadStatus == false) {
	return;
	}
	}
	catch(Exception e) {
	logToErrorFile("Error","Exception while uploading");
	}


    }
  
}
