/*
 * Counts new log lines matched per key, reports each key's count plus a "Total", and keeps every
 * key seen in earlier runs. A remembered key with no entries this run reports 0. measuresMap is
 * kept for getDDContents.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SysLogAppTest extends SysLogBase {
	private Hashtable measuresMap;
	/**
	 * allEntries lives across calls; currentEntries and missingEntries are rebuilt on each call.
	 */
	private ArrayList allEntries,missingEntries,currentEntries;
	private int count=0;
	public SysLogAppTest(String[] inputParams) {
		super(inputParams);
		dd=true;
		setMeasureCount(1);
		allEntries=new ArrayList();
	}
	public void computeMeasures(Hashtable ignoredOpts) {
		ArrayList alogEntries=null;
		computeNow();
		count=0;
		alogEntries=getNewLines();
		measuresMap=getMatchedLines(alogEntries,2);
		Enumeration enumer=measuresMap.keys();
		currentEntries=new ArrayList();
		while(enumer.hasMoreElements()) {
			String key= (String)enumer.nextElement();
			currentEntries.add(key);
			ArrayList msrList = new ArrayList();
			ArrayList entriesal=(ArrayList)measuresMap.get(key);
			// A key with no entries reports 0 and adds nothing to count.
			if(entriesal==null || entriesal.size()==0) {
				msrList.add(new Double(0.0));
			}
			else {
				int msgCount=entriesal.size();
				count+=msgCount;
				msrList.add(new Double(msgCount));
			}
			addNewMeasure(key, msrList);
		}
		missingEntries=new ArrayList();
		if(currentEntries!=null && currentEntries.size()!=0) {
			// On the first run with keys, allEntries becomes this run's list itself.
			if(allEntries==null || allEntries.size()==0) {
				allEntries=currentEntries;
			}
			else {
				for(int x=0;x<allEntries.size();x++) {
					String allApp=(String)allEntries.get(x);
					if(!currentEntries.contains(allApp)) {
						missingEntries.add(allApp);
					}
				}
				for(int x=0;x<currentEntries.size();x++) {
					String currApp=(String)currentEntries.get(x);
					if(!allEntries.contains(currApp)) {
						allEntries.add(currApp);	
					}
				}
			}
		}
		else {
			// With no keys this run, every remembered key is reported missing. For example, with
			// allEntries [A,B], a run with only A reports B as 0, and an empty run reports both as
			// 0.
			missingEntries=allEntries;
		}

		for(int y=0;y<missingEntries.size();y++) {
			String mapp=(String)missingEntries.get(y);
			ArrayList msrListal = new ArrayList();
			msrListal.add(new Double(0.0));
			addNewMeasure(mapp, msrListal);
		}
		ArrayList totalList = new ArrayList();
		totalList.add(new Double(count));
		// Total sums the per-key counts, so A=3 and B=2 give 5; missing keys add 0.
		addNewMeasure("Total", totalList);
	}
	/**
	 * Returns the map from the latest computeMeasures, or null before the first run or when dd is
	 * false.
	 */
	public Hashtable getDDContents() {
		if(dd) {
			return measuresMap;
		}
		else {
			return null;
		}
	}
}
