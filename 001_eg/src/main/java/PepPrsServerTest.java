/*
 * Runs the same PeopleProcessScheduler printserver command as PepPrsSerStatTest, but reports
 * measures per server rather than counts by status. Each computeMeasures call parses the server
 * table into a map keyed by system, server and domain, holding the average initiation interval and
 * average duration. It compares that map with preHash from the previous call and adds four values
 * per server: both deltas, then each delta divided by timeSinceLastTest. On a call with no
 * previous map every server gets four -5 placeholders; on later calls servers missing from the
 * previous map are skipped.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

class PepPrsServerTest extends GenericTest{

    private String psAdmin_home ="";
    private String domain = "";
    private String  cmd = "";
    private String  exeCmc ="";
    private String  debugFlag ="";
    private String  sys_OS = "";
    private String[] envp = null;
    /**
     * Maps each server key to [average initiation interval, average duration] from the previous
     * call; null until the first call gets through parsing.
     */
    private  Hashtable preHash = null;
	private boolean debug=false;

    public PepPrsServerTest(String[] prms){
        super(prms);
        setMeasureCount(4);
        isDynamicInfoTest = true;
        psAdmin_home  = getValueForParam("psAdmin_home");
        domain=getValueForParam("domain");
        debugFlag=getValueForParam("debug");
        envp = new String[2];
        // A missing value, or "NULL" or "none" in any case, becomes an empty argument for the
        // script.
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
		cmd = "printserver" ;
		sys_OS = System.getProperty("os.name").toUpperCase();
		// On Windows the .bat under lib is run with backslash paths; elsewhere the .sh under bin
		// is run with only PATH and LD_LIBRARY_PATH set.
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
		ArrayList dDataList = new ArrayList();
		EgUtilities utils=EgUtilities.createInstance();
		ArrayList outputList = null;
		if(sys_OS.trim().startsWith("WIN")){
			outputList=utils.getExecOutputLines(exeCmc);
		}else{ // non-Windows platforms
			outputList=utils.getExecOutputLinesForUnix(exeCmc,envp);
		}
		if (outputList == null || outputList.size() == 0) {

			logToErrorFile("Error:", "PepPrsServerTest.computeMeasures", "PepPrsServerTest Server details measures not available");
			System.out.println("[PepPrsServerTest] Error in executing the command ..."+exeCmc);
			return;
		}
		ArrayList out=(ArrayList)outputList.get(0);
		if(debug){
			System.out.println("out==================>"+out);
		}
		if (out == null || out.size() == 0) {
			logToErrorFile("Error:", "PepPrsServerTest.computeMeasures", "output is null:" + targetHost+" reportingName:"+reportingName);
			return;
		}
		// outSize ends just past the first line starting with nine dashes. Without such a line it
		// equals out.size(), so no row is parsed.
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
				String line=(String)out.get(i);
				if(line == null || line.trim().length() == 0){
					continue;
				}
				StringTokenizer  st= new StringTokenizer(line," ");
				int cnt=st.countTokens();
                String domainName= "";
				// Only rows with exactly nine space-separated tokens are parsed. Tokens 5 and 6
				// are the two averages.
				if (st.countTokens() == 9){
					String systemName=st.nextToken();
                    String serverName=st.nextToken();
					String serverType=st.nextToken();
					domainName=st.nextToken();
					// The key joins the names with '#'; a repeated key replaces the earlier row.
					String key = systemName+"#"+serverName+"#"+domainName;
					ArrayList newPrsCnmtList=new ArrayList();
					String avgInitInt=st.nextToken();
					if(avgInitInt != null && avgInitInt.length() > 0){
						avgInitiationInterval=checkValue(avgInitInt);
					}

					String avgDur=st.nextToken();
					if(avgDur != null && avgDur.length() > 0){
						avgDuration=checkValue(avgDur);
					}
					String status=st.nextToken();
					String prsId = "";
					if(status != null && status.trim().equalsIgnoreCase("(")){
					  status=st.nextToken();
					   prsId=st.nextToken();
					 }
					// Index 0 holds the average initiation interval and index 1 the average
					// duration; the reads below rely on this order.
					newPrsCnmtList.add(new Double(avgInitiationInterval));
					newPrsCnmtList.add(new Double(avgDuration));
					outputMap.put(key,newPrsCnmtList);

				}
			}
			if(outputMap != null && outputMap.size() > 0){
			for(Iterator it = outputMap.keySet().iterator();it.hasNext();){
				String key = (String)it.next();
				// An empty previous map, as on the first call, gives placeholders for every
				// server. Otherwise only keys present in both maps are measured.
				if (preHash != null && preHash.size() > 0){
					ArrayList prevList = (ArrayList)preHash.get(key);
					ArrayList currList = (ArrayList)outputMap.get(key);
					if (prevList == null || currList == null){
						continue;
					}
					double prevavgInitInt = ((Double)prevList.get(0)).doubleValue();
					double prevavgDur = ((Double)prevList.get(1)).doubleValue();
					double currAvgInitInt = ((Double)currList.get(0)).doubleValue();
					double currAvgDur = ((Double)currList.get(1)).doubleValue();
					double deltaAvgInit=-5;
					double deltaAvgDur=-5;
					// A delta is computed only when both samples are non-negative; otherwise it
					// stays -5. Example: previous 10 and current 12.5 give 2.5.
					if(currAvgInitInt >= 0 && prevavgInitInt >= 0)
						deltaAvgInit = currAvgInitInt-prevavgInitInt;
					if(currAvgDur >= 0 && prevavgDur >= 0)
						deltaAvgDur = currAvgDur-prevavgDur;
					// Rates divide the deltas by timeSinceLastTest. A -5 delta therefore gives
					// -5/timeSinceLastTest rather than -5. Example: 2.5 over 300 gives about
					// 0.0083.
					double pm=deltaAvgDur/timeSinceLastTest;
					double qm=deltaAvgInit/timeSinceLastTest;
					// Measure order is initiation delta, duration delta, initiation rate (qm),
					// duration rate (pm).
					ArrayList newAvgIinitList=new ArrayList();
					newAvgIinitList.add(new Double(deltaAvgInit));
					newAvgIinitList.add(new Double(deltaAvgDur));
					newAvgIinitList.add(new Double(qm));
					newAvgIinitList.add(new Double(pm));
					if(debug){
					System.out.println("[PepPrsServerTest] Info====="+key+"=======Values========>"+newAvgIinitList);
					}
					addNewMeasure(key,newAvgIinitList);
				}else{
					ArrayList newAvgIinitList=new ArrayList();
					newAvgIinitList.add(new Double(-5));
					newAvgIinitList.add(new Double(-5));
					newAvgIinitList.add(new Double(-5));
					newAvgIinitList.add(new Double(-5));
					if(debug){
					System.out.println("[PepPrsServerTest] Info====="+key+"=======Values========>"+newAvgIinitList);
					}
					addNewMeasure(key,newAvgIinitList);
				}
			}
		}
		// A shallow copy of this call's map becomes the baseline for the next call.
		preHash = (Hashtable)outputMap.clone();

		}catch(Exception e){
				e.printStackTrace();
				logToErrorFile("Error:", "PepPrsServerTest.computeMeasures", "error occured:" + targetHost+" reportingName:"+reportingName +" errormsg:"+e.toString());
		}
    }

 /**
  * Parses the text as a double. Any exception, such as non-numeric text or null, yields the -5
  * missing-value marker.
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
  * Runs the test standalone, once a second, until an exception escapes; the empty Hashtable is not
  * read by computeMeasures.
  */
 public static void main(String args[]){
	PepPrsServerTest testObj=new PepPrsServerTest(args);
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
