/*
 * Watches one or more log files or directories and, on each run, counts the newly appended lines
 * that match configured patterns, reporting one error-count value per info name and file. The
 * constructor parses command-line options into parallel lists of paths, file names, aliases,
 * encodings, patterns, infos and context-line specs, and executeTest then passes each path to
 * performTestFor. performTestFor picks what to read (the newest file in a directory, or a
 * rolled-over pair of files) and calls readAlertFile, which fills al_alertFileLines with the lines
 * added since the previous run using per-file sizes and timestamps kept between runs.
 * computeErrorCount then filters those lines with the five-argument isMatch. Counts go to the
 * result set through addValueToResultSet, and matched context lines are kept in h_patternsAL.
 */
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 	File based eG Test that monitors file based logs/outputs to look for particular
 *	patterns/errors.
 *
 *		Measurements made by this test:
 *			Error Count
*/	

public class EgAlertLogTest extends EgTest {

	/**
	 * When true, a matched line is removed from al_alertFileLines, so later patterns and later
	 * infos cannot count it again; -uniqueMatch false or no turns this off.
	 */
	boolean uniqueMatch = true;
	// Index of the error count measure
	private static int errorCountIndex = 0;
	private static String thisTest = "EgAlertLogTest";
	/**
	 * Parallel lists filled from -alertFile: index i holds the full path with forward slashes, its
	 * last path segment, and its alias or an empty string.
	 */
	ArrayList path = new ArrayList();
	ArrayList fileNames = new ArrayList();
	ArrayList aliasNames = new ArrayList();
	/**
	 * Keyed by file path, these hold the lastModified value and length seen at the previous read;
	 * readAlertFile uses them to find where the new lines begin.
	 */
	Hashtable holdTimeStamp = new Hashtable();
	Hashtable holdFileSize = new Hashtable();
	/**
	 * Per-path encoding choices, index-aligned with path; the constructor pads them with false or
	 * none so executeTest can index them for every path.
	 */
	ArrayList useUTF8flags = new ArrayList();
	ArrayList useUTF16flags = new ArrayList();
	ArrayList encodinglist = new ArrayList();
	/**
	 * One previous:next context spec per pattern from -lines, or the single default 0:0.
	 */
	ArrayList al_prevPostLines;
	/**
	 * Parallel to al_infos: the text after the first colon of each info:pattern token from
	 * -searchPattern.
	 */
	ArrayList al_patterns;
	ArrayList al_infos;
	/**
	 * Keyed like the reported measures, each value is the list of context-line blocks matched on
	 * the latest run; it is filled only when the line spec contains a colon.
	 */
	public Hashtable h_patternsAL;
	public boolean rotatingFile = false;
	/**
	 * Maps a configured directory path to the path of its newest file seen on the previous run, so
	 * a switch to a new file can be detected.
	 */
	public Hashtable dirFileMap = new Hashtable();
	ArrayList al_alertFileLines = new ArrayList();	// Lines read from the alert file
	/**
	 * Patterns from -excludePattern; a line matching any of them is skipped before the search
	 * patterns are tried.
	 */
	ArrayList excludeList = new ArrayList();
	/**
	 * Cleared after the first executeTest pass; until then a change of newest file in a directory
	 * is not treated as a switch.
	 */
	private boolean isFirstTime = true;
	/**
	 * When set, any change of timestamp makes the whole file be read again instead of only the
	 * appended tail.
	 */
	private boolean overwrittenFile = false;
	/**
	 * When set, a single file that shrinks is treated as rolled over to path.1, whose unread tail
	 * is read first.
	 */
	private boolean rolloverFile = false;
	private boolean isCaseSensitive = false;
	
	/**
	 * Drops the matched-line map and the lines held from the last read; the next executeTest
	 * rebuilds both.
	 */
	public void freeTest(){
		h_patternsAL = new Hashtable();
		al_alertFileLines = new ArrayList();
	}

	/**
	 * Options are read only when the first argument is -host followed by a value; otherwise a
	 * usage line is printed and every list stays empty. Options from the third argument on are
	 * matched ignoring case.
	 */
	public EgAlertLogTest(String[] _argv) {

		super(  _argv );

		numOutputFields = 1;

		String patterns = null;
		String errorLinesStr = null;
		String excludePatterns = null;
		String alertFiles = null;
		
		isDynamicInfoTest = true;
			 
		if (_argv.length >= 2 && _argv[0].equalsIgnoreCase("-host")) { 

			targetHost = (new String(_argv[1]));
			portNo = new String("NULL"); 
			
			if (_argv.length > 2){
			
				for(int cnt = 2;cnt < _argv.length; ) {
				  if(_argv[cnt].equalsIgnoreCase("-port"))
				    {
						cnt++;
						// Returning here skips all later parsing, so al_patterns stays null and
						// executeTest only reports that no search pattern was given.
						if (cnt >= _argv.length) {
							System.err.println("Usage: " + thisTest + " -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
							return;
						}
						portNo = (new String(_argv[cnt]));
					}

				  else if (_argv[cnt].equalsIgnoreCase("-sid") || _argv[cnt].equalsIgnoreCase("-info")){
						cnt++;
						if (cnt >= _argv.length) {
							System.err.println("Usage: EgAlertLogTest -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
							return;
						}
						sid = (new String(_argv[cnt]));
				    }

				  else if (_argv[cnt].equalsIgnoreCase("-alertFile")){
						// The file list may span several arguments: they are joined back with
						// spaces up to the next word starting with a dash, then split on |.
						cnt++;
						if (cnt >= _argv.length)
						    continue;
						
						alertFiles = _argv[cnt];
						
						while (_argv.length > cnt + 1 && !_argv[cnt + 1].startsWith("-")){
							cnt++;
							alertFiles = alertFiles + " " + _argv[cnt];
						}
						
						alertFiles = new String(alertFiles.trim());

						StringTokenizer alertFileTokens = new StringTokenizer(alertFiles, "|");											
						while (alertFileTokens.hasMoreTokens()) {
							// each token has the form [alias@]path
							String nameOfFile = alertFileTokens.nextToken().trim();
							String nameOfAlias = "";
							// Example: app@C:\logs\a.log gives alias app, path C:/logs/a.log and
							// file name a.log; without @ the alias is empty.
							if (nameOfFile != null && nameOfFile.indexOf("@")>=0) {
								int offs = nameOfFile.indexOf("@");
								nameOfAlias = nameOfFile.substring(0, offs);
								nameOfFile = nameOfFile.substring(offs + 1);
							}
							// Backslashes become forward slashes so the last-segment search and
							// the later path joins only deal with /.
							nameOfFile = findAndReplaceString(nameOfFile, "\\", "/");
							String fileName = nameOfFile;
							int pos = nameOfFile.lastIndexOf("/");
							if (pos >= 0){
								fileName = fileName.substring(pos + 1);
							}
							fileNames.add(fileName);
							path.add(nameOfFile);
							aliasNames.add(nameOfAlias);
						}

					}	 
				  else if (_argv[cnt].equalsIgnoreCase("-searchPattern")){
						patterns = null;
						// Words are collected up to the next dash-prefixed word; stepping cnt back
						// one leaves that option for the outer loop's increment.
						while(true){
							cnt++;
							if (cnt >= _argv.length)
							    break;
							else if (_argv[cnt].startsWith("-")){
							    cnt--;
							    break;
							}
							if (patterns == null)
							    patterns = new String(_argv[cnt]);
							else
							    patterns = patterns + " " +  _argv[cnt];
				  	    }
					}
					
				  else if (_argv[cnt].equalsIgnoreCase("-useUTF8")){
					cnt++;
					if (cnt >= _argv.length) {
						continue;
					}
					// Flags are split on | and line up by position with the -alertFile paths, e.g.
					// true|false for two files.
					String patternsStr = _argv[cnt];
					while(true){
						if (_argv.length > cnt + 1 && !_argv[cnt + 1].startsWith("-"))
							patternsStr = patternsStr +  " " + _argv[cnt+1];
						else 
							break;
						cnt++;
					}
					patternsStr = new String(patternsStr.trim());
					StringTokenizer st = new StringTokenizer(patternsStr, "|");
					while(st.hasMoreTokens()){
						String temp = st.nextToken().trim();
						useUTF8flags.add(temp);
					}
				  }			
				  else if (_argv[cnt].equalsIgnoreCase("-useUTF16")){
					cnt++;
					if (cnt >= _argv.length) {
						continue;
					}
					// Same layout as -useUTF8; executeTest consults this only when the UTF-8 flag
					// for that path is not true.
					String patternsStr = _argv[cnt];
					while(true){
						if (_argv.length > cnt + 1 && !_argv[cnt + 1].startsWith("-"))
							patternsStr = patternsStr +  " " + _argv[cnt+1];
						else 
							break;
						cnt++;
					}
					patternsStr = new String(patternsStr.trim());
					StringTokenizer st = new StringTokenizer(patternsStr, "|");
					while(st.hasMoreTokens()){
						String temp = st.nextToken().trim();
						useUTF16flags.add(temp);
					}
				  }

					
				else if (_argv[cnt].equalsIgnoreCase("-uniqueMatch")){
					cnt++;
					if (cnt >= _argv.length) {
						continue;
					}
					String tempStr = _argv[cnt];
					// Any value other than false or no, compared ignoring case, keeps uniqueMatch
					// on.
					if (tempStr.equalsIgnoreCase("false") || tempStr.equalsIgnoreCase("no"))
						uniqueMatch = false;
				}

				  else if (_argv[cnt].equalsIgnoreCase("-excludePattern")){
						excludePatterns = null;
						while(true){
							cnt++;
							if (cnt >= _argv.length)
							    break;
							else if (_argv[cnt].startsWith("-")){
							    cnt--;
							    break;
							}
							if (excludePatterns == null)
							    excludePatterns = new String(_argv[cnt]);
							else
							    excludePatterns = excludePatterns + " " +  _argv[cnt];
				  	    }
				  	    // The literal none, in any case, means no exclusions.
				  	    if(excludePatterns != null && excludePatterns.equalsIgnoreCase("none"))
				  	    	excludePatterns  = null;
					}
				  else if (_argv[cnt].equalsIgnoreCase("-lines")){
						cnt++;
						if (cnt >= _argv.length) {
							System.err.println("Usage: " + thisTest + " -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
							return;
						}
						// Kept raw; e.g. 2:3|0:0 is split later into one previous:next spec per
						// pattern.
						errorLinesStr = new String(_argv[cnt]);
					}
					  
				  else if (_argv[cnt].equalsIgnoreCase("-rotatingFile")){
					cnt++;
					if (cnt >= _argv.length) {
						System.err.println("Usage: " + thisTest + " -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
						return;
					}
					String rotate = new String(_argv[cnt]);
					// Unlike -uniqueMatch, these values are compared case-sensitively, so True
					// leaves rotatingFile false.
					if (rotate.equals("true") || rotate.equals("yes") || rotate.equals("y"))
						rotatingFile = true; 
					else
						rotatingFile = false;
				  }
				  else if(_argv[cnt].equalsIgnoreCase("-overwrittenFile")){
				  	cnt++;
				  	if(cnt < _argv.length){
				  		String value = _argv[cnt];
				  		// Any value other than false or no turns overwrittenFile on.
				  		if(value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no"))
                            overwrittenFile = false;
				  		else
				  			overwrittenFile = true;
				  	}
				  }
				  else if(_argv[cnt].equalsIgnoreCase("-rolloverFile")){
					cnt++;
					if(cnt < _argv.length){
						String value = _argv[cnt];
						if(value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no"))
							rolloverFile = false;
						else
							rolloverFile = true;
					}
			  	}
				else if (_argv[cnt].equalsIgnoreCase("-caseSensitive") ) {
					cnt++;
					if (cnt >= _argv.length) {
						System.err.println("Usage: " + thisTest + " -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
						return;
					}
					String caseSensitive = new String(_argv[cnt]);
					// Compared case-sensitively, as for -rotatingFile.
					if(caseSensitive.equals("true")||caseSensitive.equals("yes")||caseSensitive.equals("y"))
						isCaseSensitive = true;
					else
						isCaseSensitive = false;
				}
				// Every branch leaves cnt on its last consumed word, so this single step moves to
				// the next option.
				cnt++;
			        }
			}

		// Pads the lists so each path index has an entry: a missing flag means false and a missing
		// encoding means none, e.g. three paths with -useUTF8 true give true, false, false.
		if (path != null && useUTF8flags != null && path.size() > useUTF8flags.size()){
			int diff = path.size() - useUTF8flags.size();
			for (int cnt = 0; cnt < diff; cnt++)
				useUTF8flags.add("false");	
		}

		if (path != null && useUTF16flags != null && path.size() > useUTF16flags.size()){
			int diff = path.size() - useUTF16flags.size();
			for (int cnt = 0; cnt < diff; cnt++)
				useUTF16flags.add("false");	
		}

		if (path != null && encodinglist != null && path.size() > encodinglist.size()){
			int diff = path.size() - encodinglist.size();
			for (int cnt = 0; cnt < diff; cnt++)
				encodinglist.add("none");	
		}

		
		excludeList = new ArrayList();
		if(excludePatterns != null){
			StringTokenizer st = new StringTokenizer(excludePatterns, "|");
			int count = st.countTokens();
			for (int i = 0; i < count; i++) {
				String exclutField = st.nextToken();
				exclutField = exclutField.trim();
				excludeList.add(exclutField);
			}
		}

		/* begin extraction of errorLines string */
		if ( patterns != null){
			// Built only when -searchPattern gave something; without it al_patterns stays null and
			// executeTest reports the missing pattern.
			al_prevPostLines = new ArrayList();
			if (errorLinesStr == null || errorLinesStr.trim().length() == 0){
				/* default mode, all alerts.*/
				al_prevPostLines.add("0:0");
			}else
			{
				StringTokenizer st = new StringTokenizer(errorLinesStr, "|");
				int count = st.countTokens();
				for (int i = 0; i < count; i++) {
						errorLinesStr = st.nextToken();
						al_prevPostLines.add(errorLinesStr);
					}
				}
			al_patterns = new ArrayList();
			al_infos = new ArrayList();
			
			// Each token is info:pattern split at its first colon, e.g. Errs:ERROR disk gives info
			// Errs and pattern ERROR disk; a token with no colon is dropped, so al_infos and
			// al_patterns keep the same length.
			StringTokenizer st = new StringTokenizer(patterns, "|");
			int count = st.countTokens();
			// Separate out patterns and infos
			for (int i = 0; i < count; i++) {
				String perToken = st.nextToken();
				perToken = perToken.trim();
				int delimIndex = perToken.indexOf(":");
				if (delimIndex > -1){
					al_infos.add(perToken.substring(0, delimIndex));
					al_patterns.add(perToken.substring(delimIndex + 1));
				}
			}
		}
		setExecTimeBasedOnEndTime = true;
	} else
		System.err.println(
			"Usage: "
			+ thisTest
			+ " -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
	}

	/**
	 * Standalone runner: runs the test every ten seconds forever, printing but otherwise ignoring
	 * any exception from a run.
	 */
	public static void main(String[] args) {
		EgAlertLogTest et = new EgAlertLogTest( args );
		while(true){
			try{
				et.executeTest(); 
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				Thread.sleep(10000);
			}catch(Exception e){}
		}
	}

	public boolean executeTest() {
		// The pattern check comes first: a missing pattern gives true with an error message, while
		// a missing path gives false; both still publish the result sets.
		initTest();
		// If search pattern is absent
		if ( al_patterns == null || al_patterns.size() == 0){
			errorMsg = "Search pattern not specified in " + thisTest;
			updateAllResultSets();
			return true;
		}
		if (path==null || path.size()==0){	//  If the path is not  specifed.
			updateAllResultSets();
			return false;
		}
		int pathSize = path.size();
		h_patternsAL = new Hashtable();
		boolean retFlag = true;
		for (int oneChk = 0; oneChk < pathSize; oneChk++){
			String pathObj = (String)path.get(oneChk);
			// An entry of none or null falls back to the flags, with UTF-8 taking precedence over
			// UTF-16.
			String encodingObj = (String)encodinglist.get(oneChk);
			if (encodingObj == null || encodingObj.equalsIgnoreCase("none")){
				if (((String)useUTF8flags.get(oneChk)).equalsIgnoreCase("true"))
					encodingObj = "UTF-8";
				else if (((String)useUTF16flags.get(oneChk)).equalsIgnoreCase("true"))
					encodingObj = "UTF-16";
				else
					encodingObj = "none";
			}
			
			
			// One failing path makes the whole run return false, but the remaining paths are still
			// processed.
			boolean ret = performTestFor(pathObj, (String)fileNames.get(oneChk), encodingObj, (String)aliasNames.get(oneChk)); 
			if (!ret)
				retFlag = false;
		}
		// Directory file switches count only after the first full pass, since dirFileMap is empty
		// before it.
		isFirstTime = false;
		updateAllResultSets();
		return retFlag;
	}
	/**
	 * Reads the new lines for one configured path and reports one value per applicable info. mom
	 * is the name used in measure keys and for matching alias-prefixed infos. Returns false on an
	 * exception, when a rolled-over file is smaller than the recorded size, or when the wildcard
	 * name cannot be located in the path.
	 */
	private boolean performTestFor(String path, String fileName, String encoding, String alias){
		boolean isDirectory = false;
		boolean isWildCard = false;
		String temp = path;
		// A * in the file name turns the path into its directory part, e.g. /var/log/app*.log is
		// scanned as /var/log/ with entries filtered by app*.log.
		if (fileName.indexOf("*") >= 0){
			int position = path.lastIndexOf(fileName);
			if (position < 0){
				return false;
			}
			path = path.substring(0, position);
			isWildCard = true;
		}
		File file = new File(path);
		if (file.isDirectory()){
			isDirectory = true;
		}
		// An alias always wins; with rotatingFile a single file is named by its parent directory
		// (/var/log/a.log gives /var/log), a wildcard by its pattern and a directory by its path;
		// otherwise the last path segment is used.
		String mom = fileName;
		if (alias != null && alias.length() > 0)
			mom = alias;
		else if (rotatingFile){
			if (!isDirectory && !isWildCard){
				int position = path.lastIndexOf("/");
				if (position < 0)
					position = path.lastIndexOf("\\");
				if (position > 0){
					mom = path.substring(0, position);
				}
			}else{
				if (isWildCard)
					mom = fileName;
				else
					mom = path;
			}
		}
		// A missing path reports -5 for each applicable info and forgets its newest-file record;
		// this is not counted as a failure.
		if (!file.exists()){
			returnDefaults(mom, true);
			dirFileMap.remove(temp);
			return true;
		}
		try {
			long timeStamp = 0;
			long fileSize = 0; 
			boolean flag = false;
			String fileName1 = null;
			String chkTempold = null, chkTempnew = null;
			ArrayList sameFilePrev = null;
			File fileOld = null;
			File temp1 = null;
			if(isDirectory){
				String dirFiles[] = file.list();
				// A null listing, which File.list gives on an I/O error, reports 0 rather than -5.
				if (dirFiles == null){
					dirFileMap.remove(temp);
					returnDefaults(mom, false);
					return true;
				}
				boolean allow = false;				
				for (int cnt = 0; cnt < dirFiles.length; cnt++) {
					if (isWildCard && !isMatch(dirFiles[cnt], fileName))
						continue;
					String dirFile;
					if(!path.endsWith("/"))
						dirFile  = path + "/" + dirFiles[cnt];
					else
						dirFile  = path + dirFiles[cnt];
					File fileObj = new File(dirFile);

					// Necessary to compare timeStamps
					long tempTime = fileObj.lastModified();
					// allow records that at least one entry passed the wildcard filter, even if
					// none had a usable timestamp.
					allow = true;
					// Keep the most recently modified file
					if (tempTime > timeStamp) {
						// The comparison is strictly greater, so on equal times the entry listed
						// first is kept, and an entry whose lastModified is 0 never becomes the
						// choice.
						timeStamp = tempTime;
						fileSize = fileObj.length();
						fileName1 = dirFile;
					}
				}
				// If directory contains no valid files then
				// remove the current path from the hashtable
				if (allow == false){
					dirFileMap.remove(temp);
					returnDefaults(mom, false);
					return true;
				}
				// chkTempold holds this run's newest file and chkTempnew the one recorded last
				// run; the map is updated first so the next run compares against this one.
				chkTempold = fileName1;
				chkTempnew = (String) dirFileMap.get(temp);
				dirFileMap.put(temp, chkTempold);
				if (!isFirstTime){
					// The names are compared ignoring case; a difference means the directory's
					// newest file has switched.
					if(	(chkTempnew == null && chkTempold != chkTempnew) ||
						(chkTempnew != null && chkTempold == null) ||
						(chkTempnew != null && !chkTempnew.equalsIgnoreCase(chkTempold))){								
	
							// The latest file has changed since the last run,
							// so the new file is read from its beginning.
							if(chkTempold != null){
								temp1 = new File(chkTempold);
								// Adding it to the hashtable
								chkTempold = "";
								if (temp1.exists()) {
									if(!path.endsWith("/"))
										chkTempold  = path + "/" + temp1.getName();
									else
										chkTempold  = path + temp1.getName();
									// A zero timestamp and size make readAlertFile treat the whole
									// file as new, e.g. a 500-byte file is read from offset 0
									// instead of only being taken as a fresh baseline.
									holdTimeStamp.put(chkTempold, new Long(0));
									holdFileSize.put(chkTempold, new Long(0));
									chkTempold = null;
								}	
							}
							sameFilePrev = null;
							if(chkTempnew != null){
								temp1 = new File(chkTempnew);
								// Read the lines added to the previous file before it was replaced
								if (temp1.exists() && !overwrittenFile){
									// readAlertFile replaces al_alertFileLines with a new list on
									// each call, so sameFilePrev still holds this result after the
									// newest file is read.
									boolean prevRead = readAlertFile(temp1.lastModified(), temp1.length(), path, temp1.getName(), encoding);
									if (prevRead)
										sameFilePrev = al_alertFileLines;
								}
								String folderFile;
								if(!path.endsWith("/"))
									folderFile = path + "/" + temp1.getName();
								else
									folderFile = path + temp1.getName();
								// The old file's offsets are dropped, so if it becomes the newest
								// again it is handled as first seen.
								holdTimeStamp.remove(folderFile);
								holdFileSize.remove(folderFile);
								temp1 = null;
							}
							
					}
				}
				if (fileName1 != null){
					fileOld = new File(fileName1);
					if (fileOld.exists()){
						flag = readAlertFile(timeStamp, fileSize, path, fileOld.getName(), encoding);
					}
				}
				// The old file's tail goes first, followed by the new file's lines, so matching
				// sees them in file order.
				if (sameFilePrev != null && sameFilePrev.size() > 0){
					int currentSize = al_alertFileLines.size();					
					for (int tempCnt = 0; tempCnt < currentSize; tempCnt++){
						sameFilePrev.add((String)al_alertFileLines.get(tempCnt));
					}
					al_alertFileLines = sameFilePrev;
				}
			}else{
				timeStamp = file.lastModified();
				fileSize = file.length();
				if(!rolloverFile)
					flag = readAlertFile(timeStamp, fileSize, path, null, encoding);
				else{
					// Rollover case: a size below the recorded one is taken to mean the file was
					// rolled to path.1.
					String key = path;
					Long oldDate, oldFileSize;
					oldDate = (Long) holdTimeStamp.get(key);
					oldFileSize = (Long) holdFileSize.get(key);
					if(oldDate != null && oldFileSize != null){
						if(oldFileSize > fileSize){
							// This means that a rollover has occured.
							// Read the entire rolled over file <path>.1, which
							// must not be smaller than the old file
							String name = path + ".1";
							File rolloverFile = new File(name);
							ArrayList rolloverList = new ArrayList();
							if(rolloverFile != null && rolloverFile.exists()){
								long rolloverDate = rolloverFile.lastModified();
								long rolloverSize = rolloverFile.length();
								if(rolloverSize < oldFileSize)
									return false;
								// The old offset is copied to the .1 key so readAlertFile reads
								// only what that file holds past it, e.g. a recorded size of 800
								// and path.1 now at 1000 give 200 bytes of lines; the key is
								// removed again afterwards.
								holdTimeStamp.put(name, oldDate);
								holdFileSize.put(name, oldFileSize);
								flag = readAlertFile(rolloverDate, rolloverSize, name, null, encoding);
								if(flag && al_alertFileLines != null)
									rolloverList = al_alertFileLines;
								holdTimeStamp.remove(name);
								holdFileSize.remove(name);
							}
							// The shrunken file is read from its start, since its size is below
							// the stored one; its lines follow the .1 lines, and the flag from
							// this read alone decides whether counting happens.
							flag = readAlertFile(timeStamp, fileSize, path, null, encoding);
							if(flag && al_alertFileLines != null){
								int size = al_alertFileLines.size();
								for(int i = 0; i < size; i++){
									rolloverList.add((String)al_alertFileLines.get(i));
								}
								al_alertFileLines = rolloverList;
							}
						}else
							flag = readAlertFile(timeStamp, fileSize, path, null, encoding);
					}else
						flag = readAlertFile(timeStamp, fileSize, path, null, encoding);
				}
			}
			// Alias-prefixed infos (alias@info) apply only when the alias equals mom ignoring
			// case; the others apply to every file.
			for (int pos = 0; pos < al_infos.size(); pos++) {
				double count;
				boolean allLines = false;
				ArrayList al_errorLines =  null;
				String stringVal = (String)al_infos.get(pos);
				String key = "";
				if(stringVal.indexOf("@") != -1 ){
					String aliasPart = stringVal.substring(0, stringVal.indexOf("@"));
					if(!(aliasPart.equalsIgnoreCase(mom)))
						continue;
				}
				// When there are as many line specs as infos, each info uses its own; otherwise
				// all use the first. If nothing new was read, the count is 0.
				if (al_infos.size() == al_prevPostLines.size()){
					if (flag){
						String perObj = (String)al_prevPostLines.get(pos);
						// A spec with a colon, such as the default 0:0, also stores the matched
						// blocks in h_patternsAL.
						if (perObj.indexOf(":") >= 0)
							allLines = true;
						al_errorLines = computeErrorCount( (String)al_patterns.get(pos), perObj, excludeList);
					}else 
						al_errorLines = new ArrayList();
				}else{
					if (flag){
						String perObj = (String)al_prevPostLines.get(0);
						if (perObj.indexOf(":") >= 0)
							allLines = true;
						al_errorLines = computeErrorCount( (String)al_patterns.get(pos), perObj, excludeList);
					}else
						al_errorLines = new ArrayList();
				}
				// The count is the number of matched blocks, one per matching line, not the number
				// of context lines.
				count = (double)al_errorLines.size();
				// The key is sid, the separator, then alias:info with the @ replaced or mom:info,
				// e.g. mom a.log and info Errs give a.log:Errs after the separator.
				if (stringVal.indexOf("@") != -1)
					key = sid + EgConfigInfo.infoFieldSeparator + findAndReplaceString((String)al_infos.get(pos), "@", ":");
				else
					key = sid + EgConfigInfo.infoFieldSeparator + mom + ":" + (String)al_infos.get(pos);
				String performanceStatName =  new String ( siteName + siteAndInfoSeparator + key );
        
		        if (allLines)
				    h_patternsAL.put(key, al_errorLines);
				addValueToResultSet(performanceStatName, errorCountIndex, count);
			}
		} catch (Exception e) {
			System.out.println("Error in Compute measures");
			e.printStackTrace();
			// The message is appended, so failures on several paths in one run accumulate.
			errorMsg += "Exception " + e.toString() + " in " + thisTest;
			// false is returned on an exception, which executeTest counts as failure.
			return false;
		}
		return true;
	}
	// Reports default values (0, or -5 if the file is missing) for the infos of the given file
	private void returnDefaults(String fileName, boolean flag){
		// Uses the same alias filter and key rules as the counting loop in performTestFor, so the
		// defaults land on the same measures a successful read reports.
		for (int pos = 0; pos < al_infos.size(); pos++) {
			double count = 0;
			if(flag)
				count = -5;
			String stringVal = (String)al_infos.get(pos);
			String key = "";
			if(stringVal.indexOf("@") != -1 ){
				String temp1 = stringVal.substring(0, stringVal.indexOf("@"));
				if(!(temp1.equalsIgnoreCase(fileName)))
					continue;
				key = sid + EgConfigInfo.infoFieldSeparator + findAndReplaceString((String)al_infos.get(pos), "@", ":");
			}else 
				key = sid + EgConfigInfo.infoFieldSeparator + fileName + ":" + (String)al_infos.get(pos);
			String performanceStatName = new String ( siteName + siteAndInfoSeparator + key );
			addValueToResultSet(performanceStatName, errorCountIndex, count);
		}
	}
	/**
	 * This method is responsible for reading the new lines from the file if the log file has changed
	 * @param lastModified long, Value of file.lastModified()
	 * @param fileSize long, File size of log file
	 * @param filePath String, path of log file or of its directory
	 * @param filePath1 String, name of the file inside filePath, or null
	 * @param encoding String, encoding used to read the file
	 * @return boolean, true if new lines have been read, false otherwise 
	 */
	private boolean readAlertFile(long lastModified, long fileSize, String filePath, String filePath1, String encoding){
		// The key joins the directory and the name with a single slash, so it matches the keys
		// performTestFor writes into holdTimeStamp and holdFileSize.
		String fileKey = "";
		long oldFileSize;
		long oldFileDate;
		if (filePath1 != null && filePath1.length() > 0){
			if(!filePath.endsWith("/"))
				fileKey = filePath + "/" + filePath1;
			else
				fileKey = filePath + filePath1;
		}else
			fileKey = filePath;
		// Cleared first, so every return below, the early ones included, leaves no stale lines
		// from a previous file.
		al_alertFileLines = new ArrayList();
		Long oldDate, oldFile;
		oldDate = (Long) holdTimeStamp.get(fileKey);
		oldFile = (Long) holdFileSize.get(fileKey);
		// A file seen for the first time only records its current time and size as a baseline; the
		// checks below then find nothing new, so this call reads nothing.
		if (oldDate == null || oldFile == null){
			oldFileDate = lastModified;
			oldFileSize = fileSize;
			holdTimeStamp.put(fileKey, new Long(lastModified));
			holdFileSize.put(fileKey, new Long(fileSize));
		}else{
			oldFileDate = oldDate.longValue();
			oldFileSize = oldFile.longValue();
		}
		// The stored values are advanced before any check, so a call that returns false still
		// moves the baseline forward.
		holdTimeStamp.put(fileKey, new Long(lastModified));
		holdFileSize.put(fileKey, new Long(fileSize));
		// An older timestamp than the recorded one returns false; with overwrittenFile an
		// unchanged timestamp also means nothing new.
		if(lastModified < oldFileDate)
			return false;
		else if(lastModified == oldFileDate && overwrittenFile)
			return false;
		// Offset choice: overwrittenFile rereads from 0, an equal size means no new data, a
		// smaller size means truncation and a read from 0, and otherwise reading continues from
		// the old size, e.g. 1000 then 1500 passes 1000.
		if(overwrittenFile)
			oldFileSize = 0;
		else if(fileSize == oldFileSize)
			return false;
		else if(fileSize < oldFileSize)
			oldFileSize = 0;
		try{
			// Any exception from LogFileReader yields false with al_alertFileLines left empty.
			ArrayList lines = new LogFileReader(fileKey, oldFileSize, encoding).readAllLines();
			al_alertFileLines = lines;
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	// Function for computing error count
	public ArrayList computeErrorCount(String patternStr, String perObj, ArrayList excludeList) {
		int previousCount = 0, nextCount = 0;
		StringTokenizer perObjTokenVect = new StringTokenizer(perObj, ":");
		ArrayList patterns = null;
		if (perObj.indexOf(":") > -1){
			previousCount = Integer.parseInt(perObjTokenVect.nextToken());
			nextCount = Integer.parseInt(perObjTokenVect.nextToken());
		}
		StringTokenizer st = new StringTokenizer(patternStr, "+");
		int count = st.countTokens();
		patterns = new ArrayList();
		for (int i = 0; i < count; i++) {
			String patStr = st.nextToken();
			patterns.add(patStr);			
		}
		
		ArrayList retVal = new ArrayList();
		ArrayList tempArrayList = null;
		// Exclusion is checked first and wins over any search pattern.
		int matcher = excludeList.size();
		for (int lineCount = 0; lineCount < al_alertFileLines.size(); lineCount++){
			String currentLine = (String) al_alertFileLines.get(lineCount);
			boolean result = false;
			for (int cnt = 0; cnt < matcher; cnt++){
				String excludePattern = (String) excludeList.get(cnt);
				if (isMatch(currentLine, excludePattern))
					{ result = true; 
						break;
					}
			}
			if (result)
				continue;
			int size = patterns.size();
			boolean validResult = false;
			for (int cnt = 0; cnt < size; cnt++){
				String perPattern = (String) patterns.get(cnt);
				tempArrayList = isMatch(perPattern, al_alertFileLines, lineCount, previousCount, nextCount);
				// A two-element result means a match; the first alternative that matches ends the
				// search for this line.
				if (tempArrayList != null && tempArrayList.size() == 2){
					validResult = true;
					break;
				}
			}
			if (validResult){
				// The line list comes back from isMatch, shortened by the matched line when
				// uniqueMatch is on, and replaces the field for the rest of this scan and for
				// later infos.
				al_alertFileLines = (ArrayList) tempArrayList.get(0);
				tempArrayList = (ArrayList) tempArrayList.get(1);
				
				// the matched line was removed, so stay on the same index
				if (uniqueMatch)
					lineCount--;
				
				if (tempArrayList != null && tempArrayList.size() > 0)
					retVal.add(tempArrayList);
			}

		}
		return retVal;
	}
	/**
	 * Checks one line against one pattern and, on a match, returns the line list and the context
	 * block; null means no match. A pattern containing ERROR needs the line's third word to be
	 * ERROR, and one containing WARN needs WARN or WARNING, ignoring case; a non-empty line never
	 * matches a pattern that names neither.
	 */
	private ArrayList isMatch(String patternStr, ArrayList lineNum, int refLine, int previousCount, int nextCount) {
		String foundLine = (String)lineNum.get(refLine);		
		boolean isError = false;
		boolean isWarn = false;
		if (patternStr.indexOf("ERROR") > -1)
			isError = true;
		else if (patternStr.indexOf("WARN") > -1)
			isWarn = true;
		String match = "";
		String timeDate = ""; 
		String date = "";
		boolean hasParseError = false;
		if (foundLine != null && foundLine.length()>0){
		StringTokenizer tokenizer = new StringTokenizer(foundLine);
		int numOfTokens = tokenizer.countTokens();
		if (numOfTokens <= 3) // lines with three or fewer words are filtered out
			return null;
		// The first two words must parse as a date and time with the format below, otherwise the
		// line is skipped.
		date = tokenizer.nextToken();
		timeDate = tokenizer.nextToken();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat ("dd/mm/yyyy hh:mm:ss");
			String tmpDateTime= date+" "+timeDate;
			sdf.parse(tmpDateTime);

			} catch (Exception e) { 
				hasParseError=true;
			}			
		if (hasParseError)
				return null;
		match = tokenizer.nextToken();
		if (isError){
			if (!match.equalsIgnoreCase("ERROR"))
				return null;
		} else if (isWarn){
			if (!match.equalsIgnoreCase("WARN") && !match.equalsIgnoreCase("WARNING"))
				return null;
		} else
			return null; // in this case we did not want error or warn but info or debug
		}
		boolean retVal = false;
			
		// The text match uses the case-sensitive three-argument isMatch only when -caseSensitive
		// was set.
		if (isCaseSensitive)
			retVal = isMatch(foundLine, patternStr, isCaseSensitive);
		else
			retVal = isMatch(foundLine, patternStr);
			
		if (!retVal)
			return null;
		ArrayList retervalArray = new ArrayList();
		int	lowerLimit = refLine - previousCount;
		if (lowerLimit < 0)
			lowerLimit = 0;
		for (int i = lowerLimit; i <= refLine;i++){
			retervalArray.add((String)lineNum.get(i));
		}
		int higherLimit = refLine + nextCount;
		int sizeOfLineNum = lineNum.size();
		if (higherLimit >= sizeOfLineNum)
			higherLimit = sizeOfLineNum-1;
		for (int i = refLine + 1; i <= higherLimit; i++){
			retervalArray.add((String)lineNum.get(i));
		}
		
		if(uniqueMatch)
		{	// remove the line that matched from old lines
			
		// lineNum is the caller's al_alertFileLines list itself, so the removal shifts later lines
		// down by one, which computeErrorCount makes up for.
		lineNum.remove(refLine);
		}
		ArrayList returnVector = new ArrayList();
		returnVector.add(lineNum);
		returnVector.add(retervalArray);
		
		return returnVector;
	}	
	
	/**
	 * Replaces every occurrence of target from left to right, e.g. C:\logs\a.log with \ replaced
	 * by / gives C:/logs/a.log; inserted text is not scanned again.
	 */
	protected String findAndReplaceString(String orgStr,String target,String replaceStr){
		StringBuffer retBuff = new StringBuffer();
		while(orgStr.indexOf(target) > -1){
			retBuff.append(orgStr.substring(0,orgStr.indexOf(target))+replaceStr);
			orgStr =orgStr.substring(orgStr.indexOf(target)+target.length(),orgStr.length());
		}
		if(orgStr.length() > 0 )
			retBuff.append(orgStr);
		return retBuff.toString();
	}
	
	/**
	 * Case-insensitive indexOf done by uppercasing both strings; a null or empty argument gives
	 * -1.
	 */
	private int indexOfIgnoreCase(String in,String search){
		if(in==null || in.length() ==0)
			return -1;
		if(search==null || search.length() ==0)
			return -1;
		in=in.toUpperCase();
		search = search.toUpperCase();
		int retVal=-1;
		retVal=in.indexOf(search);
		return retVal;
	}	

	/**
	 * A null or empty value on either side gives false; otherwise the uppercased copies are
	 * compared.
	 */
	private boolean startsWithIgnoreCase(String in,String search){
		if(in==null || in.equals(""))
			return false;
		if(search==null || search.equals(""))
			return false;
		in=in.toUpperCase();
		search = search.toUpperCase();
		return in.startsWith(search);
	}	

	/**
	 * Same rules as startsWithIgnoreCase, applied to the end of the string.
	 */
	private boolean endsWithIgnoreCase(String in,String search){
		if(in==null || in.equals(""))
			return false;
		if(search==null || search.equals(""))
			return false;
		in=in.toUpperCase();
		search = search.toUpperCase();
		return in.endsWith(search);
	}	
}
