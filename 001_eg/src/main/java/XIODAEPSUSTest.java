/*
 * Collects the state of each DAE power supply of the monitored XtremIO cluster through the REST
 * API, for API version 2 and above. debugComputeMeasures walks the name-to-href table from
 * getDAEPSUS, turns each href into a name and cluster query, and has dAEsPSUSdata fetch the JSON
 * and parse it into two numeric codes and one separator-joined text row. The codes go to
 * addNewMeasure under the supply name, and the text row is kept in xioDAEsPSUSDDHashtable under
 * the same name for XIODAEPSUSTest_DD to read. freeTest replaces that table between runs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 *  This class provides details of EMC XtremIO DAE PSUS/power state. 
 * 
 */

public class XIODAEPSUSTest extends XtremIOBase{
	
	/**
	 * Number of numeric entries in each supply's data list; the joined text row follows at this
	 * index.
	 */
	private static final int XTREM_IO_DAE_PSUS_MEASURE_COUNT = 2;	// This is the count of DAE power state measures which is collected

	/**
	 * Maps supply name to a one-element list holding its text row; it is public so the detail
	 * class can read it.
	 */
	public Hashtable  xioDAEsPSUSDDHashtable = new Hashtable();	// This Hashtable is passed to DD class
	
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");							// Lock guarding the one-time initialisation of fieldSep
	
	public XIODAEPSUSTest(String[] args) {
		super(args);
		
		try {
			setMeasureCount(XTREM_IO_DAE_PSUS_MEASURE_COUNT);
			// Double-checked load of the shared separator: the second check under the lock means
			// only the first thread to get the lock loads the value. A failed load leaves it empty
			// for the next constructor to retry.
			if (fieldSep.length()==0) synchronized(sync0)
			{
				if (fieldSep.length()==0)
					fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
			}
		} catch (Exception e) {
			printOut("Error in constructor " + e.toString());
			putErrorMessageToLogfile("Error in constructor " + e.toString());

		}
	}

	
	/**
	 * Compute Measures method
	 */
	public void debugComputeMeasures(Hashtable params,boolean debug)
	{
		
		// API version 1 and below stop the run before any request is made.
		if (xioAPIVersion <= 1) {
			
			printOut("This test supports EMC XtremIO API version 2 and above only ");
			putWarningMessageToLogfile("This test supports EMC XtremIO API version 2 and above only ");
			return;
		}

		Hashtable daePSUS=getDAEPSUS();	//get the dae power state information


		// With no supply table nothing is reported, not even default values.
		if(daePSUS == null || daePSUS.isEmpty() || daePSUS.size()==0)
		{  
			printOut("Could not collect the  data ,so test returing ");
			putWarningMessageToLogfile("Could not collect the  data ,so test returing ");
			return;

		}

		printOut("DAE PSUS  :"+daePSUS,this.debug);

		Enumeration daePSUSEnumeration = daePSUS.keys();

		while(daePSUSEnumeration !=null && daePSUSEnumeration.hasMoreElements())
		{
			// New lists are made for each supply, so one supply's values never carry into the
			// next.
			ArrayList measureArrayList =new ArrayList();
			ArrayList ddArrayList =new ArrayList();
			String nameStr=(String)daePSUSEnumeration.nextElement();
			String hrefStr=(String)daePSUS.get(nameStr);
			// Same href rewrite as the controller test: "x/y/5" becomes
			// "x/y?name=P1&cluster-name=K" for supply P1 in cluster K.
			if(hrefStr.lastIndexOf("/") > -1 && xioAPIVersion > 1.0) {
				
				String tempHref = hrefStr.substring(0,hrefStr.lastIndexOf("/"));
				printOut("Temp href :"+tempHref);
				hrefStr = tempHref+"?name="+nameStr+"&cluster-name="+monitoredCluster;
				
			}
			printOut("DAE PSUS Name  :"+nameStr+" href  :"+hrefStr);
			ArrayList daeArraylist =dAEsPSUSdata(hrefStr);

			// Empty data gives two -5.0 measures and no detail row.
			if(daeArraylist == null || daeArraylist.isEmpty() || daeArraylist.size() <=0 )
			{
				
				for(int j=0;j<XTREM_IO_DAE_PSUS_MEASURE_COUNT;j++)	
				{
					measureArrayList.add(new Double(-5.0));				// If data is not available,default value is passed and data collection skipped for the current interval
				}
				if(!debug){
				addNewMeasure(nameStr,measureArrayList);
				}
				printOut("DAE PSUS Name  :"+nameStr+" measureArrayList(Passing defaultvalues) :"+measureArrayList,true);
				continue;
				
			}
			
			for(int i=0;i<XTREM_IO_DAE_PSUS_MEASURE_COUNT;i++)								// Assign datacollected to measure arraylist and to be passed to Agent/DDE class
			{
				measureArrayList.add((Double)daeArraylist.get(i));	
			}

			// Index 2 holds the text row; in debug mode it is still stored in the table, and only
			// addNewMeasure is skipped.
			ddArrayList.add(daeArraylist.get(XTREM_IO_DAE_PSUS_MEASURE_COUNT));
			xioDAEsPSUSDDHashtable.put(nameStr,ddArrayList);
			printOut("DAE PSUS Name  :"+nameStr+" measureArrayList  :"+measureArrayList,true);
			printOut("DAE PSUS Name  :"+nameStr+" ddArrayList  :"+ddArrayList,true);
			if(!debug){
			addNewMeasure(nameStr,measureArrayList);
			}

		}

	}

	
	/**
	 * freeTest method 
	 */
	
	public void freeTest()
	{
		// Dropping the table means the detail class only sees rows from the latest run.
		xioDAEsPSUSDDHashtable = new Hashtable();
	}
	
	/**
	 * Compute Measures method
	 */
	public void computeMeasures(Hashtable params){
		debugComputeMeasures(params,false);
	}

	/**
	 * Main method
	 */

	public static void main(String args[])	{						

		new XIODAEPSUSTest(args).debugComputeMeasures(new Hashtable(),true);
	}				

	
	/** 
	 * Get the DAE PSU data
	 */
	private ArrayList dAEsPSUSdata(String href)
	{
		// Returns an empty list when nothing is fetched or the JSON fails to parse; otherwise the
		// enabled-state code, the FRU lifecycle code and the text row, in that order.
		ArrayList daePSUSData=new ArrayList();

		
		String JSONData=getJSONDataFromURL(href);	
		JSONObject jobj=null;
		JSONObject contentObj=null;
		if(JSONData != null && JSONData.length() >0)
		{

			JSONParser parser = new JSONParser();

			

			try {
				jobj=(JSONObject)parser.parse(JSONData);
			} catch (ParseException e) {
				e.printStackTrace();
				return daePSUSData;
			}
			contentObj=(JSONObject)jobj.get("content");

			double enabled_state=dAEPSUState((String)contentObj.get("enabled-state"));

			daePSUSData.add(new Double(enabled_state));

			String stringFruLifecyclecState=(String)contentObj.get("fru-lifecycle-state");			
			double fru_lifecycle_state =fruLifeCycleState(stringFruLifecyclecState);
			printOut("FRU Lifecycle state in string  :"+stringFruLifecyclecState+"   in number:"+fru_lifecycle_state);

			daePSUSData.add(new Double(fru_lifecycle_state));
			String stringFRU_Replacement_Failure_Reason=(String)contentObj.get("fru-replace-failure-reason");

			// Only null or the text "null" become "-" here; a blank reason is kept as it is,
			// unlike the fields below, which also treat blank as missing.
			if(stringFRU_Replacement_Failure_Reason==null || stringFRU_Replacement_Failure_Reason.equalsIgnoreCase("null")) stringFRU_Replacement_Failure_Reason = "-";
			printOut("FRU replace failure reason :"+stringFRU_Replacement_Failure_Reason);



			String stringStatus_Led=(String)contentObj.get("status-led");

			if(stringStatus_Led==null || stringStatus_Led.trim().length()==0||stringStatus_Led.equalsIgnoreCase("null")) stringStatus_Led = "-";

			printOut("Status LED  :"+stringStatus_Led);	

			String stringFirmware_version_error=(String)contentObj.get("fw-version-error");
			if(stringFirmware_version_error==null || stringFirmware_version_error.trim().length()==0||stringFirmware_version_error.equalsIgnoreCase("null") ) stringFirmware_version_error = "-";	
			printOut("Firmware version error  :"+stringFirmware_version_error);

			String stringPower_Failure=(String)contentObj.get("power-failure");
			if(stringPower_Failure==null || stringPower_Failure.trim().length()==0||stringPower_Failure.equalsIgnoreCase("null")) stringPower_Failure = "-";	
			printOut("Power failure reason   :"+stringPower_Failure);

			String combined_data="";
			StringBuffer combined_dataBuffer=new StringBuffer();

			// Four fields: LED, FRU replace failure reason, firmware error, power failure; a
			// supply with all four missing gives four "-" joined by fieldSep.
			combined_dataBuffer.append(stringStatus_Led+fieldSep+stringFRU_Replacement_Failure_Reason+fieldSep+
					stringFirmware_version_error+fieldSep+stringPower_Failure);
			combined_data=combined_dataBuffer.toString();

			daePSUSData.add(combined_data);				// Add combined data to arraylist to be passed to DD class.

		}
		return daePSUSData;
	}

	/** 
	 * Get the DAE PSU state
	 */
	private double dAEPSUState(String xtrimDAEPSUState)
	{
		// enabled gives 0, disabled gives 1, any other text -1, ignoring case; null or blank stays
		// -5.0.
		double xtrimDAEPSUStateInNumber=-5.0;

		if(xtrimDAEPSUState != null && xtrimDAEPSUState.trim().length()!=0)
		{
			if(xtrimDAEPSUState.equalsIgnoreCase("enabled")) xtrimDAEPSUStateInNumber=0;
			else if(xtrimDAEPSUState.equalsIgnoreCase("disabled")) xtrimDAEPSUStateInNumber=1;
			else xtrimDAEPSUStateInNumber=-1;
		}

		return xtrimDAEPSUStateInNumber;

	}

	


}
