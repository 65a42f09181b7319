/*
 * Collects lines newly appended to one or more syslog files and groups them for subclasses that
 * count them per host or per program. The constructor parses the file list and the include and
 * exclude patterns. computeNow, throttled per targetHost, runs processLogFile, which compares each
 * file's size and time with the last recorded pair and gathers new non-empty lines into a static
 * list shared by every instance. Subclasses copy that list through getNewLines and pass it to
 * getMatchedLines, which filters it per include pattern or, for an "all" pattern, groups it with
 * parseLines.
 */
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SysLogBase extends GenericTest {	
    /**
     * Static lock shared by every instance: computeNow holds it while rewriting newLines, and
     * getNewLines takes it to copy them, so a reader never sees a half-filled list.
     */
    private static String syncFlag = new String("syslog");
	/**
	 * Maps targetHost to the clock time of its last processLogFile run; being static, instances
	 * for the same host share one throttle.
	 */
	private static Hashtable htLastTime = new Hashtable();
	/**
	 * Lines gathered by the latest processLogFile run, shared across instances and cleared at the
	 * start of each run.
	 */
	private static ArrayList newLines;
	final public int BASED_ON_IP = 1;
	final public int BASED_ON_PROGRAM = 2;
	final public int NONE = 1;
	private String tempSysLogFile;
    private String fileName = "";
	private String includePatterns;
	private String excludePatterns;
	private String sysLogFile;
	private String displayName;
	private Hashtable includePatternsHash;
	private ArrayList excludePatternsArr;
	private boolean rotatingFile = false;
	private boolean firstTime = true;
	public boolean dd = false; //Flag which decides dd data uploading
	
	private long lastModifiedTime;
	private long lastModifiedSize;
	private long modifiedTime;
	private long modifiedSize;
	private File sysFile;
	
	private ArrayList sysLogList = new ArrayList();
	private ArrayList tempSysLogList = new ArrayList();
	
	/**
	 * Keyed by the File actually read; File equality is by path, so a pair recorded for a path is
	 * reused on later runs.
	 */
	private Hashtable lastModifiedTimeHash = new Hashtable();
	private Hashtable lastModifiedSizeHash = new Hashtable();

	public SysLogBase(String[] args) {
		super(args);
		sysLogFile = getValueForParam("syslogfile");
		// syslogfile is a comma-separated list; each path goes into both lists in the same order,
		// and sysLogFile is left holding the last one.
		StringTokenizer str = new StringTokenizer(sysLogFile,",");
		while(str.hasMoreTokens()){
			sysLogFile = str.nextToken();
			sysLogList.add(sysLogFile);
			tempSysLogList.add(sysLogFile);
		}
		
		includePatterns = getValueForParam("includePatterns");
		// An empty include setting becomes all:all, which getMatchedLines treats as "group every
		// line".
		if(includePatterns == null || includePatterns.length()==0){
			includePatterns = new String("all:all");
		}
		
		excludePatterns = getValueForParam("excludePatterns");
		// A none entry makes isExcludeLine stop scanning and keep the line.
		if(excludePatterns == null || excludePatterns.length()==0){
			excludePatterns = new String("none");
		}
		
		String flag = getValueForParam("rotatingFile");
		// Only true or yes, in any case, turn on rotating mode; any other value, including a
		// missing one, leaves it off.
		if("true".equalsIgnoreCase(flag) || "yes".equalsIgnoreCase(flag)){
			rotatingFile = true;
		}else{
			rotatingFile = false;
		}
		
		includePatternsHash = splitIncludePatterns(includePatterns);
		excludePatternsArr = splitExcludePatterns(excludePatterns);
		
		isDynamicInfoTest = true;
	    
		firstTime = true;
	}

	/**
	 * Turns "key:value,key:value" into a map. Entries that do not split into exactly two
	 * colon-separated tokens are dropped, and a repeated key keeps its last value; for example
	 * "hostA:error,x:y:z,hostA:fail" gives {hostA=fail}.
	 */
	private Hashtable splitIncludePatterns(String patterns) {
		Hashtable patternsHash = new Hashtable();
		StringTokenizer str = null;
		StringTokenizer strOfPatterns = new StringTokenizer(patterns,",");
		int tokens = strOfPatterns.countTokens();		
		for(int i = 0;i<tokens;i++){
			String time = strOfPatterns.nextToken();
			StringTokenizer innerToks = new StringTokenizer(time,":");
			if(innerToks.countTokens()==2){
				patternsHash.put(innerToks.nextToken(),innerToks.nextToken());
			}
		}
		return patternsHash;
	}

	private ArrayList splitExcludePatterns(String patterns) {
		ArrayList patternsArr = new ArrayList();
		StringTokenizer str = null;
		StringTokenizer strOfPatterns = new StringTokenizer(patterns,",");
		int tokens = strOfPatterns.countTokens();
		for(int i = 0;i<tokens;i++){
			String time = strOfPatterns.nextToken();
			patternsArr.add(time);
		}				
		return patternsArr;
	}
	
	private boolean checkSysLogFileExists(String sysLogFile) {
		File f = new File(sysLogFile);
		if(f.exists()){
			return true;
	    }else{
	    	return false;
	    }
	}
	
	private boolean isDirectory(String fileName){
		File f = new File(fileName);
		if(f.isDirectory()){
			return true;		    
		}
		return false;
	}

	/**
	 * Runs processLogFile at most about once per measurePeriod for each targetHost: with
	 * measurePeriod 60000 and the last run 55000 ms ago, 55000 ≥ 54000 so it runs; at 50000 it
	 * does not. A host with no entry starts from 0, so its first call runs.
	 */
	public void computeNow(){
		Long l = null;
		synchronized(syncFlag) {
			long thisTime = System.currentTimeMillis();
			try {
				l = (Long)htLastTime.get(targetHost);
			} catch (Exception e) {
				e.printStackTrace();
			}
			long lastTime = 0;

			if(l != null) {
				lastTime = l.longValue();
			}
			if(((thisTime - lastTime) >= (0.9 * measurePeriod))) {
				//if the currentTime-lastUpdatedTime for this host is >= 90% of the measurePeriod
				htLastTime.put(targetHost,new Long(thisTime));
				processLogFile();
			}
		}
	}

	// service method to take care of rotating log files
	private void processLogFile(){

		// Clearing rather than replacing keeps the one static list; lines from the previous run
		// are gone even if no file changed.
		if(newLines == null){
			newLines = new ArrayList();
		}else{
			newLines.clear();
		}
		String str = "";
		ArrayList fileLineArr = new ArrayList();
		for(int i=0;i<sysLogList.size();i++){			
			sysLogFile = (String)sysLogList.get(i);
			tempSysLogFile = (String)tempSysLogList.get(i);
			if(!rotatingFile){
				displayName = sysLogFile;
				sysFile = new File(displayName);
				if(!checkSysLogFileExists(sysLogFile)){
					continue;
				}
			}else{
				int sysLen = 0;
				String fileFilterString = "";
				// A directory alone gives no name to filter on, so it is logged and skipped.
				if(isDirectory(sysLogFile)){
					sysLogFile = sysLogFile;
					logToErrorFile("ERROR",entity,"File name is not provided in the configuration page.Only the directory is given");
					continue;
				}else{
					sysFile = new File(sysLogFile);
					String sysLogDir = sysFile.getParent();
					// The name filter is the text after the last / or, failing that, the last \\;
					// with neither, fileName keeps the value it held before.
					sysLen = tempSysLogFile.lastIndexOf("/");
					if(sysLen==-1){
						sysLen = tempSysLogFile.lastIndexOf("\\");
					}

					if(sysLen!=-1){							
						fileFilterString = tempSysLogFile.substring(0,sysLen);
						fileName = tempSysLogFile.substring(sysLen+1,tempSysLogFile.length());
					}
					sysFile = new File(sysLogDir);
					File f = null;
					String[] allFiles = sysFile.list();
					if(allFiles == null){
						continue;
					}
					long maxValue = 0l;
					long tempValue = 0l;
					for(int m=0;m<allFiles.length;m++){
						//Pick the most recently modified file whose path contains the configured file name
						allFiles[m] = sysLogDir + "/"+allFiles[m];
						if(allFiles[m].indexOf(fileName)>=0){
							f = new File(allFiles[m]);
							tempValue = f.lastModified();
							// Strict > keeps the first entry in listing order on equal times. If
							// nothing matches, sysFile stays the directory and displayName keeps
							// its earlier value.
							if(tempValue > maxValue){
								maxValue = tempValue;
								sysFile = f;
								displayName = allFiles[m];
							}
						}
					}
				}
			}

			// The first pass only records time and size for each file, so lines already in the
			// file are never reported. firstTime is cleared at the end of that pass.
			if(firstTime){
				lastModifiedTime = sysFile.lastModified();
				lastModifiedSize = sysFile.length();
				lastModifiedTimeHash.put(sysFile,new Long(lastModifiedTime));
				lastModifiedSizeHash.put(sysFile,new Long(lastModifiedSize));
			}else{ 
				modifiedTime = sysFile.lastModified();						
				modifiedSize = sysFile.length();
				// A File with no recorded pair, such as a newly rotated one, takes its current
				// values as baseline, so it is read only from its next growth on.
				Long lastTimeObj = (Long)lastModifiedTimeHash.get(sysFile);
				Long lastSizeObj = (Long)lastModifiedSizeHash.get(sysFile);
				lastModifiedTime = (lastTimeObj == null) ? modifiedTime : lastTimeObj.longValue();
				lastModifiedSize = (lastSizeObj == null) ? modifiedSize : lastSizeObj.longValue();
				// New data needs a larger size and a time not older than recorded: stored 1000
				// bytes and now 1500 reads lines, passing 1000 to LogFileReader; now 800, as after
				// truncation, reads nothing and stores 800 as the new baseline.
				if(modifiedTime >= lastModifiedTime && modifiedSize > lastModifiedSize){
					LogFileReader lr = null;
					try{
						lr = new LogFileReader(displayName,lastModifiedSize);
						fileLineArr = lr.readAllLines();
						for(int j=0;j<fileLineArr.size();j++){
							str = (String)fileLineArr.get(j);
							if(str !=null && str.length()!=0){
								newLines.add(str);							
							}
						}
						lastModifiedTime = modifiedTime;
						lastModifiedSize = modifiedSize;
						lastModifiedTimeHash.put(sysFile,new Long(lastModifiedTime));
						lastModifiedSizeHash.put(sysFile,new Long(lastModifiedSize));
					}catch(Exception ex){
						ex.printStackTrace();
						// The baseline still advances on failure, so lines that could not be read
						// are not tried again.
						lastModifiedTime = modifiedTime;
						lastModifiedSize = modifiedSize;
						lastModifiedTimeHash.put(sysFile,new Long(lastModifiedTime));
						lastModifiedSizeHash.put(sysFile,new Long(lastModifiedSize));
					}
				}else{ //File content has no new lines
					lastModifiedTime = modifiedTime;
					lastModifiedSize = modifiedSize;
					lastModifiedTimeHash.put(sysFile,new Long(lastModifiedTime));
					lastModifiedSizeHash.put(sysFile,new Long(lastModifiedSize));
				}
			}
		}
		// Cleared after the loop even if every file was skipped, so a file that appears later is
		// baselined through the null-entry path instead.
		firstTime = false;
	}

	/**
	 * Returns a fresh copy so callers can work on it while the next computeNow clears the shared
	 * list; an empty list when nothing was gathered.
	 */
	protected static synchronized ArrayList getNewLines(){
		ArrayList allNewLinesCopy = new ArrayList();
		synchronized(syncFlag) {
			if(newLines == null || newLines.size() == 0) return allNewLinesCopy;
			int linesInArrayList = newLines.size();
			for(int i = 0; i < linesInArrayList; i++) {
				allNewLinesCopy.add(newLines.get(i));
			}
		}
		return allNewLinesCopy;
	}
	
	/**
	 * If any include key or value is all (any case), the result is replaced by the parseLines
	 * grouping of every non-excluded line and the scan stops, discarding entries built earlier.
	 * Otherwise each key maps to the lines that match its value and are not excluded.
	 */
	protected Hashtable getMatchedLines(ArrayList newLines,int type){		
		Hashtable finalResult = new Hashtable();		
		if(newLines==null || newLines.size()==0)	return finalResult;
		Enumeration patternsEnum = includePatternsHash.keys();
		while(patternsEnum.hasMoreElements()){
			String patternIPOrProg = (String)patternsEnum.nextElement();
			String pattern = (String)includePatternsHash.get(patternIPOrProg);
			if(patternIPOrProg.equalsIgnoreCase("all") || 
					pattern.equalsIgnoreCase("all")){
				finalResult = parseLines(newLines,type);			
				break;
			}
			ArrayList linesMatched = isLineMatched(newLines,pattern,excludePatternsArr);
			finalResult.put(patternIPOrProg,linesMatched);
		}
		return finalResult;
	}
	
	/**
	 * Keeps non-excluded lines of at least four whitespace tokens: three time fields, the host,
	 * then the message. For "d1 d2 t1 hostA sshd[42]: ok" the message is "sshd: ok", the program
	 * "sshd", and "d1 d2 t1~hostA~sshd: ok" is filed under hostA or sshd according to type; other
	 * type values file nothing.
	 */
	private Hashtable parseLines(ArrayList linesArr,int type) {
		Hashtable hash = new Hashtable();
		int len = linesArr.size();
		ArrayList arr = null;
		String day = "";
		String hour = "";
		String time = "";
		String line = "";
		StringTokenizer st = null;
		String relatedIP = "";
		String procName = "";
		String messageStr = "";
		// An exception anywhere ends the loop; the groups built so far are still returned.
		try{
			for(int i=0;i<len;i++){
				messageStr = "";
				line = (String)linesArr.get(i);							
				if(isExcludeLine(excludePatternsArr,line)){
					 continue;
				}
				st = new StringTokenizer(line);
				int numOfToks = st.countTokens();
				if(numOfToks < 4){
					continue;
				}
				day = st.nextToken();
				hour = st.nextToken();
				time = st.nextToken();
				relatedIP = st.nextToken();
				for(int j = 4;j < numOfToks;j++){
					if(messageStr.length()==0){
						messageStr = st.nextToken();
						int index1 = messageStr.indexOf("[");
						int index2 = messageStr.lastIndexOf("]");
						if(index1!=-1 && index2!=-1){
							String tempStr = messageStr.substring(0,index1);
							tempStr = tempStr + messageStr.substring(index2+1);
							messageStr = tempStr;
						}
					}else{
						messageStr = messageStr + " " + st.nextToken();
					}
				}
				// A message with no ':' is dropped because the program name is the text before the
				// first ':'.
				if(messageStr.startsWith("above message repeats") ||
						messageStr.length()==0|| messageStr.indexOf(":")<0){
					continue;
				}
				StringTokenizer str = new StringTokenizer(messageStr,":");
				procName = str.nextToken();				
				line = day + " " + hour + " " + time +"~"+ relatedIP +
				"~" + messageStr;
				if(type == BASED_ON_IP){
					arr = (ArrayList)hash.get(relatedIP);
					if(arr == null){
						arr = new ArrayList();
					}
					arr.add(line);
					hash.put(relatedIP,arr);
				}else if(type == BASED_ON_PROGRAM){
					arr = (ArrayList)hash.get(procName);
					if(arr == null){
						arr = new ArrayList();
					}
					arr.add(line);
					hash.put(procName,arr);
				}
			}
		}catch(Exception ex){
		}
		return hash;
	}	

	/**
	 * Patterns are checked in order: reaching none stops the scan and keeps the line, so patterns
	 * after it have no effect; the first isMatch hit excludes the line.
	 */
	private boolean isExcludeLine(ArrayList excludePatternsArr,String line) {
		boolean isExclude = false;
		int len = excludePatternsArr.size();
		String patrn = "";
		for(int i=0;i<len;i++){
			patrn = (String)excludePatternsArr.get(i);
			if(patrn.equalsIgnoreCase("none") || patrn.equalsIgnoreCase("none")){
				isExclude = false;
				break;
			}
			if(isMatch(line,patrn)){
				isExclude = true;
				break;
			}
		}
		return isExclude;
	}
	
	private boolean isIncludeLine(String line,String pattern) {
		boolean isInclude = false;		
		if(isMatch(line,pattern)){
			isInclude = true;
		}
		return isInclude;
	}

	private ArrayList isLineMatched(ArrayList newLines,String pattern,ArrayList excludePatternsArr) {
		ArrayList list = new ArrayList();
		if(newLines == null || newLines.size()==0) return list;
		int len = newLines.size();
		String day = "";
		String line = "";
		for(int i=0;i<len;i++){
			line = (String)newLines.get(i);
			if(!isExcludeLine(excludePatternsArr,line)){
				if(isIncludeLine(line,pattern)){
					list.add(line);
				}
			}
		}
		return list;
	}
 	
	/**
	 * Calls computeMeasures every 15 seconds forever with a fresh table, ignoring any exception.
	 */
	public static void main(String[] args) {
		SysLogBase sysBase =  new SysLogBase(args);
		while(true){
			try{
				Hashtable stats = new Hashtable();
				sysBase.computeMeasures(stats);
				Thread.sleep(15*1000);
			}catch(Exception ex){}
		}	
	}
}
