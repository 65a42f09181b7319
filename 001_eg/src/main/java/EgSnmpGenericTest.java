import com.eg.snmpgetsubtree;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Base for SNMP tests: parses connection settings from the test arguments, walks an OID subtree
 * and splits each returned row into lhs (instance) and rhs (value) arrays for computeMeasures.
 */
public abstract class EgSnmpGenericTest extends GenericTest {

    public String community = "public";

    /**
     * The command used to walk the SNMP subtree.
     */
    public String snmpWalkCmd = "snmpgetsubtree";

    /**
     * stores OS type.
     */
    private boolean isWindowsOS = false;

    /** All LHS */
    public String[] lhs;

    /** All RHS */
    public String[] rhs;

    public boolean isSnmpV2 = false;

    private EgUtilities egutil = EgUtilities.createInstance();

    private int timeOut = 10;

    //Variables getting as argument
    public String snmpPortNo = "161";
    public String username = null;
    public String authPass = null;
    public String authType = null;
    public String snmpVersion = "v1";
    public String encryptType = null;
    public String encryptPass = null;
    public String transportLayer = "udp";
    public String managementCardIp = null;
    public String primaryControllerIP = null;
    public String secondaryControllerIP= null;
    public boolean isEncryptionEnabled = false;
    public String str_Context = "";
    public String mibName;

    /**
     * The constructor would called the GenericTest constructor passing
     * arguments from the test to call
     */
    public EgSnmpGenericTest(String[] args) {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpversion");

	    if(snmpVersion == null) snmpVersion = "v1";
	    // Any version other than v1, v2 or none is treated as SNMPv3, so a value such as "v3"
	    // reads user and auth settings instead of a community.
	    if (!snmpVersion.equalsIgnoreCase("v1") && !snmpVersion.equalsIgnoreCase("v2") && !snmpVersion.equalsIgnoreCase("none")) {
	        //SNMPv3
		    username = getValueForParam("username");
	        String plaintextAuthPass = getValueForParam("authpass");
	        if (plaintextAuthPass != null) authPass = EgCrypt.decrypt(plaintextAuthPass);
	        authType = getValueForParam("authtype");
		    String encryptParam = getValueForParam("encryptflag");
		    // Only the text "true" in any case enables encryption; anything else, including "yes",
		    // leaves it off.
		    if(encryptParam != null) isEncryptionEnabled = new Boolean(encryptParam).booleanValue();
		    if(isEncryptionEnabled){
				encryptType = getValueForParam("encrypttype");

				String plaintextEncPass = getValueForParam("encryptpassword");
				if(plaintextEncPass != null)encryptPass = EgCrypt.decrypt(plaintextEncPass);
				// With encryption on and no type given, des is used and the encryption password is
				// left as it came, possibly null.
				if(encryptType == null){
					encryptType = "des";
				} else {
				    if(encryptPass == null){
						encryptPass = "none";
				    }
				}
			}
		    // Auth defaults chain: no username gives "none" and skips the rest; a username without
		    // password gives password "none"; md5 is filled in only when both are present.
		    if(username == null){
			    username = "none";
	        } else {
			    if(authPass == null){
				    authPass = "none";
			  	} else {
				    if(authType == null){
 						authType = "md5";
			        }
			    }
			}
		} else {
			/**
	            The community name needs to be set depending on the servers SNMP
	            configuration
			 */
		    community = getValueForParam("snmpCommunity");
		    if(community == null){
				community = "none";
			}
	    }

        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
            //OS is windows
            isWindowsOS = true;
        }
        // When no port is given, 161 is used; the settings below are read either way.
        if (snmpPortNo == null || snmpPortNo.equals("")) {
	        snmpPortNo = "161";
        }
        {
            if (community == null || community.equals("")){
	            community = "none";
            }

            try {
                // Parsed only to validate; a non-numeric port falls back to 161 and the text is
                // still passed as a string.
                Integer.parseInt(snmpPortNo);
            } catch (NumberFormatException e) {
                snmpPortNo = "161";
                e.printStackTrace();
            }

            String timeoutstr = getValueForParam("timeout");
            // A timeout parameter that fails to parse keeps 10 seconds, and then the SNMPTIMEOUT
            // property is not consulted.
            timeOut = 10;  //default value in seconds

            if (timeoutstr != null) {
                //get the timeout value which would return after those many seconds.
                try {
                    timeOut = Integer.parseInt(timeoutstr);
                } catch (Exception e) {
                    //default value is kept
                }
            } else {
                //fall back to the SNMPTIMEOUT system property
                String sysProp = System.getProperty("SNMPTIMEOUT");
                int timeoutInt = timeOut;

                if (sysProp != null) {
                    //get the timeout value which would return after those many seconds.
                    try {
                        timeoutInt = Integer.parseInt(sysProp);
                    } catch (Exception e) {
                        //default value is kept
                    }
                }
                timeOut = timeoutInt;
            }

            String str_dataTCP = getValueForParam("data_over_tcp");

            if( (str_dataTCP!=null) && (str_dataTCP.trim().equalsIgnoreCase("true") || str_dataTCP.trim().equalsIgnoreCase("yes"))){
				transportLayer = "tcp";
            }else{
		        transportLayer = "udp"; //default.
            }

            managementCardIp = getValueForParam("management_card_ip");
            if( (managementCardIp != null)){
				// The management card address replaces targetHost, and a primary controller
				// address set below replaces it again, so the primary controller wins when both
				// are given.
				targetHost = managementCardIp;
			}

			//Active - passive configuration [primary and secondary controller]
			primaryControllerIP = getValueForParam("primary_controller_ip");
            if( (primaryControllerIP != null)){
				targetHost = primaryControllerIP;
			}

			secondaryControllerIP = getValueForParam("secondary_controller_ip");

            str_Context = getValueForParam("context");
            // An empty or "none" context becomes the empty string; the v3 failure message later
            // prints it as "" so the command line stays readable.
            if((str_Context==null) || str_Context.length()==0 || str_Context.equalsIgnoreCase("none")){
				str_Context = "";
            }

            // set the timeout value.
            egutil.setTimeout(timeOut);
        }
    }

    /**
     * Runs snmpgetsubtree for the given OID against the target host
     */
    public boolean runSnmpCmdForOid(String mibName) {
        return runSnmpCmdForOid(mibName,targetHost);
    }

    /**
     * Returns true only when at least one row for mibName was parsed into lhs/rhs; on a walk with
     * no rows it builds errorMsg and returns false.
     */
    public boolean runSnmpCmdForOid(String mibName,String agentHost) {
        if (mibName == null) {
            // mib name cannot be null
            return false;
        }
        if (toEnd) {
            return false;
        }
        startTime = System.currentTimeMillis();


        // A scalar OID such as 1.3.6.1.2.1.1.3.0 is walked as 1.3.6.1.2.1.1.3.
        if (mibName.endsWith(".0")) {
            //Remove the .0 at the end
            mibName = mibName.substring(0,mibName.lastIndexOf(".0"));
        }

        // isSnmpV2 overrides the configured version permanently, since snmpVersion is a field.
        if(isSnmpV2){
            snmpVersion = "v2";
        }

        //define the arguments
        String [] args = null;
        String sppartNo = "";
        // The index positions of each layout matter: the retry below rewrites the OID slot (8, 14
        // or 18) and the error message rewrites context and password slots (12, 16, 20).
        if(!(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2") || snmpVersion.equalsIgnoreCase("none"))){
		    if(isEncryptionEnabled){
				args = new String[22];
				args[0] = "-o";
				args[1] = "-w";
				args[2] = "2";
				args[3] = "-v";
				args[4] = "3";
				args[5] = "-p";
				args[6] = sppartNo +snmpPortNo;
				args[7] = "-u";
				args[8] = username;
				args[9] = "-a";
				args[10] = authType;
				args[11] = "-A";
				args[12] = authPass;
				args[13] = "-x";
				args[14] = encryptType;
				args[15] = "-X";
				args[16] = encryptPass;
				args[17] = agentHost;
				args[18] = mibName;
				args[19] = "-n";
				args[20] = str_Context;
				args[21] = transportLayer;
	        } else {
			
			    args = new String[18];
				args[0] = "-o";
				args[1] = "-w";
				args[2] = "2";
				args[3] = "-v";
				args[4] = "3";
				args[5] = "-p";
				args[6] = sppartNo +snmpPortNo;
				args[7] = "-u";
				args[8] = username;
				args[9] = "-a";
				args[10] = authType;
				args[11] = "-A";
				args[12] = authPass;
				args[13] = agentHost;
				args[14] = mibName;
				args[15] = "-n";
				args[16] = str_Context;
				args[17] = transportLayer;
	        }
        } else{
		    //SNMPv1 || SNMPv2
		    args = new String[10];
	        args[0] = "-p";
			args[1] = sppartNo +snmpPortNo;
			args[2] = "-c";
			args[3] = community;
			args[4] = "-o";
			args[5] = "-v";
			if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("none")){
				args[6] = "1";
	        } else {
		        //SNMPv2
			    args[6] = "2";
	        }
		    args[7] = agentHost;
		    args[8] = mibName;
			args[9] = transportLayer;
	    }

        ArrayList subTree;
		subTree = new snmpgetsubtree(args,timeOut).getSubTree();

        boolean tryGetbulk=true;

        // An empty walk retries one level up, e.g. 1.3.6.1.2.1.25 becomes 1.3.6.1.2.1, keeping
        // only rows where some "="-separated token equals mibName exactly.
        if (subTree.size() != 0) {
            tryGetbulk = false;
        }
        //check whether this host supports getbulk
        if (tryGetbulk) {
            //Now remove the last leaf and check
            //if this machine supports getbulk or not
            String checkOid = mibName;
            // lastIndexOf returns -1 for an OID without a dot, which makes this substring throw.
            String mibRoot = checkOid.substring(0,checkOid.lastIndexOf("."));

            if(isSnmpV2){
                snmpVersion = "v2";
            }
	    if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2") || snmpVersion.equalsIgnoreCase("none")){
			args[8] = mibRoot;
		} else {
		    //SNMPv3
			if(isEncryptionEnabled){
				args[18] = mibRoot;
			} else {
			    args[14] = mibRoot;
			}
	    }

            ArrayList appnsTree;
			appnsTree = new snmpgetsubtree(args,timeOut).getSubTree();
            String subTreeName = "";

            if ( (appnsTree != null) && (appnsTree.size() > 0) ) {
                int appnsRows = appnsTree.size();
                for (int i=0;i< appnsRows;i++) {
                    subTreeName = (String) appnsTree.get(i);
                    StringTokenizer lineToken = new StringTokenizer(subTreeName,"=");
                    //this subtree row contains this mibname
                    while (lineToken.hasMoreTokens()) {
                        String lName = lineToken.nextToken();
                        if (lName.equalsIgnoreCase(mibName)) {
                            subTree.add(subTreeName);
                        }
                    }
                }
            }
        }

        //[InstanceName] = [InstanceValue]
        lhs = null;
        rhs = null;
        String value;
        String instanceValue;
        String instanceName;
        ArrayList rhsArray = new ArrayList();
        ArrayList lhsArray = new ArrayList();

        this.mibName = mibName;

        if (subTree != null && subTree.size() > 0) {

            int subTreeSize = subTree.size();

            int indexOfEqual = -1;

            for (int i=0;i< subTreeSize;i++) {

                value = (String) subTree.get(i);

                /*General Case
                 * [InstanceName] = [InstanceValue]
                 * [HostName][MibName] [InstanceNumber] [SnmpData]
                 */

                //Trim the value
                value = value.trim();

                //Ignore if the line does not contain the mibName
                if (!value.startsWith(mibName)) {
                    continue;
                }
                //Check for the "="
                indexOfEqual = value.indexOf('=');
                if (indexOfEqual < 0) {
                    continue;
                } else {
                    instanceName = value.substring(0, indexOfEqual);
                    instanceValue = value.substring(indexOfEqual + 1);
                    //Now remove mibname from Instance name
                    //[InstanceName] = mibName.Instance
                    instanceName = replace(instanceName, mibName, "");

                    //drop the separator left in front of the instance
                    if( (instanceName != null) && (instanceName.length() > 0) ){
                        // Drops the first remaining character, e.g. ".3 " from
                        // "1.3.6.1.2.1.2.2.1.2.3 " becomes "3 ".
                        instanceName = new String(instanceName.substring(1));
                    }

                    /* A quoted value may contain spaces and span several rows,
                     * so check whether the instanceValue starts with "
                     */
                    if (instanceValue.startsWith("\"")) {
                        //Now get the exact index of " from instance value
                        /*
                         * e.g. " fee fee fee " ...
                         */
                        //start again from the value.lastIndexOf("\"")
                        int lastIndexOfApostrophe = instanceValue.lastIndexOf("\"");

                        // A quote at index 0 counts as not closed, so rows are appended with a
                        // space until a later quote appears or the list ends; i advances past the
                        // joined rows.
                        while (lastIndexOfApostrophe <= 0) {
                            //Get string for the next row
                            i++;
                            if (i >= subTreeSize) {
                                break;
                            }
                            String nextString = (String) subTree.get(i);
                            if (nextString == null) {
                                break;
                            }

                            instanceValue = instanceValue + " " + nextString;
                            lastIndexOfApostrophe = instanceValue.lastIndexOf("\"");
                        }
                        //drop the surrounding quotes
                        instanceValue = new String(lastIndexOfApostrophe > 0 ? instanceValue.substring(1,lastIndexOfApostrophe) : instanceValue.substring(1));
                    }
                    rhsArray.add(instanceValue);
                    lhsArray.add(instanceName);
                }

            }
            Object tmpObj[] = rhsArray.toArray();
            rhs = new String[tmpObj.length];

            for (int i=0;i<tmpObj.length;i++) {
                rhs[i] = tmpObj[i].toString();
            }
            tmpObj = lhsArray.toArray();
            lhs = new String[tmpObj.length];
            for (int i=0;i<tmpObj.length;i++) {
                lhs[i] = tmpObj[i].toString();
            }

            // Rows may all be filtered out, so a non-empty walk can still return false without
            // setting errorMsg.
            if (lhs.length > 0) {
                return true;
            }
            else{
                return false;
            }
        }
        StringBuffer sb = new StringBuffer("java com/eg/snmpgetsubtree");
        for (int i=0;i<args.length;i++){
            sb.append(" ");
            // Only the exact text "v3" takes this branch; other v3 spellings print the raw
            // arguments.
            if(snmpVersion.equalsIgnoreCase("v3")){
				//for handling ""
				if((str_Context !=null) && str_Context.trim().length() == 0){
				    // Replaces the empty context in args itself, so args is altered for display
				    // only after the walk has run.
				    if(!isEncryptionEnabled && i == 16){
						args[i] = "\"\"";
	                }
					if((isEncryptionEnabled) && i == 20){
				        args[i] = "\"\"";
	                }
				}
				if((authPass != null) && authPass.trim().length() == 0 && i == 12){
				    args[i] = "\" \"";
	            }
			    //Encrypted authentication password
			    if((authPass != null) && authPass.trim().length() > 0 && i == 12){
				    // Passwords are shown re-encrypted rather than as decrypted text; a blank one
				    // is printed as a quoted space.
				    args[i] = EgCrypt.encrypt(args[i]);
	            }
			    if(isEncryptionEnabled){
				    //Encryption password
					if((encryptPass != null) && encryptPass.trim().length() == 0 && i == 16){
				        args[i] = "\" \"";
	                }
					if((encryptPass != null) && encryptPass.trim().length() > 0 && i == 16){
						args[i] = EgCrypt.encrypt(args[i]);
	                }
				}
	        }
	        sb.append(args[i]);
	    }
        errorMsg = new String("Failed to run "+sb+" for "+reportingName+" with community "+community+" and MIB="+this.mibName);
        System.out.println("From EgSnmpGenericTest :"+errorMsg);

        return false;
    }

    /**
     * The method to replace all occurrences of the subStr by newStr
     */
    public String replace(String str, String subStr, String newStr) {
        int index = -1;

        // Loops until no match remains; an empty subStr never stops, and a newStr containing
        // subStr keeps growing.
        do {
            index = str.indexOf(subStr);
            if (index != -1) {
                String oldStr = str.substring(0, index);

                str = oldStr+ newStr + str.substring(index + subStr.length());
            }
        } while (index != -1);

        return str;
    }

    /**
     * Computation of measures logic to be implemented by the test inheriting this
     * class
     */
    public abstract void computeMeasures(Hashtable measureHash);
}
