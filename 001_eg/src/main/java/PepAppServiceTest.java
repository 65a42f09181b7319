/*
 * Runs an external status script once per measurement cycle, parses its server table and reports,
 * for each server row, an availability flag, the increase in its cumulative job count and that
 * increase per unit of time since the last test. The constructor builds the command line and
 * environment once. Each computeMeasures call parses the output into a fresh snapshot and compares
 * it with the previous run's snapshot held in preHash. It then stores the new snapshot as the next
 * baseline. Rows are therefore only reported from the second successful run onward.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

class PepAppServiceTest extends GenericTest{
    private  String psAdmin_home="";
	private  String domain ="";
	private  String cmd ="";
	private  String exeCmc ="";
	private  String debugFlag = "";
	private  String sys_OS="";
	/**
	 * Only filled on non-Windows hosts; on Windows it stays a two-slot array of nulls and is not
	 * passed to the command.
	 */
	private String[] envp = null;
	
	private boolean debug = false;
	
	//cache the previous data
	private Hashtable preHash =null;
	
	
		public PepAppServiceTest(String[] args) {
			super(args);
			// Each key reports three values, in the order computeMeasures adds them: availability
			// flag, job delta and job rate.
			super.setMeasureCount(3);                   
            isDynamicInfoTest = true;
			
			this.psAdmin_home=getValueForParam("psAdmin_home");
			this.domain = getValueForParam("domain");
			this.debugFlag =getValueForParam("debug");
			envp = new String[2];
			preHash = new Hashtable();
			//initializing
			if(psAdmin_home==null || (psAdmin_home !=null && (psAdmin_home.equalsIgnoreCase("NULL") || psAdmin_home.equalsIgnoreCase("none")))){
				psAdmin_home = "";
			}
			if(domain ==null || (domain !=null && (domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")))){
				domain = "";
			}
			// Debug output is on only for "true" or "yes", ignoring case; any other value,
			// including missing, leaves it off.
			if(debugFlag ==null)
				debug = false;
			else if ( debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
				debug = true;
			else
				debug = false;
			cmd = "printservice";
			sys_OS = System.getProperty("os.name").toUpperCase();	
			if(sys_OS.trim().startsWith("WIN")){
			    psAdmin_home.replace('/', '\\');
			    // The command is fixed here for the test's lifetime: install directory script,
			    // admin home, domain, then the "printservice" sub-command, separated by single
			    // spaces.
			    this.exeCmc = EgInstallInfo.getInstallDir()+"\\lib\\peoplesoft.bat "+this.psAdmin_home+ " "+this.domain+" "+this.cmd;
			}else{
			    psAdmin_home.replace('\\', '/');
			    // The child process gets the install bin directory as its PATH and a fixed library
			    // path.
			    envp[0]="PATH="+EgInstallInfo.getInstallDir()+"/bin";
			    envp[1]="LD_LIBRARY_PATH=/usr/lib";
			    this.exeCmc = EgInstallInfo.getInstallDir()+"/bin/peoplesoft.sh "+this.psAdmin_home+ " "+this.domain+" "+this.cmd ;
			}	 
		   }
		   public void computeMeasures(Hashtable ht){
		   	ArrayList tempList = new ArrayList();
		   	EgUtilities egutil = EgUtilities.createInstance();
		   	ArrayList result = null;
		   	if(sys_OS.trim().startsWith("WIN")){
				result = egutil.getExecOutputLines(exeCmc);
		   	}else{
		   	    result=egutil.getExecOutputLinesForUnix(exeCmc,envp);
		   	}
			// A null or empty result stops the cycle before parsing, so preHash keeps the older
			// baseline.
			if (result == null||(result != null && result.size()==0)){
				System.out.println(new StringBuffer().append(" [PepAppServiceTest] Error in executing the command ...").append(exeCmc).toString());
				return;
		    }
			// The first element of the result is taken as the list of output lines.
			ArrayList output = (ArrayList)result.get(0);
			if(output==null || (output!=null && output.size()==0 )){
				logToErrorFile("Error:","PepAppServiceTest.computeMeasures","output is null:"+ targetHost+" reportingName:"+reportingName);
				return;
			}
		   	//skip the header, the data lines follow the dashed line
		   	int countlines = 0;
		   	// countlines ends one past the dashed separator line, so parsing starts at the first
		   	// data row; with no dashed line it equals the line count and no rows are parsed.
		   	for (int i = 0;i < output.size(); i++){
		   		String line = ((String)output.get(i));
		   		countlines ++;
		   		if (line.startsWith("---------")){
		   			break;
		   		}
		   		
		   	}
		   		Hashtable aht = new Hashtable();
		   		try {
		   			for (int i = countlines; i < output.size(); i++){
		   				String sLine = (String)output.get(i);
		   				if (sLine == null) {
		   					continue;
		   				} 
						if (sLine.trim().length() == 0)
						    continue;
						if (sLine.trim().equals(">"))
							continue;
						// Only rows with exactly eight space-separated tokens are parsed; the loop
						// body takes all eight, so it runs at most once per line.
						StringTokenizer stLine = new StringTokenizer(sLine, " ");
		   				int length = stLine.countTokens();
		   				while (stLine.hasMoreTokens() && length == 8){
		   					String inst = stLine.nextToken();
		   				    String pid = stLine.nextToken();
		   				    String status = stLine.nextToken();
		   				    String ps_name = stLine.nextToken();
		   				    String jobQ = stLine.nextToken();
		   				    String currentJobs = stLine.nextToken();  				    
		   				    String cumlJobs = stLine.nextToken();
		   				    String prg_startTime = stLine.nextToken();
		   				    String aval_flg;
		   				    // An eighth token of "AVAIL", in any case, gives an availability of
		   				    // 100; any other value gives 1.
		   				    if (prg_startTime.equalsIgnoreCase("AVAIL"))
		   				    	aval_flg = "100";
		   				    else
		   				        aval_flg = "1";
		   					// A later row with the same name, status and instance overwrites the
		   					// earlier one in this snapshot.
		   					String key = ps_name+":"+status+":"+inst;
		   					
		   					ArrayList list = new ArrayList();
		   					list.add(cumlJobs);
		   					list.add(aval_flg);
		   					aht.put(key, list);
		   				}
		   			}
		   				//report the change since the previous run
		   				if (preHash != null && preHash.size() > 0 && aht != null && aht.size() > 0){
		    				Iterator it = preHash.keySet().iterator();
		    				while (it.hasNext()) {
		    				   String key= (String) it.next();
		    				   if (aht.containsKey(key)) {
			    				    ArrayList prev_list = (ArrayList)preHash.get(key);
		    				    	ArrayList curr_list = (ArrayList)aht.get(key);
		    				    	if (prev_list != null && curr_list != null && prev_list.size() > 0 && curr_list.size() > 0){
		    				    	
		    				    	   String prev_value = ((String)prev_list.get(0)).trim();
		    				    	   String curr_value = ((String)curr_list.get(0)).trim();
		    				    	   String availability_flg = ((String) curr_list.get(1));
		    				    	   // Example: cumulative jobs 40 last run and 55 now give a
		    				    	   // delta of 15, and the rate is 15 divided by
		    				    	   // timeSinceLastTest. A non-numeric count throws here.
		    				    	   int temp_value = Integer.parseInt(curr_value ) - Integer.parseInt( prev_value);
		    				    	   
		    				    	   tempList = new ArrayList();
		    				    	   tempList.add(new Double(availability_flg));
		    				    	   
		    				    	   if (temp_value>=0){
		    				    	       tempList.add(new Double(temp_value));
		    				    		   tempList.add(new Double(temp_value/ super.timeSinceLastTest));
		    				    	   }else{
		    				    	       // A drop in the cumulative count (delta below 0) is
		    				    	       // reported as -5 for both delta and rate, in place of a
		    				    	       // negative value.
		    				    	       tempList.add(new Double(-5));
		    				    	       tempList.add(new Double(-5));
		    				    	   }
		    				    	   addNewMeasure(key,tempList);
		    				    	   if(debug)System.out.println(new StringBuffer().append("[PepAppServiceTest]info====>").append(key).append("tempList====>").append(tempList).toString());
		    				    	}
		    				   }
		    				}
		   				}
		   				// This runs once all lines are read, so the snapshot holding every parsed
		   				// key is the baseline for the next run.
		   				preHash = (Hashtable)aht.clone();
		   		}catch (Exception e) {
		   			// An exception skips the clone at the end of the try block, so the previous
		   			// baseline stays in place for the next run.
		   			e.printStackTrace();
		   			logToErrorFile("Error:","PepAppServiceTest.computeMeasures","error occured:"+ targetHost+" reportingName:"+reportingName +" errormsg:"+e.toString());
		   		}
			
	
		  return;
		  
		}
		/**
		 * Standalone runner: computes measures every second until an exception ends the loop.
		 */
		public static void main(String[] args) {
			PepAppServiceTest appServiceInfo = new PepAppServiceTest(args);
		  try{
		    Hashtable ht = new Hashtable();
		  while(1>0){
		   appServiceInfo.computeMeasures(ht);
		   Thread.sleep(1000);
		  }
		 }catch(Exception e){
		   e.printStackTrace();
		  }
		  
		}
}
