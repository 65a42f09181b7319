/*
 * Measures whether one Oracle instance is up and for how long, by running sqlplus through a
 * generated shell script and parsing the status and startup time it prints. The constructor
 * resolves credentials, SID and Oracle home, deletes any earlier script so it gets rebuilt, and
 * loads the shared field separator once. Each computeMeasures call first checks version and Data
 * Guard state and skips pluggable databases and standbys with no home. It then writes the script
 * if absent, runs it, and derives availability, uptime, uptime since the last run and a reboot
 * flag. Raw output lines pile up in instDDList for detailed diagnosis until freeTest replaces the
 * list.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Used for monitoring Oracle Instance Status. Uses the instance start time to compute
 * uptime since last measure. In secondary site of Oracle Data guard
 * MOUNTED Status is accepted as UP status.
 */
public class OraInstStatusTest extends GenericTest { //Start of OraInstStatusTest
  private String encodingFormat = null;
  private String userName        =  "";
  private String  userPasswd     =  "";
  private String oraSid          =   "";

  private String eg_dir =  "";
  private ArrayList aList = new ArrayList();
  String cmd = "";
  String oracleHome = "";

  private static final int oraInstStatusMeasureCount = 4;

  /**
   * Uptime in seconds from the previous successful run, kept across calls so the next run can
   * compute the gain and spot a restart.
   */
  private double prevTime = 0;
  /**
   * Per-target script path; once written, the script is reused by later runs for as long as the
   * file exists.
   */
  private String fileName="";

  private boolean isOracle12c = false;
  private boolean isCDB = false;
  /**
   * Throttle counters for repeated INFO messages: a message is logged on the first skipped run and
   * then on every fourth one (counter 0, then past 3).
   */
  private int msgLogCounter=0;
  private boolean isMultitenantDb = false;
  private boolean isDataguardEnabled =false;
  private int orclHomeMsgLogCounter=0;
  /**
   * Shared by all instances and filled once from the agent tester info, with a second check inside
   * the lock so only one thread loads it.
   */
  private static String fieldSep = new String("");
  private static String syncLock = new String("x");
  /**
   * Trimmed, upper-cased output lines of each run, read by OraInstStatusTest_DD for detailed
   * diagnosis; they accumulate until freeTest.
   */
  public  ArrayList instDDList = new ArrayList();
  /**
   * Cleared only once the version lookup returns usable detail, so a failed lookup is tried again
   * on the next run.
   */
  private boolean isInitCheckNeeded = true;
  public OraInstStatusTest(String[] args) {
    super(args);
    userName = getValueForParam("user");
    userPasswd = getValueForParam("password");
    oraSid = getValueForParam("info");
    oracleHome = getValueForParam("oracle_home");
    setSid(oraSid);
    // NULL or none, in any case, means not configured and becomes an empty string.
    if(userName==null ||userName.equalsIgnoreCase("NULL")||userName.equalsIgnoreCase("none"))
      userName = "";
    if(userPasswd==null ||userPasswd.equalsIgnoreCase("NULL")||userPasswd.equalsIgnoreCase("none"))
      userPasswd = "";
    if(oraSid==null ||oraSid.equalsIgnoreCase("NULL")||oraSid.equalsIgnoreCase("none"))
      oraSid = "";

    // With no usable home configured, one is looked up through the connection manager; a null or
    // blank result keeps the configured value.
    if(oracleHome ==null ||  oracleHome.equalsIgnoreCase("NULL") ||  oracleHome.equalsIgnoreCase("none") ||  oracleHome.trim().length()==0)
    {
      String orclHome = ConnectionManager.getOracleHome(entity,targetHost, portNo, oraSid, userName, userPasswd,false);
      if(orclHome!=null && orclHome.trim().length()>0){
        oracleHome =orclHome;
      }
    }
    // Backslashes become forward slashes because the home is written into a shell script.
    if(oracleHome!=null)
    oracleHome = oracleHome.replace('\\','/');
    eg_dir = EgInstallInfo.getInstallDir();
    // Host, port and SID give each monitored instance its own script; deleting an existing copy
    // forces it to be rebuilt with current settings on the first run.
    fileName = eg_dir+"/lib/"+targetHost+"_"+portNo+"_"+oraSid+"_inst_status_.sh";
    File fh = new File(fileName);
    try {
      if(fh.exists()){
        fh.delete();
      }
      fh = null;
    } catch (Exception e) {
      if (fh != null) {
        fh = null;
      }
    }
    cmd = fileName;
    if(fieldSep.length() == 0){
      synchronized(syncLock){
        if(fieldSep.length() == 0){
          EgTesterInfo testerInfo;
          testerInfo = new EgTesterInfo("agent");
          fieldSep = testerInfo.getDDSeparator1();
        }
      }
    }
  }

  /**
   * Computes up to 4 measures <br>
   * 1. Availability - 0/100 <br>
   * 2. Current instance uptime in minutes <br>
   * 3. Uptime since the last test ran in seconds <br>
   * 4. Is instance rebooted? 1/0 <br>
   */
  public void computeMeasures(Hashtable params) {
    // Availability stays 0 unless a status row of OPEN, or MOUNTED on a standby, is found.
    double availability = 0.0;
    String startDateString="";
    double uptimeInMinutes=0.0;
    double uptimeInSeconds=0.0;
    double uptimeSinceLast=0.0;
    double reboot=0.0;
    String primaryRole = "";

    // Usable detail has more than two entries: index 0 the major version, 1 whether it is a CDB,
    // and, read only for version 12 and later, 2 whether it is multitenant.
    if(isInitCheckNeeded){
      isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo, oraSid, userName, userPasswd ,debug,reportingName);
      ArrayList versionDetail = new ArrayList();
      versionDetail = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
      if(versionDetail!= null && versionDetail.size() >2 ){
        int version = ((Integer)versionDetail.get(0)).intValue();
        String strDatabase =((String) versionDetail.get(1));
        if(strDatabase.equalsIgnoreCase("true")){
          isCDB =true;
        }
        if(version >= 12){
          isOracle12c = true;
          strDatabase =((String) versionDetail.get(2));
          if(strDatabase.equalsIgnoreCase("true")){
            isMultitenantDb =true;
          }
        }
        isInitCheckNeeded = false;
      }else{
        logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:" +targetHost+ " reportingName :" +reportingName+ " Port :" +portNo+ " SID :" +oraSid);
      }
    }

    // A missing Data Guard status or an empty entry for this SID ends the run with no measures
    // added.
    if(this.isDataguardEnabled){
      Hashtable dgInfo = ConnectionManager.getDataGuardStatus(entity,targetHost, portNo, oraSid, userName, userPasswd ,debug,reportingName);
      if(dgInfo == null  ||dgInfo.size() ==0){
        return;
      }
      ArrayList dgList = (ArrayList)dgInfo.get(reportingName+":"+oraSid);
      if(dgList==null || dgList.size()<=0){
        return;
      }
      // Entry index 2 is the database role and index 3 its open mode.
      primaryRole = (String)dgList.get(2);
      String db_open_mode = (String)dgList.get(3);
      if(primaryRole.equalsIgnoreCase("PRIMARY") || !db_open_mode.equalsIgnoreCase("MOUNTED")){
        if(orclHomeMsgLogCounter >0){
          orclHomeMsgLogCounter =0;
        }
      }
      else if(oracleHome ==null ||  oracleHome.equalsIgnoreCase("NULL") ||  oracleHome.equalsIgnoreCase("none")){
        // A mounted standby whose home is null, NULL or none cannot run the local script, so the
        // run ends without measures.
        if(orclHomeMsgLogCounter >3 || orclHomeMsgLogCounter ==0){
          logToErrorFile("INFO","OraInstStatusTest Oracle Home can not be none in secondary of Oracle Data guard setup , Configure the Oracle Home : ",targetHost);
          orclHomeMsgLogCounter =0;
        }
        orclHomeMsgLogCounter++;
        return;
      }
    }
    
    // A multitenant database that is not the container is treated as a PDB and not measured.
    if(isMultitenantDb && !isCDB){
      if(msgLogCounter >3 || msgLogCounter ==0){
        logToErrorFile("INFO","OraInstStatusTest doesnot run for PDB : " ,"targetHost:" +targetHost+ " reportingName :" +reportingName+ " Port :" +portNo+ " SID :" +oraSid);
        msgLogCounter =0;
      }
      msgLogCounter++;
      return;
    }
    
    String strTemp = null;
    PrintWriter pwWriter = null;
    FileOutputStream fos = null;
    try{
      // Without an Oracle home the script cannot set its environment, so no measures are added.
      if(oracleHome ==null ||  oracleHome.trim().equalsIgnoreCase("NULL") ||  oracleHome.equalsIgnoreCase("none") || oracleHome.trim().length()==0){
        logToErrorFile("ERROR","OraInstStatusTest couldnt get oracle home ",targetHost);
        return;
      }

      File fh= new File(fileName);

      // The script is written only when missing, so the SID lookup and password decryption happen
      // once per script file.
      if (!fh.exists()) {
        String actualSid="";
        // A SID matched in a running pmon process takes precedence, keeping that process's
        // spelling; otherwise the configured SID is used.
        String sid = getActualSid();
        System.out.println("By running the command found the SID actualSid::" + sid);
        if(sid !=null && sid.length() > 0)
          actualSid = sid;
        else
          actualSid = oraSid;
        fh.createNewFile();
        // Read access is removed for everyone and given back to the owner alone before credentials
        // are written; chmod 700 later makes it owner-only executable.
        fh.setReadable(false, false);
        fh.setReadable(true, true);
        fos = new FileOutputStream(fh);
        pwWriter = new PrintWriter(fos);
        pwWriter.println("#!/bin/sh");
        // Values are single-quoted for the shell so spaces or metacharacters in the home or SID
        // cannot break the command line.
        pwWriter.println("ORACLE_HOME="+shellQuote(oracleHome));
        pwWriter.println("export ORACLE_HOME");
        pwWriter.println("ORACLE_SID="+shellQuote(actualSid));
        pwWriter.println("export ORACLE_SID");
        pwWriter.println("PATH=$PATH:$ORACLE_HOME/bin");
        pwWriter.println("export PATH");
        // 'name as sysdba' is split by cutting three characters before sysdba, e.g. 'sys as
        // sysdba' has indx 7 and gives 'sys'; the field itself keeps the bare name.
        if (userName.endsWith("as sysdba")) {
          int indx = userName.indexOf("sysdba");
        userName = userName.substring(0, indx-3).trim();
        pwWriter.println("sqlplus -S /nolog  << EOF");
        // The here-document delimiter is unquoted, so $, backquotes and backslashes in the
        // credentials would otherwise be expanded by the shell.
        pwWriter.println("connect "+heredocEscape(userName+"/"+EgCrypt.decrypt(userPasswd))+" as sysdba");
        } else {
          pwWriter.println("sqlplus -S /nolog  << EOF");
          pwWriter.println("connect "+heredocEscape(userName+"/"+EgCrypt.decrypt(userPasswd)));
        }
        pwWriter.println("col status for a10");
        pwWriter.println("col startup_time for a30");
        // Status is padded to 10 characters and followed by the start time as dd-mm-yyyy
        // hh24:mi:ss, the layout parsed below; the escaped dollar keeps the shell from expanding
        // $instance.
        pwWriter.println("select status, to_char(startup_time,'dd-mm-yyyy hh24:mi:ss') startup_time from v\\$instance;");
        pwWriter.println("exit");
        pwWriter.println("EOF");
        // The script must be closed, and so flushed, before chmod and execution.
        pwWriter.close();
        pwWriter=null;
        fos =null;
        ArrayList ar1 = new ArrayList();
        //using getExecOutputLines, since fileName is always going to contain shell command.
        ar1 = EgUtilities.createInstance().getExecOutputLines("chmod 700 "+fileName);

      }
    }catch(Exception e1){
      // A failure while writing only closes the writer; execution below is still attempted.
      if(pwWriter !=null){
        try{
          pwWriter.close(); // closes the stream and releases any system resources associated with it
          pwWriter=null;
          fos=null;
        } catch(Exception localInnerException){}
      }
      e1.printStackTrace();
    }
    try {

      ArrayList ar = new ArrayList();
      EgUtilities utility = EgUtilities.createInstance();
      System.out.println("Before executing command :"+cmd);
      // The result is read as two lists: index 0 standard output lines, index 1 error lines.
      ar = utility.getExecOutputLines(cmd);
      System.out.println("Command executed ");
      boolean flag = false;
      System.out.println("ArrayList values are "+ar);
      if(ar != null && ar.size() == 2)
      {
        ArrayList arrVector = (ArrayList)ar.get(0);
        if (arrVector != null && arrVector.size() > 0)
        {
          // Every non-blank output line is recorded for diagnosis before parsing.
          for(int k = 0 ; k < arrVector.size();k++)
            {
              String strTemNew = ((String)arrVector.get(k)).trim().toUpperCase();
              if(strTemNew.length() > 0)
              instDDList.add(strTemNew);
            }
          // The STATUS header must come first; only a later row with OPEN, or MOUNTED on a
          // non-primary Data Guard member, sets availability to 100 and gives the start time.
          for(int k = 0 ; k < arrVector.size();k++)
          {
            strTemp = ((String)arrVector.get(k)).trim().toUpperCase();
            if (strTemp.length() == 0)
              continue;
            if (strTemp.indexOf("STATUS") > -1)
              flag = true;
            else if (flag && strTemp.indexOf("OPEN") > -1)
            {
              availability = 100.0;
              // Dropping the first eight characters removes the status word; the blanks left from
              // its padding are trimmed before parsing.
              startDateString = strTemp.substring(8,strTemp.length());
              break;
            }else if(isDataguardEnabled && flag && strTemp.indexOf("MOUNTED") > -1 && !primaryRole.equalsIgnoreCase("PRIMARY")){
              availability = 100.0;
              System.out.println("strTemp :" +strTemp);
              startDateString = strTemp.substring(8,strTemp.length());
              System.out.println("startDateString :" +startDateString);
              break;
            } else if(strTemp.indexOf("ERROR") > -1){
              String nextElement = (((String)arrVector.get(k+1))).toUpperCase();
              System.out.println("nextElement :" +nextElement);
              if(nextElement.indexOf("EXPIRE") >-1) {                             // solving the issue when user password expires
              System.out.println(nextElement+" Skipping this error message " );
              k = k+1;
              }else{
                availability = 0;
                break;
              }
            }
          }
        }

        // Error output follows a marker line so diagnosis can tell it apart from normal output.
        arrVector = (ArrayList)ar.get(1);
        if (arrVector !=null && arrVector.size() > 0)
        {
         instDDList.add("#####ERROR#####");
          for(int k = 0 ; k < arrVector.size();k++)
           {
              String strTemNew = ((String)arrVector.get(k)).trim().toUpperCase();

              if(strTemNew.length() > 0)
              instDDList.add(strTemNew);
           }
        }
      }
        else
      {
          // Without the two-list form, the marker comes first and the first list is recorded as
          // error detail.
          instDDList.add("#####ERROR#####");
          ArrayList arrVector = (ArrayList)ar.get(0);
          if(arrVector !=null)
          {

             for(int k = 0 ; k < arrVector.size();k++)
             {

              String strTemNew = ((String)arrVector.get(k)).trim().toUpperCase();

              if(strTemNew.length() > 0)
              instDDList.add(strTemNew);
             }

       }
      }
    }catch(Exception running) {
      // Any failure while running or parsing reports the instance as down.
      logToErrorFile("ERROR",entity+" targetHost:" +targetHost+ " reportingName :" +reportingName+ " Port :" +portNo+ " SID :" +oraSid,running.toString());
      availability = 0.0;
      running.printStackTrace();
    }

    if(measureCount>1) {
      if(availability == 100.0){
      try {
          startDateString=startDateString.trim();
          SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
          long dateInMilli=sdf.parse(startDateString).getTime();
          // whole minutes since the instance started
          uptimeInMinutes= (System.currentTimeMillis()-dateInMilli)/(1000*60);
          // Minutes are whole because of integer division, so seconds are multiples of 60: a start
          // 125 minutes and 40 seconds ago gives 125 minutes and 7500 seconds.
          uptimeInSeconds = uptimeInMinutes * 60;
          System.out.println("uptime in secs"+uptimeInSeconds);
          // E.g. 7500 now after 7200 last time gives 300. A gain of zero or less means the start
          // time moved forward, so reboot is flagged and the whole uptime is used; the first run,
          // with prevTime 0, reports the full uptime unflagged unless uptime is under a minute.
          uptimeSinceLast =uptimeInSeconds-prevTime;
          prevTime = uptimeInSeconds;
          if(uptimeSinceLast <= 0){
            System.out.println("db instance rebooted");
            reboot=1.0;
            uptimeSinceLast =uptimeInSeconds;
          }
      }
        catch(ParseException pe) {
          logToErrorFile("Error : ",entity+" targetHost:" +targetHost+ " reportingName :" +reportingName+ " Port :" +portNo+ " SID :" +oraSid,
                  " Failed to convert Date & Time format "+pe);
          pe.printStackTrace();
          // An unparsable start time ends the run without adding measures and leaves prevTime
          // unchanged.
          return;
        }
      }

      // Negative uptime means the reported start time is later than the local clock.
      if(availability==100.0 && uptimeInMinutes >=0){
        System.out.println("availability is "+availability);
        System.out.println("Start Date is   "+startDateString);
        System.out.println("Current Instance  starts  "+uptimeInMinutes+"  minutes  ");
        System.out.println("uptime since last measure  "+uptimeSinceLast+"  secs  ");
      }
      else if(availability==100.0 && uptimeInMinutes < 0){
        System.out.println("availability is "+availability);
        System.out.println("Start Date is   "+startDateString);
        System.out.println("Server time has been changed");
      }
      else
        System.out.println("Instance  is Down ");
    }
    // Order is availability, uptime minutes, uptime since last, reboot; -5 fills the last three
    // when down or when uptime is negative, and only availability is added when one measure is
    // configured.
    ArrayList measures = new ArrayList();
    if(availability==100.0){
      if(uptimeInMinutes >=0){
        measures.add(new Double(availability));    //1
        if(measureCount>1){
          measures.add(new Double(uptimeInMinutes)); //2
          measures.add(new Double(uptimeSinceLast));   // 3
          measures.add(new Double(reboot));                // 4
        }
      }
      else{
        measures.add(new Double(availability));
        if(measureCount>1){
          measures.add(new Double(-5));
          measures.add(new Double(-5));
          measures.add(new Double(-5));
        }
      }
    }
    else{
      measures.add(new Double(availability));
      if(measureCount>1){
        measures.add(new Double(-5));
        measures.add(new Double(-5));
        measures.add(new Double(-5));
      }
    }

    addNewMeasure(measures);
  }

  /*
   * Resets the detailed diagnosis lines collected by the test.
   */

  public void freeTest()
 {
   // Gives a fresh diagnosis list; without it, lines from every run keep piling up.
   instDDList = new ArrayList();

 }

  /**
   * Each embedded quote becomes '\'' (close, escaped quote, reopen), e.g. O'H becomes 'O'\''H';
   * null becomes an empty quoted string.
   */
  private static String shellQuote(String value) {
    if (value == null)
      return "''";
    return "'" + value.replace("'", "'\\''") + "'";
  }

  /**
   * Backslashes are doubled first so the ones added before $ and backquote are not doubled again;
   * these characters then reach sqlplus literally.
   */
  private static String heredocEscape(String value) {
    return value.replace("\\", "\\\\").replace("$", "\\$").replace("`", "\\`");
  }

  /**
   * Scans the process list for ora_pmon_ and takes as many characters after it as the configured
   * SID has, stopping at an exact case-insensitive match; otherwise "" is returned.
   */
  private String getActualSid() {
    String outStr= "";
    // Lists all processes and keeps lines mentioning pmon background processes, whose names carry
    // the SID after ora_pmon_.
    String osCmd = "ps -aef | grep  ora_pmon" ;//in linux
    try{
      System.out.println("osCmd::"+osCmd);
      ArrayList outData = new ArrayList();
      outData = EgUtilities.createInstance().getCommandOutputLines(osCmd,true);
      System.out.println("outData::"+outData);
      if (outData != null && outData.size() > 0) {
        for (int i = 0; i < outData.size(); i++) {
          String rec = (String) outData.get(i);
          String lowerRec = rec.toLowerCase();

          String stda = "ora_pmon_";
          if(lowerRec.indexOf(stda) >-1){
            int sidIdx = lowerRec.indexOf(stda);
            System.out.println("sidIdx::"+sidIdx);
            if (sidIdx >= 0) {
              // Takes as many characters after the 9-character prefix as the configured SID has,
              // clipped to the line end; e.g. prefix at 40 and SID ORCL reads 49 to 53.
              String found = rec.substring((sidIdx+9), Math.min((sidIdx+9)+oraSid.length(), rec.length())).trim();
              // The match ignores case, so the process's own spelling is returned, e.g. orcl when
              // ORCL is configured.
              if(found.equalsIgnoreCase(oraSid)) {
                outStr = found;
                break;
              }
            }
          }
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    System.out.println("sid provided::"+oraSid);
    System.out.println("sid found from command::"+outStr);
    return outStr;
  }

 /**
  * Builds the test from command-line arguments and runs one measurement with empty parameters.
  */
 public static void main( String args[] ) {
   OraInstStatusTest ins = new OraInstStatusTest(args);  //initialize
       Hashtable ht = new Hashtable();
       ins.computeMeasures(ht);
 }

}// End of OraInstStatusTest
