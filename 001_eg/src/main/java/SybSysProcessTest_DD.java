/*
 * Turns the process rows collected by a SybSysProcessTest into detail lines and uploads them, with
 * one public method for each row list (blocked, sleeping, running, infected, background, remote
 * and stopped). Each method casts its test argument into the shared ps field and runs every row
 * through replaceNull and then fillEmpty. It keeps only rows that split into 13 tokens, prefers
 * the full command text from ps.fullCmdTable, and trims each column with checkSize. It then joins
 * the columns with fieldSep, passes each line to addLine and calls uploadResults once. ps must be
 * assigned before fillEmpty runs, because fillEmpty reads ps.delim.
 */
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SybSysProcessTest_DD extends EgTest_DD{

	/**
	 * Holds the outcome of the latest uploadResults call made by any method; each method
	 * overwrites it and returns the same way whether it is true or false.
	 */
	boolean uploadStatus = false;
	/**
	 * Assigned at the start of every public method; fillEmpty reads ps.delim through it, so it
	 * must be set before any row is normalized.
	 */
	private SybSysProcessTest ps = null;
	/**
	 * Text that replaceNull searches for; its four characters match the skip of 4 in replaceNull,
	 * so changing this value means changing that skip as well.
	 */
	String nullstring = "null";
	/**
	 * Placeholder that replaceNull writes in place of each "null" and fillEmpty writes into each
	 * empty column.
	 */
	String dash = "-";
	
	/**
	 * Passes the name straight to EgTest_DD; ps stays null until one of the public methods runs.
	 */
	public SybSysProcessTest_DD(String testName) {
		super(testName);
	}
	
	/**
	 * When numOutputFields is above 6, each line has 12 columns with the third input column placed
	 * after blkBy. Otherwise each line has 6 columns: spid, hstn, pnam, dbn, the blocking-process
	 * entry taken from the map built out of al_blockingProcs, and the command text.
	 */
	public void Blocked_processes_dd(String methodName, String measureName, 
			String targetHost, String reportingName,  String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state,
			EgTest test)  {
		
		try{
			// A test that is not a SybSysProcessTest throws ClassCastException here; the catch at
			// the end prints it, and no line is added and no upload runs.
			ps = (SybSysProcessTest) test;
			
			// On a null or empty list nothing is added, uploadResults is not called, and
			// uploadStatus keeps the value from the previous call.
			if (ps.al_blockedProcs != null && ps.al_blockedProcs.size() != 0) {
				
				int sBlkProcCount = ps.al_blockedProcs.size();
				
				if (sBlkProcCount > 0) {

					// Read once per call; a value above 6 selects the 12-column layout, and 6 or
					// below selects the narrow one.
					int outFieldSize = ps.numOutputFields;
					String aString = "";
					String buffStr = "";
					StringBuffer sb = new StringBuffer();
					StringTokenizer st;
					// Maps a blocking process id to "spid fieldSep hstn fieldSep pnam"; when two
					// blocking rows share an id, the later put replaces the earlier entry.
					Hashtable ht = new Hashtable();
					
					/*
					 * Map each blocking process id to its id, host name and program name,
					 * so that blocked processes can refer to the process blocking them.
					 */
					if(ps.al_blockingProcs != null && ps.al_blockingProcs.size() > 0){
						int sBlkingCount = ps.al_blockingProcs.size();
						// Blocking rows that do not split into 13 tokens are skipped, so a blocked
						// process whose blocker row was dropped finds no entry in the map.
						for(int i = 0; i < sBlkingCount; i++){
							// replaceNull turns each "null" into a dash and fillEmpty puts a dash in
							// each empty column before tokenizing, so the row keeps a visible
							// placeholder in that position.
							aString = fillEmpty(replaceNull((String)ps.al_blockingProcs.get(i)));
							st = new StringTokenizer(aString, ps.delim);
							int cTokens = st.countTokens();
							// One StringBuffer is reused for both loops, so it is emptied before
							// each row is built.
							sb.delete(0, sb.length());
							
							// A row is used only if it splits into exactly 13 tokens. Empty
							// columns already hold a dash, so a blank column still counts as a
							// token.
							if(cTokens == 13){
								String spid = st.nextToken();
								String ecid = st.nextToken();
								String stat = st.nextToken();
								String suid = st.nextToken();
								String hstn = st.nextToken();
								String pnam = st.nextToken();
								
								sb.append(spid + this.fieldSep + hstn + this.fieldSep + pnam);
								
								// The key is the untrimmed first column; the blocked loop looks
								// entries up by its own trimmed third column.
								ht.put(spid, sb.toString());
							}							
						}
					}
					
					for (int i = 0; i < sBlkProcCount; i++) {
						// Blocked rows get the same null and empty-column handling as the blocking
						// rows, so the token positions line up with the same columns.
						aString = fillEmpty(replaceNull((String)ps.al_blockedProcs.get(i)));
						st = new StringTokenizer(aString, ps.delim);
						int cTokens = st.countTokens();
						
						// StringTokenizer splits on any single character of ps.delim, so a command
						// text that contains one of them yields more than 13 tokens; that row is
						// skipped silently, like a short row.
						if (cTokens == 13) {				
																
							String spid = st.nextToken();
							String ecid = st.nextToken();
							String stat = st.nextToken();
							String suid = st.nextToken();
							String hstn = st.nextToken();
							String pnam = st.nextToken();
							String bspd = st.nextToken();
							String blkBy = st.nextToken();
							String dbn = st.nextToken();
							String cmd = st.nextToken();
							String artm = st.nextToken();
							String wttm = st.nextToken();
							String cmdText = st.nextToken();
							
							// The full command text is keyed by the untrimmed spid; when no entry
							// exists, the 13th column is used instead.
							String ftcmd = (String)ps.fullCmdTable.get(spid);
							if(ftcmd == null)
								ftcmd = cmdText;
							
							// The limits are 32 for spid, stat, dbn, cmd, artm and wttm, 128 for
							// ecid, hstn, pnam, bspd and blkBy, and 2048 for ftcmd. For example, a
							// 40-character hstn stays whole, while a 40-character dbn becomes its
							// first 28 characters plus "..".
							spid = checkSize(spid, 32);
							ecid = checkSize(ecid, 128);
							stat = checkSize(stat, 32);
							hstn = checkSize(hstn, 128);							
							pnam = checkSize(pnam, 128);							
							bspd = checkSize(bspd, 128);							
							blkBy = checkSize(blkBy, 128);
							dbn = checkSize(dbn, 32);
							cmd = checkSize(cmd, 32);
							artm = checkSize(artm, 32);
							wttm = checkSize(wttm, 32);
							ftcmd = checkSize(ftcmd, 2048);
							
							sb.delete(0, sb.length());
							
							// The 12 columns in order are spid, ecid, hstn, pnam, bspd, blkBy,
							// stat, dbn, cmd, artm, wttm and ftcmd; every method's wide layout
							// uses this same order.
							if( outFieldSize > 6 ){
								sb.append(spid + this.fieldSep + ecid  + this.fieldSep + hstn + this.fieldSep +
										pnam + this.fieldSep + bspd + this.fieldSep +
										blkBy + this.fieldSep + stat + this.fieldSep +
										dbn + this.fieldSep + cmd + this.fieldSep +
										artm + this.fieldSep + wttm + this.fieldSep + ftcmd);
							}else{
								//get the id, host and program of the blocking proc from the hashtable
								String serialId = (String)ht.get(stat);
								sb.append(spid + this.fieldSep + hstn  + this.fieldSep + pnam + this.fieldSep +
										dbn + this.fieldSep + serialId + this.fieldSep + ftcmd);
							}							
							
							buffStr = sb.toString();							
							
							// Called once for each kept row, and always before the single upload
							// that covers the whole list.
							addLine(buffStr);
							
						}
					}										
					
					//upload the records
					uploadStatus = uploadResults(methodName, measureName, reportingName, 
							   					 portNo, siteName, info, msmtHost, msmtTime, state);				        
			        if(uploadStatus){ //uploaded successfully!
			        	return;				            				        
			        }else{   //failed to upload!				            
			            return;            
			        }
					
				}				
			}
			
		}catch(Exception exp){
			// Any exception, including one raised partway through the loop, stops work on the
			// remaining rows and skips the upload; the trace goes to standard error and the caller
			// sees a normal return.
			exp.printStackTrace();
		}
		
	}
	
	/**
	 * Has the same flow as the blocked method but builds no blocking map. The wide layout writes
	 * dashes where blocked lines carry stat and dbn, and the narrow layout has 5 columns: spid,
	 * hstn, pnam, ecid and ftcmd.
	 */
	public void Sleeping_processes_dd(String methodName, String measureName, 
			String targetHost, String reportingName,  String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state,
			EgTest test)  {
		
		try{
			ps = (SybSysProcessTest) test;
			
			// A null or empty sleeping list skips both addLine and the upload.
			if (ps.al_sleepingProcs != null && ps.al_sleepingProcs.size() != 0) {
				
				int sSlpProcCount = ps.al_sleepingProcs.size();
				
				if (sSlpProcCount > 0) {

					int outFieldSize = ps.numOutputFields;
					String aString = "";
					String buffStr = "";
					StringBuffer sb = new StringBuffer();
					StringTokenizer st;

					for (int i = 0; i < sSlpProcCount; i++) {
						aString = fillEmpty(replaceNull((String)ps.al_sleepingProcs.get(i)));
						st = new StringTokenizer(aString, ps.delim);
						int cTokens = st.countTokens();
						
						if (cTokens == 13) {				
																
							String spid = st.nextToken();
							String ecid = st.nextToken();
							String stat = st.nextToken();
							String suid = st.nextToken();
							String hstn = st.nextToken();
							String pnam = st.nextToken();
							String bspd = st.nextToken();
							String blkBy = st.nextToken();
							String dbn = st.nextToken();
							String cmd = st.nextToken();
							String artm = st.nextToken();
							String wttm = st.nextToken();
							String cmdText = st.nextToken();
							
							// Falls back to the row's own 13th column when the table holds nothing
							// for this spid.
							String ftcmd = (String)ps.fullCmdTable.get(spid);
							if(ftcmd == null)
								ftcmd = cmdText;
							
							spid = checkSize(spid, 32);
							ecid = checkSize(ecid, 128);
							stat = checkSize(stat, 32);
							hstn = checkSize(hstn, 128);							
							pnam = checkSize(pnam, 128);							
							bspd = checkSize(bspd, 128);							
							blkBy = checkSize(blkBy, 128);
							dbn = checkSize(dbn, 32);
							cmd = checkSize(cmd, 32);
							artm = checkSize(artm, 32);
							wttm = checkSize(wttm, 32);
							ftcmd = checkSize(ftcmd, 2048);
							
							sb.delete(0, sb.length());
							
							// The seventh and eighth columns are literal dashes, so consumers of
							// the wide layout find the same column count and positions as in
							// blocked lines.
							if( outFieldSize > 6 ){
								sb.append(spid + this.fieldSep + ecid  + this.fieldSep + hstn + this.fieldSep +
										pnam + this.fieldSep + bspd + this.fieldSep +
										blkBy + this.fieldSep + "-" + this.fieldSep +
										"-" + this.fieldSep + cmd + this.fieldSep +
										artm + this.fieldSep + wttm + this.fieldSep + ftcmd);
							}else{
								// Only 5 columns, one fewer than the blocked narrow layout, with
								// ecid in the fourth position.
								sb.append(spid + this.fieldSep + hstn  + this.fieldSep + pnam + this.fieldSep +
										ecid + this.fieldSep + ftcmd);
							}							
							
							buffStr = sb.toString();
							
							addLine(buffStr);							
							
						}
					}										
					
					//upload the records
					uploadStatus = uploadResults(methodName, measureName, reportingName, 
							   					 portNo, siteName, info, msmtHost, msmtTime, state);				        
			        if(uploadStatus){ //uploaded successfully!
			        	return;				            				        
			        }else{   //failed to upload!				            
			            return;            
			        }
				}				
			}
			
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
	}
	

	/**
	 * Reads al_runningProcs with the same parsing and wide layout as the sleeping method; its
	 * narrow layout has 7 columns: spid, hstn, pnam, cmd, artm, wttm and ftcmd.
	 */
	public void Running_processes_dd(String methodName, String measureName, 
			String targetHost, String reportingName,  String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state,
			EgTest test)  {
		
		try{
			ps = (SybSysProcessTest) test;
			
			if (ps.al_runningProcs != null && ps.al_runningProcs.size() != 0) {
				
				int sRunProcCount = ps.al_runningProcs.size();
				
				if (sRunProcCount > 0) {

					int outFieldSize = ps.numOutputFields;
					String aString = "";
					String buffStr = "";
					StringBuffer sb = new StringBuffer();
					StringTokenizer st;

					for (int i = 0; i < sRunProcCount; i++) {
						aString = fillEmpty(replaceNull((String)ps.al_runningProcs.get(i)));
						st = new StringTokenizer(aString, ps.delim);
						int cTokens = st.countTokens();
						
						if (cTokens == 13) {				
																
							String spid = st.nextToken();
							String ecid = st.nextToken();
							String stat = st.nextToken();
							String suid = st.nextToken();
							String hstn = st.nextToken();
							String pnam = st.nextToken();
							String bspd = st.nextToken();
							String blkBy = st.nextToken();
							String dbn = st.nextToken();
							String cmd = st.nextToken();
							String artm = st.nextToken();
							String wttm = st.nextToken();
							String cmdText = st.nextToken();
							
							// The lookup happens before checkSize, so the untrimmed spid is the
							// key.
							String ftcmd = (String)ps.fullCmdTable.get(spid);
							if(ftcmd == null)
								ftcmd = cmdText;
							
							spid = checkSize(spid, 32);
							ecid = checkSize(ecid, 128);
							stat = checkSize(stat, 32);
							hstn = checkSize(hstn, 128);							
							pnam = checkSize(pnam, 128);							
							bspd = checkSize(bspd, 128);							
							blkBy = checkSize(blkBy, 128);
							dbn = checkSize(dbn, 32);
							cmd = checkSize(cmd, 32);
							artm = checkSize(artm, 32);
							wttm = checkSize(wttm, 32);
							ftcmd = checkSize(ftcmd, 2048);
							
							sb.delete(0, sb.length());
							
							// For example, when numOutputFields is 7, this branch writes 12
							// columns; when it is 6, the else branch writes 7.
							if( outFieldSize > 6 ){
								sb.append(spid + this.fieldSep + ecid  + this.fieldSep + hstn + this.fieldSep +
										pnam + this.fieldSep + bspd + this.fieldSep +
										blkBy + this.fieldSep + "-" + this.fieldSep +
										"-" + this.fieldSep + cmd + this.fieldSep +
										artm + this.fieldSep + wttm + this.fieldSep + ftcmd);
							}else{		
								sb.append(spid + this.fieldSep + hstn  + this.fieldSep + pnam + this.fieldSep +
										cmd + this.fieldSep + artm + this.fieldSep +
										wttm + this.fieldSep + ftcmd);
							}							
							
							buffStr = sb.toString();
							
							addLine(buffStr);
							
						}
					}										
					
					//upload the records
					uploadStatus = uploadResults(methodName, measureName, reportingName, 
							   					 portNo, siteName, info, msmtHost, msmtTime, state);				        
			        if(uploadStatus){ //uploaded successfully!
			        	return;				            				        
			        }else{   //failed to upload!				            
			            return;            
			        }
					
				}				
			}
			
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
	}
	

	/**
	 * Reads al_infectedProcs; the parsing, trimming and both layouts match the running method
	 * column for column.
	 */
	public void Infected_processes_dd(String methodName, String measureName, 
			String targetHost, String reportingName,  String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state,
			EgTest test)  {
		
		try{
			ps = (SybSysProcessTest) test;
			
			if (ps.al_infectedProcs != null && ps.al_infectedProcs.size() != 0) {
				
				int sInfProcCount = ps.al_infectedProcs.size();
				
				if (sInfProcCount > 0) {

					int outFieldSize = ps.numOutputFields;
					String aString = "";
					String buffStr = "";
					StringBuffer sb = new StringBuffer();
					StringTokenizer st;

					for (int i = 0; i < sInfProcCount; i++) {
						aString = fillEmpty(replaceNull((String)ps.al_infectedProcs.get(i)));
						st = new StringTokenizer(aString, ps.delim);
						int cTokens = st.countTokens();
						
						if (cTokens == 13) {				
																
							String spid = st.nextToken();
							String ecid = st.nextToken();
							String stat = st.nextToken();
							String suid = st.nextToken();
							String hstn = st.nextToken();
							String pnam = st.nextToken();
							String bspd = st.nextToken();
							String blkBy = st.nextToken();
							String dbn = st.nextToken();
							String cmd = st.nextToken();
							String artm = st.nextToken();
							String wttm = st.nextToken();
							String cmdText = st.nextToken();
							
							String ftcmd = (String)ps.fullCmdTable.get(spid);
							if(ftcmd == null)
								ftcmd = cmdText;
							
							spid = checkSize(spid, 32);
							ecid = checkSize(ecid, 128);
							stat = checkSize(stat, 32);
							hstn = checkSize(hstn, 128);							
							pnam = checkSize(pnam, 128);							
							bspd = checkSize(bspd, 128);							
							blkBy = checkSize(blkBy, 128);
							dbn = checkSize(dbn, 32);
							cmd = checkSize(cmd, 32);
							artm = checkSize(artm, 32);
							wttm = checkSize(wttm, 32);
							ftcmd = checkSize(ftcmd, 2048);
							
							sb.delete(0, sb.length());
							
							// The wide layout carries dashes in the seventh and eighth positions,
							// as in the other non-blocked methods.
							if( outFieldSize > 6 ){
								sb.append(spid + this.fieldSep + ecid  + this.fieldSep + hstn + this.fieldSep +
										pnam + this.fieldSep + bspd + this.fieldSep +
										blkBy + this.fieldSep + "-" + this.fieldSep +
										"-" + this.fieldSep + cmd + this.fieldSep +
										artm + this.fieldSep + wttm + this.fieldSep + ftcmd);
							}else{		
								sb.append(spid + this.fieldSep + hstn  + this.fieldSep + pnam + this.fieldSep +
										cmd + this.fieldSep + artm + this.fieldSep +
										wttm + this.fieldSep + ftcmd);
							}							
							
							buffStr = sb.toString();
							
							addLine(buffStr);
							
						}
					}										
					
					//upload the records
					uploadStatus = uploadResults(methodName, measureName, reportingName, 
							   					 portNo, siteName, info, msmtHost, msmtTime, state);				        
			        if(uploadStatus){ //uploaded successfully!
			        	return;				            				        
			        }else{   //failed to upload!				            
			            return;            
			        }
					
				}				
			}
			
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
	}
	
	
	/**
	 * Reads al_backgroundProcs; the parsing, trimming and both layouts match the running method
	 * column for column.
	 */
	public void Background_processes_dd(String methodName, String measureName, 
			String targetHost, String reportingName,  String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state,
			EgTest test)  {
		
		try{
			ps = (SybSysProcessTest) test;
			
			if (ps.al_backgroundProcs != null && ps.al_backgroundProcs.size() != 0) {
				
				int sBackProcCount = ps.al_backgroundProcs.size();
				
				if (sBackProcCount > 0) {

					int outFieldSize = ps.numOutputFields;
					String aString = "";
					String buffStr = "";
					StringBuffer sb = new StringBuffer();
					StringTokenizer st;

					for (int i = 0; i < sBackProcCount; i++) {
						aString = fillEmpty(replaceNull((String)ps.al_backgroundProcs.get(i)));
						st = new StringTokenizer(aString, ps.delim);
						int cTokens = st.countTokens();
						
						if (cTokens == 13) {				
																
							String spid = st.nextToken();
							String ecid = st.nextToken();
							String stat = st.nextToken();
							String suid = st.nextToken();
							String hstn = st.nextToken();
							String pnam = st.nextToken();
							String bspd = st.nextToken();
							String blkBy = st.nextToken();
							String dbn = st.nextToken();
							String cmd = st.nextToken();
							String artm = st.nextToken();
							String wttm = st.nextToken();
							String cmdText = st.nextToken();
							
							String ftcmd = (String)ps.fullCmdTable.get(spid);
							if(ftcmd == null)
								ftcmd = cmdText;
							
							spid = checkSize(spid, 32);
							ecid = checkSize(ecid, 128);
							stat = checkSize(stat, 32);
							hstn = checkSize(hstn, 128);							
							pnam = checkSize(pnam, 128);							
							bspd = checkSize(bspd, 128);							
							blkBy = checkSize(blkBy, 128);
							dbn = checkSize(dbn, 32);
							cmd = checkSize(cmd, 32);
							artm = checkSize(artm, 32);
							wttm = checkSize(wttm, 32);
							ftcmd = checkSize(ftcmd, 2048);
							
							sb.delete(0, sb.length());
							
							// The branch on numOutputFields works the same way here as in the
							// running and infected methods.
							if( outFieldSize > 6 ){
								sb.append(spid + this.fieldSep + ecid  + this.fieldSep + hstn + this.fieldSep +
										pnam + this.fieldSep + bspd + this.fieldSep +
										blkBy + this.fieldSep + "-" + this.fieldSep +
										"-" + this.fieldSep + cmd + this.fieldSep +
										artm + this.fieldSep + wttm + this.fieldSep + ftcmd);
							}else{		
								sb.append(spid + this.fieldSep + hstn  + this.fieldSep + pnam + this.fieldSep +
										cmd + this.fieldSep + artm + this.fieldSep +
										wttm + this.fieldSep + ftcmd);
							}							
							
							buffStr = sb.toString();							
							
							addLine(buffStr);
							
						}
					}										
					
					//upload the records
					uploadStatus = uploadResults(methodName, measureName, reportingName, 
							   					 portNo, siteName, info, msmtHost, msmtTime, state);				        
			        if(uploadStatus){ //uploaded successfully!
			        	return;				            				        
			        }else{   //failed to upload!				            
			            return;            
			        }
					
				}				
			}
			
		}catch(Exception exp){
			exp.printStackTrace();
		}		
	}

	
	/**
	 * Reads al_remoteIOProcs and never consults numOutputFields, so it always writes the 12-column
	 * layout with dashes in the seventh and eighth positions.
	 */
	public void Remote_processes_dd(String methodName, String measureName, 
			String targetHost, String reportingName,  String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state,
			EgTest test)  {
		
		try{
			ps = (SybSysProcessTest) test;
			
			if (ps.al_remoteIOProcs != null && ps.al_remoteIOProcs.size() != 0) {
				
				int sRemProcCount = ps.al_remoteIOProcs.size();
				
				if (sRemProcCount > 0) {

					String aString = "";
					String buffStr = "";
					StringBuffer sb = new StringBuffer();
					StringTokenizer st;

					for (int i = 0; i < sRemProcCount; i++) {
						aString = fillEmpty(replaceNull((String)ps.al_remoteIOProcs.get(i)));
						st = new StringTokenizer(aString, ps.delim);
						int cTokens = st.countTokens();
						
						if (cTokens == 13) {				
																
							String spid = st.nextToken();
							String ecid = st.nextToken();
							String stat = st.nextToken();
							String suid = st.nextToken();
							String hstn = st.nextToken();
							String pnam = st.nextToken();
							String bspd = st.nextToken();
							String blkBy = st.nextToken();
							String dbn = st.nextToken();
							String cmd = st.nextToken();
							String artm = st.nextToken();
							String wttm = st.nextToken();
							String cmdText = st.nextToken();
							
							String ftcmd = (String)ps.fullCmdTable.get(spid);
							if(ftcmd == null)
								ftcmd = cmdText;
							
							spid = checkSize(spid, 32);
							ecid = checkSize(ecid, 128);
							stat = checkSize(stat, 32);
							hstn = checkSize(hstn, 128);							
							pnam = checkSize(pnam, 128);							
							bspd = checkSize(bspd, 128);							
							blkBy = checkSize(blkBy, 128);
							dbn = checkSize(dbn, 32);
							cmd = checkSize(cmd, 32);
							artm = checkSize(artm, 32);
							wttm = checkSize(wttm, 32);
							ftcmd = checkSize(ftcmd, 2048);
							
							sb.delete(0, sb.length());
							
							// Always the wide layout, whatever numOutputFields holds.
							sb.append(spid + this.fieldSep + ecid  + this.fieldSep + hstn + this.fieldSep +
									pnam + this.fieldSep + bspd + this.fieldSep +
									blkBy + this.fieldSep + "-" + this.fieldSep +
									"-" + this.fieldSep + cmd + this.fieldSep +
									artm + this.fieldSep + wttm + this.fieldSep + ftcmd);
							
							buffStr = sb.toString();							
							
							addLine(buffStr);
							
						}
					}										
					
					//upload the records
					uploadStatus = uploadResults(methodName, measureName, reportingName, 
							   					 portNo, siteName, info, msmtHost, msmtTime, state);				        
			        if(uploadStatus){ //uploaded successfully!
			        	return;				            				        
			        }else{   //failed to upload!				            
			            return;            
			        }
					
				}				
			}
			
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
	}
	
	/**
	 * Reads al_stoppedProcs and, like the remote method, always writes the 12-column layout
	 * without checking numOutputFields.
	 */
	public void Stopped_processes_dd(String methodName, String measureName, 
			String targetHost, String reportingName,  String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state,
			EgTest test)  {
		
		try{
			ps = (SybSysProcessTest) test;
			
			if (ps.al_stoppedProcs != null && ps.al_stoppedProcs.size() != 0) {
				
				int sStoProcCount = ps.al_stoppedProcs.size();
				
				if (sStoProcCount > 0) {

					String aString = "";
					String buffStr = "";
					StringBuffer sb = new StringBuffer();
					StringTokenizer st;

					for (int i = 0; i < sStoProcCount; i++) {
						aString = fillEmpty(replaceNull((String)ps.al_stoppedProcs.get(i)));
						st = new StringTokenizer(aString, ps.delim);
						int cTokens = st.countTokens();
						
						if (cTokens == 13) {				
																
							String spid = st.nextToken();
							String ecid = st.nextToken();
							String stat = st.nextToken();
							String suid = st.nextToken();
							String hstn = st.nextToken();
							String pnam = st.nextToken();
							String bspd = st.nextToken();
							String blkBy = st.nextToken();
							String dbn = st.nextToken();
							String cmd = st.nextToken();
							String artm = st.nextToken();
							String wttm = st.nextToken();
							String cmdText = st.nextToken();
							
							String ftcmd = (String)ps.fullCmdTable.get(spid);
							if(ftcmd == null)
								ftcmd = cmdText;
							
							spid = checkSize(spid, 32);
							ecid = checkSize(ecid, 128);
							stat = checkSize(stat, 32);
							hstn = checkSize(hstn, 128);							
							pnam = checkSize(pnam, 128);							
							bspd = checkSize(bspd, 128);							
							blkBy = checkSize(blkBy, 128);
							dbn = checkSize(dbn, 32);
							cmd = checkSize(cmd, 32);
							artm = checkSize(artm, 32);
							wttm = checkSize(wttm, 32);
							ftcmd = checkSize(ftcmd, 2048);
							
							sb.delete(0, sb.length());
							
							// Same 12-column order as every other wide layout, with the two
							// literal dashes.
							sb.append(spid + this.fieldSep + ecid  + this.fieldSep + hstn + this.fieldSep +
									pnam + this.fieldSep + bspd + this.fieldSep +
									blkBy + this.fieldSep + "-" + this.fieldSep +
									"-" + this.fieldSep + cmd + this.fieldSep +
									artm + this.fieldSep + wttm + this.fieldSep + ftcmd);
							
							buffStr = sb.toString();
							
							addLine(buffStr);
							
						}
					}										
					
					//upload the records
					uploadStatus = uploadResults(methodName, measureName, reportingName, 
							   					 portNo, siteName, info, msmtHost, msmtTime, state);				        
			        // Both outcomes return, so the result survives only in uploadStatus.
			        if(uploadStatus){ //uploaded successfully!
			        	return;				            				        
			        }else{   //failed to upload!				            
			            return;            
			        }
					
				}				
			}
			
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
	}
	
	/**
	 * Replaces every occurrence of nullstring with dash, including inside longer text; for example
	 * "12;nullable;null" becomes "12;-able;-". Each pass searches again from the start of the
	 * rebuilt string, and each replacement shortens the string by three characters, so the loop
	 * ends. A null argument throws at indexOf and reaches the caller's catch.
	 */
	private String replaceNull(String instring){
		int sIdx = -1;
		String result = instring;
		String temp = "";
		
		sIdx = result.indexOf(this.nullstring);
		while(sIdx != -1){
			temp = result.substring(0, sIdx);
			temp += this.dash;
			// Skips 4 characters, the length of nullstring, so the text after the match is kept
			// whole.
			temp += result.substring(sIdx + 4);
			result = temp;
			temp = "";
			sIdx = result.indexOf(this.nullstring);			
		}
		
		return result;		
	}
	
	/**
	 * Puts a dash in each empty column of a delimited row, for example "1;;x" becomes "1;-;x", so
	 * that StringTokenizer, which merges adjacent delimiters, still sees every column.
	 */
	private String fillEmpty(String instring){
		// Pattern.quote makes the delimiter match literally even when it holds regex characters
		// such as "|", and the limit of -1 keeps trailing empty columns. For example, "1;x;"
		// yields three columns and comes back as "1;x;-".
		String[] cols = instring.split(java.util.regex.Pattern.quote(ps.delim), -1);
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < cols.length; i++){
			if(i > 0) result.append(ps.delim);
			result.append(cols[i].length() == 0 ? this.dash : cols[i]);
		}
		return result.toString();
	}
	
	/**
	 * Returns the dash for null or empty input and returns shorter input unchanged. Longer input
	 * becomes its first length-4 characters plus "..", so the result is length-2 characters long.
	 * length must be at least 4, or substring throws; every caller here passes 32 or more.
	 */
	private String checkSize(String instring, int length){
		
		if(instring == null || instring.length() <= 0){
			instring = "-";
		}else if(instring.length() > length){
			// For example, with a length of 32 a 50-character value keeps its first 28 characters,
			// and ".." brings the result to 30.
			instring = instring.substring(0, (length-4));
			instring += "..";
		}
		return instring;
	}

	
}
