/*
 * Runs the net-snmp snmpwalk tool as an external command and splits its output into parallel
 * arrays of OID suffixes and values, for subclasses that compute measures. The constructor reads
 * the SNMP settings from the test parameters once, fills in defaults and builds the timeout part
 * of the command prefix. runSnmpCmdForOid then builds a command line for the chosen SNMP version,
 * runs it through EgUtilities and parses each returned line into lhs and rhs. Every walk
 * overwrites those arrays and mibName, so callers must read them after one walk and before the
 * next.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class EgSnmpGenericTestNew extends GenericTest
{   
	
	public String community = "public";
	public String snmpWalkCmd = "snmpwalk";
	private boolean isWindowsOS = false;
	/**
	 * Parallel arrays from the last walk: lhs[i] is the OID suffix below mibName and rhs[i] is its
	 * value. Both are null while a walk runs, and they stay null if the walk fails before parsing.
	 */
	public String[] lhs,rhs;
	private EgUtilities egutil = EgUtilities.createInstance();
	public String snmpPortNo = "161";
	/**
	 * The MIB or OID walked last. The parser keeps only output lines that start with it.
	 */
	public String mibName;
	public String username = null;
	public String authPass = null;
	public String authType = null;
	public String snmpVersion = "v1";
	public String encryptType = null;
    public String encryptPass = null;
    public String transportLayer = "udp";    
    public boolean isEncryptionEnabled = false;
    /**
     * The SNMPv3 context passed to -n. The constructor never leaves it empty.
     */
    public String str_Context = "";
	
	
	public EgSnmpGenericTestNew (String[] params)
	{
		super(params);
        snmpPortNo = getValueForParam("snmpPort");
        community = getValueForParam("snmpCommunity");

        snmpVersion=getValueForParam("snmpversion");

        // Only null or none map to v1 here. A value such as v1 or v3 reaches the else branch,
        // which reads the v3 parameters, while snmpVersion keeps its raw value, and the walk
        // methods choose the command from that value.
        if(snmpVersion==null||snmpVersion.equalsIgnoreCase("none")){
        	snmpVersion = "v1";
        }else if(snmpVersion.equalsIgnoreCase("v2")){
        	snmpVersion = "v2";
        }
        else{

			//code for v3 authentication params
	        username=getValueForParam("username");
	        String str_encryptPass = getValueForParam("authpass");
	        if(str_encryptPass != null){
	            authPass = EgCrypt.decrypt(str_encryptPass);
	        }
	        authType=getValueForParam("authtype");

	      //code for encryption params
            String str_Encryption = getValueForParam("encryptflag");

            if(str_Encryption != null){
            	// new Boolean(String) yields true only for the text true in any letter case, so
            	// any other value leaves encryption off.
            	isEncryptionEnabled = (new Boolean(str_Encryption)).booleanValue();
            }
            if(isEncryptionEnabled) {
                encryptType = getValueForParam("encrypttype");

                String str_encryptKey = getValueForParam("encryptpassword");
                if(str_encryptKey != null){
                    encryptPass = EgCrypt.decrypt(str_encryptKey);
                }
                // With no encrypttype the type defaults to des and encryptPass is left as read.
                // Only when a type is given does a missing password become none.
                if(encryptType==null){
                	encryptType = "des";
                }else{
                	if(encryptPass==null){
                        encryptPass = "none";
                    }
                }

            }

	        // A missing username becomes none and skips the auth defaults. Otherwise a missing
	        // authPass becomes none, and md5 is filled in only when both username and authPass are
	        // present.
	        if(username==null){
        		username = "none";
        	}
        	else{
        	    if(authPass==null){
        	    	authPass = "none";
        	    }else{
        	    	if(authType == null){
        	    		authType = "md5";
        	    	}
        	    }
        	}
		}

        // Set for any os.name that contains win in any letter case.
        if((System.getProperty("os.name").toLowerCase()).indexOf("win") >= 0)
		{
			isWindowsOS = true;
		}

		if(snmpPortNo == null || snmpPortNo.equals(""))
		{
			snmpPortNo = "161";
		}
		{
			if(community == null || community.equals(""))
			{
				community = "public";
			}
			try
			{
				// The port is parsed only to check it. A non-numeric port such as 16x falls back
				// to 161, and the string is kept rather than the int.
				Integer.parseInt(snmpPortNo);
			}
			catch(NumberFormatException nfex)
			{
				snmpPortNo = "161";
				nfex.printStackTrace();
			}

			// The timeout parameter wins. If it is present but is not an integer, the default of
			// 10 stays and SNMPTIMEOUT is not consulted. The system property is tried only when
			// the parameter is absent.
			String timeout = getValueForParam("timeout");
			int iTimeout = 10;
			if(timeout != null)
			{
				try
				{
					iTimeout = (Integer.parseInt(timeout));
				}
				catch(Exception ex)
				{
				}
			}
			else
			{
				String strTimeout = System.getProperty("SNMPTIMEOUT");
				if(strTimeout != null)
				{
					try{
					 iTimeout = (Integer.parseInt(strTimeout));
					} catch(Exception ex){}
				}
			}

	        str_Context=getValueForParam("context");
	        if(str_Context==null||(str_Context.length()==0)||(str_Context.equalsIgnoreCase("none"))){
	        	// Two literal quote characters, so that -n is always followed by its own token on
	        	// the command line and the host name is not read as the context.
	        	str_Context = "\"\"";
	        }
	        
			// This is appended once per instance. For example, timeout 30 gives "snmpwalk -t 30 ",
			// and the same value is handed to EgUtilities.
			snmpWalkCmd += " -t " + iTimeout + " ";
			egutil.setTimeout(iTimeout);
		}
	}

	/**
	 * Runs a specific SNMP WALK using the MIB name specified and retrieves
	 * the left and right hand side of the output. 
	 * <p>
	 * If the left and/or the right hand side have anything that needs
	 * modification, can be done so after calling this method
	 * @param mibName
	 */
	public boolean runSnmpCmdForOid(String mibName)
	{
		// Returns false without running anything when no MIB is given or toEnd is set.
		if(mibName == null||toEnd)
		{
			return false;
		}
		startTime = System.currentTimeMillis();;
		int count = 0;
        // Cleared first so that a failed walk leaves no stale rows from the previous MIB.
        lhs = null;
		rhs = null;

        ArrayList listRhs = new ArrayList();
		ArrayList listLhs = new ArrayList();
        String snmpCommand;
		// Example for v2 with defaults: binDir + "snmpwalk -t 10  -p 161 -O nfq -v 2c host public
		// OID". The -O nfq options print a numeric OID, then a space, then the value, and the
		// parser below relies on that layout.
		if(snmpVersion.equalsIgnoreCase("v1")){
			snmpCommand = new String(snmpWalkCmd + " -p " + snmpPortNo + " -O nfq " + targetHost + " " + community + " " + mibName);
			snmpCommand = EgInstallInfo.getBinDir() + snmpCommand;
		}else if(snmpVersion.equalsIgnoreCase("v2")){
			snmpCommand = new String(snmpWalkCmd + " -p " + snmpPortNo + " -O nfq -v 2c " + targetHost + " " + community + " " + mibName);
			snmpCommand = EgInstallInfo.getBinDir() + snmpCommand;
		}else{
			if(!isEncryptionEnabled) {
				//code for v3 authentication command.
				snmpCommand = new String(snmpWalkCmd + " -p " + snmpPortNo + " -v 3 -O nfq -u "+username+" -a "+authType+" -l authNoPriv -A "+authPass + " -n " + str_Context + " " + targetHost + " " + mibName);
				snmpCommand = EgInstallInfo.getBinDir() + snmpCommand;
			} else {
				snmpCommand = new String(snmpWalkCmd + " -p " + snmpPortNo + " -v 3 -O nfq -u "+username+" -a "+authType+" -l authNoPriv -A "+authPass+" -x "+encryptType+" -X "+encryptPass + " -n " + str_Context + " " + targetHost + " " + mibName);
				snmpCommand = EgInstallInfo.getBinDir() + snmpCommand;
			}

		}

		this.mibName = mibName;


		// Element 0 of the result holds the output lines parsed below. A null result or a list
		// with fewer than two elements counts as a failure to run.
		ArrayList outputList = egutil.getExecOutputLines(snmpCommand);

        if(outputList == null || outputList.size() < 2){

            if(snmpVersion.equalsIgnoreCase("v1")||snmpVersion.equalsIgnoreCase("v2")){
	            errorMsg = new String("Failed to run " + snmpCommand + " for " +reportingName + " with community " + community + " and MIB="
		                    + this.mibName);
            }else{
            	// the v3 command line carries the passwords, so only the tool is named
            	errorMsg = new String("Failed to run " + snmpWalkCmd + " for " + reportingName + " and MIB="
		                    + this.mibName);
            }
			System.out.println("From EgSnmpTest :"+errorMsg);
	        return false;
        }

        ArrayList execOut = (ArrayList) outputList.get(0);
		ArrayList tempRh = (ArrayList) outputList.get(1);
        // Unlike the failure above, empty output also calls updateAllResultSets before returning
        // false.
        if(execOut == null || execOut.size() <= 0)
		{
			if(snmpVersion.equalsIgnoreCase("v1")||snmpVersion.equalsIgnoreCase("v2")){
				errorMsg = new String("Failed to run " + snmpWalkCmd + " for " +reportingName + " with community " + community + " and MIB="
	                    + this.mibName);
            }else{
	        	errorMsg = new String("Failed to run " + snmpWalkCmd + " for " +reportingName + " and MIB="
	                    + this.mibName);
	        }
            System.out.println("From EgSnmpTest :"+errorMsg);
			updateAllResultSets();
			return false;
		}
		int sizeOfExecOut = execOut.size();
		for(int i = 0;i < sizeOfExecOut;i++)
		{
			String rhTemp = ((String)execOut.get(i)).trim();
			if(rhTemp.indexOf("No Such Object available") >= 0)
			{
				continue;
			}
			// Rows outside the walked subtree are dropped, and so is any line that does not begin
			// with the OID, such as error text.
			if(!rhTemp.startsWith(this.mibName))
			{
				continue;
			}
			br : {

				int indexOfSpace = rhTemp.indexOf(" ");
				if(indexOfSpace >= 0)
				{
					String lftSide = rhTemp.substring(0,indexOfSpace);
					String rhtSide = rhTemp.substring(indexOfSpace + 1);
					// replace removes every occurrence of mibName, then the leading dot is cut.
					// For example, mibName .1.3.6.1.2.1.2.2.1.2 and the row .1.3.6.1.2.1.2.2.1.2.3
					// "eth0" give lhs 3 and rhs eth0.
					lftSide = replace(lftSide,this.mibName,"");
					if(lftSide.length() > 0)
					{
						lftSide = new String(lftSide.substring(1));
					}
					if(rhtSide.startsWith("\""))
					{
						// a quoted value may continue over the following lines
						int lastIndexOfQuote = rhtSide.lastIndexOf("\"");
						// A last quote at index 0 means only the opening quote has been seen. The
						// following raw lines are then joined with spaces until a closing quote
						// appears, so "abc followed by def" gives abc def. Running out of lines or
						// reading null drops the row, and i is left past the lines already
						// consumed.
						while(lastIndexOfQuote <= 0)
						{
							if(++i >= sizeOfExecOut)
							{
								break br;
							}
							rhTemp = (String)execOut.get(i);
							if(rhTemp == null)
							{
								break br;
							}
							rhtSide = rhtSide + " " + rhTemp;
							lastIndexOfQuote = rhtSide.lastIndexOf("\"");
						}
						rhtSide = new String(rhtSide.substring(1,lastIndexOfQuote));
					}

					listRhs.add(rhtSide);
					listLhs.add(lftSide);
					count++;
				}
			}
		}
		// The values are copied into String arrays in list order, so lhs[i] and rhs[i] stay
		// paired. The method returns true only if at least one row was kept.
		Object rhsArray[] = listRhs.toArray();
		rhs = new String[rhsArray.length];

		for(int i = 0;i<rhsArray.length;i++){
			rhs[i] = rhsArray[i].toString();
		}
		Object lhsArray[] = listLhs.toArray();
		lhs = new String[lhsArray.length];
		for(int i = 0;i<lhsArray.length;i++){
			lhs[i] = lhsArray[i].toString();
		}
		if(lhs.length>0)
			return true;
		else
			return false;
	}

	/**
	 * Runs a specific SNMP WALK using the MIB name specified and the hostName specified and retrieves
	 * the left and right hand side of the output.
	 * <p>
	 * If the left and/or the right hand side have anything that needs
	 * modification, can be done so after calling this method
	 * @param mibName
	 * @param hostName
	 */
	public boolean runSnmpCmdForOid(String mibName,String hostName){


		// Follows the same build, run and parse sequence as the other overload, but walks hostName
		// instead of targetHost. It does not check toEnd or set startTime, and its failure text
		// names hostName.
		int count = 0;
        lhs = null;
		rhs = null;

        ArrayList listRhs = new ArrayList();
		ArrayList listLhs = new ArrayList();
        String snmpCommand;
		if(snmpVersion.equalsIgnoreCase("v1")){
			snmpCommand = new String(snmpWalkCmd + " -p " + snmpPortNo + " -O nfq " + hostName + " " + community + " " + mibName);
			snmpCommand = EgInstallInfo.getBinDir() + snmpCommand;
		}else if(snmpVersion.equalsIgnoreCase("v2")){
			snmpCommand = new String(snmpWalkCmd + " -p " + snmpPortNo + " -O nfq -v 2c " + hostName + " " + community + " " + mibName);
			snmpCommand = EgInstallInfo.getBinDir() + snmpCommand;
		}else{
			if(!isEncryptionEnabled) {
				//code for v3 authentication command.
				snmpCommand = new String(snmpWalkCmd + " -p " + snmpPortNo + " -v 3 -O nfq -u "+username+" -a "+authType+" -l authNoPriv -A "+authPass + " -n " + str_Context + " " + hostName + " "+ mibName);
				snmpCommand = EgInstallInfo.getBinDir() + snmpCommand;
			} else {
				snmpCommand = new String(snmpWalkCmd + " -p " + snmpPortNo + " -v 3 -O nfq -u "+username+" -a "+authType+" -l authNoPriv -A "+authPass+" -x "+encryptType+" -X "+encryptPass + " -n " + str_Context + " " + hostName + " " + mibName);
				snmpCommand = EgInstallInfo.getBinDir() + snmpCommand;
			}

		}

		this.mibName = mibName;


		ArrayList outputList = egutil.getExecOutputLines(snmpCommand);

        if(outputList == null || outputList.size() < 2){

            errorMsg = new String("Failed to run " + snmpWalkCmd + " for " + hostName + " with community " + community + " and MIB="
                    + this.mibName);

			System.out.println("From EgSnmpTest :"+errorMsg);
	        return false;
        }
        ArrayList execOut = (ArrayList) outputList.get(0);
		ArrayList tempRh = (ArrayList) outputList.get(1);
        // An empty result calls updateAllResultSets here as well. The earlier check, on a missing
        // or short list, only logs and returns.
        if(execOut == null || execOut.size() <= 0)
		{
			errorMsg = new String("Failed to run " + snmpWalkCmd + " for " + hostName + " with community " + community + " and MIB="
	                    + this.mibName);

            System.out.println("From EgSnmpTest :"+errorMsg);
			updateAllResultSets();
			return false;
		}
		int sizeOfExecOut = execOut.size();
		for(int i = 0;i < sizeOfExecOut;i++)
		{
			String rhTemp = ((String)execOut.get(i)).trim();
			if(rhTemp.indexOf("No Such Object available") >= 0)
			{
				continue;
			}
			if(!rhTemp.startsWith(this.mibName))
			{
				continue;
			}
			br : {

				int indexOfSpace = rhTemp.indexOf(" ");
				if(indexOfSpace >= 0)
				{
					String lftSide = rhTemp.substring(0,indexOfSpace);
					String rhtSide = rhTemp.substring(indexOfSpace + 1);
					lftSide = replace(lftSide,this.mibName,"");
					if(lftSide.length() > 0)
					{
						lftSide = new String(lftSide.substring(1));
					}
					if(rhtSide.startsWith("\""))
					{
						// a quoted value may continue over the following lines
						int lastIndexOfQuote = rhtSide.lastIndexOf("\"");
						while(lastIndexOfQuote <= 0)
						{
							if(++i >= sizeOfExecOut)
							{
								break br;
							}
							rhTemp = (String)execOut.get(i);
							if(rhTemp == null)
							{
								break br;
							}
							rhtSide = rhtSide + " " + rhTemp;
							lastIndexOfQuote = rhtSide.lastIndexOf("\"");
						}
						// Drops the opening quote and everything from the last quote on, keeping
						// only the text between them.
						rhtSide = new String(rhtSide.substring(1,lastIndexOfQuote));
					}

					listRhs.add(rhtSide);
					listLhs.add(lftSide);
					count++;
				}
			}
		}
		Object rhsArray[] = listRhs.toArray();
		rhs = new String[rhsArray.length];

		for(int i = 0;i<rhsArray.length;i++){
			rhs[i] = rhsArray[i].toString();
		}
		Object lhsArray[] = listLhs.toArray();
		lhs = new String[lhsArray.length];
		for(int i = 0;i<lhsArray.length;i++){
			lhs[i] = lhsArray[i].toString();
		}
		if(lhs.length>0)
			return true;
		else
			return false;
	}

	/**
	 * Replaces every occurrence of oldChars and searches again from the start after each
	 * substitution. For example, replace(".1.2.1.2.5", ".1.2", "") first gives .1.2.5 and then .5,
	 * so more than a leading prefix can be removed.
	 */
	public String replace(String str, String oldChars, String newChars)
	{
    	while(true)
    	{
    		int pos = str.indexOf(oldChars);
	        if(pos != -1)
	        {
    		    String lftSide = str.substring(0,pos);
    		    lftSide += newChars;
    		    str = lftSide + str.substring(pos + oldChars.length());
	        }
    	    if(pos == -1)
    		{
    	        break;
    		}
    	}
    	return str;
	}

	/**
	 * Computes the measures of this test.
	 *
	 * @param measures the measures to compute
	 */
	public abstract void computeMeasures(Hashtable measures);

}
