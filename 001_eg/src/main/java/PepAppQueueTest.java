/*
 * Runs the pq command of the admin script for one domain and reports four summed values for each
 * queue group. computeMeasures moves to the line after the first dashed separator and splits each
 * remaining row on spaces. It adds tokens three to six of rows that share the same first, second
 * and last token into a Hashtable. Only after every row is read does it report each key with its
 * four totals, so a failing row stops the whole run from reporting.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class PepAppQueueTest extends GenericTest {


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


	public PepAppQueueTest(String argsStringArray[]) {
		//call super constructor
		super(argsStringArray);
        	// Four totals per key, one for each of tokens three to six.
        	setMeasureCount(4);
            isDynamicInfoTest = true;

		psAdmin_home = getValueForParam("psAdmin_home");
		domain = getValueForParam("domain");
		debugFlag = getValueForParam("debug");
		envp = new String[2];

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
		cmd ="pq";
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
      Runs the pq command and sums the queue values per
      column2#column3#column8 key before reporting them.
    	**/

	public void computeMeasures (Hashtable params) {
            int globalInformationStartIndex=0;
		ArrayList finalArray = new ArrayList();
		// Maps each key to its running list of four Double totals.
		Hashtable h=new Hashtable();
		EgUtilities utilities = EgUtilities.createInstance();
		ArrayList singleDataObjectList = null;	
		if( (sys_OS.trim()).startsWith("WIN") ) {
			singleDataObjectList = utilities.getExecOutputLines(exeCmc);
		}else {
			singleDataObjectList = utilities.getExecOutputLinesForUnix(exeCmc, envp);
		} 			

		if ( ( singleDataObjectList == null) || (singleDataObjectList.size() == 0) ) {
			//set message

			String inErrorLog =	"output is null:"
									+ targetHost
									+ " reportingName:" + reportingName;
			
			logToErrorFile("Error:", "PepAppQueueTest.computeMeasures", inErrorLog);
			System.out.println("[PepAppQueueTest] Error in executing the command ..."+exeCmc);
			return;
		}

		ArrayList ConsoleOutputList=(ArrayList) singleDataObjectList.get(0);

		if( (ConsoleOutputList == null) || (ConsoleOutputList.size() == 0)) {

			String inErrorLog = "output is null:"
									+ targetHost
									+ " reportingName:" + reportingName;
			logToErrorFile("Error:", "PepAppQueueTest.computeMeasures", inErrorLog);
			
			return;

		}

		// Leaves the index on the line after the first dashed line; with no such line it ends
		// equal to the size and nothing is summed.
		for(int i=0;i<ConsoleOutputList.size();i++) {
			String str=(String)ConsoleOutputList.get(i);
			globalInformationStartIndex++;
			if(str.startsWith("---------")){
				break;
			}	
		}

		try{
			ArrayList valueList=null;
			ArrayList LineItemList=null;
			String column1="";
			String column2="";
			String column3="";
			String column4="";
			String column5="";
			String column6="";
			String column7="";
			String column8="";
			double  doubleValue1=-5;
			double  doubleValue2=-5;
			double  doubleValue3=-5;
			double  doubleValue4=-5;	
			for(int j=globalInformationStartIndex;j<ConsoleOutputList.size();j++) {
				String line=(String)ConsoleOutputList.get(j);
				// Blank lines and lines holding only '>' are skipped.
				if((line == null) || (line != null && line.trim().length() == 0) || (line.trim().equals(">")) ){
					continue;
				}
				if((line == null) || (line != null && line.trim().length() <= 0) ){
					continue;
				}
				LineItemList=null;
				column1="";
				column2="";
				column3="";
				column4="";
				column5="";
				column6="";
				column7="";
				column8="";
				doubleValue1=-5;
				doubleValue2=-5;
				doubleValue3=-5;
				doubleValue4=-5;
				StringTokenizer token=new StringTokenizer(line.trim()," ");
				int countToken = token.countTokens();
				countToken = token.countTokens();
				// Only seven-token rows fill the columns: the first token, the second, the middle
				// four, then the last. Any other row keeps empty strings, which convertDouble
				// turns into 0, so it is grouped under the key '##' with zero values.
				if( countToken ==7 ){
					column2=token.nextToken();
					column3=token.nextToken();
					column4=token.nextToken();
					column5=token.nextToken();
					column6=token.nextToken();
					column7=token.nextToken();
					column8=token.nextToken();
				}
				// A row 'a b 2 3 4 5 c' falls under the key a#b#c.
				String info=column2+"#"+column3+"#"+column8;
				double column4Value=convertDouble(column4);
				double column5Value=convertDouble(column5);
				double column6Value=convertDouble(column6);
				double column7Value = convertDouble(column7);
				// For an existing key, the four totals are added to and stored as a new list; for
				// example, totals 2,0,1,5 and a row 3,1,0,2 give 5,1,1,7.
				if( h.containsKey(info) ){
							ArrayList list = (ArrayList) h.get(info);
							double  number1=(Double)list.get(0);
							double  number2=(Double)list.get(1);
							double  number3=(Double)list.get(2);
							double  number4=(Double)list.get(3);
							double sum1 =number1 + column4Value;
							double sum2 =number2 + column5Value;
							double sum3 =number3 + column6Value;
							double sum4 =number4 + column7Value;
							ArrayList arrList=new ArrayList();
							arrList.add(new Double(sum1));
							arrList.add(new Double(sum2));
							arrList.add(new Double(sum3));
							arrList.add(new Double(sum4));
							h.put(info,arrList);						

						}else {
							// The first row for a key starts its totals with that row's four
							// values.
							LineItemList = new ArrayList();
						
							LineItemList.add(new Double(column4Value));
							LineItemList.add(new Double(column5Value));	
							LineItemList.add(new Double(column6Value));
							
							LineItemList.add(new Double(column7Value));
							
							h.put(info,LineItemList);
							
						}

			}
		// Keys come out in Hashtable order, not in the order of the rows.
		if(h !=null){
		Enumeration e = h.keys();
		while ( e.hasMoreElements() ){
			info=( String )e.nextElement();
			ArrayList returnVector = (ArrayList)h.get(info);
			System.out.println("[PepAppQueueTest]info====>"+info+"value===>"+returnVector);	
			addNewMeasure(info,returnVector);
			
		}
	}			
			
		}catch(Exception e){
			e.printStackTrace();
			String inErrorLog = "error occured:"
									+ targetHost
									+ " reportingName:" + reportingName
									+ " errormsg:" + e.toString();
			logToErrorFile("Error:", "PepAppQueueTest.computeMeasures", inErrorLog);
		}


	}

	/**
	 * Turns any text that does not parse, including an empty column, into 0.0 instead of throwing,
	 * so a bad field adds nothing to a total.
	 */
	private double convertDouble( String strTemp ){
		double number = 0.0;
		double  doubleValue=0.0;
		
		try{
				doubleValue=Double.parseDouble(strTemp);
		}catch(Exception e){
			doubleValue = 0.0;
		}

		return doubleValue;
		
	}

	

	//main method to invoke the test
	public static void main(String[] args) {

		// One run before the loop, then one more every second until an exception ends it.
		PepAppQueueTest test = new PepAppQueueTest(args);
		test.computeMeasures(new Hashtable());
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
