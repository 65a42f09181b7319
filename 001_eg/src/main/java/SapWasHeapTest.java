/*
 * Fetches JVM heap figures over SOAP and reports one row of six memory measures for each returned
 * record. Each six-field record is split, and its process name and heap type are combined into the
 * instance name. Its byte counts are converted to megabytes, and percent used and free space are
 * derived from them before the row is added. No state is kept between runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*** This test has measures for different memory allocations and usages of various processes running in a web application server.
*/

public class SapWasHeapTest extends SapControlBase {
	/**
	 * Six element names for parseXML, matching the six tokens each record must split into, in the
	 * order read below.
	 */
	private static ArrayList elemList = new ArrayList();
	private static String operation = "J2EEGetVMHeapInfo";
	private Double zeroDbl = new Double (0d);

	static {
		elemList.add("processname");
		elemList.add("type");
		elemList.add("size");
		elemList.add("commitSize");
		elemList.add("initialSize");
		elemList.add("maxSize");
	}

	// Constructor
	public SapWasHeapTest(String[] args) {
		super(args);
		setMeasureCount (measureCount);
	}
	

	public void computeMeasures(Hashtable params) {
		debugComputeMeasures (true) ;
		
	}
	/**
	 * With addTOTest false, as main uses it, rows are only printed. A missing response, a SOAP
	 * fault, a response without the text name, or an empty parse each end the run with only a
	 * printed message.
	 */
	public void debugComputeMeasures(boolean addTOTest) {		
		ArrayList measList = new ArrayList () ;
		ArrayList infoList = new ArrayList () ;
		
		String instanceName = "" ;
		String processName = "" ;
		String sizeStr = "" ;
		String infoName = "" ;
		String tmpStr = "" ;
		double size = 0 ;
				
		try {
			String soapRequest = getSoapRequest(operation);
			String soapResponse = invokeOperation(soapRequest, operation, wsdlUrl, os_user, os_pass);

			if (soapResponse == null || soapResponse.trim().length() == 0) {
				printOut ("Error " + entity + " : cannot get soap response from invokeOperation()") ;
				return ;
			}

			if (soapResponse.indexOf("faultcode") >= 0 || soapResponse.indexOf("faultstring") >= 0) {
				errMsg = getFaultMessage(soapResponse);
				printOut ("Error " + entity + " : " + errMsg);
				return;
			}

			if (soapResponse.indexOf("name") < 0) {
				printOut ("Error at SoapRespone" + entity + " : " + soapResponse) ;
				return ;
			}
			
			ArrayList parsedList = parseXML(elemList, soapResponse, delimiter);

			if (parsedList.size() == 0) {
				printOut ("Error " + entity + " : in parsedList " + parsedList);
				return;
			}
			printOut ("Output is " + parsedList.toString());

			Object metricObj = null ;
			
			Double sizeVal = zeroDbl ;
			Double maxSizeVal = zeroDbl ;
			Double percentVal = zeroDbl ;
			Double commitVal = zeroDbl ;
			Double freeVal = zeroDbl ;
			Double initVal = zeroDbl ;
			String type = "" ;
			StringTokenizer st = null ;
			
			for (int f = 0 ; f < parsedList.size() ; f++) {
				Object oneline = parsedList.get(f);
				// StringTokenizer merges adjacent delimiters, so a record with an empty field has
				// fewer than six tokens and is skipped below.
				st = new StringTokenizer (oneline.toString(), delimiter) ;
				// A malformed line is skipped; the lines after it are still read.
				if (st.countTokens() != 6) {
					logToErrorFile("Error : " + entity, "No of tokens are less than elements required at : ", oneline.toString()) ;
					printOut ("Error : " + entity + " No of tokens are less than elements required at : " + oneline) ;
					continue ;
				}
				processName = st.nextToken().trim() ;
				type = st.nextToken().trim() ;

				// current heap size in bytes
				sizeStr = st.nextToken() ;
				
				// committed size in bytes
				String commitStr = st.nextToken() ;
				
				// initial heap size in bytes
				String initStr = st.nextToken() ;
				
				// max heap size in bytes
				String maxStr = st.nextToken() ;
				
				// A blank or dash process name is reported under the instance name Shared.
				if (processName.length() == 0 || processName.equals("-")) {
					processName = "Shared" ;
				}
				infoName = processName ;
				
				// Types are matched by substring, e.g. process server0 with type objects becomes
				// server0\objects; a type matching neither keeps the bare process name.
				if (type.indexOf("objects") > -1)
					infoName += "\\objects" ;
				else if (type.indexOf("classes") > -1)
					infoName += "\\classes" ;
				
				// Percent used needs a non-negative size and a positive max, which also avoids
				// dividing by zero; e.g. 256 MB of 1024 MB gives 25. Free is committed minus
				// current size, e.g. 512 - 256 = 256 MB. Both become NaDbl when their checks fail.
				sizeVal = convToMB (sizeStr) ;
				commitVal = convToMB (commitStr) ;
				initVal = convToMB (initStr) ;
				maxSizeVal = convToMB (maxStr) ;
				
				// % used
				
				if (sizeVal.doubleValue() >= 0 && maxSizeVal.doubleValue() > 0)
					percentVal = new Double (roundDouble (sizeVal.doubleValue() / maxSizeVal.doubleValue() * 100)) ;
				else
					percentVal = NaDbl ;
				
				// free
				if (commitVal.doubleValue() >= 0 && sizeVal.doubleValue() >= 0)
					freeVal = new Double (roundDouble ((commitVal.doubleValue() - sizeVal.doubleValue()))) ;
				else
					freeVal = NaDbl ;

				
				
				// Value order: size, max, percent used, committed, free, initial.
				measList = new ArrayList () ;
							
				measList.add (sizeVal) ;
				measList.add (maxSizeVal) ;
				measList.add (percentVal) ;
				measList.add (commitVal) ;
				measList.add (freeVal) ;
				measList.add (initVal) ;
				
				printOut  ("Adding heap memory measure for info : " + infoName + " : " + measList) ;
				if (addTOTest)
					addNewMeasure (infoName, measList) ;
				
			}	// end for f						

		} catch (Exception e) {
			printOut("ERROR : " + entity + ": Exception in computeMeasures " + e.toString());
			logToErrorFile("ERROR", entity, ": Exception in computeMeasures " + e.toString());
			e.printStackTrace();
		} 
	
	}	
	
	/**
	 * Converts to decimal megabytes as a Double, e.g. 1073741824 bytes give 1073.741824 before
	 * roundDouble; unparseable text gives NaDbl.
	 */
	Double convToMB (String strBytes ) {
		Double memMB = NaDbl ;
		try {
			memMB = new Double (roundDouble ((new Double(strBytes)).doubleValue() / 1000000)) ;	// bytes to MB
		} catch (java.lang.NumberFormatException e) {
			printOut ("Exception while parsing size value " + strBytes + " : " + e.toString()) ;
			logToErrorFile("ERROR", entity, "Exception while parsing size value " + strBytes + " : " + e.toString()) ;
			memMB = NaDbl ;
		}
		return memMB ;
	}
	
	public static void main(String[] args) {
				
		SapWasHeapTest ots = new SapWasHeapTest(args);
		ots.decryptPassword() ;
		ots.debugComputeMeasures(false);
	}

}
