/*
 * Runs the Siebel srvrmgr tool to list statistic aliases and their current values, and caches the
 * parsed pairs in static tables shared by every instance, keyed by target host plus port.
 * collectValues is the entry point: under a shared lock it skips the run if one happened recently
 * for the same key, otherwise it calls computeStats. On Windows srvrmgr.exe is run directly;
 * elsewhere a temporary shell script is written, run and then deleted. getMetrics later reads the
 * cached table for the same key, and convertValue turns exponent-notation strings into doubles.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SiebelStatsBase extends GenericTest {

	/** 
	* Global storage for Siebel Stats, keyed by host and port.
	*/

	public static Hashtable measureTable = new Hashtable();
	/**
	 * Maps the same key to the time in milliseconds of the last computeStats call, used by
	 * collectValues for throttling.
	 */
	public static Hashtable htLastTime = new Hashtable();
	/**
	 * A single shared object used only as the lock for both tables above.
	 */
	public static String syncFlag = new String("syncflag");

	protected String path;
	protected String host;
	protected String entSvr;
	protected String user;
	protected String pwd;
	protected String serverName;
	private boolean debug = false;
	private EgTestInfo testInfo = new EgTestInfo("agent");
	boolean isWin = false;
	EgUtilities egutil = EgUtilities.createInstance();

	public SiebelStatsBase(String args[]) {
		super(args);
		path = getValueForParam("InstallDirectory");
		host = getValueForParam("GateWayServer");
		entSvr = getValueForParam("EnterpriseServer");
		user = getValueForParam("UserName");
		pwd = getValueForParam("Password");
		serverName = getValueForParam("SiebelServerName");
		// Debug logging is on only for "true" or "yes", in any case; a missing parameter leaves it
		// off.
		String ds = getValueForParam("debug");
		if (ds != null) {
			if (ds.equalsIgnoreCase("true") || ds.equalsIgnoreCase("yes")) {
				debug = true;
			}
		}

	   	String os = System.getProperty("os.name");
	   	String osName ="";
	   	if ( os != null ) {
		    	osName = os.trim().toLowerCase();
	    	} 
    		// The test runs on the lowercased name, so isWin picks between running srvrmgr.exe
    		// directly and going through the generated script.
    		if(osName.indexOf("win") >=0 || osName.indexOf("VISTA") >= 0 || osName.indexOf("2008") >= 0  || osName.indexOf("2012") >= 0 || osName.indexOf(" 7") >= 0 || osName.indexOf(" 8") >= 0){
    			isWin = true;
    		}
	}
   

    /** Used to collect  Siebel Statistics.
     */
	public boolean computeStats() {
		// Any exception, including one from a null parse result in the put below, ends in a false
		// return.
		try {
			if (debug) {
		  		System.out.println("SiebelStatsBase Host name is " + serverName);
			}
			String output = "";
			String[] cmd = null;
			// Command line with the password masked, used for logging only
			String mcmd = "";
			ArrayList prompts = new ArrayList();
	
			// Both command forms ask srvrmgr for the "*#" delimiter, which getValuesFromPrompt
			// later splits on.
			if (isWin) {
		    	// an argument list, with no shell: the path, the servers, the user and the password are whole arguments
		    	cmd = new String[] { path + "/bin/srvrmgr.exe",
						"/g", host, "/e", entSvr, "/s", serverName,
						"/u", user, "/p", pwd,
						"/l", "ENU", "/k", "*#", "/c", " list stats show STAT_ALIAS,CURR_VAL" };

		 	 mcmd = path + "/bin/srvrmgr.exe " + "/g "
					+ host + " /e " + entSvr + " /s " + serverName + " /u "
					+ user + " /p *** /l ENU /k \"*#\" /c \" list stats show STAT_ALIAS,CURR_VAL\"";
			} else {
		   		// A false result means the script could not be written, so srvrmgr is run directly
		   		// with its arguments instead.
		   		boolean isCreated = createStatsScript();
		  		if (isCreated) {
		    			cmd = new String[] { "/opt/egurkha/tmp/" + reportingName + "_"+ portNo+ "_" +"stats.sh" };
		  		} else {
		    			cmd = new String[] { path + "/bin/srvrmgr", "-g", host, "-e", entSvr,
							"-s", serverName, "-u", user, "-p",
							pwd, "-l", "ENU", "-k", "*#", "-c", " list stats show STAT_ALIAS,CURR_VAL" };
		    			mcmd = path + "/bin/srvrmgr -g " + host + " -e "
							+ entSvr + " -s " + serverName + " -u " + user
							+ " -p *** -l ENU -k \"*#\" -c \" list stats show STAT_ALIAS,CURR_VAL\"";
		  		}
			}
	
			ArrayList ar = new ArrayList();
			// Sets the run timeout to 120 before the call.
			egutil.setTimeout(120);
			ar = egutil.getExecOutputLines(cmd);
			if (!isWin) {
				// The script is removed after every run, and createStatsScript reuses a script
				// that already exists, so deleting it makes the next run write it again from the
				// current parameters.
				deleteScript();
			}
			if (debug) {
		  		System.out.println("SiebelStatsBase   cmd  is " + mcmd);
		  		System.out.println("SiebelStatsBase output is  " + ar);
		}

		// Element 0 of the result is read as the output lines below, so fewer than two elements
		// counts as failure.
		if (ar == null || ar.size() < 2) {
		  	if (debug) {
		    		System.out.println("SiebelStatsBase : Command output is null");
		  	}
			return false;
		}

		prompts = (ArrayList)ar.get(0);
		if (prompts == null) {
		  	if (debug) {
		    		System.out.println("SiebelStatsBase : Command output is null");
		  	}
		  	return false;
		}

		Hashtable valueList = new Hashtable();
	
		valueList = getValuesFromPrompt(prompts);
		// Replaces any earlier table for this host and port, so getMetrics always sees the latest
		// run.
		measureTable.put(this.targetHost + portNo, valueList);

		return true;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
  }


  /**
   * Keeps only lines holding "*#"; the first token, trimmed, is the alias and the second is the
   * value. A later line with the same alias overwrites the earlier one, and a blank value is
   * stored as "-5". On any exception it returns null.
   */
  private Hashtable getValuesFromPrompt(ArrayList prompts) {

	try {

		int len = prompts.size();
		String value = "";
		String output = "";
		Hashtable valueList = new Hashtable();
		ArrayList tokens = new ArrayList(); 
		for (int i = 0; i < len; i++) {
		    output = (String) prompts.get(i);
		    if (output == null) {
		       continue;
		    }
		    int ind = output.indexOf("*#");
		    if (ind < 0) {
		       continue;
		    }

		    if (debug) {
		       System.out.println(" SiebelStatsBase Reading Output line: "
						 + output);
		    }

		    tokens = testInfo.egTokenizer(output,"*#");
		    if (tokens == null || tokens.size() < 2 ) {
		        continue;
		    }

		    String key = (String) tokens.get(0);
		    if (key != null) {
			key = key.trim();
		    } else {
			continue;
		    }
		    value = (String) tokens.get(1);
		    if (value == null || value.trim().length() == 0) {
			value = "-5";
		    }
		    valueList.put(key, value.trim());
		}
		if (debug) {
		  System.out.println("SiebelStatsBase: valueList  is  "
					+ valueList);
		}
		return valueList;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return null;

  }

    /**
     * Wraps a value in single quotes for the shell, turning each embedded quote into '\'' so the
     * text stays one word; for example it's becomes 'it'\''s'. A null value becomes 'null'.
     */
    private String shellQuote(String value) {
        return "'" + replace(String.valueOf(value), "'", "'\\''") + "'";
    }

    /**
     * Cuts str at each match of pattern and appends the text before it plus the replacement. For
     * example ("a'b", "'", "X") gives "aXb".
     */
    private String replace(String str, String pattern, String replace) {
        int s = 0;
        int e = 0;
        StringBuffer result = new StringBuffer();

        while ((e = str.indexOf(pattern)) > -1) {
            result.append(str.substring(0, e));
            result.append(replace);
            s = e + pattern.length();
            str = str.substring(s,str.length());
        }

        if( str.length() >0 ) {
            result.append(str);
        }

        return result.toString();
    }


  /**
   *Converter method to convert exponential value to 'f' format value( 7.74400e-01 in 0.7744 ) 
   */

  public double convertValue(String val) {

	double result = 0;
	String val1 = null;
	String sex="";
	int indexE1 = val.indexOf("e+");
	int indexE2 = val.indexOf("E-");
	int tokenC;
	double value;
	double exponent;

	// The check is greater than 0 rather than 0 or more, since a mantissa must come before the
	// exponent marker.
	if (indexE1 > 0) {
		StringTokenizer strToken = null;
		strToken = new StringTokenizer(val, "+");
		tokenC = strToken.countTokens();

		val1 = strToken.nextToken();
		sex = strToken.nextToken();

		int tt = val1.indexOf('e');
		value = Double.parseDouble(val1.substring(0,tt));
		exponent = Double.parseDouble(sex);
		if (value == 0) {
			return value;
		}
		if (exponent == 0) {
			result = value / 1;
		} else {
			result = value * Math.pow(10, exponent);
		}
	} else if (indexE2 > 0) {
		StringTokenizer strToken = null;
		strToken = new StringTokenizer(val, "-");
		tokenC = strToken.countTokens();

		val1 = strToken.nextToken();
		sex = strToken.nextToken();

		int tt = val1.indexOf('E');
		value = Double.parseDouble(val1.substring(0,tt));
		exponent = Double.parseDouble(sex);
		if (value == 0) {
			return value;
		}

		if (exponent == 0) {
			result = value / 1;
		} else {
			result = value / Math.pow(10, exponent);
		}
	 } else {
		 value = Double.parseDouble(val);
		 result = value;
	  }

	  return result;
  }

	/**
	 * Returns true without running srvrmgr when the last run for this key was recent, so callers
	 * then read the previously cached values.
	 */
	public boolean collectValues() {

		boolean flag;

		synchronized (syncFlag) {
	   		long currTime = System.currentTimeMillis();
	   		Long lastTimeL = null;
			try {
				// A missing entry means no earlier run, so lastTime becomes 0 and the stats are
				// always computed.
				lastTimeL = (Long) htLastTime.get(this.targetHost + portNo);
			} catch (Exception ei) {
				ei.printStackTrace();
			}    
		  
			long lastTime;
			if (lastTimeL == null) {
	       			lastTime = 0;
			} else {
	       			lastTime = lastTimeL.longValue();
			}

			// The cutoff is 90 percent of measurePeriod: with measurePeriod 1000, a call 850 after
			// the last run is skipped because 850 < 900.
			if ((double) (currTime - lastTime) < ((double) measurePeriod * 0.9)) {
		    		flag = true;
			} else {
	       			// The time is recorded before computeStats runs, so a failed run also delays
	       			// the next attempt.
	       			htLastTime.put(this.targetHost + portNo, new Long(currTime));
		    		flag = computeStats();
			}
	   }
	return flag;
  }

	/**
	 * Returns null if no run has stored values for this host and port yet.
	 */
	public Hashtable getMetrics() {
		Hashtable valueList = new Hashtable();
		synchronized (syncFlag) {
			valueList = (Hashtable) measureTable.get(this.targetHost + portNo);
		}      		
		return valueList;
	}

	/**
	 * Returns an empty string if the local host name cannot be resolved.
	 */
	public String getHostName() {
		String hostname = "";
		try {
	  		InetAddress ipAddr = InetAddress.getLocalHost();
	  		hostname = ipAddr.getHostName();
		} catch (Exception e) {
		}
		return hostname;
	}

	private void deleteScript() {
	        File file = null;
		try {
		    file = new File("/opt/egurkha/tmp/" +reportingName + "_"+ portNo+ "_" +"stats.sh");
		    if (file.exists()) {
		    	file.delete();
		    } 
		    file = null;
		} catch (Exception e) {
		    e.printStackTrace();
		    file = null;
		}
	}

  	/**
  	 * Returns true when the script already exists or was written. It returns false only when
  	 * creating, writing or chmod-ing throws, which makes computeStats fall back to running srvrmgr
  	 * directly.
  	 */
  	private boolean createStatsScript() {

	    	PrintWriter pw = null;
        	try {
	    		boolean filePresent = false;
	    		File file = new File("/opt/egurkha/tmp/" + reportingName + "_"+portNo+ "_" +"stats.sh");
	    		if (file.exists()) {
			 	 filePresent = true;
			 	 return filePresent;
	    		}
	       		try {
				 file.createNewFile();
				 // Read and write access is first cleared for everyone and then given back to the
				 // owner only, before the password is written into the file.
				 file.setReadable(false, false);
				 file.setReadable(true, true);
				 file.setWritable(false, false);
				 file.setWritable(true, true);
		   	 	 pw = new PrintWriter(new FileWriter("/opt/egurkha/tmp/" +reportingName + "_"+portNo+ "_" +"stats.sh"));
		    	 	 pw.println("#!/bin/sh");
		    	 	 if (egutil.getOSName().equalsIgnoreCase("AIX")) {
		    			pw.println("LIBPATH=.:" + shellQuote(path) + "/lib:/opt/egurkha/lib:$LIBPATH");
		    			pw.println("export LIBPATH");
				 	pw.println(". " + shellQuote(path) + "/siebenv.sh");
		    		} else {
		    			pw.println("LD_LIBRARY_PATH=.:" + shellQuote(path) + "/lib:/opt/egurkha/lib:$LD_LIBRARY_PATH"); 
		    			pw.println("export LD_LIBRARY_PATH");
					pw.println(". " + shellQuote(path) + "/siebenv.sh");
		    		 }	
			 	// Each user-supplied part is passed through shellQuote, so the script's shell
			 	// treats spaces or quotes in it as literal text.
			 	pw.println(shellQuote(path) + "/bin/srvrmgr -g " + shellQuote(host) + " -e " + shellQuote(entSvr) + " -s " + shellQuote(serverName) + " -u " + shellQuote(user) + " -p " + shellQuote(pwd) + " -l ENU -k \"*#\" -c \" list stats show STAT_ALIAS,CURR_VAL\"");
			 	pw.println("");
			 	pw.close();
			 	
			 // Adds execute permission for the owner, so the script can be run directly by its
			 // path in computeStats.
			 String mCmd1 = "chmod 700 /opt/egurkha/tmp/"+reportingName + "_"+portNo+ "_"+"stats.sh";
	    			ArrayList ar1 = egutil.getExecOutputLines(mCmd1);	
			
			 if (ar1 != null) {
	       				// Element 1 of the result is read as error output; any lines there are
	       				// logged as a permission error but still count as success.
	       				ArrayList op1 =(ArrayList)ar1.get(1);
	       				if (op1 != null && op1.size() > 0) {
		        			logToErrorFile("Error", "Siebel Stats Base." +"temp File permission ","Temp script File permission error "+ op1);
		    			}
	    			}
				}
	       		catch (Exception e1) {
	       			logToErrorFile("Error", "Siebel Stats Base." +"temp File permission ","Temp script File permission error "+ e1.toString());
	      			e1.printStackTrace();
		    		filePresent = false;
		    		return filePresent;
	       		} finally {
				try {
				    	if (pw != null) {
					 	pw.close();
					 	pw = null;
				    	}
				} catch (Exception ex) {
				}	
			}      
	        } catch (Exception e) {
		  e.printStackTrace();
	    	return true;
	    }
	    return true;
	}

	public static void main(String args[]) {
		SiebelStatsBase st = new SiebelStatsBase(args);
		st.computeStats();
	}
}
