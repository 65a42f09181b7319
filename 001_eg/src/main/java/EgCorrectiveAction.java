/*
 * Runs a corrective script on the agent host when a test result has measures in an alarm state the
 * caller asked for, and keeps per-index state so an unchanged alarm does not launch the script
 * again. performCorrectiveAction splits the result index into site and info parts, parses the
 * option strings, and turns -alarmtype into the set of alarm states that checkStates tests
 * against. It compares the new state list with the one stored in previousState. It then looks in
 * the AutoCorrect directory for a script named after the test, or after a measure in alarm, and
 * fetches it through the corrective-script downloader if it is absent. Finally it builds a command
 * line, runs it through cmd, PowerShell or /bin/sh, and copies the child's output to stdout and
 * the agent error_log.
 */
import com.egurkha.util.EgStreamReaderThread;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class EgCorrectiveAction  {

	/**
	 * Used to build both the error log path and the AutoCorrect script directory path.
	 */
	private static String fileSeparator = System.getProperty("file.separator");

	/**
	 * The file that logToErrorFile appends to: agent/logs/error_log under the install directory.
	 */
	private static String s_errorlog =
			EgInstallInfo.getInstallDir()+fileSeparator+"agent"+fileSeparator+"logs"+
			fileSeparator+"error_log";
			
	/**
	 * The test whose corrScriptList is searched for scripts and whose previous-state table is
	 * written back through putPreviousState.
	 */
	private EgTest theTest = null;

	/**
	 * Each call appends an empty entry and then one "_"-prefixed name per measure, and lookups
	 * read position indexval+1 to step past the leading empty entry.
	 */
	ArrayList measureNames = new ArrayList();
	
	/**
	 * The AgentOS property chooses the script extensions, the AutoCorrect subdirectory and whether
	 * the script is launched through cmd/PowerShell or /bin/sh.
	 */
	Properties properties = EgCheckAgent.loadEgCounterIniFile();	
	String agentOS = properties.getProperty("AgentOS");
		
	String UPState = "";
	
	/**
	 * The states that count as an alarm for the current call. performCorrectiveAction rebuilds it
	 * and checkStates reads it, so checkStates must not run before it is set.
	 */
	ArrayList alState = null;
	
	public EgCorrectiveAction (EgTest theTest) {
		this.theTest = theTest;
	}
	
	
	/**
	 * Returns sFilePath plus the first dirList entry whose full path contains fileName+outStr+"."
	 * or ends with fileName+outStr, compared case-insensitively, and null if none does. For
	 * example, fileName "DiskTest" with outStr "_Free" matches the entry "DiskTest_Free.sh". extn
	 * is not consulted.
	 */
	private String findFile(ArrayList dirList, String outStr,  String fileName, String [] extn, String sFilePath) { 		
		System.out.println("In findFile "+dirList+" "+outStr+" "+fileName+" "+sFilePath);				
		String fileNameSub1 = fileName+outStr+".";
		String fileNameSub2 = fileName+outStr;

		for(int i=0; i<dirList.size(); i++) {
			String fileList1 = (String)dirList.get(i);
			String fileList = sFilePath+fileList1;
			
			if(fileList.toLowerCase().indexOf(fileNameSub1.toLowerCase()) >= 0  || 
						fileList.toLowerCase().endsWith(fileNameSub2.toLowerCase())) {
				System.out.println("Found "+ fileList);
				return fileList;
			}
		}
		return null;
	}
	
	
	/**
	 * Same as the six-argument form with no index mapping table.
	 */
	public void performCorrectiveAction (EgResultSet theResult, 
				String autoScriptPath, Hashtable previousState, String seperator, String[] theStringArray) {
		performCorrectiveAction(theResult, autoScriptPath, previousState, seperator, theStringArray, null);
	}


	public void performCorrectiveAction (EgResultSet theResult, 
				String autoScriptPath, Hashtable previousState, 
				String seperator, String[] theStringArray, Hashtable table) {
		
		boolean actionNeeded = false;
		
		String asc_script = autoScriptPath;
		String alarmtype = "";
	 
	  String index = null;
				
		// resolve the index through the optional mapping table
		index = theResult.index;
		
		// Only a non-empty mapped value replaces the index. An unmapped or empty entry leaves it
		// as is.
		if (table != null && table.size() > 0) {
			String txt = (String)table.get(index);
			if (txt != null && txt.length() > 0) index = txt;
		}
		
		// With no separator the call does nothing and leaves previousState untouched. For example,
		// "site1:Disk C" with ":" gives initSite "site1" and str "Disk C". Only one character
		// after the separator's start is skipped.
		int idx = index.indexOf(seperator);
		if (idx < 0) return;
		String params = "";

		String userParams = "none";
		// Each flag takes the element after it. A quoted -userparams value absorbs further
		// elements until one ends in a quote, so ["-userparams","\"a#b","c\""] yields "\"a,b c\""
		// once '#' becomes ',' and '^' becomes '-'. Other elements go into params, with '|' turned
		// into ','.
		if (theStringArray != null) {
			for (int k=0; k<theStringArray.length; k++) {
				if (theStringArray[k].equals("-alarmtype")) {
					alarmtype = theStringArray[++k];
				}else if (theStringArray[k].equals("-userparams")) {
					String txt = theStringArray[++k];
					if (txt.startsWith("\"")) {
						while (k+1 < theStringArray.length) {
							txt += " " + theStringArray[++k];
							if (theStringArray[k].endsWith("\"")) {
								break;
							}
						}
					}
					userParams = txt.replace('#', ',').replace('^', '-');
				}else {
					if (theStringArray[k].indexOf("|") >= 0) {
						params += " " + theStringArray[k].replace('|', ',');
					}else {
						params += " " + theStringArray[k];
					}
				}
			}
			params.trim();
		}
		alState = new ArrayList();
		
		 
		// Priorities are cumulative: high gives {H}, medium gives {H,M} and low gives {H,M,L}. B,
		// G, U and N each match only themselves. An unrecognised alarmtype leaves the set empty,
		// so no measure can trigger.
		if (alarmtype == null ||  alarmtype.equals("") || alarmtype.equals("AG_HIGH_PRIORITY") || alarmtype.equals("H")) {
			alState.add("H");
		}else if (alarmtype.equals("AG_LOW_PRIORITY") || alarmtype.equals("L")) {
			alState.add("H");
			alState.add("M");
			alState.add("L");
		}else if (alarmtype.equals("AG_MEDIUM_PRIORITY") || alarmtype.equals("M")) {
			alState.add("H");
			alState.add("M");
		}else if (alarmtype.equals("AG_BAD_STATE") || alarmtype.equals("B")) {
			alState.add("B");
		}else if (alarmtype.equals("AG_GOOD_STATE") || alarmtype.equals("G")) {
			alState.add("G");
		}else if (alarmtype.equals("AG_UNKNOWN_STATE") || alarmtype.equals("U")) {
			alState.add("U");
		}else if (alarmtype.equals("AG_NONE_STATE") || alarmtype.equals("N")) {
			alState.add("N");
		}
		String initSite = index.substring(0, idx);
		String str = index.substring(idx + 1);
		// A leading '+' is dropped from the info part.
		if(str.startsWith("+"))  str = str.substring(1);
				
		ArrayList newstate = new ArrayList();
		measureNames.add("");
		String statusofthemeasure = "";
		String totparams = "";
		int indexval = 0;
		int i1 = 0;
		ArrayList latesthigherindexnumber = new ArrayList();
		String params1 = "";

		// Records each measure's state in order and builds params1 as " -Name state" pairs. It
		// also collects the indices of measures in alarm. For example, Free=H and Used=N with
		// alarm set {H} give params1 " -Free H -Used N", i1=1 and indices [0].
		for(int k=0; k<theResult.values.length; k++) {
			statusofthemeasure = theResult.thresholds[k].state;
			newstate.add(statusofthemeasure);

			totparams = params1+" -"+theResult.measurementNames[k];
			params1 = totparams + " " +statusofthemeasure;
			if(checkStates(statusofthemeasure)){
				actionNeeded = true;
				i1++;
				latesthigherindexnumber.add(new Integer(k));
			}
			measureNames.add ("_"+theResult.measurementNames[k]);
		}
						
	// With no measure in alarm the stored state is dropped, so the next alarm counts as new.
	if(actionNeeded == false) {
		if (previousState.containsKey(theResult.index)) {
			previousState.remove(theResult.index);
		}
		return;
	}		

		// An identical state list means nothing changed. Otherwise the script runs only if some
		// measure is now in alarm that was not before. Old [H,N] to new [H,H] runs it. Old [H,H]
		// to new [H,N] only stores the new list and returns.
		if (previousState.containsKey(theResult.index)) { 
			ArrayList thresholds = (ArrayList)previousState.get(theResult.index);
			if(thresholds.equals(newstate))   
					return;
		  else {
			//compare thresholds
				boolean changedThreshold = false;
				for(int k=0; k<newstate.size(); k++){
					String newThresh = (String)newstate.get(k);
					String oldThresh = (String)thresholds.get(k);
					if(checkStates(newThresh)) {
						if(!checkStates(oldThresh)) {
								changedThreshold = true;
								break;
						}
					}
				}
				if (!changedThreshold) {
						previousState.put(theResult.index, newstate);
						theTest.putPreviousState(previousState);
					return;
				}
			}
		}
		

		// Array order decides which file wins when several extensions exist.
		String[] UnixScExtnArray = new String[]{".sh",".ksh",".perl",".pl"}; 
		String[] WinScExtnArray = new String[]{".exe",".bat",".com",".cmd",".vbs", ".ps1"};
		String[] scExtnArray = null;
		
		if(agentOS.toLowerCase().indexOf("windows") > -1) 
			scExtnArray = 	WinScExtnArray;
			
		else 
			scExtnArray = 	UnixScExtnArray;
			
		boolean controlScriptExists = false;
		File correctScript = null;
		
		// Scripts are looked up under bin/AutoCorrect/<AgentOS>/ in the install directory.
		String baseFilePath2 = EgInstallInfo.getInstallDir()+fileSeparator+"bin"+fileSeparator+"AutoCorrect"+fileSeparator+agentOS+fileSeparator;
		
		boolean isvbs = false;
		boolean ispowershell = false;
		
		boolean isMultiThreaded = false;

		// look for a script named after the test itself
		if(i1 >= 1) {
				String findedFile = findFile(theTest.corrScriptList, "", autoScriptPath, scExtnArray, baseFilePath2);
				
				if (findedFile != null) {
						correctScript = new File(findedFile.trim());
						if(correctScript.exists()) {
							controlScriptExists = true;
							autoScriptPath =  findedFile;
							if(findedFile.endsWith(".vbs")) isvbs = true;
							else if (findedFile.endsWith(".ps1")) ispowershell =true;
						}else isMultiThreaded = true;
				}else {
					String baseFilePath3 = baseFilePath2+autoScriptPath;
					correctScript = new File(baseFilePath3);
					if(!correctScript.exists()) {
							int ext = 0;
							while (ext < scExtnArray.length) {
								String newScript1 = baseFilePath2+autoScriptPath + scExtnArray[ext];
								correctScript = new File(newScript1);
								if(correctScript.exists()) {
										controlScriptExists = true;
										if(newScript1.endsWith(".vbs")) isvbs = true;
										else if (newScript1.endsWith(".ps1")) ispowershell =true;
										autoScriptPath = newScript1;
									break;
								}
								else ext++; 
							}
					}
					else {
						autoScriptPath = baseFilePath3;
						controlScriptExists = true;
						if(baseFilePath3.endsWith(".vbs")) isvbs = true;
						else if (baseFilePath3.endsWith(".ps1")) ispowershell =true;
						
					}
				}
		}
			
			// otherwise look for a script named after a measure in alarm
			if(!isMultiThreaded) {
				if (!controlScriptExists) { 
					for (int f=0; f<latesthigherindexnumber.size(); f++) {
							indexval = ((Integer)latesthigherindexnumber.get(f)).intValue();
							String findedFile = findFile(theTest.corrScriptList, (String)measureNames.get(indexval+1), autoScriptPath, scExtnArray, baseFilePath2);
							
							if (findedFile != null) {
									correctScript = new File(findedFile);
									if(correctScript.exists())  {
										controlScriptExists = true;
										autoScriptPath =  findedFile;
										if(findedFile.endsWith(".vbs")) isvbs = true;
										else if (findedFile.endsWith(".ps1")) ispowershell =true;
									}else isMultiThreaded = true;
							}else {
								String baseFilePath4 = baseFilePath2+autoScriptPath+
								(String)measureNames.get(indexval+1);
								correctScript = new File(baseFilePath4);
								controlScriptExists = false;
								if(!correctScript.exists()) {
										int ext = 0;
										while (ext < scExtnArray.length) {
											String newScript1 = baseFilePath4 + scExtnArray[ext];
											correctScript = new File(newScript1);
											if  (correctScript.exists()) {
												controlScriptExists = true;
												if(newScript1.endsWith(".vbs")) isvbs = true;
												else if(newScript1.endsWith(".ps1")) ispowershell =true;
												autoScriptPath =  newScript1;
												break;
											}
											ext++;
										}
								}
								else {
									controlScriptExists = true; 
									if(baseFilePath4.endsWith(".vbs")) isvbs = true; 
									else if (baseFilePath4.endsWith(".ps1")) ispowershell =true;
									autoScriptPath = baseFilePath4;
								}
							}
							// Moves to the next alarmed measure only while nothing has been found
							// and no listed file turned out to be missing.
							if (!controlScriptExists && !isMultiThreaded) continue;
							break;
					}
				}
			}
			
			
			// h_MeasureName comes from the last measure examined, or from index 0 if the measure
			// search was skipped.
			if (!controlScriptExists) {
					System.out.println(correctScript.toString()+" does not exist. Can't perform corrective action");
					String h_MeasureName = (String)measureNames.get(indexval+1);

					System.out.println("*****************File not found in the agent so connecting to mgr*************");
					System.out.println("testname "+asc_script+"measureName  "+h_MeasureName);
					
					EgCorrectiveScriptDownloader  correctiveScriptDownloaderHandle =null;
					correctiveScriptDownloaderHandle = EgMainAgent.getCorrectiveScriptDownloaderHandle();
					
					// With a script list, every listed script is downloaded and both searches are
					// repeated. Without one, a single script is requested by test and measure
					// name.
					if (theTest.corrScriptList.size() >0){
						for(int h=0; h<theTest.corrScriptList.size(); h++) {
							String scriptNameFrmCorrScptLst = (String)theTest.corrScriptList.get(h);
							correctiveScriptDownloaderHandle.downloadCorrectiveScript(scriptNameFrmCorrScptLst,"");
							System.out.println("After downloading ... "+scriptNameFrmCorrScptLst);
						}
						isvbs = false; 
						controlScriptExists = false ;
						baseFilePath2 = EgInstallInfo.getInstallDir()+fileSeparator+"bin"+fileSeparator+"AutoCorrect"+fileSeparator+agentOS+fileSeparator;
						if (i1 >= 1) {
							String findedFile = findFile(theTest.corrScriptList, "", autoScriptPath, scExtnArray, baseFilePath2);
								if (findedFile != null) {
									File correctScript1 = new File(findedFile);
									if(correctScript1.exists())  {
										controlScriptExists = true;
										autoScriptPath =  findedFile;
										if(findedFile.endsWith(".vbs")) isvbs = true;
										else if (findedFile.endsWith(".ps1")) ispowershell = true;
									}
								}
						}
						if (i1 >= 1 && !controlScriptExists) {
							String baseFilePath3 = baseFilePath2+autoScriptPath;
							correctScript = new File(baseFilePath3);
							if(!correctScript.exists()) {
								int j=0;
								while (j < scExtnArray.length) {
									String aNewScript = baseFilePath3 + scExtnArray[j];
									correctScript = new File(aNewScript);
									if(correctScript.exists()) {
											controlScriptExists = true;
											if(aNewScript.endsWith(".vbs")) isvbs = true;
											else if (aNewScript.endsWith(".ps1")) ispowershell =true;
											autoScriptPath = aNewScript;
											break;
									}
									else j++; 
								}
							}
							else  {
								autoScriptPath = baseFilePath3;
								controlScriptExists = true; 
								if(baseFilePath3.endsWith(".vbs")) isvbs = true;
								else if (baseFilePath3.endsWith(".ps1")) ispowershell = true;
								
							}
						}
						

						if (!controlScriptExists) { 
							for (int f=0; f<latesthigherindexnumber.size(); f++) {
								indexval = ((Integer)latesthigherindexnumber.get(f)).intValue();
								String findedFile = findFile(theTest.corrScriptList, (String)measureNames.get(indexval+1), autoScriptPath, scExtnArray, baseFilePath2);
								if (findedFile != null) {
									correctScript = new File(findedFile);
									if(correctScript.exists())  {
										controlScriptExists = true;
										autoScriptPath =  findedFile;
										if(findedFile.endsWith(".vbs")) isvbs = true;
										else if (findedFile.endsWith(".ps1")) ispowershell =true;
									}
								}
								if (!controlScriptExists) {
									String baseFilePath4 = baseFilePath2+autoScriptPath+
									(String)measureNames.get(indexval+1);
									correctScript = new File(baseFilePath4);
									controlScriptExists = false;
									if(!correctScript.exists()) {
											int j = 0;
											while (j < scExtnArray.length) {
												String newScript1 = baseFilePath4 + scExtnArray[j];
												correctScript = new File(newScript1);
												if  (correctScript.exists()) {
													controlScriptExists = true;
													if(newScript1.endsWith(".vbs")) isvbs = true;
													else if(newScript1.endsWith(".ps1")) ispowershell =true;
													autoScriptPath =  newScript1;
													break;
												}
												j++;
											}
									}
									else {
										controlScriptExists = true; 
										if(baseFilePath4.endsWith(".vbs")) isvbs = true; 
										else if (baseFilePath4.endsWith(".ps1")) ispowershell =true;
										autoScriptPath = baseFilePath4;
									}
								}
								// Unlike the first measure search, a listed-but-missing file does
								// not end this loop. Only a found script does.
								if (controlScriptExists) break;
							}							
						}
						System.out.println("CorrectiveScript Exists is "+controlScriptExists);
						if(!controlScriptExists) return;
				
					}else {
							String downloadedfile = correctiveScriptDownloaderHandle.downloadCorrectiveScript(asc_script,h_MeasureName);
							// A null download means no script is available, so nothing runs and
							// previousState is not updated.
							if (downloadedfile == null) return;
							autoScriptPath = EgInstallInfo.getInstallDir()+fileSeparator+"bin"+fileSeparator+"AutoCorrect"+fileSeparator+agentOS+fileSeparator+downloadedfile;
					}
		}
		
		String change_os = null;
		// This check uses the JVM's os.name, while the launch method below follows AgentOS. On a
		// non-Windows host the script is made executable first.
		if(System.getProperty("os.name").toLowerCase().indexOf("win") < 0) {
			change_os = autoScriptPath;
			changeExecPerm(change_os);
		}
		

		System.out.println("userInput : " + userParams);
		System.out.println("s_info    : " + str);
		System.out.println("params    : " + params);
		System.out.println("s_site    : " + initSite);
		System.out.println("paramsForScript : " + params1);
		
		// Strips an "exec@" prefix, with or without a leading quote. If a comma-separated entry
		// starts with "<info>:", its remainder is used. For example, "exec@Disk C:-force,Disk
		// D:-x" with info "Disk C" gives "-force". If no entry matches, the whole string is kept.
		// A lone quote at either end is then balanced.
		if (userParams != null) {
			userParams = userParams.trim();
			if (userParams.startsWith("\"exec@")) {
				userParams = userParams.substring(6);
			}else if (userParams.startsWith("exec@")) {
				userParams = userParams.substring(5);
			}
			userParams = userParams.trim();
			StringTokenizer st0 = new StringTokenizer(userParams, ",");
			String s = str+":";
			while (st0.hasMoreTokens()) {
				String tok0 = st0.nextToken();
				if (tok0.toLowerCase().startsWith(s.toLowerCase())) {
					userParams = tok0.substring(s.length());
					break;
				}
			}
			if (userParams.length() > 0 && !userParams.equalsIgnoreCase("none")) {
				if (userParams.startsWith("\"") && !userParams.endsWith("\"")) {
					userParams = userParams + "\"";
				}else if (!userParams.startsWith("\"") && userParams.endsWith("\"")) {
					userParams = "\"" + userParams;
				}
			}
		}else {
			System.out.println("User input is null!");
		}

		// Values containing spaces are quoted for the Windows command string.
		if (str.indexOf(" ") >= 0) str = "\"" + str + "\"";
		if (userParams.indexOf(" ") >= 0 && !userParams.startsWith("\"")) {
			userParams = "\"" + userParams + "\"";
		}
		// Argument layout: script, user params, -info, extra params, -site, then the " -Name
		// state" list.
		final String exec = autoScriptPath + " " + userParams + " -info " + str + params +
		" -site " + initSite + " -egMeasVals " + params1;
		System.out.println("exec : "+exec);
		
		// .ps1 scripts go through the EgUtilities PowerShell helper, .vbs through cscript under
		// cmd /c, and anything else directly under cmd /c.
		if (agentOS.toLowerCase().indexOf("win") > -1) {
			if (ispowershell) {
				EgUtilities.createInstance().getExecOutputLinesForPSCommand(exec);
			}else {
				String execHere = "";
				if (isvbs) execHere = "cmd /c cscript.exe " + exec;
				else execHere = "cmd /c " + exec;
				executeProgram(execHere);
			}
		}else {
			// The whole command is one /bin/sh -c argument. userParams, str and initSite are
			// single-quoted by shellQuote, while params and params1 are passed unquoted.
			String[] progarray = new String[3];
			progarray[0] = "/bin/sh";
			progarray[1] = "-c";
			progarray[2] = autoScriptPath + " " + shellQuote(userParams) + " -info " + shellQuote(str) + params +
			" -site " + shellQuote(initSite) + " -egMeasVals " + params1;
			executeProgram(progarray);
		}
		// State is stored after the launch. executeProgram catches its own exceptions, so a failed
		// cmd or sh launch still records the alarm as handled.
		previousState.put(theResult.index, newstate);
		theTest.putPreviousState(previousState);
}

/**
 * Drops one pair of surrounding double quotes, wraps the value in single quotes and rewrites each
 * ' as '\'' so sh passes it literally. For example, "\"it's\"" becomes 'it'\''s'. s must not be
 * null.
 */
private static String shellQuote(String s) {
	if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
	return "'" + s.replace("'", "'\\''") + "'";
}

/**
 * True when newStatus is one of the alarm states chosen for the current call.
 */
private boolean checkStates(String newStatus){
	for(int i=0;i<alState.size();i++){
		if(((String)alState.get(i)).equals(newStatus))
				return true;
			
	}
	return false;
}

	/**
	 * Runtime.exec(String) splits the command at whitespace and does not honour quotes. Two reader
	 * threads drain stdout and stderr at the same time while waitFor blocks. The collected lines
	 * are then printed and logged, stdout first.
	 */
	private void executeProgram(String execHere) {
		Runtime runtime = Runtime.getRuntime();
		Process ps = null;
		
		try {
			ps = runtime.exec(execHere);
			EgStreamReaderThread error = new EgStreamReaderThread(ps.getInputStream());
			EgStreamReaderThread output = new EgStreamReaderThread(ps.getErrorStream());
			error.start();
			output.start();
			ps.waitFor();

			ArrayList list1 = null;
			list1 = error.getData();
			ArrayList list2 = null;
			list2 = output.getData();
			
			
			//logging into file
			int size = list1.size();
			for (int i=0; i < size; i++) {
				System.out.println(list1.get(i));
				logToErrorFile((String)list1.get(i));
			}
			int size2 = list2.size();
			for (int i=0; i < size2; i++) {
				System.out.println(list2.get(i));
				logToErrorFile((String)list2.get(i));
			}
	
			
			
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}finally {
			// Runs on every path, including after an exception, to release the process.
			if (ps != null) {
				ps.destroy();
			}
		}
	}
	
	/**
	 * The array form is not re-split, so the sh -c command string reaches the shell intact. Output
	 * handling is the same as in the string form.
	 */
	private void executeProgram(String[] progarray) {
		Runtime runtime = Runtime.getRuntime();
		Process ps = null;
		
		try {
			ps = runtime.exec(progarray);
			EgStreamReaderThread error = new EgStreamReaderThread(ps.getInputStream());
			EgStreamReaderThread output = new EgStreamReaderThread(ps.getErrorStream());
			error.start();
			output.start();
			ps.waitFor();

			ArrayList list1 = null;
			list1 = error.getData();
			ArrayList list2 = null;
			list2 = output.getData();
				
			//logging into file

			int size = list1.size();
			for (int i=0; i < size; i++) {
				System.out.println(list1.get(i));
				logToErrorFile((String)list1.get(i));
			}
			int size2 = list2.size();
			for (int i=0; i < size2; i++) {
				System.out.println(list2.get(i));
				logToErrorFile((String)list2.get(i));
			}
			
			
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}finally {
			if (ps != null) {
				ps.destroy();
			}
		}
	}

	
	/**
	 * Opens the log in append mode for each line and closes it again, prefixing a timestamp and
	 * "INFO AutoCorrect:". If the file cannot be opened, the stack trace is printed and the line
	 * is dropped.
	 */
	public void logToErrorFile(String str) {
		PrintWriter out;
		String timeIs = (new EgDateInfo()).egetDate();
		try {
			out =  new PrintWriter(new FileWriter(s_errorlog, true));
		} catch(Exception e){ 
			e.printStackTrace(); 
			return; 
		}
		out.println(new String(timeIs+" INFO "+"AutoCorrect:"+str));
		out.close();
	}
	
	/**
	 * Goes through executeProgram, so chmod's own output also ends up in the error log.
	 */
	private void changeExecPerm(String change_os) {
		executeProgram("chmod +x "+change_os);
	}
}
