/*
 * Counts the faults returned by one ListClusterFaults API request by severity and reports four
 * single-value measures: Warning, Error, Critical and Total Faults. debugComputeMeasures parses
 * result.faults and turns each fault into one detail line of its fields joined by fieldSep. It
 * files that line under its severity in solidFireClusterFaultsDDHT. The counts are the sizes of
 * those lists. The table stays on the instance, so SolFireCFauTest_DD can later write the lines of
 * the severity its info string names. An empty response reports zero for all four measures, and
 * main runs the same path without reporting.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Measures 
 * Warning    
 * Error      
 * Critical   
 * Total Faults
 */

public class SolFireCFauTest extends SolidFireBase
{
	private String methodName = null;
	private String requestString= null;
	private String responseString = null;
	
	/**
	 * Keys are the WARNING_DESC, ERROR_DESC and CRITICAL_DESC strings, and each value is an
	 * ArrayList of detail lines in the order the faults arrive. SolFireCFauTest_DD reads it by
	 * stripping the "+" from its info, so "+Warning" finds the Warning list.
	 */
	public Hashtable solidFireClusterFaultsDDHT = new Hashtable(); 
	/**
	 * These strings serve both as table keys and as the names given to addNewMeasure, so a change
	 * must keep them equal to what follows the "+" in the detail class's info.
	 */
	private static final String WARNING_DESC = "Warning" ;
	private static final String ERROR_DESC = "Error" ;
	private static final String CRITICAL_DESC = "Critical" ;
	private static final String TOTAL_FAULTS_DESC ="Total Faults";
	/**
	 * Each addNewMeasure call below passes a list holding one count.
	 */
	private static final int SOLIDFIRE_CLUSTER_FAULTS_MEASURE_COUNT = 1;
	
	 /**
	  * Static, so it is shared by all instances; it starts empty and is filled once by the first
	  * constructor to get there.
	  */
	 private static String fieldSep = new String("");
	 private static String sync0 = new String("x");
	
	public SolFireCFauTest(String[] args) {
		super(args);
		setMeasureCount(SOLIDFIRE_CLUSTER_FAULTS_MEASURE_COUNT); 
        
        // The outer check skips the lock once the separator is set, and the inner check under
        // sync0 stops a second constructor that waited on the lock from fetching it again.
        if( fieldSep.length()==0 )
			synchronized(sync0) {
				if( fieldSep.length() == 0 )
					fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
			}
	}

public void computeMeasures(Hashtable h) {
		debugComputeMeasures(h,false);
 
	}
	/**
	 * Drops the detail lines of the previous run by replacing the table.
	 */
	public void freeTest() {//To reset the DD parameters
		  solidFireClusterFaultsDDHT = new Hashtable();
		};

public void debugComputeMeasures(Hashtable params,boolean calledFromMainMethod){
	// A fresh table on each run keeps counts and detail lines from carrying over between runs.
	solidFireClusterFaultsDDHT = new Hashtable(); 
 		
		double warningFaultsCount =0;
		double criticalFaultsCount =0;
		double errorFaultsCount =0;
		double totalFaultsCount =0;
		JSONObject resultObj = null;
		methodName = "ListClusterFaults";
		requestString = generateRequestStringForClusterFaults(methodName);
		printOut("Method name :"+methodName+",   request String  :"+requestString);
		responseString = executeAPIRequest(requestString);
		// Only a non-blank reply is parsed; null or blank goes to the final else, which reports
		// zeros.
		if(responseString!= null &&  responseString.trim().length()!=0)
		{
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(responseString);
			} catch (JSONException e) {
				logMessage=">> JSONException while parsing the responseString : "+e.toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage="";
				e.printStackTrace();
			}
			checkForError(methodName,jsonObj);
			
			
			try {
				resultObj = (JSONObject) jsonObj.get("result");
				printOut("API Result  for1 "+methodName+"  : "+resultObj);
				
			} catch (JSONException e) {
				 logMessage=">> JSONException while parsing result : "+e.toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage="";
				e.printStackTrace();
			}
 			// checkForError runs twice, first on the whole reply and then on its result object.
 			checkForError(methodName,resultObj);
 			JSONArray jsonArrays = null;
			try {
				// If result has no faults key, the exception is only printed and jsonArrays stays
				// null, so nothing is filed and every count comes out 0.
				jsonArrays = (JSONArray) resultObj.get("faults");
			} catch (JSONException e1) {

				e1.printStackTrace();
			}

			JSONObject bestPracticesObj = null;
			String severity = null;
			String type = null;
			String code = null;
			String clusterFaultID = null;
			String details =null;
			String driveID =null;
			String nodeID = null;
			String serviceID = null;
			String solFireFaults = null;

			printOut("jsonArrays.length()  =========> "+(jsonArrays != null ? jsonArrays.length() : 0));
			if(jsonArrays!=null && jsonArrays.length()!=0)
			{
				for (int i=0;i<jsonArrays.length();i++)
				{
					// The try sits inside the loop, so a fault missing any of the eight keys is
					// skipped alone and the loop moves on to the next fault.
					try {
					bestPracticesObj =(JSONObject) jsonArrays.get(i);
					if(bestPracticesObj!=null && bestPracticesObj.length()>0)
					{//if level 1
						// Concatenating with an empty string turns each value, numeric IDs
						// included, into text.
						severity = ""+ bestPracticesObj.get("severity");
						type = ""+ bestPracticesObj.get("type");
					    code = ""+ bestPracticesObj.get("code");
						clusterFaultID = ""+bestPracticesObj.get("clusterFaultID");
						details = ""+ bestPracticesObj.get("details");
						driveID = ""+ bestPracticesObj.get("driveID");
						nodeID = ""+ bestPracticesObj.get("nodeID");
						serviceID = ""+ bestPracticesObj.get("serviceID");
						// The detail line joins seven fields in this fixed order with fieldSep;
						// severity is left out because the table key already carries it.
						solFireFaults =type+fieldSep+code+fieldSep+clusterFaultID+fieldSep+details+fieldSep+driveID+fieldSep+nodeID+fieldSep+serviceID;
						
						// Severity is compared without regard to case. A fault whose severity is
						// none of warning, error or critical is parsed but never filed, so it
						// counts toward no measure and not toward the total.
						if(severity.equalsIgnoreCase("warning"))
						{
 						// All three inner branches come down to one rule: append to the list under
 						// this key if it exists, or else start a new one. For example, three
 						// warnings create a list on the first and append on the next two, giving a
 						// size of 3.
 						if(solidFireClusterFaultsDDHT !=null && !solidFireClusterFaultsDDHT.isEmpty() && solidFireClusterFaultsDDHT.size()!=0)
						{//if level 2
							if(solidFireClusterFaultsDDHT.containsKey(WARNING_DESC))
							{//if level 3
								ArrayList alreadyAddedList = (ArrayList) solidFireClusterFaultsDDHT.get(WARNING_DESC);
								alreadyAddedList.add(solFireFaults);
								solidFireClusterFaultsDDHT.put(WARNING_DESC, alreadyAddedList);
								solFireFaults=null;
								alreadyAddedList = null;
							}//end of if level 3
							else
							{//else level 3
								ArrayList warningList = new ArrayList();
								warningList.add(solFireFaults);
								solidFireClusterFaultsDDHT.put(WARNING_DESC, warningList);
								solFireFaults=null;
								warningList = null;
								
							}//end of else level 3

						}//end of if level 2
						else
						{//else level 2
							ArrayList warningList = new ArrayList();
							warningList.add(solFireFaults);
							solidFireClusterFaultsDDHT.put(WARNING_DESC, warningList);
							solFireFaults=null;
							warningList = null;

						}//end of else level 2
						
						}//end if warning
						
						else if(severity.equalsIgnoreCase("error"))
                                {
 						// Same filing rule as for warnings, under ERROR_DESC.
 						if(solidFireClusterFaultsDDHT !=null && !solidFireClusterFaultsDDHT.isEmpty() && solidFireClusterFaultsDDHT.size()!=0)
						{//if level 2
							if(solidFireClusterFaultsDDHT.containsKey(ERROR_DESC))
							{//if level 3
								ArrayList alreadyAddedList = (ArrayList) solidFireClusterFaultsDDHT.get(ERROR_DESC);
								alreadyAddedList.add(solFireFaults);
								solidFireClusterFaultsDDHT.put(ERROR_DESC, alreadyAddedList);
								solFireFaults=null;
								alreadyAddedList = null;
							}//end of if level 3
							else
							{//else level 3
								ArrayList errorList = new ArrayList();
								errorList.add(solFireFaults);
								solidFireClusterFaultsDDHT.put(ERROR_DESC, errorList);
								solFireFaults=null;
								errorList = null;
								
							}//end of else level 3

						}//end of if level 2
						else
						{//else level 2
							ArrayList errorList = new ArrayList();
							errorList.add(solFireFaults);
							solidFireClusterFaultsDDHT.put(ERROR_DESC, errorList);
							solFireFaults=null;
							errorList = null;

						}//end of else level 2
						
                                  }//end if error
                                  else if(severity.equalsIgnoreCase("critical"))
                                {
					
 					// Same filing rule again, under CRITICAL_DESC.
 					if(solidFireClusterFaultsDDHT !=null && !solidFireClusterFaultsDDHT.isEmpty() && solidFireClusterFaultsDDHT.size()!=0)
					{//if level 2
						if(solidFireClusterFaultsDDHT.containsKey(CRITICAL_DESC))
						{//if level 3
 							ArrayList alreadyAddedList = (ArrayList) solidFireClusterFaultsDDHT.get(CRITICAL_DESC);
							alreadyAddedList.add(solFireFaults);
							solidFireClusterFaultsDDHT.put(CRITICAL_DESC, alreadyAddedList);
							solFireFaults=null;
							alreadyAddedList = null;
						}//end of if level 3
						else
						{//else level 3

							ArrayList criticalList = new ArrayList();
							criticalList.add(solFireFaults);
							solidFireClusterFaultsDDHT.put(CRITICAL_DESC, criticalList);
							solFireFaults=null;
							criticalList = null;
						}//end of else level 3

					}//end of if level 2
					else
					{//else level 2
						ArrayList criticalList = new ArrayList();
						criticalList.add(solFireFaults);
						solidFireClusterFaultsDDHT.put(CRITICAL_DESC, criticalList);
						solFireFaults=null;
						criticalList = null;

					}//end of else level 2
						
                                 }//end else if critical

					}//end if level 1

					}  catch (JSONException e) {
						logMessage=">> JSONException while parsing ListClusterFaults  : "+e.toString();
						printOut(logMessage);
						putErrorMessageToLogfile(logMessage);
						logMessage="";
						e.printStackTrace();
					}
				}//end for...

			}//end if...
			else
			{//else level 1
				totalFaultsCount = 0;
			}//end else level 1
			ArrayList solidFireWarningFaultsCountList =new ArrayList();
			if(solidFireClusterFaultsDDHT !=null && !solidFireClusterFaultsDDHT.isEmpty() && solidFireClusterFaultsDDHT.size() > 0)
			{
				// The warning count is the size of its list and stays 0 when the key is absent,
				// for example when only errors were filed.
				ArrayList warningFaultsList = (ArrayList) solidFireClusterFaultsDDHT.get(WARNING_DESC);
				if(warningFaultsList !=null && !warningFaultsList.isEmpty() && warningFaultsList.size() > 0)
					warningFaultsCount = warningFaultsList.size();
				printOut ("No. of Warnings :"+warningFaultsCount+", Warning details  :"+warningFaultsList);
				warningFaultsList = null;
			}//end if
			if(!calledFromMainMethod)
			{//if level 1
				solidFireWarningFaultsCountList.add(new Double(warningFaultsCount));
				addNewMeasure(WARNING_DESC,solidFireWarningFaultsCountList);
			}//end of if level 1
			solidFireWarningFaultsCountList = null ;
			
			ArrayList solidFireErrorFaultsCountList = null;
			if(solidFireClusterFaultsDDHT !=null && !solidFireClusterFaultsDDHT.isEmpty() && solidFireClusterFaultsDDHT.size() > 0)
			{
				// The error count comes from its list the same way, and stays 0 without that key.
				ArrayList solidFireErrorFaultsList = (ArrayList) solidFireClusterFaultsDDHT.get(ERROR_DESC);
				if(solidFireErrorFaultsList !=null && !solidFireErrorFaultsList.isEmpty() && solidFireErrorFaultsList.size() > 0)
					errorFaultsCount = solidFireErrorFaultsList.size();
				printOut ("No. of Errors :"+errorFaultsCount+", Error details  :"+solidFireErrorFaultsList);
				solidFireErrorFaultsList = null;
			}//end if
			
			if(!calledFromMainMethod)
			{//if level 1
				solidFireErrorFaultsCountList = new ArrayList();
				solidFireErrorFaultsCountList.add(new Double(errorFaultsCount));
				addNewMeasure(ERROR_DESC,solidFireErrorFaultsCountList);
			}//end if

			ArrayList solidFireCriticalFaultsCountList  = null ;
			if(solidFireClusterFaultsDDHT !=null && !solidFireClusterFaultsDDHT.isEmpty() && solidFireClusterFaultsDDHT.size() > 0)
			{
				// The critical count comes from its list the same way.
				ArrayList criticalFaultsList = (ArrayList) solidFireClusterFaultsDDHT.get(CRITICAL_DESC);
				if(criticalFaultsList !=null && !criticalFaultsList.isEmpty() && criticalFaultsList.size() > 0)
					criticalFaultsCount = criticalFaultsList.size();
				printOut ("No. of criticals :"+criticalFaultsCount+", Critical details  :"+criticalFaultsList);
				criticalFaultsList = null;
			}//end if
			if(!calledFromMainMethod)
			{//if level 1
				solidFireCriticalFaultsCountList = new ArrayList();
				solidFireCriticalFaultsCountList.add(new Double(criticalFaultsCount));
				addNewMeasure(CRITICAL_DESC,solidFireCriticalFaultsCountList);
			}//end if
			
			// The total is the sum of the three filed severities, for example 2 warnings, 0 errors
			// and 1 critical give 3.0.
			totalFaultsCount =  warningFaultsCount + errorFaultsCount + criticalFaultsCount ;
			printOut ("Total Faults :"+totalFaultsCount);
			if(!calledFromMainMethod)
			{//if level 1

				ArrayList  solidFireTotalFaultsCountList = new ArrayList();
				solidFireTotalFaultsCountList.add(new Double(totalFaultsCount));
				addNewMeasure(TOTAL_FAULTS_DESC,solidFireTotalFaultsCountList);
			}//end if

			
		}//end....
		else
		{//else level 1
			// A single zero-valued list is passed to all four measures.
			ArrayList solidFireDummyCountList =new ArrayList();
			solidFireDummyCountList.add(new Double(0));
			if(!calledFromMainMethod)
			{//if level 1

				addNewMeasure(WARNING_DESC,solidFireDummyCountList);
				addNewMeasure(ERROR_DESC,solidFireDummyCountList);
				addNewMeasure(CRITICAL_DESC,solidFireDummyCountList);
				addNewMeasure(TOTAL_FAULTS_DESC,solidFireDummyCountList);
				
			}
			
			//List set to null...
			solidFireDummyCountList = null;
			logMessage="Response for the method "+methodName+" is null or empty"+" ,So assigning default values ";
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			logMessage="";
			
		}//end else level 1
     }//end debugComputeMeasures()
/**
 * Runs one collection with calledFromMainMethod true, so the counts are printed and none are
 * reported.
 */
public static void main(String[] args){
		SolFireCFauTest sft = new SolFireCFauTest(args);
		 sft.debugComputeMeasures(new Hashtable(),true);
	}

}//End of class SolFireCFauTest
