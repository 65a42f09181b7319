/*
 * Reports one status measure per virtual machine on a VNXe system. collectMeasures runs the
 * version-specific "VM" command, walks its output lines and keeps the latest name, state and esx
 * server values it has seen. Each new name line closes the previous record, storing
 * checkStatus(state) as a one-element list under the key esxserver + "/" + name. The last record
 * is stored after the loop. Rows are then added per key unless dryRun is set, or a single -5.0 row
 * is added when nothing was found. Known server failure messages and exceptions are logged and end
 * the run.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeVMTest extends VNXeBase {
	
	/**
	 * Each row holds one value, the code that checkStatus returns for the VM's state.
	 */
	private static final int VNXE_VM_MEASURE_COUNT = 1;
		
	public VNXeVMTest(String args[]){
		super(args);
		setMeasureCount(VNXE_VM_MEASURE_COUNT);
	}
	public void computeMeasures(Hashtable params) {
		boolean dryRun = false;
		debugComputeMeasures(params, dryRun);
	}
	
	public void debugComputeMeasures(Hashtable params, boolean dryRun) {
			String managerName = this.spaIP;
			collectMeasures(params, managerName, dryRun);
	}
	
	/**
	 * Every exception is caught here, so the method never throws, and rows added before a failure
	 * stay added.
	 */
	public void collectMeasures(Hashtable mgrHashTable, String managerName, boolean dryRun) {
		
		try {
			String cmd = null;
			
			// cmd stays null unless the version is 1600 or 3200.
			if(vnxeVersion.equalsIgnoreCase("1600"))
				cmd = (String)VNXE_1600_CMDS.get("VM");
			else if(vnxeVersion.equalsIgnoreCase("3200"))
				cmd = (String)VNXE_3200_CMDS.get("VM");
			
			String execCmd = cmdPath + " " + cmd;
			
			if(debug){
				printOut(cmdPathDebug + " " + cmd);
			}
			Hashtable vm = new Hashtable();
			String cmd1 = execCmd;
			egu.getExecOutputLines(execCmd, tmp_timeout, cmd1,"UTF-16");
			ArrayList outputArrayList = egu.getExecOutputLines(execCmd, tmp_timeout, execCmd,"UTF-16");
			// Element 0 of the result is read as output lines and element 1 as error lines; with
			// fewer than two elements the run ends with nothing added.
			if(outputArrayList == null || outputArrayList.isEmpty() || outputArrayList.size() <2){
				printOut("Error " + " outarraylist value is null" );
				putErrorMessageToLogfile("Error " + " outarraylist value is null" );
				return;
			}
			
			
			
			ArrayList outarrayList = (ArrayList) outputArrayList.get(0);
			ArrayList errorList = (ArrayList) outputArrayList.get(1);
			
			
			// Error lines are logged without returning, so output lines are still parsed.
			if (errorList != null && !errorList.isEmpty()
					&& errorList.size() > 0) {
				printOut("[Error] " + "OutputArrayList error line " + errorList + " OutputArrayList lines " + outarrayList, debug);
				putErrorMessageToLogfile("[Error] " + "OutputArrayList error line " + errorList + " OutputArrayList lines " + outarrayList);
				printOut("Error in execute commands", debug);
				putErrorMessageToLogfile("Error in execute commands");
				
			}else if (outarrayList == null || outarrayList.isEmpty()
					|| outarrayList.size() == 0) {
				printOut("[Error] " + "OutputArrayList error line " + errorList + " OutputArrayList lines " + outarrayList, debug);
				putErrorMessageToLogfile("[Error] " + "OutputArrayList error line " + errorList + " OutputArrayList lines " + outarrayList);
				printOut("Error in execute commands output null", debug);
				putErrorMessageToLogfile("Error in execute commands output null");
				return;
				
			}
			
			
			
			
			String outputLine = null;
			String outputTmpLine = null;
			if(outarrayList != null && !outarrayList.isEmpty() && outarrayList.size() >0){
				String name = null;
				// State and server keep the values of the record being built; a "-5" value from
				// getTokens is stored as "-" instead.
				String state = null;
				String esxserver = null;
				double value = -5;
				ArrayList measureList = null;
				int outputLinesSize = outarrayList.size();
				for (int i = 0; i < outputLinesSize; i++) {
					outputLine = (String) outarrayList.get(i);
					
					if(outputLine == null || outputLine.trim().length() == 0)
						continue;
					
					outputLine = outputLine.trim();
					outputTmpLine = outputLine.toLowerCase();
					printOut("OutputLine-------> :" + outputLine, debug);
					printOut("OutputTmpLine-------> :" + outputTmpLine, debug);
					
					if (outputTmpLine.startsWith("the system was unable to connect to the storage server")){
						printOut(outputLine);
						putErrorMessageToLogfile(outputLine);
						return;
					}
					if (outputTmpLine
							.startsWith("you do not have access to perform the requested operation")) {
						printOut("Error in Connection either user/pass incorrect : "
								+ outputLine);
						putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "
								+ outputLine);
						return;
					}
					if (outputTmpLine
							.startsWith("internal error on server side")) {
						printOut("Error Internal error on server side : "
								+ outputLine);
						putErrorMessageToLogfile("Error Internal error on server side : "
								+ outputLine);
						return;
					}
					if (outputTmpLine
							.startsWith("remote server is not available")) {
						printOut("Error Remote server is not available : "
								+ outputLine);
						putErrorMessageToLogfile("Error Remote server is not available : "
								+ outputLine);
						return;
					}
					
					// a new name line closes the previous VM record
					if(outputTmpLine.indexOf("name") > -1){
						
						// The match is a substring test on the lowercased line. For example, after
						// lines giving name vm1, state running and esx server host1, the next name
						// line stores checkStatus("running") under the key "host1/vm1", using the
						// values getTokens returns.
						String nameStr = getTokens(outputLine,"=") ;
						if(name!=null && name.trim().length() != 0){
							
							 value = checkStatus (state);
							measureList = new ArrayList();
							measureList.add(new Double(value));
							
							// An empty name or "-5" is skipped, and a repeated server/name pair
							// replaces the earlier entry; if no esx server line has been seen,
							// concatenation makes the key start with "null/".
							if(name != null && name.trim().length() > 0 && !name.equalsIgnoreCase("-5")){
								vm.put(esxserver+"/"+name,measureList);
							}
							name = nameStr;
							
						}else{
							name =  nameStr;
						}
						
					}			
					if(outputTmpLine.indexOf("state") > -1){
						String val = getTokens(outputLine,"=") ;
						if(!val.equalsIgnoreCase("-5")){
							state = val;
						}else{
							state ="-";
						}
					}
					if(outputTmpLine.indexOf("esx server") > -1){
						String val = getTokens(outputLine,"=") ;
						if(!val.equalsIgnoreCase("-5")){
							esxserver = val;
						}else{
							esxserver ="-";
						}
					}
					
				}
				 // The final record has no later name line to close it, so it is scored and stored
				 // here.
				 value = checkStatus (state);
				measureList = new ArrayList();
				measureList.add(new Double(value));
				if(name != null && name.trim().length() > 0 && !name.equalsIgnoreCase("-5")){
					vm.put(esxserver+"/"+name,measureList);
				}
				
			}
				
				printOut("VNXE VM hashtable before adding measure : " + vm,debug);
				 
				// Rows are added in Hashtable enumeration order, one per server/name key.
				if(vm != null && !vm.isEmpty() && vm.size() > 0){
					String info = null;
					ArrayList outputlst = null;
					for(Enumeration enu = vm.keys(); enu.hasMoreElements();){
						info = (String)enu.nextElement();
						outputlst = (ArrayList)vm.get(info);
						printOut("info "+ info + " measureArrayList " + outputlst,debug);
						if(!dryRun){
							addNewMeasure(info,outputlst);
						}
					}
				}else{
					// With no VMs found, one row of VNXE_VM_MEASURE_COUNT values of -5.0 is added
					// without a key, and the condition is logged.
					ArrayList measurelist = new ArrayList();
					for(int i =0; i<VNXE_VM_MEASURE_COUNT; i++){
						measurelist.add(new Double(-5.0));
					}
					if(!dryRun){
						addNewMeasure(measurelist);
					}
					printOut("Error : Measurelist value is empty." + "So adding default values");
					putErrorMessageToLogfile("Measurelist value is empty." + "So adding default values");
				}
				
				
			
							
		} catch (Exception e) {
			printOut("Error in adding measure");
			putErrorMessageToLogfile("Error in adding measure");
			e.printStackTrace();
		}
	
	
}
	/**
	 * Runs one collection with an empty parameter table.
	 */
	public static void main(String[] args) {
		
		new VNXeVMTest(args).computeMeasures(new Hashtable());
		
	}
}
