/*
 * Reports, for each host in the new syslog lines grouped by getMatchedLines, one measure equal to
 * its line count, and keeps the grouped map for getDDContents.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SysLogMonTest extends SysLogBase{

	private Hashtable measuresMap; 
	public SysLogMonTest(String[] args) {
		super(args);
		// Setting dd here makes getDDContents return the map of the latest computeMeasures run.
		dd = true;
		setMeasureCount(1);		
	}
	
	public void computeMeasures(Hashtable params) {
		computeNow();
		ArrayList allLines = SysLogBase.getNewLines();
		measuresMap = getMatchedLines(allLines,BASED_ON_IP);
		Enumeration keys = measuresMap.keys();
		
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			ArrayList counts = new ArrayList();
			ArrayList arr = (ArrayList)measuresMap.get(key);
			if(arr == null || arr.size()==0){
				counts.add(new Double(0));
			}else{
				counts.add(new Double(arr.size()));
			}
			addNewMeasure(key, counts);
		}		
	}

	public Hashtable getDDContents()
	{	
		if(dd)
			return measuresMap;
		else
			return null;
	}
}
