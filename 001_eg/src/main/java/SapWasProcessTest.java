/*
 * Fetches the J2EE process list over SOAP, splits each row into fourteen fields and reports, per
 * process name, a state code, an elapsed-time indicator, a CPU percentage and a count of new
 * errors. The last three depend on startHash, cpuHash and errorsHash, which keep each name's
 * values from earlier calls on the same object, so the indicator is -5 for a name with no stored
 * time. computeMeasures adds the measures to the monitor, while main runs one pass that only
 * prints them.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapWasProcessTest extends SapControlBase {

	
	/**
	 * Filled once by the static block; its order fixes the order of fields in each parsed row,
	 * which the tokenizer reads back one by one.
	 */
	private static ArrayList elemList = new ArrayList();
  private static String operation = "J2EEGetProcessList";
	// These maps keep the values of earlier runs, so prevTime, dblSecs and dblErr can be
	// filled from them.
	private Hashtable startHash = new Hashtable();
	private Hashtable cpuHash = new Hashtable();
	private Hashtable errorsHash = new Hashtable();
	
	static{
		elemList.add("telnetPort");
		elemList.add("name");
		elemList.add("pid");
		elemList.add("type");
		elemList.add("restart");
		elemList.add("exitCode");
	
		elemList.add("state");
		elemList.add("statetext");
		elemList.add("startTime");
		elemList.add("elapsedTime");
		elemList.add("restartCount");

		elemList.add("errorCount");	
		elemList.add("cpu");
		elemList.add("debug");
	}
	
	public SapWasProcessTest(String[] args) {
		super(args);
	}
	
	public static void main(String[] args) {
		SapWasProcessTest testObj = new SapWasProcessTest(args);
    testObj.decryptPassword();
		testObj.debugComputeMeasures(false);
	}
	
	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(true);		
	}

  public void debugComputeMeasures(boolean useMonitor) {
		ArrayList measureList = new ArrayList();
		ArrayList procList = new ArrayList();
		String telnetPort = "";
		String name = "";
		String pid = "";
		String type = "";
		String restart = "";
		String exitCode = "";
		String stateText = "";
		String processState = "";
		String startTime = "";
		String incrementRestartCount = "";
		String elapsedTime = "";
		String restartCount = "";
		String errorCount = "0";
		String cpuStr = "";
		double seconds = 0;
		double avgCPU = 0;
		double percentCPU = 0;
		Double dblSecs = null;
		Double dblErr = null;
		double errorsCount = 0;
		double incrErrors = 0;
		double maxErrors = 0;
		double errors = 0;
		freeTest();
		try {
			String soapReq = getSoapRequest(operation);
			String soapResponse = invokeOperation(
					soapReq, operation,wsdlUrl, os_user, os_pass);
			// An empty reply, or one containing a SOAP fault, ends the call with a message and no
			// measures.
			if(soapResponse == null || soapResponse.trim().length() == 0){
				printOut("Error " + entity + " : cannot get soap response from invokeOperation()");
				return;
			}			
			if(soapResponse.indexOf("faultcode") >= 0 || soapResponse.indexOf("faultstring") >= 0 )
			{
				errMsg = getFaultMessage(soapResponse);
				printOut("Error " + entity + " : " + errMsg); 
				return;
			}
			// Rows are parsed only when the reply contains "name" anywhere.
			if(soapResponse.indexOf("name") >= 0)
			{			
				ArrayList parsedList;
				if((parsedList = parseXML(elemList, soapResponse, delimiter)).size() == 0)
				{
					printOut("Error " + entity + " : in parsedList " + parsedList);
				}				
				else
				{		
					for(int i = 0; i < parsedList.size(); i++)
					{
						measureList = new ArrayList();
						StringTokenizer str = new StringTokenizer(parsedList.get(i).toString() , delimiter);
						
						// Any row without exactly fourteen tokens is skipped; empty fields are
						// dropped by StringTokenizer and shift the count.
						if (str.countTokens() != 14){
							logToErrorFile("Error : "+entity,"No of tokens are lessthan elements required at : ",parsedList.get(i).toString());
							printOut("Error : "+entity + " No of tokens are lessthan elements required at : "+parsedList.get(i).toString());
							continue;
						}
						
						telnetPort = str.nextToken();
						name = str.nextToken();
						pid = str.nextToken();
						type = str.nextToken();
						restart = str.nextToken();
						exitCode = str.nextToken();
						processState = str.nextToken();
						stateText = str.nextToken();
						startTime = str.nextToken();
						elapsedTime = str.nextToken();
						restartCount = str.nextToken();
						errorCount  = str.nextToken();
						cpuStr = str.nextToken();
						incrementRestartCount = str.nextToken();						
						// A blank name ends the whole call, so the remaining rows are not reported
						// either.
						if (name == null || name.trim().length() == 0 ){
							printOut("ERROR : Info name is not available. "+parsedList.get(i));
							return;
						}
						
							
						if (stateText == null || stateText.trim().length() == 0 ) stateText = "Not Available";
						int curStatus; 
						// Known states map to codes 1 to 8 as listed. An empty state becomes "Not
						// Available" and, like any other unlisted text, gets -5 and an error-file
						// entry.
						if (stateText.equalsIgnoreCase("Disabled")) curStatus = 8;
						else if (stateText.equalsIgnoreCase("Initial")) curStatus = 1;
						else if (stateText.equalsIgnoreCase("Waiting to start")) curStatus = 2;
						else if (stateText.equalsIgnoreCase("Starting framework")) curStatus = 3;
						else if (stateText.equalsIgnoreCase("Starting apps")) curStatus = 4;
						else if (stateText.equalsIgnoreCase("Running")) curStatus = 5;
						else if (stateText.equalsIgnoreCase("Stopping")) curStatus = 6;
						else if (stateText.equalsIgnoreCase("Stopped")) curStatus = 7;
						else{
							curStatus = -5;
							logToErrorFile ("ERROR ", entity, "Status is out of Specificed status : "+stateText);
						}
						if (elapsedTime == null || elapsedTime.trim().length() == 0 ) elapsedTime = "0:00:00";
							seconds = getSecondsFromElapsedTime(elapsedTime);
						double prevTime = 0;
						if(startHash.get(name) != null) prevTime = Double.parseDouble(startHash.get(name).toString());
						String state = null;
						// A name with no stored time gives "-5". Otherwise, 3600 stored and 3900
						// now gives "1", while 3900 stored and 120 now, or an equal value, gives
						// "2".
						if(prevTime == 0)
						{							
							state = "-5";
						}
						else if(prevTime < seconds )
						{
							state = "1";
						}
						else
						{
							state = "2";
						}
						startHash.put(name, new Double(seconds));
						
						if(cpuStr == null || cpuStr.trim().length() == 0) cpuStr = "0";
						double cpuSecs = convertTimetoSecs(cpuStr);
						
						if(cpuHash.get(name) != null && cpuHash.containsKey(name))
						dblSecs = (Double)cpuHash.get(name);
						
						double prevCPUSecs = 0;
						percentCPU = 0;
						if(dblSecs != null)
						{
							prevCPUSecs = dblSecs;
							// A negative or shrinking CPU total reports 0 percent and stores 0, so
							// the next call measures growth from zero.
							if(cpuSecs < 0 || prevCPUSecs < 0 || (cpuSecs < prevCPUSecs))
							{
								cpuSecs = 0;
								percentCPU = 0;								
							}
							else
							{
								double numProcessErrors = cpuSecs - prevCPUSecs;
								if (numberOfProcessors == 0) numberOfProcessors = 2;
								if(measurePeriod == 0)measurePeriod = 300;
								// Example: measurePeriod 60000 and 2 processors allow 120 CPU
								// seconds, so growth from 100 to 160 gives 60 / 120 * 100 = 50
								// percent. A processor count of zero defaults to 2, and a period
								// of zero defaults to 300, before this step.
								double maximumCPUSeconds = (measurePeriod/1000) * numberOfProcessors; //(secs for the time)*noofprocessors
								if(maximumCPUSeconds != 0)
								percentCPU = (numProcessErrors/maximumCPUSeconds) * 100;
							}
						}
						cpuHash.put(name, new Double(cpuSecs));
						
						// An empty error count counts as 0; a non-numeric one throws, and the
						// catch ends the pass.
						if (errorCount == null || errorCount.trim().length() == 0 ) errorCount = "0";
							errors = Double.parseDouble(errorCount);
							double incrError = 0;
							if(errorsHash.get(name) != null && errorsHash.containsKey(name))
							dblErr = (Double)errorsHash.get(name);					
							
							double prevError= 0;
							if(dblErr != null)
							prevError = dblErr;
							// New errors are the growth since the stored count, e.g. 7 then 10
							// gives 3. A drop gives 0, and the lower count is stored for the next
							// comparison.
							if(prevError < 0 || errors < prevError)
							incrError = 0;
							else
							incrError = errors - prevError;
							errorsHash.put(name, new Double(errors));

						if(incrError < 0){
							printOut("Errors count is lessthan 0 : errors=" + incrError + " prevErrors = " + errorsHash);
							return;							
							}
						// Each list holds, in order, the state code, the elapsed-time indicator
						// parsed from its string, the CPU percentage and the new errors.
						measureList.add(new Double(curStatus));
						measureList.add(new Double(state));
						measureList.add(new Double(percentCPU));
						measureList.add(new Double(incrError));
						printOut("Adding measure for proc : " + name + " : " + measureList);
						if(useMonitor) addNewMeasure(name,measureList);
					}
				}					
			}
			else
			printOut("Error at SoapRespone" + entity + " : " + soapResponse); 
			
		} catch (Exception ex) {
			// Any exception ends the pass after printing it and its stack trace; measures already
			// added for earlier rows stay.
			printOut("ERROR : " + entity+ ": computeMeasures " + ex.toString());
			ex.printStackTrace();
		}
		
	}
		
		
}
