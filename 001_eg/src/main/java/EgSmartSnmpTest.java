import com.eg.snmpgetsubtree;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/* This is an abstract class that sits in between EgSmartTest
   and any SNMP based tests. This class ensures that certain
   basic features like reading the SNMP parameters and
   computing low level parts for measure computations are
   centralized here.
*/

public abstract class EgSmartSnmpTest extends EgSmartTest {

  protected ArrayList al_measureNames;
  protected ArrayList al_oids;

  public String community = "public";

  // for snmpv3
  public String username = "none";
  public String authPass = "none";
  public String authType = "none";
  public String snmpVersion = "v1";
  public String encryptType = "none";
  public String encryptPass = "none";
  public boolean isEncryptionEnabled = false;

  public String str_Context = "";
  public String snmpWalkCmd = "snmpgetsubtree";

  public String[] lhs;
     // get the left hand sides of a snmp MIB walk into this array
     // subclasses should access this array for the LHS's.

  public String[] rhs;
     // get the right hand sides of a snmp MIB walk into this array
     // subclasses should access this array for the RHS's.

  public String snmpPortNo = "161";

  public String transportLayer = "udp";
  public String mibName;
  private boolean isWindowsOS = false;
  private EgUtilities egutil = EgUtilities.createInstance();
  // timeout parameter for SnmpGetSubTree. Its unit is in seconds
  int timeOut = 10;

  public EgSmartSnmpTest(String[] args) {
    super(args);

    snmpPortNo = getValueForParam("snmpPort");
    community  = getValueForParam("snmpCommunity");
    snmpVersion = getValueForParam("snmpversion");

    if(snmpVersion==null) {
      snmpVersion = "v1";
    }

    // Any version other than v1 or v2 is handled as v3.
    if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2")) {
      community  = getValueForParam("snmpCommunity");
      if(community==null) {
          community = "none";
      }
    } else {
      username = getValueForParam("username");
      String strtemp = getValueForParam("authpass");
      if(strtemp!=null) {
        // The stored passwords are kept encrypted and decrypted here; a missing value keeps the
        // "none" default.
        authPass = EgCrypt.decrypt(strtemp);
      }
      authType = getValueForParam("authtype");

      strtemp = getValueForParam("encryptflag");
      if(strtemp!=null) {
        isEncryptionEnabled = new Boolean(strtemp).booleanValue();
      }
      if(isEncryptionEnabled) {
        encryptType = getValueForParam("encrypttype");
        strtemp = getValueForParam("encryptpassword");
        if(strtemp!=null) {
          encryptPass = EgCrypt.decrypt(strtemp);
        }
        // An encryption password is defaulted only when an encryption type was given, since this
        // is an else-if.
        if(encryptType==null) {
          encryptType = "des";
        } else if(encryptPass==null) {
          encryptPass = "none";
        }
      }

      // Only the first missing value in this chain gets a default; the others may be left null.
      if( username==null)
      { username = "none"; }
      else if(authPass==null )
      { authPass = "none";}
      else if(authType == null) {
        authType = "md5";
      }
    }

    if(snmpPortNo==null || snmpPortNo.equals("")) {
      logToErrorFile("ERROR", entity, "snmpPort not defined");
    }

    if(community==null || community.equals("")) {
      logToErrorFile("ERROR", entity, "snmpCommunity not defined");
    }

    // A port that is not a number falls back to 161; a null port also throws NumberFormatException
    // and ends up here.
    try {
      Integer.parseInt(snmpPortNo);
    } catch(NumberFormatException e1) {
      snmpPortNo = "161";
      e1.printStackTrace();
    }
    //Timeout value
    String str_timeOutIntval = getValueForParam("timeout");
    timeOut = 10; // defaulting to 10 seconds
    // The timeout parameter wins over the SNMPTIMEOUT system property; a value that fails to parse
    // leaves the 10 second default.
    if(str_timeOutIntval != null) {
       try {
           timeOut = Integer.parseInt(str_timeOutIntval);
       } catch(Exception e) {}
    } else {
        String str_sysProp_SNMPTIMEOUT = System.getProperty("SNMPTIMEOUT");
        if(str_sysProp_SNMPTIMEOUT != null) {
          int mytimeOut = 10;
          try {
                mytimeOut = Integer.parseInt(str_sysProp_SNMPTIMEOUT);
           } catch(Exception e) {}
           timeOut = mytimeOut;
        }
    }
    //TCP OR UDP
    String str_data_over_tcp = getValueForParam("data_over_tcp");
    if(str_data_over_tcp != null &&
       ((str_data_over_tcp.trim()).equalsIgnoreCase("true") || (str_data_over_tcp.trim()).equalsIgnoreCase("yes")) ) {
       transportLayer = "tcp";
    } else {
       transportLayer = "udp";
    }
    // context
    str_Context = getValueForParam("context");
    // An empty, missing or "none" context becomes an empty string and is passed on as such.
    if((str_Context == null) ||
       (str_Context.length() == 0) ||
       (str_Context.equalsIgnoreCase("none"))) {
        str_Context = "";
    }

    //check if the OS is windows platform
    if((System.getProperty("os.name")).toLowerCase().indexOf("win") >= 0){
      isWindowsOS = true;
    }

    //Set the timeout for the EgUtilities Connect
    egutil.setTimeout(timeOut);
  }


  /**
   * Walks the subtree of the given OID and stores the instance names
   * in lhs and the values in rhs.
   *
   * @return true if at least one entry was found
   */
  public boolean runSnmpCmdForOid(String oid) {

    int i_p;
    String[] command;

    if (oid == null) {
      return false;
    }

    // remove trailing .0 from OID
    if (oid.endsWith(".0")) {
      i_p = oid.lastIndexOf(".0");
      oid = oid.substring(0, i_p);
    }

    String[] buf = null;

    if(snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2")) {
      // The size and order of the argument list are fixed; the fallback walk below and the message
      // build later write into slots by index (8, 14, 16, 18, 20).
      command = new String[10];
      command[0] = "-p";
      command[1] = ""+snmpPortNo;
      command[2] = "-c";
      command[3] = community;
      command[4] = "-o";
      command[5] = "-v";
      if(snmpVersion.equalsIgnoreCase("v1")) {
        command[6] = "1";
      } else {
        command[6] = "2";
      }
      command[7] = targetHost;
      command[8] = oid;
      command[9] = transportLayer;
    } else {
      if(!isEncryptionEnabled) {
        command = new String[18];
      } else {
        command = new String[22];
      }
      command[0] = "-o";
      command[1] = "-w";
      command[2] = "2";
      command[3] = "-v";
      command[4] = "3";
      command[5] = "-p";
      command[6] = ""+snmpPortNo;
      command[7] = "-u";
      command[8] = username;
      command[9] = "-a";
      command[10] = authType;
      command[11] = "-A";
      command[12] = authPass;
      if(!isEncryptionEnabled) {
        command[13] = targetHost;
        command[14] = oid;
        command[15] = "-n";
        command[16] = str_Context;
        command[17] = transportLayer;
      } else {
        command[13] = "-x";
        command[14] = encryptType;
        command[15] = "-X";
        command[16] = encryptPass;
        command[17] = targetHost;
        command[18] = oid;
        command[19] = "-n";
        command[20] = str_Context;
        command[21] = transportLayer;
      }

    }

    snmpgetsubtree sgs = null;
    sgs = new snmpgetsubtree(command, timeOut);

    ArrayList alTemp = sgs.getSubTree();


    ArrayList alSubTree = new ArrayList();
    String str_mibTreeName = "";
    String geMib = "";
    // An empty walk is tried again on the parent OID, and only lines whose name part equals the
    // OID exactly are kept.
    if( alTemp.size() == 0) {
       // Nothing returned for the OID itself:
       // walk the parent OID and keep the lines for this OID
       geMib = oid.substring(0, oid.lastIndexOf("."));

       if( snmpVersion.equalsIgnoreCase("v1") || snmpVersion.equalsIgnoreCase("v2")){
          command[8] = geMib;
       } else {
          if(!isEncryptionEnabled) {
            command[14] = geMib;
          } else {
            command[18] = geMib;
          }
       }
       sgs = new snmpgetsubtree(command, timeOut);
       alTemp = sgs.getSubTree();
       str_mibTreeName = "";
       if(alTemp != null && alTemp.size() > 0 ) {
         int myLength = alTemp.size();
         for(int count = 0; count < myLength; count++) {
           String str_mibTreeLine = (String) alTemp.get(count);
           StringTokenizer stk = new StringTokenizer(str_mibTreeLine, "=");
           while(stk.hasMoreTokens()) {
             str_mibTreeName = stk.nextToken();
             if(str_mibTreeName.equalsIgnoreCase(oid)) alSubTree.add(str_mibTreeLine);
           }
         }
       }
    } else {
      alSubTree = alTemp;
    }
    alTemp = null;

    int i_subTreeSize;

    String inst; // instance name extracted from the line

    ArrayList al_lines = null;

    String str_temp;
    String str_temp2;

    al_lines = alSubTree;

    // initialise our global variables so that
    // they are empty.
    lhs = null;
    rhs = null;

    ArrayList vrhs = new ArrayList();
    ArrayList vlhs = new ArrayList();

    mibName = oid;
    if (al_lines != null && al_lines.size() > 0) {

      for (i_p = 0, i_subTreeSize = al_lines.size(); i_p < i_subTreeSize; i_p = i_p + 1) {

          str_temp = ( (String) al_lines.get(i_p)).trim();
          // Lines outside the asked OID are skipped.
          if (str_temp.startsWith(oid)) {

            int i_TempIndex = str_temp.indexOf('=');
            if (i_TempIndex >= 0) {

              // turn line into
              // right hand side of snmpCmd output
              // and left hand side

              str_temp2 = str_temp.substring(i_TempIndex + 1);
              str_temp = str_temp.substring(0, i_TempIndex);

              // The instance is what follows the OID with its leading dot taken off; for example
              // 1.3.6.1.2.1.2.2.1.2.3 under OID 1.3.6.1.2.1.2.2.1.2 gives "3".
              inst = replace(str_temp, oid , "");
                if( inst.length() > 0) {
                  inst = new String(inst.substring(1));
                }
              // a quoted value may span several lines:
              // join them up to the closing quote
              if (str_temp2.startsWith("\"")) {
                int myindex =(str_temp2).lastIndexOf("\"");
                // While no closing quote comes after the opening one, the following lines are
                // appended with a space, and i_p moves on so they are not read again as entries.
                while(myindex <= 0) {
                  i_p++;
                  if(i_p < i_subTreeSize) {
                     String str_temp3 = (String)al_lines.get(i_p);
                     if(str_temp3 != null) {
                       str_temp2 =str_temp2 + " " + str_temp3;
                       myindex =(str_temp2).lastIndexOf("\"");
                     } else {
                       break;
                     }
                  } else {
                    break;
                  }
                }
                // The outer quotes are stripped; a quote that is never closed only loses the opening one.
                if (myindex > 0) {
                  str_temp2 = new String(str_temp2.substring(1, myindex));
                } else {
                  str_temp2 = new String(str_temp2.substring(1));
                }
              }

            // put value and instance on the
            // stack
              vrhs.add(str_temp2);
              vlhs.add(inst);

            }

          }

      }

      Object[] temp = vrhs.toArray();
      rhs = new String[temp.length];
      for(int i=0; i<temp.length; i++){
        rhs[i] = temp[i].toString();
      }
      temp = vlhs.toArray();
      lhs = new String[temp.length];
      for(int i=0; i<temp.length; i++){
        lhs[i] = temp[i].toString();
      }

      // Lines may be present yet none match, and then false is returned.
      if(lhs.length>0){
        return true;
      }
      else
        return false;
    }
    else {
       // The failing command is rebuilt for the message; for v3 an empty context or password is
       // shown as quotes, and a non-empty password is shown encrypted.
       StringBuffer sb = new StringBuffer("java com/eg/snmpgetsubtree");

       for(int jj = 0; jj < command.length; jj++) {
            sb.append(" ");

            if( snmpVersion.equalsIgnoreCase("v3")){
              if(str_Context != null && str_Context.trim().length() == 0) {
                if(!isEncryptionEnabled && jj == 16) {
                  command[jj] = "\"\"";
                } else if(isEncryptionEnabled && jj == 20) {
                  command[jj] = "\"\"";
                }
              }
              if(authPass != null && authPass.trim().length() == 0 && jj == 12) command[jj] = "\" \"";

              if(authPass != null && authPass.trim().length() > 0 && jj == 12) command[jj] = EgCrypt.encrypt(command[jj]);

              if(isEncryptionEnabled) {
                if(encryptPass != null && encryptPass.trim().length() == 0 && jj == 16) command[jj] = "\" \"";
                if(encryptPass != null && encryptPass.trim().length() > 0 && jj == 16) command[jj] = EgCrypt.encrypt(command[jj]);
              }
            }
            sb.append(command[jj]);
        }


      errorMsg = new String("Failed to run " + sb + " for " + reportingName + " with community " + community + " and MIB=" + mibName);
      System.out.println("From EgSmartSnmpTest :" + errorMsg);
      return false;
    }
  }

  /**
   * Replaces every occurrence, scanning from the start each time; if the replacement contains the
   * pattern the loop never ends.
   */
  public String replace(String input, String pattern, String replace) {
     int e;
     do {
        e = input.indexOf(pattern);
        if (e != -1) {
           String head = input.substring(0, e);
           String withReplacement = head + replace;
           input = withReplacement + input.substring(e + pattern.length());
        }
     } while (e != -1);
     return input;
  }

  protected void sop(String message) {
    if (debug) {
      System.out.println(message);
    }
  }


  /**
   * computeMeasures
   *
   * @param hash Hashtable
   */
  public abstract void computeMeasures(Hashtable hash);



}
