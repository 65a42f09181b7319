/*
 * Turns the per-user SQL Server process lines gathered by getSysProcesses into connection counts
 * per status, and keeps the formatted lines for drill-down. Each computeMeasures run clears
 * ddResultTable and reads the entry for this reporting name and port from dataForDDTable. It then
 * tokenizes every process line of each user not excluded, files the line under status keys and
 * under blocked, and reports one measure row per user plus a Summary row. getDataForDD later
 * serves the stored lines by user and status key, so it only sees what the latest computeMeasures
 * left; freeTest empties that table.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class MsSqlConnsTest extends MsSqlSysProcessTest {
 /**
  * Lower-cased user names to skip; setExcludeUser replaces this list whenever an exclude setting
  * other than none is present.
  */
 private ArrayList al_excludeUsers = new ArrayList();
 /**
  * Shared by all instances; an empty value means the separator has not been loaded yet, and the
  * constructor fills it once from the agent tester info.
  */
 private static String fieldSep = new String("");
 /**
  * Lock object for that one-time load; it is created with new String, so it is a distinct object
  * rather than the interned literal.
  */
 private static String sync0 = new String("x");
 /**
  * Maps each user name to a table from status key (running, sleeping, rollback, dormant, pending,
  * spinloop, suspended, blocked) to the formatted process lines; rebuilt by each computeMeasures.
  */
 public Hashtable ddResultTable = null; 

 public MsSqlConnsTest(String args[]) {
  super(args);
  isDynamicInfoTest = true;
  // Double-checked so only the first instance does the lookup; the inner test repeats the check
  // because another thread may have set the separator while this one waited for the lock.
  if(fieldSep.length() == 0) {
   synchronized(sync0) {
    if(fieldSep.length() == 0) {
     EgTesterInfo egtesterinfo = new EgTesterInfo("agent");
     fieldSep = egtesterinfo.getDDSeparator1();
    }
   }
  }
  ddResultTable = new Hashtable();
  needAgentlessDD = true;
 }

 public void computeMeasures(Hashtable h) {

  // Totals across all users for the Summary row; they are doubles because they end up as Double
  // measure values.
  double sysProcsCount=0;
  double runningCount=0;
  double sleepingCount=0;
  double suspendedCount=0;
  double rollbackCount=0;
  double dormantCount=0;
  double pendingCount=0;
  double spinloopCount=0;
  double blockedCount=0;
  double backgroundCount=0;

  try {
   // The drill-down table is cleared right after the refresh, so lines from the previous run never
   // survive, even when the method returns early below.
   getSysProcesses();
   if(ddResultTable != null) {
    ddResultTable.clear();
   }
   
   // With no data, no measures are added at all, not even Summary.
   if(!(dataForDDTable != null && dataForDDTable.size() > 0)) return;
    
   if(excludeUser != null) {
    setExcludeUser(excludeUser);
   }

   // The entry key is reportingName:portNo; for example, reporting name db1 and port 1433 give
   // db1:1433.
   String portKey = new StringBuffer().append(reportingName).append(":").append(portNo).toString();
   Hashtable tempHash = (Hashtable)dataForDDTable.get(portKey);
   
   if(tempHash == null) return;
   
   Hashtable userLevelTable = (Hashtable)tempHash.get("userLevelTable");
   ArrayList backProcessesList = (ArrayList)tempHash.get("background");
   
   if(backProcessesList != null)
    backgroundCount = backProcessesList.size();

   // Without the user table the method returns before adding Summary, even if a background count
   // was already read.
   if(userLevelTable == null) return;

   Iterator iter = userLevelTable.keySet().iterator();
  
   while(iter.hasNext()) {
 
    String userName = (String)iter.next();
    // Entries in al_excludeUsers are stored lower-cased, so the user name is lower-cased before the
    // lookup.
    if(al_excludeUsers.contains(userName.toLowerCase())) continue;
    ArrayList processList = (ArrayList)userLevelTable.get(userName);

    if(processList == null) continue;
      
    int rCount = 0, sCount = 0, rbCount = 0, dCount = 0, pCount = 0, spCount = 0, suspCount = 0, blCount = 0,total = 0;
    ArrayList runningList = new ArrayList();
    ArrayList sleepingList = new ArrayList();
    ArrayList rollbackList = new ArrayList();
    ArrayList dormantList = new ArrayList();
    ArrayList pendingList = new ArrayList();
    ArrayList spinloopList = new ArrayList();
    ArrayList suspendedList = new ArrayList();
    ArrayList blockedList = new ArrayList();
    // Two adjacent delimiters mean an empty field, which StringTokenizer would silently merge, so
    // they are first turned into delim-dash-delim; with a comma, a,,b becomes a,-,b.
    String doubleQuotes = new StringBuffer().append(delim).append(delim).toString();
    String fDelim = new StringBuffer().append(delim).append("-").append(delim).toString();

    for(int j=0;j < processList.size(); j++) {
      
     String processLine = (String)processList.get(j);
     // Lines starting with background are skipped here; background processes are counted only
     // through the separate background list.
     if(processLine.startsWith("background")) continue;
     //mark empty fields with "-" so that the tokenizer does not skip them
     processLine = replaceAll(doubleQuotes,fDelim,processLine);
     StringTokenizer processDetails = new  StringTokenizer(processLine,delim);
     int noOfTokens = processDetails.countTokens();

     // Lines with any other token count are ignored entirely and appear in no status and no count.
     if (noOfTokens == 17) {
      
      String status = processDetails.nextToken();
      String spid = processDetails.nextToken();
      String blkSpid = processDetails.nextToken();
      String cmd = processDetails.nextToken();
      String host = processDetails.nextToken();
      String program = processDetails.nextToken();
      String database = processDetails.nextToken();
          
      blkSpid = checkSize(blkSpid,32);
      host = checkSize(host,128);
      program = checkSize(program,128);
      database = checkSize(database,128);
 
      StringBuffer sb = new StringBuffer();
      // More than four output fields selects the detailed fourteen-field line; otherwise only cmd,
      // database and program are kept, and the drill-down class later groups and counts those.
      if(numOutputFields > 4) {
       String readerId = processDetails.nextToken();
       String writerId = processDetails.nextToken();
       String cpuTime = processDetails.nextToken();
       String physicalIO = processDetails.nextToken();
       String lastBatch = processDetails.nextToken();
       String managerId = processDetails.nextToken();
       String workerId = processDetails.nextToken();
       String dbName = processDetails.nextToken();
       String bufferId = processDetails.nextToken();
          
       // The buffer text is fetched with the raw spid, before spid itself is shortened.
       String bufferStr = getCmdTable(spid, bufferId);
       spid = checkSize(spid,32);
       readerId = checkSize(readerId,32);
       writerId = checkSize(writerId,32);
       cpuTime = checkSize(cpuTime,32);
       physicalIO = checkSize(physicalIO,32);
       lastBatch = checkSize(lastBatch,32);
       managerId = checkSize(managerId,32);
       workerId = checkSize(workerId,32);
       dbName = checkSize(dbName,32);
       bufferStr = checkSize(bufferStr,2048);
     
       sb.append(new StringBuffer().append(spid).append(fieldSep).append(host).append(fieldSep).append(program).append(fieldSep).append(database).append(fieldSep).append(readerId).append(fieldSep).toString());
       sb.append(new StringBuffer().append(writerId).append(fieldSep).append(physicalIO).append(fieldSep).append(lastBatch).append(fieldSep).append(blkSpid).append(fieldSep).toString());
       sb.append(new StringBuffer().append(dbName).append(fieldSep).append(managerId).append(fieldSep).append(workerId).append(fieldSep).append(cpuTime).append(fieldSep).append(bufferStr).toString());
      }
      else {
       sb.append(new StringBuffer().append(cmd).append(fieldSep).append(database).append(fieldSep).append(program).toString());
      }
 
      // A blocking spid above zero marks the process as blocked whatever its status, so one line
      // can land in both blocked and a status list. A value that is not a number, such as the "-"
      // put in for an empty field, throws, and the catch below ends the run without the remaining
      // users or the Summary row.
      long id = Long.parseLong(blkSpid);
      if(id > 0) {
       blockedList.add(sb.toString());
       ++blCount;
      }            
      // Statuses other than the ones tested here go into no list and no count.
      if(status.equalsIgnoreCase("running") || status.equalsIgnoreCase("runnable")) {
       runningList.add(sb.toString());
       ++rCount;
      }
      else if(status.equalsIgnoreCase("sleeping")) {
       sleepingList.add(sb.toString());
       ++sCount;
      }
      else if(status.equalsIgnoreCase("rollback")) {
       rollbackList.add(sb.toString());
       ++rbCount;
      }
      else if(status.equalsIgnoreCase("dormant")) {
       dormantList.add(sb.toString());
       ++dCount;
      }
      else if(status.equalsIgnoreCase("pending")) {
       pendingList.add(sb.toString());
       ++pCount;
      }
      else if(status.equalsIgnoreCase("spinloop")) {
       spinloopList.add(sb.toString());
       ++spCount;
      }
      else if(status.equalsIgnoreCase("suspended")) {
       suspendedList.add(sb.toString());
       ++suspCount;
      }
     }
    }
       
    // Blocked is left out of the total because every blocked line is already counted under its
    // status when that status is known.
    total = rCount + sCount + rbCount + dCount + pCount + spCount + suspCount;
    Hashtable processTypeHash = new Hashtable();
    processTypeHash.put("running",runningList);
    processTypeHash.put("sleeping",sleepingList);
    processTypeHash.put("rollback",rollbackList);
    processTypeHash.put("dormant",dormantList);
    processTypeHash.put("pending",pendingList);
    processTypeHash.put("spinloop",spinloopList);
    processTypeHash.put("suspended",suspendedList);
    processTypeHash.put("blocked",blockedList);
    
    ddResultTable.put(userName,processTypeHash);
    ArrayList userConnsList = new ArrayList();
    // Row order is fixed: total, running, sleeping and suspended; then rollback, dormant, pending,
    // spinloop and blocked when numOutputFields exceeds 4; then one more value when it exceeds 9.
    // That gives rows of 4, 9 or 10 values.
    userConnsList.add(new Double((double)total));

    userConnsList.add(new Double((double) rCount));
    userConnsList.add(new Double((double) sCount));
    userConnsList.add(new Double((double) suspCount));
       
    if(numOutputFields > 4) {
     userConnsList.add(new Double((double) rbCount));
     userConnsList.add(new Double((double) dCount));
     userConnsList.add(new Double((double) pCount));
     userConnsList.add(new Double((double) spCount));
     userConnsList.add(new Double((double) blCount));
    }
    
    if(numOutputFields > 9) {
     // In a user row the tenth slot holds -5, where the Summary row puts the background count.
     userConnsList.add(new Double(-5));        
    }
    addNewMeasure(userName,userConnsList);

    sysProcsCount += total;
    runningCount  += rCount;
    sleepingCount += sCount;
    suspendedCount += suspCount;
    rollbackCount += rbCount;
    dormantCount  += dCount;
    pendingCount += pCount;
    spinloopCount += spCount;
    blockedCount += blCount;
   }

   // Summary follows the same order as the user rows, with the background count as its tenth
   // value.
   ArrayList sysProcs = new ArrayList();
   sysProcs.add(new Double(sysProcsCount));

   sysProcs.add(new Double(runningCount));
   sysProcs.add(new Double(sleepingCount));
   sysProcs.add(new Double(suspendedCount));
    
   if(numOutputFields > 4) {
    sysProcs.add(new Double(rollbackCount));
    sysProcs.add(new Double(dormantCount));
    sysProcs.add(new Double(pendingCount));
    sysProcs.add(new Double(spinloopCount));
    sysProcs.add(new Double(blockedCount));
   }
   
   if(numOutputFields > 9) {
    sysProcs.add(new Double(backgroundCount));
   }

   addNewMeasure("Summary",sysProcs);
  }
  catch(Exception e) {
   // Any failure is logged with host, reporting name and port; measures already added for earlier
   // users stay in place.
   logToErrorFile("Error :", new StringBuffer().append(entity).append(" computeMeasures targetHost :").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).toString(), e.toString());
   System.out.println("Exception in MsSqlConnsTest..");
   e.printStackTrace();
  }
 }
 
 /**
  * Returns "-" for null or empty input so the field still shows. Input longer than size keeps its
  * first size-4 characters plus "..": a 40-character value with size 32 becomes 28 characters plus
  * "..", 30 in all.
  */
 private String checkSize(String input,int size) {

  if(!(input != null && input.length() > 0))
   input ="-";
  else if(input.length() > size) 
   input = new StringBuffer().append(input.substring(0,size-4)).append("..").toString();
  
  return input;
 }

 public void freeTest() {
  if(ddResultTable != null)
   ddResultTable.clear();
 }
 
 /**
  * Returns an empty list when any argument is null or the user has no entry. It returns null when
  * the user exists but ddKey is not one of the stored status keys, so callers must check for null.
  */
 public ArrayList getDataForDD(String parentKey, String ddKey) {
  ArrayList ddList = new ArrayList();
  
  if(!(ddResultTable != null && parentKey != null && ddKey != null) ) return ddList;
  
  Hashtable tempTable = (Hashtable)ddResultTable.get(parentKey);
  
  if(tempTable != null && tempTable.size() > 0) {
  
   ddList = (ArrayList)tempTable.get(ddKey);
  }
  
  return ddList;
 }
  
 /**
  * Splits on comma, colon or semicolon, so "sa,Guest;app" gives sa, guest and app; the value none,
  * in any case, leaves the current list unchanged.
  */
 private void setExcludeUser(String users) {
  if(users != null && (users.equalsIgnoreCase("none") != true)) {
   al_excludeUsers = new ArrayList();
   StringTokenizer st = new StringTokenizer(users,",:;");
   while(st.hasMoreTokens()) {
    al_excludeUsers.add(st.nextToken().toLowerCase());
   }
  }
 }  

 /**
  * Rescans from the start after each swap, so runs of delimiters are all marked: with a comma,
  * a,,, becomes a,-,-, in two passes. Skipping two characters assumes sep is two characters long,
  * as delim plus delim is when delim is one character.
  */
 private String replaceAll(String sep, String rep,String line) {
  int indexOfSep = line.indexOf(sep);

  while(indexOfSep != -1) {
   String line1 = line.substring(0,indexOfSep);
   String line2 = line.substring(indexOfSep+2);
   line = new StringBuffer().append(line1).append(rep).append(line2).toString();
   indexOfSep = line.indexOf(sep);
  }

  return line;
 }
  
}
