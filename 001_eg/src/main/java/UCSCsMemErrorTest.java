/*
 * Turns memory error counters for the current reportingName into four measures per entry, one for
 * each error kind. Each measure carries six values: the bare counter and the ones suffixed 15Min,
 * 1Hour, 1Day, 1Week and 2Weeks. computeMeasures calls the inherited collectMetrics and takes this
 * component's list from serversMemArrayErrorsStatsHash. It converts that list with
 * getValueAsHashtable into a table keyed by object name and parses every counter with
 * getDoubleValue. Unlike the IO-module tests, it keeps no display table, so no detail class has
 * anything of its own to read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSCsMemErrorTest extends UCSTestBase {

	public UCSCsMemErrorTest(String [] args)
	{
		super(args);
		setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;

	}

	/**
	 * params is not read.
	 */
	public void computeMeasures(Hashtable params)
    {
		try{
			 
			 collectMetrics();
			 
			 ArrayList memErrorsList = null;
			 Hashtable memErrorsHash = null;
			 
			 // With no list under reportingName, the checks below return without adding measures.
			 if (serversMemArrayErrorsStatsHash.containsKey(reportingName)){
				 memErrorsList = (ArrayList)serversMemArrayErrorsStatsHash.get(reportingName);
			 }
		     
			 // Convert the list to a Hashtable
			 if ((memErrorsList != null) && (memErrorsList.size() > 0)){
				 memErrorsHash = getValueAsHashtable(memErrorsList);
			 }
		     
			 // If there is no Data in the Hashtable
			 if ((memErrorsHash == null) || (memErrorsHash.size() == 0)){
				return;
			 }
			
		     String objectDN = null;
		 	 
			 // Order follows Hashtable key order, which is unspecified.
			 for (Enumeration valueKeys = memErrorsHash.keys();valueKeys.hasMoreElements();){
				   //Retrieve the Object
				    objectDN = (String)valueKeys.nextElement();
				    
				    if ((objectDN == null) || (objectDN.length() == 0)) continue;
				    
				    // A value that is not a Hashtable throws ClassCastException here, and the
				    // catch below then ends the whole loop.
				    Hashtable memErrorH = (Hashtable)memErrorsHash.get(objectDN);
				    
				    if ( memErrorH == null || memErrorH.size() == 0) continue;
				    
				    // Each of the four kinds has six attributes: the bare name plus the suffixes
				    // 15Min, 1Hour, 1Day, 1Week and 2Weeks. A missing attribute gives null, and
				    // getDoubleValue receives that null as it is.
				    String curEccSinglebitErrors = (String) memErrorH.get("eccSinglebitErrors");
				    String curEccSinglebitErrors15Min = (String) memErrorH.get("eccSinglebitErrors15Min");
				    String curEccSinglebitErrors1Hour = (String) memErrorH.get("eccSinglebitErrors1Hour");
				    String curEccSinglebitErrors1Day = (String) memErrorH.get("eccSinglebitErrors1Day");
				    String curEccSinglebitErrors1Week = (String) memErrorH.get("eccSinglebitErrors1Week");
				    String curEccSinglebitErrors2Weeks = (String) memErrorH.get("eccSinglebitErrors2Weeks");
				    
				    String curEccMultibitErrors = (String) memErrorH.get("eccMultibitErrors");
				    String curEccMultibitErrors15Min = (String) memErrorH.get("eccMultibitErrors15Min");
				    String curEccMultibitErrors1Hour = (String) memErrorH.get("eccMultibitErrors1Hour");
				    String curEccMultibitErrors1Day = (String) memErrorH.get("eccMultibitErrors1Day");
				    String curEccMultibitErrors1Week = (String) memErrorH.get("eccMultibitErrors1Week");
				    String curEccMultibitErrors2Weeks = (String) memErrorH.get("eccMultibitErrors2Weeks");
				    
				    String curMismatchErrors = (String) memErrorH.get("mismatchErrors");
				    String curMismatchErrors15Min = (String) memErrorH.get("mismatchErrors15Min");
				    String curMismatchErrors1Hour = (String) memErrorH.get("mismatchErrors1Hour");
				    String curMismatchErrors1Day = (String) memErrorH.get("mismatchErrors1Day");
				    String curMismatchErrors1Week = (String) memErrorH.get("mismatchErrors1Week");
				    String curMismatchErrors2Weeks = (String) memErrorH.get("mismatchErrors2Weeks");
				    
				    String curAddressParityErrors = (String) memErrorH.get("addressParityErrors");
				    String curAddressParityErrors15Min = (String) memErrorH.get("addressParityErrors15Min");
				    String curAddressParityErrors1Hour = (String) memErrorH.get("addressParityErrors1Hour");
				    String curAddressParityErrors1Day = (String) memErrorH.get("addressParityErrors1Day");
				    String curAddressParityErrors1Week = (String) memErrorH.get("addressParityErrors1Week");
				    String curAddressParityErrors2Weeks = (String) memErrorH.get("addressParityErrors2Weeks");
			
					//Get Attribute values
					//EccSinglebitErrors
					double curEccSinglebitErrorsVal = getDoubleValue(curEccSinglebitErrors);
					double curEccSinglebitErrors15MinVal = getDoubleValue(curEccSinglebitErrors15Min);
					double curEccSinglebitErrors1HourVal = getDoubleValue(curEccSinglebitErrors1Hour);
					double curEccSinglebitErrors1DayVal = getDoubleValue(curEccSinglebitErrors1Day);
					double curEccSinglebitErrors1WeekVal = getDoubleValue(curEccSinglebitErrors1Week);
					double curEccSinglebitErrors2WeeksVal = getDoubleValue(curEccSinglebitErrors2Weeks);
					
					//EccMultibitErrors
					double curEccMultibitErrorsVal = getDoubleValue(curEccMultibitErrors);
					double curEccMultibitErrors15MinVal = getDoubleValue(curEccMultibitErrors15Min);
					double curEccMultibitErrors1HourVal = getDoubleValue(curEccMultibitErrors1Hour);
					double curEccMultibitErrors1DayVal = getDoubleValue(curEccMultibitErrors1Day);
					double curEccMultibitErrors1WeekVal = getDoubleValue(curEccMultibitErrors1Week);
					double curEccMultibitErrors2WeeksVal = getDoubleValue(curEccMultibitErrors2Weeks);
					
					//MismatchErrors
					double curMismatchErrorsVal = getDoubleValue(curMismatchErrors);
					double curMismatchErrors15MinVal = getDoubleValue(curMismatchErrors15Min);
					double curMismatchErrors1HourVal = getDoubleValue(curMismatchErrors1Hour);
					double curMismatchErrors1DayVal = getDoubleValue(curMismatchErrors1Day);
					double curMismatchErrors1WeekVal = getDoubleValue(curMismatchErrors1Week);
					double curMismatchErrors2WeeksVal = getDoubleValue(curMismatchErrors2Weeks);
					
					//AddressParityErrors
					double curAddressParityErrorsVal = getDoubleValue(curAddressParityErrors);
					double curAddressParityErrors15MinVal = getDoubleValue(curAddressParityErrors15Min);
					double curAddressParityErrors1HourVal = getDoubleValue(curAddressParityErrors1Hour);
					double curAddressParityErrors1DayVal = getDoubleValue(curAddressParityErrors1Day);
					double curAddressParityErrors1WeekVal = getDoubleValue(curAddressParityErrors1Week);
					double curAddressParityErrors2WeeksVal = getDoubleValue(curAddressParityErrors2Weeks);
					
					int index = -1;
					
					// Keeps only the text between the first and last "/", e.g. for "x/y/z" the
					// first "/" is at 1 and the last at 3, so substring(2, 3) gives "y". A key
					// with no "/" is used whole. A key with exactly one "/", such as "a/b", gives
					// substring(2, 1), which throws; the catch below then ends the loop, and later
					// entries get no measures.
					if ((index = objectDN.indexOf("/")) > -1){
						objectDN = objectDN.substring(index+1,objectDN.lastIndexOf("/"));
					}
					
				    //Fill up the Array
                    String curEccSinglebitErrorsInst = objectDN + ":EccSinglebitErrors";
                    // Each instance name appends an error kind to the reduced key, e.g. "y" yields
                    // "y:EccMultibitErrors"; entries that reduce to the same text produce the same
                    // four instance names.
                    String curEccMultibitErrorsInst = objectDN + ":EccMultibitErrors";
                    String curMismatchErrorsInst = objectDN + ":MismatchErrors";
                    String curAddressParityErrorsInst = objectDN + ":AddressParityErrors";
                    
                    // Each list holds six values in the order bare count, 15Min, 1Hour, 1Day,
                    // 1Week, 2Weeks.
                    ArrayList valList = new ArrayList();
                    valList.add(new Double(curEccSinglebitErrorsVal));
                    valList.add(new Double(curEccSinglebitErrors15MinVal));
                    valList.add(new Double(curEccSinglebitErrors1HourVal));
                    valList.add(new Double(curEccSinglebitErrors1DayVal));
                    valList.add(new Double(curEccSinglebitErrors1WeekVal));
                    valList.add(new Double(curEccSinglebitErrors2WeeksVal));
                    addNewMeasure(curEccSinglebitErrorsInst,valList);
					
                    // A new list is built for each measure instead of clearing the old one, so the
                    // list already passed to addNewMeasure keeps its values.
                    valList = new ArrayList();
                    valList.add(new Double(curEccMultibitErrorsVal));
                    valList.add(new Double(curEccMultibitErrors15MinVal));
                    valList.add(new Double(curEccMultibitErrors1HourVal));
                    valList.add(new Double(curEccMultibitErrors1DayVal));
                    valList.add(new Double(curEccMultibitErrors1WeekVal));
                    valList.add(new Double(curEccMultibitErrors2WeeksVal));
                    addNewMeasure(curEccMultibitErrorsInst,valList);
					
                    valList = new ArrayList();
                    valList.add(new Double(curMismatchErrorsVal));
                    valList.add(new Double(curMismatchErrors15MinVal));
                    valList.add(new Double(curMismatchErrors1HourVal));
                    valList.add(new Double(curMismatchErrors1DayVal));
                    valList.add(new Double(curMismatchErrors1WeekVal));
                    valList.add(new Double(curMismatchErrors2WeeksVal));
                    addNewMeasure(curMismatchErrorsInst,valList);
					
                    valList = new ArrayList();
                    valList.add(new Double(curAddressParityErrorsVal));
                    valList.add(new Double(curAddressParityErrors15MinVal));
                    valList.add(new Double(curAddressParityErrors1HourVal));
                    valList.add(new Double(curAddressParityErrors1DayVal));
                    valList.add(new Double(curAddressParityErrors1WeekVal));
                    valList.add(new Double(curAddressParityErrors2WeeksVal));
                    addNewMeasure(curAddressParityErrorsInst,valList);
			 }
		}
        catch (Exception e)
        {
           // Any exception is printed and logged against the inherited entity and not rethrown;
           // measures already added for earlier entries are not undone here.
           System.out.println("[UCSCsMemErrorTest] Exception occured while calling the computeMeasures method " + e);
		   String logStackTraceAsString = EgInstallInfo.getStackTraceAsString(e);
		   logToErrorFile("ERROR", entity, logStackTraceAsString);
		   e.printStackTrace();


        }

    }

    /**
     * Builds the test from the command-line arguments and runs one computeMeasures with an empty
     * params table.
     */
    public static void main(String[] args)
    {
	 new UCSCsMemErrorTest(args).computeMeasures(new Hashtable());
    }
}
