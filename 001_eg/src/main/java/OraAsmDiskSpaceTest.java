/*
 * Measures disk space for each ASM disk group of an Oracle instance, either by running an
 * install-directory script against the ASM instance found on the host or by querying v$asm_disk
 * and v$asm_diskgroup over a JDBC connection. The constructor normalises the parameters. Each
 * computeMeasures call first runs a one-time version and data guard check, then may skip a mounted
 * standby or a PDB, and then gathers per-group figures into a table keyed by group name. That
 * table is compared with the one kept from the previous call (prevHash) to derive a growth rate.
 * main repeats computeMeasures in an endless loop.
 */
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This test is used to get Oracle asm disk space stat
 */

class OraAsmDiskSpaceTest extends GenericTest {

	private String sys_OS = "";
	private String oracle_home = "";
	private String oraSid = "";
	/**
	 * ASM instance name taken from process or service output, starting at its "+" character;
	 * looked up at most once, guarded by flag.
	 */
	public String oraAsmSid = "";
	private String exeCmc = "";
	/**
	 * Holds exactly two entries, PATH and LD_LIBRARY_PATH, filled only on the non-Windows branch
	 * and passed to the Unix script runner.
	 */
	private String[] envp = null; 
	private String userName = "";
	private String userPasswd = "";
	/**
	 * Becomes false only when the parameter reads "false" or "no" in any case; a missing or other
	 * value keeps ASM mode on.
	 */
	private boolean useAsmInstance = true;
	/**
	 * Set true once the ASM SID lookup has run, whether or not it found a name; together with
	 * isAsmInstanceAvailable it stops later calls early.
	 */
	private boolean flag = false;

	public Hashtable curHash = new Hashtable();
	/**
	 * Table from the last call that collected at least one group; each value is a list of four
	 * Doubles in the order used MB, free MB, free percent, used percent.
	 */
	public Hashtable prevHash = new Hashtable();

	EgUtilities egutil = null;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isAsmInstanceAvailable = true;
	/**
	 * Throttles the repeated info messages: a message is logged when the counter is 0 or above 3,
	 * then it resets. Trace: calls 1 to 5 see 0, 1, 2, 3, 4, so calls 1 and 5 log, once every four
	 * skipped calls.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Cleared only after the version lookup succeeds, so a failed lookup is retried on the next
	 * call.
	 */
	private boolean isInitCheckNeeded = true;
	private boolean isOracleHomeAvailable = true;

	public OraAsmDiskSpaceTest(String args[]) {
		super(args);
		// Five measures per disk group, in the order the value lists are built: first value, free
		// MB, free percent, used percent, velocity.
		setMeasureCount(5);
		oracle_home = getValueForParam("oracle_home");
		oraSid = getValueForParam("info");
		envp = new String[2];
		egutil = EgUtilities.createInstance();
		userName = getValueForParam("username");
		// Falls back to the "user" parameter when "username" is absent.
		if (userName == null)
			userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		String useAsmInstanceStr = getValueForParam("use_Asm_Instance");
		if (useAsmInstanceStr == null) {
			// Accepts either spelling of the parameter; the underscored one wins when both are
			// given.
			useAsmInstanceStr = getValueForParam("useAsmInstance");
		}
		// The literal words NULL and none, in any case, are treated the same as a missing value.
		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) 
			userName = "";
		if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none"))
			userPasswd = "";
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) 
			oraSid = "";
		setSid(oraSid);
		// A blank or placeholder home disables the script path, so ASM figures are then read by
		// the query path instead.
		if (oracle_home == null || oracle_home.trim().equalsIgnoreCase("NULL") || 
				oracle_home.equalsIgnoreCase("none") || oracle_home.trim().length() == 0) {	
			isOracleHomeAvailable = false;
		}

		if (useAsmInstanceStr != null && (useAsmInstanceStr.trim().equalsIgnoreCase("false") || 
				useAsmInstanceStr.trim().equalsIgnoreCase("no"))) {
			useAsmInstance = false;			
		} else {
			useAsmInstance = true;
		}
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params) {

		if(isInitCheckNeeded){
			// The endsWith check keeps the suffix from being appended twice when the init check
			// repeats after a failed version lookup.
			if (useAsmInstance && !userName.endsWith("as sysdba")) {
				userName = userName + " as sysdba";
			}
			isDataguardEnabled =  ConnectionManager.checkDataguardAvailability(entity,  targetHost, portNo, oraSid, userName,
					userPasswd, debug, reportingName);

			ArrayList tempArrayList = new ArrayList();
			// The detail list is keyed by "reportingName:oraSid" and must hold at least three
			// entries: the Integer version, a CDB flag string and a multitenant flag string.
			tempArrayList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
			if(tempArrayList == null || tempArrayList.size() <= 2){
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:" + targetHost + " reportingName :" + reportingName +  " Port :" + portNo + " SID :" + oraSid);
				return;
			} else {
				int version = ((Integer)tempArrayList.get(0)).intValue();
				if(((String)tempArrayList.get(1)).equalsIgnoreCase("true")){
					isCDB = true;
				}
				// The multitenant flag is read only for version 12 and above, so older versions
				// never take the PDB skip below.
				if(version >= 12){
					isOracle12c = true;
					if(((String)tempArrayList.get(2)).equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}
				}
			}
			isInitCheckNeeded = false;
		}

		// Data guard status is fetched on every call; the list holds the database role at index 2
		// and the open mode at index 3.
		if(isDataguardEnabled){
			Hashtable dataGuardStatusHashTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo,  oraSid,  userName,
					userPasswd, debug,  reportingName);
			if(dataGuardStatusHashTable == null || dataGuardStatusHashTable.size() == 0)
				return;
			ArrayList dataGuardStatusArrayList = (ArrayList)dataGuardStatusHashTable.get(reportingName + ":" + oraSid);
			if(dataGuardStatusArrayList == null || dataGuardStatusArrayList.size() <= 0)
				return;
			String databaseRole = (String) dataGuardStatusArrayList.get(2);
			String openMode = (String) dataGuardStatusArrayList.get(3);
			// A non-primary database in MOUNTED mode is skipped without reporting anything.
			if(!databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")){
				return;
			}
		}
		
		// Once the lookup has found no ASM SID, every later call in ASM mode only logs a throttled
		// message and returns.
		if(flag && useAsmInstance && !isAsmInstanceAvailable){
			if(msgLogCounter > 3 || msgLogCounter == 0){
				logToErrorFile("Info :", " OraAsmDiskSpaceTest Oracle instance is not configured with ASM instance ", "targetHost:" + targetHost + " reportingName :" + reportingName +  " Port :" + portNo + " SID :" + oraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}
		// This local table shadows the field of the same name, and both collection paths below
		// fill the local one.
		Hashtable curHash = new Hashtable();
		EgUtilities utilObj  = EgUtilities.createInstance();
		// Only names beginning with "WIN" take the Windows branches; every other OS takes the Unix
		// ones.
		sys_OS = System.getProperty("os.name").toUpperCase();

		// A multitenant database that is not a CDB counts as a PDB and is skipped, sharing the
		// throttle counter with the ASM message.
		if(isMultitenantDb && !isCDB){
			if(msgLogCounter > 3 || msgLogCounter == 0){
				logToErrorFile("INFO", "OraAsmDiskSpaceTest doesnot run for PDB : ", "targetHost:" + targetHost +  " reportingName :" + reportingName +  " Port :" + portNo + " SID :" + oraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}
		if(useAsmInstance && !flag){			
			if ((sys_OS.trim()).startsWith("WIN")) {
				oraAsmSid = windowsGetSid();
				System.out.println("[OraAsmDiskSpaceTest]windows winSID========>" + oraAsmSid + " targetHost:" + targetHost +  " currentTime:" + new Date());
			} else {
				oraAsmSid = linuxGetSid();
				System.out.println("[OraAsmDiskSpaceTest]linux sid========>" + oraAsmSid + " targetHost:" + targetHost +  " currentTime:" + new Date());	
			}	
			// flag is set before the empty check, so a failed lookup is never retried for the life
			// of this object.
			flag = true;

			if(oraAsmSid.length() == 0){			
				isAsmInstanceAvailable = false;
				logToErrorFile("Info :", " OraAsmDiskSpaceTest Oracle instance is not configured with ASM instance ", "targetHost:" + targetHost + " reportingName :" + reportingName +  " Port :" + portNo + " SID :" + oraSid);
				return;
			}
		}

		System.out.println("[OraAsmDiskSpaceTest]ORACLE HOME--------->:" + oracle_home + " targetHost:" + targetHost +  " currentTime:" + new Date());
		System.out.println("[OraAsmDiskSpaceTest]oraAsmSid--------->:" + oraAsmSid + " targetHost:" + targetHost +  " currentTime:" + new Date());
		// Builds the script command line as "script oracle_home asmSid", first converting the
		// home's path separators to the current OS style.
		if (oracle_home != null && !oracle_home.equalsIgnoreCase("NULL") 
				&& !oracle_home.equalsIgnoreCase("none") && oracle_home.trim().length() > 0) {

			if ((sys_OS.trim()).startsWith("WIN")) {
				oracle_home = oracle_home.replace('/', '\\');
				exeCmc = EgInstallInfo.getInstallDir() + "\\lib\\asmtest.bat" + " " + oracle_home + " " + oraAsmSid;
				System.out.println("[OraAsmDiskSpaceTest]windows exeCmc========>" + exeCmc);	
			} else {
				oracle_home = oracle_home.replace('\\', '/');
				envp[0] = "PATH=" + EgInstallInfo.getInstallDir() + "/bin";
				envp[1] = "LD_LIBRARY_PATH=/usr/lib";
				exeCmc = EgInstallInfo.getInstallDir() + "/bin/asmtest.sh" +" " + oracle_home + " " + oraAsmSid;
				System.out.println("[OraAsmDiskSpaceTest]linux exeCmc========>" + exeCmc);	
			}
		}

		System.out.println("ORACLE HOME-outside-------->:" + oracle_home);
		// The script path needs both ASM mode and a usable Oracle home; in ASM mode without a
		// home, the query path connects to the ASM SID instead.
		if(useAsmInstance && isOracleHomeAvailable){
			System.out.println("[OraAsmDiskSpaceTest]entering Script Concept--------->");

			ArrayList tempArrayList = new ArrayList();

			if ((sys_OS.trim()).startsWith("WIN")) {
				tempArrayList = utilObj.getExecOutputLines(exeCmc);
				System.out.println("inside of Windows========>");
			} else {
				tempArrayList = utilObj.getExecOutputLinesForUnix(exeCmc, envp);
				System.out.println("inside of Linux========>");
			}

			System.out.println("[OraAsmDiskSpaceTest]tempArrayList========>" + tempArrayList);
			// Returning here leaves prevHash unchanged, so the next successful run compares
			// against the older table.
			if (tempArrayList == null || tempArrayList.size() == 0) return;
			
			// The first element of the exec result is itself a list of output lines, and its first
			// line is the column heading.
			ArrayList outArrayList = (ArrayList) tempArrayList.get(0);		
			System.out.println("[OraAsmDiskSpaceTest]out========>" + outArrayList);

			if (outArrayList == null || outArrayList.size() == 0) return;
			double lastTotalMB = 0;
			double lastFreeMB = 0;
			double lastFreePercent = 0;
			double lastUsedPercent = 0;
			double lastCritical = 0;
			double lastWarning = 0;
			double mbDelta = 0;
			String velocity = "-5";
			int curCountToken = -5;
			int totMB = -5;
			int freeMBCol = -5;
			int nameId = -5;

			// First line is the column heading; find the 1-based positions of the needed columns
			String colHeadingName = (String) outArrayList.get(0);

			// Tokens are split on spaces and numbered from 1; a heading missing a column leaves
			// its position at -5. For example, "NAME TOTAL_MB FREE_MB" gives nameId 1, totMB 2 and
			// freeMBCol 3.
			StringTokenizer colToken = new StringTokenizer(colHeadingName, " ");
			int countToken = colToken.countTokens();
			int colIndex = 0;

			while (colToken.hasMoreElements()) {
				colIndex++;
				String colName = colToken.nextToken().trim().toUpperCase();

				if (colName.equalsIgnoreCase("Total_MB")) 
					totMB = colIndex;
				else if (colName.equalsIgnoreCase("Free_MB")) 
					freeMBCol = colIndex;
				else if (colName.equalsIgnoreCase("Name")) 
					nameId = colIndex;	

			} //End of While

			// Rows start at index 1, after the heading; a row whose token count differs from the
			// heading's, such as a name containing a space, is logged and skipped.
			for (int i = 1; i < outArrayList.size(); i++) {
				String outPut = (String) outArrayList.get(i);

				if (outPut == null || outPut.trim().length() == 0) continue;
				StringTokenizer tok = new StringTokenizer(outPut, " ");
				curCountToken = tok.countTokens();
				int curColIndex = 0;

				if (curCountToken == countToken) {				
					String infoName = "";
					String totalMB = "";
					String freeMB = "";
					while (tok.hasMoreElements()) {
						curColIndex++;
						if (curColIndex == totMB) {
							totalMB = tok.nextToken();
						} else if (curColIndex == freeMBCol) {
							freeMB = tok.nextToken();
						} else if (curColIndex == nameId) {
							infoName = tok.nextToken();
						} else {
							tok.nextToken();
						}
					}

					// Cuts the name at its last slash, so "DATA/" becomes "DATA".
					int index = infoName.lastIndexOf('/');
					if (index != -1)
						infoName = infoName.substring(0, index);	 	
					// This path has no local try, so a non-numeric value throws out of
					// computeMeasures and leaves prevHash as it was.
					double totalmb = Double.parseDouble(totalMB);
					double freemb = Double.parseDouble(freeMB);
					double usedmb = totalmb - freemb;
					// Example: total 1000 and free 250 give used 750, free 25% and used 75%.
					double freePercent = (freemb / totalmb * 100);
					double usedPercent = (usedmb / totalmb * 100);
					// The first stored value is used MB, not total MB; later code reads it back
					// under the name curTotalMB.
					ArrayList temAr = new ArrayList();
					temAr.add(new Double(usedmb));
					temAr.add(new Double(freemb));
					temAr.add(new Double(freePercent));
					temAr.add(new Double(usedPercent));
					curHash.put(infoName, temAr);

				} else {
					logToErrorFile("ERROR", "OraAsmDiskSpaceTest", "Column Heading token count and outline token count got difference curCountToken " + curCountToken + " headingCount:" + countToken + " targetHost :" +  targetHost);																		   
				} //END Of If else

			} //END Of For i

			if (curHash != null && curHash.size() > 0) {

				Enumeration key = curHash.keys();

				while (key.hasMoreElements()) {
					String keyValue = (String) key.nextElement();
					ArrayList curValList = (ArrayList) curHash.get(keyValue);

					// With no previous table, each group reports -5 for all five measures, so the
					// first collection after start only primes prevHash.
					if (prevHash != null && prevHash.size() > 0) {

						ArrayList valueList = new ArrayList();
						ArrayList prevValList = (ArrayList) prevHash.get(keyValue);

						// A group absent from the previous table reports nothing this call but
						// enters prevHash for the next.
						if (prevValList == null) continue;

						double curTotalMB = ((Double) curValList.get(0)).doubleValue();
						double curFreeMB = ((Double) curValList.get(1)).doubleValue();
						double currFreePercent = ((Double) curValList.get(2)).doubleValue();
						double currUsedPercent = ((Double) curValList.get(3)).doubleValue();
						// The delta compares the first stored values of the two runs. Example: 750
						// now and 700 before give 50, and with a timeSinceLastTest of 60 the
						// velocity is round(0.8333…, 4).
						double MbDelta = curTotalMB - ((Double) prevValList.get(0)).doubleValue();

						// Growth of used space per unit of time since the last run
						double mbMBDelta = -5;
						
						mbMBDelta = MbDelta / timeSinceLastTest;
						
						// A negative growth rate leaves velocity at -5, which is reset for each
						// key.
						velocity = "-5";
						if (mbMBDelta >= 0) {
							velocity = round(mbMBDelta, 4);
						}
						// Any negative figure is reported as -5, which here marks a value that
						// could not be derived.
						curTotalMB = (curTotalMB < 0) ? -5.0 : curTotalMB;
						curFreeMB = (curFreeMB < 0) ? -5.0 : curFreeMB;
						currFreePercent = (currFreePercent < 0) ? -5.0 : currFreePercent;
						currUsedPercent = (currUsedPercent < 0) ? -5.0 : currUsedPercent;
						valueList.add(new Double(curTotalMB));
						valueList.add(new Double(curFreeMB));
						valueList.add(new Double(currFreePercent));
						valueList.add(new Double(currUsedPercent));
						// The velocity string is parsed back into a Double to fill the fifth
						// measure.
						valueList.add(new Double(velocity));

						System.out.println("[OraAsmDiskSpaceTest]key if====>" + keyValue + " MeasureList " + valueList + " targetHost:" + targetHost +  " currentTime:" + new Date());
						addNewMeasure(keyValue, valueList);
					} else {

						ArrayList valueList = new ArrayList();
						valueList.add(new Double(-5.0));
						valueList.add(new Double(-5.0));
						valueList.add(new Double(-5.0));
						valueList.add(new Double(-5.0));
						valueList.add(new Double(-5.0));
						System.out.println("[OraAsmDiskSpaceTest]key1=========>" + keyValue + "valueList===========>" + valueList + " targetHost:" + targetHost +  " currentTime:" + new Date());

						addNewMeasure(keyValue, valueList);

					}

				}
				// The previous table is replaced only when this call collected at least one group.
				prevHash = (Hashtable) curHash.clone();
			}
		} 
		else {
			//***************************Starting Executing Query Concept********************************
			System.out.println("[OraAsmDiskSpaceTest] entring Query concept=======>");	
			Connection conn = null;
			Statement st = null;
			ResultSet rs = null;
			String qryString = "";
			String infoName = "";
			String totalMB = ""; 
			String freeMB = "";
			double totalmb = 0;
			double freemb = 0;
			double usedmb = 0;
			double freePercent = 0;
			double usedPercent = 0;
			double lastTotalMB = 0;
			double lastFreeMB = 0;
			double lastFreePercent = 0;
			double lastUsedPercent = 0;
			double lastCritical = 0;
			double lastWarning = 0;
			double mbDelta = 0;
			String velocity = "0.0";
			try {
				// ASM mode connects to the discovered ASM SID; otherwise it connects to the
				// database SID from the "info" parameter.
				if(useAsmInstance){
					conn = ConnectionManager.getConnection(entity, targetHost, portNo,  oraAsmSid,  userName,
							userPasswd, debug);
				}else{
					conn = ConnectionManager.getConnection(entity, targetHost, portNo,  oraSid,  userName,
							userPasswd, debug);
				} 

				if (conn == null) {
					logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost +  " reportingName :" + reportingName +  " Port :" + portNo + " SID :" + oraSid);
					System.out.println("[OraAsmDiskSpaceTest] connection is null for:" + targetHost +  " currentTime:" + new Date());
					return;
				}

				// Sums total_mb and free_mb over all disks of each disk group, joined on
				// group_number, so each result row is one group.
				qryString = "select b.name, sum(a.total_mb) total_mb, sum(a.free_mb) free_mb "+
				" from v$asm_disk a, v$asm_diskgroup b "+
				"where a.group_number=b.group_number "+
				"group by b.name";

				System.out.println("[OraAsmDiskSpaceTest]qryString========>" + qryString);

				try{
					st = conn.createStatement();
				}catch (Exception e1) {
					logToErrorFile("Error :",   "OraAsmDiskSpaceTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName +  " Port :" + portNo + " SID :" + oraSid, e1.toString());
					e1.printStackTrace();
					closeConn(conn);
					return;
				}

				rs = st.executeQuery(qryString);			

				while (rs.next()) {
					infoName = rs.getString(1).trim();

					totalMB = rs.getString(2); 
					freeMB = rs.getString(3);	

					System.out.println("infoName-------->" + (infoName));
					System.out.println("totalMB-------->" + (totalMB));
					System.out.println("freeMB-------->" + (freeMB));
					try{
					// An unparsable column value becomes -5 instead of aborting the row.
					totalmb = Double.parseDouble(totalMB);
					}catch(Exception e){
						totalmb = -5;
					}
					try{
					freemb = Double.parseDouble(freeMB);
					}catch(Exception e){
						freemb = -5;
					}
					// Total must be positive and free non-negative to derive used MB and the
					// percentages. A group with zero free MB reports 100% used.
					if(totalmb > 0 && freemb >= 0){
						usedmb = totalmb - freemb;
						freePercent = (freemb / totalmb) * 100;
						usedPercent = (usedmb / totalmb) * 100;
					} else {
						usedmb = -5;
						freePercent = -5;
						usedPercent = -5;
					}

					ArrayList temAr = new ArrayList();
					temAr.add(new Double(usedmb));
					// The second element is parsed from the raw free_mb text rather than from
					// freemb.
					temAr.add(new Double(freeMB));
					temAr.add(new Double(freePercent));
					temAr.add(new Double(usedPercent));
					curHash.put(infoName, temAr);
				} 
				if (curHash != null && curHash.size() > 0) 
				{
					Enumeration enumObj = curHash.keys();
					while (enumObj.hasMoreElements()) {
						String keyValue = (String) enumObj.nextElement();
						ArrayList curValList = (ArrayList) curHash.get(keyValue);
						if (prevHash != null && prevHash.size() > 0) {
							ArrayList valueList = new ArrayList();
							ArrayList prevValList = (ArrayList) prevHash.get(keyValue);
							
							// A group missing from the previous table reports nothing on this
							// call.
							if (prevValList != null) 
							{
								double curTotalMB = ((Double) curValList.get(0)).doubleValue();
								double curFreeMB = ((Double) curValList.get(1)).doubleValue();
								double currFreePercent = ((Double) curValList.get(2)).doubleValue();
								double currUsedPercent = ((Double) curValList.get(3)).doubleValue();
								double prevtotalMB = ((Double) prevValList.get(0)).doubleValue();
								// mbDelta and velocity are reset for each disk group. mbDelta is
								// reassigned only when both readings are valid and used space did
								// not shrink; otherwise velocity reports -5.
								mbDelta = -5;
								velocity = "-5";
								// Example: a previous value of 700 and a current one of 750 give
								// mbDelta 50; a current value of 650 leaves mbDelta at -5, so
								// velocity stays "-5".
								if(prevtotalMB >= 0 && curTotalMB >= prevtotalMB)
									mbDelta = curTotalMB - prevtotalMB;
								double mbMBDelta = -5;
								if (mbDelta >= 0) { 
									mbMBDelta = mbDelta / timeSinceLastTest;	
								}
								
								if (mbMBDelta >= 0) {
									velocity = round(mbMBDelta, 4);
								}
								curTotalMB = (curTotalMB < 0) ? -5.0 : curTotalMB;
								curFreeMB = (curFreeMB < 0) ? -5.0 : curFreeMB;
								currFreePercent = (currFreePercent < 0) ? -5.0 : currFreePercent;
								currUsedPercent = (currUsedPercent < 0) ? -5.0 : currUsedPercent;
								// A first value already replaced by -5 also forces velocity to -5.
								if(curTotalMB < 0){
									velocity = "-5";
								}
							
								valueList.add(new Double(curTotalMB));
								valueList.add(new Double(curFreeMB));
								valueList.add(new Double(currFreePercent));
								valueList.add(new Double(currUsedPercent));
								valueList.add(new Double(velocity));

								System.out.println("[OraAsmDiskSpaceTest]key if====>" + keyValue + " MeasureList " + valueList + " targetHost:" + targetHost +  " currentTime:" + new Date());
								addNewMeasure(keyValue, valueList);

							}
						} else {

							ArrayList valueList = new ArrayList();
							valueList.add(new Double(-5.0));
							valueList.add(new Double(-5.0));
							valueList.add(new Double(-5.0));
							valueList.add(new Double(-5.0));
							valueList.add(new Double(-5.0));
							System.out.println("[OraAsmDiskSpaceTest]key1=========>" + keyValue + "valueList===========>" + valueList);
							addNewMeasure(keyValue, valueList);

						}

					}

					prevHash = (Hashtable) curHash.clone();
				}
			} catch (SQLException se) {
				// Errors are only logged; prevHash keeps its old contents because the clone below
				// is skipped.
				logToErrorFile("Error :",   "OraAsmDiskSpaceTest computeMeasures() targetHost:" + targetHost +  " reportingName :" + reportingName +  " Port :" + portNo + " SID :" + oraSid, se.toString());
				System.out.println("SQL Error  " + se);
			} catch (Exception e) {
				logToErrorFile("Error :",   "OraAsmDiskSpaceTest computeMeasures() targetHost:" + targetHost +  " reportingName :" + reportingName +  " Port :" + portNo + " SID :" + oraSid, e.toString());
				System.out.println("Error " + e);
			} finally {
				// Closes in the order result set, statement, connection; each helper swallows its
				// own exception, so one failure does not stop the later closes.
				try 	{
					closeRs(rs);
					closeSt(st);
					closeConn(conn); 
				} catch (Exception ex) 	{
					ex.printStackTrace();
				}
			}
		}

	}


	/**
	 * Runs "net start" and looks for a service name containing "OracleASMService+", keeping the
	 * text from its first "+"; for example "OracleASMService+ASM" yields "+ASM". Returns an empty
	 * string when nothing matches.
	 */
	private String windowsGetSid() {
		String sid = "";
		String cmd = "cmd.exe /c net start";
		System.out.println("windowsGetSid Command=======>" + cmd);
		ArrayList outArrayList = new ArrayList();
		outArrayList = egutil.getExecOutputLines(cmd);
		for (int i = 0; i < outArrayList.size(); i++) {

			ArrayList tempOutArrayList = new ArrayList();
			tempOutArrayList = (ArrayList) outArrayList.get(i);

			for (int j = 0; j < tempOutArrayList.size(); j++) {
				String tempName = (String) tempOutArrayList.get(j);
				if (tempName.indexOf("OracleASMService+") != -1) {
					sid = tempName.substring(tempName.indexOf("+"));

					if (sid != null && sid.length() > 0)
						sid = sid.trim();

					System.out.println("windowsGetSid asmSid====>" + sid);

					// The break only leaves the inner loop, so a match in a later output list
					// replaces an earlier one.
					if (sid.length() > 0)
						break;
				}
			}

		}

		return sid;

	}

	/**
	 * Lists processes through a shell pipe and takes, from the first line containing "asm_pmon_+",
	 * the text from its first "+" to the end of the line, for example "+ASM". Returns an empty
	 * string when no line matches.
	 */
	private String linuxGetSid() {
		String sid = "";
		String cmd = "ps -aef | grep asm_pmon_+";
		System.out.println("linuxGetSid Command=======>" + cmd);
		ArrayList tempList = new ArrayList();
		tempList = egutil.getCommandOutputLines(cmd, true);

		for (int i = 0; i < tempList.size(); i++) {
			String tempName = (String) tempList.get(i);

			if (tempName.indexOf("asm_pmon_+") != -1) {
				sid = tempName.substring(tempName.indexOf("+"));

				if (sid != null && sid.length() > 0)
					sid = sid.trim();

				System.out.println("linuxGetSid asmSid====>" + sid);

				if (sid.length() > 0)
					break;
			}
		} //End of for loop

		return sid;
	}

	/**
	 * Closes quietly, doing nothing on null and ignoring any close error; clearing the parameter
	 * affects only this local copy.
	 */
	private void closeRs(ResultSet rs) {
		try 	{
			if (rs != null) 	rs.close();
			rs = null;
		} catch (Exception ex) 	{
		}
	}

	/**
	 * Same quiet-close pattern as closeRs, for a statement.
	 */
	private void closeSt(Statement st) {
		try 	{
			if (st != null) 	st.close();
			st = null;
		} catch (Exception ex) 	{
		}
	}

	/**
	 * Same quiet-close pattern, for a connection; a repeated close on the same connection is
	 * likewise ignored if it throws.
	 */
	private void closeConn(Connection conn) {
		try 	{
			if (conn != null) 	conn.close();
			conn = null;
		} catch (Exception ex) 	{
		}
	}


	/**
	 * Runs computeMeasures forever with about a one-second pause between calls; an exception is
	 * printed and the loop goes on. The arguments are handed to the base class as the test
	 * parameters.
	 */
	public static void main(String[] args){
		OraAsmDiskSpaceTest op = new OraAsmDiskSpaceTest(args);
		while(true){
			try{
				op.computeMeasures(new Hashtable());
				Thread.sleep(1000);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
