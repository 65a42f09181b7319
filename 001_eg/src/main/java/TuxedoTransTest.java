/*
 * Runs an external script with the printtrans command and counts transactions per status from its
 * output. A line containing "gtrid" sets the current transaction id; a line containing "Machine"
 * and the line after it give the group id, transaction status and group count. Counts go into
 * measureHash and one detail line per transaction goes into ddHash, both keyed by status, for the
 * detail report class to read later. After parsing, every counted status is reported, and any of
 * the six known statuses with no count is reported as zero. fieldSep is static and loaded once for
 * all instances.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class TuxedoTransTest extends GenericTest {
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
	 * The six statuses that are always reported, with zero when no transaction has them.
	 */
	private String[] statusStr;
	public ArrayList ddList = null;
	/**
	 * Status to list of detail lines "gtrid, groupId, status, groupCount" joined by fieldSep.
	 */
	public Hashtable ddHash = null;
	/**
	 * Status to a one-element list holding the count as a Double.
	 */
	public Hashtable measureHash = null;

	/** 
	* Field Separator Value . It is used to separate out values
	* that are written to the DD File
	 */
	private static String fieldSep = new String("");
	/**
	 * Static lock so only one constructor loads the shared separator.
	 */
	private static String     syncLock  = new String                           ("x");

	public TuxedoTransTest(String[] args) {
		super(args);
		setMeasureCount(1);
		isDynamicInfoTest = true;
		
		tuxDir = getValueForParam("tuxdir");
		appDir = getValueForParam("appdir");
		tuxConfig = getValueForParam("tuxconfig");
           // Get Debug Value
           debugFlag = getValueForParam("debug");
		envp = new String[2];
		statusStr = new String[] {"TMGACTIVE",
								"TMGABORTED",
								"TMGTOBEABORTED",
								"TMGCOMMITED",
								"TMGCOMMITCALLED",
								"TMGDECIDED"} ;
	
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
			
		if(debugFlag==null){
			debug = false;
		}else if (debugFlag != null ) {
			
			if(
				debugFlag.equalsIgnoreCase("true")   || 
				debugFlag.equalsIgnoreCase("yes")  
			) debug = true ;
			else debug = false;
		}

		cmd = "printtrans";
		sys_OS= System.getProperty("os.name").toUpperCase();
		if (sys_OS.trim().startsWith("WIN")) {
			tuxDir = tuxDir.replace('/', '\\');
			appDir = appDir.replace('/', '\\');
			tuxConfig = tuxConfig.replace('/', '\\');

			exeCmc = EgInstallInfo.getInstallDir() 
					+ "\\eGurkha\\lib\\tux.bat "
					+ tuxDir 
					+ " " + appDir 
					+ " " + tuxConfig 
					+ " " + cmd;
		} else {
			tuxDir = tuxDir.replace('\\','/');
			appDir = appDir.replace('\\','/');
			tuxConfig = tuxConfig.replace('\\','/');
			envp[0] = "PATH=" + EgInstallInfo.getInstallDir() + "/bin";
			envp[1] = "LD_LIBRARY_PATH=/usr/lib";

			exeCmc = EgInstallInfo.getInstallDir() 
					+ "/bin/tux.sh "
					+ tuxDir 
					+ " " + appDir 
					+ " " + tuxConfig 
					+ " " + cmd;
		}


		  // The check is repeated inside the lock so two threads entering together load it only
		  // once; if the loaded separator is empty, the next construction loads it again.
		  if ( fieldSep.length() == 0 ) 
		  {
	        	 synchronized(syncLock) 
        		 {
			        	if ( fieldSep.length() == 0 ) 
			        	{
				               EgTesterInfo info = new EgTesterInfo("agent");
				               fieldSep = info.getDDSeparator1();
				         }
			   } 
		  }
	
	}

	/** This is the computemeasures method. 
	  * <br> It returns early if there is an error in executing the tuxedo
	  * command. If the command returns no output, all transaction states
	  * are reported as zero.
	  * 
	 **/
	 public void computeMeasures(Hashtable params) {
	 
		ArrayList 	execOutputList = new ArrayList();

		// ddHash and measureHash are replaced only when output is present. On a non-empty poll
		// with no entries, all six statuses are reported as zero.
		ddList = new ArrayList();
		EgUtilities egu = EgUtilities.createInstance();
		if (sys_OS.trim().startsWith("WIN")) {
			execOutputList = egu.getExecOutputLines(exeCmc);
		} else {
			execOutputList = egu.getExecOutputLinesForUnix(exeCmc,envp);
		}
		
		// No output returns without reporting, so ddHash and measureHash keep the previous poll's
		// contents.
		if ((execOutputList == null) || (execOutputList.size() == 0)) {
			return;
		}
		ArrayList tmpInfo = (ArrayList) execOutputList.get(0);
		if (tmpInfo != null && tmpInfo.size()!=0){
		// These persist across loop iterations, so a Machine block uses the last gtrid seen before
		// it, and groupId keeps its previous value when a new line has no comma.
		String gtrid = ""; 	
		String groupCount= ""; 
		String groupId= ""; 
		String stats ="";
		ddHash = new Hashtable();
		measureHash = new Hashtable();

		try {
		  for (int i = 0 ; i<tmpInfo.size() ; i++) {
			String infoStr = ((String) tmpInfo.get(i)).trim();
			
	  		if (infoStr == null || infoStr.trim().length() == 0 ) continue;
				
				// The id is the text after the last '=' on the line; example "a = b = c" gives
				// "c".
				if(infoStr.indexOf("gtrid") >-1) {
					int inTr = infoStr.indexOf("=");
					gtrid =  infoStr.substring(inTr+1).trim();
					int indBracket = gtrid.lastIndexOf("=");
					gtrid =  gtrid.substring(indBracket+1).trim();


	
				}


				else if (infoStr.indexOf("Machine") >-1){
					// Reads the following line; when "Machine" is on the last line this throws, is
					// caught below, and the counts gathered so far are still reported.
					infoStr = ((String) tmpInfo.get(i+1)).trim();
					// Example: "Group count: 2" gives "2"; the +1 offset does not matter because
					// the value is taken after the colon.
					int inPIndex = infoStr.indexOf("Group count");
					groupCount = infoStr.substring(inPIndex+1).trim();
					inPIndex = groupCount.indexOf(":");
					groupCount = groupCount .substring(inPIndex+1).trim();
					
					infoStr = ((String) tmpInfo.get(i)).trim();
					
					// Example: "x: y: G1, Transaction status: TMGACTIVE" gives groupId "G1" (after
					// the second colon, up to the comma) and status "TMGACTIVE". A line without
					// "Transaction status" makes substring(-1) throw.
					int inPIndex1 = infoStr.indexOf(":"); 
					String groupStr = infoStr.substring(inPIndex1+1).trim();
	
					inPIndex1= groupStr.indexOf(":");
					groupStr= groupStr.substring(inPIndex1+1).trim();
			
					// the group id is only taken when it is followed by a comma
					if (groupStr.indexOf(",") >= 0 ) {
						groupId = groupStr.substring(0,groupStr.indexOf(","))	;
					}
				
					int stIn = infoStr.indexOf("Transaction status");	
					stats = infoStr.substring(stIn);
					stIn = stats.indexOf(":");
					stats = stats.substring(stIn+1).trim();
					String ddStr = gtrid + fieldSep + groupId + fieldSep 
								+ stats + fieldSep +groupCount;
					// Detail lines are grouped by status in the order they appear in the output.
					if (!ddHash.containsKey(stats))
					{
						ArrayList ddList = new ArrayList();
						ddList.add(ddStr);
						ddHash.put(stats,ddList);

					}
					else {
						ArrayList ddList = (ArrayList) ddHash.get(stats);
						ddList.add(ddStr);
						ddHash.put(stats,ddList);
					}

					// Example: three blocks with TMGACTIVE leave that entry as [3.0].
					if (!measureHash.containsKey(stats)) {
						ArrayList tempList1 = new ArrayList();
						tempList1.add(new Double(1));
						measureHash.put(stats,tempList1);		
					} else
					{
						ArrayList tempList1 = (ArrayList) measureHash.get(stats);
						if (tempList1!=null && tempList1.size()==1) {
							double val = (Double) tempList1.get(0) + 1;
							tempList1.clear();
							tempList1.add(new Double(val));
							measureHash.put(stats,tempList1);	
						}
					}
					// Skips the Group count line already read above.
					i++;
						
	
				}
			   
 		  }
		 
		}catch (Exception e) {
			// Parsing stops at the first exception, but partial counts are reported below.
			logToErrorFile("Error:","TuxedoTransTest.computeMeasures",e.toString());
		}

		} else {
			ArrayList tempList2 = new ArrayList();
			// One list is shared by all six zero measures.
			tempList2.add(new Double(0));

			for (int l=0;l<statusStr.length;l++) {
				String key = statusStr[l];
				if(debug)System.out.println("[TuxedoTransTest] key====="+key+"=======measureList========>"+tempList2); 
				addNewMeasure(key,tempList2);	

			}

		}
		
		// Statuses outside the six known ones are reported too; the six are then topped up with
		// zeros.
		if ( measureHash != null ) {
			Enumeration keysItr = measureHash.keys();
			while (keysItr.hasMoreElements()) {
				String myval = (String) keysItr.nextElement();
				ArrayList arrList = (ArrayList) measureHash.get(myval);
				if (myval != null && arrList!=null && arrList.size()>0 ) {
					addNewMeasure(myval,arrList);

				}

			}

			for (int l=0;l<statusStr.length;l++) {
				String key = statusStr[l];
				if(measureHash != null && !measureHash.containsKey(key)) {
					ArrayList tempList2 = new ArrayList();
					tempList2.add(new Double(0));
					if(debug)System.out.println("[TuxedoTransTest] key========="+key+"=======tempList========>"+tempList2); 
					addNewMeasure(key,tempList2);	

				}

			}

		}

	}

 	/**
 	 * Resets to empty, not null, tables, so the next report phase sends six zeros unless a poll
 	 * fills them.
 	 */
 	public void freeTest() {
			// Clear the stored data
		ddList = new ArrayList();
		measureHash = new Hashtable();
		ddHash = new Hashtable();
    }

	/**
	 * This is the mainline method of test 
	 */
	 public static void main(String[] args) {
		// Polls once a second until an exception ends the loop.
		TuxedoTransTest tt = new TuxedoTransTest(args);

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
