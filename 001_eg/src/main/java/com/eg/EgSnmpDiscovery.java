/*
 * Walks an SNMP subtree for one OID and splits each returned line into the OID suffix and its
 * value. runSnmpCmdForOid rereads the manager's eg_services.ini on every call, builds a v1/v2 or
 * v3 argument list from its MISC_ARGS settings, passes it with a timeout in seconds to
 * snmpgetsubtree, and fills the public parallel arrays lhs and rhs. Credential fields are
 * overwritten only when v3 settings are read, so they otherwise keep earlier values. The process
 * helpers at the end share the process and rd fields: executeProgram sets process, and cleanup
 * closes rd's readers and destroys process.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class EgSnmpDiscovery {
   
  private String      snmpWalkCmd     = "snmpgetsubtree";
    /**
     * lhs[i] is the OID suffix for value rhs[i]; both are null after a call whose walk returns
     * nothing.
     */
    public  String      lhs[];
    public  String      rhs[];
    public  BufferedReader rd[];
  /**
   * Used unchanged in every argument list.
   */
  private String		snmpPortNo		= "161";
  private Process     process;
  private String      errorMsg;
  public String transportLayer="";
  private IniFile  testIniFile   = null;
  String              iniFileName;
    String              iniFile_dir;
    /**
     * Set to true only when EncType is "yes"; nothing in this class sets it back to false, so it
     * stays true for later calls on the same instance.
     */
    public boolean      isEncryptionEnabled = false;
  private String      snmpVersion;
  private String      username;
  private String      authPass;
  private String      authType;
  private String      encryptType;
    private String      encryptflag;
    private String      encryptPass;
    private String      dataOverTCp;
     
   
  public boolean runSnmpCmdForOid(String oid,String ipAdd,int timeout,String snmpCommunity) {
      String [] command = null;
      ArrayList snmpOutput = null;
      
    // Integer division truncates before one second is added: 5000 ms gives 6, 999 ms gives 1.
    timeout= (timeout/1000);//converting from milli-second to second
    timeout = timeout+1;
 
        iniFileName = "eg_services.ini";
        iniFile_dir = EgInstallInfo.getInstallDir()+ "/manager/config/";
        testIniFile = new IniFile(iniFile_dir+iniFileName);
        dataOverTCp = testIniFile.getValue("MISC_ARGS","DataOverTcp");
    snmpVersion = testIniFile.getValue("MISC_ARGS","DiscoverySNMPVersion");
    // A missing or empty version falls back to v1.
    if (snmpVersion == null || snmpVersion.length()<=0) {
        snmpVersion = "v1";
    }
    
    if (snmpVersion.equalsIgnoreCase("v3")) {
        username =  testIniFile.getValue("MISC_ARGS","SnmpUserName");
        authPass =  testIniFile.getValue("MISC_ARGS","SnmpUserPass");
        authType    = testIniFile.getValue("MISC_ARGS","SnmpAuthType");
    encryptflag = testIniFile.getValue("MISC_ARGS","EncType");   
    }

        // Case-insensitive and trimmed, so " YES " selects tcp; any other value or none selects
        // udp.
        if (dataOverTCp != null && dataOverTCp.trim().equalsIgnoreCase("yes")) {
            transportLayer = "tcp";
        } else {
            transportLayer = "udp";
        }
    
    // Only the first null in this chain gets a default: if username is null it becomes "none", and
    // authPass and authType stay as read even when null.
    if (username == null ) {
       username = "none";
    } else if (authPass == null){
        authPass = "none";
    } else if(authType == null){
        authType = "md5";
    }
    
    // Encryption type and password are read only when EncType is "yes".
    if (encryptflag != null) {
        if (encryptflag.equalsIgnoreCase("yes")) {
            encryptType =  testIniFile.getValue("MISC_ARGS","SnmpEncAuth");
            encryptPass =  testIniFile.getValue("MISC_ARGS","SnmpEncPass");
            isEncryptionEnabled = true;
        }
    }

    // Same chained defaulting: a null encryptType becomes "des" and encryptPass is then left as
    // read.
    if (encryptType == null) {
        encryptType = "des";
    } else if ( encryptPass == null){
        encryptPass = "none"; 
    }
    
        // v1 and v2 both produce "-v 1"; any other version string, such as "v2c", takes the v3
        // branch.
        if(snmpVersion.equalsIgnoreCase("v1") ||snmpVersion.equalsIgnoreCase("v2")) {
            command		= new String[10];
            command[0]	= "-p";
            command[1]	= ""+snmpPortNo;    // add snmp port no
            command[2]	= "-c";
            command[3]	= snmpCommunity;    // add snmp community
            command[4]	= "-o";
            command[5]	= "-v";
            command[6]   = "1";
            command[7]	= ipAdd;
            command[8]	= oid;
            command[9]   = ""+transportLayer;
            
        } else {
             // version is v3
                if(!isEncryptionEnabled){
                        // The v3 list without encryption has 16 entries: user, auth type and auth
                        // password, then address, OID and transport.
                        command     = new String[16];
                        command[0]      = "-o";
                        command[1]      = "-w";
                        command[2]      = "2";
                        command[3]      = "-v";
                        command[4]      = "3";
                        command[5]      = "-p";
                        command[6]      = ""+snmpPortNo;
                        command[7]      = "-u";
                        command[8]      = username;
                        command[9]      = "-a";
                        command[10]      = authType;
                        command[11]      = "-A";
                        command[12]      = authPass;
                        command[13]      = ipAdd;
                        command[14]      = oid;
                        command[15]      = transportLayer;
                }else{
                        command     = new String[20];
                        command[0]      = "-o";
                        command[1]      = "-w";
                        command[2]      = "2";
                        command[3]      = "-v";
                        command[4]      = "3";
                        command[5]      = "-p";
                        command[6]      = ""+snmpPortNo;
                        command[7]      = "-u";
                        command[8]      = username;
                        command[9]      = "-a";
                        command[10]      = authType;
                        command[11]      = "-A";
                        command[12]      = authPass;
                        command[13]      = "-x";
                        command[14]      = encryptType;
                        command[15]      = "-X";
                        command[16]      = encryptPass;
                        command[17]      = ipAdd;
                        command[18]      = oid;
                        command[19]      = transportLayer;

                }
        }

                          // The result is treated as a list of String lines.
                          snmpgetsubtree subtree = new snmpgetsubtree(command,timeout);
                          snmpOutput = subtree.getSubTree();
                          // Cleared first so a call with no output does not leave the previous
                          // results.
                          lhs = null;
                          rhs = null;
                          if(snmpOutput != null && snmpOutput.size() > 0) {
                                
                            
        ArrayList rhsArray = new ArrayList();
        ArrayList lhsArray = new ArrayList();
        String lhsString;
        String rhsString;
         String rhsTemp;


        int totalCount = snmpOutput.size();
        
        for ( int i =0; i<totalCount; i++) {
            String str = (String)snmpOutput.get(i);
           
          str = str.trim(); 
            // Only lines starting with the requested OID and containing '=' yield a pair; other
            // lines are skipped.
            if (str.startsWith(oid)) {
            // parse the string to get the lhs string and rhs string
            int index = str.indexOf('=');
            if (index >= 0) {
                lhsString = str.substring(0,index);
              
                rhsString = str.substring(index+1);
                    
           
            // Removes every occurrence of the OID, then drops the first remaining character. For
            // example oid "1.3.6.1.2.1.1" and line "1.3.6.1.2.1.1.5.0=\"srv\"" give lhs "5.0" and,
            // after unquoting, rhs "srv"; neither side is trimmed, so a space before '=' stays in
            // lhs, and a space after '=' stops the quote handling below.
            lhsString = replace(lhsString,oid,"");
          
            if (lhsString.length() > 0) {
                lhsString = new String(lhsString.substring(1));
            }
            
            
            // a quoted rhs may continue on the following lines
            
            if (rhsString.startsWith("\"")) {
            int lIndex = rhsString.lastIndexOf("\"");
            // lIndex 0 means only the opening quote was found; following lines are appended with a
            // space until another quote appears, and advancing i makes the outer loop skip them.
            // For example "=\"a" then "b\"" give "a b".
            while ((lIndex <=0) && ((++i)<totalCount)) {
                rhsTemp = (String) snmpOutput.get(i);
                if (rhsTemp == null) {
                    break;
                }
                rhsString = rhsString+" "+rhsTemp;
                lIndex = rhsString.lastIndexOf("\"");
            }
            
             // If the output runs out before a closing quote, lIndex stays 0 and everything after
             // the opening quote is kept.
             rhsString = new String(lIndex > 0 ? rhsString.substring(1,lIndex) : rhsString.substring(1));
            }
            rhsArray.add(rhsString);
            lhsArray.add(lhsString);    


               
            }

            }
            
        }
         

        // Copies keep list order, so lhs and rhs stay index-aligned.
        Object tempRhs[] =  rhsArray.toArray();
        rhs = new String[tempRhs.length];
        for( int i =0 ; i< tempRhs.length; i++) {
            rhs[i] = tempRhs[i].toString();
        }

        Object tempLhs[] = lhsArray.toArray();
        lhs = new String[tempLhs.length];
        for( int i=0; i<tempLhs.length; i++) {
            
            lhs[i] = tempLhs[i].toString();
        }
    


        if (lhs.length > 0) {
            
            return true;
        } else {
            return false;
        }

                          } else {
                              return  false;
                          }
}
    
 /**
  * Rescans from the start after each replacement; pattern must be non-empty and must not occur in
  * replace, or the loop never ends.
  */
 public  String replace(String source, String pattern, String replace) {
     int index = 0;
     do {
          index = source.indexOf(pattern);
          if(index != -1) {
               source = source.substring(0,index) + replace + source.substring(index + pattern.length());
          }
     } while(index != -1);
     return source;
}
 
  /**
   *  Execute a command.
   * 
   */  
  public  BufferedReader[] executeProgram(String command) {    
	// Stores the started process in the field; returns stdout and stderr readers, or null if
	// starting throws.
	Runtime runtime = Runtime.getRuntime();       
	BufferedReader[] readers = new BufferedReader[2]; 
	
	try {
	    process = runtime.exec(command);
	    
	    readers[1] = new BufferedReader(new InputStreamReader(
	    process.getErrorStream()));
	    readers[0] = new BufferedReader(new InputStreamReader(
	    process.getInputStream()));	     
	    return readers;
				
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
	
  }
  
  /**
   * Method to close open reader 
   * @param reader the reader to be closed
   */
  public void closeReader(BufferedReader reader) {
	
	// Reads the reader to the end before closing it; errors from either step are ignored.
	if (reader==null) return ;	
    try { 
		while ((reader.readLine()) != null) {};
	} catch(Exception e) {}
	try	{ 
        reader.close();
    } catch(Exception e) {};	
  }   
 
  /**
   * Clears rd and process afterwards, so a second call does nothing.
   */
  private void cleanup() {	
	  if (rd != null && rd.length >= 2) {
		closeReader(rd[0]);
		closeReader(rd[1]);		
	  }
	  rd = null;
	  if (process != null) {
	     process.destroy();
		 process = null;
	  }		 
  }
}
