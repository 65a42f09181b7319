/*
 * Reads every BBU listed by getBBUs and turns each one's JSON "content" object into 17 numeric
 * measures and two detail strings, then reports the measures under the BBU name through
 * addNewMeasure. debugComputeMeasures drives a pass: it rewrites each href into a name-and-cluster
 * query, calls getBBUsData, keeps list positions 0 to 16 as measures and stores positions 17 and
 * 18 in the two public hashtables, which XIOBBUsTest_DD reads by BBU name. The small mapping
 * methods turn state strings into codes: -5 for a missing value and -1 for an unrecognised one.
 * fieldSep is shared by all instances and is loaded in the constructor, before any detail string
 * is built.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOBBUsTest  extends XtremIOBase{

	/**
	 * Number of numeric measures per BBU; getBBUsData adds exactly this many doubles first, so
	 * indexes 17 and 18 of its list hold the two message strings.
	 */
	private static final int XTREM_IO_BBUS_MEASURE_COUNT =17;



	//Hashtable to hold the BBU status messages, keyed by BBU name
	public Hashtable xioBBUsDDHashtable = new Hashtable();

	//Hashtable to hold the Bbu's Low Battery alert messages, keyed by BBU name
	public Hashtable xioBBUsLowBatteryDDHashtable = new Hashtable();


	/**
	 * Separator between the fields of one detail line; an empty value means it has not been loaded
	 * yet, which the constructor tests.
	 */
	private static  String fieldSep = new String("");
	/**
	 * Lock for loading fieldSep; new String gives a distinct object rather than the interned "x"
	 * literal.
	 */
	private static String sync0 = new String("x");




	public XIOBBUsTest(String [] xioArgs) {

		super(xioArgs);
		try {
			//Setting the measure count for this test.
			setMeasureCount(XTREM_IO_BBUS_MEASURE_COUNT);

			//Getting the field separator which we could use to separate multiple elements in single test attribute.
			if(fieldSep.length() == 0){
				// The length is tested again inside the lock, so when two instances are built at
				// once only the first one reads the separator from the agent settings.
				synchronized (sync0) {
					if(fieldSep.length() == 0){
						EgTesterInfo etiAgent = new EgTesterInfo("agent");
						fieldSep = etiAgent.getDDSeparator1();

					}
				}
			}

		}catch (Exception e) {
			// A failure is only logged; fieldSep may then stay empty, and detail fields are joined
			// with no separator.
			printOut("Error in constructor "+e.toString());
			putErrorMessageToLogfile("Error in constructor "+e.toString());
		}

	}

	/**
	 * Replaces both tables rather than clearing them; debugComputeMeasures only ever puts entries,
	 * so without this a BBU's last message stays until it is overwritten.
	 */
	public void freeTest(){
		//Initializing the Hashtables in the freeTest so that garbage elements will be collected.
		xioBBUsDDHashtable  = new Hashtable();
		xioBBUsLowBatteryDDHashtable = new Hashtable();
	}


	public void debugComputeMeasures(Hashtable hashtable,boolean isDryRunOnly) {

		// At version 1.0 and below the pass ends before any request is made, so no measures are
		// reported.
		if(xioAPIVersion <=1.0 ){
			printOut("This test supports EMC XtremIO API version 2 and above only ");
			putWarningMessageToLogfile("This test supports EMC XtremIO API version 2 and above only ");
			return;
		}

		Hashtable bbUsHashtable = getBBUs();


		// A null or empty BBU list only logs a warning; no default measures are reported in that
		// case.
		if(bbUsHashtable !=null &&  !bbUsHashtable.isEmpty() && bbUsHashtable.size() != 0){
			printOut("BBUs  :"+bbUsHashtable,debug);
			Enumeration keys = bbUsHashtable.keys();

			while(keys != null && keys.hasMoreElements()){

				String bbusName = (String)keys.nextElement();

				String href = (String)bbUsHashtable.get(bbusName);
				// Replaces the last path segment with a query. Example: href a/bbus/3, name B1 and
				// monitored cluster C give a/bbus?name=B1&cluster-name=C. An href without "/" is
				// used unchanged.
				if(href.lastIndexOf("/") >-1  && xioAPIVersion > 1.0 )
				{
					String  tempHref = href;

					String temp = tempHref.substring(0, tempHref.lastIndexOf("/"));
					printOut("Temp href :"+temp);
					href = temp+"?name="+bbusName+"&cluster-name="+monitoredCluster;

				}
				printOut("BBUs Name  :"+bbusName +" href  :"+href);

				// A non-empty result means the JSON parsed; its layout is 17 doubles, then the
				// status line at index 17 and the low-battery line at index 18.
				ArrayList measureArrayList=	getBBUsData(href);

				if(measureArrayList != null && !measureArrayList.isEmpty() && measureArrayList.size() >0){
					ArrayList measureArrayListSub = new ArrayList();

					// Only the first 17 entries are measures; the two strings must not reach
					// addNewMeasure.
					for(int i=0;i<XTREM_IO_BBUS_MEASURE_COUNT;i++){
						measureArrayListSub.add(measureArrayList.get(i));
					}

					printOut("BBUs Name  :  :"+bbusName +" measureArrayList  :"+measureArrayListSub,true);

					String status = "";
					ArrayList ddArrayList = new ArrayList();
					status = (String)measureArrayList.get(XTREM_IO_BBUS_MEASURE_COUNT);
					// An empty string at index 17 means there was no replace-failure reason, so
					// nothing is put and the table keeps whatever it already held for this BBU.
					if(status != null && status.trim().length() > 0 ){
						ddArrayList.add(status);
						xioBBUsDDHashtable.put(bbusName,ddArrayList);
					}
					printOut("BBUs Name   :"+bbusName +" ddArrayList  :"+ddArrayList,true);


					status = "";
					ArrayList ddArrayListSub = new ArrayList();
					status = (String)measureArrayList.get(XTREM_IO_BBUS_MEASURE_COUNT+1);
					// Index 18 is non-empty only when is-low-battery-runtime was "true".
					if(status != null && status.trim().length() > 0 ){
						ddArrayListSub.add(status);
						xioBBUsLowBatteryDDHashtable.put(bbusName,ddArrayListSub);
					}
					printOut("BBUs Name    :"+bbusName +" Low Battery ddArrayList  :"+ddArrayListSub,true);

					// A dry run still fills both message tables above; only the report is skipped.
					if(isDryRunOnly == false)
						addNewMeasure(bbusName,measureArrayListSub);
				}
				else{
					// An empty result (no response text or unparsable JSON) gives every measure
					// -5, the same code the mapping methods use for a missing field, and no
					// message entry is touched.
					ArrayList measureArrayListSub = new ArrayList();

					for(int i=0;i<XTREM_IO_BBUS_MEASURE_COUNT;i++){
						measureArrayListSub.add(new Double(-5));
					}
					if(isDryRunOnly == false)
						addNewMeasure(bbusName,measureArrayListSub);

					printOut("BBUs Name  :"+bbusName +" measureArrayList(Passing defaultvalues) :"+measureArrayListSub,true);

				}
			}
		}
		else{
			printOut("Could not collect the  data ,so test returing ");
			putWarningMessageToLogfile("Could not collect the  data ,so test returing ");
		}
	}

	public void computeMeasures(Hashtable hashtable) {

		debugComputeMeasures(hashtable,false);
	}




	/**
	 * Dry run from the command line: args go to the base constructor, and values are printed but
	 * not reported.
	 */
	public static void main(String [] args) {

		XIOBBUsTest xio = new XIOBBUsTest(args);

		Hashtable h = new Hashtable();
		xio.debugComputeMeasures(h,true);

	}


	/**
	 * Returns an empty list when the response text is null or empty or fails to parse; otherwise
	 * it returns 19 entries, and the order of the adds below fixes what each index means.
	 */
	private ArrayList getBBUsData(String completeURL){


		ArrayList bbusArrayList = new ArrayList();

		String responseText  = getJSONDataFromURL(completeURL);
		JSONObject  jsonObject = null;
		if(responseText !=null && responseText.length() >0){


			JSONParser parser = new JSONParser();
			try {
				jsonObject = (JSONObject) parser.parse(responseText);
			} catch (ParseException e) {
				e.printStackTrace();
				return bbusArrayList;
			}

			JSONObject contentObject = (JSONObject)jsonObject.get("content");

			double bbusEnabledState =0;

			bbusEnabledState =bbusStatus(((String)contentObject.get("enabled-state")));

			printOut("BBUs state :"+bbusEnabledState);
			// Index 0; the adds that follow take indexes 1 to 16 in order.
			bbusArrayList.add(new Double(bbusEnabledState));


			double lifeCycleState =0;
			lifeCycleState =fruLifeCycleState(((String)contentObject.get("fru-lifecycle-state")));
			printOut("BBUs life cycle state :"+lifeCycleState);
			bbusArrayList.add(new Double(lifeCycleState));

			double isBypassActive =0;
			isBypassActive = state(((String)contentObject.get("is-bypass-active")));
			printOut("BBUs Is Bypass is active :"+isBypassActive);
			bbusArrayList.add(new Double(isBypassActive));



			double isLowBatteryRunTime =0;
			isLowBatteryRunTime = state(((String)contentObject.get("is-low-battery-runtime")));
			printOut("BBUs Is Low battery has runtime :"+isLowBatteryRunTime);
			// Index 3; this value is tested again at the end to decide whether index 18 carries
			// the low-battery line.
			bbusArrayList.add(new Double(isLowBatteryRunTime));



			double isUPSOverload =0;
			isUPSOverload = state(((String)contentObject.get("is-ups-overload")));
			printOut("BBUs Is UPS overload :"+isUPSOverload);
			bbusArrayList.add(new Double(isUPSOverload));


			double outlet1Status =0;
			outlet1Status =bbusOutletStatus(((String)contentObject.get("outlet1-status")));
			printOut("BBUs Outlet 1 status :"+outlet1Status);
			bbusArrayList.add(new Double(outlet1Status));



			double outlet2Status =0;
			outlet2Status =bbusOutletStatus(((String)contentObject.get("outlet2-status")));
			printOut("BBUs Outlet 2 status :"+outlet2Status);
			bbusArrayList.add(new Double(outlet2Status));


			double output_Current =0;
			output_Current=getValueFromJSONObject(contentObject,"output-current");
			printOut("BBUs output current   :"+output_Current);
			bbusArrayList.add(new Double(output_Current));


			double output_Frequency =0;
			output_Frequency=getValueFromJSONObject(contentObject,"output-frequency");
			printOut("BBUs output frequency   :"+output_Frequency);
			bbusArrayList.add(new Double(output_Frequency));



			double output_Voltage =0;
			output_Voltage=getValueFromJSONObject(contentObject,"output-voltage");
			printOut("BBUs output voltage   :"+output_Voltage);
			bbusArrayList.add(new Double(output_Voltage));



			double real_Power =0;
			real_Power=getValueFromJSONObject(contentObject,"real-power");
			printOut("BBUs real power   :"+real_Power);
			bbusArrayList.add(new Double(real_Power));




			double ups_battery_charge_in_percent =0;
			ups_battery_charge_in_percent=getValueFromJSONObject(contentObject,"ups-battery-charge-in-percent");
			printOut("BBUs UPs battery charge in percentage   :"+ups_battery_charge_in_percent);
			bbusArrayList.add(new Double(ups_battery_charge_in_percent));


			double ups_conn_state =0;
			ups_conn_state =bbusConnStatus(((String)contentObject.get("ups-conn-state")));
			printOut("BBUs Ups conn state :"+ups_conn_state);
			bbusArrayList.add(new Double(ups_conn_state));



			double ups_input =0;
			// ups-input uses the same on/off mapping as the two outlets.
			ups_input =bbusOutletStatus(((String)contentObject.get("ups-input")));
			printOut("BBUs Ups input :"+ups_input);
			bbusArrayList.add(new Double(ups_input));


			double ups_load_in_percent =0;
			ups_load_in_percent=getValueFromJSONObject(contentObject,"ups-load-in-percent");
			printOut("BBUs UPs load percentage   :"+ups_load_in_percent);
			bbusArrayList.add(new Double(ups_load_in_percent));


			double ups_load_percent_level =0;
			// Only "ok" maps to 0; this field has no value 1.
			ups_load_percent_level =bbusUPsLevelStatus(((String)contentObject.get("ups-load-percent-level")));
			printOut("BBUs Ups load percentage level :"+ups_load_percent_level);
			bbusArrayList.add(new Double(ups_load_percent_level));


			double ups_need_battery_replacement =0;
			ups_need_battery_replacement = state(((String)contentObject.get("ups-need-battery-replacement")));
			printOut("BBUs  UPS need battery replacement :"+ups_need_battery_replacement);
			// Index 16, the last measure; everything after this feeds only the detail strings.
			bbusArrayList.add(new Double(ups_need_battery_replacement));


			String fru_replace_failure_reason = "";
			fru_replace_failure_reason= (String)contentObject.get("fru-replace-failure-reason");
			// A literal "null" string counts as missing; this field's "-" later decides whether
			// index 17 is filled.
			if(fru_replace_failure_reason==null || fru_replace_failure_reason.equalsIgnoreCase("null")) {
				fru_replace_failure_reason = "-";
			}


			String status_led = "";
			status_led= (String)contentObject.get("status-led");
			if(status_led==null || status_led.trim().length()==0 || status_led.equalsIgnoreCase("null"))
			{
				status_led = "-";
			}

			String serial_number = "";
			serial_number= (String)contentObject.get("serial-number");
			if(serial_number==null || serial_number=="" || serial_number.trim().length()==0) {
				serial_number = "-";
			}
			printOut("BBUs serial number :"+serial_number);
			// This value and ups_voltage appear in the status line as Java double text, for
			// example 50.0.
			double input_frequency =0;
			input_frequency =getValueFromJSONObject(contentObject,"input-frequency");
			printOut("BBUs input frequency :"+input_frequency);

			double ups_voltage =0;
			ups_voltage =getValueFromJSONObject(contentObject,"ups-voltage");
			printOut("BBUs UPs voltage :"+ups_voltage);


			String ups_status = "";
			ups_status  = (String)contentObject.get("ups-status");
			if(ups_status==null || ups_status.trim().length()==0){

				ups_status = "-";
			}
			printOut("BBUs Ups status :"+ups_status);

			String ups_alarm = "";
			ups_alarm  = (String)contentObject.get("ups-alarm");
			if(ups_alarm ==null || ups_alarm.trim().length()==0){
				ups_alarm= "-";
			}
			printOut("BBUs UPS alarm :"+ups_alarm);



			// Nine fields joined by fieldSep: serial-number, fru-replace-failure-reason,
			// status-led, input frequency, UPS voltage, ups-status, ups-alarm, then two dashes.
			StringBuffer statusMessageSB = new StringBuffer();

			//Building the BBU's message to display in the data view table
			String failedFields =   serial_number+fieldSep+fru_replace_failure_reason +fieldSep+ status_led
					+fieldSep+input_frequency +fieldSep+ ups_voltage+fieldSep +ups_status +fieldSep+ ups_alarm
					+fieldSep+"-"+fieldSep+"-";

			statusMessageSB.append(failedFields);

			// This empty string goes into index 17 when there is no replace-failure reason, and
			// debugComputeMeasures skips empty strings.
			String failedFiledsTxt = "";
			String statusMesg  = statusMessageSB.toString();


			//Adding Status Message into arraylist at index 17.
			if(!fru_replace_failure_reason.equalsIgnoreCase("-")){

				bbusArrayList.add(statusMesg);
			}
			else{
				bbusArrayList.add(failedFiledsTxt);
			}




			String is_low_battery_has_input =null;
			is_low_battery_has_input = (String)contentObject.get("is-low-battery-has-input");
			if(is_low_battery_has_input==null || is_low_battery_has_input.trim().length()==0){

				is_low_battery_has_input = "-";
			}

			printOut("BBUs Is Low battery has input :"+is_low_battery_has_input);

			String is_low_battery_no_input =null;
			is_low_battery_no_input = (String)contentObject.get("is-low-battery-no-input");
			if(is_low_battery_no_input==null || is_low_battery_no_input.trim().length()==0) {

				is_low_battery_no_input = "-";
			}
			printOut("BBUs Is Low battery has  no input :"+is_low_battery_no_input);



			String statusMessageSB1 = "";

			StringBuffer lowBatteryMessageSPB = new StringBuffer();
			// Also nine fields, but only the last two carry values. Example with fieldSep "|" and
			// the inputs true and false: -|-|-|-|-|-|-|true|false.
			lowBatteryMessageSPB.append("-"+fieldSep+ "-"+fieldSep+"-"+fieldSep+"-");
			lowBatteryMessageSPB.append(fieldSep+"-"+fieldSep+"-"+fieldSep+"-");
			lowBatteryMessageSPB.append(fieldSep+ is_low_battery_has_input +fieldSep+ is_low_battery_no_input   );

			// This line is stored at index 18 only when is-low-battery-runtime mapped to 0
			// ("true"); otherwise an empty string is stored there.
			statusMessageSB1 = lowBatteryMessageSPB.toString();



			//Adding Low battery  Status Message into arraylist at index 18.
			if(isLowBatteryRunTime==0)
				bbusArrayList.add(statusMessageSB1);
			else
				bbusArrayList.add("");



		}
		return bbusArrayList;

	}





	private double bbusStatus(String state ){

		// Matching ignores case: "enabled" gives 0, "disabled" gives 1, any other text gives -1,
		// and null or blank gives -5.
		double returnStateValue= -5;


		if(state == null || state.trim().length() ==0){
			return returnStateValue;
		}

		if(state.equalsIgnoreCase("enabled")){
			returnStateValue=0;

		}
		else if(state.equalsIgnoreCase("disabled")){
			returnStateValue= 1;
		}
		else{
			returnStateValue=-1;
		}

		return returnStateValue;
	}


	/**
	 * This method will return the status to checking into  below values
	 * true 				: 0
	 * false  				: 1
	 * others 				: -1

	 * @return double
	 */

	private double state(String state ){

		double returnStateValue=-5;

		// Null or blank input keeps -5, the same code the caller uses when no data came back.
		if(state == null || state.trim().length() ==0){
			return returnStateValue;
		}

		if(state.equalsIgnoreCase("true")){
			returnStateValue=0;

		}
		else if(state.equalsIgnoreCase("false")){
			returnStateValue= 1;
		}
		else{
			returnStateValue=-1;
		}

		return returnStateValue;
	}



	/**
	 * This method will return the status to checking into  below values
	 * "on"    	 		: 0
	 * "off"  			: 1
	 * others 			: -1

	 * @return double
	 */

	private double bbusOutletStatus(String state ){
		double returnStateValue= -5;

		// Null or blank input returns -5.
		if(state == null || state.trim().length() ==0){
			return returnStateValue;
		}

		if(state.equalsIgnoreCase("on")){
			returnStateValue=0;

		}
		else if(state.equalsIgnoreCase("off")){
			returnStateValue= 1;
		}
		else{
			returnStateValue= -1;
		}

		return returnStateValue;
	}

	/**
	 * This method will return the status to checking into  below values
	 * "connected"   	   		: 0
	 * "disconnected"  			: 1
	 * others 					: -1

	 * @return double
	 */

	private double bbusConnStatus(String state ){
		double returnStateValue= -5;

		// Null or blank input returns -5.
		if(state == null || state.trim().length() ==0){
			return returnStateValue;
		}

		if(state.equalsIgnoreCase("connected")){
			returnStateValue=0;

		}
		else if(state.equalsIgnoreCase("disconnected")){
			returnStateValue= 1;
		}
		else{
			returnStateValue= -1;
		}

		return returnStateValue;
	}



	/**
	 * This method will return the status to checking into  below values
	 * "ok"    	 		: 0
	 * others 			: -1

	 * @return double
	 */

	private double bbusUPsLevelStatus(String state ){
		double returnStateValue= -5;

		// Null or blank input returns -5; "OK" in any case also gives 0, because the match ignores
		// case.
		if(state == null || state.trim().length() ==0){
			return returnStateValue;
		}

		if(state.equalsIgnoreCase("ok")){
			returnStateValue=0;

		}
		else{
			returnStateValue= -1;
		}

		return returnStateValue;
	}
}
