/*
 * Reports per-host line counts from the grouped new syslog lines, and also remembers every host
 * ever seen so that a host with no lines in a run is still reported, with 0.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SysLogSvrTest extends SysLogBase{

	private Hashtable measuresMap;
	private ArrayList allEntries;
	private ArrayList missingEntries;
	private ArrayList currentEntries;
		
	public SysLogSvrTest(String[] args) {
		super(args);
		dd = true;
		setMeasureCount(1);
		allEntries = new ArrayList();
	}
	public void computeMeasures(Hashtable params) {
		computeNow();
		ArrayList allLines = SysLogBase.getNewLines();
		measuresMap = getMatchedLines(allLines,BASED_ON_IP);
		Enumeration keys = measuresMap.keys();
		currentEntries = new ArrayList();
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			currentEntries.add(key);
			ArrayList counts = new ArrayList();
			ArrayList arr = (ArrayList)measuresMap.get(key);
			if(arr == null || arr.size()==0){
				counts.add(new Double(0));
			}else{
				counts.add(new Double(arr.size()));
			}
			addNewMeasure(key, counts);
		}
		// allEntries grows with each new host: known [A,B] with current [B,C] gives missing [A]
		// and known [A,B,C], so A is reported as 0 this run.
		missingEntries = new ArrayList();
		// With no current hosts every known host is missing; with no known hosts yet, the current
		// list itself becomes the known list.
		if(currentEntries == null || currentEntries.size()==0){
			missingEntries = allEntries;
		}else{
			if(allEntries == null || allEntries.size()==0){
				allEntries = currentEntries;
			}else{
				for(int i=0;i<allEntries.size();i++){
					String key = (String)allEntries.get(i);
					if(!currentEntries.contains(key)){
						missingEntries.add(key);
					}
				}
				for(int j=0;j<currentEntries.size();j++){
					String key = (String)currentEntries.get(j);
					if(!allEntries.contains(key)){
						allEntries.add(key);
					}
				}
			}
		}
		
		for(int i=0;i<missingEntries.size();i++){
			String mKey = (String)missingEntries.get(i);
			ArrayList counts = new ArrayList();
			counts.add(new Double(0));
			addNewMeasure(mKey, counts);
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
