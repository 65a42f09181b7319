import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
#	class		:	HpEvaEncSensorTest
#	function	:	Computes Sensor information from DShelf data.
#					Forms a measure for each Sensor in each Disk Tray.
#					Measures are:
#		Temperature

#		Operational State
#		Temparature Alarm Status
#
#	methods		:	computeMeasures(Hashtable) - public.
*/

public class HpEvaEncSensorTest extends GenericTest {

	/**
	 * Shared helper that loads the array data; it is refreshed on every run.
	 */
	EgHpEvaSanHelper hpCntlr = null;

	/*
	   #	Function	:	constructor
	   #
	   #	input param	:	String[] - array of runtime argumets.
	 */
	public HpEvaEncSensorTest(String[] args) {
		super(args);
		hpCntlr = new EgHpEvaSanHelper(args);
		// Three values are added for each sensor, in the list order opState, tempAlarm, temp.
		setMeasureCount(3);// 3 measures per Sensor (Temperature, Operational State, Temparature Alarm Status)
	}

	/*
	   #	Function	:	to compute the sensor measures of each disk shelf.
	   #
	   #	parameters	:	Hashtable - optional parameters passed from the
	   #					Extractor.
	   #
	 */
	public void computeMeasures (Hashtable params) {
		hpCntlr.setData();
		ArrayList dshelfData = hpCntlr.getDShelfData();
		// With no shelf lines, the error is logged and no sensor measure is added.
		if (dshelfData ==null || dshelfData.size() < 1){
			logToErrorFile("Error", "HpEvaEncSensorTest.computeMeasures", "Controller Status data not available");
			return;
		}

		//Name variables
		String curShelfName = "";		//Stores the diskShelf name
		String curSensorName = "";	//Stores the sensor name
		//Result variables
		double opState = -5.0;
		double temp = -5.0; //-5.0 means not found
		double tempAlarm=-5.0;

		//Utility variables
		boolean diskShelf = false;
		boolean sensor = false;

		/*
		=============================================================

		ObjectName gives the disk shelf name, a SENSOR line inside a shelf
		opens a sensor section, Name gives the sensor name and the
		TempAlarmStatus line closes the sensor and adds its measure.
		A Fans line ends the shelf.
		
		=============================================================
		 */	
		String line = null;
		for (int lineIdx=0; lineIdx<dshelfData.size(); lineIdx++) {

			String rawLine = (String)dshelfData.get(lineIdx);
			if (rawLine==null || rawLine.trim().length()==0) continue;
			line = rawLine.toUpperCase().trim();

			if (line.startsWith("OBJECTNAME")) {
				diskShelf = true;
				String tmp = getRHS(line);
				// The index is taken from the upper-cased copy and applied to the raw value; the
				// lengths are equal.
				curShelfName = getRHS(rawLine).substring(tmp.lastIndexOf("DISK"),tmp.length()).trim();
			} else if (diskShelf==true && line.equals("SENSOR")) {
				sensor = true;
			} else if (sensor ==true && line.startsWith("NAME ")) {
				String tmp = getRHS(rawLine);
				// An empty sensor name closes the section, so the lines that follow are not read
				// for this sensor.
				if (tmp.length() == 0) {
					sensor = false;
				}
				curSensorName = curShelfName + "_" + tmp;
			} else if (sensor==true && line.startsWith("TEMPF ")) {
				try{
					// The temperature is a number from the raw line. Text that does not parse
					// falls back to -5.0.
					temp = Double.parseDouble(getRHS(rawLine));
				}catch(Exception e){
					temp = -5.0;
				}
			}else if (sensor==true && line.startsWith("OPERATIONALSTATE ")) {
				String data = getRHS(line);
				if (data.equals("GOOD") || data.equals("ATTENTION") || data.equals("NORMAL")) {
					opState = 1.0;
				} else if (data.equals("FAILED") || data.equals("BAD")) {
					opState = 0.0;
				} else {
					opState = 2.0;
				}
			} else if (sensor  ==true && line.startsWith("TEMPALARMSTATUS ")) {
				String data = getRHS(line);
				// Alarm scale: 0 no alarm, 1 alarm, 2 any other text.
				if (data.equals("NO_ALARM")) {
					tempAlarm = 0.0;
				} else if (data.equals("ALARM")) {
					tempAlarm = 1.0;
				} else {
					tempAlarm = 2.0;
				}
				// The list order is opState, tempAlarm, temp.
				ArrayList curRes = new ArrayList();
				curRes.add(new Double(opState));
				curRes.add(new Double(tempAlarm));
				curRes.add(new Double(temp));
				if (hpCntlr.debug) System.out.println("[HpEvaEncSensorTest] ==> " + curSensorName + " ==> " + curRes);
				addNewMeasure(curSensorName,curRes);

				//Clear the result variables
				opState = -5.0;
				temp = -5.0;	
				sensor = false;
			} else if (line.startsWith("FANS")) {
				diskShelf = false;
				curSensorName = "";
			}
		}
	}

	/**
	 * Returns the trimmed text after the first colon, up to the next colon. It returns "" when
	 * there is no value.
	 */
	private String getRHS(String line) {
		try {
			StringTokenizer st = new StringTokenizer(line,":");
			st.nextToken();
			String val = st.nextToken().trim();
			return val;
		} catch (Exception e) {}
		return "";
	}

	public static void main (String[] args) {
		HpEvaEncSensorTest hpEvaEncSensorTest = new HpEvaEncSensorTest(args);
		hpEvaEncSensorTest.computeMeasures(new Hashtable());
	}

}
