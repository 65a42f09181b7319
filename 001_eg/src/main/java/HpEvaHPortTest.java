/*
 * Collects nine measures per storage host port: the link state plus eight counter deltas. The
 * constructor normalises the parameters and writes a shell or batch script that runs the ps
 * command. Each computeMeasures call runs that script, parses the port rows, and subtracts the
 * counters kept in preValueHsh from the previous call, so a port's first call reports -5 for its
 * counters. When any SSSU parameter is set, the host-port part of each measure name is replaced
 * with a controller name looked up in the SAN helper's data.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaHPortTest extends GenericTest {
   private EgHpEvaSanHelper sanhelper=null;
   /**
    * Filled only in discovery mode; ctlrNameMapping reads it in steps of three entries.
    */
   private ArrayList mapList=new ArrayList();
   /**
    * Recomputed on every computeMeasures call: it is true when any of the SSSU location, username
    * or password parameters is non-empty.
    */
   private boolean isDiscover=false;


	EgUtilities egu;
	String evaPerfPath = "";
	String debugFlag = "";
	String arrayName = "";
	String rptName = "";
	String procName = "";
	/**
	 * Command line that createBatchFile writes into the script; it is also passed to the Windows
	 * execution call.
	 */
	String tmpCmd="";
	String sys_OS=null;

	boolean debug= false;
	/**
	 * Defaults to 15 and is replaced by the timeout parameter when that parses as a long; only the
	 * Windows execution call uses it.
	 */
	long timeout = 15;

	/**
	 * Counters from the previous call, keyed by port entity; at the end of each call that gets
	 * past the early returns, this is replaced by currValueHsh.
	 */
	Hashtable preValueHsh = new Hashtable();
	Hashtable currValueHsh = new Hashtable();

	String sssulocation = "";
	String username = "";
	String password = "";

	
	
	public HpEvaHPortTest(String args[]) {
		super(args);

		// Nine values per port: the operational status first, then the eight counter deltas in the
		// order they are parsed.
		setMeasureCount(9);

		evaPerfPath = getValueForParam("EvaPerfLocation");
		String timeoutParam = getValueForParam("timeout");
		debugFlag = getValueForParam("debug");
		arrayName = getValueForParam("ArrayName");

		sssulocation = getValueForParam("SSSULocation");
		username =  getValueForParam("username");
		password = getValueForParam("password");

		rptName = reportingName;

		egu = EgUtilities.createInstance();
		if(debugFlag == null)
			debug = false;
		// Debug output is turned on only for "true" or "yes", ignoring case.
		if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
			debug= true;

		if(evaPerfPath == null)	{
			evaPerfPath = "";
		} else {
			// Backslashes are doubled before the path is written into the script, e.g. C:\x
			// becomes C:\\x.
			evaPerfPath = HpEvaHPortTest.replace(evaPerfPath,"\\","\\\\");
		}

		if(arrayName == null) {
			arrayName = "";
		}
		// Commas become spaces, so each array name reaches the command as its own argument; a
		// comma found only at index 0 does not trigger this.
		if(arrayName.indexOf(",") > 0){
			arrayName = replace(arrayName, ",", " ");
		}
		if(timeoutParam == null || timeoutParam.trim().length() == 0) {
			timeout = 15;
		} else {
			try {
				timeout = Long.parseLong(timeoutParam);
			} catch (Exception ex) {
				timeout = 15;
			}
		}
		//Check for Operating System
		sys_OS =System.getProperty("os.name");
		// Returning here, or after a failed script write, leaves sanhelper null; computeMeasures
		// checks for that before using it.
		if (sys_OS == null){
			logToErrorFile("Error","HpEvaHPortTest.constructor","Operating System Name not Found");
			return;
		}
		sys_OS = sys_OS.toUpperCase();
		boolean status = false;
		status=createBatchFile();
		if(!status){
			logToErrorFile("Error","HpEvaHPortTest","Batch File not created");
			return;
		}
		if(debug){
			System.out.println("[HpEvaHPortTest] Batch File created successfully");
		}
		sanhelper=new EgHpEvaSanHelper(args);

	}	

	public void computeMeasures(Hashtable params) {
		ArrayList cmdOpLines = null;

		boolean isHostPort = false;
		Hashtable measurementHashTable =new Hashtable();
		String deviceEntity = "";
		String hostPortName = "";
		double deviceOperationalStatus = -5;
		double deviceFpReadIODelta = -5;
		double deviceFpWriteIODelta = -5;
		double deviceFpReadKBDelta = -5;
		double deviceFpWriteKBDelta = -5;
		double deviceFpIODelta = -5;
		double deviceFpTotalKBDelta = -5;
		double deviceFpReadIODrive = -5;
		double deviceFpWriteIODrive = -5;

		if(debug)
		System.out.println("[HpEvaHPortTest] Configured Array Name ==> "+arrayName);

		if(debug)
			System.out.println("[HpEvaHPortTest"+"] Command Executing ");

		String invokeDeviceCmdStr = tmpCmd;
		String outLine = null;
		ArrayList execOutputLines = null;
		ArrayList out = null;
		ArrayList errors = null;
		if(debug){
			System.out.println("[HpEvaHPortTest]==> Going to invoke getExecuteOutputLines() "+new Date());
		}
		// Same path that createBatchFile builds: the install dir, /lib/, the reporting name and
		// HPSS, ending in .sh on the Unix-like systems tested below and .bat elsewhere.
		String execStr=EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPSS"+".bat";
		if(sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0){
			execStr=EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPSS"+".sh";
		}	

		if(sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0){
			execOutputLines = egu.getCommandOutputLines(execStr, true, true );
		}else{
			if(debug)
				execOutputLines = egu.getExecOutputLines(execStr, timeout, invokeDeviceCmdStr, debug);
			else
				execOutputLines = egu.getExecOutputLines(execStr, timeout, invokeDeviceCmdStr);
		}
		if(debug){
			System.out.println("[HpEvaHPortTest]==> Executed getExecuteOutputLines() successfully"+new Date());
		}
		if (execOutputLines == null) {
			logToErrorFile("Error","HpEvaHPortTest.execCommand","Command Output is NULL");
			return;
		}
		// Element 0 holds the output lines and element 1 the error lines. Any error line abandons
		// the call without rotating the stored counters.
		out = (ArrayList)execOutputLines.get(0);
		errors = (ArrayList)execOutputLines.get(1);
		if (errors != null && errors.size()>0) {
			System.out.println("[HpEvaHPortTest]"+" Command Execution Failed "+errors);
			logToErrorFile("Error","HpEvaHPortTest.execCommand","Command execution error "+errors);
			return;
		}

		// Because && binds tighter than ||, discovery is on when any one of the three parameters
		// is non-empty.
		if(sssulocation!=null && sssulocation.length()>0 || username!=null && username.length()>0 || password!=null && password.length()>0){
			isDiscover=true;			
			if(sanhelper!=null)
				sanhelper.setData();
		}else{
			isDiscover=false;
		}

		if(debug)
		System.out.println("[HpEvaHPortTest]-isDiscover : "+isDiscover);

		try{
			if(debug) {
			System.out.println("HpEvaHPortTest"+"=================COMMAND OUTPUT=====================");
			for(int k=0; k < out.size(); k++) {
				outLine = (String)out.get(k);
				System.out.println(outLine);
			}
			System.out.println("HpEvaHPortTest"+"==================OUTPUT END=======================");
			System.out.println();
		}

		if(isDiscover){
			mapList=EgHpEvaSanHelper.getter(arrayName, "CONTROLLER","");	
		}
		for(int k=0; k < out.size(); k++) {
			outLine = (String)out.get(k);
			if(outLine.trim().length() == 0)
				continue;
			// Lines before the first line starting with -- are header text and are skipped. After
			// it, every line starting with FP or MP is read as a port row.
			if(outLine.startsWith("--"))	{
				isHostPort = true;
				continue;
			}
			if(isHostPort) {
				if(outLine.startsWith("FP") || outLine.startsWith("MP"))	{
					ArrayList tmpArray = new ArrayList();
					// Tokens in order: port, used port, state, eight counters, host port name and
					// host name. A short row throws, and the catch below abandons the remaining
					// rows and all measures for this call.
					StringTokenizer st = new StringTokenizer(outLine," ");
					String dPort = st.nextToken().trim();
					String usedPort = st.nextToken().trim();
					deviceEntity = dPort+"_"+usedPort;
					String conStatus = st.nextToken().trim();

					if(	conStatus.equalsIgnoreCase("UP")) {
						deviceOperationalStatus = 1;
					} else if (conStatus.equalsIgnoreCase("DOWN")) {
						deviceOperationalStatus =0;
					} else {
						// A state other than UP or DOWN is reported as -5.
						deviceOperationalStatus = -5;
					}
					
					// getValue turns a non-numeric counter into -5 instead of failing the row.
					deviceFpReadIODelta = getValue(st.nextToken().trim());  
					deviceFpWriteIODelta = getValue(st.nextToken().trim());
					deviceFpReadKBDelta = getValue(st.nextToken().trim()); 			
					deviceFpWriteKBDelta = getValue(st.nextToken().trim()); 
					deviceFpIODelta = getValue(st.nextToken().trim()); 			
					deviceFpTotalKBDelta = getValue(st.nextToken().trim()); 			
					deviceFpReadIODrive = getValue(st.nextToken().trim()); 			
					deviceFpWriteIODrive = getValue(st.nextToken().trim()); 			

					hostPortName = st.nextToken().trim();
					String hostName = st.nextToken().trim();
					// Entity key is port_usedPort_hostPortName; discovery mode later swaps the
					// last segment for a controller name.
					deviceEntity = deviceEntity + "_" + hostPortName;

					tmpArray.add(new Double(deviceFpReadIODelta));
					tmpArray.add(new Double(deviceFpWriteIODelta));
					tmpArray.add(new Double(deviceFpReadKBDelta));
					tmpArray.add(new Double(deviceFpWriteKBDelta));
					tmpArray.add(new Double(deviceFpIODelta));
					tmpArray.add(new Double(deviceFpTotalKBDelta));
					tmpArray.add(new Double(deviceFpReadIODrive));
					tmpArray.add(new Double(deviceFpWriteIODrive));
					// Both tables use the same key, so every key in the diff below also has a
					// status here.
					currValueHsh.put(deviceEntity,tmpArray);
					measurementHashTable.put(deviceEntity,new Double(deviceOperationalStatus));
				}
			}
		}
		if(debug){
		System.out.println("[HpEvaHPortTest] currValueHsh "+currValueHsh);
		System.out.println("[HpEvaHPortTest] preValueHsh "+preValueHsh);
		}
        // A null result returns before the counters are rotated, so the next call compares against
        // the same previous values.
        Hashtable diffHsh = getDiff(currValueHsh, preValueHsh);
        if(diffHsh == null) return;
		if(debug)
		System.out.println("[HpEvaHPortTest] DiffHash "+diffHsh);
		ArrayList tmpAry = null;
        String tmpName = "";
				double operationalStatus = -5;
				Enumeration deviceItr = diffHsh.keys();
				while(deviceItr.hasMoreElements()) {
					String rName=(String) deviceItr.nextElement();
					operationalStatus=((Double) measurementHashTable.get(rName)).doubleValue();
					tmpAry = (ArrayList)diffHsh.get(rName);
					ArrayList dataValue = new ArrayList();
					dataValue.add(new Double(operationalStatus));

					for(int i = 0; i < tmpAry.size(); i++) {
						dataValue.add((Double) tmpAry.get(i));
					}
					String tmpRName=rName;
					if(!isDiscover){
						tmpRName=rName;
					}else{
						// Splits at the last underscore, e.g. FP1_A_XYZ gives the prefix FP1_A and
						// the suffix XYZ. ctlrNameMapping maps the suffix to a controller name;
						// when nothing matches, the suffix is kept.
						int pos=rName.trim().lastIndexOf("_");
						String type=rName.substring(pos+1);
						rName=rName.substring(0,pos);
						String name=ctlrNameMapping(type);
						tmpRName=rName+"_"+name;
					}
					if(debug){
					System.out.println("[HpEvaHPortTest] ==>"+rName+" ==> "+dataValue);
					}
					addNewMeasure(tmpRName,dataValue);
				}

		}catch(Exception ex){
			ex.printStackTrace();
		    logToErrorFile("Error","[HpEvaHPortTest]"+".computeMeasures", ex.toString());
		}
		// This runs even after a caught exception, so rows parsed before a failure become the
		// baseline. Ports missing from this call's output drop out of the baseline.
		preValueHsh = currValueHsh;
		currValueHsh = new Hashtable();
	}

	// Matches the name as a suffix of every third entry of mapList and returns the entry just before it
	private String ctlrNameMapping(String name){
		try{
			String mappingName=name;
			String tmpName="";
			int tmpLength=0;
			// With no mapping data, the name is returned unchanged.
			if(mapList==null || mapList.size()==0){
				return mappingName;
			}
			int length=mapList.size();
			for(int i=1;i<=length;i=i+3){
				tmpName=(String)mapList.get(i);
				tmpLength=tmpName.length();
			    int temp=mappingName.length();
			    // The name must equal the entry's trailing characters, e.g. name AB matches entry
			    // XYAB; a name longer than the entry cannot match.
			    if(temp<=tmpLength){
			    	String tmp2=tmpName.substring(tmpLength-temp);
			    	if(mappingName.trim().equals(tmp2)){
			    		return ((String)mapList.get(i-1)).trim();
			    	}
			    }
			}
			return mappingName;
		}catch(Exception ex){
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns -5, the value this code uses for an unavailable reading, when the text is not a
	 * number.
	 */
	public double getValue(String obj){
		try{
			return Double.parseDouble(obj);
		}catch(Exception e){
			return -5.0D;
		}
	}
	
	/**
	 * Subtracts h2's counters from h1's for each key and position, e.g. 150 now and 100 before
	 * give 50. A negative difference, such as 20 after 100, becomes -5, as does every value for a
	 * key that h2 lacks. Keys that appear only in h2 are ignored.
	 */
	private Hashtable getDiff(Hashtable h1, Hashtable h2){

		Hashtable diffHsh = new Hashtable();

		// A null table gives an empty result, so no measures are added.
		if(h1 == null || h2 == null) return diffHsh;
		
		boolean preNullFlag=false;
        try{
			ArrayList h1ValArray = null;
			ArrayList h2ValArray = null;
			Enumeration tmpKeys = h1.keys();
			while(tmpKeys.hasMoreElements()) {
				ArrayList valDiff = new ArrayList();
				String entityName = (String)tmpKeys.nextElement();
				h1ValArray = (ArrayList)h1.get(entityName);
				h2ValArray = (ArrayList)h2.get(entityName);
				if(h1ValArray == null)
					return null;
				if(h2ValArray == null) {
					preNullFlag=true;
					h2ValArray = new ArrayList();
					for(int m = 0;m < h1ValArray.size();m++){
						h2ValArray.add(new Double(0));
					}
				}
				for(int i = 0; i < h1ValArray.size() ; i++) {
					try {
						Double entryNo1 = (Double)h1ValArray.get(i);
						Double entryNo2 = (Double)h2ValArray.get(i);
						double ent1 = entryNo1.doubleValue();
						double ent2 = entryNo2.doubleValue();
						double diff = 0;
						if(entryNo1 != null && entryNo2 != null) {
							diff = ent1-ent2;
							if(preNullFlag==true || diff < 0){
								diff = -5;
							}
							valDiff.add(new Double(diff));
						} else {
							valDiff.add(new Double(-5));
						}
					} catch(Exception e) {
						valDiff.add(new Double(-5));
						e.printStackTrace();
					}
				}
				diffHsh.put(entityName,valDiff);
			}
			return diffHsh;
		
        }catch(Exception e){
        	    e.printStackTrace();
                return null;
        }

	}
	
	private boolean createBatchFile() 
	{
		HpEvaHPortTest test = null;
		// The script changes to the configured tool directory and then runs this command with the
		// configured array names.
		tmpCmd = "evaperf ps -sz "+arrayName+" -nots";

		PrintWriter pw = null;
		boolean flag = false;
		String tmpStr="";
		try{
			if(sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0){
				// The script is made executable with chmod. An error line from chmod fails the
				// whole setup.
				pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPSS"+".sh"));
				pw.println("\n#!/bin/sh");
				pw.println("cd "+evaPerfPath);
				pw.println(tmpCmd);
				tmpStr="chmod 755 "+EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPSS"+".sh";
				ArrayList out = null;
				ArrayList execOutputLines = egu.getExecOutputLines(tmpStr);
				if (execOutputLines != null) {
					ArrayList errors = (ArrayList)execOutputLines.get(1);
					if (errors != null && errors.size()>0) {
						logToErrorFile("Error","HpEvaHPortTest.execCommand","Shell Script File permission error "+errors);
						return false;
					}
				}
				File aFile = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPSS"+".sh");
				// Success is judged only by whether the script file exists.
				if(aFile.exists()) flag = true;
			}else{
				pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPSS"+".bat"));
				pw.println("cd /D "+evaPerfPath);
				pw.println(tmpCmd);
				File aFile = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"HPSS"+".bat");
				if(aFile.exists()) flag = true;
			}
			pw.close();  
			return flag;
		}catch(Exception e){
			logToErrorFile("Error", "HpEvaHPortTest.getMeasures", "Batch file creation problem "+e.toString());			
			return false;
		} finally {
			try {
				if(pw != null) pw.close();  // make sure the stream is closed
					return flag;
			} catch(Exception e){
				return false;
			}
		}
  }
	
	/**
	 * Walks backwards with lastIndexOf so that each replacement leaves earlier indexes unchanged,
	 * e.g. replace("a,b,c", ",", " ") gives "a b c".
	 */
	public static final String replace(String line, String oldString, String newString) {
        StringBuffer sb = new StringBuffer(line);
        int last = line.length();
        while((last = line.lastIndexOf(oldString, last - 1)) > -1)
            sb.replace(last, last + oldString.length(), newString);
        return sb.toString();
    }

	/**
	 * Runs one measurement pass with an empty parameter table.
	 */
	public static void main(String[] args) {
		(new HpEvaHPortTest(args)).computeMeasures(new Hashtable());
	}
	

}
