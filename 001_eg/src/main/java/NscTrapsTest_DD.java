/*
 * Builds the detail lines behind the trap count. The constructor loads the Trap_reference lines
 * from the agent's eg_tests.ini. Num_messages_dd picks the stored trap list whose callName matches
 * the requested info, turns each record into one line, newest stored first, and uploads the lines.
 * getTrapDescription looks up a reference code's description in the loaded lines. Each record
 * holds the source address, the trap Date and the call name at positions 0 to 2, followed by
 * name=value strings.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class NscTrapsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	IniFile  egTestsIni = null;
	/**
	 * Reference lines under Trap_reference; stays null when the ini file is missing or empty, and
	 * getTrapDescription then returns an empty string.
	 */
	String [] lines = null;
    public NscTrapsTest_DD(String testName) {
    	super(testName);
    	File egTestsIniFile = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
    	if(egTestsIniFile.exists() && egTestsIniFile.length() > 0){			
    	egTestsIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
    	} else {
    		logToErrorFile("Error:","NscTrapsTest_DD.Constructor : "+EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini file not found or empty");
    	}
    	if (egTestsIni != null) {
   		lines = egTestsIni.getLinesUnderSubject("Trap_reference");   	
    	}
    }
    
	public void Num_messages_dd(String methodName, String measureName, String targetHost, String reportingName, 
		 String portNo ,String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egtest) 
	{
		NscTrapsTest nscTrapsTest = (NscTrapsTest)egtest;
		String oWTS = "";
		ArrayList l_Values = null;
		String sysIp = "";
		Date trapDate = null;

		String traptime = "";
		String trapDesc = "";
		try {
			if (nscTrapsTest.al_StoreOutput != null) {
				for(int i=0; i<nscTrapsTest.al_StoreOutput.length; i++) {
					// info is matched after dropping its first character.
					if (nscTrapsTest.callName[i].equalsIgnoreCase(info.substring(1)) &&
					  nscTrapsTest.al_StoreOutput[i] != null && nscTrapsTest.al_StoreOutput[i].size() > 0) {
						for(int j=nscTrapsTest.al_StoreOutput[i].size()-1; j>=0; j--) {
							traptime = "";
							l_Values = (ArrayList)nscTrapsTest.al_StoreOutput[i].get(j);
							if (l_Values != null && l_Values.size() > 0) {
								sysIp = (String)l_Values.get(0);
								trapDate = (Date)l_Values.get(1);
								String callName = (String)l_Values.get(2);
								String eventName = callName+"=any"; 
								String traplineFor = "";
								// Fields from index 3 on are joined into traptime; the field equal
								// to callName=any is left out, and the last field loses its final
								// two characters before use.
								for(int k=3;k< l_Values.size(); k++) {
									String callVal = (String)l_Values.get(k);
									if ((k+1) == l_Values.size()) {
										callVal = callVal.substring(0, (callVal.length() - 2)); // Dropping the last two characters
									}
									if (!callVal.equalsIgnoreCase(eventName)) {
										if (callVal.indexOf("=") > -1) {
											String valtrap = "";
											// Worked case: code=AB1234, gives name code= and value
											// AB1234 once the trailing comma is cut; with a
											// description it becomes code=AB1234#DESC, and without
											// one code=AB1234, so each such field ends in a comma.
											String tname = callVal.substring(0, callVal.indexOf("=")+1);
											traplineFor = callVal.substring(callVal.indexOf("=")+1).trim();
											String traplineFor1 = "";
											if (traplineFor.lastIndexOf(",") > -1) {
												traplineFor1 = traplineFor.substring(0, (traplineFor.length() - 1)); // Removing the last comma.
											} else {
												traplineFor1 = traplineFor;
											}
											valtrap = getTrapDescription(traplineFor1);											
											if (valtrap != null && valtrap.length() > 0) {
												callVal = tname+""+traplineFor1+"#"+valtrap+",";
											} else {
												callVal = tname+""+traplineFor1+",";
											}
										}
										traptime = traptime + callVal;
									}
								}
								String finaltraptime = "";
								if (traptime != null && traptime.length() > 0) {
									StringTokenizer st = new StringTokenizer(traptime, ",");
									int count = 0;
									if ( st != null) {
										 count = st.countTokens();
									}
									// Seven comma-separated fields are read in the fixed order
									// time, serial, site, code, log type, date and time of day,
									// each value taken after its first equals sign.
									if (count >= 7) {
										String time = st.nextToken();
										String sysSerial = st.nextToken();
										String siteID = st.nextToken();
										String code = st.nextToken();
										String logtype = st.nextToken();
										String date = st.nextToken();
										String date_time = st.nextToken();
										String sysSerial1 = sysSerial.substring(sysSerial.indexOf("=")+1);
										String siteID1 = siteID.substring(siteID.indexOf("=")+1);
										String code1 = code.substring(code.indexOf("=")+1);
										String date1 = date.substring(date.indexOf("=")+1);
										String date_time1 = date_time.substring(date_time.indexOf("=")+1);
										String reftraplineDesc = "";
										String traplineDesc = "";

										int convertIndex = code1.indexOf("#");
										// A # in the code value means a description was found, and
										// only then is the readable sentence built; otherwise the
										// joined text is kept as it is.
										if( convertIndex > -1)
										{
											String reftrapline = code1.substring( 0, convertIndex );
											String trapline = code1.substring(convertIndex + 1 );
											finaltraptime = "System serial number:"+sysSerial1+", Site ID:"+siteID1+", Reference code:"+reftrapline+", Description:"+trapline+", Date and time:"+date1+" "+date_time1;
										}
										else
										{
											finaltraptime = traptime;
										}
									}
								}
								// Use a dash when there is no description
									
								if (finaltraptime == null || finaltraptime.length() == 0) {
									finaltraptime = "-";
								}
								// Fields are joined with fieldSep; oWTS is cleared after each
								// record, so every addLine carries exactly one record.
								oWTS = oWTS +sysIp+fieldSep+trapDate +fieldSep +callName+fieldSep+finaltraptime;
								addLine(oWTS);
							}
							oWTS = "";
							l_Values = null;
							sysIp = "";
							trapDate = null;
						}
					}
				}
			}
			// Upload runs whether or not any record matched info; any exception in the loop or the
			// upload is printed and logged, not rethrown.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo ,siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(ex.getMessage());
			logToErrorFile("Error","Exception while uploading");
		}
	} // end of Num_messages_dd 

	/**
	 * Returns the description for a code of at least six characters, or an empty string when the
	 * code is shorter, no reference lines are loaded, nothing matches, or an exception is thrown.
	 */
	public String getTrapDescription(String reftrap) {
		try {
			String returnString = "";
			reftrap = reftrap.toUpperCase().trim();

			int rfstrlen = reftrap.length();
			if (rfstrlen < 6) {
				return returnString;
			}
			// Code and line are both uppercased; the first two characters must match exactly, and
			// each of the next four is compared on its own.
			String reftrap1 = reftrap.substring(0, 2);
			String reftrap2 = reftrap.substring(2, 3);
			String reftrap3 = reftrap.substring(3, 4);
			String reftrap4 = reftrap.substring(4, 5);
			String reftrap5 = reftrap.substring(5, 6);
			int rlen = 0;
			if ( lines != null) {
				rlen = lines.length;
			}
			if (rlen == 0) {
				return returnString;
			}
			for (int i = 0; i < rlen; i++) {
				String rline = lines[i].toUpperCase().trim();
				if (rline.startsWith(reftrap1)) {
					String rline1 = rline.substring(0, 2);
					String rline2 = rline.substring(2, 3);
					String rline3 = rline.substring(3, 4);
					String rline4 = rline.substring(4, 5);
					String rline5 = rline.substring(5, 6);
					// Comparing characters 3 to 6; X, Y and Z match any character
					if ( ( rline2.equals(reftrap2) 
							|| rline2.equals("X") 
							|| rline2.equals("Y") 
							|| rline2.equals("Z")) && (rline3.equals(reftrap3) 
													|| rline3.equals("X") 
													|| rline3.equals("Y") 
													|| rline3.equals("Z")) 
													&& (rline4.equals(reftrap4) 
													|| rline4.equals("X") 
													|| rline4.equals("Y") 
													|| rline4.equals("Z")) 
													&& (rline5.equals(reftrap5) 
													|| rline5.equals("X") 
													|| rline5.equals("Y") 
													|| rline5.equals("Z"))) {
						// If the first 6 characters match
						StringTokenizer stk = new StringTokenizer(rline, "="); // cutting off the error code
						String errcode = stk.nextToken();
						// The first matching line in file order wins, and the text after its first
						// = is returned trimmed and in upper case; code AB12C3 matches line
						// AB1XX3=SOME TEXT and gives SOME TEXT.
						return stk.nextToken().trim();
					}
				}
			}
			return returnString;
		} catch (Exception ex) {
			ex.printStackTrace();
			String returnString = "";
			return returnString;
		}

	}
}//class
