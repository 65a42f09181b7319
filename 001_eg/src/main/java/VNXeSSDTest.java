/*
 * Runs a storage command that lists SSD disks, parses its text output as key=value lines, and
 * turns each disk into one health measure plus, for healthy disks, a detail line. A "name" line
 * closes the previous disk's record: the fields buffered so far are stored under the old name, and
 * the last record is stored after the loop. Unless rollMeasures is set, the measures are then
 * passed to addNewMeasure. vnxeSSDDDHT is public state that VNXeSSDTest_DD reads, and freeTest
 * swaps it for an empty table between runs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeSSDTest extends VNXeBase {	
	/**
	 * One value per disk, matching the single Double added for each record and the single default
	 * value used when nothing is parsed.
	 */
	private static final int VNXE_SSD_MEASURE_COUNT = 1; 
	
	/**
	 * Maps a disk name to a one-element list holding its detail line; only disks whose health
	 * value is above zero get an entry.
	 */
	public Hashtable vnxeSSDDDHT = new Hashtable();

	public VNXeSSDTest(String[] args){
		super(args);
	    setMeasureCount(VNXE_SSD_MEASURE_COUNT);		
	}
	
	/**
	 * A new table is installed, so entries from an earlier run are dropped, while a caller still
	 * holding the old reference keeps seeing them.
	 */
	public void freeTest(){
		vnxeSSDDDHT = new Hashtable();
	}
	
	public void computeMeasures(Hashtable params){
		debugComputeMeasures(params,false);
	}
	
	/**
	 * With rollMeasures true the output is still parsed and vnxeSSDDDHT filled, but addNewMeasure
	 * is never called.
	 */
	public void debugComputeMeasures(Hashtable params,boolean rollMeasures){
		collectMeasures(params,this.spaIP,rollMeasures);
	}
	
	public void collectMeasures(Hashtable itemData,String spaIP,boolean rollMeasures){
		
		try{     	
			String vnxeCmd = null;
			int status = 0;
			
			// Only versions 1600 and 3200 select a command; any other version leaves vnxeCmd null.
			if( vnxeVersion.equalsIgnoreCase("1600") )vnxeCmd = (String)(VNXE_1600_CMDS.get("SSD"));
			else if( vnxeVersion.equalsIgnoreCase("3200") ) vnxeCmd = (String)(VNXE_3200_CMDS.get("SSD"));
			//Get the complete command
			String cmdStr = cmdPath+" "+vnxeCmd;
			if ( debug )printOut(cmdPathDebug+" "+vnxeCmd);
			
			Hashtable nicMeasures = new Hashtable();

			// The result is used as two lists: element 0 holds the output lines and element 1 the
			// error lines, both decoded as UTF-16.
			ArrayList outputArrayList = egu.getExecOutputLines(cmdStr,tmp_timeout,cmdStr,"UTF-16");
			
			if(outputArrayList == null || outputArrayList.isEmpty() || outputArrayList.size() < 2){
				printOut("Error  outarraylist value is null");
				putErrorMessageToLogfile("Error  outarraylist value is null");
				return;
			}
			
			//get the error and ok lines
			ArrayList outLine =(ArrayList)outputArrayList.get(0);
			ArrayList errorLine =(ArrayList)outputArrayList.get(1);

			//get the error value if error line array list size greater 0
				//means error has executing script		
			if(errorLine != null && !errorLine.isEmpty() && errorLine.size() >0){
				printOut("[Error] OutputArrayList error line " + errorLine +" OutputArrayList lines " + outLine, debug);
				putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorLine +" OutputArrayList lines "+ outLine);
				printOut("Error in execute commands",debug);
				putErrorMessageToLogfile("Error in execute commands");
			}else if (outLine == null || outLine.isEmpty() || outLine.size() == 0) {
				printOut("[Error] OutputArrayList error line " + errorLine	+ " OutputArrayList lines " + outLine,debug);
				putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorLine + " OutputArrayList lines " + outLine);
				printOut("Error in execute commands output null",debug);
				putErrorMessageToLogfile("Error in execute commands output null");
				return;
			
			}	

			if(outLine!= null && !outLine.isEmpty() && outLine.size() > 0){
			
			    String name = null;
			    String slotNumber = null;
			    String userCapacity = null;
			    String diskType = null;
			    String usedForHotSpare = null;
			    String slot = null;
			    String bus = null;
			    double defValue = -5;
			    int outArraySize = outLine.size();
			    String outputLine = null;
			    String dogFire = null;
			    for(int iLine =0; iLine < outArraySize; iLine++){
			        outputLine = (String)outLine.get(iLine);
			        if( outputLine == null || outputLine.trim().length() == 0)continue;
			        outputLine = outputLine.trim();
			        String outputTmpLine = outputLine.toLowerCase();
					printOut("OutputLine-------> :"+outputLine,debug);
					printOut("OutputTmpLine-------> :"+outputTmpLine,debug);				
	
					// Each of these four replies returns before any measure is added, so no value,
					// not even the -5 default, is reported for that run.
					if(outputTmpLine.startsWith("the system was unable to connect to the storage server")){
						printOut(outputLine);
						putErrorMessageToLogfile(outputLine);
						return;
					 }
					 
					if(outputTmpLine.startsWith("you do not have access to perform the requested operation") ){
						printOut("Error in Connection either user/pass incorrect : "+outputLine);
						putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "+outputLine);
						return;
					}
					
					if(outputTmpLine.startsWith("internal error on server side")){
						printOut("Error Internal error on server side : "+outputLine);
						putErrorMessageToLogfile("Error Internal error on server side : "+outputLine);
						return;
					}
					
					if(outputTmpLine.startsWith("remote server is not available")){
						printOut("Error Remote server is not available : "+outputLine);
						putErrorMessageToLogfile("Error Remote server is not available : "+outputLine);
						return;
					}
					

					// For the lines name=A, health state=X, name=B, the line name=B stores A's
					// health and detail under A and then makes B current. Fields are not reset, so
					// a field missing from B's record keeps A's value.
					if( outputTmpLine.startsWith("name")){
					    String value = getTokens(outputLine,"=");
					    // The first name seen has no earlier record to close, so it is only
					    // stored.
					    if(name == null || name.trim().length() == 0){
					        name = value;
					    }else{
				          double healthValue = checkState( dogFire );
				          ArrayList nicRateValListLocal = new ArrayList();
				          nicRateValListLocal.add( new Double(healthValue) );
						  if( name != null && name.trim().length() > 0)nicMeasures.put(String.valueOf(name),nicRateValListLocal);
						  if( healthValue > 0 ){
						     String title = null;
						     // The detail line joins id, sp, slot, health details, model and
						     // serial number with fieldSep, in that order.
						     title = slotNumber+fieldSep+bus+fieldSep+slot+fieldSep+userCapacity+fieldSep+diskType+fieldSep+usedForHotSpare;
						     ArrayList listOfTitleLocal = new ArrayList();
						     listOfTitleLocal.add(title);
						     if(name != null && name.trim().length() > 0 && !name.equalsIgnoreCase("-5"))vnxeSSDDDHT.put(name,listOfTitleLocal);
					 	  }
					      name = value;						  
					    }
					} 
					// Matched anywhere in the line rather than as a prefix; a value of -5 is shown
					// as "-" in the detail line.
					if( outputTmpLine.indexOf("health state") > -1){
					     dogFire    = getTokens(outputLine,"=");
					     if(dogFire.equalsIgnoreCase("-5"))dogFire = "-";
					}
					// Only the line whose key is "id", after an optional record number, sets
					// slotNumber.
					if( isIdLine(outputTmpLine) ){
					     slotNumber    = getTokens(outputLine,"=");
					     if(slotNumber.equalsIgnoreCase("-5"))slotNumber = "-";
					}
					
					// This is a prefix match, so any key that begins with "sp" sets bus, and
					// likewise "slot" for slot below.
					if( outputTmpLine.startsWith("sp")){
					    bus = getTokens(outputLine,"=");
					    if(bus.equalsIgnoreCase("-5"))bus = "-";
					}
					if( outputTmpLine.startsWith("slot")){
					    slot = getTokens(outputLine,"=");
					    if(slot.equalsIgnoreCase("-5"))slot = "-";
					}
					if( outputTmpLine.startsWith("health details")){
					    userCapacity = getTokens(outputLine,"=");
					    if(userCapacity.equalsIgnoreCase("-5"))userCapacity = "-";
					}
					if( outputTmpLine.startsWith("model")){
					    diskType = getTokens(outputLine,"=");
					    if(diskType.equalsIgnoreCase("-5"))diskType = "-";
					}
					if( outputTmpLine.startsWith("serial number")){
					    usedForHotSpare = getTokens(outputLine,"=");
					    if(usedForHotSpare.equalsIgnoreCase("-5"))usedForHotSpare = "-";
					} 										
			    }
			    // The last record has no following name line to close it, so it is stored here; if
			    // no name line was seen, name is null and nothing is stored.
			    double healthValue = checkState( dogFire );
		        ArrayList nicRateValListLocal = new ArrayList();
		        nicRateValListLocal.add( new Double(healthValue) );
				if( name != null && name.trim().length() > 0 && !name.equalsIgnoreCase("-5"))nicMeasures.put(String.valueOf(name),nicRateValListLocal);
				if( healthValue > 0 ){
				     String title = null;
				     title = slotNumber+fieldSep+bus+fieldSep+slot+fieldSep+userCapacity+fieldSep+diskType+fieldSep+usedForHotSpare;
				     ArrayList listOfTitleLocal = new ArrayList();
				     listOfTitleLocal.add(title);
				     if(name != null && name.trim().length() > 0)vnxeSSDDDHT.put(name,listOfTitleLocal);
			 	}				
		    }
			
			printOut("VNXE SSD hashtable before adding measure "+nicMeasures,debug);
			ArrayList measureArrayList;	
			// Hashtable key order is not defined, so the disks are added in no fixed order.
			if( nicMeasures != null && !nicMeasures.isEmpty() && nicMeasures.size() > 0 ){
                Enumeration info = nicMeasures.keys();
                while(info != null && info.hasMoreElements()){
                   String key = (String)info.nextElement();
				   measureArrayList = (ArrayList)nicMeasures.get(key);
				   printOut("info "+key+" measureArrayList "+measureArrayList,debug);
				   if(!rollMeasures)addNewMeasure(key,measureArrayList);
				}				
			}else{
			    // With no disks parsed, one -5 value is added through the overload that takes no
			    // name, and the gap is logged.
			    measureArrayList = new ArrayList();
				for(int i=0;i<1; i++) {
					measureArrayList.add(new Double(-5));
			    }
				if(!rollMeasures)addNewMeasure(measureArrayList);
				printOut("Error : Measurelist value is empty.So adding default values");
				putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
				return;
			}			
		}catch(Exception e){
			printOut("Error in adding measure");
			putErrorMessageToLogfile("Error in adding measure");
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs one collection with empty params; the storage address comes from spaIP, which VNXeBase
	 * provides.
	 */
	public static void main(String[] args){
		new VNXeSSDTest(args).computeMeasures(new Hashtable());
	}
	
}
