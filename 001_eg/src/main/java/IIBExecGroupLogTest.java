/*
 * Counts search-pattern matches in the newest console.txt of each execution group of an
 * integration broker and reports one count per configured info. On the first computeMeasures call,
 * getExecutionGroupNameAndUUIDs connects to the broker over MQ to map execution group names to
 * UUIDs, and createFileName turns them into directories under
 * workPath/components/<broker>/<uuid>/. Each pass then runs performTestFor per directory: it picks
 * the newest console file, has readAlertFile load only the content added since the previous pass
 * into al_alertFileLines, and has computeErrorCount match those lines against each pattern.
 * holdTimeStamp, holdFileSize and dirFileMap carry file positions between passes, so passes must
 * run in order on one instance.
 */
import com.egurkha.util.LogFileReader;
import com.ibm.broker.config.proxy.BrokerConnectionParameters;
import com.ibm.broker.config.proxy.BrokerProxy;
import com.ibm.broker.config.proxy.ConfigManagerProxyLoggedException;
import com.ibm.broker.config.proxy.ConfigManagerProxyPropertyNotInitializedException;
import com.ibm.broker.config.proxy.ExecutionGroupProxy;
import com.ibm.broker.config.proxy.MQBrokerConnectionParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** Test for IIB Execution Group logs (console.txt of every execution group).
 */
public class IIBExecGroupLogTest extends GenericTest {
	/**
	 * When true, each matched line is removed from al_alertFileLines, so a line counts toward at
	 * most one info in a pass; the uniqueMatch parameter turns this off only with "false" or "no".
	 */
	boolean uniqueMatch=true;
	/**
	 * Set from entity in the constructor and used only to name this test in error messages.
	 */
	private static String thisTest=null;
	/**
	 * One directory per execution group, ending in "/", filled by createFileName; the same
	 * position indexes aliasNames, encodinglist, useUTF8flags and useUTF16flags.
	 */
	ArrayList path=new ArrayList();
	ArrayList fileNames=new ArrayList();
	/**
	 * Execution group name for each path entry; it replaces "console.txt" in the reported info
	 * names.
	 */
	ArrayList aliasNames=new ArrayList();
	/**
	 * Keyed by the full file name as built in readAlertFile; holds the last modification time
	 * seen, and holdFileSize holds the length seen, so the next read starts after content already
	 * counted.
	 */
	Hashtable holdTimeStamp=new Hashtable();
	Hashtable holdFileSize=new Hashtable();
	/**
	 * "true"/"false" per path position from the "|"-separated useUTF8 parameter, padded with
	 * "false" in computeMeasures.
	 */
	ArrayList useUTF8flags=new ArrayList();
	ArrayList useUTF16flags=new ArrayList();
	/**
	 * Per-path encoding names from encodeFormat; "none" means fall back to the UTF flags.
	 */
	ArrayList encodinglist = new ArrayList();
	/**
	 * Entries of the form "before:after", the number of lines kept around a match; one per info,
	 * or a single entry shared by all infos.
	 */
	ArrayList al_prevPostLines=null;  /// prev post lines
	/**
	 * Parallel to al_infos; each entry may hold several alternatives joined by "+".
	 */
	ArrayList al_patterns =null;
	ArrayList al_infos =null;   /// display name
	/**
	 * Filled only when the lines spec contains ":"; each value holds one list of context lines per
	 * match.
	 */
	public Hashtable h_patternsAL =null;   /// info index as key, ArrayList of the matched lines as value
	public boolean rotatingFile = false;
	/**
	 * Maps each execution group directory to the console file chosen on the previous pass; a
	 * different choice on this pass means the log was switched.
	 */
	public Hashtable dirFileMap = new Hashtable();
	/**
	 * Lines read during the current pass: readAlertFile replaces it, performTestFor may put the
	 * old file's tail in front, and computeErrorCount and isMatch shrink it when uniqueMatch is
	 * on.
	 */
	ArrayList al_alertFileLines = new ArrayList();
	ArrayList excludeList = new ArrayList();
	/**
	 * Becomes false after the first full computeMeasures pass; until then a change of console file
	 * is not treated as a switch.
	 */
	private boolean isFirstTime = true;
	/**
	 * When true, a changed file is read from its start instead of from the last seen length.
	 */
	private boolean overwrittenFile = false;
	private boolean rolloverFile = false;
	private boolean isCaseSensitive=false;
	/**
	 * Result of the latest checkFileAccess in readAlertFile; while set, every count reported by
	 * performTestFor is -1.
	 */
	private boolean errorOccured=false;
    /**
     * Cleared after the first broker lookup completes; because createFileName runs only while it
     * is set, execution groups added later are not picked up by this instance.
     */
    boolean isFirstTimeConnectBroker=true;
	String workPath=null;
	String brokerName=null;
	/**
	 * Starts empty so the first connection in getExecutionGroupNameAndUUIDs is made without a
	 * queue manager name; that call then stores the broker's own queue manager name here.
	 */
	String qManagerName="";
	String tempEncodeFormats=null;
    /**
     * Drops the match details and lines of the previous pass; computeMeasures also rebuilds
     * h_patternsAL at the start of each pass.
     */
    public void freeTest() {
		h_patternsAL =new Hashtable();
		al_alertFileLines = new ArrayList();
    }
    /**
     * Reads and splits every parameter once; the directory list is not built here but on the first
     * computeMeasures call, because it needs a broker connection.
     */
    public IIBExecGroupLogTest(String[] args) {
    	super(args);
    	setMeasureCount(1);
    	thisTest=entity;
    	String excludePatterns=null;
    	String s_searchPaterns=null;
    	String s_prevPostLines=null;
    	isDynamicInfoTest=true;
    	System.out.println("This is " +entity+" Constructor  :");
    	/// Get the Work Path Directory
    	workPath=getValueForParam("workPath");
    	// A missing or non-directory workPath only prints a message; construction continues.
    	if(workPath ==null ||workPath.trim().length()==0){
    		System.out.println("Work Path is not defined test will not proceed");
    	}
    	File wPFile =new File (workPath);
    	if(!wPFile.isDirectory()){
    		System.out.println("Work Path is not  valid directory  ");
    		System.out.println("Please check  with mqsireportbroker <Borker_name> command in MQSI installed dir");
    	}
    	// Backslashes become slashes so later joins with "/" are consistent, e.g. "C:\work\dir"
    	// becomes "C:/work/dir".
    	workPath=findAndReplaceString(workPath,"\\","/");
    	/// parmeter for searchparternes
    	s_searchPaterns=getValueForParam("searchPattern");
    	String tempUseUTF8Flags ="";
    	tempUseUTF8Flags =getValueForParam("useUTF8");  
    	String p1 = new String(tempUseUTF8Flags.trim());
    	// Each "|"-separated flag belongs to the path at the same position, e.g. "true|false"
    	// selects UTF-8 for the first path only, unless encodeFormat names an encoding for it.
    	StringTokenizer st1 = new StringTokenizer(p1,"|");
    	while(st1.hasMoreTokens()) {
    	    String x = st1.nextToken().trim();
    	    useUTF8flags.add(x);
    	 }
    	String tempUseUTF16Flags ="";
    	tempUseUTF16Flags =getValueForParam("useUTF16");
    	String p2 = new String(tempUseUTF16Flags.trim());
    	StringTokenizer st2 = new StringTokenizer(p2,"|");
    	while(st2.hasMoreTokens()) {
    	    String x = st2.nextToken().trim();
    	    useUTF16flags.add(x);
    	 }
    	/// parmeter for the NEW parameter encodeFormat.. giving the encode flag.. if present
    	tempEncodeFormats =getValueForParam("encodeFormat");
    	// Split on "|" like the UTF flags; an entry other than "none" takes priority over both
    	// flags for its path.
    	String p3 = new String(tempEncodeFormats.trim());
    	StringTokenizer st3 = new StringTokenizer(p3,"|");
    	while(st3.hasMoreTokens()) {
    	    String x = st3.nextToken().trim();
    	    encodinglist.add(x);
    	 }
    	///// Parameter for unique match
    	String strUniqueMatch;
    	strUniqueMatch =getValueForParam("uniqueMatch");  
    	// Any other value, including an empty one, keeps uniqueMatch true.
    	if(strUniqueMatch.equalsIgnoreCase("false")||strUniqueMatch.equalsIgnoreCase("no")){
    		uniqueMatch=false;
    	}
    	/// String for exclude Pattern
    	excludePatterns=getValueForParam("excludePattern");
    	/// check if none specified
    	if(excludePatterns!=null&&excludePatterns.equalsIgnoreCase("none")) {
    		excludePatterns=null;
    	}
    	s_prevPostLines=getValueForParam("lines");
    	/// to check if rotating file or not
		String strRotatingFile=getValueForParam("rotatingFile");
		// Only the exact lower-case values "true", "yes" or "y" enable this; unlike uniqueMatch,
		// the comparison is case-sensitive.
		if(strRotatingFile.equals("true") || strRotatingFile.equals("yes") || strRotatingFile.equals("y")){
			rotatingFile = true;
		}
		else {
			rotatingFile = false;
		}

        String strOverwrittenFile = getValueForParam("overwrittenFile"); 
		// Both overwrittenFile and rolloverFile default to true: anything but "false" or "no", in
		// any case, enables them.
		if(strOverwrittenFile.equalsIgnoreCase("false")||strOverwrittenFile.equalsIgnoreCase("no")){
			overwrittenFile = false;
		}
		else {
			overwrittenFile = true;
		}

        String strRolloverFile = getValueForParam("rolloverFile"); 

		if (strRolloverFile.equalsIgnoreCase("false")||strRolloverFile.equalsIgnoreCase("no")){
			rolloverFile = false;
		}
		else {
			rolloverFile = true;
		}

        String strCaseSensitive = getValueForParam("caseSensitive");   
		// Same exact-value rule as rotatingFile; when true, isMatch uses the three-argument
		// comparison that takes case into account.
		if(strCaseSensitive.equals("true") || strCaseSensitive.equals("yes") || strCaseSensitive.equals("y")){
			isCaseSensitive = true;
		}
		else {
			isCaseSensitive = false;
		}
		excludeList =new ArrayList();
		if(excludePatterns!=null) {
			// Exclusions are "|"-separated and trimmed; a line matching any of them is skipped
			// before the search patterns are tried.
			StringTokenizer st_temp2=new StringTokenizer(excludePatterns,"|");
	    	int i_countTokens=st_temp2.countTokens();
	    	for(int i=0;i<i_countTokens;i++) {
	    		String s_temp=(st_temp2.nextToken()).trim();
	    		excludeList.add(s_temp);
	    	}
		}
    	System.out.println("s_searchPaterns  :"+s_searchPaterns);
    	if(s_searchPaterns!=null) {		
    		al_prevPostLines=new ArrayList();
    		int i_countTokens=0;
    		StringTokenizer st_temp1=null;
    		// With no lines parameter a single "0:0" entry is used: no context lines, but match
    		// details are still stored in h_patternsAL.
    		if((s_prevPostLines==null)||(s_prevPostLines.trim().length()==0)) {
    			al_prevPostLines.add("0:0");
    		}
    		else {
				// E.g. "2:3|0:0" gives two entries; tokens are kept untrimmed.
				st_temp1=new StringTokenizer(s_prevPostLines,"|");
				i_countTokens=st_temp1.countTokens();
				for(int i=0;i<i_countTokens;i++) {
					al_prevPostLines.add(st_temp1.nextToken());
				}
    		}
    		al_patterns=new ArrayList();
    		al_infos = new ArrayList();
    		// searchPattern holds ","-separated "info:pattern" pairs split at the first ":", e.g.
    		// "Errors:BIP2628+BIP2230,Warnings:WARN" gives infos [Errors, Warnings] and patterns
    		// [BIP2628+BIP2230, WARN]; an entry without ":" is dropped.
    		StringTokenizer st_temp2=new StringTokenizer(s_searchPaterns,",");
    		i_countTokens=st_temp2.countTokens();
    		for(int i=0;i<i_countTokens;i++) {
    			String s_temp=(st_temp2.nextToken()).trim();
				int ind=s_temp.indexOf(":");
				if(ind>-1) {
					al_infos.add(s_temp.substring(0,ind));
					al_patterns.add(s_temp.substring(ind+1));
				}
    		}
    		System.out.println("al_infos ===============> "+al_infos);
    		System.out.println("al_patterns ===============> "+al_patterns);
    	}
		setExecTimeBasedOnEndTime = true;
    }
    /**
     * Runs a pass every 30 seconds; an exception in one pass is printed and the loop goes on.
     */
    public static void main(String[] args) {
    	IIBExecGroupLogTest t=new IIBExecGroupLogTest(args);
       while(true) {
            try {
            	t.computeMeasures(new Hashtable());
            } catch(Exception ex) {
            	ex.printStackTrace();
            }
            try {
                Thread.sleep(30000);
            } catch (Exception e) { }
       }

   }

    /**
     * One pass: resolve the directories once, then call performTestFor once per directory, each
     * reporting one measure per applicable info.
     */
    public void computeMeasures(Hashtable parameters) {
    	System.out.println("Execute test of "+entity);
        if (isFirstTimeConnectBroker){
            createFileName();
            // Set only after createFileName returns, so a pass that throws during the broker
            // lookup retries it on the next call.
            isFirstTimeConnectBroker=false;
            System.out.println(entity+":"+reportingName+"  First time brokerName   :" + brokerName);
            System.out.println(entity+":"+reportingName+"  First time qManagerName   :" + qManagerName);
		}
        System.out.println(entity+":"+reportingName+"   brokerName   :" + brokerName);
        System.out.println(entity+":"+reportingName+"   qManagerName   :" + qManagerName);
		System.out.println(entity +" PATH " + path);
		System.out.println(entity +" Alias " + aliasNames);
		// Without patterns, errorMsg is set and nothing is reported.
		if(al_patterns==null||al_patterns.size()==0) {
			errorMsg="Search pattern not specified in "+thisTest;
			System.out.println("Error message in side computeMeasures() "+errorMsg);
			return;
		}	
		if(path==null||path.size()==0) {
			System.out.println(entity +" Path in side computeMeasures() is null or zero ");
			return;
		}
		int v=path.size();
		// Recreated each pass so the stored details reflect only this pass's matches.
		h_patternsAL=new Hashtable();
		// pad the per-path encoding lists with defaults so there is one entry per path
		if(path!=null&&encodinglist!=null&&path.size()>encodinglist.size() ){
			// E.g. three paths and encodeFormat "UTF-8" give ["UTF-8", "none", "none"].
			int missing = path.size()-encodinglist.size();
			for(int i = 0; i < missing; i++){
				encodinglist.add("none");
			}
		}
		if(path!=null&&useUTF8flags!=null&&path.size()>useUTF8flags.size()){
			int missing = path.size()-useUTF8flags.size();
			for(int i = 0; i < missing; i++){
				useUTF8flags.add("false");
			}
		}
		if(path!=null&&useUTF16flags!=null&&path.size()>useUTF16flags.size()){
			int missing = path.size()-useUTF16flags.size();
			for(int i = 0; i < missing; i++){
				useUTF16flags.add("false");
			}
		}
		for(int i=0;i<v;i++){
			String tpath = (String)path.get(i);
    		String code = (String)encodinglist.get(i);
    		if(code ==null||code.equalsIgnoreCase("none")) { /// no encodeFormat given.. fall back to the utf flags, ignoring the caps..
    			// E.g. encodeFormat "none", useUTF8 "false" and useUTF16 "TRUE" give "UTF-16";
    			// with both flags false, "none" is passed on to readAlertFile.
    			String tmp = (String)useUTF8flags.get(i);
    			if(tmp.equalsIgnoreCase("true")){
    				code = "UTF-8";
    			} else {
    				tmp = (String)useUTF16flags.get(i);
    				if(tmp.equalsIgnoreCase("true")){
    					code = "UTF-16";
    				} else {
    					code= "none";
    				}
    			}
    		}
			// The name passed is always "console.txt"; it becomes the display name that the alias
			// later replaces in the info names.
			performTestFor(tpath,"console.txt",code,(String)aliasNames.get(i));
    		System.out.println("____________________________________________________________________");
    	}
		// Cleared only after every directory has had its first pass, so switch detection in
		// performTestFor starts on the second pass.
		isFirstTime = false;
    }

    
    /// encode is the encoding of the log file, or none
    private void performTestFor(String path,String name,String encode,String alias) {
    	// Reads the new content of the newest console file in path and reports one count per info
    	// that applies to name; a missing path reports nothing, while an unlistable directory or
    	// one without a console file reports zeros.
    	System.out.println(entity + " - PerformTestFor called with path = "+path+" Name = "+name+"endoce="+encode+" alias "+alias);
    	boolean pathIsDir = false;
    	boolean isWildCard = false;
    	String realPath = path;
    	File f = new File(path);
    	// Forgetting the chosen file means that, when the directory reappears, its newest file is
    	// treated as a switch and read from the start.
    	if (!f.exists()){
    		System.out.println(entity + " File not exists "+path);
    		dirFileMap.remove(realPath);
    		return;
    	}
    	else if (f.isDirectory()){
    		pathIsDir = true;
    	}
    	String displayName = name;
    	try {
    		long newTimeStamp = 0;
    		long newFileSize = 0;
    		boolean b_fileRead=false;
    		String[] files = null;
    		File f1 = null;
	    	String absFile = null;
	    	String newfile = null;
	    	// If path is a plain file, b_fileRead stays false and each info is reported as 0, or
	    	// -1 if errorOccured is still set from an earlier read.
	    	if (pathIsDir){
	    		files=f.list();
	    		// list() returns null when the directory cannot be listed.
	    		if(files==null) {
	    			dirFileMap.remove(realPath);
	    			returnDefaults(alias);
	    			return;
	    		}
				boolean found = false;
		    	// Keeps the most recently modified entry whose name ends in console.txt, e.g.
		    	// times 100 and 250 pick the second; on a tie the first one seen stays.
		    	for (int i = 0;i<files.length;i++){
		    		if (isWildCard && !isMatch(files[i],name)){
		    			continue;
		    		}
		    		if (path.endsWith("/")){
		    			absFile =	path+files[i];
		    		}
		    		else {
		    			absFile =	path+"/"+files[i];
		    		}
					System.out.println("abs File name :"+absFile);
		    		if (!absFile.endsWith("console.txt")){
		    			System.out.println ("Continuing..............");
		    			continue;
		    		}
		    		f1 = new File(absFile);
					long t=f1.lastModified();
		    		found = true;
		    		if (t > newTimeStamp){
		    			newTimeStamp = t;
		    			newFileSize = f1.length();
		    	 		newfile = absFile;
						System.out.println("T value : "+t);
						System.out.println("New file size : "+newFileSize);
						System.out.println("New File name  :"+newfile);
		    		}
		    	}  // for
		    	// No console file: report zero for each info.
		    	if (!found){
		    		dirFileMap.remove(realPath);
					returnDefaults(displayName);
					return;
		    	}
		    	else {
	      			System.out.println("NEW FILE is "+newfile+" "+newFileSize);
	      			// oldFile is the previous pass's choice; the map is updated now so the next
	      			// pass compares against this pass's choice.
	      			String oldFile = (String)dirFileMap.get(realPath);
					System.out.println("Old file "+oldFile);
					System.out.println("New file "+newfile);
	            	dirFileMap.put(realPath, newfile);
	            	boolean b_oldFileRead = true;
	            	ArrayList oldFileLines= null;
	            	// A switch is a change of chosen file after the first pass, including the
	            	// first file of a directory whose entry was forgotten.
	            	if (!isFirstTime && ( (oldFile == null && newfile != oldFile) || 
	            			(oldFile != null && newfile == null)|| (oldFile != null && !oldFile.equalsIgnoreCase(newfile))) ){
	            		if (newfile != null){  /* load the hold array for the new File */
	            			File fileObj = new File(newfile);
	            			if (fileObj.exists()) {
	            				String ind = "";
	            				if (!path.endsWith("/")){
	        	        			ind = path + "/" + fileObj.getName();
	        	        		}
	        	        		else {
	        	        			ind = path + fileObj.getName();
	        	        		}
	            				// Zeroed hold values make readAlertFile read the new file from
	            				// offset 0, since any real timestamp is newer than 0.
	            				holdTimeStamp.put(ind, new Long(0));
	            				holdFileSize.put(ind, new Long(0));
	            			}
							System.out.println("HOLD "+holdTimeStamp+" "+holdFileSize);
	            		}
	            		File f2 = null;
	            		// The old file's tail is read first so lines written before the switch are
	            		// still counted; this is skipped when overwrittenFile is set.
	            		if (oldFile != null){ // read the file 
							f2 = new File(oldFile);
	            			if (f2.exists() && !overwrittenFile){ // not an overwritten file
	            				long t=f2.lastModified();
	            				long l = f2.length();
	            				b_oldFileRead = readAlertFile(t,l,path,f2.getName(),encode);
	            				if (b_oldFileRead){
	            					// Keeps a reference to this list because the next
	            					// readAlertFile call replaces al_alertFileLines with a new
	            					// one.
	            					oldFileLines = al_alertFileLines;
	            				}
	            			}
		        			String ind = path + "/" + f2.getName();
		        			holdTimeStamp.remove(ind);
		        			holdFileSize.remove(ind);
	            		}
		            }
		    		// The newest file is read from its last seen length unless the hold values
		    		// were zeroed above.
		    		if(newfile!=null) {  /// Read the newest file
						System.out.println("To readAlertFile "+newfile);
						File fileObj = new File(newfile);
		    			if (fileObj.exists()){
			            	b_fileRead = readAlertFile(newTimeStamp,newFileSize,path,fileObj.getName(),encode);
		    			}
					}
					/* collate results from old and new files */
					if (oldFileLines!= null && oldFileLines.size()>0){
	            		for (int i=0;i< al_alertFileLines.size();i++){
	            			oldFileLines.add((String)al_alertFileLines.get(i));
	            		}
	            		al_alertFileLines = oldFileLines ;
	            		b_fileRead = true;
	            	}
		        }
	    	}
			ArrayList measureArrayList = new ArrayList();
	    	for (int i=0;i<al_infos.size();i++) {
	    		boolean isDD = false;
	    		String s_tempDisplayName;
	    		String sTempInfo=(String)al_infos.get(i);
	    		// @ symbol presence checks..
	    		if (sTempInfo.indexOf("@")!= -1){
	    			s_tempDisplayName=sTempInfo.substring(0,sTempInfo.indexOf("@"));
	    			if(!s_tempDisplayName.equalsIgnoreCase(displayName)) {
	    				continue;	
	    			}
	    		}
				ArrayList al_temp=null;
				// With one lines entry per info each info uses its own; otherwise the first entry
				// applies to all, e.g. lines "2:1" with three infos gives 2 lines before and 1
				// after for each.
				if(al_infos.size()==al_prevPostLines.size()) {
					if(b_fileRead) {
						String ss=(String)al_prevPostLines.get(i);
						// Details are kept only when the spec has ":"; a spec such as "5" gives no
						// context lines and stores no details.
						if(ss.indexOf(":")>=0){
							isDD=true;
						}
						al_temp=computeErrorCount((String)al_patterns.get(i), ss, excludeList);
					}
					else {
						al_temp = new ArrayList();
					}
				}
				else {
					if(b_fileRead) {
						String ss=(String)al_prevPostLines.get(0);
						if(ss.indexOf(":")>=0){
							isDD=true;
						}
						al_temp=computeErrorCount((String)al_patterns.get(i), ss, excludeList);
					}
					else {
						al_temp = new ArrayList();
					}
				}
				// The count is the number of matches, replaced by -1 when the latest file access
				// check failed.
				double d=al_temp.size();
				if(errorOccured) {
					d=-1;
				}
				// E.g. "console.txt@Errors" becomes "console.txt:Errors" and plain "Errors" also
				// becomes "console.txt:Errors"; "console.txt" is then replaced by the alias,
				// giving "EG1:Errors" for alias EG1.
				String infoIndex="";
				if (sTempInfo.indexOf("@")!= -1){
					System.out.println("inside if  @ symbol");
					infoIndex=findAndReplaceString((String)al_infos.get(i), "@", ":");
				}
				else{
					System.out.println("inside else @ sympol");
					infoIndex=displayName+":"+(String)al_infos.get(i);
				}
				System.out.println("infoIndex  value :" +infoIndex);
				if(infoIndex.indexOf("console.txt")> -1){
					infoIndex =findAndReplaceString(infoIndex,"console.txt",alias);
				}
				System.out.println("after infoIndex  value :" +infoIndex);
				if(isDD) {
					h_patternsAL.put(infoIndex, al_temp);
				}
				System.out.println(entity+"  DD contents for Info  "+alias+"  /  "+infoIndex+" : "+al_temp);
				System.out.println(entity+"  Info :"+alias+"  count  :"+d);
				// One value per info, in line with setMeasureCount(1).
				measureArrayList = new ArrayList();
	    		measureArrayList.add(new Double(d));
	    		addNewMeasure(infoIndex,measureArrayList);  
				System.out.println("After add  new measure");
	    	}
	    	return;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		errorMsg=errorMsg+"Exception "+e.toString()+" in "+thisTest;
    		System.out.println("Error message :"+errorMsg);
    	}
    }
    
    /**
     * Reports 0 for each info that applies to displayName, naming it as performTestFor does but
     * without replacing "console.txt" by the alias; when called with the alias, "name@info"
     * entries apply only if name equals that alias.
     */
    private void returnDefaults(String displayName){
    	System.out.println("Inside  default measures.........");
    	for (int i=0;i<al_infos.size();i++) {
    		String s_tempDisplayName;
    		double d;
    		d=0;
    		String sTempInfo=(String)al_infos.get(i);
    		String infoIndex = "";
    		// @ symbol presence checks..
    		if (sTempInfo.indexOf("@")!= -1){
    			s_tempDisplayName=sTempInfo.substring(0,sTempInfo.indexOf("@"));
    			if(!s_tempDisplayName.equalsIgnoreCase(displayName)) {
    	    		continue;	
    	    	}
    			infoIndex = findAndReplaceString(sTempInfo,"@", ":");
    		}
    		else{
    			infoIndex = displayName + ":" +  (String)al_infos.get(i);
    		}
    		System.out.println("Info :"+displayName+"   count  :"+d);
    		ArrayList defaultArrayList = new ArrayList();
        	defaultArrayList.add(new Double(d));
        	addNewMeasure(infoIndex,defaultArrayList);  
    	}
    }
    
    /**
     * Reads the unseen part of path/name into al_alertFileLines and returns whether a read
     * happened. The stored and current timestamp and length set the start: e.g. 1000 bytes seen
     * and now 1500 at a later time starts after the first 1000; now 400 bytes is taken as a
     * rollover and read from 0.
     */
    private boolean readAlertFile(long newTimeStamp,long newFileSize,String path,String name,String encode){
    	System.out.println(entity + " - Coming into readAlertFile with path = "+path+" Name = "+name);
        String myName = "";
    	// An empty name means path itself is the file.
    	if (name != null && name.length() > 0){
    		if (!path.endsWith("/")){
    			myName = path + "/" + name;
    		}
    		else {
    			myName = path + name;
    		}
    	}
    	else {
    		myName = path;
    	}
    	// Reset first so a false return leaves an empty list rather than the previous file's
    	// lines.
    	al_alertFileLines = new ArrayList();
    	long oldTimeStamp = 0;
    	long oldFileSize = 0;
    	Long l = (Long)holdTimeStamp.get(myName);
    	Long l2 = (Long)holdFileSize.get(myName);
    	// A file seen for the first time records its current values as the old ones, so its
    	// existing content is not counted; only later growth is.
    	if (l != null && l2!= null){
    		oldTimeStamp = l.longValue();
    		oldFileSize = l2.longValue();
    	}
    	else {
    		oldTimeStamp = newTimeStamp;
    		oldFileSize = newFileSize;
    		holdTimeStamp.put(myName, new Long(oldTimeStamp));
    		holdFileSize.put(myName, new Long(oldFileSize));
    	}
		System.out.println(entity + " - old values "+oldTimeStamp+" "+oldFileSize+" new values "+newTimeStamp+" "+newFileSize);
    	// Stored before any check, so even a skipped read moves the baseline forward.
    	holdTimeStamp.put(myName, new Long(newTimeStamp));
    	holdFileSize.put(myName, new Long(newFileSize)); /// reassign
		// True means the file could not be opened or read; the caller then reports -1.
		errorOccured=checkFileAccess(myName);  //// Set the global error flag here
		if(errorOccured){
			return false;
		}
    	// An older timestamp means there is nothing new to read.
    	if (newTimeStamp < oldTimeStamp){
    		return false;
    	}
    	else if (newTimeStamp == oldTimeStamp && overwrittenFile ){
			return false;
    	}
    	else { /// files have time difference or filesize difference
    		// An overwritten file is read in full.
    		if(overwrittenFile){
    			oldFileSize=0;
    		} else {
    			if (newFileSize == oldFileSize){  /// same file name, same timestamp and same size
    				return false;
    			}
    			else if (newFileSize < oldFileSize){ // logrollover
    				oldFileSize = 0;
    			}
    		}
    	}
		/// Read the input file -1- file is zero length/// 2- File has several lines..3-file has encoding issues
		 LogFileReader lfr= null;
		try {
			System.out.println(entity + " calling LogFileReader");
			// LogFileReader is given the full name, the length already consumed (0 for a full
			// read) and the encoding name, which can be "none".
			lfr =new LogFileReader(myName,oldFileSize,encode);
			 al_alertFileLines = lfr.readAllLines();
		} catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    	return true;
	}
	/**
	 * Returns one list of context lines per match in al_alertFileLines; s_pattern holds
	 * "+"-separated alternatives tried in order, and s_prevPostLines "b:a" keeps b lines before
	 * and a after. With uniqueMatch, matched lines are removed from the shared list, so infos
	 * handled later in the same pass cannot count them again.
	 */
	public ArrayList computeErrorCount(String s_pattern,String s_prevPostLines,ArrayList excludeList){ //// the core  patter match...
    	int i_prev=0;
    	int i_post=0;
    	StringTokenizer st_temp=new StringTokenizer(s_prevPostLines,":");
    	// Without ":" both counts stay 0; a part that is not a number raises
    	// NumberFormatException, which performTestFor catches.
    	if(s_prevPostLines.indexOf(":")>-1) {
    		i_prev=Integer.parseInt(st_temp.nextToken());
    		i_post=Integer.parseInt(st_temp.nextToken());
    	}
    	StringTokenizer st=new StringTokenizer(s_pattern,"+");
    	int c=st.countTokens();
    	ArrayList totalPats=new ArrayList();
    	for(int i=0;i<c;i++) {
    		totalPats.add(st.nextToken());
    	}
    	ArrayList al_finalReturn=new ArrayList();
		int cc3 = excludeList.size();
	    for (int i=0;i<al_alertFileLines.size();i++){
			String s =(String)al_alertFileLines.get(i);
			System.out.println(entity + " computeErrorCount s : "+s);
	    	boolean exclude = false;
			// Exclusions always use the two-argument isMatch, whatever caseSensitive is set to.
			for (int x=0;x<cc3;x++) {
					String pat = (String) excludeList.get(x);
					if (isMatch(s,pat)){
						exclude = true;
						break;
					}
	    	}
			if (exclude){
	    		continue;
	    	}
	    	ArrayList newA = new ArrayList();
	    	ArrayList a = new ArrayList();
	    	int cc=totalPats.size();
			boolean match=false;
    		// Stops at the first alternative whose result holds the two-element pair.
    		for (int j=0;j<cc;j++) {
				System.out.println(entity + " computeErrorCount al_alertFileLines : "+al_alertFileLines);
				newA = isMatch((String)totalPats.get(j), al_alertFileLines, i, i_prev,i_post);
				if(newA!=null) {
					
					if(newA.size()==2) {
						match=true;
						break;
					}
				}
    		}
			System.out.println("match" +"  :" + match);
			if(match){
				// isMatch returns the same line list, shortened by the matched line when
				// uniqueMatch is on; stepping i back makes the loop test the line that moved into
				// its place, e.g. with [A,B,C] and B matching, B is removed, i drops to 0, and C
				// is examined next.
				al_alertFileLines = (ArrayList)newA.get(0);
		    	a = (ArrayList)newA.get(1);
		    	if(uniqueMatch) {
					i = i-1;
				}
				// The context always holds at least the matched line, so the number of entries
				// equals the number of matches.
				if ((a !=null)&&(a.size()>0)) {
					al_finalReturn.add(a);
				}
			}
    	}
	    System.out.println("al_finalReturn" +"   :" + al_finalReturn);
    	return al_finalReturn;
    }
    private ArrayList isMatch(String s_pattern,ArrayList al_alertFileLines,int i,int i_prev,int i_post){
    	String s_t5 = (String)al_alertFileLines.get(i);
		boolean isMatched=false;
		if(isCaseSensitive){
			isMatched=isMatch(s_t5,s_pattern,isCaseSensitive);
		}
		else{
			isMatched = isMatch(s_t5,s_pattern);
		}
    	if (!isMatched) {
    		return null;
    	}
    	ArrayList al_return = new ArrayList();
    	int start = i-i_prev;
    	if (start < 0){
    		start = 0;
    	}
    	for (int r=start;r<=i;r++){
    		String s_t = (String)al_alertFileLines.get(r);
    		al_return.add(s_t);
    	}
    	int end = i+i_post;
    	int cc=al_alertFileLines.size();
    	if (end >= cc){
    		end = cc-1;
    	}
    	for (int r=i+1;r<=end;r++){
    		String s_t = (String)al_alertFileLines.get(r);
    		al_return.add(s_t);
    	}
		// Removal comes after the context is copied, so the matched line stays in its own context
		// while later searches skip it.
		if (uniqueMatch){
			al_alertFileLines.remove(i);
		}
		ArrayList ff = new ArrayList();
		ff.add(al_alertFileLines);
		ff.add(al_return);
		System.out.println(entity + "  isMatch ff : "+  ff);
    	return ff;
    }
	
    /**
     * Replaces every occurrence from left to right without rescanning inserted text, e.g.
     * ("a@b@c", "@", ":") gives "a:b:c".
     */
    protected String findAndReplaceString(String s, String s_search, String s_replace){
        StringBuffer sb_tmp = new StringBuffer();
        while(s.indexOf(s_search) > -1){
            sb_tmp.append(s.substring(0, s.indexOf(s_search)) + s_replace);
            s = s.substring(s.indexOf(s_search) + s_search.length(), s.length());
        }

        // The remainder after the last occurrence is appended when non-empty; an empty input gives
        // "".
        if(s.length() > 0)
            sb_tmp.append(s);
        return sb_tmp.toString();
    }
	  /**
	   * Returns true when the file cannot be opened or its first line cannot be read, so true
	   * signals an error; an IOException is also passed to logToErrorFile.
	   */
	  private boolean  checkFileAccess(String filename) {

		BufferedReader br= null;
		String line="";
		String error="Error : " ;
		try{
		  br =new BufferedReader(new FileReader (filename));
          // Opening and reading one line serves only as a probe; the content is discarded.
          if((line= br.readLine()) !=null ){
          }
			br.close();
			br=null;
		}catch (IOException e) {
		 		logToErrorFile(error,"[ "+entity+" ]",
                               " exception occured while reading a file:"+e.toString());
				 e.printStackTrace();
				return true;
		}
		catch (Exception ee) {
			ee.printStackTrace();
			return true;
		}
		finally {
			// Closes the reader when an exception came before the close above.
			try {
		    if(br !=null) {
		      br.close();
			  br=null;
			  }
			} catch (IOException ex) {
			ex.printStackTrace();
			}
		}
		return false;

	  }
	
	
	
	/**
	 * Rebuilds path, aliasNames and fileNames from the broker, mapping each execution group to
	 * workPath/components/<brokerName>/<uuid>/. Entries are first joined as "name@dir/" separated
	 * by "|" and then split back, e.g. group EG1 with UUID u1 under /var/mqsi yields alias EG1 and
	 * path /var/mqsi/components/<brokerName>/u1/.
	 */
	private void createFileName(){
		fileNames=new ArrayList();
		path=new ArrayList();
		aliasNames=new ArrayList();
		// This call must come first: it also sets brokerName, which the directory below uses.
		Hashtable uuidAndExeGrpNameHT = getExecutionGroupNameAndUUIDs();
		String tempWorkPath=workPath;
		if(!tempWorkPath.endsWith("/")){
			tempWorkPath=tempWorkPath+"/";
		}
		tempWorkPath=tempWorkPath+"components/"+brokerName+"/";
		// Entry order follows the Hashtable's key enumeration, not the broker's listing, and it
		// decides which encoding and UTF flag positions apply to each group.
		Enumeration enu = uuidAndExeGrpNameHT.keys();
		boolean isFirstLoop=true;
		String allFilePath =null;
		while (enu.hasMoreElements()){
			String executionGroupName = (String)enu.nextElement();
			String uuid =(String)uuidAndExeGrpNameHT.get(executionGroupName);
			String strPath=tempWorkPath+uuid;
			if(isFirstLoop){
				allFilePath =executionGroupName+"@"+strPath+"/";
				isFirstLoop=false;
			}
			else{
				allFilePath =allFilePath+"|"+executionGroupName+"@"+strPath+"/";
			}
		}
		System.out.println("All files path :"+allFilePath);

		String file =allFilePath; 
		/// entries are <execution group name>@<directory path>, separated by "|"
		System.out.println("File is "+file);
		String p = new String(file.trim());

		StringTokenizer st = new StringTokenizer(p,"|");
		 while(st.hasMoreTokens()) {
		    String x = st.nextToken().trim();
		    int r = x.indexOf("@");
			  String alias="";
			 // Text before the first "@" is the alias; without "@" the alias is empty.
			 if (r>=0){
				   alias = x.substring(0,r);
				   x = x.substring(r+1);
			 }
			x=findAndReplaceString(x,"\\","/");
			 int ind = x.lastIndexOf("/");
			 String n = x;
			 if (ind>= 0){
				n = n.substring(ind+1);
			 }
			  fileNames.add(n);

			  path.add(x);

			  aliasNames.add(alias);
		 }
		System.out.println( "Files "+ fileNames);
		/// path holds the folder paths with "\" replaced by "/"
		System.out.println("PATH "+path);
		System.out.println("Alias "+aliasNames);

		
	}

	/**
	 * Connects to the broker's queue manager on targetHost and returns a table from execution
	 * group name to UUID; the port comes from portNo, falling back to 2414 when it does not parse.
	 */
	private Hashtable getExecutionGroupNameAndUUIDs(){

	    int port = 2414;
        try {
            port = Integer.parseInt(portNo);
        } catch (Exception e) {
            port = 2414;
        }
		System.out.println("Inside isFirstTimeConnectBroker");
		BrokerConnectionParameters bcp = null;
        BrokerProxy b = null;
		System.out.println(entity+":"+reportingName+"  First time calling createFileName");
		Hashtable uuidHashtable =new Hashtable();
		try {
            System.out.println(entity+":"+reportingName+" isFirstTimeConnectBroker Calling inside try.........");
            System.out.println("------------------------------------------------------------------");
       		// The first connection uses the current qManagerName, empty on the first run, to learn
       		// the broker and queue manager names; it then disconnects and reconnects with the real
       		// queue manager name.
       		bcp = new MQBrokerConnectionParameters(targetHost,port,qManagerName);
        	b = BrokerProxy.getInstance(bcp);	
			//recording brokerName and QManagerName
			brokerName = b.getName();
			qManagerName =b.getQueueManagerName();
			//// disconnect before reconnecting with the queue manager name
	        try {
                if(b != null) {
                    b.disconnect();
					b = null;
                }
            } catch(Exception e) {}
            try {
                if(bcp != null) {
                    bcp = null;
                }
            } catch(Exception e) {}
			System.out.println(entity+":"+reportingName+"  brokerName   :" + brokerName);
			System.out.println(entity+":"+reportingName+"  qManagerName   :" + qManagerName);
			bcp = new MQBrokerConnectionParameters(targetHost,port,qManagerName);
			b = BrokerProxy.getInstance(bcp);
			if(b !=null){
				// Names are collected first, then each group is fetched again by name to read its
				// UUID.
				Enumeration en = b.getExecutionGroups(null);
				ArrayList arrayList = new ArrayList(); 
				while(en.hasMoreElements()){
					ExecutionGroupProxy executionGroupName =(ExecutionGroupProxy) en.nextElement();
					arrayList.add(executionGroupName.getName());
				}
				for(int j = 0;j<arrayList.size();j++){
					String executionGroupName =(String)arrayList.get(j);
					ExecutionGroupProxy egp =	b.getExecutionGroupByName(executionGroupName);
					String uuid = egp.getUUID();
					System.out.println(entity + " : " + executionGroupName +"  UUID :"+uuid);
					uuidHashtable.put(executionGroupName, uuid);
				}
				return uuidHashtable;
			}
        } catch (ConfigManagerProxyLoggedException e) {
			e.printStackTrace();
        } catch(ConfigManagerProxyPropertyNotInitializedException e) {
			e.printStackTrace();
        }
		finally {
			

			// Runs on every exit, including after the successful return, so the broker connection
			// is closed each time.
			try {
                if(b != null) {
                    b.disconnect();
					b = null;
                }
            } catch(Exception e) {}
            try {
                if(bcp != null) {
                    bcp = null;
                }
            } catch(Exception e) {}
        }
		return uuidHashtable;
	}
	


	}
