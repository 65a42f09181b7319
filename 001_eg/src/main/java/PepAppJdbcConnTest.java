/*
 * Runs the printjdbcconnpool command of the admin script for one domain and reports four measures
 * for each connection-pool row. The constructor builds the platform-specific command line from
 * psAdmin_home and domain. computeMeasures runs it, moves to the line after the first dashed
 * separator, and turns each following row, split on spaces, into a measure set keyed by host and
 * sequence number.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

class PepAppJdbcConnTest extends GenericTest {


	private String psAdmin_home="";
	private String domain="";
	private String cmd =""; 
	private String exeCmc="";
	private String debugFlag = "";
	private String sys_OS = "";
	private String[] envp = null;
	private boolean debug = false;

	/**
 * This Constructor uses GenericTest's Constructor for the common setup
 * and builds the command to run.
 **/


	public PepAppJdbcConnTest(String argsStringArray[]) {
		//call super constructor
		super(argsStringArray);
        	// Four values per row, in the order they are added in computeMeasures.
        	setMeasureCount(4);
            isDynamicInfoTest = true;

		psAdmin_home = getValueForParam("psAdmin_home");
		domain = getValueForParam("domain");
		debugFlag = getValueForParam("debug");
		envp = new String[2];

		// The values NULL and none, in any case, count as unset and become empty.
		if( (psAdmin_home == null) || (psAdmin_home.equalsIgnoreCase("NULL")) || (psAdmin_home.equalsIgnoreCase("none")) ){
			psAdmin_home = "";
		}

		if( (domain == null) || (domain.equalsIgnoreCase("NULL"))|| (domain.equalsIgnoreCase("none")) ){
			domain = "";
		}

		if(debugFlag == null)
			debug = false;		
		else if( ((debugFlag!=null) && ( debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")) ) ) 
			debug  = true;
		else
			debug = false;

		//set command
		cmd ="printjdbcconnpool";
		sys_OS = System.getProperty("os.name").toUpperCase();

		if( (sys_OS.trim()).startsWith("WIN") ) {
			psAdmin_home = psAdmin_home.replace('/','\\');
			exeCmc = EgInstallInfo.getInstallDir()+"\\lib\\peoplesoft.bat "+psAdmin_home+" "+domain+" "+cmd;
		}else {
			psAdmin_home = psAdmin_home.replace('\\','/');
			envp[0] = "PATH=" + EgInstallInfo.getInstallDir() + "/bin";
			envp[1] = "LD_LIBRARY_PATH=/usr/lib";
			exeCmc = EgInstallInfo.getInstallDir()+"/bin/peoplesoft.sh "+psAdmin_home+" "+domain+" "+cmd;

		}
		
	}//end of constructor

	/**
      Runs the printjdbcconnpool command and reports the measures
      for each pool line after the dashed header separator.
    	**/

	public void computeMeasures (Hashtable params) {
            int globalInformationStartIndex=0;
		ArrayList finalArray = new ArrayList();

		EgUtilities utilities = EgUtilities.createInstance();
		ArrayList singleDataObjectList = null;	
		if( (sys_OS.trim()).startsWith("WIN") ) {
			singleDataObjectList = utilities.getExecOutputLines(exeCmc);
		}else {
			singleDataObjectList = utilities.getExecOutputLinesForUnix(exeCmc, envp);
		} 			

		if ( ( singleDataObjectList == null) || (singleDataObjectList.size() == 0) ) {
			//set message

			String inErrorLog =	"Jdbc connection details measures not available:"
									+ targetHost
									+ " reportingName:" + reportingName;

			logToErrorFile("Error:", "PepAppJdbcConnTest.computeMeasures", inErrorLog);
			
			System.out.println("[PepAppJdbcConnTest] Error in executing the command ..."+exeCmc);
			return;
		}

		ArrayList ConsoleOutputList=(ArrayList) singleDataObjectList.get(0);

		if( (ConsoleOutputList == null) || (ConsoleOutputList.size() == 0)) {
			return;
		}

		// Leaves the index on the line after the first dashed line; with no such line it ends
		// equal to the size, so no row is read.
		for(int i=0;i<ConsoleOutputList.size();i++) {
			String str=(String)ConsoleOutputList.get(i);
			globalInformationStartIndex++;
			if(str.startsWith("---------")){
				break;
			}
			
		}

		try{
			ArrayList valueList=null;
			for(int j=globalInformationStartIndex;j<ConsoleOutputList.size();j++) {
				String line=(String)ConsoleOutputList.get(j);
				StringTokenizer ispl=new StringTokenizer(line," ");
				int lineTokens=ispl.countTokens();
				valueList=new ArrayList();
				String sequenceNo="";
				String hostName="";
				String avgUsed="";
				String avgActive="";
				String maxUsed="";

				// Columns are sequence number, host, an unused third field, average used, maximum
				// used and average active. A row with fewer than six tokens throws, the catch logs
				// it, and later rows are not reported for this run.
				sequenceNo=ispl.nextToken();
				hostName=ispl.nextToken();
				// third column is not used
				ispl.nextToken();
				avgUsed=ispl.nextToken();
				maxUsed=ispl.nextToken();
				avgActive=ispl.nextToken();
				// Keyed as host:sequence, for example web01:1.
				String info=hostName+":"+sequenceNo;
				double max_used=Double.valueOf(avgUsed);
				// Share of the average used that is not active: with average used 10 and average
				// active 4 this gives (10 - 4) / 10 * 100 = 60. A zero average used gives 0
				// instead of dividing by zero.
				double avg_percent = (max_used == 0) ? 0 : ( (max_used - (Double.valueOf(avgActive) ) ) / max_used) * 100;

				//Collection value for the Measure List

				valueList.add(new Double(maxUsed));
				valueList.add(new Double(avgUsed));
				valueList.add(new Double(avgActive));
				valueList.add(new Double(avg_percent));
							
				if(debug)				
					System.out.println("[PepAppJdbcConnTest] Info ======>"+info+"MeasureList=====>"+valueList);
							

				// Each row is reported as soon as it is parsed, so rows before a failing one are
				// kept.
				addNewMeasure(info, valueList);


			}


			
		}catch(Exception e){
			e.printStackTrace();
			String inErrorLog = "error occured:"
									+ targetHost
									+ " reportingName:" + reportingName
									+ " errormsg:" + e.toString();
			logToErrorFile("Error:", "PepAppJdbcConnTest.computeMeasures", inErrorLog);
		}


	}

	//main method to invoke the test
	public static void main(String[] args) {

		PepAppJdbcConnTest test = new PepAppJdbcConnTest(args);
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
