/*
 * Scans an Oracle alert log for lines added since the previous run that match configured patterns,
 * and reports one count per ORA- error code, plus a summary of the total, the file size in MB and
 * the growth rate. The constructor parses the parameters into parallel lists of infos, patterns
 * and before:after context specs. computeMeasures checks the database version once and finds the
 * alert path, asking the database when the path is "none". It then reads only the new bytes and,
 * for each pattern, collects context blocks with computeErrorCount and groups them by code with
 * parseErrors. Saved size and time stamp carry over between runs on the same instance.
 */
import com.egurkha.util.LogFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraAlertTest extends GenericTest {

	/**
	 * Maps an error code such as "ORA-00600" to its list of context blocks, each block a list of
	 * lines, from the latest run; OraAlertTest_DD reads it.
	 */
	public Hashtable h_patternsAL;
	public String oraSid;
	public String username = "";
	public String password = "";
	ArrayList excludeList = new ArrayList();
	private String fileName;
	String path = null;
	/**
	 * Together with oldFileSize, holds -1 until the first readAlertFile call records the file's
	 * state; after that, the pair marks where the next read starts.
	 */
	long oldTimeStamp;
	long oldFileSize;
	/**
	 * One "before:after" context spec per comma token of the lines parameter, e.g. "3:2"; the
	 * tokens are not trimmed.
	 */
	ArrayList al_prevPostLines;
	/**
	 * al_patterns and al_infos are parallel: index i holds the text after and before the first ':'
	 * of the i-th search pattern.
	 */
	ArrayList al_patterns;
	ArrayList al_infos;
	ArrayList al_alertFileLines = new ArrayList();
	/**
	 * Refilled by computeErrorCount along with its result, so index k here is the line that
	 * matched block k of that result.
	 */
	ArrayList al_matchedLines = new ArrayList();
	boolean b_readFile = false;
	private long defValue = -1;

	long[] longErrorTypes = {};
	private boolean isAll = false;
	private ArrayList interestedErrorTypes = new ArrayList();
	private boolean errorOccured = false;
	private boolean isOracle12c = false;
	private boolean checkOracleVersion = true;
	private boolean isCDB = false;
	/**
	 * Throttles the PDB skip message in computeMeasures.
	 */
	private int msgLogCounter = 0; 
	private boolean isMultitenantDb = false;
	
	public OraAlertTest(String[] args) {

		super(args);
		setMeasureCount (measureCount);
		username = getValueForParam ("username");
		if (username == null)
			username = getValueForParam ("user");
		password = getValueForParam ("password");
		oraSid = getValueForParam ("info");
		path = getValueForParam("alertFile");
		String searchPattern = getValueForParam("searchPattern");
		String excludePattern = getValueForParam("excludePattern");
		String lines = getValueForParam ("lines");

		// "NULL" or "none", in any case, means an empty value for the user name, password and SID.
		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
			username = "";
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password = "";
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";
		// An "all" pattern is replaced by one that matches "*ORA-*" under the info "all".
		if (searchPattern.equalsIgnoreCase("all") || searchPattern.startsWith("all:")) {

			isAll = true;
			searchPattern = "all:*ORA-*";
		}
		if (excludePattern != null && excludePattern.equalsIgnoreCase("none"))
			excludePattern = null;
		this.setSid (oraSid);
		excludeList = new ArrayList();

		if (excludePattern != null) {
			StringTokenizer epatTok = new StringTokenizer(excludePattern, ",");
			int epattern_ = epatTok.countTokens();
			for (int j = 0; j < epattern_; j++) {
				String excludePat = epatTok.nextToken().trim();
				excludeList.add(excludePat);
			}

		}
		al_prevPostLines = new ArrayList();
		// For example, "3:2,0:0" gives the specs ["3:2", "0:0"].
		StringTokenizer lns = new StringTokenizer(lines, ",");
		int no_of_tokens = lns.countTokens();
		for (int i = 0; i < no_of_tokens; i++)
		{
			al_prevPostLines.add(lns.nextToken());
		}

		al_patterns = new ArrayList();
		al_infos = new ArrayList();
		// For example, "ora:ORA-600+ORA-7445,tns:TNS-" gives infos ["ora", "tns"] and patterns
		// ["ORA-600+ORA-7445", "TNS-"]; each token needs a ':' for the second nextToken to
		// succeed.
		StringTokenizer st = new StringTokenizer(searchPattern, ",");
		int tokens = st.countTokens();
		for (int i = 0; i < tokens; i++) {
			String pat = st.nextToken();
			StringTokenizer st1 = new StringTokenizer(pat, ":");

			al_infos.add(st1.nextToken());
			al_patterns.add(st1.nextToken());

		}
		oldTimeStamp = -1;
		oldFileSize = -1;
		// Backslashes become forward slashes, e.g. C:\oracle\alert.log becomes
		// C:/oracle/alert.log.
		path = findAndReplaceString (path, "\\", "/");
		this.isNewDynamicInfoTest = true;
		if (this.isPassive) {
			this.defValue = -5;
		}

	}

	/**
	 * Runs one measurement pass; the params table is not read.
	 */
	public void computeMeasures (Hashtable params) {

		double sum = 0.0;
		ArrayList error_lines = new ArrayList();
		// The check repeats until it succeeds, because an empty or short detail list returns
		// before checkOracleVersion is cleared. The list holds the major version, then "true" for
		// a CDB, then "true" for multitenant, and the last is read only from version 12 on.
		if (checkOracleVersion) {

			ConnectionManager.checkDataguardAvailability (this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, this.reportingName);
			ArrayList<Object> oracleVersionDetailAL = (ArrayList<Object>) ConnectionManager.getOracleVersionDetail(this.reportingName + ":" + this.oraSid);
			if (oracleVersionDetailAL == null || oracleVersionDetailAL.size() <= 2) {
				this.logToErrorFile("Error  :", this.entity, "Connection is null Failed to find the Oracle version detail for"
						+ " targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
				return;
			} else {
				int oracleVersion = (Integer)oracleVersionDetailAL.get(0);
				if(((String)oracleVersionDetailAL.get(1)).equalsIgnoreCase("true")) {

					this.isCDB = true;
				}
				if(oracleVersion >= 12) {

					this.isOracle12c = true;
					if(((String)oracleVersionDetailAL.get(2)).equalsIgnoreCase("true")){

						this.isMultitenantDb = true;
					}
				}
			}
			checkOracleVersion = false;
		}


		// Multitenant databases that are not the CDB are skipped. The counter resets to 0 on each
		// logged message and then counts up, so calls 1, 5, 9 and so on log it.
		if (this.isMultitenantDb && !this.isCDB) {

			if (msgLogCounter > 3 || msgLogCounter == 0) {

				this.logToErrorFile("INFO", "OraAlertTest doesnot run for PDB : ", "targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;

		} else {

			// Only the literal alert path "none" triggers the database lookup. A path that comes
			// back then replaces "none", so the lookup stops once it answers.
			if(this.path.equalsIgnoreCase("none") && this.username != null && !this.username.equalsIgnoreCase("none")) {
				// getPath picks its query from isOracle12c, so the version check above must have
				// run first.
				this.path = this.getPath (this.targetHost, this.portNo, this.username, this.password);
			} else {
				this.path = findAndReplaceString(this.path, "\\", "/");
			}
		}


		if (this.path == null) {
			System.err.println("******Connection is null");
			this.logToErrorFile("INFO", "OraAlertTest Path is nulll for: ", "targetHost:" + targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
			// the lookup is tried again on the next run
			this.path = "none";
			return;
		}

		ArrayList error_names = new ArrayList();
		ArrayList error_Infos = new ArrayList();
		h_patternsAL = new Hashtable ();
		try {

			File file = new File(path);
			if (file.exists()) {
				long  timeStamp = file.lastModified();
				long fileSize = file.length();
				double growth_rate = 0.0;
				double sum_growth_rate = 0.0;

				// The growth rate is the MB added per unit of timeSinceLastTest, e.g. 2 MB growing
				// to 3 MB over 300 gives 1/300. It stays 0 on the first run and when the file did
				// not grow.
				if ((oldFileSize > 0) && (oldFileSize < fileSize)) {
					double var_fileSize = (fileSize / 1048576.0)- (oldFileSize / 1048576.0);					
					growth_rate = var_fileSize / this.timeSinceLastTest;
				}
				boolean fileread = readAlertFile (timeStamp, fileSize);
				for (int i = 0; i < al_infos.size(); i++) {
					String pattern = null; 
					String prevPostLines[] = null;
					ArrayList errorLines = new ArrayList();
					// With one context spec per pattern, pattern i uses spec i; otherwise every
					// pattern uses the first spec.
					if (al_infos.size() == this.al_prevPostLines.size()) {
						if (fileread) {

							String patternVal = (String)this.al_prevPostLines.get(i);
							error_lines = computeErrorCount ((String)al_patterns.get(i),patternVal, excludeList);
						} else {
							error_lines = new ArrayList();
							errorLines = new ArrayList();
						}
					} else {
						if (fileread){
							String patternVal = (String)this.al_prevPostLines.get(0);
							error_lines = computeErrorCount ((String)al_patterns.get(i),patternVal, excludeList);
						} else {
							error_lines = new ArrayList();
							errorLines = new ArrayList();

						}
					}
					Hashtable errors_summary = new Hashtable();
					// Adds the matched line of each block k in order, so errorLines stays aligned
					// index for index with error_lines.
					for (int k = 0; k < error_lines.size(); k++) {
						// one entry per block: the line that matched the pattern
						ArrayList lines = new ArrayList();
						lines.add (al_matchedLines.get(k));
						for (int m = 0;  m < lines.size(); m++) {

							errorLines.add ((String)lines.get(m));	
						}

					}

					errors_summary = parseErrors (error_lines, errorLines, errors_summary);
					Enumeration enums = errors_summary.keys();
					String summary_name = this.siteName + this.siteAndInfoSeparator + this.oraSid + this.configInfo.infoFieldSeparator;
					while (enums.hasMoreElements()) {
						String  key = (String)enums.nextElement();

						ArrayList lines = (ArrayList)errors_summary.get(key);
						if (lines == null)

							continue;
						// The count is the number of blocks for the code; it is reported only when
						// positive, padded with two -5.0 values when measureCount > 1.
						double errorCnt = lines.size();
						if (errorOccured) {
							errorCnt = -1;
						}
						String  summary_Key = this.oraSid + this.configInfo.infoFieldSeparator + key;
						if (errorCnt > 0) {

							ArrayList counts = new ArrayList();

							counts.add (new Double (errorCnt));
							if (measureCount > 1){

								counts.add (new Double (-5.0));
								counts.add (new Double (-5.0));
							}
							sum += errorCnt;
							this.addNewMeasure (key,counts);
						}
						// Keyed by code alone, so when two patterns hit the same code, the later
						// pattern's blocks replace the earlier ones.
						this.h_patternsAL.put (key, lines);
					}
				}
				// The summary totals the reported counts, and the total becomes -1 when the file
				// could not be opened.
				if (measureCount > 1) {
					
					if (errorOccured) 
						sum = -1;
					ArrayList counts = new ArrayList();
					counts.add (new Double (sum));
					counts.add (new Double  (fileSize / 1048576.0));
					counts.add (new Double (growth_rate));
					this.addNewMeasure ("Summary", counts);
				}

			}


		} catch (Exception e) {
			e.printStackTrace();
			System.out.println ("Error in Compute measures");
			errorMsg = "Exception " + e.toString() + " in OraAlertTest";
			logToErrorFile ("Error  :", entity + " " + "ComputeMeasures() exception while uploading"
					+ " targetHost:" + targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid, e.toString());

		}

	}

	/**
	 * Groups the matched context blocks by error code. errorLines must line up index for index
	 * with errors_lines, holding the matched line of each block. Lines with no "ORA-" are skipped.
	 */
	private Hashtable parseErrors (ArrayList errors_lines, ArrayList errorLines, Hashtable errors_summary) {

		if (errorLines == null)
			return errors_summary;
		int cnt = errorLines.size();
		String searchString = new String ("ORA-");
		for(int i=0;i < cnt; i++) {
			
			String errLine = (String)errorLines.get(i);
			// The key runs from "ORA-" to the earlier of the next ':' or ' ', or else to ')'.
			// "ORA-00600: internal" gives "ORA-00600" and "(ORA-1555)" gives "ORA-1555"; a line
			// with none of the three is skipped.
			int firstPos = errLine.indexOf (searchString);
			if (firstPos < 0) {

				System.out.println ("Search failed ...");
			} else {

				int lastPos = '0';
				int lastPos1 = '0';
				lastPos = errLine.indexOf (':', (firstPos+1));
				lastPos1 = errLine.indexOf (' ', (firstPos+1));
				if ((lastPos < 0) && (lastPos1 < 0 )) {

					System.out.println ("Didnt find separator in " + errLine + " Continuing ...");
					lastPos = errLine.indexOf (')', (firstPos+1));
					if (lastPos < 0)
						continue;
				}
				String key = null;    
				if (lastPos < 0)

					lastPos = lastPos1;
				else if ((lastPos1 > 0) && (lastPos1 < lastPos))

					lastPos = lastPos1;

				key = errLine.substring(firstPos, lastPos);
				ArrayList errList = (ArrayList)errors_summary.get(key);
				
				if (errList == null)
					errList = new ArrayList();

				// Stores the whole context block i under the key, not just the matched line.
				errList.add ((ArrayList)errors_lines.get(i));
				errors_summary.put (key, errList);
			}
		}
		return errors_summary;
	}

	/**
	 * Returns true only when new lines were loaded. A file that cannot be opened yields false and
	 * sets errorOccured. Reading starts at the previous size, or at the start when the file has
	 * become smaller than that size.
	 */
	private boolean readAlertFile(long timeStamp, long fileSize) {

		int len = 0;
		long skip = 0;
		// The first call only records the current state; the time stamp then equals the saved one,
		// so it returns false, and only lines written after the first run are ever read.
		if ((oldTimeStamp == -1) || (oldFileSize == -1)) {
			oldTimeStamp = timeStamp;
			oldFileSize = fileSize;
		} 

		al_alertFileLines = new ArrayList();
		this.errorOccured = false;
		// checkFileAccess returns true when the file cannot be read.
		this.errorOccured = this.checkFileAccess(path);
		if (this.errorOccured) {
			return false;
		}

		// the file is read only when both its time stamp and its size have changed
		if ((timeStamp == oldTimeStamp) || (fileSize == oldFileSize)) {

			return false;
		}
		BufferedReader fileBR = null;
		try {
			// With a saved size of 1000 bytes, a 1500-byte file is read from 1000, while a
			// 400-byte file is read from 0.
			LogFileReader logFileReader = new LogFileReader(this.path, fileSize < oldFileSize ? 0 : oldFileSize);
			this.al_alertFileLines = logFileReader.readAllLines();
			oldTimeStamp = timeStamp;
			oldFileSize = fileSize;
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		// Because the saved values are updated after a failed read too, the next call starts past
		// that chunk.
		oldTimeStamp = timeStamp;
		oldFileSize = fileSize;
		return false;
	}




	/**
	 * Replaces every occurrence, left to right, and keeps any trailing text.
	 */
	private String findAndReplaceString ( String initialString, String findString, String replaceString ) {
		StringBuffer stringBuffer = new StringBuffer() ;
		while ( initialString.indexOf( findString  ) > -1 )
		{
			String tempString = initialString.substring( 0, initialString.indexOf( findString ) ) ;
			tempString = tempString + replaceString ;
			stringBuffer.append( tempString ) ;
			initialString = initialString.substring( initialString.indexOf( findString  ) +   findString.length() , initialString.length() ) ;
		}
		if ( initialString.length() > 0 )
		{
			stringBuffer.append( initialString ) ;

		}
		return stringBuffer.toString();
	}

	/**
	 * Compares by upper-casing both strings; null or empty input gives -1.
	 */
	private int indexOfIgnoreCase( String line , String pattern ) {
		int ret = -1;
		if ((line != null && !line.equals("")) &&   (pattern != null && !pattern.equals("")) ) {
			line = line.toUpperCase();
			pattern = pattern.toUpperCase();
			ret = line.indexOf(pattern);
		}
		return ret;
	}

	/**
	 * Null or empty input gives false.
	 */
	private boolean startsWithIgnoreCase( String line ,String pattern ){
		if ( ( line == null || line.equals( "" ) ) || (pattern == null || pattern.equals("") ) )
			return false;
		line= line.toUpperCase();
		pattern = pattern.toUpperCase();
		return line.startsWith( pattern);
	}


	private boolean endsWithIgnoreCase( String line ,String pattern ){
		if ( ( line == null || line.equals( "" ) ) || (pattern == null || pattern.equals("") ) )
			return false;
		line= line.toUpperCase();
		pattern = pattern.toUpperCase();
		return line.endsWith( pattern);
	}

	/**
	 * Asks the database for its trace directory (v$diag_info from Oracle 12 on, otherwise
	 * background_dump_dest) and appends "alert_<SID>.log". Returns null when there is no
	 * connection, no statement or the query fails, and "" when no row comes back.
	 */
	private String getPath(String targetHost, String port, String username, String password) {

		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";
		String alert_logdest = "";
		try {
			conn = ConnectionManager.getConnection(entity, targetHost, port, oraSid, username, password, debug);
			if (conn == null)
			{
				logToErrorFile("Error", "OraAlertTest connection is null for : " , targetHost);
				return null;
			}
			if (this.isOracle12c)
				sql = "select name,value from v$diag_info where name='Diag Trace'";
			else
				sql = "select name, value from v$parameter where name='background_dump_dest'";
			if (debug)
				System.out.println("[OraAlertTest] Query  is " + sql);

			try {
				stmt = conn.createStatement();
			} catch (Exception ex) {
				logToErrorFile("Error :", "OraAlertTest Failed to Create Statement" + " targetHost:" + targetHost + " reportingName :" + this.reportingName + " Port :" + port + " SID :" + this.oraSid, ex.toString());
				ex.printStackTrace();

				return null;
			}
			rs = stmt.executeQuery(sql);
			double error_occured = -5.0;
			// Each row overwrites the result, so the last row wins; with no rows the result stays
			// "".
			while (rs != null && rs.next()) {
				alert_logdest = rs.getString(2);
				alert_logdest = alert_logdest + "//" + "alert_" + this.oraSid + ".log";
			}
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ex) {
				}

			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (Exception ex) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			alert_logdest = null;
		} finally {


			try {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
					}
				}
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception ex) {
					}
				}
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception ex) {
					}
				}
			} catch (Exception e) {
				System.out.println("[OraAlertTest]   Could not connect to the database: " + e.getMessage());

			}
		}
		if (debug)
			System.out.println("[OraAlertTest] Alert Log Dir path is " + alert_logdest);
		return alert_logdest;

	}


	private ArrayList isMatch(String line , ArrayList allLines , int errorLinePosition,int NumBefore, int NumAfter ) { 

		String errorLine = (String)allLines.get(errorLinePosition);
		boolean errorMatched = false;

		
		if(! isMatch(errorLine, line))
			return null;

		ArrayList errorWithLines = new ArrayList() ;
		int beginLine = errorLinePosition - NumBefore ;
		int endLine = errorLinePosition + NumAfter ; 
		if ( beginLine < 0 )
			beginLine = 0;
		for ( int i = beginLine ; i <= errorLinePosition ; i++) {
			errorWithLines.add( (String) allLines.get(i) ) ;
		} 
		int listSize = allLines.size() ;
		if ( endLine >= listSize )
			endLine = listSize - 1;
		for ( int i = errorLinePosition + 1 ; i <= endLine ; i++ ) {
			errorWithLines.add( (String)allLines.get(i) ) ;
		} 
		ArrayList returnList = new ArrayList();
		returnList.add (allLines);
		returnList.add (errorWithLines);

		return returnList;

	}

	/**
	 * Returns one context block per buffered alert line that hits no exclude pattern and matches
	 * any '+'-separated alternative in line. It also resets al_matchedLines to the matching lines
	 * in the same order.
	 */
	public ArrayList computeErrorCount(String line, String prevPostLines, ArrayList excludeList) {

		int prevLines = 0;
		int postLines = 0; 
		ArrayList errWithStringLines = new ArrayList() ;
		StringTokenizer prevTokens = new StringTokenizer(prevPostLines , ":");
		// "3:2" means 3 lines before and 2 after, and a spec without ':' keeps just the matched
		// line; a non-numeric part throws, and computeMeasures catches it.
		if ( prevPostLines.indexOf(":") > -1 ){
			prevLines = Integer.parseInt(prevTokens.nextToken());
			postLines = Integer.parseInt(prevTokens.nextToken());
		}

		StringTokenizer strTokenizer = new StringTokenizer( line , "+" );
		int lineCount = strTokenizer.countTokens();
		ArrayList pattern = new ArrayList();
		for ( int j=0 ; j<lineCount ; j++ )
			pattern.add( strTokenizer.nextToken() );

		ArrayList al_errLines = new ArrayList();
		al_matchedLines = new ArrayList();
		boolean excludPatternFound = false;
		int numOfExclusionPatterns = excludeList.size() ;
		
		for (int i = 0 ; i < this.al_alertFileLines.size() ; i++) {
			String currentLine = (String)al_alertFileLines.get(i) ;
			excludPatternFound = false;
			
			// A single exclude hit skips the line before any search pattern is tried.
			for ( int e = 0 ; e < numOfExclusionPatterns ; e++ ) {
				
				if ( isMatch(currentLine ,(String)excludeList.get(e) )  ) {
					excludPatternFound = true;
					break;
				}
			}
			
			if ( ! excludPatternFound ) {

				ArrayList errWithAlLines = new ArrayList() ;
				ArrayList lines = new ArrayList();
				int patcnt = pattern.size();
				boolean checked = false;
				// The first alternative that matches wins; later ones are not tried.
				for (int k = 0; k < patcnt; k++) {
					String pat = (String) pattern.get(k);
					errWithAlLines = isMatch(pat, this.al_alertFileLines , i ,prevLines , postLines) ;
					if ((errWithAlLines != null) && (errWithAlLines.size()) == 2) {
						checked = true;
						break;
					}
				}
				if (checked) {
					// isMatch returns the list it was given, so al_alertFileLines keeps the same
					// contents.
					this.al_alertFileLines = (ArrayList) errWithAlLines.get(0);
					errWithStringLines = (ArrayList) errWithAlLines.get(1);

					if ((errWithStringLines != null) && (errWithStringLines.size() > 0)) {
						al_errLines.add(errWithStringLines);
						al_matchedLines.add(currentLine);
					}
				}
			}
		}
		return al_errLines;
	}

	/**
	 * Returns true when the file cannot be opened or its first line cannot be read, and false
	 * otherwise; readAlertFile stores this in errorOccured.
	 */
	private boolean checkFileAccess(String fileName) {

		BufferedReader reader = null;
		String fullRead = "";
		try {
			reader = new BufferedReader(new FileReader(fileName));
			String strLine;
			if ((strLine = reader.readLine()) != null) {
			}
			reader.close();
			reader = null;
		} catch (IOException ex) {
			logToErrorFile("Error : ", "[AlertLogTest]", " exception occured while reading a file:" + ex.toString());
			ex.printStackTrace();
			return true;	
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		} finally {

			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return false;


	}
	/**
	 * Builds the test from the command-line arguments and runs a single pass.
	 */
	public static void main (String[] args) {

		OraAlertTest oratest = new OraAlertTest (args);
		Hashtable error_summary = new Hashtable();
		oratest.computeMeasures (error_summary);
	}
}
