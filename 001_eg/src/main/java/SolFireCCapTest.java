/*
 * Collects cluster capacity figures from one GetClusterCapacity API request and reports them as 17
 * values in a fixed order. debugComputeMeasures builds and sends the request, parses the JSON
 * reply and reads the byte fields under result.clusterCapacity. It converts those fields to GB and
 * derives free space and used/free percentages for plain, metadata and provisioned space. It then
 * passes the whole list to addNewMeasure in one call. calculatePercentage keeps each percentage
 * from dividing by a zero or negative total. main runs the same path with calledFromMainMethod set
 * to true, so the values are printed but not reported.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/*  Measures (space values in GB)
 *  Cluster - Max Used Space
 *  Cluster - Used Space
 *  Cluster - Free Space
 *  Cluster - % Space Used
 *  Cluster - % Space Free
 *  Cluster - Max Used Metadata Space
 *  Cluster - Used Metadata Space
 *  Cluster - Free Metadata Space
 *  Cluster - % Metadata Space Used
 *  Cluster - % Metadata Space Free
 *  Cluster - Max Provisioned Space
 *  Cluster - Provisioned Space
 *  Cluster - Provisioned Free Space
 *  Cluster - % Provisioned Used
 *  Cluster - % Provisioned Free
 *  Cluster - Used Metadata Space In Snapshots
 *  Cluster - Max Over Provisionable Space
 */

public class SolFireCCapTest extends SolidFireBase
{

	/**
	 * Overwritten on every run of debugComputeMeasures, as are requestString and responseString.
	 */
	private String methodName = null;
	private String requestString= null;
	private String responseString = null;
	/**
	 * Must match the number of values added to the list below, which is 17 in the order of the
	 * header comment.
	 */
	private static final int SOLIDFIRE_CLUSTER_CAPACITY_MEASURE_COUNT = 17;

	public SolFireCCapTest(String[] args)
	{
		super(args);
		setMeasureCount(SOLIDFIRE_CLUSTER_CAPACITY_MEASURE_COUNT);
	}

	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params, false);
	}

	public void debugComputeMeasures(Hashtable h, boolean calledFromMainMethod){
		// Ends up either empty (blank response or a JSON error) or holding all 17 values, because
		// every add comes after the last value is computed inside the same try.
		ArrayList list =  new ArrayList();

			double solidFireClusterCapacityMaxUsedSpace=0;
			double solidFireClusterCapacityUsedSpace=0;
			double solidFireClusterCapacityFreeSpace=0;
			double solidFireClusterCapacityUsedSpacePercent=0;
			double solidFireClusterCapacityFreeSpacePercent=0;
			double solidFireClusterCapacityMaxUsedMetadataSpace=0;
			double solidFireClusterCapacityUsedMetadataSpace=0;
			double solidFireClusterCapacityFreeMetadataSpace=0;
			double solidFireClusterCapacityUsedMetadataSpacePercent=0;
			double solidFireClusterCapacityFreeMetadataSpacePercent=0;
			double solidFireClusterCapacityMaxProvisionedSpace=0;
			double solidFireClusterCapacityProvisionedSpace= 0;
			double solidFireClusterCapacityProvisionedFreeSpace=0;
			double solidFireClusterCapacityProvisionedUsedPercent=0;
			double solidFireClusterCapacityProvisionedFreePercent=0;
			double solidFireClusterCapacityUsedMetadataSpaceInSnapshots=0;
			double solidFireClusterCapacityMaxOverProvisionableSpace=0;

		methodName = "GetClusterCapacity";
		// The request is built from the method name alone, then sent, and the reply is kept in
		// responseString for the parsing below.
		requestString = generateRequestString(methodName);
		printOut("Method name :"+methodName+",   request String  :"+requestString);
		responseString = executeAPIRequest(requestString);

		// A reply of only whitespace counts as empty; the warning is logged and the list stays
		// empty, yet it is still passed to addNewMeasure further down.
		if(responseString== null ||  responseString.trim().length()==0)
		{
			logMessage="Response for the method "+methodName+" is null or empty";
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			// logMessage is reset to empty once it has been printed and logged, a pattern repeated
			// after every message.
			logMessage="";

		}//end if...
		else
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
			// checkForError gets the parsed reply before any capacity field is read.
			checkForError(methodName,jsonObj);

			try{

				// The figures sit two levels deep, under result and then clusterCapacity; a
				// missing key throws JSONException, which is caught below and leaves the list
				// empty.
				JSONObject getRSObj = (JSONObject)jsonObj.get("result");
				printOut("API Result  for "+methodName+"  : "+getRSObj);

				JSONObject clusterCapacityObj = (JSONObject) getRSObj.get("clusterCapacity");
				printOut("clusterCapacityObj  "+clusterCapacityObj);

				// byte values are converted to GB
				solidFireClusterCapacityMaxUsedSpace = roundDouble((getValueFromJSONObject(clusterCapacityObj, "maxUsedSpace")/1073741824.0), 2);
				// Dividing by 1073741824 (1024 cubed) turns bytes into GB, for example
				// 536870912000 bytes becomes 500.0.
				solidFireClusterCapacityUsedSpace = roundDouble((getValueFromJSONObject(clusterCapacityObj, "usedSpace")/1073741824.0), 2);
				// Free space is the difference of the two already rounded GB values, not of the
				// raw byte counts, for example 500.0 - 125.25 = 374.75.
				solidFireClusterCapacityFreeSpace = roundDouble(solidFireClusterCapacityMaxUsedSpace-solidFireClusterCapacityUsedSpace,2);
				// Used and free percentages share the same total, for example 125.25 of 500.0
				// gives 25.05 and 374.75 of 500.0 gives 74.95.
				solidFireClusterCapacityUsedSpacePercent = roundDouble(calculatePercentage(solidFireClusterCapacityUsedSpace, solidFireClusterCapacityMaxUsedSpace), 2);
				solidFireClusterCapacityFreeSpacePercent = roundDouble(calculatePercentage(solidFireClusterCapacityFreeSpace, solidFireClusterCapacityMaxUsedSpace), 2);
				solidFireClusterCapacityMaxUsedMetadataSpace = roundDouble((getValueFromJSONObject(clusterCapacityObj, "maxUsedMetadataSpace")/1073741824.0), 2);
				solidFireClusterCapacityUsedMetadataSpace = roundDouble((getValueFromJSONObject(clusterCapacityObj, "usedMetadataSpace")/1073741824.0), 2);
				// Metadata space follows the same pattern of max, used, difference and two
				// percentages of max.
				solidFireClusterCapacityFreeMetadataSpace = roundDouble(solidFireClusterCapacityMaxUsedMetadataSpace - solidFireClusterCapacityUsedMetadataSpace, 2);
				solidFireClusterCapacityUsedMetadataSpacePercent = roundDouble(calculatePercentage(solidFireClusterCapacityUsedMetadataSpace, solidFireClusterCapacityMaxUsedMetadataSpace), 2);
				solidFireClusterCapacityFreeMetadataSpacePercent = roundDouble(calculatePercentage(solidFireClusterCapacityFreeMetadataSpace, solidFireClusterCapacityMaxUsedMetadataSpace), 2);
				solidFireClusterCapacityMaxProvisionedSpace = roundDouble((getValueFromJSONObject(clusterCapacityObj, "maxProvisionedSpace")/1073741824.0), 2);
				solidFireClusterCapacityProvisionedSpace = roundDouble((getValueFromJSONObject(clusterCapacityObj, "provisionedSpace")/1073741824.0), 2);
				// Provisioned space follows the same pattern, with the maximum as the base for
				// both percentages.
				solidFireClusterCapacityProvisionedFreeSpace = roundDouble(solidFireClusterCapacityMaxProvisionedSpace-solidFireClusterCapacityProvisionedSpace,2);
				solidFireClusterCapacityProvisionedUsedPercent = roundDouble(calculatePercentage(solidFireClusterCapacityProvisionedSpace, solidFireClusterCapacityMaxProvisionedSpace), 2);
				solidFireClusterCapacityProvisionedFreePercent = roundDouble(calculatePercentage(solidFireClusterCapacityProvisionedFreeSpace, solidFireClusterCapacityMaxProvisionedSpace), 2);
				// These last two are plain conversions, with no derived free space or percentage.
				solidFireClusterCapacityUsedMetadataSpaceInSnapshots= roundDouble((getValueFromJSONObject(clusterCapacityObj, "usedMetadataSpaceInSnapshots")/1073741824.0), 2);
				solidFireClusterCapacityMaxOverProvisionableSpace=roundDouble((getValueFromJSONObject(clusterCapacityObj, "maxOverProvisionableSpace")/1073741824.0), 2);

				// The order of these adds is the measure order, so moving one line shifts every
				// later value onto the wrong measure.
				list.add(new Double(solidFireClusterCapacityMaxUsedSpace));//cluster max used space
              	list.add(new Double(solidFireClusterCapacityUsedSpace));//cluster used space
            	list.add(new Double(solidFireClusterCapacityFreeSpace));//cluster free space
            	list.add(new Double(solidFireClusterCapacityUsedSpacePercent));//cluster % space used
            	list.add(new Double(solidFireClusterCapacityFreeSpacePercent));//cluster % space free

            	list.add(new Double(solidFireClusterCapacityMaxUsedMetadataSpace));//cluster max used metadata space
            	list.add(new Double(solidFireClusterCapacityUsedMetadataSpace));//cluster used metadata space
            	list.add(new Double(solidFireClusterCapacityFreeMetadataSpace));//cluster free metadata space
            	list.add(new Double(solidFireClusterCapacityUsedMetadataSpacePercent));//cluster % used metadata space
            	list.add(new Double(solidFireClusterCapacityFreeMetadataSpacePercent));//cluster % free metadata space

            	list.add(new Double(solidFireClusterCapacityMaxProvisionedSpace));//cluster max provisioned space
            	list.add(new Double(solidFireClusterCapacityProvisionedSpace));//cluster provisioned space
            	list.add(new Double(solidFireClusterCapacityProvisionedFreeSpace));//cluster provisioned free space
            	list.add(new Double(solidFireClusterCapacityProvisionedUsedPercent));//cluster % provisioned used
            	list.add(new Double(solidFireClusterCapacityProvisionedFreePercent));//cluster % provisioned free

        		list.add(new Double(solidFireClusterCapacityUsedMetadataSpaceInSnapshots));//cluster used metadata space in snapshots

   				list.add(new Double(solidFireClusterCapacityMaxOverProvisionableSpace));//cluster max over provisionable space


			}  catch (JSONException e) {
				// Catches a JSONException from any step between the result lookup and the last
				// conversion, before any value has been added.
				logMessage=">> JSONException while parsing clusterCapacity  : "+e.toString();
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage);
				logMessage="";
				e.printStackTrace();
			}
 		}//end else....

	printOut ("Measure arrayList :"+list);

	// Only a run outside main reports, and it reports the list even when the list is empty.
	if(!calledFromMainMethod)
	{
		addNewMeasure(list);
	}//end if....

	}//end debugComputeMeasures()


	/**
	 * Returns subpart as a percentage of whole without rounding (callers round), and returns 0
	 * when whole is 0 or negative; for example 25 of 200 gives 12.5.
	 */
	private double calculatePercentage(double subpart, double whole)
	{
		double percentage_Val = 0;
		if(whole >0)
		{
			percentage_Val = (subpart/whole)*100;
		}

		return percentage_Val;

	}

	/**
	 * Runs one collection with calledFromMainMethod true, so the values are printed only.
	 */
	public static void main(String[] args){
		SolFireCCapTest sft = new SolFireCCapTest(args);
		sft.debugComputeMeasures(new Hashtable(),true);

	}

}//End of SolFireCCapTest.java
