/*
 * Runs the printconn command of the admin script for one domain and reports one measure: the
 * number of Originator blocks in the output. The constructor builds the platform-specific command
 * line, and each computeMeasures call runs it. Each block is also flattened into one
 * separator-joined record in orginDDArray, which PepAppConnsTest_DD reads, so the diagnosis class
 * must run after computeMeasures.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

/**

pepappconns Test :

This test captures the no of connections for the PS application server. Each originator entry
is recorded for the detailed diagnosis as

Originator AS
Originator AS ID
Originator AS Host
Server AS
Server AS ID
Server AS Host
Conn Status

and the measure is the No of Conns.

**/


class PepAppConnsTest extends GenericTest {

	private String psAdmin_home="";
	private String domain="";
	private String cmd =""; 
	private String exeCmc="";
	private String debugFlag = "";
	private String sys_OS = "";
	private String[] envp = null;
	private boolean debug = false;
	/**
	 * Rebuilt on each successful computeMeasures run with one record per Originator block; public
	 * so PepAppConnsTest_DD can read it after the run.
	 */
	public ArrayList orginDDArray = null;
	/**
	 * Shared by all instances and filled once from the agent's first detailed-diagnosis separator;
	 * the empty string means it is not yet loaded.
	 */
	private static String fieldSep = new String("");
        private static String lock = new String("x");

	/**
 * This Constructor uses GenericTest's Constructor for the common setup
 * and builds the command to run.
 **/


	public PepAppConnsTest(String argsStringArray[]) {
		//call super constructor
		super(argsStringArray);
        	setMeasureCount(1);
             isDynamicInfoTest = true;

		psAdmin_home = getValueForParam("psAdmin_home");
		domain = getValueForParam("domain");
		debugFlag = getValueForParam("debug");
		envp = new String[2];

		// The values NULL and none, in any case, count as unset, so the word itself is never
		// passed to the script.
		if( (psAdmin_home == null) || (psAdmin_home.equalsIgnoreCase("NULL")) || (psAdmin_home.equalsIgnoreCase("none")) ){
			psAdmin_home = "";
		}

		if( (domain == null) || (domain.equalsIgnoreCase("NULL"))|| (domain.equalsIgnoreCase("none")) ){
			domain = "";
		}

		// Only true or yes, in any case, turns on the console dump of the measure list.
		if(debugFlag == null)
			debug = false;		
		else if( ((debugFlag!=null) && ( debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")) ) ) 
			debug  = true;
		else
			debug = false;

		//set command
		cmd ="printconn";
		sys_OS = System.getProperty("os.name").toUpperCase();

		// Windows runs the .bat from the install lib directory with backslash paths; other systems
		// run the .sh from bin with forward slashes and pass the two-entry PATH and
		// LD_LIBRARY_PATH environment to the exec call.
		if( (sys_OS.trim()).startsWith("WIN") ) {
			psAdmin_home = psAdmin_home.replace('/','\\');
			exeCmc = EgInstallInfo.getInstallDir()+"\\lib\\peoplesoft.bat "+psAdmin_home+" "+domain+" "+cmd;
		}else {
			psAdmin_home = psAdmin_home.replace('\\','/');
			envp[0] = "PATH=" + EgInstallInfo.getInstallDir() + "/bin";
			envp[1] = "LD_LIBRARY_PATH=/usr/lib";
			exeCmc = EgInstallInfo.getInstallDir()+"/bin/peoplesoft.sh "+psAdmin_home+" "+domain+" "+cmd;

		}
		
                  // Double-checked so that only the first constructor reads the separator; the
                  // second check inside the lock stops a thread that waited from loading it again.
                  if(fieldSep.length()==0){ 
                    synchronized(lock){
                        if(fieldSep.length()==0){
                            EgTesterInfo test = new EgTesterInfo("agent");
                            fieldSep = test.getDDSeparator1();
                        }
                   }  
                 }

	}//end of constructor

	/**
      Runs the printconn command, collects the originator entries
      for the detailed diagnosis and reports their count.
    	**/

	public void computeMeasures (Hashtable params) {

		ArrayList finalArray = new ArrayList();

		EgUtilities utilities = EgUtilities.createInstance();
		ArrayList singleDataObjectList = null;	
		if( (sys_OS.trim()).startsWith("WIN") ) {
			singleDataObjectList = utilities.getExecOutputLines(exeCmc);
		}else {
			singleDataObjectList = utilities.getExecOutputLinesForUnix(exeCmc, envp);
		} 			

		// A failed or empty exec returns before orginDDArray is replaced, so the diagnosis class
		// still sees the previous run's records and no measure is added.
		if ( ( singleDataObjectList == null) || (singleDataObjectList.size() == 0) ) {
			//set message

			String inErrorLog = "PepAppConnsTest Connection details measures not available";

			logToErrorFile("Error:", "PepAppConnsTest.computeMeasures", inErrorLog);
			System.out.println(" [PepAppConnsTest] Error in executing the command ..."+exeCmc);
			return;
		}

		ArrayList ConsoleOutputList=(ArrayList) singleDataObjectList.get(0);

		if( (ConsoleOutputList == null) || (ConsoleOutputList.size() == 0)) {
			//set message

			String inErrorLog = "Connection measures not available:"
			+ targetHost
			+ " reportingName:" + reportingName;

			logToErrorFile("Error:", "PepAppConnsTest.computeMeasures", inErrorLog);

			return;

		}
		orginDDArray = new ArrayList();
		int orignatorInfoCount=0;
		try{

			for(int i=0;i<ConsoleOutputList.size();i++) {

				String line=(String)ConsoleOutputList.get(i);
				line = line.trim();
				if((line != null) && (line.trim().length() == 0 )){
					continue;
				}
				// Fields are read at fixed offsets: the next three lines hold the originator app
				// id, client id and host, offset four is skipped, and offsets five to eight hold
				// the server app id, client id, host and status. A block with fewer than eight
				// lines after it throws, the catch logs it, and no measure is added for that run.
				if(line.equalsIgnoreCase("Originator")){
					String line1=(String)ConsoleOutputList.get(i+1);
					String line2=(String)ConsoleOutputList.get(i+2);
					String line3=(String)ConsoleOutputList.get(i+3);
					// Keeps what follows the first colon, trimmed, so 'Host : web01' gives
					// 'web01'; with no colon, indexOf gives -1 and the whole trimmed line is kept.
					String dataAppId=(line1.substring(line1.indexOf(":")+1)).trim();
					String dataAppClientId=(line2.substring(line2.indexOf(":")+1)).trim();
					String dataAppHost=(line3.substring(line3.indexOf(":")+1)).trim();
					String line5=(String)ConsoleOutputList.get(i+5);
					String line6=(String)ConsoleOutputList.get(i+6);
					String line7=(String)ConsoleOutputList.get(i+7);
					String line8=(String)ConsoleOutputList.get(i+8);
					String serverAppId=(line5.substring(line5.indexOf(":")+1)).trim();
					String serverClientId=(line6.substring(line6.indexOf(":")+1)).trim();
					String serverHost=(line7.substring(line7.indexOf(":")+1)).trim();
					String connStatus=(line8.substring(line8.indexOf(":")+1)).trim();
					// The seven fields are joined by the shared separator in the same order as the
					// diagnosis columns.
					String str=dataAppId+fieldSep+dataAppClientId+fieldSep+dataAppHost+fieldSep+serverAppId+fieldSep+serverClientId+fieldSep+serverHost+fieldSep+connStatus; 
					orginDDArray.add(str);
					orignatorInfoCount++;

				}
				
			}
			// One value to match setMeasureCount(1); a run with no Originator lines still reports
			// 0.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(orignatorInfoCount));	

			//Add measure
			addNewMeasure(measureList);

			if(debug)
				System.out.println("[PepAppConnsTest]measureList:=====================>"+measureList);


		}catch(Exception e){
			e.printStackTrace();

			String inErrorLog = "error occured:"
			+ targetHost
			+ " reportingName:" + reportingName
			+ " errormsg:" + e.toString();

			logToErrorFile("Error:", "PepAppConnsTest.computeMeasures", inErrorLog);
		}

	}

	/**
	 * Leaves an empty list, so the diagnosis class finds nothing to add until the next run fills
	 * it.
	 */
	public void freeTest() {
		orginDDArray = new ArrayList();
	}


	//main method to invoke the test
	public static void main(String[] args) {

		PepAppConnsTest test = new PepAppConnsTest(args);
		try {
			while (true) {
				Hashtable tasks = new Hashtable();
				test.computeMeasures(tasks);
				Thread.sleep(1000);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

} //end of class
