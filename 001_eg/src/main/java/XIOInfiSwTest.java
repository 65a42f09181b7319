/*
 * Collects health measures for each InfiniBand switch of the monitored XtremIO cluster and keeps
 * per-switch detail rows for a companion detail class. computeMeasures, or main with doItNow set,
 * runs debugComputeMeasures. That method gets switch names and hrefs from getInfinibandSwitches,
 * rewrites each href into a name-and-cluster query, and passes it to infiBandSwitchData.
 * infiBandSwitchData parses the JSON reply into seven numeric codes followed by two
 * separator-joined text rows. The codes are reported through addNewMeasure, while the rows are
 * stored by switch name in the two public Hashtables until freeTest replaces them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOInfiSwTest extends XtremIOBase
{

	/**
	 * Number of numeric codes per switch, in this order: enabled state, FRU lifecycle, fan drawer,
	 * the two inter-switch IB ports, availability and wrong SC connection. The two text rows sit
	 * at this index and the next one in the list from infiBandSwitchData.
	 */
	private static final int XTREM_IO_INFINIBAND_SWITCH_MEASURE_COUNT = 7;
	/**
	 * Both tables map a switch name to a one-element list holding a text row; the second table
	 * only gets an entry when that switch's wrong-SC code is nonzero.
	 */
	public Hashtable xioInfiSwDDHashtable    = new Hashtable(),xioInfiSwWCDDHashtable    = new Hashtable();
	/**
	 * fieldSep is shared by all instances and starts empty so that the first constructor loads it;
	 * sync0 serves only as the lock for that load.
	 */
	private static String fieldSep = new String(""),sync0 = new String("x");
	public XIOInfiSwTest(String args[]) 
	{
		super(args);
		try
		{
			setMeasureCount(XTREM_IO_INFINIBAND_SWITCH_MEASURE_COUNT);    

			// The emptiness check is repeated inside the lock so a thread that waited while
			// another loaded the separator does not load it a second time.
			if (fieldSep.length() == 0)
			{
				synchronized(sync0)
				{       
					if (fieldSep.length() == 0)
					{
						EgTesterInfo testerInfo = new EgTesterInfo("agent");
						fieldSep = testerInfo.getDDSeparator1(); 
					}
				}
			}
		}
		catch(Exception e )
		{
			printOut("Error in constructor " + e.toString());
			putErrorMessageToLogfile("Error in constructor " + e.toString());
		}
	} // XIOInfiSwTest

	public void debugComputeMeasures(Hashtable params,boolean doItNow)
	{
		// With version 1 or below the method returns before fetching anything, so no measures are
		// reported for that run.
		if ( xioAPIVersion <= 1)
		{
			printOut("This test supports EMC XtremIO API version 2 and above only ");
			putWarningMessageToLogfile("This test supports EMC XtremIO API version 2 and above only ");
			return;
		}
		Hashtable infinibandSwitchHashtable  = null;
		infinibandSwitchHashtable  = getInfinibandSwitches();
		// With no switches at all nothing is reported, not even the -5.0 defaults used below for a
		// single failed switch.
		if ( infinibandSwitchHashtable == null || infinibandSwitchHashtable.isEmpty() || infinibandSwitchHashtable.size() == 0)
		{
			printOut("Could not collect the  data ,so test returing ");
			putWarningMessageToLogfile("Could not collect the  data ,so test returing ");
			return;
		}
		printOut("Infiniband switches  :"+infinibandSwitchHashtable,debug);
		Enumeration infinibandSwitchEkEnum = infinibandSwitchHashtable.keys();
		while (infinibandSwitchEkEnum != null && infinibandSwitchEkEnum.hasMoreElements())
		{
			String infinibandSwitchElementName = (String)infinibandSwitchEkEnum.nextElement();
			String href = (String)infinibandSwitchHashtable.get(infinibandSwitchElementName);

			// Drops the last path segment and asks for the switch by name within the cluster
			// instead; e.g. href a/b/3 for switch sw1 in cluster c1 becomes
			// a/b?name=sw1&cluster-name=c1.
			if (href.lastIndexOf("/") > -1 && xioAPIVersion > 1)
			{
				String tempHref = href;
				tempHref = tempHref.substring(0,tempHref.lastIndexOf("/"));
				printOut("Temp href :"+tempHref);
				href = tempHref +"?name="+infinibandSwitchElementName+"&cluster-name="+monitoredCluster;
			}

			printOut("Infiniband switch Name  :"+infinibandSwitchElementName+ " href  :"+href);
			ArrayList infinibandSwMeasureArList           = infiBandSwitchData(href);
			// When infiBandSwitchData returns normally it gives either an empty list or nine
			// entries, so an empty list is the only failure case here; the switch is then reported
			// with -5.0 for every measure and no rows are stored for it.
			if (infinibandSwMeasureArList == null || infinibandSwMeasureArList.isEmpty() ||infinibandSwMeasureArList.size() <= 0 )
			{                
				ArrayList infinibandArList = new ArrayList();
				for (int i = 0; i < XTREM_IO_INFINIBAND_SWITCH_MEASURE_COUNT ; i++)
				{
					infinibandArList.add(new Double(-5.0));
				}
				// With doItNow set, as from main, values are only printed and never reported.
				if(!doItNow)
					addNewMeasure(infinibandSwitchElementName,infinibandArList);
				printOut("Infiniband switch  Name  :"+infinibandSwitchElementName+ " measureArrayList(Passing defaultvalues) :"+infinibandArList,true);
				continue;
			}

			else
			{
				ArrayList infinibandSwitchMeasureArrayList     = new ArrayList();
				ArrayList ddArrayList     = new ArrayList();

				for (int i = 0; i < XTREM_IO_INFINIBAND_SWITCH_MEASURE_COUNT; i ++)
				{               
					// Only the first seven entries are Doubles; the two after them are text rows.
					infinibandSwitchMeasureArrayList.add((Double)infinibandSwMeasureArList.get(i));
				}

				// Entry 7 is the detail row, stored for every switch that returned data.
				ddArrayList.add(infinibandSwMeasureArList.get(XTREM_IO_INFINIBAND_SWITCH_MEASURE_COUNT));
				xioInfiSwDDHashtable.put(infinibandSwitchElementName,ddArrayList);
				printOut("Infiniband switch Name  :"+infinibandSwitchElementName+ " ddArrayList  :"+ddArrayList,true);
				ArrayList ddArrayList1     = new ArrayList();
				ddArrayList1.add(infinibandSwMeasureArList.get(XTREM_IO_INFINIBAND_SWITCH_MEASURE_COUNT+1));
				// Starts at 0.0 so a failed read leaves the switch out of the wrong-SC table.
				double xioWrongSCSatusCodeVal = 0.0;
				try
				{
					// Index 6 is the wrong-SC code, which is 0.0 only when the reply said none.
					xioWrongSCSatusCodeVal = (Double) infinibandSwitchMeasureArrayList.get(6);
				}
				catch(Exception e)
				{
				}
				if ( xioWrongSCSatusCodeVal != 0.0)
				{
					xioInfiSwWCDDHashtable.put(infinibandSwitchElementName,ddArrayList1);
				}
				printOut("Infiniband switch Name  :"+infinibandSwitchElementName+ " measureArrayList  :"+infinibandSwitchMeasureArrayList,true);
				printOut("Infiniband switch Name  :"+infinibandSwitchElementName+ " ddArrayList for wrong sc connection detected  :"+ddArrayList1,true);
				if(!doItNow)
					addNewMeasure(infinibandSwitchElementName,infinibandSwitchMeasureArrayList);
			}

		} // end of while
	} // end of debugComputeMeasures

	public void freeTest()
	{
		// New empty tables drop every row from the last run, so a detail lookup after this finds
		// nothing for any switch.
		xioInfiSwDDHashtable    = new Hashtable(); 
		xioInfiSwWCDDHashtable    = new Hashtable(); 
	}

	public void computeMeasures(Hashtable params) 
	{
		// Passes doItNow as false so the measures are reported.
		debugComputeMeasures(params,false);
	}// computeMeasures

	public static void main(String args[]) 
	{
		XIOInfiSwTest test = new XIOInfiSwTest(args);
		test.debugComputeMeasures(new Hashtable(), true);
	} // main

	/**
	 * Fetches the switch's JSON and maps its content object to nine entries: seven Doubles in
	 * measure order, then the detail row and the wrong-SC row. An empty or unparsable reply, or
	 * one without a content object, gives an empty list.
	 */
	private ArrayList infiBandSwitchData(String jsonConnStr)
	{
		double xioInfibandSwitchStatusCode = 0.0;
		ArrayList xioInfinibandSwArList = new ArrayList();
		String jsonResp = getJSONDataFromURL(jsonConnStr);
		JSONObject jsonObj = null;
		if (jsonResp != null && jsonResp.length() > 0)
		{
			JSONParser parser = new JSONParser();
			try
			{
				jsonObj = (JSONObject) parser.parse(jsonResp);
			}
			catch(ParseException pe)
			{
				pe.printStackTrace();
			}
			// A parse failure is only printed; jsonObj stays null and the empty list is returned
			// here.
			if (jsonObj == null)
				return xioInfinibandSwArList;
			// The switch properties are read from the nested content object, not from the top
			// level.
			jsonObj = (JSONObject)jsonObj.get("content");
			if (jsonObj == null)
				return xioInfinibandSwArList;
			xioInfibandSwitchStatusCode = isEnabledState((String)jsonObj.get("enabled-state"));
			xioInfinibandSwArList.add(new Double(xioInfibandSwitchStatusCode));

			String xioInfibandSwitchStatusFru = (String) jsonObj.get("fru-lifecycle-state");
			double xioInfibandSwitchFruStatusCode =  fruLifeCycleState(xioInfibandSwitchStatusFru);
			printOut("FRU Lifecycle state in string  :"+  xioInfibandSwitchStatusFru + "   in number:"+xioInfibandSwitchFruStatusCode);
			xioInfinibandSwArList.add(new Double(xioInfibandSwitchFruStatusCode));

			String xioInfibandSwitchStatusFan = (String) jsonObj.get("fan-drawer-status");
			double xioInfibandSwitchFanStatusCode =  fanDrawerState(xioInfibandSwitchStatusFan);
			printOut("Fan drawer  state in string  :"+  xioInfibandSwitchStatusFan + "   in number:"+xioInfibandSwitchFanStatusCode);
			xioInfinibandSwArList.add(new Double(xioInfibandSwitchFanStatusCode));

			String xioInfibandSwitchStatusIb1 = (String) jsonObj.get("inter-switch-ib1-port-state");
			double xioInfibandSwitchIb1StatusCode =  ibPortState(xioInfibandSwitchStatusIb1);
			printOut("ib1 port state in string  :"+  xioInfibandSwitchStatusIb1 + "   in number:"+xioInfibandSwitchIb1StatusCode);
			xioInfinibandSwArList.add(new Double(xioInfibandSwitchIb1StatusCode));

			String xioInfibandSwitchStatusIb2 = (String) jsonObj.get("inter-switch-ib2-port-state");
			double xioInfibandSwitchIb2StatusCode =  ibPortState(xioInfibandSwitchStatusIb2);
			printOut("ib2 port state in string  :"+  xioInfibandSwitchStatusIb2 + "   in number:"+xioInfibandSwitchIb2StatusCode);
			xioInfinibandSwArList.add(new Double(xioInfibandSwitchIb2StatusCode));

		double xioInfibandSwitchReachStatusCode = 0.0;
			// Availability becomes 0 only when is-available reads as exactly 1.0; any other value
			// gives -1.
			double inAvbl = getValueFromJSONObject(jsonObj,"is-available");
			if ( inAvbl == 1.0)
				xioInfibandSwitchReachStatusCode = 0.0;
			else
				xioInfibandSwitchReachStatusCode = -1;
			printOut("InfiniBand Switch\u0092s availability status :"+ xioInfibandSwitchReachStatusCode );
			xioInfinibandSwArList.add(new Double(xioInfibandSwitchReachStatusCode));

			double xioInfibandSwitchWrongSCConAvailabilityStatusCode = 0.0;
			String xioInfibandSwitchWrongSC = (String) jsonObj.get("wrong-sc-connection-detected");
			// A missing or literal null value becomes "-", which is not none, so it counts as a
			// wrong connection; e.g. an absent field gives code 1.0 and "-" at the end of the
			// wrong-SC row.
			if (xioInfibandSwitchWrongSC ==  null || xioInfibandSwitchWrongSC.equalsIgnoreCase("null"))
				xioInfibandSwitchWrongSC = "-";
			if ( xioInfibandSwitchWrongSC.equalsIgnoreCase("none") )
				xioInfibandSwitchWrongSCConAvailabilityStatusCode =0.0;
			else
				xioInfibandSwitchWrongSCConAvailabilityStatusCode =1.0;
			xioInfinibandSwArList.add(new Double(xioInfibandSwitchWrongSCConAvailabilityStatusCode));
			printOut("Is any wrong sc connections detected :"+ xioInfibandSwitchWrongSC);

			String xioInfibandSwitchFRUProp = (String) jsonObj.get("fru-replace-failure-reason");
			// Text fields in the detail row use "-" in place of missing or null values, so every
			// column has content.
			if (xioInfibandSwitchFRUProp ==  null || xioInfibandSwitchFRUProp.equalsIgnoreCase("null") )
				xioInfibandSwitchFRUProp = "-";
			printOut("FRU replace failure reason :"+ xioInfibandSwitchFRUProp);

			String xioInfibandSwitchStatusLedProp1 = (String) jsonObj.get("status-led");
			if (xioInfibandSwitchStatusLedProp1 ==  null || xioInfibandSwitchStatusLedProp1.trim().length() == 0 || xioInfibandSwitchStatusLedProp1.equalsIgnoreCase("null") )
				xioInfibandSwitchStatusLedProp1 = "-";
			printOut("Status LED  :"+ xioInfibandSwitchStatusLedProp1);

			String xioInfibandSwitchFirmwareVersionProp = (String) jsonObj.get("fw-version-error");
			if (xioInfibandSwitchFirmwareVersionProp ==  null || xioInfibandSwitchFirmwareVersionProp.trim().length() == 0 || xioInfibandSwitchFirmwareVersionProp.equalsIgnoreCase("null") )
				xioInfibandSwitchFirmwareVersionProp = "-";
			printOut("Firmware version error  :"+ xioInfibandSwitchFirmwareVersionProp );

			double xioInfibandSwitchFan1val =  getValueFromJSONObject(jsonObj,"fan-1-rpm");
			printOut("Fan 1 RPM   :"+ xioInfibandSwitchFan1val);

			double xioInfibandSwitchFan2val =  getValueFromJSONObject(jsonObj,"fan-2-rpm");
			printOut("Fan 2 RPM   :"+ xioInfibandSwitchFan2val);

			double xioInfibandSwitchFan3val =  getValueFromJSONObject(jsonObj,"fan-3-rpm");
			printOut("Fan 3 RPM   :"+ xioInfibandSwitchFan3val);

			double xioInfibandSwitchFan4val =  getValueFromJSONObject(jsonObj,"fan-4-rpm");
			printOut("Fan 4 RPM   :"+ xioInfibandSwitchFan4val);

			StringBuffer disProp = new StringBuffer();
			// Column order: status LED, FRU replace failure reason, firmware version error, fan 1
			// to 4 RPM, then a "-" placeholder, eight fields in all.
			disProp.append(xioInfibandSwitchStatusLedProp1+ fieldSep +xioInfibandSwitchFRUProp+fieldSep+xioInfibandSwitchFirmwareVersionProp+fieldSep+xioInfibandSwitchFan1val+fieldSep+xioInfibandSwitchFan2val+fieldSep+xioInfibandSwitchFan3val+fieldSep+xioInfibandSwitchFan4val);   
			String tempStr ="-";
			disProp.append(fieldSep+tempStr);
			xioInfinibandSwArList.add(disProp.toString());
			StringBuffer disProp1 = new StringBuffer();
			String tempStr1 ="-";
			// Same eight columns as the detail row, with "-" in the first seven and the wrong-SC
			// value in the last, so both rows line up.
			disProp1.append(tempStr1+fieldSep+tempStr1+fieldSep+tempStr1+fieldSep+tempStr1+fieldSep+tempStr1+fieldSep+tempStr1+fieldSep+tempStr1);   
			disProp1.append(fieldSep+xioInfibandSwitchWrongSC);   
			xioInfinibandSwArList.add(disProp1.toString());
		}
		return xioInfinibandSwArList;
	}
	/**
	 * Blank or null gives -5.0, the same value used for a switch with no data; enabled gives 0,
	 * disabled 1 and any other text -1, compared ignoring case.
	 */
	private double isEnabledState(String enabledState)
	{
		double enbledNumber = -5.0;
		if ( enabledState == null || enabledState.trim().length() == 0 )
		{
			enbledNumber = -5.0;
			return enbledNumber;
		}
		else if ( enabledState.equalsIgnoreCase("enabled"))            
			enbledNumber = 0.0;
		else if ( enabledState.equalsIgnoreCase("disabled"))            
			enbledNumber = 1.0;
		else
			enbledNumber = -1;
		return enbledNumber;
	}
	/**
	 * healthy gives 0, one_fan_failed 1, failed 2, any other text -1, and blank or null -5.0,
	 * compared ignoring case.
	 */
	private double fanDrawerState(String fanDrawerState)
	{
		double fanDrawerNumber = -5.0;
		if ( fanDrawerState == null || fanDrawerState.trim().length() == 0 )
		{
			fanDrawerNumber = -5.0;
			return fanDrawerNumber;
		}
		else if ( fanDrawerState.equalsIgnoreCase("healthy"))            
			fanDrawerNumber = 0.0;
		else if ( fanDrawerState.equalsIgnoreCase("one_fan_failed"))            
			fanDrawerNumber = 1.0;
		else if ( fanDrawerState.equalsIgnoreCase("failed"))            
			fanDrawerNumber = 2.0;
		else
			fanDrawerNumber = -1;
		return fanDrawerNumber;
	}
	/**
	 * Only active maps to 0; any other non-blank text gives -1, and blank or null gives -5.0.
	 */
	private double ibPortState(String enablePortState)
	{
		double enPortNumber = -5.0;
		if ( enablePortState == null || enablePortState.trim().length() == 0 )
		{
			enPortNumber = -5.0;
			return enPortNumber;
		}
		else if ( enablePortState.equalsIgnoreCase("active"))            
			enPortNumber = 0.0;
		else
			enPortNumber = -1;
		return enPortNumber;
	}
}
