/*
 * Collects performance and capacity figures for each XtremIO data protection group, passes seven
 * of them per group to addNewMeasure and builds a detail line from the rest. debugComputeMeasures
 * gets group names and hrefs from getXDPGs and rewrites each href for newer API versions. It then
 * calls getXDpgData, which parses the JSON "content" object into a list of up to twelve slots.
 * Slots 0 to 6 become the measures, and slots 7 to 11 are joined with the shared field separator
 * into a line stored in xDpgDDHashtable under the group name. The detailed-diagnosis class reads
 * that table afterwards, so measures must be computed before its lookups, and freeTest empties it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOXDPGTest extends XtremIOBase
{

	/**
	 * Maps a group name to a one-element list holding that group's detail line; public so the
	 * detailed-diagnosis class can read it after a cast. Entries for groups that no longer appear
	 * stay until freeTest.
	 */
	public Hashtable xDpgDDHashtable = new Hashtable();   
	/**
	 * Shared by all instances and filled once from the agent's settings by the first constructor
	 * that finds it empty; every detail line joins its fields with it.
	 */
	private static String fieldSep = new String("");
	/**
	 * Monitor for the double-checked fill of fieldSep, so concurrent constructors read the
	 * separator only once.
	 */
	private static String lock =new String("x");

    // number of measures reported for each data protection group
    private static final int XTREM_IO_DATA_PROTECTION_GROUPS_MEASURE_COUNT = 7;


    public XIOXDPGTest(String[] args) {

        super(args);

        try{

            setMeasureCount(XTREM_IO_DATA_PROTECTION_GROUPS_MEASURE_COUNT);

			// The outer check skips locking once the separator is set; the inner check under the
			// lock stops a thread that waited on it from reading the separator a second time.
			if(fieldSep.length() == 0) {
				synchronized (lock){
					if(fieldSep.length() == 0) {
						EgTesterInfo egStuff = new EgTesterInfo("agent");
						fieldSep = egStuff.getDDSeparator1();	// field separator for the detailed diagnosis line
					}
				}
			} 
		}
		catch(Exception e){

			// Errors are logged, not thrown, so the object is still built; the separator may then
			// stay empty and detail lines have no delimiter between fields.
			printOut("Error in constructor "+e.toString());
			putErrorMessageToLogfile("Error in constructor "+e.toString());
		}
	}   
	public void freeTest() {
		// Replaces rather than clears the table, so a reference taken earlier by the
		// detailed-diagnosis class still sees the old lines.
		xDpgDDHashtable = new Hashtable();
	}

	/**
     * Collects the measures and the detailed diagnosis of every
     * data protection group.
     *
     * @param params not used.
     * @param debugflag when true, the measures are only printed, not reported.
     */
	public void debugComputeMeasures(Hashtable params,boolean debugflag) {

		try{

			long startTime = System.currentTimeMillis();

			// Keys are group names and values their hrefs; an exception here goes straight to the
			// outer catch and nothing is reported for any group.
			Hashtable xDpgHashtable = getXDPGs();
			System.out.println("X Data protection Group  :"+xDpgHashtable);
			printOut("xDPGHashtable "+xDpgHashtable,false);

			String xDpgName = null;
			String xDpgHref = null;
			String tempHref = null;
			ArrayList measureArrayList = null;
			ArrayList xDpgMeasures = null;

			Enumeration xDpgEnum = xDpgHashtable.keys();
			while(xDpgEnum != null && xDpgEnum.hasMoreElements()){

                xDpgName = (String)xDpgEnum.nextElement();
                xDpgHref = (String)xDpgHashtable.get(xDpgName);

                // Above API version 1.0 the per-object href becomes a query on the collection:
                // "base/groups/3" for group "G1" in cluster "C1" turns into
                // "base/groups?name=G1&cluster-name=C1". Hrefs without a slash, or on version 1.0
                // or lower, are used unchanged.
                if(xDpgHref.lastIndexOf("/") > -1 && xioAPIVersion > 1.0) {

                    tempHref = xDpgHref.substring(0,xDpgHref.lastIndexOf("/"));
                    printOut("Temp href :"+tempHref);
                    xDpgHref = tempHref+"?name="+xDpgName+"&cluster-name="+monitoredCluster;
                }

                printOut("X Data protection Group Name  :"+xDpgName+" href  :"+xDpgHref);
                 measureArrayList = new ArrayList();

                 // Returns an empty list, never null, when the fetch gives no data or parsing
                 // fails; a failure partway leaves only the slots filled so far.
                 xDpgMeasures = getXDpgData(xDpgHref);

                // An empty result reports -5 for all seven measures and skips the detail line, so
                // any earlier line for this group stays in the table.
                if(xDpgMeasures == null || xDpgMeasures.isEmpty() || xDpgMeasures.size() <= 0){

                    for(int count = 0; count < XTREM_IO_DATA_PROTECTION_GROUPS_MEASURE_COUNT; count++){
                        measureArrayList.add(new Double(-5));
                    }   // for(int count = 0; count < XTREM_IO_DATA_PROTECTION_GROUPS_MEASURE_COUNT; count++)

                    if(!debugflag) addNewMeasure(xDpgName, measureArrayList);
                    continue;

                }   // if(xDpgMeasures == null || xDpgMeasures.isEmpty() || xDpgMeasures.size() <= 0)

                // Copies slots 0 to 6 one at a time; a slot missing from a short list throws and
                // is filled with -5, so exactly seven values are reported. A result with four
                // slots reports those four followed by three -5 values.
                for (int y=0; y<XTREM_IO_DATA_PROTECTION_GROUPS_MEASURE_COUNT ;++y ) {
                    try{
                        measureArrayList.add((Double) xDpgMeasures.get(y));
                    }
                    catch(Exception e){
                        measureArrayList.add(new Double(-5));
                    }
                }

                printOut("X Data protection Group Name  :"+xDpgName+" measureArrayList  :"+measureArrayList,true);

                // In debug mode nothing is reported, but the detail line below is still built and
                // stored.
                if(!debugflag) addNewMeasure(xDpgName, measureArrayList);

                ArrayList dataddArrayList = new ArrayList();

                // each value stays "-" when it is missing or of the wrong type
                String ddtotal = "-";
                // Slots 7 to 11 hold SSD size in GB, the protection-state string, node count, SSD
                // count and user-data SSD space in use in GB; each is read in its own try so one
                // missing or mistyped slot only blanks its own field.
                try{
                    Double ssdSizeGb = (Double) xDpgMeasures.get(7);
                    ddtotal = "" + ssdSizeGb;
                }
                catch(Exception e){}

                String dddataprotection = "-";
                try {
                    dddataprotection = (String) xDpgMeasures.get(8);
                }   
                catch(Exception ee) {}

                String ddnumOfnodes = "-";
                try {
                    double dd =  ((Double) xDpgMeasures.get(9)).doubleValue();
                    ddnumOfnodes = "" + dd;
                }   
                catch(Exception ee) {}

                String ddnumOfssds = "-";
                try {
                    double dd =  ((Double) xDpgMeasures.get(10)).doubleValue();
                    ddnumOfssds = "" + dd;
                }
                catch(Exception ee) {}

                String ddudSSDInUse = "-";
                try {
                    double dd =  ((Double) xDpgMeasures.get(11)).doubleValue();
                    ddudSSDInUse = "" + dd;
                }
                catch(Exception ee) {}

                // Five fields in fixed order; with ";" as separator and nothing past slot 6, the
                // line reads "-;-;-;-;-".
                String ddline = ddtotal + fieldSep +
                                    dddataprotection + fieldSep +
                                    ddnumOfnodes + fieldSep +
                                    ddnumOfssds + fieldSep +
                                    ddudSSDInUse;

               dataddArrayList.add(ddline);
               // Overwrites any earlier entry for this group, so each key holds only the latest
               // run's single line.
               xDpgDDHashtable.put(xDpgName,dataddArrayList);

               printOut("X Data protection Group Name  :"+xDpgName+" ddArrayList  :"+dataddArrayList,true);
                
			}	// while

			long endTime = System.currentTimeMillis();

			printOut("Total time(millis) took to this computeMeasure call :"+(endTime - startTime));

		}	// try
		catch(Exception e){

	        // An exception escaping the loop, for example from getXDPGs or addNewMeasure, stops
	        // the remaining groups; groups already handled keep what was reported for them.
	        printOut("Error in debugComputeMeasure "+e.toString());
	        putErrorMessageToLogfile("Error in debugComputeMeasure "+e.toString());
		}
    }	// debugComputeMeasures


    public void computeMeasures(Hashtable params) {

        debugComputeMeasures(params, false);
    }


    public static void main(String[] args) {

        // Standalone run with debugflag true: measures are only printed, and the detail table is
        // filled but never read.
        new XIOXDPGTest(args).debugComputeMeasures(new Hashtable(),true);
    }

    /**
     * Builds the slots in the order the caller relies on: bandwidth, read and write bandwidth,
     * IOPS, read and write IOPS, free user-data SSD percent, then the five detail values.
     */
    private ArrayList getXDpgData(String xDpgHref){

        ArrayList measureArrayList = new ArrayList();

        try{

            String xDpgDataStr = getJSONDataFromURL(xDpgHref);

            if(xDpgDataStr != null && xDpgDataStr.length() > 0){

                JSONParser parser = new JSONParser();
                JSONObject xDpg = null;

                try {
                    xDpg  = (JSONObject) parser.parse(xDpgDataStr);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }

                // A parse failure only prints the trace and leaves xDpg null, so this line throws
                // into the outer catch and the method returns an empty list.
                JSONObject contentObject = (JSONObject) xDpg.get("content");

                double bw = 0;

                bw = getValueFromJSONObject(contentObject, "bw");

                printOut("Bandwidth   :"+bw);
                measureArrayList.add(new Double(bw));

                double read_bw = 0;

                read_bw = getValueFromJSONObject(contentObject, "rd-bw");

                printOut("Read Bandwidth   :"+read_bw);
                measureArrayList.add(new Double(read_bw));

                double write_bw = 0;

                write_bw = getValueFromJSONObject(contentObject, "wr-bw");

                printOut("Write Bandwidth   :"+write_bw);
                measureArrayList.add(new Double(write_bw));
              
                double iops = 0;

                iops = getValueFromJSONObject(contentObject, "iops");

                printOut("IOPS   :"+iops);
                measureArrayList.add(new Double(iops));

                double read_iops = 0;

                read_iops = getValueFromJSONObject(contentObject, "rd-iops");

                printOut("Read IOPS   :"+read_iops);
                measureArrayList.add(new Double(read_iops));

                double write_iops = 0;

                write_iops = getValueFromJSONObject(contentObject, "wr-iops");

                printOut("Write IOPS   :"+write_iops);
                measureArrayList.add(new Double(write_iops));

                double ud_ssd_space_in_use_free_space_percent = 0;

                double ud_ssd_space_free_kb = getValueFromJSONObject(contentObject, "ud-ssd-space-in-use");

                double ud_ssd_space_total_kb = getValueFromJSONObject(contentObject, "ud-ssd-space");

                // ud_ssd_space_free_kb actually holds the in-use figure, so this is the free
                // share: total 1000 and in use 250 gives (1000 - 250) / 1000 * 100 = 75.0 before
                // rounding to two places.
                ud_ssd_space_in_use_free_space_percent = (((ud_ssd_space_total_kb - ud_ssd_space_free_kb)/ud_ssd_space_total_kb) * 100);

                ud_ssd_space_in_use_free_space_percent = roundDouble(ud_ssd_space_in_use_free_space_percent,2);

                printOut("User data SSD free space percent   :"+ud_ssd_space_in_use_free_space_percent);

                measureArrayList.add(new Double(ud_ssd_space_in_use_free_space_percent));

                double ssd_size = getValueFromJSONObject(contentObject, "ssd-size");

                double ssd_size_gb = kbToGB(ssd_size);

                printOut("SSD size in GB   :"+ssd_size_gb);
                ssd_size_gb = roundDouble(ssd_size_gb,2);

                measureArrayList.add(new Double(ssd_size_gb));

                // A missing key gives null here, which the detail line then prints as "null"
                // rather than "-".
                String data_protection_state = (String) contentObject.get("protection-state");
                measureArrayList.add(data_protection_state);

                double num_of_nodes = getValueFromJSONObject(contentObject, "num-of-nodes",true);

                measureArrayList.add(new Double(num_of_nodes));

                double num_of_ssds = getValueFromJSONObject(contentObject, "num-of-ssds",true);

                measureArrayList.add(new Double(num_of_ssds));

                // Converts the in-use figure read above, as stored in ud_ssd_space_free_kb.
                double ud_ssd_space_in_use_gb = kbToGB(ud_ssd_space_free_kb);

                printOut("User data SSD space in use in GB   :"+ud_ssd_space_in_use_gb);

                ud_ssd_space_in_use_gb = roundDouble(ud_ssd_space_in_use_gb,2);
                measureArrayList.add(new Double(ud_ssd_space_in_use_gb));
            
            }   // if(xDpgDataStr != null && xDpgDataStr.length() > 0)

        }   // try
        catch(Exception e){

            printOut("Error in getXDpgData "+e.toString());
            putErrorMessageToLogfile("Error in getXDpgData "+e.toString());
        }

        return measureArrayList;
    }

}	// class XIOXDPGTest
