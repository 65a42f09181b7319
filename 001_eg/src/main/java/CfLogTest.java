/*
 * Counts, on each cycle, the lines newly appended to one or more log files that match a fixed
 * warning pattern, and collects per-template hit counts and summed times for the detail-diagnosis
 * class to report. The constructor parses the host and the pipe-separated log paths into the
 * parallel path and fileNames lists and builds the pattern and context settings. executeTest
 * clears the template maps, then for each file performTestFor calls readAlertFile, which loads
 * only lines added since the file's size and timestamp were last recorded. It then calls
 * computeErrorCount, which runs isMatch over those lines and fills fileCountMap and fileTimeMap as
 * a side effect.
 */
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CfLogTest extends EgTest {

	/**
	 * Each file and info pair reports a single value, in this output slot.
	 */
	private static int errorCountIndex = 0;
	private static String thisTest = "CfLogTest";
	/**
	 * path and fileNames are parallel: entry i of each refers to the same log, and executeTest
	 * reads them by the same index.
	 */
	ArrayList path = new ArrayList();
	ArrayList fileNames = new ArrayList();
	/**
	 * Last seen modification time and size, kept across cycles so only growth since the previous
	 * check is read; keyed by bare file name, so two logs with the same name in different
	 * directories share one entry.
	 */
	Hashtable holdTimeStamp = new Hashtable();
	Hashtable holdFileSize = new Hashtable();
	ArrayList al_prevPostLines;
	ArrayList al_patterns;
	ArrayList al_infos;
	/**
	 * Template name to summed time and to hit count for the current cycle; executeTest replaces
	 * both each run and CfLogTest_DD reads them afterwards.
	 */
	public Hashtable fileTimeMap = new Hashtable();
	public Hashtable fileCountMap = new Hashtable();
	private static String warnPat="Warning";
	private static String pat = "processing template";
	private static int patLen = pat.length();
	
	/**
	 * Lines read by readAlertFile for the file being tested; computeErrorCount scans this shared
	 * list, so it must run right after readAlertFile for the same file.
	 */
	ArrayList al_alertFileLines = new ArrayList();

	public CfLogTest(String[] argv) {
		super(argv);
		numOutputFields = 1; // Only the warning count is reported

		// The host must come first; otherwise only the usage text is printed and no paths or
		// patterns are set, so executeTest later finds no pattern.
		if((argv.length >= 2) && (argv[0].equalsIgnoreCase("-host"))) {
			targetHost  = new String(argv[1]);
			portNo      = new String("NULL");
			if(argv.length > 2) {
				// Then there are options specified
				for(int i=2;i<argv.length;i++) {
					if(argv[i].equalsIgnoreCase("-port")) {
						i++;
						if(i >= argv.length) {
							System.err.println("Usage: "+thisTest+" -host <hostName> -port <portNo>"+" -sid <sidName> -alertFile <alertFile>");
							return;
						} 
						portNo  = new String(argv[i]);
					} else if(argv[i].equalsIgnoreCase("-logFile")) {
						i++;
						if(i < argv.length) {
							String logFile = new String(argv[i].trim()); 

							System.out.println("LOG FILE is "+logFile);

							// Several logs can be given separated by "|"; backslashes become
							// forward slashes, e.g. "C:\logs\app.log" is stored as path
							// "C:/logs/app.log" with file name "app.log".
							StringTokenizer st = new StringTokenizer(logFile,"|");

							while(st.hasMoreTokens()){
								String st_log = st.nextToken().trim();
								String temp = findAndReplaceString(st_log, "\\", "/");
								int pos = temp.lastIndexOf("/");
								String fileName = temp;
								if(pos >= 0){
									fileName = fileName.substring(pos+1);
								}
								fileNames.add(fileName);
								path.add(temp);
							}

						} 
					}

				}
			}

			// Fixed search pattern and context line counts
			String warnings = "Warnings:*"+pat+"*";
			// Format is before:after context line counts; 0:0 keeps only the matching line itself.
			String postlines = "0:0";

			if(warnings != null){
				al_prevPostLines = new ArrayList();
				StringTokenizer st = new StringTokenizer(postlines, "|");	
				int size = st.countTokens();
				for(int k=0; k<size; k++){
					al_prevPostLines.add(st.nextToken());
				}	

				al_patterns = new ArrayList();
				al_infos = new ArrayList();
				// Each "|" entry is info:pattern, so the single entry here yields info "Warnings"
				// and pattern "*processing template*", a case-insensitive contains match.
				st = new StringTokenizer(warnings, "|");
				size = st.countTokens();
				String stemp = null;
				for(int k=0; k<size; k++){
					stemp = st.nextToken();
					System.out.println("S_TEMP "+stemp);
					StringTokenizer st0 = new StringTokenizer(stemp,":");
					al_infos.add(st0.nextToken());
					al_patterns.add(st0.nextToken());
				}	
			} //if
		}//if
		else {
			System.err.println("Usage: "+thisTest+" -host <hostName> -port <portNo>"+" -sid <sidName> -alertFile <alertFile>");
			return;
		}
	}

	public boolean executeTest() {
		initTest();
		fileTimeMap = new Hashtable();
		fileCountMap = new Hashtable();
		// With no pattern an error message is set and the result sets are still updated, returning
		// true.
		if((al_patterns == null) || (al_patterns.size() == 0)) {
			// NO Infos to parse for
			errorMsg = "Search pattern not specified in "+thisTest;
			updateAllResultSets();
			return true;
		}

		if(path == null || path.size() == 0){
			updateAllResultSets();
			return false;
		}
		
		int size = path.size();
		boolean res = true;
		// Every file is tried even after a failure; the overall result is false if any file is
		// missing or throws.
		for(int i=0; i<size; i++){
			boolean tmp = performTestFor((String)path.get(i), (String)fileNames.get(i));
			if(!tmp){
				res = false;
			}
		}
		updateAllResultSets();
		return res;
	}

	private boolean performTestFor(String path, String fileName){
		long newTimeStamp = 0;
		long newFileSize = 0;

		File aFile = new File(path);
		// A missing file adds no value to the result set for this cycle.
		if(!aFile.exists()) {
			return false;
		}

		try {
			newTimeStamp = aFile.lastModified();
			newFileSize = aFile.length();
			boolean success = readAlertFile(newTimeStamp, newFileSize, path, fileName);
			for(int i=0; i<al_infos.size(); i++){
				ArrayList alTemp = null;
				// When each pattern has its own context spec, they pair by index; otherwise the
				// first spec applies to all patterns.
				if(al_infos.size() == al_prevPostLines.size()){
					// If no new lines were read the count is reported as 0 rather than skipped.
					if(success){
						alTemp = computeErrorCount((String)al_patterns.get(i),(String)al_prevPostLines.get(i));
					}else{
						alTemp = new ArrayList();
					}
				}else{
					if(success){
						alTemp = computeErrorCount((String)al_patterns.get(i),(String)al_prevPostLines.get(0));
					}else{
						alTemp = new ArrayList();
					}
				}
				
				// The value is the number of matching lines, since computeErrorCount adds one
				// context list per matched line.
				double val = alTemp.size();
				StringBuffer keyBuf = new StringBuffer();

				// The key is the separator, then fileName, ":" and the info, e.g.
				// "app.log:Warnings" after the separator.
				String key = keyBuf.append(EgConfigInfo.infoFieldSeparator).append(fileName).append(":").append((String)al_infos.get(i)).toString();  
				addValueToResultSet(new String(siteName+siteAndInfoSeparator+key), errorCountIndex,val);
			}						

			return true;
		}
		catch(Exception e) {
			System.out.println("Error in Compute measures");
			errorMsg = errorMsg+"Exception "+e.toString()+" in "+thisTest;
			return false;
		}
	}

	// Private Helper methods that for internal use
	private boolean readAlertFile(long newTimeStamp, long newFileSize, String path, String name){
		al_alertFileLines = new ArrayList();
		Long prevTimeStamp = (Long)holdTimeStamp.get(name);
		Long prevFileSize = (Long)holdFileSize.get(name);
		long prev_timeStamp =  0;
		long prev_fileSize =  0;
		// On the first sighting the current size and time are stored as the previous ones, so the
		// file's existing content is never counted and the first cycle reads nothing.
		if((prevTimeStamp != null) && (prevFileSize != null)) {
			prev_timeStamp = prevTimeStamp;
			prev_fileSize  = prevFileSize;
		} else {
			// first occurence of this file!!
			prev_timeStamp = newTimeStamp;
			prev_fileSize  = newFileSize;
			holdTimeStamp.put(name,new Long(prev_timeStamp));
			holdFileSize.put(name,new Long(prev_fileSize));
		}
		// Store the current values for the file for comparing during the next cycle
		holdTimeStamp.put(name,new Long(newTimeStamp));
		holdFileSize.put(name,new Long(newFileSize));

		// Reads only when the file was touched and grew; an unchanged file, a same-size rewrite or
		// a shrunk file returns false with an empty line list.
		if ((newTimeStamp != prev_timeStamp) && (newFileSize > prev_fileSize)){
			// This file has been freshly modified, so look for the new error lines
			// Assume that since the last check all the new additions to the file represent fresh errors
			LogFileReader aLogReader = null;
			try {
				aLogReader = new LogFileReader(path, prev_fileSize);
				al_alertFileLines = aLogReader.readAllLines();
				return true;
			}
			catch(Exception e) {
				e.printStackTrace();
				return false;
			}
		}else {
			return false; 
		}
	}

	public ArrayList computeErrorCount(String pat_info,String post_Lines){
		int prev_cnt = 0;
		int post_cnt = 0;

		// post_Lines is "before:after", e.g. "0:0"; pat_info may hold alternatives joined by "+",
		// tried in order until one matches a line.
		StringTokenizer st1 = new StringTokenizer(post_Lines,":");
		prev_cnt = Integer.parseInt(st1.nextToken());
		post_cnt = Integer.parseInt(st1.nextToken());

		st1 = new StringTokenizer(pat_info,"+");
		int size = st1.countTokens();
		ArrayList al_str = new ArrayList();
		for(int j=0; j<size; j++){
			al_str.add(st1.nextToken());
		}

		ArrayList al_retContext = new ArrayList();
		// For each line the first matching alternative decides its context, so a line is counted
		// once even if several alternatives match.
		for(int i=0; i<al_alertFileLines.size(); i++){
			String line = (String)al_alertFileLines.get(i);

			ArrayList ret_context = new ArrayList();
			for(int k=0; k<al_str.size(); k++){
				ret_context = isMatch((String)al_str.get(k),al_alertFileLines, i, prev_cnt,post_cnt);
				if((ret_context != null) && (ret_context.size() > 0))
					break;
			}

			if((ret_context != null) && (ret_context.size() > 0)){
				al_retContext.add(ret_context);
				int size_context = ret_context.size();
				for(int m=0; m<size_context; m++){
					String str_1 = (String) ret_context.get(m);
					// The pattern offset is taken from the matched line and used to cut every
					// context line; with the 0:0 setting the context is that line alone.
					int ind_ofpat = line.indexOf(pat);
					if (ind_ofpat >= 0){
						// Text after the pattern and one more character is split on commas and
						// needs at least three fields: e.g. "a.cfm, x y 250 z, w" gives template
						// "a.cfm", and the second field's third whitespace token, 250, is the
						// time; Math.min keeps the start within the line.
						String sub_pat=str_1.substring(Math.min(ind_ofpat+patLen+1, str_1.length())).trim();
						StringTokenizer stk = new StringTokenizer(sub_pat, ",");
						if(stk.countTokens()>2){
							String templateName = (stk.nextToken()).trim();
							String subStr = (stk.nextToken()).trim();
							StringTokenizer subST = new StringTokenizer(subStr);
							if(subST.countTokens()>=4){
								String dummy1 = (subST.nextToken()).trim();
								String dummy2 = (subST.nextToken()).trim();
								long time = -1;
								try{
									time = Long.parseLong(subST.nextToken());
								}catch(Exception e){
									// A non-numeric time leaves -1, so the line is still counted
									// as a match but adds nothing to the template maps.
									time = -1;
								}
								if(time >= 0){
									Long count = (Long)fileCountMap.get(templateName);
									Long timeTaken = null;
									// The first hit of a template starts count 1 with its time;
									// later hits add 1 and the time, e.g. times 250 and 100 give
									// count 2 and total 350.
									if(count == null){
										fileCountMap.put(templateName, new Long(1));
										fileTimeMap.put(templateName, new Long(time));
									}else{
										long tmp = count.longValue();
										++tmp;
										fileCountMap.put(templateName, new Long(tmp));
										timeTaken = (Long)fileTimeMap.get(templateName);
										long tmp2 = timeTaken.longValue();
										tmp2 = tmp2+time;
										fileTimeMap.put(templateName, new Long(tmp2));
									}
								}
							}
						}
					}
				}
			}
		}
		return al_retContext;
	}

	// Returns the matching line together with its preceding and following context lines,
	// or null if the line does not match the pattern
	private ArrayList isMatch(String str_pat, ArrayList al_alertFileLines, int current, int prev_cnt, int post_cnt){
		// Four pattern forms, all case-insensitive: *x* means contains, *x means ends with, x*
		// means starts with, and x without asterisks must equal the whole line.
		if((str_pat.startsWith("*")) && (str_pat.endsWith("*"))){

			if(indexOfIgnoreCase((String)al_alertFileLines.get(current),str_pat.substring(1,str_pat.length()-1)) >= 0){
				ArrayList ret_context = new ArrayList();
				int startIndx = current-prev_cnt;
				if(startIndx > 0){
					if(startIndx < 0){
						startIndx = 0;
					}
					for(int g=startIndx; g<current; g++){
						ret_context.add((String)al_alertFileLines.get(g));
					}
				}
				else{
					for(int g=0; g<current; g++){
						ret_context.add((String)al_alertFileLines.get(g));
					}
				}

				ret_context.add((String)al_alertFileLines.get(current));

				if(((current+1+post_cnt) <= al_alertFileLines.size())){
					for(int h=1; h<=post_cnt; h++){
						ret_context.add((String)al_alertFileLines.get(current+h));
					}
				}else{
					for(int h=1; h<=(al_alertFileLines.size()-current-1); h++){
						ret_context.add((String)al_alertFileLines.get(current+h));
					}
				}
				return ret_context;		
			}

		}
		else if((str_pat.startsWith("*")) && (!str_pat.endsWith("*"))){
			if(endsWithIgnoreCase((String)al_alertFileLines.get(current),str_pat.substring(1,str_pat.length()))){

				ArrayList ret_context = new ArrayList();
				int startIndx = current-prev_cnt;
				if(startIndx > 0){
					for(int g=startIndx; g<current; g++){
						ret_context.add((String)al_alertFileLines.get(g));
					}
				}
				else{
					for(int g=0; g<current; g++){
						ret_context.add((String)al_alertFileLines.get(g));
					}
				}

				ret_context.add((String)al_alertFileLines.get(current));

				if((current+1+post_cnt) <= al_alertFileLines.size()){
					for(int h=1; h<=post_cnt; h++){
						ret_context.add((String)al_alertFileLines.get(current+h));
					}
				}else{
					for(int h=1; h<=(al_alertFileLines.size()-current-1); h++){
						ret_context.add((String)al_alertFileLines.get(current+h));
					}
				}
				return ret_context;					
			}

		}

		else if((!str_pat.startsWith("*")) && (str_pat.endsWith("*"))){
			if(startsWithIgnoreCase((String)al_alertFileLines.get(current),str_pat.substring(0,str_pat.length()-1))){
				ArrayList ret_context = new ArrayList();
				int startIndx = current-prev_cnt;
				if(startIndx > 0){
					for(int g=startIndx; g<current; g++){
						ret_context.add((String)al_alertFileLines.get(g));
					}
				}
				else{
					for(int g=0; g<current; g++){
						ret_context.add((String)al_alertFileLines.get(g));
					}
				}

				ret_context.add((String)al_alertFileLines.get(current));

				if((current+1+post_cnt) <= al_alertFileLines.size()){
					for(int h=1; h<=post_cnt; h++){
						ret_context.add((String)al_alertFileLines.get(current+h));
					}
				}else{
					for(int h=1; h<=(al_alertFileLines.size()-current-1); h++){
						ret_context.add((String)al_alertFileLines.get(current+h));
					}
				}
				return ret_context;					
			}

		}
		// A plain if, reached when a wildcard branch did not match; its own condition rules out
		// any pattern with asterisks, so no line matches twice.
		if((!str_pat.startsWith("*")) && (!str_pat.endsWith("*")) && ((((String)al_alertFileLines.get(current)).equalsIgnoreCase(str_pat)))){

			ArrayList ret_context = new ArrayList();
			int startIndx = current-prev_cnt;
			if(startIndx > 0){
				for(int g=startIndx; g<current; g++){
					ret_context.add((String)al_alertFileLines.get(g));
				}
			}
			else{
				for(int g=0; g<current; g++){
					ret_context.add((String)al_alertFileLines.get(g));
				}
			}

			ret_context.add((String)al_alertFileLines.get(current));

			if((current+1+post_cnt) <= al_alertFileLines.size()){
				for(int h=1; h<=post_cnt; h++){
					ret_context.add((String)al_alertFileLines.get(current+h));
				}
			}else{
				for(int h=1; h<=(al_alertFileLines.size()-current-1); h++){
					ret_context.add((String)al_alertFileLines.get(current+h));
				}
			}
			return ret_context;		
		}

		// null means no match; computeErrorCount checks for it before using the list.
		return null;
	}

	private String findAndReplaceString(String str, String toFind, String toReplace){
		StringBuffer sBuffer = new StringBuffer();
		// Replaces every occurrence from left to right, e.g. "a\b\c" with "\" to "/" gives
		// "a/b/c".
		while(str.indexOf(toFind) > -1) {
			sBuffer.append(str.substring(0,str.indexOf(toFind))+toReplace);
			str = str.substring(str.indexOf(toFind) + toFind.length(),str.length());
		}
		if(str.length() > 0) {
			sBuffer.append(str);
		}
		return sBuffer.toString();
	}

	private int indexOfIgnoreCase(String str, String strPat){
		// Null or empty text or pattern gives -1 here and false in the two helpers below, so an
		// empty pattern never matches.
		if((str != null) && (!str.equals(""))) {
			if((strPat != null) && (!strPat.equals(""))) 
				return str.toUpperCase().indexOf(strPat.toUpperCase());
			else
				return -1;
		}else{
			return -1;
		}
	}

	private boolean startsWithIgnoreCase(String str, String strPat){
		if((str != null) && (!str.equals(""))) {
			if((strPat != null) && (!strPat.equals(""))) 
				return str.toUpperCase().startsWith(strPat.toUpperCase());
			else
				return false;
		}else{
			return false;
		}
	}

	private boolean endsWithIgnoreCase(String str, String strPat){
		if((str != null) && (!str.equals(""))) {
			if((strPat != null) && (!strPat.equals(""))) 
				return str.toUpperCase().endsWith(strPat.toUpperCase());
			else
				return false;
		}else{
			return false;
		}
	}


} // CfLogTest
