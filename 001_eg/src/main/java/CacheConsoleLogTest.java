/*
 * Watches one console log per configured instance and counts the newly read error lines by
 * severity. The constructor turns the instanceDirectory parameter into instanceParams, which maps
 * an instance name to a directory. computeMeasures walks those entries, and getInstanceList reads
 * the log through LogFileReader, starting from the size remembered in htOldSize. It sorts each
 * qualifying line into that instance's error, severe or fatal list. The first computeMeasures call
 * only records sizes and reports nothing. The lists keep growing across calls until freeTest
 * clears them, and CacheConsoleLogTest_DD reads the same maps to upload the message text.
 */
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CacheConsoleLogTest extends GenericTest{
	
	private boolean firstTime = true;
	/**
	 * Scratch value for the instance being processed; after each getInstanceList call it holds
	 * that instance's current log length.
	 */
	public long oldSize = -1;
	private String deLimit = ":";
	private static int numMeasures = 3;
	/**
	 * Instance name to the log length (Long) seen on the previous run, or -1 when the log file was
	 * absent.
	 */
	Hashtable htOldSize = new Hashtable();
	
	/**
	 * Per-instance lists of message text, one map per severity; they are filled by
	 * getInstanceList, emptied only by freeTest, and read directly by CacheConsoleLogTest_DD.
	 */
	Hashtable htErrorLog = new Hashtable();
	Hashtable htSevereErrorLog = new Hashtable();
	Hashtable htFatalErrorLog = new Hashtable();
	
	private Hashtable instanceParams = new Hashtable();
	
	public CacheConsoleLogTest(String args[]){

		super(args);
		String timePeriodValue = getValueForParam("instanceDirectory");
		if(timePeriodValue == null || timePeriodValue.equals("")){
			logToErrorFile("ERROR","ConsoleLogTest","Cache installed Directory is not configured");
		}
		else{
			// Entries are comma separated as name:dir, split at the first colon found from
			// position 1 onward, so "inst1:D:\\db" gives key "inst1" and value "D:\\db" with the
			// drive colon kept; an entry without such a colon is skipped.
			StringTokenizer tok = new StringTokenizer(timePeriodValue,",");
			while (tok.hasMoreTokens()) {
				String s1 = tok.nextToken();
				int index = s1.indexOf(deLimit, 1);
				if(index < 0){
					continue;
				}
				String key = s1.substring(0, index);
				String val = s1.substring(index+1);
				instanceParams.put(key,val);
			}
			// The measure count is set only when instances were configured.
			setMeasureCount(numMeasures);
		}
	}

	public void computeMeasures(Hashtable allParams) {

		Enumeration instances = instanceParams.keys();
		while(instances.hasMoreElements()){
			ArrayList values = null;			
			Object errs =null;
			String instance = (String)instances.nextElement();			
			String instanceDir	= (String)instanceParams.get(instance);
			if(instanceDir == null || instanceDir.length() == 0)
				continue;
			// A null result (missing log or the baseline pass) produces no measure for this
			// instance on this run.
			values = getInstanceList(instance,instanceDir);
			if(values == null)
				continue;
			addNewMeasure(instance,values);
		}		

		// Cleared only after the loop, so every instance gets its own baseline pass on the first
		// call.
		firstTime = false;
	}

	public void freeTest(){
		htErrorLog.clear();
		htSevereErrorLog.clear();
		htFatalErrorLog.clear();
	}

	private ArrayList getInstanceList(String instance, String instanceDir){

		long currSize = -1;
		String log = "Mgr\\cconsole.log";
		// Builds instanceDir\Mgr\cconsole.log with backslash separators.
		String logsrv = instanceDir+"\\"+log;

		File f = new File(logsrv);
		if(!f.exists()){
			if(htOldSize == null){
				htOldSize = new Hashtable();
			}
			// A missing log resets the stored size to -1, so its next read starts from that value.
			htOldSize.put(instance,new Long(currSize));			
			return null;
		}
		f.lastModified();
		currSize = f.length();

		Long oslong = (Long)htOldSize.get(instance);
		if(oslong == null){
			oldSize = -1;
		}
		else{
			oldSize = oslong.longValue();
		}
		ArrayList completeList = getNewContents(logsrv,oldSize);
		// The current length becomes the starting point for the next run's read.
		this.oldSize = currSize;

		htOldSize.put(instance,new Long(oldSize));

		// The first run only stores the baseline size, and its lines are not counted.
		if(firstTime){
			
			return null;
		}
		

		int erroffset = completeList.size();
		ArrayList NewErrors = null;
		ArrayList NewSevereErrors = null;
		ArrayList NewFatalErrors = null;
		
		NewErrors = (ArrayList)htErrorLog.get(instance);
		if(NewErrors == null){
			NewErrors = new ArrayList();
			htErrorLog.put(instance,NewErrors);
		}

		NewSevereErrors = (ArrayList)htSevereErrorLog.get(instance);
		if(NewSevereErrors == null){
			NewSevereErrors = new ArrayList();
			htSevereErrorLog.put(instance,NewSevereErrors);
		}

		NewFatalErrors = (ArrayList)htFatalErrorLog.get(instance);
		if(NewFatalErrors == null){
			NewFatalErrors = new ArrayList();
			htFatalErrorLog.put(instance,NewFatalErrors);
		}

		// Starts at index 1, so the first entry returned by the reader is never examined.
		for(int k = 1; k < erroffset; k++){
			int colon = 0;
			String line = (String)completeList.get(k);
			int l = line.indexOf(")");
			// A line is considered only if its first ")" sits at index 25 or later; a line with no
			// ")" gives -1 and is also skipped.
			if(l<25){
				continue;
			}
			else{				
				// the severity level follows the closing parenthesis
				String tempstr = line.substring(l+1).trim();
				// Example: text after ")" of "2 Disk full" matches the "2 " test and "Disk full"
				// goes to the severe list; "1" and "3" check only the first character, while "2"
				// must be followed by a space.
				if(tempstr.startsWith("1")){
					tempstr = tempstr.substring(tempstr.indexOf(" ")+1);
					NewErrors.add(tempstr);
				}
				if(tempstr.startsWith("2 ")){
					tempstr = tempstr.substring(tempstr.indexOf(" ")+1);
					NewSevereErrors.add(tempstr);
				}
				if(tempstr.startsWith("3")){
					tempstr = tempstr.substring(tempstr.indexOf(" ")+1);
					NewFatalErrors.add(tempstr);
				}
			}
		}
		// Three values in the order errors, severe, fatal; each is the size of a list accumulated
		// since the last freeTest, not only this run's lines.
		ArrayList measures = new ArrayList();

		double measure;
		measure = NewErrors.size();
		measures.add(new Double(measure));
		measure = NewSevereErrors.size();
		measures.add(new Double(measure));
		measure = NewFatalErrors.size();
		measures.add(new Double(measure));		
		return measures;
	}

	private ArrayList getNewContents(String logsrv,long oldSize){
		try{
			ArrayList newContents = null;
			File f = new File(logsrv);
			if(!f.exists())
				return null;
			LogFileReader lfr = null;
			lfr = new LogFileReader(logsrv,oldSize);
			newContents = lfr.readAllLines();
			return newContents;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	public static void main (String ar[]){

		Hashtable allp = new Hashtable();

		GenericTest g = new CacheConsoleLogTest(ar);
		g.computeMeasures(allp);		
	}
}
