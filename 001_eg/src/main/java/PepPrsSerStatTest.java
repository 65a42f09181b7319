/*
 * Runs the PeopleProcessScheduler script with the printserver command, parses the server table it
 * prints, and sorts each server into active, running, idle or inactive lists for
 * detailed-diagnosis output. The constructor builds the platform-specific command line once. Each
 * computeMeasures call runs that command and compares the parsed per-server averages with the map
 * saved in preHash by the previous call. It then reports four counts, starting from the second
 * call, because the first call only seeds preHash. The four public lists are rebuilt on every call
 * and are read afterwards by PepPrsSerStatTest_DD.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

class PepPrsSerStatTest extends GenericTest{

    private String psAdmin_home ="";
    private String domain = "";
    private String  cmd = "";
    private String  exeCmc ="";
    private String  debugFlag ="";
    private String  sys_OS = "";
    private String[] envp = null;
    private  Hashtable preHash = null;
	private boolean debug=false;
	/**
	 * Static, so one separator is shared by every instance; it is loaded from
	 * EgTesterInfo("agent") by the first constructor that finds it still empty.
	 */
	private static String fieldSep = new String("");
	private String ddLine = "";
	/**
	 * Lock object that guards the one-time load of fieldSep.
	 */
	private static String sync0 = new String("x");
	/**
	 * Each of the four lists holds separator-joined rows for one status group; they are public so
	 * the DD class can read them after computeMeasures.
	 */
	public ArrayList activeList = new ArrayList();
	public ArrayList inActiveList = new ArrayList();
	public ArrayList idleList = new ArrayList();
	public ArrayList runningList = new ArrayList();
	/**
	 * Stays true until one call gets through parsing, so the count measure is skipped while there
	 * is no earlier sample to compare with.
	 */
	private boolean isFirstTime=true;

    public PepPrsSerStatTest(String[] prms){
        super(prms);
        setMeasureCount(4);
        isDynamicInfoTest = true;
        psAdmin_home  = getValueForParam("psAdmin_home");
        domain=getValueForParam("domain");
        debugFlag=getValueForParam("debug");
        envp = new String[2];
        // A missing value, or "NULL" or "none" in any case, becomes an empty string, so the
        // command still receives a (blank) argument in that position.
        if((psAdmin_home != null) && (!psAdmin_home.equalsIgnoreCase("NULL")) && (!psAdmin_home.equalsIgnoreCase("none"))){

         }else{
            psAdmin_home ="";
        }
        if((domain != null) && (!domain.equalsIgnoreCase("NULL")) && (!domain.equalsIgnoreCase("none"))){

         }else{
            domain ="";
        }
        if(debugFlag == null) {
				debug=false;
		}else if(debugFlag != null && (debugFlag.equalsIgnoreCase("true")|| debugFlag.equalsIgnoreCase("yes"))) {
			debug = true;
		}else {
				debug=false;
		}
		// The outer check avoids taking the lock once the separator is loaded; the inner check
		// stops a second thread that waited on sync0 from loading it again.
		if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {

                   fieldSep = new EgTesterInfo("agent").getDDSeparator1();

                }
            }
        }
		cmd = "printserver" ;
		sys_OS = System.getProperty("os.name").toUpperCase();
		// On Windows the path uses backslashes and the .bat under lib is run; elsewhere the .sh
		// under bin is run with an environment holding only PATH and LD_LIBRARY_PATH.
		if(sys_OS.trim().startsWith("WIN")){
			psAdmin_home = psAdmin_home.replace('/','\\');
			exeCmc = EgInstallInfo.getInstallDir()+"\\lib\\PeopleProcessScheduler.bat "+psAdmin_home+" "+domain+" "+cmd;
		}else {
			// non-Windows platforms
			psAdmin_home = psAdmin_home.replace('\\','/');
			envp[0]= "PATH="+EgInstallInfo.getInstallDir()+"/bin";
			envp[1]= "LD_LIBRARY_PATH=/usr/lib";
			exeCmc = EgInstallInfo.getInstallDir()+"/bin/PeopleProcessScheduler.sh "+psAdmin_home+" "+domain+" "+cmd;
		}
    }


    public void computeMeasures(Hashtable params){
		double avgInitiationInterval=-5;
		double avgDuration=-5;
		int outSize=0;
		// The lists are replaced before anything can fail, so after an early return the DD methods
		// see empty lists rather than the previous call's rows.
		activeList = new ArrayList();
		inActiveList = new ArrayList();
		ArrayList dDataList = new ArrayList();
		idleList = new ArrayList();
		runningList = new ArrayList();
		EgUtilities utils=EgUtilities.createInstance();
		ArrayList outputList = null;
		if(sys_OS.trim().startsWith("WIN")){
			outputList=utils.getExecOutputLines(exeCmc);
		}else{ // non-Windows platforms
			outputList=utils.getExecOutputLinesForUnix(exeCmc,envp);
		}
		if (outputList == null || outputList.size() == 0) {

			logToErrorFile("Error:", "PepPrsSerStatTest.computeMeasures", "PepPrsSerStatTest Server details measures not available");
			System.out.println("[PepPrsSerStatTest] Error in executing the command ..."+exeCmc);
			return;
		}
		// The first element of the exec result is taken as the list of output lines.
		ArrayList out=(ArrayList)outputList.get(0);
		if(debug){
			System.out.println("out==================>"+out);
		}
		if (out == null || out.size() == 0) {
			logToErrorFile("Error:", "PepPrsSerStatTest.computeMeasures", "output is null:" + targetHost+" reportingName:"+reportingName);
			return;
		}
		// outSize ends just past the first line starting with nine dashes. For example, a header
		// at index 0 and dashes at index 1 give outSize 2. With no such line it equals out.size(),
		// so no row is parsed.
		for (int i=0;i<out.size();i++){
			String line=(String)out.get(i);
			outSize++;
			if(line.startsWith("---------")){
				break;
			}
		}
		Hashtable outputMap = new Hashtable();
		try{
			for (int i=outSize;i<out.size();i++){
				ArrayList tempList=new ArrayList();
				String line=(String)out.get(i);
				if(line == null || line.trim().length() == 0){
					continue;
				}
				StringTokenizer  st= new StringTokenizer(line," ");
				int cnt=st.countTokens();
                String domainName= "";
				// Only rows with exactly nine space-separated tokens count: system, server, type,
				// domain, two averages, status and two more. If the seventh token is "(", the
				// eighth becomes status and the ninth prsId.
				if (st.countTokens() == 9){
					String systemName=st.nextToken();
                    String serverName=st.nextToken();
					String serverType=st.nextToken();
					domainName=st.nextToken();
					tempList.add(systemName);
					tempList.add(serverName);
					tempList.add(serverType);
					tempList.add(domainName);
					// Two rows with the same system, server and domain share a key, so the later
					// row replaces the earlier one.
					String key = systemName+":"+serverName+":"+domainName;
					String avgInitInt=st.nextToken();
					if(avgInitInt != null && avgInitInt.length() > 0){
						avgInitiationInterval=checkValue(avgInitInt);
					}

					String avgDur=st.nextToken();
					if(avgDur != null && avgDur.length() > 0){
						avgDuration=checkValue(avgDur);
					}
					String status=st.nextToken();
					String prsId = status;
					if(status != null && status.trim().equalsIgnoreCase("(")){
					  status=st.nextToken();
					  prsId=st.nextToken();
					 }
					// Layout of tempList: 0–3 names, 4 status, 5 average initiation interval, 6
					// average duration. The get(4)–get(6) reads below depend on this order.
					tempList.add(status);
					tempList.add(new Double(avgInitiationInterval));
					tempList.add(new Double(avgDuration));
					outputMap.put(key,tempList);

				}
			}
			if(outputMap != null && outputMap.size() > 0){
			for(Iterator it = outputMap.keySet().iterator();it.hasNext();){
				String key = (String)it.next();
				// Once a previous map exists, only keys found in both maps produce a row, so a
				// newly listed server is reported from the following call on.
				if (preHash != null && preHash.size() > 0){
					ArrayList prevList = (ArrayList)preHash.get(key);
					ArrayList currList = (ArrayList)outputMap.get(key);
					if (prevList == null || currList == null){
						continue;
					}
					double prevavgInitInt = ((Double)prevList.get(5)).doubleValue();
					double prevavgDur = ((Double)prevList.get(6)).doubleValue();
					double currAvgInitInt = ((Double)currList.get(5)).doubleValue();
					double currAvgDur = ((Double)currList.get(6)).doubleValue();
					double deltaAvgInit=-5;
					double deltaAvgDur=-5;
					// A delta is computed only when both samples are non-negative; otherwise it
					// stays -5. Example: previous 12.5 and current 15.0 give 2.5, while a previous
					// -5 keeps the delta at -5.
					if(currAvgInitInt >= 0 && prevavgInitInt >= 0)
						deltaAvgInit = currAvgInitInt-prevavgInitInt;
					if(currAvgDur >= 0 && prevavgDur >= 0)
						deltaAvgDur = currAvgDur-prevavgDur;

					String systemName=(String)currList.get(0);
					String serverName = (String)currList.get(1);
					String serverType = (String)currList.get(2);
					String dominName = (String)currList.get(3);
					String status = (String)currList.get(4);
					ddLine = systemName+fieldSep+serverName+fieldSep+serverType+fieldSep+dominName+fieldSep+status+fieldSep+deltaAvgInit+fieldSep+deltaAvgDur;
					// Status is matched ignoring case. "Active" and "Idle" get their own lists,
					// "Inactive" and "Dead" share one, and every other status counts as running.
					if(status.equalsIgnoreCase("Active")){
					  activeList.add(ddLine);
					}else if(status.equalsIgnoreCase("Idle")){
						idleList.add(ddLine);
					}else if(status.equalsIgnoreCase("Inactive") || status.equalsIgnoreCase("Dead")){
						inActiveList.add(ddLine);
					}else {
						runningList.add(ddLine);
					}

				}else{
					// With no usable previous map, each server adds four -5 placeholders through
					// the keyless addNewMeasure.
					ArrayList newAvgIinitList=new ArrayList();
					newAvgIinitList.add(new Double(-5));
					newAvgIinitList.add(new Double(-5));
					newAvgIinitList.add(new Double(-5));
					newAvgIinitList.add(new Double(-5));
					if(debug){
					System.out.println("[PepPrsSerStatTest] Info====="+key+"=======Values========>"+newAvgIinitList);
					}
					addNewMeasure(newAvgIinitList);
				}
			}
		}
		// A shallow copy of this call's map becomes the baseline that the next call compares
		// against.
		preHash = (Hashtable)outputMap.clone();
		if (isFirstTime == false){

			// The order active, running, idle, inactive fixes the positions of the four measures
			// declared by setMeasureCount(4).
			ArrayList prsList= new ArrayList();
			prsList.add(new Double(activeList.size()));
			prsList.add(new Double(runningList.size()));
			prsList.add(new Double(idleList.size()));
			prsList.add(new Double(inActiveList.size()));
			addNewMeasure(prsList);

		}
		isFirstTime = false;
		}catch(Exception e){
				e.printStackTrace();
				logToErrorFile("Error:", "PepPrsSerStatTest.computeMeasures", "error occured:" + targetHost+" reportingName:"+reportingName +" errormsg:"+e.toString());
		}
    }

 /**
  * Parses the text as a double. Any exception, such as non-numeric text or null, yields -5, the
  * same missing-value marker used in the delta logic.
  */
 public double checkValue(String val){
		double calVal = -5;
		try{
			calVal = Double.parseDouble(val);
		}catch(Exception ex){
			calVal = -5;
		}
		return calVal;
	 }

 /**
  * Runs the test standalone, once a second, until an exception escapes; the empty Hashtable is
  * never read by computeMeasures.
  */
 public static void main(String args[]){
	PepPrsSerStatTest testObj=new PepPrsSerStatTest(args);
	try{
		while(true){
		   Hashtable prev=new Hashtable();
		   testObj.computeMeasures(prev);
		   Thread.sleep(1000);
		   }
		}catch(Exception exc){
		exc.printStackTrace();
	}

 }
}
