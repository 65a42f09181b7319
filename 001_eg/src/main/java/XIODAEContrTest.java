/*
 * Collects state counters for each DAE controller of the monitored XtremIO cluster over the REST
 * API, for API version 2 and above. debugComputeMeasures takes the name-to-href table from
 * getDAEController, rewrites each href into a name and cluster query, and has daeControllerData
 * fetch the JSON and parse it into six numeric codes plus one separator-joined text row. The
 * numbers go to addNewMeasure under the controller name, while the text row is stored in
 * xioDAEsControllersDDHashtable under the same name for the detail class to read. freeTest
 * replaces that table, and the static field separator is loaded once and shared by all instances.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 *  This class provides details of EMC XtremIO DAE controller counters. 
 * 
 */


public class XIODAEContrTest extends XtremIOBase {

	
	/**
	 * Size of the numeric part of each controller's data list; the text row sits at this index, so
	 * daeControllerData must add exactly this many numbers before it.
	 */
	private static final int XTREM_IO_DAE_CONTROLLERS_MEASURE_COUNT = 6;		// This is the count of DAE controller measures which is collected

	/**
	 * Maps controller name to a list holding one text row; it is public because the detail class
	 * reads it through a cast of the test object.
	 */
	public Hashtable xioDAEsControllersDDHashtable = new Hashtable();		// This Hashtable is passed to DD class
	/**
	 * Separator placed between the text fields of the detail row; it stays empty until the first
	 * constructor loads it, and being static it is shared by every instance.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");								// Lock guarding the one-time initialisation of fieldSep

	public XIODAEContrTest(String[] args) {
		super(args);

		try {
			setMeasureCount(XTREM_IO_DAE_CONTROLLERS_MEASURE_COUNT);

			// Double-checked initialisation: the outer test avoids locking once the separator is
			// set, and the inner test stops a thread that waited on the lock from loading it a
			// second time. If loading throws, the separator stays empty and the next constructor
			// tries again.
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
	 * Free Test method
	 */
	public void freeTest()
	{
		// Starting a fresh table drops the rows of the previous run, so the detail class only sees
		// controllers stored since.
		xioDAEsControllersDDHashtable = new Hashtable();
	}

	/**
	 * Compute Measures method
	 */
	public void debugComputeMeasures(Hashtable params,boolean debug)
	{
		
		// Versions 1 and below end the run before any request is made, so no measures and no
		// detail rows are produced.
		if (xioAPIVersion <= 1) {
			
			printOut("This test supports EMC XtremIO API version 2 and above only ");
			putWarningMessageToLogfile("This test supports EMC XtremIO API version 2 and above only ");
			return;
		}

		//Get the controller information

		Hashtable daeController = getDAEController();

		// A null or empty table ends the run without default measures; per-controller defaults are
		// only given when a single controller's lookup fails.
		if(daeController == null || daeController.isEmpty() || daeController.size()==0)
		{  
			printOut("Could not collect the DAE controller data ,so test returing ");
			putWarningMessageToLogfile("Could not collect the DAE controller data ,so test returing ");
			return;

		}

		printOut("DAE controller  :"+daeController,this.debug);

		// Hashtable key order is unspecified, so controllers are processed in no fixed order.
		Enumeration daeControllerEnumeration = daeController.keys();

		while(daeControllerEnumeration !=null && daeControllerEnumeration.hasMoreElements())
		{
			ArrayList measureArrayList =null;
			ArrayList ddArrayList =null;
			String nameStr=(String)daeControllerEnumeration.nextElement();
			String hrefStr=(String)daeController.get(nameStr);
			// The href's last path segment is replaced by a query on name and cluster: for name C1
			// and cluster K, "x/y/3" becomes "x/y?name=C1&cluster-name=K". An href without a slash
			// is used unchanged.
			if(hrefStr.lastIndexOf("/") > -1 && xioAPIVersion > 1.0) {

				String tempHref = hrefStr.substring(0,hrefStr.lastIndexOf("/"));
				printOut("Temp href :"+tempHref);
				hrefStr = tempHref+"?name="+nameStr+"&cluster-name="+monitoredCluster;

			}

			printOut("DAE controller Name  :"+nameStr+" href  :"+hrefStr);
			ArrayList daeArraylist =daeControllerData(hrefStr);

			// An empty list means no data or unparseable JSON; the controller then gets six -5.0
			// measures and no detail row, and continue skips the copying below.
			if(daeArraylist == null || daeArraylist.isEmpty() || daeArraylist.size() <=0 )
			{
				measureArrayList = new ArrayList();
				for(int j=0;j<XTREM_IO_DAE_CONTROLLERS_MEASURE_COUNT;j++)
				{
					measureArrayList.add(new Double(-5.0));
				}
				// In debug mode, as run from main, values are only printed and never handed to
				// addNewMeasure.
				if(!debug){
					addNewMeasure(nameStr,measureArrayList);
				}
				printOut("DAE controller Name   :"+nameStr+" measureArrayList(Passing defaultvalues) :"+measureArrayList,true);

				continue;


			}
			measureArrayList = new ArrayList();
			ddArrayList = new ArrayList();

			// Copies indices 0 to 5, the numeric codes; the list from daeControllerData is either
			// empty or has seven entries, so these gets stay in range.
			for(int i=0;i<XTREM_IO_DAE_CONTROLLERS_MEASURE_COUNT;i++)
			{
				measureArrayList.add(daeArraylist.get(i));
			}

			// Index 6 is the joined text row; storing it under the controller name lets the detail
			// class find it from an info value of "+" followed by that name.
			ddArrayList.add(daeArraylist.get(XTREM_IO_DAE_CONTROLLERS_MEASURE_COUNT));
			xioDAEsControllersDDHashtable.put(nameStr,ddArrayList);
			if(!debug){
				addNewMeasure(nameStr,measureArrayList);
			}

		}

	}

	/**
	 * Compute Measures method
	 */
	public void computeMeasures(Hashtable params)
	{
		// Same work as debug mode, but the measures are passed to addNewMeasure.
		debugComputeMeasures(params,false);
	}

	/** 
	 * Main method
	 */

	


	public static void main(String[] args)
	{
		
		// Runs one debug pass with empty parameters, printing results without reporting them.
		new XIODAEContrTest(args).debugComputeMeasures(new Hashtable(),true);
	}		


	/** 
	 * Get the DAE controller data
	 */
	private ArrayList daeControllerData(String hrefStr)
	{

		// Returns an empty list when the fetch gives null or empty text or the JSON can't be
		// parsed; otherwise six Doubles in a fixed order (enabled state, FRU lifecycle,
		// connectivity, LCC health, SAS1 and SAS2 port state) followed by the text row, which
		// callers read by position.
		ArrayList daeControllerData=new ArrayList();

		String JSONData=getJSONDataFromURL(hrefStr);

		JSONParser parser = null;

		JSONObject jobj=null;

		JSONObject contentObj=null;

		if(JSONData != null && JSONData.length() >0)
		{

			parser = new JSONParser();

			try {
				jobj=(JSONObject)parser.parse(JSONData);
			} catch (ParseException e) {
				e.printStackTrace();
				return daeControllerData;
			}
			contentObj=(JSONObject)jobj.get("content");

			double enabled_state=enabledStatus((String)contentObj.get("enabled-state"));
			printOut("DAE controller status :"+enabled_state);
			daeControllerData.add(new Double(enabled_state));

			double fru_lifecycle_state=fruLifeCycleState((String)contentObj.get("fru-lifecycle-state"));
			printOut("DAE controller FRU lifecycle state :"+fru_lifecycle_state);
			daeControllerData.add(new Double(fru_lifecycle_state));

			double jbod_controller_connectivity_state=fruLifeCycleState((String)contentObj.get("jbod-controller-connectivity-state"));			//Connectivity State Code
			printOut("DAE controller JBod connectivity state :"+jbod_controller_connectivity_state);
			daeControllerData.add(new Double(jbod_controller_connectivity_state));

			double lcc_health_level =lccState((String)contentObj.get("lcc-health-level"));			//LCC Health Level Code
			printOut("DAE controller LCC health level :"+lcc_health_level);
			daeControllerData.add(new Double(lcc_health_level));


			double sas1_port_state=xSASStatus((String)contentObj.get("sas1-port-state"));			//SAS Port State Code-1
			printOut("DAE controller SAS1 port state :"+sas1_port_state);

			daeControllerData.add(new Double(sas1_port_state));						

			double sas2_port_state=xSASStatus((String)contentObj.get("sas2-port-state"));			//SAS Port State Code-2
			printOut("DAE controller SAS2 port state  :"+sas2_port_state);
			daeControllerData.add(new Double(sas2_port_state));


			String stringFailure_Reason=(String)contentObj.get("failure-reason");

			// Missing, blank or the literal text "null" in any case become "-", so each field of
			// the joined row holds text and the number of fields stays fixed.
			if(stringFailure_Reason==null || stringFailure_Reason.trim().length()==0 ||stringFailure_Reason.equalsIgnoreCase("null")) stringFailure_Reason = "-";


			printOut("DAE controller Failure reason :"+stringFailure_Reason);

			String stringFirmware_version_error=(String)contentObj.get("fw-version-error");
			if(stringFirmware_version_error==null || stringFirmware_version_error.trim().length()==0 ||stringFirmware_version_error.equalsIgnoreCase("null")) stringFirmware_version_error = "-";


			printOut("Firmware version error  :"+stringFirmware_version_error);


			String stringFRU_Replacement_Failure_Reason=(String)contentObj.get("fru-replace-failure-reason");

			// For this and the following fields only null or blank become "-"; the literal text
			// "null" is passed through.
			if(stringFRU_Replacement_Failure_Reason==null || stringFRU_Replacement_Failure_Reason=="" ||stringFRU_Replacement_Failure_Reason.trim().length()==0) stringFRU_Replacement_Failure_Reason = "-";


			printOut("DAE controller FRU replace failure reason :"+stringFRU_Replacement_Failure_Reason );

			String stringSas1_Port_Rate=(String)contentObj.get("sas1-port-rate");

			if(stringSas1_Port_Rate==null || stringSas1_Port_Rate=="" ||stringSas1_Port_Rate.trim().length()==0) stringSas1_Port_Rate = "-";


			printOut("DAE controller SAS port 1 rate :"+stringSas1_Port_Rate);

			String stringSas2_Port_Rate=(String)contentObj.get("sas2-port-rate");

			if(stringSas2_Port_Rate==null || stringSas2_Port_Rate=="" ||stringSas2_Port_Rate.trim().length()==0) stringSas2_Port_Rate = "-";


			printOut("DAE controller SAS port 2 rate :"+stringSas2_Port_Rate);							

			String stringStatus_Led=(String)contentObj.get("status-led");

			if(stringStatus_Led==null || stringStatus_Led=="" ||stringStatus_Led.trim().length()==0) stringStatus_Led = "-";


			printOut("DAE controller LED status :"+stringStatus_Led);							




			String combined_data="";
			StringBuffer combined_dataBuffer=new StringBuffer();
			// Field order is LED, SAS1 rate, SAS2 rate, failure reason, firmware error, FRU
			// replace failure reason; for example a LED value of on with the other five missing
			// gives on followed by five "-" fields, all joined by fieldSep.
			combined_dataBuffer.append(stringStatus_Led+fieldSep+stringSas1_Port_Rate+fieldSep+stringSas2_Port_Rate+fieldSep+stringFailure_Reason+
					fieldSep+stringFirmware_version_error+fieldSep+stringFRU_Replacement_Failure_Reason);

			combined_data=combined_dataBuffer.toString();
			daeControllerData.add(combined_data);

		}
		return daeControllerData;
	}


	/** 
	 * SAS port status
	 */
	private double xSASStatus(String xSASPortStateDataStr)
	{
		// Case-insensitive mapping: up gives 0, down gives 1, any other text -1; null or blank
		// keeps -5.0, the same value used for missing data.
		double xSASPortState =-5.0;

		if(xSASPortStateDataStr != null && xSASPortStateDataStr.trim().length()!=0)
		{
			if(xSASPortStateDataStr.equalsIgnoreCase("up")) xSASPortState =0;
			else if(xSASPortStateDataStr.equalsIgnoreCase("down")) xSASPortState =1;
			else xSASPortState=-1;
		}

		return xSASPortState;
	}

	/** 
	 * LCC health state
	 */

	private double lccState(String lccStateDataStr)
	{
		// level_1_clear through level_6_critical map to 0 through 5, ignoring case; any other text
		// gives -1, and null or blank keeps -5.0.
		double lccHealthStateInNumber=-5.0;
		if(lccStateDataStr!= null && lccStateDataStr.trim().length()!=0)
		{
			if(lccStateDataStr.equalsIgnoreCase("level_1_clear")) lccHealthStateInNumber=0;
			else if(lccStateDataStr.equalsIgnoreCase("level_2_unknown")) lccHealthStateInNumber=1;
			else if(lccStateDataStr.equalsIgnoreCase("level_3_warning")) lccHealthStateInNumber=2;
			else if(lccStateDataStr.equalsIgnoreCase("level_4_minor")) lccHealthStateInNumber=3;
			else if(lccStateDataStr.equalsIgnoreCase("level_5_major")) lccHealthStateInNumber=4;
			else if(lccStateDataStr.equalsIgnoreCase("level_6_critical")) lccHealthStateInNumber=5;
			else lccHealthStateInNumber=-1;
		}
		return lccHealthStateInNumber;		
	}



}
