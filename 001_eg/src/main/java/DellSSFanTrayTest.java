/*
 * Reports fan tray health from data gathered by collectMetrics: each instance under the
 * "fanTrayStatus" entry of the reporting name's table becomes one measure of five values.
 * Presence, status and model words are turned into numeric codes by changeMyValue. Empty values
 * become -5, and all five values are parsed as doubles.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DellSSFanTrayTest extends DellSSUnitBaseTest{

	public DellSSFanTrayTest(String[] args) {
		super(args);
		isNewDynamicInfoTest=true;
		// Five values per measure, matching the five list entries read below.
		setMeasureCount(5);
	}

	public void computeMeasures(Hashtable params) {
		try{
			collectMetrics();
			Hashtable reportingInstanceTable = (Hashtable) totalHash.get(reportingName);
			// Only a table with exactly five entries is processed; any other size adds no
			// measures.
			if (reportingInstanceTable != null && reportingInstanceTable.size() == 5) {
				if (reportingInstanceTable.containsKey("fanTrayStatus")){
					Hashtable fanTrayStatusHashTab = (Hashtable) reportingInstanceTable.get("fanTrayStatus");
					if (fanTrayStatusHashTab != null && fanTrayStatusHashTab.size() > 0){
						Enumeration fanTraykeys = fanTrayStatusHashTab.keys();
						while(fanTraykeys.hasMoreElements()){
							String reportingInstance = (String)fanTraykeys.nextElement();
							ArrayList values = (ArrayList) fanTrayStatusHashTab.get(reportingInstance);
							if (values != null && values.size() > 0){
								// Each value list must hold at least five entries; a shorter one
								// throws here, and the catch below stops processing the remaining
								// trays.
								String presence = (String) values.get(0);
								String status = (String) values.get(1);
								String ambinetTemp = (String) values.get(2);
								String model = (String) values.get(3);
								String serialNumber = (String) values.get(4);

								presence = changeMyValue(presence);
								status = changeMyValue(status);
								model = changeMyValue(model);
								
								if (presence == null || presence.trim().length() == 0) presence = "-5";
								if (status == null || status.trim().length() == 0) status = "-5";
								if (ambinetTemp == null || ambinetTemp.trim().length() == 0) ambinetTemp = "-5";
								if (model == null || model.trim().length() == 0) model = "-5";
								if (serialNumber == null || serialNumber.trim().length() == 0) serialNumber = "-5";

								ArrayList expressions = new ArrayList();
								// A value that is not numeric, such as a temperature or serial
								// number containing letters, makes new Double throw, and the
								// remaining trays are skipped.
								expressions.add(new Double(presence));
								expressions.add(new Double(status));
								expressions.add(new Double(ambinetTemp));
								expressions.add(new Double(model));
								expressions.add(new Double(serialNumber));
								
								addNewMeasure(reportingInstance, expressions);
							}
						}
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error:",entity + ",Error occured in getMeasure for Host:", targetHost);
			e.printStackTrace();
		}
	}
	
	//maps a status string to its numeric code.
	private String changeMyValue(String value){
		// Null and blank values are returned unchanged, and the caller then sets them to -5.
		// Example: "Up" is trimmed and matches case-insensitively, giving "1", while any unmatched
		// word, such as a model name, becomes "3".
		if (value != null && value.trim().length() > 0){
			if (value.trim().equalsIgnoreCase("absent") ) value = "0" ;
			else if (value.trim().equalsIgnoreCase("up") ) value = "1" ;
			else if (value.trim().equalsIgnoreCase("down") ) value = "2" ;
			else value = "3";
		}
		return value;
	}

	public static void main(String[] args) {
		new DellSSFanTrayTest(args).computeMeasures(new Hashtable());
	}
}
