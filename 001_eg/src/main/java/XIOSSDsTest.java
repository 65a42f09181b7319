/*
 * Collects fourteen measures for each SSD of the monitored cluster and keeps, per SSD, a detail
 * line with its failure reason and two link states. debugComputeMeasures walks the name-to-link
 * table from getSSDs, rewrites each link into a name and cluster query, and calls getSSDData. That
 * method returns a positional list: fourteen Doubles, then the RG name, the failure reason and the
 * two link health states. The Doubles are reported under "RGName/ssdName" through addNewMeasure.
 * The three trailing texts are joined with the static separator fieldSep into ssdDDHashtable under
 * the same key, and that table keeps growing until freeTest replaces it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOSSDsTest extends XtremIOBase{

	/**
	 * Detail rows keyed like the measures. Each value is a one-element ArrayList holding the
	 * joined text, and rows are filled in dry runs as well.
	 */
	public Hashtable ssdDDHashtable = new Hashtable();
	
	private static String fieldSep = new String(""); //Detailed diagnosis field separator
	private static String fieldSepLock = new String("x"); //Guards the one-time init of fieldSep
	/**
	 * Passed to setMeasureCount. It is also the number of leading Doubles copied from getSSDData,
	 * whose RG name sits at this same index.
	 */
	private static final int XTREM_IO_SSDS_MEASURE_COUNT = 14;
	
	//Test Constructor
	public XIOSSDsTest(String[] args0) {
		super(args0);
		try {
			setMeasureCount(XTREM_IO_SSDS_MEASURE_COUNT);
			//Init static dd separator char
			if (fieldSep.length() == 0) {
				// The length is checked again inside the lock so that constructors running at once
				// fetch the separator only once. If the fetch throws, fieldSep stays empty and the
				// next construction tries again.
				synchronized(fieldSepLock) {
					if (fieldSep.length() == 0) {
						EgTesterInfo lEgTesterInfo = new EgTesterInfo("agent");
						fieldSep = lEgTesterInfo.getDDSeparator1();
					}
				}
			}
		}catch (Exception e) {
			printOut("Error in constructor " + e.toString() );
			putErrorMessageToLogfile("Error in constructor " + e.toString() );
		}
	}
	
	
	/**
	 * Drops every detail row collected so far. Without this, rows for SSDs no longer returned
	 * would stay in the table.
	 */
	public void freeTest(){
		ssdDDHashtable = new Hashtable();
	}
	
	public void debugComputeMeasures(Hashtable t, boolean dryRun) {
	
		// An exception anywhere in the pass is caught at the end and only logged, so SSDs after
		// the failing one are skipped for that run.
		try{
			long begTime = System.currentTimeMillis();
			Hashtable ssdHashtable = getSSDs();
			printOut("X SSDs  :" + ssdHashtable);
			printOut("ssdHashtable " + ssdHashtable,false);
			
			//Iterate over X SSDs 
			Enumeration eKeysXSsds = ssdHashtable.keys();
			while (eKeysXSsds != null && eKeysXSsds.hasMoreElements()) {
				//get X SSD Name 
				String ssdName = (String)eKeysXSsds.nextElement();
				//Get X SSD link
				String ssdNameLink = (String)ssdHashtable.get(ssdName);
			
				//For API versions above 1, query the SSD by name and cluster
				if(ssdNameLink.lastIndexOf("/") > -1 && xioAPIVersion > 1.0){
					// For example, link "a/b/4" for SSD "d1" in cluster "c1" becomes
					// "a/b?name=d1&cluster-name=c1".
					String temp = ssdNameLink;
					temp = temp.substring(0,temp.lastIndexOf("/"));
					printOut("Temp href :" + temp);
					StringBuilder sb = new StringBuilder();
					sb.append(temp);
					sb.append("?name="); 
					sb.append(ssdName);
					sb.append("&cluster-name="); 
					sb.append(monitoredCluster);
					ssdNameLink = sb.toString();
				}
				printOut("SSD Name  :" + ssdName+ " href  :" + ssdNameLink);
				ArrayList measureArrayList = new ArrayList();
				//Call ssd details
				ArrayList ssdDataList = getSSDData(ssdNameLink);
		
		
				//Check measure arraylist is null or empty
				if(ssdDataList == null || ssdDataList.isEmpty() || ssdDataList.size() <= 0){
					// With no data, fourteen -5.0 values are reported under the bare SSD name,
					// since no RG name is known, and no detail row is added.
					for(int i=0; i< XTREM_IO_SSDS_MEASURE_COUNT; i++){						
						measureArrayList.add(new Double(-5.0));						
					}
					if (!dryRun) {
						addNewMeasure(ssdName, measureArrayList);
					}
					continue;
				}
			
				// Copies by position. A missing index or a non-Double entry throws, and only that
				// measure becomes -5.0, so a partial list still yields fourteen values.
				for(int i=0; i<XTREM_IO_SSDS_MEASURE_COUNT; i++){			
					try {
						measureArrayList.add((Double)ssdDataList.get(i));
					}catch(Exception e) {
						measureArrayList.add(new Double(-5.0));
					}
				}
				
				//Get RG Name from ssdDataList (element after the measures)
				String RGName = ssdDataList.size() > 14 ? (String)ssdDataList.get(14) : "";
				
				// For example, RG "rg1" and SSD "d1" give "rg1/d1", and an empty RG name gives
				// "/d1".
				String key = RGName + "/" + ssdName;
				
				printOut("SSD Name  :" + key +" measureArrayList  :" + measureArrayList,true);

				
				
				if (!dryRun) {
					addNewMeasure(key, measureArrayList);
				}			
				
				
				
				/*************************** Putting values into hastable ***********************************/
				
				String FaliureResonDD = "";
				ArrayList FaliureReasonDdArray = new ArrayList();
				
				//Failure reason			
				String FailureReason1 = "-";
				// Indices 15 to 17 follow the RG name in getSSDData. A short list falls back to
				// "-", but a JSON null becomes the text "null" through the concatenation.
				try{
					FailureReason1	= "" + (String)ssdDataList.get(15);
				}catch(Exception e){
					FailureReason1	= "-";
				}
				
				//Link1 Health State
				String link1HeathState = "-";
				try{
					link1HeathState	=  "" + (String)ssdDataList.get(16);
				}catch(Exception e){
					link1HeathState	= "-";
				}
				
				//SSD Link2 Health State
				String link2HealthState = "-";
				try{
					link2HealthState	=  "" + (String)ssdDataList.get(17);
				}catch(Exception e){
					link2HealthState	=  "-";
				}
				
				FaliureResonDD = FailureReason1 + fieldSep + link1HeathState +fieldSep + link2HealthState ;
				
				FaliureReasonDdArray.add(FaliureResonDD);

				// Replaces any earlier row for the same key.
				ssdDDHashtable.put(key, FaliureReasonDdArray);
				printOut("SSD name :" + key +" ddArrayList  :" + FaliureReasonDdArray,true);
				
			}//End while														
			
			long endTime = System.currentTimeMillis();
			printOut("Total time(millis) took to this computeMeasure call :" + (endTime - begTime));
			
		}catch (Exception e) {
			printOut("Error in debugComputeMeasure " + e.toString() );
			putErrorMessageToLogfile("Error in debugComputeMeasure " + e.toString() );
		}	
		
	}
	
	public void computeMeasures(Hashtable t) {
		debugComputeMeasures(t,false);
	}
	
	public static void main(String[] args) {
		XIOSSDsTest tmpObj = new XIOSSDsTest(args);

		tmpObj.debugComputeMeasures(new Hashtable(),true);
		
	}
	
	/**
	 * To get SSD data details
	 * @param ssdDataURL
	 * @return
	 */
	private ArrayList getSSDData(String ssdDataURL) {

		// The order of appends sets the caller's indices: 0 health, 1 enabled, 2 RG state, 3 size,
		// 4 space in use, 5 free percent, 6 used percent, 7 endurance, 8 to 10 bandwidths, 11 to
		// 13 IOPS, 14 RG name, 15 failure reason, and 16 and 17 link states.
		ArrayList ssdData = new ArrayList();
		try{
			String jsStringData =  getJSONDataFromURL(ssdDataURL);

			JSONObject tempJSONObj = null;
			if(jsStringData != null && jsStringData.length() > 0){
				JSONParser parser = new JSONParser();
				try {
					tempJSONObj = (JSONObject) parser.parse(jsStringData);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				// When parsing failed, tempJSONObj is still null here, so the outer catch ends the
				// method and the caller gets an empty list.
				JSONObject contentObj = (JSONObject)tempJSONObj.get("content");

				/*****************************************  Value states  *************************** */

				//*******************  METRIC 1. Health state **************************************
				String ssdHealthStatus =(String)contentObj.get("health-state");

				double ssdCurrentHealthState = ssdHealthStatus(ssdHealthStatus);
				printOut("SSD health state :" + ssdCurrentHealthState);
				ssdData.add(new Double(ssdCurrentHealthState)); 

				//*******************  METRIC 2. Current enabled Status ***********************	
				String ssdEnabledStatus2 = (String)contentObj.get("enabled-state");
				double ssdCurrentEnabledStatus = ssdEnabledStatus(ssdEnabledStatus2);
				printOut("SSD enabled state :" + ssdCurrentEnabledStatus);
				ssdData.add(new Double(ssdCurrentEnabledStatus));

				//*******************  METRIC 3. Current RG Status ***********************	
				String ssdRGStatus2 = (String)contentObj.get("ssd-rg-state");
				double ssdCurrentRGStatus = ssdRGStatus(ssdRGStatus2);
				printOut("SSD RG state :" + ssdCurrentRGStatus);
				ssdData.add(new Double(ssdCurrentRGStatus));

				//*******************  METRIC 4. SSD size ***********************			
				double ssdSize = getValueFromJSONObject(contentObj, "ssd-size-in-kb", true);				

				//******************** METRIC 5. SSD space in use ***********************			
				double ssdSpaceInUse = getValueFromJSONObject(contentObj, "ssd-space-in-use");


				//Free and used space as percentages of the SSD size
				double freeSpaceInPercent = ((ssdSize - ssdSpaceInUse) / ssdSize) * 100;		
				// The percentages use the raw values before kbToGB, e.g. size 1000 with 250 in use
				// gives 75.0 free and 25.0 used. A size of 0 makes these double divisions NaN or
				// infinite rather than throwing.
				freeSpaceInPercent = roundDouble(freeSpaceInPercent,2);
				double spaceInUseInPercentage = (ssdSpaceInUse / ssdSize) * 100;		
				spaceInUseInPercentage = roundDouble(spaceInUseInPercentage,2);

				ssdSize = kbToGB(ssdSize);
				printOut("SSD size in GB   :"+ssdSize);
				ssdSize = roundDouble(ssdSize,2);
				
				ssdSpaceInUse = kbToGB(ssdSpaceInUse);
				printOut("SSD space in use in GB   :"+ssdSpaceInUse);
				ssdSpaceInUse = roundDouble(ssdSpaceInUse,2);
				// Size and space in use are added only here, after conversion and rounding, which
				// puts them at indices 3 and 4, ahead of the two percentages.
				ssdData.add(new Double(ssdSize));
				ssdData.add(new Double(ssdSpaceInUse));
				ssdData.add(new Double(freeSpaceInPercent));
				ssdData.add(new Double(spaceInUseInPercentage));

				//*******************  METRIC 5. Percent endurance rematining ***********************
				double endurancePercent = getValueFromJSONObject(contentObj, "percent-endurance-remaining", true);		
				printOut("Endurance remaining percent :"+endurancePercent);
				ssdData.add(new Double(endurancePercent));

				//*******************  METRIC 6. Bandwidth of SSD **********************

				double ssdByteWidth = getValueFromJSONObject(contentObj, "bw");
				printOut("Bandwidth   :"+ssdByteWidth);
				ssdData.add(new Double(ssdByteWidth));

				//*******************  METRIC 7. Read Bandwidth of SSD ***********************
				double ssdReadByteWidth = getValueFromJSONObject(contentObj, "rd-bw");

				printOut("Read Bandwidth   :"+ssdReadByteWidth);
				ssdData.add(new Double(ssdReadByteWidth));

				//*******************  METRIC 8. Write Bandwidth of SSD ***********************
				double ssdWriteByteWidth = getValueFromJSONObject(contentObj, "wr-bw");
				printOut("Write Bandwidth   :"+ssdWriteByteWidth);
				ssdData.add(new Double(ssdWriteByteWidth));


				//*******************  METRIC 9. IOPS of SSD **********************
				
				double ssdIOPS = getValueFromJSONObject(contentObj, "iops");
				printOut("IOPS   :"+ssdIOPS);
				ssdData.add(new Double(ssdIOPS));

				//*******************  METRIC 10. RD IOPS of SSD ***********************
				double ssdReadIOPS = getValueFromJSONObject(contentObj, "rd-iops");
				printOut("Read IOPS   :"+ssdReadIOPS);
				ssdData.add(new Double(ssdReadIOPS));

				
				//*******************  METRIC 11. WR IOPS of SSD ***********************
				double ssdWriteIOPS = getValueFromJSONObject(contentObj, "wr-iops");
				printOut("Write IOPS   :"+ssdWriteIOPS);
				ssdData.add(new Double(ssdWriteIOPS));
			
				
				//Get SSD RG name
				String rgname = getRgName(contentObj, "rg-id");
				// Non-Double entries start here at index 14. If a METRIC block fails, everything
				// after it is missing, and the caller covers that with defaults.
				ssdData.add(rgname);
				
				String failureReason = (String)contentObj.get("ssd-failure-reason");
				ssdData.add(failureReason);
				
				String link1 = (String)contentObj.get("ssd-link1-health-state");
				ssdData.add(link1);
				
				String link2 = (String)contentObj.get("ssd-link2-health-state");
				ssdData.add(link2);
							
			}
		}catch(Exception e) {
			printOut("Error in  getSSDData " + e.toString() );
			putErrorMessageToLogfile("Error in getSSDData " + e.toString() );
		}
		return ssdData;
	}
	
	/**
	 * This code parses the ssds health state string 
	 * @param valInst
	 * @return
	 */
	private double ssdHealthStatus(String valInst) {

		// "healthy" gives 0, any other non-blank text 1, and null or blank -5.
		double ssdhealthStatus = -5;
		try{
			if(valInst == null || valInst.trim().length() == 0){
				return -5.0;
			}else if(valInst.equalsIgnoreCase("healthy")){
				ssdhealthStatus = 0;
			}else{
				ssdhealthStatus = 1;
			}
		}catch(Exception e) {
			printOut("Error in  ssdHealthStatus " + e.toString() );
			putErrorMessageToLogfile("Error in ssdHealthStatus " + e.toString() );
		}
		return ssdhealthStatus;
	}
	
	/**
	 * This code parses the ssd enabled string 
	 * @param valInst
	 * @return
	 */
	private double ssdEnabledStatus(String valInst) {

		// "enabled" gives 0, "disabled" 1, other non-blank text 2, and null or blank -5. Unlike
		// the controller mapping, there is no -1 code.
		double ssdEnabled = -5;
		try{
			if(valInst == null || valInst.trim().length() == 0) {
				return -5;
			}else if(valInst.equalsIgnoreCase("enabled")){
				ssdEnabled = 0;
			}else if (valInst.equalsIgnoreCase("disabled")){
				ssdEnabled = 1;
			}else{
				ssdEnabled = 2;
			}
		}catch(Exception e) {
			printOut("Error in  ssdEnabledStatus " + e.toString() );
			putErrorMessageToLogfile("Error in ssdEnabledStatus " + e.toString() );
		}
		return ssdEnabled;
	}

	/**
	 * This code parses the ssd Rg state string 
	 * @param valInst
	 * @return
	 */
	private double ssdRGStatus(String valInst) {

		// "in_rg" gives 0, any other non-blank text 1, and null or blank -5.
		double isRG = -5;
		try{
			if(valInst == null || valInst.trim().length() == 0) {
				return -5;
			}else if(valInst.equalsIgnoreCase("in_rg")){
				isRG = 0;
			}else{
				isRG = 1;
			}
		}catch(Exception e) {
			printOut("Error in  ssdRGStatus " + e.toString() );
			putErrorMessageToLogfile("Error in ssdRGStatus " + e.toString() );
		}
		return isRG;
	}
	

	/**
	 * This code parses the RG Name    
	 * @param contentObj
	 * @param rgname2
	 * @return
	 */
	String getRgName(JSONObject contentObj, String rgname2) {
		// Reads the array stored under the given key and returns its second element as the name. A
		// missing key leaves an empty string. A short array or a non-string element is logged and
		// also leaves an empty string.
		String rgname = "";
		if(contentObj == null || contentObj.isEmpty()){
			printOut("jsonObject is null or empty for the parameter :" + rgname2);
			return rgname;
		}

		try{
			JSONArray rgArray = (JSONArray)contentObj.get(rgname2);
			if(rgArray != null) {
				rgname = (String)rgArray.get(1);
			}
		}catch(Exception e) {
			printOut("Error in  getRgName " + e.toString() );
			putErrorMessageToLogfile("Error in getRgName " + e.toString() );
		}
		return rgname;
	}
	
}
