/*
 * Builds a script when constructed and, on each computeMeasures call, runs it and turns its
 * per-port table into seven measures per row. The constructor reads the parameters and writes a
 * .sh or .bat file into the install lib directory. The script changes to the configured tool
 * directory and runs the port command for the configured array names. computeMeasures picks the
 * script by the same OS test, runs it and parses the rows that follow a "--" line. When any of the
 * location, username or password parameters is set, it names each row from the helper's mapping
 * list, or else as port_pid; ddPort maps each name to its row's domain column.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The constructor must run first: it sets sys_OS, rptName, tmpCmd and the script file that
 * computeMeasures reads. If os.name is missing or the script cannot be written, it returns before
 * sanhelper is created, so sanhelper stays null.
 */
public class HpEvaHPortTrTest extends GenericTest{
	
	private EgHpEvaSanHelper sanhelper = null;
	private ArrayList mapList = new ArrayList();
	private boolean isDiscover = false;
	EgUtilities egu;
	String evaPerfPath = "";
	String debugFlag = "";
	String rptName = "";
	String procName = "";
	String tmpCmd = "";
	String arrayName = "";
	String sys_OS = null;
	boolean debug = false;
	long timeout = 15;
	public Hashtable ddPort = null;
	String sssulocation = "";
	String username = "";
	String password = "";


	public HpEvaHPortTrTest(String[] args) {
		super(args);
		setMeasureCount(7);
		
		evaPerfPath = getValueForParam("EvaPerfLocation");
		String lto = getValueForParam("timeout");
		debugFlag = getValueForParam("debug");
		arrayName = getValueForParam("ArrayName");
		sssulocation = getValueForParam("SSSULocation");
		username = getValueForParam("username");
		password = getValueForParam("password");

		rptName = reportingName;
		egu = EgUtilities.createInstance();

		if(debugFlag == null){
			debug =false;
		}

		// debug is true only for "true" or "yes", in any case; any other value, or no value,
		// leaves it false.
		if(debugFlag!=null &&(debugFlag.equalsIgnoreCase("true") ||
			debugFlag.equalsIgnoreCase("yes"))){
			debug = true;
		}

		if (evaPerfPath == null) {
			evaPerfPath = "";
		} else {
			// Each backslash in the path is doubled, so "C:\x" becomes "C:\\x".
			evaPerfPath =replace(evaPerfPath, "\\", "\\\\");
		}

		if(arrayName == null){
			arrayName = "";
		}
		
		// Commas become spaces so that quoteArgs later splits "A,B" into two quoted names, but
		// only when the first comma is past position 0.
		if(arrayName.indexOf(",") > 0){
			arrayName = replace(arrayName, ",", " ");
		}
		
		// A blank or non-numeric timeout falls back to 15, so "abc" gives 15 and "30" gives 30.
		if(lto == null || lto.trim().length() == 0 ){
			timeout = 15;
		}else{
			try{
				timeout =Long.parseLong(lto);
			}catch(Exception e){
				timeout = 15;
			}
		}

		sys_OS = System.getProperty("os.name");
		if(sys_OS == null) {
			logToErrorFile("Error", "HpEvaHPortTrTest.constructor", "Operating System Name not Found");
			return;
		}

		sys_OS = sys_OS.toUpperCase();
		if(!createBatchFile()){
			//Batch file not created
			logToErrorFile("Error", "HpEvaHPortTrTest", "Batch File not created");
			return;
		}else{
			if(debug){
				System.out.println("[HpEvaHPortTrTest] Batch File created successfully");
			}
		}
		sanhelper = new EgHpEvaSanHelper(args);
	}

	public void computeMeasures(Hashtable params){
		ArrayList cmdLineData, measures, cmdLineError;
		cmdLineData = measures = cmdLineError = null;
		// ddPort is replaced on every call, so it holds only the rows from the latest run.
		ddPort = new Hashtable();
		String portName = "";
		String mName = "";
		int ix = 0;
		boolean noData = false;
		String controllerName = "";

		double lunt = -5;double runtt = -5;
		double readop = -5;double readKB = -5;
		double writeop = -5;double writeKB = -5;
		double cachch = -5;

		if(debug){
			System.out.println("[HpEvaHPortTrTest] Configured Array Name ==> "+arrayName);
			System.out.println("[HpEvaHPortTrTest] Command Executing ");
		}
		ArrayList tmpToken = null;
		String tmpCmd = this.tmpCmd;
		if (debug) System.out.println("[HpEvaHPortTrTest]==> Going to invoke getExecuteOutputLines() "+(new Date()));
		String fileName = EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS"+".bat";
		// Any OS name containing UNIX, LINUX, SOLARIS or SUNOS runs the .sh file, and every other
		// name runs the .bat file with the timeout and tmpCmd; the same test chose which file
		// createBatchFile wrote.
		if(sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 ||sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0){
			String fileName2 = EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS"+".sh";
			tmpToken  = egu.getCommandOutputLines(fileName2, true, true);
		}else {
			if(debug){
				tmpToken  = egu.getExecOutputLines(fileName, timeout, tmpCmd, debug);
			}else{
				tmpToken  = egu.getExecOutputLines(fileName, timeout, tmpCmd);
			}
		}
		if (debug) System.out.println("[HpEvaHPortTrTest]==> Executed getExecuteOutputLines() successfully"+(new Date()));
		if (tmpToken == null) {
			logToErrorFile("Error", "HpEvaHPortTrTest.execCommand", "Command Output is NULL");
			return ;
		}
		// Element 0 of the result holds the output lines and element 1 holds the error lines; any
		// error line stops the run before parsing.
		cmdLineData = (ArrayList)tmpToken.get(0);
		cmdLineError = (ArrayList)tmpToken.get(1);

		if ((cmdLineError != null) && (cmdLineError.size() > 0)) {
			System.out.println("[HpEvaHPortTrTest] Command Execution Failed " + cmdLineError);
			logToErrorFile("Error", "HpEvaHPortTrTest.execCommand",
				      "Command execution error " + cmdLineError);
			return;
		}

		if((sssulocation!=null && sssulocation.length() > 0) || (username!=null && username.length() > 0) || (password!=null && password.length() > 0)){
			isDiscover = true;
			if(sanhelper!=null)
				sanhelper.setData();
		} else {
			isDiscover = false;
		}

		if(debug) System.out.println("[HpEvaHPortTrTest]-isDiscover : "+isDiscover);
		
		try{
			if (debug) {
				System.out.println("HpEvaHPortTrTest"+"=================COMMAND OUTPUT=====================");
				for (int i = 0; i < cmdLineData.size(); i++) {
					String op = (String) cmdLineData.get(i);
					System.out.println(op);
				}
				System.out.println("HpEvaHPortTrTest"+"==================OUTPUT END=======================");
				System.out.println();
			}

			if(debug) System.out.println("[HpEvaHPortTrTest]-isDiscover : "+isDiscover);
			if(isDiscover){
				mapList = EgHpEvaSanHelper.getter(arrayName, "PORT","");
			}
			portName = "";
			// noData becomes true at the first line starting with "--" and stays true, so later
			// "--" lines are skipped and only lines after the first one are parsed. If a row has
			// too few tokens, the catch below ends the loop, and the rows already added stay.
			for (int i = 0; i < cmdLineData.size(); i++) {
				String op = ((String) cmdLineData.get(i));
				if(op.trim().length() == 0){continue;}
				if (op.startsWith("--")) {
					noData = true;
				} else if (noData) {
					measures = new ArrayList();
					StringTokenizer st = new StringTokenizer(op," ");
					portName = st.nextToken().trim();

					//Read Operations
					lunt = getValue(st.nextToken().trim());
					// Columns are read as lunt, readop, readKB, runtt, writeop, writeKB, cachch,
					// but added as lunt, runtt, readop, writeop, readKB, writeKB, cachch. So "P1
					// 10 20 30 40 50 60 70 a-b-c-d 0A dom" gives [10,40,20,50,30,60,70] and,
					// without discovery, the name "P1_0A".
					readop = getValue(st.nextToken().trim());
					readKB = getValue(st.nextToken().trim());

					//Write Operations
					runtt = getValue(st.nextToken().trim());
					writeop = getValue(st.nextToken().trim());
					writeKB = getValue(st.nextToken().trim());

					//Cache Hit 
					cachch = getValue(st.nextToken().trim());
					String freeTime = st.nextToken();

					String pid = st.nextToken().trim();
					String domainName = st.nextToken().trim();

					measures.add(new Double(lunt));
					measures.add(new Double(runtt));
					measures.add(new Double(readop));
					measures.add(new Double(writeop));
					measures.add(new Double(readKB));
					measures.add(new Double(writeKB));
					measures.add(new Double(cachch));
					if(!isDiscover) {
						mName =  portName+"_"+pid;
					} else {
						// The eighth column and the pid are passed to the mapping; an empty result
						// falls back to port_pid.
						String mapp = ctlrNameMapping(freeTime,pid);
						if(mapp != null && mapp.length() > 0) {
							mName = mapp;
						} else {
							mName =  portName+"_"+pid;
						}
					}
					if(debug) System.out.println("[HpEvaHPortTrTest] ==>"+mName+" ==> "+measures);
					if(debug) System.out.println("[HpEvaHPortTrTest] DD Measures ==>"+mName+" ==> "+domainName);
					addNewMeasure(mName, measures);
					ddPort.put(mName,domainName);
				}

			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "[HpEvaHPortTrTest].computeMeasures", e.toString());
		}
	}
	/**
	 * Walks mapList in order. A "Controller" entry whose next entry ends with uid (for uid "AB", a
	 * next entry "1234AB") becomes cname and is skipped. An entry equal to removeChar(tmp) returns
	 * the previous entry plus "_" plus the cname found so far. An empty or null list, no match, or
	 * any exception gives "".
	 */
	private String ctlrNameMapping(String tmp, String uid){
		try{
			String domainName = "";
			String mUid = uid;

			int cntn =0;
			if(mapList == null || mapList.size() == 0){
				return "";
			}

			int size = mapList.size();
			String key = "";
			String cname = "";
			String gameID = "";
			String pname = "";
			for(int z=0; z<size; z++){
				key = ((String)mapList.get(z)).trim();
				if((key).indexOf("Controller")>-1) {
					gameID = (String)mapList.get(z+1);
					int nsize = gameID.length();
					int usize = mUid.length();
					if((usize <= nsize )) {
						String opUId = gameID.substring(nsize - usize);
						if((mUid.trim()).equals(opUId)) {
							cname = key;
							continue;
						}
					}
				}
				String compPname = removeChar(tmp);
				if ((key).equals(compPname)) {
					key = (String)mapList.get(z-1);
					return (key.trim()+"_"+cname);
				}
			}
			return "";
		} catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Accepts only a value with exactly four dash-separated parts: "a-b-c-d" becomes "ab cd", and
	 * anything else gives "".
	 */
	private String removeChar(String s){
		String tmp = "";
		String ret = "";
		s = s.trim();
		int icnt = 0;
		StringTokenizer st = new StringTokenizer(s, "-");
		if(st.countTokens() == 4) {
			tmp = st.nextToken();
			tmp = tmp+st.nextToken()+" "+st.nextToken()+st.nextToken();
		}
		return tmp;
	}

	/**
	 * Any value that does not parse, including null, becomes -5, which also marks a value as not
	 * yet set in computeMeasures.
	 */
	public double getValue(String val)
	{
		try {
			double value = Double.parseDouble(val);
			return value;
		}catch (Exception e) {
			return -5D;
		}
	}

	/**
	 * Returns true only if the script file exists after it is written. On Unix-like systems it
	 * also runs chmod 755 and fails on any error output from it. Any exception while writing logs
	 * the error and returns false.
	 */
	private boolean createBatchFile(){
		tmpCmd = "evaperf hps -sz "+arrayName+" -nots";
		boolean updeOk = false;
		PrintWriter pw = null;
		String autoRunFile = "";
		try{
			if(sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0
					||sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0 
				){
				pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS"+".sh"));
				pw.println("\n#!/bin/sh");
				pw.println("cd "+(evaPerfPath.length() > 0 ? quoteArg(evaPerfPath, true) : evaPerfPath));
				pw.println("evaperf hps -sz "+quoteArgs(arrayName, true)+" -nots");
				
                ArrayList permissionLines = null;
				String chmodCmd = null;
				// this is for changing the permission
				chmodCmd = "chmod 755 " + EgInstallInfo.getInstallDir() + "/lib/" + rptName + "HPS" + ".sh";
				ArrayList chmodResult = egu.getExecOutputLines(chmodCmd);
				if (chmodResult != null) {
					permissionLines = (ArrayList) chmodResult.get(1);
					if (permissionLines != null && permissionLines.size() > 0) {
						logToErrorFile("Error", "HpEvaHPortTrTest.execCommand",
								"Shell Script File permission error " + permissionLines);
						return updeOk;
					}
				}
				if(new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS"+".sh").exists())
					updeOk = true;
			} else {
				pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS"+".bat"));
				pw.println("cd /D "+(evaPerfPath.length() > 0 ? quoteArg(evaPerfPath, false) : evaPerfPath));
				pw.println("evaperf hps -sz "+quoteArgs(arrayName, false)+" -nots");
				if(new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPS"+".bat").exists())
					updeOk = true;
			}
			pw.close();
		}catch(Exception e) {
			logToErrorFile("Error", "HpEvaHPortTrTest.getMeasures","Batch file creation problem "+ e.toString());
			return updeOk;
		} finally {
			try {
				if (pw != null) {
					pw.close();
				}
				pw = null;
			} catch (Exception ex) {
				return false;
			}
		}
		return updeOk;
	}

	/**
	 * For Unix the value is wrapped in single quotes and each quote inside becomes '\'' so "it's"
	 * turns into 'it'\''s'. For Windows, double quotes, CR and LF are removed, each % is doubled
	 * and the value is wrapped in double quotes, so 50% becomes "50%%".
	 */
	private static String quoteArg(String s, boolean unix) {
		if (unix) {
			return "'" + replace(s, "'", "'\\''") + "'";
		}
		String v = replace(replace(replace(s, "\"", ""), "\r", ""), "\n", "");
		return "\"" + replace(v, "%", "%%") + "\"";
	}

	private static String quoteArgs(String s, boolean unix) {
		StringBuffer sb = new StringBuffer();
		// The default tokenizer splits on whitespace, so each array name is quoted on its own and
		// joined by single spaces.
		StringTokenizer st = new StringTokenizer(s);
		while (st.hasMoreTokens()) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(quoteArg(st.nextToken(), unix));
		}
		return sb.toString();
	}

	public static final String replace(String s, String pattern, String replace) {
		StringBuffer sb = new StringBuffer(s);
		int patternLength = pattern.length();

		int i = s.length();
		// Matches are found in the unchanged s from the end backwards. Each replacement only
		// changes text at or after its index, so the earlier indexes found in s still point to the
		// same places in sb.
		while ((i = s.lastIndexOf(pattern, i - 1)) > -1) {
			sb.replace(i, i + patternLength, replace);
		}

		return sb.toString();
	}

	public static void main(String[] str_arr) {
		new HpEvaHPortTrTest(str_arr).computeMeasures(new Hashtable());
	}
}
