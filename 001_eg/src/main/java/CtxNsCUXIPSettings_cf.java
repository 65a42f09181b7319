/*
 * Reads the list kept under reportingName in cuxipSettingsHash after collectMetrics() and reports
 * its first item as one unkeyed row, with "-" for null or empty text. Missing data or any
 * exception sets configError. This class sets the config-info test flag to false.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsCUXIPSettings_cf extends CtxNsConfigTestBase{

	public CtxNsCUXIPSettings_cf(String argv[]){
		super(argv);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(false);
	}

	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();	// Get server current statistics

			ArrayList aList = null;
			if(cuxipSettingsHash != null && cuxipSettingsHash.containsKey(reportingName)){
				aList = (ArrayList)cuxipSettingsHash.get(reportingName);
			}
			// null check
			if(aList == null || aList.size() < 1){
				configError=true;
				return;
			}
			String vlanSubnet = (String) aList.get(0);			
			if(vlanSubnet == null || vlanSubnet.length() <= 0){
				vlanSubnet = "-";
			}

			ArrayList valuesList = new ArrayList();
			valuesList.add(vlanSubnet);
			addNewMeasure(valuesList);
						
		} catch(Exception e){
			configError=true;
		}
	}

	public static void main(String s[]){
		Hashtable settingsHash = new Hashtable();
		new CtxNsCUXIPSettings_cf(s).computeMeasures(settingsHash);
	}
}
