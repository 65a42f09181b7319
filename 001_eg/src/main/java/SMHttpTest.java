/*
 * Runs HTTP checks for a list of URLs by starting a separate JVM that runs EgSMHttpGet for each
 * URL, then turns that process's output lines into metric values. The constructor parses the
 * command-line options into parallel per-URL arrays holding the description, URL, content mode and
 * body, user, password and encoding. executeTest then builds one command line per URL. It runs
 * each command either directly or through EgSMHttpThread workers, with no more than maxThreads
 * running at once. Output lines reach processHttpResults, which feeds addValueToResultSet;
 * updateAllResultSets is called once every URL is finished, and failures build up in errorMsg.
 */
import com.eg.EgJavaHome;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class SMHttpTest extends EgTest {

        /**
         * Runs the child command in the sequential path and returns its output lines.
         */
        private EgUtilities egutil = null;
        /**
         * Parallel arrays: index i of urlList, desc, userList, passList, contentList, contentMode
         * and encodingList all describe the same URL, in the order given by -url.
         */
        private String[] urlList;
	private String [] userList;
	private String [] passList;
	private String [] contentList;
	private String [] encodingList;
        /**
         * Collects -host, -port and any unrecognised option with its value, and is appended
         * unchanged to every child command line.
         */
        private String argumentsForTest = "";
        private String [] desc;
 	private String [] contentMode;
	private static boolean isWindowsOS = false;
	private String param;
	private String cPath ;
	/**
	 * Space-separated -D options built by getEnvParameters; only the Windows command line includes
	 * them.
	 */
	private String sysProps = "";
	private String javaPath;
	/**
	 * Passed to the child as -timeout; a negative -timeout value is reset to 10.
	 */
	private long timeOut = 10;
	/**
	 * Maps each full command line to a copy with the password encrypted, so getErrString can
	 * report failures without the plain password.
	 */
	private Hashtable encryptPwdHash = new Hashtable();

        public static void main(String[] args) {
           new SMHttpTest(args).executeTest();
        }

  	// Method defined to get the system properties. And store it for future use.
	public void getEnvParameters(){
		// Copies JVM location and version properties into sysProps as -D options, e.g.
		// java.home=C:\jre\ becomes -Djava.home="C:\jre". Names are matched with indexOf, so any
		// property whose name contains one of the six strings is copied too.
		Properties p = System.getProperties();
		int mm = 0;
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
			String propName = (String)(e.nextElement());
		
			String val = (String)p.get(propName);
			// Properties whose name contains "separator" are skipped, and so are empty values; a
			// trailing backslash is dropped so the value does not sit right before its closing
			// quote.
			if (propName.indexOf("separator") >= 0 || val.equals("")) {
				continue;
			} else if (val.endsWith("\\")) {
			// ignore the last char "\"
				val = val.substring(0, val.length() - 1);
			}	

			if (propName.indexOf("sun.boot.library.path") >= 0 || propName.indexOf("java.runtime.version") >= 0 || propName.indexOf("java.home") >= 0 || propName.indexOf("java.version") >= 0 || propName.indexOf("java.ext.dirs") >= 0 || propName.indexOf("sun.boot.class.path") >= 0) {
				if (sysProps != null && !sysProps.equals("")) {
					// add to buffer
					sysProps = sysProps + " -D" + propName + "=\"" + val + "\"";
				} else {
					sysProps = "-D" + propName + "=\"" + val + "\"";
				}
			}
		}
	}

        public SMHttpTest(String [] args) {
		super(args);
                // With fewer than two arguments the constructor returns after printing usage, and
                // every array stays unset.
                if(args.length < 2) {
                        System.err.println("Usage: SMHttpTest -url <URL> -proxyHost <proxyHost> -proxyPort <proxyPort> -cookieFile <cookieFile>");
                        return;
                }
        
		String url = null;
                String urlLine = null;
        	egutil = EgUtilities.createInstance();
		String contentLine = "";
		String userLine = "";
		String encodingLine = "";
                // Each recognised option consumes the next argument; an unrecognised option is
                // passed through to the child together with the argument after it.
                for(int i = 0; i < args.length; i++) {
                        if(args[i].equals("-url") && i+1 < args.length) {
                                urlLine = new String(args[++i]);
                        } else if(args[i].equals("-host") && i+1 < args.length) {
                                targetHost = new String(args[++i]);
                                argumentsForTest += " -host " + targetHost;
                        } else if(args[i].equals("-port") && i+1 < args.length) {
                                portNo = new String(args[++i]);
                                argumentsForTest += " -port " + portNo;
			} else if (args[i].equalsIgnoreCase("-timeout") && i+1 < args.length) {
				// A value that is not a number throws NumberFormatException out of the
				// constructor.
				timeOut = Long.parseLong(args[++i]);
				if (timeOut < 0)
					timeOut = 10;
			} else if(args[i].equalsIgnoreCase("-content") && i+1 < args.length) {
				contentLine = args[++i];
			} else if(args[i].equalsIgnoreCase("-encoding") && i+1 < args.length) {
				encodingLine = args[++i];
			} else if(args[i].equals("-credentials") && i+1 < args.length) {
                               userLine = args[++i];
			} else {
			       	argumentsForTest = argumentsForTest + " " + args[i] + " " + args[++i];
                        }
                }
		//parse urlLine
		 StringTokenizer strtok = new StringTokenizer(urlLine,"|");
                 String token = null;
                 String temp = null;
                 int count=0;
                 int anIndex = 0;
                 int noOfTokens = strtok.countTokens();
                 urlList = new String[0];
                 if(noOfTokens > 0) {
                         urlList = new String[noOfTokens];
                         desc = new String[noOfTokens];
                         while( count < noOfTokens ) {
                                 token = strtok.nextToken();
                                 anIndex = token.indexOf(":");
                                 if(anIndex >= 0) {
                                         desc[count] = token.substring(0,anIndex);
                                         urlList[count]=  token.substring(anIndex + 1);
                                 }
                                 count++;
                         }
                 }
		token = null;
                count=0;
                anIndex = 0;
		// Content, mode and encoding default to "none" for each URL and are filled by position, so
		// the -content and -encoding lists must not have more entries than there are URLs.
		contentList = new String [urlList.length];
		contentMode = new String [urlList.length];
		encodingList = new String[urlList.length];
		for(int u = 0; u < contentList.length ; u++){
			contentList[u] = "none";
			contentMode[u] = "none";
			encodingList[u] = "none";
                }
		// Each -content entry has the form mode:body and is split at its first colon.
		StringTokenizer StrToken = new StringTokenizer(contentLine,"|");
                noOfTokens = StrToken.countTokens();
                if(noOfTokens > 0) {
                         while( count < noOfTokens ) {
                                 token = StrToken.nextToken();
                                 anIndex = token.indexOf(":");
                                 if(anIndex >= 0) {
                                     contentMode[count] = token.substring(0,anIndex);
 				     contentList[count]=  token.substring(anIndex + 1);
                                 }
                                 count++;
                         }
                 }
                token = null;
                count=0;
                anIndex = 0;
	
		// Credentials follow the same rule as -content: user:password by position, "none" where
		// not given; a password may itself contain colons.
		userList = new String [urlList.length];
                passList = new String [urlList.length];
                for(int j = 0; j < userList.length ; j++){
                 	userList[j] = "none";
                 	passList[j] = "none";
                }
    	
		StringTokenizer strTok = new StringTokenizer(userLine,"|");
                noOfTokens = strTok.countTokens();
                if(noOfTokens > 0) {
                        while( count < noOfTokens ) {
                                token = strTok.nextToken();
                                anIndex = token.indexOf(":");
                                if(anIndex >= 0) {
                                     userList[count] = token.substring(0,anIndex);
   				     passList[count]=  token.substring(anIndex + 1);
                                 }
                                 count++;
	                }
                 }

		// Encoding entries have no key part; each is trimmed and stored as is.
		StringTokenizer StrTok = new StringTokenizer(encodingLine,"|");
                noOfTokens = StrTok.countTokens();
                if(noOfTokens > 0) {
			count = 0;
                        while( count < noOfTokens ) {
                                token = StrTok.nextToken().trim();
                                encodingList[count] = token ;
                                count++;
                        }
                 }
                token = null;
		// processHttpResults accepts meter numbers from 0 to 11.
		numOutputFields = 12;
		if ( System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)
			isWindowsOS = true;
		if (isWindowsOS) {
			// escape "%" for cmd.exe
			if(urlList != null){
                                // Doubling turns "a%20b" into "a%%20b"; this runs before
                                // executeTest URL-encodes each entry.
                                for(int i=0;i<urlList.length;i++){
					urlList[i] = replace(urlList[i], "%", "%%");
                                }
                        }

			// The child JVM gets this JVM's class path and is started from the bin directory under
			// EgJavaHome.
			String javaClassPath = System.getProperty("java.class.path");
			param = " -cp \"" + javaClassPath + "\"";
			javaPath = EgJavaHome.getJavaHome();
			javaPath = javaPath + "\\bin\\";
		}
        }

	public boolean executeTest() {
            try {
                initTest();
                String temp ="";
		String operatingSystem = System.getProperty("os.name");
		String javaVersion = System.getProperty("java.version");
		String javaAppend = null;
		boolean useClient = false;
		// This is a string comparison, not a numeric one: "1.8.0_202" compares greater than "1.7",
		// "1.6" and "1.5", so it gets -client and all three crash-file flags.
		if (javaVersion.compareTo("1.5") > 0)
			useClient = true;
		if (javaVersion.compareTo("1.7") > 0) {
			// Sends the child's JVM error logs and heap dumps to the null device, NUL on Windows.
			javaAppend = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
			if (operatingSystem.toLowerCase().indexOf("win") >= 0) {
				javaAppend = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
		}
		else if (javaVersion.compareTo("1.6") > 0) {
			javaAppend = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
			if (operatingSystem.toLowerCase().indexOf("win") >= 0) {
				javaAppend = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
			}
		}
		String javaStr = "java";
		if (javaAppend != null) {
			javaStr += " " + javaAppend;
		}

		String cmd;
                if (isWindowsOS) {
			// On Windows, -client is added only when the install's jre/bin/client directory
			// exists.
			boolean clientDirExist = true;
			File clientDir = new File(EgInstallInfo.getInstallDir() + "/jre/bin/client");
			if (!clientDir.exists()) {
				clientDirExist = false;
			}
			if (useClient && clientDirExist) {
				cmd = "cmd.exe /c " + javaPath + javaStr + " -client " + param + " " + sysProps + " EgSMHttpGet ";
			} else {
				cmd = "cmd.exe /c " + javaPath + javaStr + " " + param + " " + sysProps + " EgSMHttpGet ";
			}
		} else if (operatingSystem.indexOf("AIX") >= 0) {
			cmd = javaStr + " EgSMHttpGet ";
                } else if (useClient) {
			cmd = javaStr + " -client EgSMHttpGet ";
		} else {
			cmd = javaStr + " EgSMHttpGet ";
		}
		// Reset on each run so the map holds only this run's commands.
		encryptPwdHash = new Hashtable();
                errorMsg = "";
    		Vector thrdVec = new Vector();
                EgSMHttpThread gtThread;
                for(int i=0; i<urlList.length;i++) {
	            // Encoded so the URL contains no spaces or quotes and stays a single argument of
	            // the child command.
	            String url = URLEncoder.encode(urlList[i]);
			  
		    long time = System.currentTimeMillis();
		    // runCmd carries the plain password; cmd_short is the same line with EgCrypt.encrypt
		    // applied to the password, and it is the form that gets printed and reported.
		    String runCmd = cmd + " -url " + url + " " + argumentsForTest + " -contentMode " + contentMode[i] + " -content \"" + contentList[i] + "\" -user \"" + userList[i] + "\" -pass " + passList[i] + " -timeout " + timeOut +" -encoding "+ encodingList[i] ;
		    String cmd_short = cmd + " -url " + url + " " + argumentsForTest + " -contentMode " + contentMode[i] + " -content \"" + contentList[i] + "\" -user \"" + userList[i] + "\" -pass " + EgCrypt.encrypt(passList[i]) + " -timeout " + timeOut +" -encoding "+ encodingList[i] ;
		    String errMsg = cmd_short;

			encryptPwdHash.put(runCmd, errMsg);

                        System.out.println("executing "+ errMsg);

                     // Threads are used only when there is more than one URL and maxThreads is
                     // above 1; otherwise each command runs here in turn.
                     if(urlList.length > 1 && maxThreads > 1) {
                         // Waits in 500 ms steps until thrdVec shrinks below maxThreads before
                         // starting another thread.
                         while(thrdVec.size() >= maxThreads) {
                                suspendForPeriod(500);
                        }
                      gtThread = new EgSMHttpThread(this,urlList[i], desc[i], runCmd, thrdVec);
			    time = System.currentTimeMillis();
                            // Adding under this object's lock serializes the add with
                            // processHttpResults, which locks the same object.
                            synchronized (this) {
                                thrdVec.add(gtThread);
                            }
                    } else{
			    time = System.currentTimeMillis();
			// The result must hold at least two lists, with stdout lines at index 0; anything
			// shorter is recorded as a failure and that URL is skipped.
			ArrayList aLst = egutil.getExecOutputLines(runCmd);
	                if(aLst == null || aLst.size() < 2) {
        	                errorMsg += "Failed to run " + getErrString(runCmd)+ " AL is " + aLst;
                	        continue;
	                }
        	        ArrayList lstHttpOutput = (ArrayList) aLst.get(0);   // success data
	                if(lstHttpOutput == null || lstHttpOutput.size() == 0) {
        	                errorMsg += "Failed to run " + getErrString(runCmd)+ " Output is " + lstHttpOutput;
                	        continue;
	                }
        	        ArrayList lstHttpError = null;   // error data

	                // A parse error only adds to errorMsg; the remaining URLs still run.
	                try {
        	                processHttpResults(lstHttpOutput,urlList[i], desc[i]);
                	}catch(Exception e) {
                 	       errorMsg += "Error in SMHttpTest for " + getErrString(runCmd) + " Exception is "+ e.toString();
	                }
		  }
        } 
	// wait for all the EgSMHttpGet threads to finish
	while (thrdVec.size() > 0) {
        	suspendForPeriod(500);
        }
        // Results are published once, after every URL has been handled, whether sequentially or by
        // threads.
        updateAllResultSets();

       	// A message collected for any URL makes the run return false, even if other URLs produced
       	// values.
       	if (!errorMsg.equals("")) {
             return false;
        }
	return true;

	} catch (Exception e) {
            System.out.println("[SMHttpTest] Exception occured while calling the executeTest : " + e.toString());
            e.printStackTrace();
            return false;
        }
    }

	public String getErrString(String errCmd) {
		// Commands not recorded in encryptPwdHash are returned unchanged.
		if (encryptPwdHash != null && encryptPwdHash.containsKey(errCmd)) {
			return (String) encryptPwdHash.get(errCmd);
		} else {
			return errCmd;
		}
	}

	/* Parses the output of EgSMHttpGet: lines of the form key*meterNum*value */
	public synchronized void processHttpResults(ArrayList output, String  url, String desc) {
	String value ;
	StringTokenizer strTok;
	// Each line is key*meterNum*value, and the key may itself contain '*': "a*b*3*4.5" has four
	// tokens, the first two rejoin to "a*b", the meter is 3 and the value 4.5. Lines with fewer
	// than three tokens are ignored.
	for(int n=0;n<output.size();n++){
        	value = (String)output.get(n);
                 strTok = new StringTokenizer(value,"*");
		int ccc = strTok.countTokens();
		if (ccc >= 3) {
			String key2 = "";
			String tt;
			for (int i = 0; i < (ccc-2); i++) {
                    		tt = strTok.nextToken();
				key2 += tt;
				if (i != ccc-3) {
					key2 += "*";
				}
			}
			String meterName = key2;
			int ind3 = meterName.indexOf("+");
			// Everything after the first "+" is replaced by the URL description, e.g. "Get+x" with
			// desc "home" gives "Get+home".
			if(ind3 >= 0){
				meterName = meterName.substring(0, ind3+1)+desc;
			}
			// A non-numeric meter or value throws; the sequential caller catches it and records it
			// in errorMsg.
			int meterNum = Integer.parseInt(strTok.nextToken());
			tt = strTok.nextToken();
			double dval = Double.parseDouble(tt);
			if(meterNum < numOutputFields) {
				addValueToResultSet(meterName, meterNum, dval);
			}
		}
	}
	}
	
	private String replace(String input, String strToReplace, String strToBeReplaced) {
                StringBuffer rtnStr = new StringBuffer();
                String tempStr;
                int iend;
                int scharLen = strToReplace.length();

                // Cuts the string at each occurrence in turn, e.g. replace("a%b%", "%", "%%")
                // gives "a%%b%%".
                while( input.indexOf( strToReplace ) > -1 ) {
                        tempStr = input.substring(0, input.indexOf( strToReplace ) );
                        rtnStr.append( tempStr + strToBeReplaced );
                        iend = input.indexOf( strToReplace ) + scharLen;
                        input = input.substring( iend, input.length() );
                }
                if( input.length() > 0 ) {
                        rtnStr.append( input );
                }

                return rtnStr.toString();
        }

    	private void suspendForPeriod(long timeToSuspend) {
        	// Each pass sleeps at least EgAgentCommon.minimumSleep, and the loop repeats until the
        	// end time has passed, so an interrupted or short sleep still waits the full period;
        	// interrupts are ignored.
        	long endTime = System.currentTimeMillis() + timeToSuspend;
        	long currTime = timeToSuspend;
        	while( currTime > 0) {
            		currTime = (currTime < EgAgentCommon.minimumSleep) ? EgAgentCommon.minimumSleep : currTime;
                	try {
	                    Thread.sleep(currTime);
        	        } catch( InterruptedException ie ) {
                	    //Ignore
	                }
        	        currTime = endTime - System.currentTimeMillis();
	        }
    	}

}
