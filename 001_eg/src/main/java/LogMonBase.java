import com.egurkha.util.LogFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* Base class that reads the new lines of one or more log files, either locally
* or on a remote host over ssh/rexec, and hands them to filterLogContents()
* of the subclass.
*/
public class LogMonBase extends GenericTest {

	// used to startpos at the right point in periodic calls
	private Hashtable oldLastModified = new Hashtable();
	/**
	 * Keyed by file name. -1 means no baseline yet, and the first local read only records the
	 * size.
	 */
	private Hashtable oldFileSize = new Hashtable();

  private static final String SSH = "ssh";
  private static final String REXEC = "rexec";

	// exclusion tokens taken from the excludePattern parameter
  protected String excludeList[] = null;

	// optional info part of each search token ("none" if not given)
	protected String infoList[] = null;
	protected ArrayList tokenArr = null;

  public ArrayList logFileName = null; // just for description of alarm - these can be aliases
  public ArrayList logFilePath = null; // actual path

  // data from a log file
  public Hashtable logContents = new Hashtable();

  public RemoteCmdHelper helper = null;
  /**
   * ":" separates info from token in searchPattern; "none" fills infoList when no info is given.
   */
  public static final String colon = ":", none = "none";
  public static final String comma = ",";
  // indicates there is an alias for the logfile name
  public static final String at = "@";

  // commands piped after tail on the remote host; the output of each
  // command is stored as its own list in logContents.
  public ArrayList cmdsToApply = new ArrayList();

  public void freeTest() {
    logContents = new Hashtable();
  }


	/**
	* Reads the logFile, searchPattern and excludePattern parameters
	* and sets up the file and token lists from them.
	*/
	public LogMonBase(String args[]) {
		super(args);
    String lfName = getValueForParam("logFile");
    String tor = getValueForParam("searchPattern");
		String exclude = getValueForParam("excludePattern");

    tokenArr = new ArrayList();
    logFileName = new ArrayList();
    logFilePath = new ArrayList();

		setParameters(lfName, tor, exclude);
	} // ctor

  /**
  * Takes the lines read and stores them using overridden filterLogContents()
  **/
  public void computeMeasures(Hashtable params) {

    int total = logFilePath.size();
		String defActualFileName, actualFileName;
    ArrayList arrThisLogContents = null;

	  // computes for alarm entries for each specified log file
		for(int n=0; n<total; n++) {

			actualFileName = (String) logFilePath.get(n);
			defActualFileName = (String) logFileName.get(n);

			arrThisLogContents = null;
      // The contents stay null when nothing new was read, and filterLogContents still gets called
      // with that null.
      if(isNewContentsAvailable( actualFileName )) {
        arrThisLogContents = getNewContents( actualFileName );
			}

      // to process however one wants to with all the re loglines read from this file
      filterLogContents(defActualFileName, arrThisLogContents);

		} // compute for loop
	} // compute measures


  /* to be overridden */
  /*
  * Handles the new lines read from a log file; does nothing here.
  */
  public void filterLogContents(String defActualFileName, ArrayList arrThisLogContents) {
    return;
  }


  /*
  * Stores the commands specified so they can be piped after tail on the
  * remote machine.
  **/
  public void setRemoteCmds(String[] tokens) {
    if(null == tokens)
      return;
    int len = tokens.length;
    for(int i=0; i<len; i++){
      cmdsToApply.add(tokens[i]);
    }
  }//setRemoteCmds



  /**
	* @param lfName
	* comma separated list of log files, each optionally given as alias@path
	* @param tor
  * comma separated search tokens, each optionally prefixed by info and a colon
	* @param exclude
  * Exclusion tokens if any.
	*/
	private void setParameters(String lfName, String tor, String exclude) {

		// set the filenames
    StringTokenizer stk = new StringTokenizer(lfName, comma);
		String val = null;
    String defName = null, logName = null;
    int idx = -1;
		while( stk.hasMoreTokens() ) {
			val = stk.nextToken();
      idx = val.indexOf(at);
      // REMOVE AT SIGN, IF THERE ARE DIFFERENT
      // DIR NAME AND ALIAS IN PARAM
      if(idx < 0) {
        defName = val;
        logName = val;
      }
      else {
        // For "alias@path", the alias is used in alarms and the path is read. Baselines are keyed
        // by alias, while reads look up by path; the two keys match only when no alias is given.
        defName = val.substring( 0, idx );
        logName = val.substring(idx + 1);
      }

      logFileName.add(defName);
      logFilePath.add(logName);

      oldLastModified.put( defName , new Long(0) );
      oldFileSize.put( defName , new Long(-1) );
		}

		// set the tokens
    stk = new StringTokenizer(tor, comma);
		val = null;
		int ln = -1;
    String rawStr = null;
		ln = stk.countTokens();
		infoList = new String[ln];
		for(int i=0; i<ln; i++) {
			val = stk.nextToken();
			StringTokenizer tmp = new StringTokenizer(val, colon);
			// With exactly one colon the first part is info and the second the token. With more
			// colons the first token is used as the search token.
			if(tmp.countTokens() == 2) {
				String str = tmp.nextToken();
				infoList[i] = str;
			}
			else {
				infoList[i] = none;
			}
			rawStr = tmp.nextToken();
			tokenArr.add( rawStr );
		} // for

		// set the exclusion token list
    stk = new StringTokenizer(exclude, comma);
		excludeList = new String[ stk.countTokens() ];
		int i = 0;
		while( stk.hasMoreTokens() ) {
			excludeList[i++] = stk.nextToken();
		} // while
	}


  /* to be overridden */
  /**
  * Does the actual reading, and if any gets new contents, then we
  * store it into logContents hashtable. Filtering done later.
  * @param actualFileName complete directory /path/to/file of interest.
  **/
  protected boolean isNewContentsAvailable(String actualFileName) {

    boolean isSuccessful = false;

    // The entry is reset first, so a failed read leaves an empty list instead of the previous
    // poll's lines.
    logContents.put(actualFileName, new ArrayList());
    File here = null;

    // local file when not agentless, otherwise read remotely over ssh or rexec
    if(! meAgentless) {
      here = new File(actualFileName);

      if( here.exists() ) {

        // new values
        long newModifiedDate = here.lastModified();
        long newSize = here.length();

        // get previous data...
        Long oldModifiedDate = (Long)oldLastModified.get(actualFileName);
        Long oldSize = (Long)oldFileSize.get(actualFileName);
        long laModifiedDate = 0;
        if(oldModifiedDate != null) {
          laModifiedDate = oldModifiedDate.longValue();
        }
        long laSize = 0;
        if(oldSize != null) {
          laSize = oldSize.longValue();
        }

        isSuccessful = readLogFile(newModifiedDate, newSize, actualFileName,
          laModifiedDate, laSize);

      } // exists
      else {
          // store new values for next time
          oldLastModified.put(actualFileName, new Long(0));
          oldFileSize.put(actualFileName, new Long(-1));
      }
    }//agentless

    // now, SSH and Rexec: compare the line count from wc -l with the previous one
    else if( isSSH || isRexec ) {

      if(helper == null) {
        String meth = null;
        if(isSSH == true) {
          meth = SSH;
        }
        else if(isRexec == true){
          meth = REXEC;
        }

        helper = new RemoteCmdHelper( meth, targetHost, sshPort,
                                      aluser, alpassword );
      }

      ArrayList arrLineInfo = null;

      int newSize = 0, oldSize = 0;
      String cmd = "wc -l "+quoteArg(actualFileName);

      // Note the wc -l output can be bad - make it empty and keep going for this test

      arrLineInfo = helper.execCommand(cmd);
      // When wc output is missing or unparsable, the baseline is kept, so the next good count
      // reads only the lines added since the last good one.
      if(arrLineInfo == null || arrLineInfo.size() == 0){
        return false;
      }//if

      String str = (String)arrLineInfo.get(0);
      str = str.trim();

      StringTokenizer tmp = new StringTokenizer(str);

      if (tmp.countTokens() == 0) {
        return false;
      }

      try{
        newSize = Integer.parseInt(tmp.nextToken());
      }
      //if not in proper format keep the baseline
      catch(Exception ne){
        return false;
      }
       // Getting old size here

      Long laSize = (Long)oldFileSize.get(actualFileName);
      long oldFile = 0;
      // With no stored count, this poll only records the baseline.
      if(laSize == null){
        oldFileSize.put(actualFileName, new Long(newSize));
        return false;
      }//if

      isSuccessful = readLogFile( (long)newSize, laSize.longValue(), actualFileName );

    } // if for SSH or Rexec

    // let sublass do further processings
    return isSuccessful;
  }


  protected ArrayList getNewContents(String actualFileName) {
    ArrayList arr = (ArrayList) logContents.get( actualFileName );
    return arr;
  }


  /**
  * Wraps a value in single quotes so the remote shell takes it as one literal argument.
  **/
  private static String quoteArg(String arg) {
    // Each embedded quote becomes '\'' so the whole value stays a single shell word; "a'b" becomes
    // 'a'\''b'.
    return "'" + arg.replace("'", "'\\''") + "'";
  }


  /**
  * Reads the lines added to a remote file since the last read using tail,
  * optionally piped through each of cmdsToApply.
  * newSize - current line count
  * oldSize - line count at the last read
  **/
  private boolean readLogFile(long newSize, long oldSize, String actualFileName) {

    // Remote sizes are line counts. Lines 10 then 25 give tail -15.
    if(oldSize >= 0 && newSize > oldSize ) {

      long readMost = newSize - oldSize;

			if(helper == null) {
        String meth = null;
        if(isSSH == true) {
          meth = SSH;
        }
        else if(isRexec == true){
          meth = REXEC;
        }

        helper = new RemoteCmdHelper( meth, targetHost, sshPort,
                                      aluser, alpassword );

      }

      if(cmdsToApply.size() == 0){
        String execCmd = "tail -"+readMost+" "+quoteArg(actualFileName);

        ArrayList arrLineInfo = helper.execCommand(execCmd);

        if(arrLineInfo != null) {
          logContents.put(actualFileName, arrLineInfo);
        }

      }
      else {
        ArrayList finalArr = new ArrayList();
        int len = cmdsToApply.size();
        String cmd = null;
        ArrayList contents = null;

        // we do tail -newLines dir then parse accordingly
        String quotedName = quoteArg(actualFileName).replace("\\", "\\\\")
          .replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
        String baseCmd = "\"tail -"+readMost+" "+quotedName;
        for(int i=0; i<len; i++){
          cmd = (String)cmdsToApply.get(i);
          String execCmd = baseCmd + " | " + cmd + "\"";
          contents = helper.execCommand(execCmd);


          if(contents == null) {
            contents = new ArrayList();
          }//if
          // Each command's output is one list, in cmdsToApply order; a failed command adds an
          // empty list so positions stay aligned.
          finalArr.add( contents );
        }//for substr to parse on each
        if(finalArr != null) {
          logContents.put(actualFileName, finalArr);
        }

      }//else
      oldFileSize.put(actualFileName, new Long(newSize));
      return true;
    }//

	  // if equal then file's same; if less, the file shrank or the
	  // previous read failed

    else {

      // A shrink resets the baseline to the new count, so lines written after a rotation are read
      // next time.
      oldFileSize.put(actualFileName, new Long(newSize)); // for next time

      if(newSize == oldSize)	{
        return true;
      }
      else {
        return false;
      }
    }
  } // readLogFile-lay






  /**
  * Does the actual reading, and if any gets new contents, then we
  * store it into logContents hashtable. Filtering done later.
  **/
  // returns false if nothing new found
  private boolean readLogFile(long newModifiedDate, long newSize,
                              String actualFileName, long oldModifiedDate, long oldSize) {
    LogFileReader logFileObj = null;
    ArrayList lines = null;

    // This is the first sighting of the file, so only the baseline is recorded.
    if(oldModifiedDate == 0 || oldSize < 0) {
      oldLastModified.put(actualFileName, new Long(newModifiedDate));
      oldFileSize.put(actualFileName, new Long(newSize));
      return false; // first time
    }

    if(newModifiedDate >= oldModifiedDate && newSize > oldSize) {    // READ FILE
      // get the lines from previous position till now
      try {
        // Reading starts at the old byte offset, so only appended data is returned.
        logFileObj = new LogFileReader(actualFileName, oldSize);
        lines = logFileObj.readAllLines();
        logContents.put( actualFileName , lines );
      }
      catch(Exception e) {
        e.printStackTrace();
        // store new values
        oldLastModified.put(actualFileName, new Long(newModifiedDate));
        oldFileSize.put(actualFileName, new Long(newSize));
        logContents.put( actualFileName , new ArrayList() );
        return false;
      }

      // store new values
      oldLastModified.put(actualFileName, new Long(newModifiedDate));
      oldFileSize.put(actualFileName, new Long(newSize));

      return true;
		}
		else {
			// store new values
			oldLastModified.put(actualFileName, new Long(newModifiedDate));
			oldFileSize.put(actualFileName, new Long(newSize));
			if(newSize == oldSize)	// same
				return true;
			else				// lower in size
				return false;
		}
  } // readLogFile-common




} // class
