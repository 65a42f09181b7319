/*
 * Runs an external script with the printservice command and turns its output into two measures per
 * service entry, availability and the change in one column since the last poll. The constructor
 * builds the command line once, choosing a Windows batch file or a Unix shell script with its own
 * environment. Each computeMeasures call parses the rows after the dashed separator into
 * currentHash, compares them with preHash from the previous call and reports only keys found in
 * both. preHash persists between calls, so the first successful poll only sets the baseline and
 * reports nothing.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

class TuxedoServiceTest extends GenericTest {
	private String tuxDir = "";
	private String appDir = "";
	private String tuxConfig = "";
	private String cmd = "";
	private String exeCmc = "";
	private String debugFlag = "";
	private String sys_OS = "";
	private String[] envp = null;
	private boolean debug = false;
	/**
	 * Baseline from the previous poll, keyed "processId:routine:servName", each value a list of
	 * the seventh column and the availability string; replaced after each poll that parses without
	 * an exception.
	 */
	private Hashtable preHash = null;

	public TuxedoServiceTest(String[] args) {
		super(args);
		setMeasureCount(2);
		isDynamicInfoTest = true;

			tuxDir = getValueForParam("tuxdir");
			appDir = getValueForParam("appdir");
			tuxConfig = getValueForParam("tuxconfig");

			debugFlag = getValueForParam("debug");
			envp = new String[2];
		
			preHash = new Hashtable();

		// A missing parameter, or "NULL" or "none" in any case, becomes an empty string, so it
		// adds only spaces to the command line.
		if (tuxDir== null ||
			tuxDir.equalsIgnoreCase("NULL") ||
			tuxDir.equalsIgnoreCase("none"))
			tuxDir= "";
		if (appDir== null ||
			appDir.equalsIgnoreCase("NULL") ||
			appDir.equalsIgnoreCase("none"))
			appDir= "";
		if (tuxConfig== null ||
			tuxConfig.equalsIgnoreCase("NULL") ||
			tuxConfig.equalsIgnoreCase("none"))
			tuxConfig= "";
			
		// Debug output is on only for "true" or "yes", in any case.
		if(debugFlag==null){
			debug = false;
		}else if (debugFlag != null ) {
			
			if(
				debugFlag.equalsIgnoreCase("true")   || 
				debugFlag.equalsIgnoreCase("yes")  
			) debug = true ;
			else debug = false;
		}

		cmd = "printservice";
		sys_OS= System.getProperty("os.name").toUpperCase();
		// Path separators are normalised to the host style before the command is built, so a path
		// given with either slash works on both platforms.
		if (sys_OS.trim().startsWith("WIN")) {
			tuxDir = tuxDir.replace('/', '\\');
			appDir = appDir.replace('/', '\\');
			tuxConfig = tuxConfig.replace('/', '\\');

			exeCmc = EgInstallInfo.getInstallDir() 
					+ "\\lib\\tux.bat "
					+ tuxDir 
					+ " " + appDir 
					+ " " + tuxConfig 
					+ " " + cmd;
		} else {
			tuxDir = tuxDir.replace('\\','/');
			appDir = appDir.replace('\\','/');
			tuxConfig = tuxConfig.replace('\\','/');
			// envp is filled only on this branch and is passed only to the Unix exec call below.
			envp[0] = "PATH=" + EgInstallInfo.getInstallDir() + "/bin";
			envp[1] = "LD_LIBRARY_PATH=/usr/lib";

			exeCmc = EgInstallInfo.getInstallDir() 
					+ "/bin/tux.sh "
					+ tuxDir 
					+ " " + appDir 
					+ " " + tuxConfig 
					+ " " + cmd;
		}
		
	}

	/** This is the computemeasures method. 
	  * <br> It has couple of return statements. <ul><li>One if there is an 
	  * error in executing the tuxedo command. </li><li>One if the command
	  * returns no output.</li><li>The other one at the end is the normal
	  * return that we expect.</li></ul>
	  * 
	 **/
	 public void computeMeasures(Hashtable params) {
		// Counts lines up to and including the dashed separator, so parsing starts just after it;
		// with no separator it equals the size and no row is parsed.
		int     	req_sno = 0;
		ArrayList 	execOutputList = new ArrayList();

		EgUtilities egu = EgUtilities.createInstance();
		if (sys_OS.trim().startsWith("WIN")) {
			execOutputList = egu.getExecOutputLines(exeCmc);
		} else {
			execOutputList = egu.getExecOutputLinesForUnix(exeCmc,envp);
		}
		
		// On exec failure the method returns early and preHash is left unchanged.
		if ((execOutputList == null) || (execOutputList.size() == 0)) {
			System.out.println(" [TuxedoServiceTest] Error in executing the command ..."
				+ exeCmc);
			return;
		}
		ArrayList tmpInfo = (ArrayList) execOutputList.get(0);
		ArrayList tempList = null;
		if (tmpInfo == null || tmpInfo.size()==0){
			return;

		}

        
		// Example: separator at index 3 gives req_sno 4, so rows are read from index 4.
		for (int i = 0 ; i<tmpInfo.size() ; i++) {
			String infoStr = (String) tmpInfo.get(i);
			req_sno++;
			if (infoStr.startsWith("---------")) break; 
		}

		Hashtable currentHash = new Hashtable();

		try {
		for (int i = req_sno ; i<tmpInfo.size() ; i++) {
				String infoStr = (String) tmpInfo.get(i);
				if (infoStr == null || infoStr.trim().length() == 0 || infoStr.trim().equals(">")) continue;
				
				StringTokenizer tokens = new StringTokenizer(infoStr, " ");
				int tknCount = tokens.countTokens();

				// Only rows with exactly eight tokens are used, and the loop body consumes all
				// eight, so it runs at most once per row.
				while(tokens.hasMoreTokens() && tknCount == 8) {
					
					String servName = tokens.nextToken();

					String srvgrp = tokens.nextToken();
					String routine = tokens.nextToken();
					String processId = tokens.nextToken();
					String done = tokens.nextToken();
					String last = tokens.nextToken();
					String avgTime = tokens.nextToken();

					String statusStr = tokens.nextToken();
					String avail = "";	
					// Availability is 100 for AVAIL in any case and 1 for any other status.
					if (statusStr.equalsIgnoreCase("AVAIL")) {
						avail = "100";
					}else {
						avail = "1";

					}

					avgTime = avgTime.trim();
						String key = processId + ":" + routine + ":" +servName ;

						tempList = new ArrayList();
						tempList.add(avgTime);
						tempList.add(avail);
						currentHash.put(key,tempList);
					}
				}
					// The comparison with the previous poll runs once, after every line is read, so
					// each key is compared with its value in the previous poll.
					int diff = 0;
					// Keys that vanished since the last poll are skipped, and new keys are only
					// reported from the next poll on.
					if (preHash != null && preHash.size()>0 && 
						currentHash != null && currentHash.size()> 0) {
						Iterator keysItr = preHash.keySet().iterator();
							while (keysItr.hasNext()) {
								String prekey = (String) keysItr.next();  
								
								if (currentHash.containsKey(prekey)) {
									ArrayList preInfo = (ArrayList) preHash.get(prekey);
									ArrayList curinfo = (ArrayList) currentHash.get(prekey);
									
									if (preInfo != null && curinfo!= null && 
										preInfo.size()>0 && curinfo.size()>0 ) {

										String preVal = (String) preInfo.get(0);
										String curVal = (String) curinfo.get(0);
										String availVal = (String) curinfo.get(1);

										preVal = preVal.trim();
										curVal = curVal.trim();
										availVal = availVal.trim();

									// Example: previous 10, current 14 gives 4; current 3 gives
									// -3, reported as -5. A non-integer value throws here, jumps
									// to the catch and leaves preHash unchanged.
									diff = Integer.parseInt(curVal) - Integer.parseInt(preVal);
	
									tempList = new ArrayList();
									tempList.add(new Double(availVal));
									if (diff >= 0) {
										tempList.add(new Double(diff));
									}
									else {
										tempList.add(new Double(-5));
									}
									
									// The list is [availability, difference], matching the two
									// measures set in the constructor.
									addNewMeasure(prekey,tempList);
								
									if(debug){
										System.out.println("[TuxedoServiceTest]info====>"+prekey+"tempList====>"+tempList); 
									}
								}
								}
							}
					}

						// The snapshot of the whole poll becomes the baseline for the next
						// poll.
						preHash = (Hashtable) currentHash.clone();
				
				
		} catch (Exception e) {
			// Any exception ends this poll; measures already added stay added.
			logToErrorFile("Error:","TuxedoServiceTest.computeMeasures",e.toString());
		}

		
	 }

	/**
	 * This is the mainline method of test 
	 */
	 public static void main(String[] args) {
		// Polls once a second until an exception ends the loop.
		TuxedoServiceTest tt = new TuxedoServiceTest(args);

		try{
				  while(true){
					Hashtable info = new Hashtable();
					tt.computeMeasures(info);
					Thread.sleep(1000);
				  }
		}catch(Exception e){
		  e.printStackTrace();
		}

	}
}
