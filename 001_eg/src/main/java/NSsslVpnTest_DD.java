/*
 * Turns the detail lists gathered by an NSsslVpnTest into report rows and uploads them. Each
 * public method reads one list field of the passed test, cuts labeled values out of every string
 * entry by finding a keyword and stopping at the next " -", and joins them into a 14-column
 * fieldSep row with "-" for columns that kind of entry lacks. Rows go to addLine one per entry.
 * After parsing, uploadResults runs even if parsing failed, and its result overwrites the shared
 * uploadStatus.
 */
import java.util.ArrayList;

public class NSsslVpnTest_DD  extends EgTest_DD {
	/**
	 * Holds the result of the latest uploadResults call; every one of the four methods overwrites
	 * it after its upload.
	 */
	boolean uploadStatus = false;
	
	public NSsslVpnTest_DD(String testName){
		super(testName);
		
	}
			
	/**
	 * Builds one row per entry of dd_nonHttpDenied. Labels must appear in the entry in the order
	 * they are searched, since each match trims the text; a label placed before an already-matched
	 * one has been cut away and stays "". An absent label also leaves its value "" and the text
	 * untouched, so later labels are still found.
	 */
	public void non_http_denied_dd (String methodName, String measureName, String targetHost, String reportingName,
					   String portNo, String siteName, String info, String msmtHost, String msmtTime,
					   String state, EgTest test) {
	     					
			try {
				int i=0;
				
				String partialSummary = "";
								
				// The cast sits inside the try, so a test of another type is logged below and no
				// rows are added, but the upload still runs.
				ArrayList dd_alToParse = ((NSsslVpnTest)  test).dd_nonHttpDenied; 
						
				// A null list adds no rows and an empty one skips the loop; in both cases the
				// upload below still runs.
				if(dd_alToParse != null && dd_alToParse.size() >= 0) {
										
					/* Loop through all the elements in the ArrayList
					 */
					for(i = 0; i < dd_alToParse.size(); i++) {
				 
						String temp_DD_result = "",user="" ,clientIp="", natIp="", vserver="", source="",
						destination="",total_bytes_send="",total_bytes_recv="", denied_policy="" ,groups="" ;
					 
						// A non-String element throws ClassCastException; the outer catch logs it
						// and the loop stops at that entry, after earlier entries have already
						// gone to addLine.
						temp_DD_result = (String) dd_alToParse.get(i);
													 
						if (temp_DD_result.indexOf("User") > -1 ) {
							String userinfo = temp_DD_result.substring(temp_DD_result.indexOf("User"));
							user =  userinfo.substring(userinfo.indexOf("User")+4 , userinfo.indexOf(" -"));
							// Cuts after the first " -" of the remaining text, so every later field
							// is searched only in what follows.
							temp_DD_result = userinfo.substring(userinfo.indexOf(" -") + 2);
						}
						
						if (temp_DD_result.indexOf("Client_ip") > -1 ) {
							clientIp = temp_DD_result.substring(temp_DD_result.indexOf("Client_ip")+9 , temp_DD_result.indexOf(" -"));
							// This cut drops everything through the first "-" character, not " -",
							// so the next search starts just after that hyphen.
							temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
						}
						
						if (temp_DD_result.indexOf("Nat_ip") > -1 ) {
							natIp = temp_DD_result.substring(temp_DD_result.indexOf("Nat_ip")+6 , temp_DD_result.indexOf(" -"));
							temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
						}
						
						if (temp_DD_result.indexOf("Vserver") > -1 ) {
							vserver = temp_DD_result.substring(temp_DD_result.indexOf("Vserver")+7 , temp_DD_result.indexOf(" -"));
							temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
						}
						
						if (temp_DD_result.indexOf("Source") > -1 ) {
							source = temp_DD_result.substring(temp_DD_result.indexOf("Source")+6 , temp_DD_result.indexOf(" -"));
							temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
					
						}
						
						if (temp_DD_result.indexOf("Destination") > -1 ) {
							destination = temp_DD_result.substring(temp_DD_result.indexOf("Destination")+11 , temp_DD_result.indexOf(" -"));
							temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
							
						}
						
						if (temp_DD_result.indexOf("Total_bytes_send") > -1 ) {
							total_bytes_send = temp_DD_result.substring(temp_DD_result.indexOf("Total_bytes_send")+16 , temp_DD_result.indexOf(" -"));
							temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
							
						}						
						
						if (temp_DD_result.indexOf("Total_bytes_recv") > -1 ) {
							total_bytes_recv = temp_DD_result.substring(temp_DD_result.indexOf("Total_bytes_recv")+16 , temp_DD_result.indexOf(" -"));
							temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
							
						}					
						
						if (temp_DD_result.indexOf("Denied_by_policy") > -1 ) {
							denied_policy = temp_DD_result.substring(temp_DD_result.indexOf("Denied_by_policy")+16 , temp_DD_result.indexOf(" -"));
							temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
							// Double quotes are stripped after extraction, so the policy column
							// holds the bare name.
							denied_policy =replace(denied_policy,"\"","");
						}	
						
						// Group(s) is read as the last label: it takes everything after the
						// keyword to the end of the text, so it needs no " -" after it.
						if (temp_DD_result.indexOf("Group(s)") > -1 ) {
							groups = temp_DD_result.substring(temp_DD_result.indexOf("Group(s)")+8 , temp_DD_result.length());
							groups = replace(groups,"\"","");
						}
					   
					   // All four methods emit 14 columns with user in column 1 and vserver in
					   // column 4; for this kind of entry the last four are always "-".
					   partialSummary =    user + fieldSep + clientIp+ fieldSep + natIp+ fieldSep + vserver+ fieldSep + source +
						fieldSep + destination + fieldSep + total_bytes_send + fieldSep + total_bytes_recv +
						fieldSep + denied_policy + fieldSep + groups + fieldSep + "-" + fieldSep + "-" + fieldSep+
						"-" + fieldSep + "-";
			  
					addLine(partialSummary); 
				   
				}				
			}
		
		}catch(Exception e) {
			// Only parsing and row building are covered here; the upload below has its own try.
			logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}
					
		try{
			// Runs whatever happened above, including when no rows were added.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, 
					    msmtTime, state);
		}
		catch(Exception e) {
			// Only a fixed message is logged here, not the exception's details.
			logToErrorFile("Error", "Exception while uploading NSsslVpnTest_DD Test");
		}				
		
	}
	
	/**
	 * Rows for dd_httpDenied use the same scheme with labels User, Vserver, Total_bytes_send,
	 * Remote_host, Denied_url, Denied_by_policy and Group(s). Remote host and denied URL fill
	 * columns 13 and 14. The client and NAT IP, source, destination, bytes received and the two
	 * expression columns are "-".
	 */
	public void http_access_denied_dd (String methodName, String measureName, String targetHost, String reportingName,
				   String portNo, String siteName, String info, String msmtHost, String msmtTime,
				   String state, EgTest test) {
						
				try {
					int i=0;
					
					String partialSummary = "";
									
					ArrayList dd_alToParse = ((NSsslVpnTest)  test).dd_httpDenied; 
							
					if(dd_alToParse != null && dd_alToParse.size() >= 0) {
											
						/* Loop through all the elements in the ArrayList
						 */
						for(i = 0; i < dd_alToParse.size(); i++) {
					 
							String temp_DD_result = "",user="" ,vserver="", total_bytes_send="", denied_policy="",
							groups="" , remote_host="", denied_url="";
						 
							temp_DD_result = (String) dd_alToParse.get(i);
														 
							if (temp_DD_result.indexOf("User") > -1 ) {
								String userinfo = temp_DD_result.substring(temp_DD_result.indexOf("User"));
								user =  userinfo.substring(userinfo.indexOf("User")+4 , userinfo.indexOf(" -"));
								temp_DD_result = userinfo.substring(userinfo.indexOf(" -") + 2);
							}						
							
							if (temp_DD_result.indexOf("Vserver") > -1 ) {
								vserver = temp_DD_result.substring(temp_DD_result.indexOf("Vserver")+7 , temp_DD_result.indexOf(" -"));
								temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
								
							}	
							if (temp_DD_result.indexOf("Total_bytes_send") > -1 ) {
								total_bytes_send = temp_DD_result.substring(temp_DD_result.indexOf("Total_bytes_send")+16 , temp_DD_result.indexOf(" -"));
								temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
								
							}						
							
							if (temp_DD_result.indexOf("Remote_host") > -1 ) {
								remote_host = temp_DD_result.substring(temp_DD_result.indexOf("Remote_host")+11 , temp_DD_result.indexOf(" -"));
								temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
								
							}	
							
							if (temp_DD_result.indexOf("Denied_url") > -1 ) {
								denied_url = temp_DD_result.substring(temp_DD_result.indexOf("Denied_url")+10 , temp_DD_result.indexOf(" -"));
								// Unlike the other labels, the text is cut after " -" rather than
								// after the first "-", so hyphens inside the URL itself do not
								// decide where the remaining text starts.
								temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf(" -") + 2);
								
							}					
							
							if (temp_DD_result.indexOf("Denied_by_policy") > -1 ) {
								denied_policy = temp_DD_result.substring(temp_DD_result.indexOf("Denied_by_policy")+16 , temp_DD_result.indexOf(" -"));
								temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
								denied_policy =replace(denied_policy,"\"","");
							}	
							
							if (temp_DD_result.indexOf("Group(s)") > -1 ) {
								groups = temp_DD_result.substring(temp_DD_result.indexOf("Group(s)")+8 , temp_DD_result.length());
								groups = replace(groups,"\"","");
							}
						   
						   // Bytes sent stays in column 7 and policy and groups in columns 9 and
						   // 10, lining up with the non-HTTP rows.
						   partialSummary =    user + fieldSep + "-"+ fieldSep + "-"+ fieldSep + vserver+ fieldSep + "-" +
							fieldSep + "-" + fieldSep + total_bytes_send + fieldSep + "-" + fieldSep + denied_policy +
							fieldSep + groups + fieldSep + "-" + fieldSep + "-" + fieldSep+
							remote_host + fieldSep + denied_url;
				  
						addLine(partialSummary); 
					   
					}				
				}
			
			}catch(Exception e) {
				logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
			}
			
			try{
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, 
						    msmtTime, state);
			}
			catch(Exception e) {
				logToErrorFile("Error", "Exception while uploading NSsslVpnTest_DD Test");
			}					
			
		}
/**
 * Rows for dd_clientSecSslvpnFails hold the user, the ClientIP value in column 2, vserver in
 * column 4 and the client security expression in column 11; every other column is "-". Unlike
 * policy and groups, the expression keeps any double quotes.
 */
public void cs_check_sslvpn_fails_dd(String methodName, String measureName, String targetHost, String reportingName,
		   String portNo, String siteName, String info, String msmtHost, String msmtTime,
		   String state, EgTest test) {
		
		try {
		int i=0;
		
		String partialSummary = "";
		ArrayList dd_alToParse = ((NSsslVpnTest)  test).dd_clientSecSslvpnFails; 
		if(dd_alToParse != null && dd_alToParse.size() >= 0) {
	
		for(i = 0; i < dd_alToParse.size(); i++) {
	
		String temp_DD_result = "",user="" ,vserver="", ip_addr="", client_sec_exp="";
		temp_DD_result = (String) dd_alToParse.get(i);
		
		if (temp_DD_result.indexOf("User") > -1 ) {
		String userinfo = temp_DD_result.substring(temp_DD_result.indexOf("User"));
		user =  userinfo.substring(userinfo.indexOf("User")+4 , userinfo.indexOf(" -"));
		temp_DD_result = userinfo.substring(userinfo.indexOf(" -") + 2);
		}

		if (temp_DD_result.indexOf("ClientIP") > -1 ) {
		// The keyword here is "ClientIP", 8 letters, not the "Client_ip" used for non-HTTP
		// entries.
		ip_addr = temp_DD_result.substring(temp_DD_result.indexOf("ClientIP")+8 , temp_DD_result.indexOf(" -"));
		temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);

		}

		if (temp_DD_result.indexOf("Vserver") > -1 ) {
		vserver = temp_DD_result.substring(temp_DD_result.indexOf("Vserver")+7 , temp_DD_result.indexOf(" -"));
		temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);

		}

		if (temp_DD_result.indexOf("Client_security_expression") > -1 ) {
		// The 26-letter keyword is skipped and the rest of the text is taken, so this label must
		// come last.
		client_sec_exp = temp_DD_result.substring(temp_DD_result.indexOf("Client_security_expression")+26 , temp_DD_result.length());
		}

		partialSummary = user + fieldSep + ip_addr + fieldSep + "-" + fieldSep + vserver + fieldSep +
	      "-" + fieldSep + "-" + fieldSep+ "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"+
	      fieldSep + client_sec_exp + fieldSep + "-" + fieldSep + "-" + fieldSep + "-";
		  
		addLine(partialSummary);
	
		}
		}
	
		}catch(Exception e) {
		logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}
	
		try{
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
		     			msmtTime, state);
		}
		catch(Exception e) {
		logToErrorFile("Error", "Exception while uploading NSsslVpnTest_DD Test");
		}
		
	}

	/**
	 * Rows for dd_clientSecExprFalse store the ClientIP value in sslvpn_type, which lands in
	 * column 2. Vserver goes in column 4, the expression in column 11 and what it evaluated to in
	 * column 12. Here the expression stops at the next " -", and "evaluatedto" is the last label.
	 */
	public void cs_expr_eval_fails_dd(String methodName, String measureName, String targetHost, String reportingName,
		   String portNo, String siteName, String info, String msmtHost, String msmtTime,
		   String state, EgTest test) {
		
		try {
		int i=0;
		
		String partialSummary = "";
		ArrayList dd_alToParse = ((NSsslVpnTest)  test).dd_clientSecExprFalse; 
		if(dd_alToParse != null && dd_alToParse.size() >= 0) {
	
		for(i = 0; i < dd_alToParse.size(); i++) {
	
		String temp_DD_result = "",user="" ,vserver="", sslvpn_type="", client_sec_exp_res="",
		client_sec_exp="";
		temp_DD_result = (String) dd_alToParse.get(i);
		
		if (temp_DD_result.indexOf("User") > -1 ) {
		String userinfo = temp_DD_result.substring(temp_DD_result.indexOf("User"));
		user =  userinfo.substring(userinfo.indexOf("User")+4 , userinfo.indexOf(" -"));
		temp_DD_result = userinfo.substring(userinfo.indexOf(" -") + 2);
		}

		if (temp_DD_result.indexOf("ClientIP") > -1 ) {
		sslvpn_type = temp_DD_result.substring(temp_DD_result.indexOf("ClientIP")+8 , temp_DD_result.indexOf(" -"));
		temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);

		}

		if (temp_DD_result.indexOf("Vserver") > -1 ) {
		vserver = temp_DD_result.substring(temp_DD_result.indexOf("Vserver")+7 , temp_DD_result.indexOf(" -"));
		temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);

		}

		if (temp_DD_result.indexOf("Clientsecurityexpression") > -1 ) {
		client_sec_exp = temp_DD_result.substring(temp_DD_result.indexOf("Clientsecurityexpression")+24 , temp_DD_result.indexOf(" -"));
		temp_DD_result = temp_DD_result.substring(temp_DD_result.indexOf("-") + 1);
		}

		// Example: remaining text " Clientsecurityexpression X - evaluatedto FALSE" gives
		// client_sec_exp " X", then " evaluatedto FALSE" and a result of " FALSE".
		if (temp_DD_result.indexOf("evaluatedto") > -1 ) {
		client_sec_exp_res = temp_DD_result.substring(temp_DD_result.indexOf("evaluatedto")+11 , temp_DD_result.length());
		}

		partialSummary = user + fieldSep + sslvpn_type + fieldSep + "-" + fieldSep + vserver + fieldSep +
	      "-" + fieldSep + "-" + fieldSep+ "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"+
	      fieldSep + client_sec_exp + fieldSep + client_sec_exp_res + fieldSep + "-" + fieldSep + "-";
		  
		addLine(partialSummary);
	
		}
		}
	
		}catch(Exception e) {
		logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
		}
	
		try{
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
		     			msmtTime, state);
		}
		catch(Exception e) {
		logToErrorFile("Error", "Exception while uploading NSsslVpnTest_DD Test");
		}					
		
	}	
	/**
	 * Replaces every occurrence of strToReplace by scanning left to right. Each pass appends the
	 * text before the match plus newStr, then continues after the match. For the text "pol1" with
	 * its two quote marks, a double quote and "": the quote at 0 appends "", leaving pol1"; the
	 * quote at 4 appends pol1, leaving "", so pol1 is returned.
	 */
	private String replace(String strSource, String strToReplace, String newStr)
	{
		StringBuffer strBuffer = new StringBuffer();		
		while(strSource.indexOf(strToReplace) > -1)
		{
			int index = strSource.indexOf(strToReplace);
			strBuffer.append(strSource.substring(0,index) + newStr);			
			int len = strToReplace.length();
			strSource = strSource.substring(index+len, strSource.length());
		}
		
		if(strSource.length()>0) strBuffer.append(strSource);
		return(strBuffer.toString());
	}
}
