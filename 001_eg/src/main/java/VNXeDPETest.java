/*
 * Runs the version-specific DPE command through the CLI path and parses its name=value output into
 * records: one health value and one detail string per name. It reports the health value as this
 * test's single measure, or one default value of -5 when no record is found. Detail strings of
 * records with positive health are kept in vnxEDPEDDHT. VNXeDPETest_DD reads them back by the
 * record name in its info argument, dropping a leading "+".
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeDPETest extends VNXeBase  {

	// Number of measures reported for each DPE
	private static final int VNXE_DPET_MEASURE_COUNT = 1;
	/**
	 * Maps a record name to a one-element list holding its detail string. Only collectMeasures
	 * fills it, and only for records whose health value is above zero. freeTest replaces it.
	 */
	public Hashtable vnxEDPEDDHT = new Hashtable();

	public VNXeDPETest(String[] argv) {
		super(argv);
		// Each record reports one value, its health state, so the count is 1.
		setMeasureCount(VNXE_DPET_MEASURE_COUNT);
	}

	public void freeTest() {
		// A new table drops names from the previous run, so the detail class cannot read stale
		// entries.
		vnxEDPEDDHT = new Hashtable();
	}

	public void computeMeasures(Hashtable params) {
		// Passing true instead still parses the output and fills vnxEDPEDDHT, but skips every
		// addNewMeasure call.
		debugComputeMeasures(params, false ); // false => measures are added.
	}

	//***************************************************************************************************
	// debugComputeMeasures(measures)
	//***************************************************************************************************
	public void debugComputeMeasures(Hashtable params, boolean isStub) {
		collectMeasures(params, spaIP, isStub);
	}

	public void collectMeasures(Hashtable measures, String spIp, boolean isStub) {


		try{
			String cmd = null;
			ArrayList outarraylist = null;
			ArrayList<String> predefarraylist = null;

			// Versions other than 1600 and 3200 leave cmd null, so the command string ends in
			// "null".
			if (vnxeVersion.equalsIgnoreCase("1600")) {
				cmd = (String) VNXE_1600_CMDS.get("dpe");
			} else if (vnxeVersion.equalsIgnoreCase("3200")) {
				cmd = (String) VNXE_3200_CMDS.get("dpe");
			}

			String cmdstring = cmdPath + " " + cmd;
			if (debug) {
				printOut(cmdPathDebug + " " + cmd);
			}
			Hashtable dpeMeasures = new Hashtable();
			// The output is decoded as UTF-16. Element 0 of the result is used as the output lines
			// and element 1 as the error lines.
			outarraylist = egu.getExecOutputLines(cmdstring, tmp_timeout,
					cmdstring, "UTF-16");

			// A result with fewer than two elements lacks one of those lists, so the method
			// returns without adding any measure.
			if (outarraylist == null || outarraylist.isEmpty() ||  outarraylist.size() < 2) {
				printOut("Error  outarraylist value is null");
				putErrorMessageToLogfile("Error  outarraylist value is null");
				return;
			}
			predefarraylist  = (ArrayList<String>) outarraylist.get(0);
			ArrayList<String> lastLineTokens = (ArrayList<String>) outarraylist.get(1);
			// A non-empty error list is only logged; parsing still goes on over element 0.
			if( lastLineTokens != null && !lastLineTokens.isEmpty() &&  lastLineTokens.size() > 0 ){
				printOut("[Error] OutputArrayList error line "+lastLineTokens+" OutputArrayList lines "+predefarraylist,debug);
				putErrorMessageToLogfile("[Error] OutputArrayList error line "+lastLineTokens+" OutputArrayList lines "+predefarraylist);
				printOut("Error in execute commands",debug);
				putErrorMessageToLogfile("Error in execute commands");
			}else if(predefarraylist == null || predefarraylist.isEmpty()|| predefarraylist.size()==0){
				printOut("[Error] OutputArrayList error line "+lastLineTokens+" OutputArrayList lines "+predefarraylist,debug);
				putErrorMessageToLogfile("[Error] OutputArrayList error line "+lastLineTokens+" OutputArrayList lines "+predefarraylist);
				printOut("Error in execute commands output null",debug);
				putErrorMessageToLogfile("Error in execute commands output null");
				return;
			}
			if (predefarraylist != null && !predefarraylist.isEmpty()
					&&  predefarraylist.size() > 0 ) {

				String output = null;

				String name = null;
				// -5.0 stays the health value when no health line is parsed.
				Double hs = -5.0;
				String hd = null;
				String mfg = null;
				String model = null;
				String pwr_p = null;
				String pwr_ra = null;
				String temp = null;

				int stop = predefarraylist.size(); // The number of lines to read in
				String outputtmp = null;

				for (int i = 0; i < stop; i++) {
					output = predefarraylist.get(i);

					if (output == null || output.trim().length() == 0) {
						continue;
					}

					output = output.trim();
					// Matching uses the lowercased copy, while values come from the trimmed
					// original so their case is kept.
					outputtmp = output.toLowerCase();

					printOut("OutputLine-------> :"+output,debug);
					printOut("OutputTmpLine-------> :"+outputtmp,debug);


					// This check and the three below end the whole run on the first matching line,
					// before any measure, default or not, is added.
					if (  outputtmp.startsWith("the system was unable to connect to the storage server"))
					{
						printOut(output);
						putErrorMessageToLogfile(output);
						return;
					}

					if (outputtmp.startsWith("you do not have access to perform the requested operation")){
						printOut("Error in Connection either user/pass incorrect : "+output);
						putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "+output);
						return;
					}
					if (outputtmp.startsWith("internal error on server side")){
						printOut("Error Internal error on server side : "+output);
						putErrorMessageToLogfile("Error Internal error on server side : "+output);
						return;
					}
					if (outputtmp.startsWith("remote server is not available") ){
						printOut("Error Remote server is not available : "+output);
						putErrorMessageToLogfile("Error Remote server is not available : "+output);
						return;
					}
					// A "name" line starts a new record, so the values gathered so far are stored
					// under the previous name before it is overwritten.
					if (outputtmp.startsWith("name"))
					{
						String newsp = getTokens(output, "=");

						if (name == null || name.trim().length() == 0) {
							name = newsp;
						} else {
							// a new record starts: store the previous DPE
							String ddvalue = hd+fieldSep+mfg+fieldSep+model+fieldSep+pwr_p+fieldSep+pwr_ra;
							ArrayList tempList = new ArrayList();
							tempList.add(new Double(hs));
							tempList.add(ddvalue);
							// A record whose name is empty or "-5" is never stored.
							if (name != null && name.trim().length() > 0 && !name.equalsIgnoreCase("-5")) {
								dpeMeasures.put(name, tempList);
							}
							name = newsp;
						}
					}

					// Health is matched anywhere in the line, while the other fields must begin
					// the line.
					if (outputtmp.indexOf("health state") > -1)
					{
						hs = checkState(getTokens(output, "="));
					}

					if (outputtmp.startsWith("health details"))
					{
						hd = getTokens(output, "=");
						// A value of "-5" is shown as "-" in the detail string.
						if (hd.equalsIgnoreCase("-5")) hd = "-";
					}

					if (outputtmp.startsWith("manufacturer"))
					{
						mfg = getTokens(output, "=");
						if (mfg.equalsIgnoreCase("-5")) mfg = "-";

					}

					if (outputtmp.startsWith("model"))
					{
						model = getTokens(output, "=");
						if (model.equalsIgnoreCase("-5")) model = "-";
					}

					if (outputtmp.startsWith("power (present)")) {
						pwr_p = getTokens(output, "=");
						if (pwr_p.equalsIgnoreCase("-5")) pwr_p = "-";
					}

					if (outputtmp.startsWith("power (rolling average)")) {
						pwr_ra = getTokens(output, "=");
						if (pwr_ra.equalsIgnoreCase("-5")) pwr_ra = "-";
					}

					if (outputtmp.startsWith("temperature")) {
						temp = getTokens(output, "=");
						if (temp.equalsIgnoreCase("-5")) temp = "-";
					}
				}

				// needs to use the values from the last DPE record.
				String ddvalue = hd+fieldSep+mfg+fieldSep+model+fieldSep+pwr_p+fieldSep+pwr_ra;
				// The last record has no following name line, so it is stored here. For example,
				// hd "OK", mfg "-", model "M1", pwr_p "100" and pwr_ra "98" give "OK", "-", "M1",
				// "100" and "98" joined by fieldSep.
				ArrayList tempList = new ArrayList();
				tempList.add(new Double(hs));
				tempList.add(ddvalue);
				if (name != null && name.trim().length() > 0 && !name.equalsIgnoreCase("-5")) {
					dpeMeasures.put(name, tempList);
				}

			}

			printOut("DPE hashtable before adding measure : " + dpeMeasures, debug);
			// Hashtable enumeration order is unspecified, so measures are added in no fixed order.
			if( dpeMeasures != null && dpeMeasures.size() > 0 ){
				Enumeration iter = dpeMeasures.keys();

				//write values to measurementObject
				while (iter != null && iter.hasMoreElements()) {

					String iterator = (String) iter.nextElement();
					Object outobj = null;
					ArrayList<Object> measureArrayList = new ArrayList<Object>();
					ArrayList<String> ddmeasureArrayList = new ArrayList<String>();
					ArrayList tempArrayList = (ArrayList)dpeMeasures.get(iterator);
					for( int i=0;i< VNXE_DPET_MEASURE_COUNT; i++ ){
						// With a count of 1 this copies only element 0, the health Double; element
						// 1, the detail string, is taken separately below.
						outobj = tempArrayList.get(i);
						measureArrayList.add(outobj);
					}
					ddmeasureArrayList.add((String)tempArrayList.get(1));

					Double dpeValue = (Double) measureArrayList.get(0);
					// Only positive health gets a detail entry, so a record left at -5.0 reports a
					// measure but no detail.
					if (dpeValue > 0) {
						vnxEDPEDDHT.put(iterator, ddmeasureArrayList);
					}

					printOut("Info   "+iterator+"measureArrayList   "+measureArrayList,debug);
					printOut("ddInfo "+iterator+"ddmeasureArrayList "+ddmeasureArrayList,debug);

					// In stub mode vnxEDPEDDHT is still filled; only reporting is skipped.
					if(!isStub)
						addNewMeasure(iterator, measureArrayList);
				}


			}else{
				// When no record is parsed, one -5 measure is added without a record name.
				ArrayList measureArrayList = new ArrayList();
				for( int i=0;i< VNXE_DPET_MEASURE_COUNT;i++){
					measureArrayList.add(new Double(-5));
				}
				if(!isStub)
					addNewMeasure(measureArrayList);
				printOut("Error : Measurelist value is empty.So adding default values");
				putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
				return;
			}
		}catch(Exception e){
			// Any exception, including a failed cast of the command output, ends here with a
			// logged message and a stack trace.
			printOut("Error in adding measure");
			putErrorMessageToLogfile("Error in adding measure");
			e.printStackTrace();
			return;
		}


	}


	//***************************************************************************************************
	// Main method for testing functions in this class
	//***************************************************************************************************
	public static void main(String[] argv) {
		// Runs one full collection with an empty table and isStub false.
		new VNXeDPETest(argv).computeMeasures(new Hashtable());//isStub is false, so measures are added
	}

}
