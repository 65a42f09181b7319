/*
 * Collects capacity figures for each disk group of a VNXe storage system and reports one measure
 * row per group. main builds the test from the command-line arguments, and computeMeasures goes
 * through debugComputeMeasures with dryRun false to collectMeasures. collectMeasures runs the
 * version-specific "storageDG" command, scans its output line by line and builds a Hashtable from
 * each group id to five numbers. Values build up in local variables until the next id line closes
 * the record, and the last record is stored after the loop. With dryRun true, addNewMeasure is
 * skipped, and an empty table yields one row of -5.0 values instead.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeSysCapaTest extends VNXeBase {
	
	/**
	 * Width of each row; the default error row uses it, and it equals the five values that each
	 * record list holds.
	 */
	private static final int VNXE_SYSTEM_CAPACITY_MEASURE_COUNT = 5;
	
	
	/**
	 * The row width is registered with the base class only after super(args) has run.
	 */
	public VNXeSysCapaTest(String args[]){
		super(args);
		setMeasureCount(VNXE_SYSTEM_CAPACITY_MEASURE_COUNT);
	}
	
	public void computeMeasures(Hashtable params) {
		boolean dryRun = false;
		debugComputeMeasures(params, dryRun);
	}
	
	/**
	 * Passes spaIP as managerName and forwards params and dryRun unchanged to collectMeasures.
	 */
	public void debugComputeMeasures(Hashtable params, boolean dryRun) {
			String managerName = this.spaIP;
			collectMeasures(params, managerName, dryRun);
	}
	
	/**
	 * Every exception raised while parsing or reporting is caught at the end and logged, so the
	 * method never throws, and rows added before a failure stay added.
	 */
	public void collectMeasures(Hashtable mgrHashTable, String managerName, boolean dryRun) {
		
		try {
			String cmd = null;
		    
			// Only versions 1600 and 3200 pick a command from their tables; for any other value
			// cmd stays null.
			if(vnxeVersion.equalsIgnoreCase("1600"))
				cmd = (String)VNXE_1600_CMDS.get("storageDG");
			else if(vnxeVersion.equalsIgnoreCase("3200"))
				cmd = (String)VNXE_3200_CMDS.get("storageDG");
			
			String execCmd = cmdPath + " " + cmd;
			
			// The debug echo uses cmdPathDebug rather than cmdPath, so the printed command can
			// differ from the one actually run.
			if(debug){
				printOut(cmdPathDebug + " " + cmd);
			}
			Hashtable capacityStr = new Hashtable();
			// The result is read as a list whose element 0 holds output lines and element 1 holds
			// error lines; fewer than two elements ends the run with no row added.
			ArrayList outputArrayList = egu.getExecOutputLines(execCmd, tmp_timeout, execCmd,"UTF-16");
			if(outputArrayList == null || outputArrayList.isEmpty() || outputArrayList.size() <2){
				printOut("Error " + " outarraylist value is null" );
				putErrorMessageToLogfile("Error " + " outarraylist value is null" );
				return;
			}
			
			
			
			ArrayList outarrayList = (ArrayList) outputArrayList.get(0);
			ArrayList errorList = (ArrayList) outputArrayList.get(1);
			
			// Error lines are logged, but unlike the empty-output case below, this branch does not
			// return, so any output lines are still parsed.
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
				// Per-record accumulators; each starts at 0.00, is overwritten when its field line
				// appears, and becomes -5.0 when its value fails to parse.
				String type = null;
				double size = 0.00;
				double capacity = 0.00;
				double count = 0.00;
				double unconfdrives = 0.00;
				double recommendedSpare = 0.00;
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
					
					// Each of these four server messages is matched on the lowercased line,
					// logged, and ends the run before any row is added, even if earlier records
					// were already parsed.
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
					
					// a new id line closes the previous disk group record
					if(isIdLine(outputTmpLine)){
						
						String idvalue = getTokens(outputLine,"=") ;
						// The values gathered so far belong to the id still held in type, so they
						// are packed in the fixed order size, capacity, count, unconfigured
						// drives, recommended spares and stored before type moves to the new id;
						// the first id line only sets type.
						if(type!=null && type.trim().length() != 0){
							measureList = new ArrayList();
							measureList.add(new Double(size));
							measureList.add(new Double(capacity));
							measureList.add(new Double(count));
							measureList.add(new Double(unconfdrives));
							measureList.add(new Double(recommendedSpare));
							
							// An id of "-5" is never stored, and a repeated id replaces the
							// earlier record in the table.
							if(type != null && type.trim().length() > 0 && !type.equalsIgnoreCase("-5")){
								capacityStr.put(type,measureList);
							}
							type = idvalue;
							
						}else{
							type = idvalue;
						}
						
					}
					
					if(outputTmpLine.startsWith("drive size")){
						String val = getTokens(outputLine,"=") ;
						// Text from "(" onward is dropped before parsing; for example, a value
						// "2147483648 (...)" parses as 2147483648, and dividing by 2^30 gives 2.0
						// before removeExpAndRound.
						if(!val.equalsIgnoreCase("-5") && val.indexOf("(") > -1 )
							val = val.substring(0,val.indexOf("("));
						
						try{
							size = removeExpAndRound((Double.parseDouble(val)/1073741824.0));
						}catch(Exception e){
							size = -5.0;e.printStackTrace();
						}
					}
					
					if(outputTmpLine.startsWith("capacity")){
						String val = getTokens(outputLine,"=");
						
						if(!val.equalsIgnoreCase("-5") && val.indexOf("(") > -1 )
							val = val.substring(0,val.indexOf("("));
						
						try{
							capacity = removeExpAndRound((Double.parseDouble(val)/1073741824.0));
						}catch(Exception e){
							capacity = -5.0;e.printStackTrace();
						}
					}
					
					// Drive counts are parsed as given, without the "(" trimming or the 2^30
					// scaling used for size and capacity.
					if(outputTmpLine.indexOf("number of drives") > -1){
						String val = getTokens(outputLine,"=") ;
						try{
							count = Double.parseDouble(val);
						}catch(Exception e){
							count = -5.0;e.printStackTrace();
						}
					}
					
					if(outputTmpLine.indexOf("unconfigured drives") > -1){
						String val = getTokens(outputLine,"=") ;
						
						try{
							unconfdrives = Double.parseDouble(val);
						}catch(Exception e){
							unconfdrives = -5.0;e.printStackTrace();
						}
					}
					
					if(outputTmpLine.indexOf("recommended number of spares") > -1){
						String val = getTokens(outputLine,"=") ;
						
						try{
							recommendedSpare = Double.parseDouble(val);
						}catch(Exception e){
							recommendedSpare = -5.0;e.printStackTrace();
						}
					}
					
					
					
				}
				// The last record has no later id line to close it, so it is packed and stored
				// here under the same rules.
				measureList = new ArrayList();
				measureList.add(new Double(size));
				measureList.add(new Double(capacity));
				measureList.add(new Double(count));
				measureList.add(new Double(unconfdrives));
				measureList.add(new Double(recommendedSpare));
				
				if(type != null && type.trim().length() > 0 && !type.equalsIgnoreCase("-5") ){
					capacityStr.put(type,measureList);
				}
			}
				
				printOut("VNXE STORAGE capacityStr hashtable before adding measure" + capacityStr,debug);
				
				// Rows are added in the Hashtable's enumeration order, not the order in which
				// groups appeared in the output, each passed with its id to addNewMeasure(info,
				// list).
				if(capacityStr != null && !capacityStr.isEmpty() && capacityStr.size() > 0){
					String info = null;
					ArrayList outputlst = null;
					for(Enumeration enu = capacityStr.keys(); enu != null && enu.hasMoreElements();){
						info = (String)enu.nextElement();
						outputlst = (ArrayList)capacityStr.get(info);
						printOut("info "+ info + " measureArrayList " + outputlst,debug);
							if(!dryRun){
								addNewMeasure(info,outputlst);
							}
					}
				}else{
					// With no records, one row of VNXE_SYSTEM_CAPACITY_MEASURE_COUNT values of
					// -5.0 is added without an id, and the condition is logged.
					ArrayList measurelist = new ArrayList();
					for(int i =0; i<VNXE_SYSTEM_CAPACITY_MEASURE_COUNT; i++){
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
		
		new VNXeSysCapaTest(args).computeMeasures(new Hashtable());
		
	}
}
