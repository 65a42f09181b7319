/*
 * Serves the drill-down lines behind the connection-count measures that MsSqlConnsTest computes.
 * Each of the status methods casts the test to MsSqlConnsTest, turns info into a user key, fetches
 * that user's lines for one status through getDataForDD, and adds them with addLine. It then
 * always calls uploadResults, even if gathering the lines failed. When the test has four or fewer
 * output fields, the running, sleeping and suspended variants first group identical lines through
 * getResults, so each distinct process shows once with a count; all other paths add the stored
 * lines unchanged.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class MsSqlConnsTest_DD extends EgTest_DD 
{
  /**
   * Result of the most recent uploadResults call; each drill-down method overwrites it.
   */
  boolean uploadStatus = false;
  /**
   * Test instance from the latest call; set at the start of each method, so this state is shared
   * between calls on the same object.
   */
  private MsSqlConnsTest obj = null;
   
 public MsSqlConnsTest_DD(String testName) 
 {
  super(testName);
 }

 /**
  * A leading "+" on info is dropped to get the user name key; the original info is still
  * passed to uploadResults.
  */
 public void Running_processes_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
 {
  try {
   obj = (MsSqlConnsTest)test;

   String key = info;
   if(info.startsWith("+"))
    key = info.substring(1);
   ArrayList ddList = obj.getDataForDD(key,"running"); 
   if(ddList != null && ddList.size() > 0) {
     
    // With more than four output fields the stored lines already carry the detailed fields, so
    // they go out as they are.
    if(obj.numOutputFields > 4) {
     for(int c1=0;c1<ddList.size();c1++) {
      addLine((String)ddList.get(c1));
     }  
    } 
    else {
     // In the short format the three-field lines are grouped and counted first; each returned row
     // is joined with fieldSep and the trailing separator is then cut off.
     ArrayList resultList = getResults(ddList,"running");
     if(resultList != null && resultList.size() > 0) {
      
      ArrayList list1 = null;
      for(int i1=0;i1<resultList.size();i1++) {
       list1 = (ArrayList)resultList.get(i1);
       StringBuffer sb1 = new StringBuffer();

       for(int j1=0;j1<list1.size();j1++) {
        String element = (String)list1.get(j1);
        sb1.append(new StringBuffer().append(element).append(fieldSep).toString());
       }
       String resultLine = new String(sb1);
       // lastIndexOf finds the separator appended after the last element, so the line ends at the
       // final value.
       addLine(resultLine.substring(0,resultLine.lastIndexOf(fieldSep)));
      }
     }
    }  
   }   
  }  
  catch(Exception e) {
   // A failure while building lines is logged but does not stop the upload below, so any lines
   // added before the failure still go out.
   logToErrorFile("Error", new StringBuffer().append("MsSqlConnsTest_DD ").append(e.toString()).toString());
   e.printStackTrace();
  }
  try {
   // Upload errors are caught separately so they never escape the drill-down call.
   uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
  } catch(Exception es){ 
   es.printStackTrace();
   logToErrorFile("Error","Exception while uploading");
  }
 }

 /**
  * Same flow as Running_processes_dd but keyed on sleeping; the leading "+" of info is dropped
  * only for the lookup, and the unchanged info is uploaded.
  */
 public void Sleeping_processes_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
 {
  try {
   obj = (MsSqlConnsTest)test;

   String key = info;
   if(info.startsWith("+"))
    key = info.substring(1);
   ArrayList ddList = obj.getDataForDD(key,"sleeping"); 
   if(ddList != null && ddList.size() > 0) {

    if(obj.numOutputFields > 4) {
     for(int c1=0;c1<ddList.size();c1++) {
      addLine((String)ddList.get(c1));
     }
    }   
    else {
     ArrayList resultList = getResults(ddList,"sleeping");
     if(resultList != null && resultList.size() > 0) {
      
      ArrayList list1 = null;
      for(int i1=0;i1<resultList.size();i1++) {
       list1 = (ArrayList)resultList.get(i1);
       StringBuffer sb1 = new StringBuffer();

       for(int j1=0;j1<list1.size();j1++) {
        String element = (String)list1.get(j1);
        sb1.append(new StringBuffer().append(element).append(fieldSep).toString());
       }
       String resultLine = new String(sb1);
       addLine(resultLine.substring(0,resultLine.lastIndexOf(fieldSep)));
      }
     }
    }  
   }   
  }  
  catch(Exception e) {
   logToErrorFile("Error", new StringBuffer().append("MsSqlConnsTest_DD ").append(e.toString()).toString());
   e.printStackTrace();
  }
  try {
   uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
  } catch(Exception es){ 
   es.printStackTrace();
   logToErrorFile("Error","Exception while uploading");
  }
 }

 /**
  * Same flow as the running variant but keyed on suspended, including grouping in the short
  * format.
  */
 public void Suspended_processes_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
 {
  try {
   obj = (MsSqlConnsTest)test;

   String key = info;
   if(info.startsWith("+"))
    key = info.substring(1);
   ArrayList ddList = obj.getDataForDD(key,"suspended"); 
   if(ddList != null && ddList.size() > 0) {

     
    if(obj.numOutputFields > 4) {
     for(int c1=0;c1<ddList.size();c1++) {
      addLine((String)ddList.get(c1));
     }
    }  
    else {
     ArrayList resultList = getResults(ddList,"suspended");
     if(resultList != null && resultList.size() > 0) {
      
      ArrayList list1 = null;
      for(int i1=0;i1<resultList.size();i1++) {
       list1 = (ArrayList)resultList.get(i1);
       StringBuffer sb1 = new StringBuffer();

       for(int j1=0;j1<list1.size();j1++) {
        String element = (String)list1.get(j1);
        sb1.append(new StringBuffer().append(element).append(fieldSep).toString());
       }
       String resultLine = new String(sb1);
       addLine(resultLine.substring(0,resultLine.lastIndexOf(fieldSep)));
      }
     }
    } 
   }   
  }  
  catch(Exception e) {
   logToErrorFile("Error", new StringBuffer().append("MsSqlConnsTest_DD ").append(e.toString()).toString());
   e.printStackTrace();
  }
  try {
   uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
  } catch(Exception es){ 
   es.printStackTrace();
   logToErrorFile("Error","Exception while uploading");
  }
 }

 /**
  * Blocked lines are always added as stored, whatever numOutputFields is. A process blocked by
  * another spid can also show up under its status drill-down, because it is stored in both lists.
  */
 public void Blocked_processes_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
 {
  try {
   obj = (MsSqlConnsTest)test;

   String key = info;
   if(info.startsWith("+"))
    key = info.substring(1);
   ArrayList ddList = obj.getDataForDD(key,"blocked"); 
   if(ddList != null && ddList.size() > 0) {

    for(int c1=0;c1<ddList.size();c1++) {
     addLine((String)ddList.get(c1));
    }  
   }   
  }  
  catch(Exception e) {
   logToErrorFile("Error", new StringBuffer().append("MsSqlConnsTest_DD ").append(e.toString()).toString());
   e.printStackTrace();
  }
  try {
   uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
  } catch(Exception es){ 
   es.printStackTrace();
   logToErrorFile("Error","Exception while uploading");
  }
 }

 /**
  * Rollback lines are always added as stored and never go through getResults, in either output
  * format.
  */
 public void Rollback_processes_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
 {
  try {
   obj = (MsSqlConnsTest)test;

   String key = info;
   if(info.startsWith("+"))
    key = info.substring(1);
   ArrayList ddList = obj.getDataForDD(key,"rollback"); 
   if(ddList != null && ddList.size() > 0) {

    for(int c1=0;c1<ddList.size();c1++) {
     addLine((String)ddList.get(c1));
    }  
   }   
  }  
  catch(Exception e) {
   logToErrorFile("Error", new StringBuffer().append("MsSqlConnsTest_DD ").append(e.toString()).toString());
   e.printStackTrace();
  }
  try {
   uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
  } catch(Exception es){ 
   es.printStackTrace();
   logToErrorFile("Error","Exception while uploading");
  }
 }

 /**
  * Same direct path as the rollback variant, keyed on dormant.
  */
 public void Dormant_processes_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
 {
  try {
   obj = (MsSqlConnsTest)test;

   String key = info;
   if(info.startsWith("+"))
    key = info.substring(1);
   ArrayList ddList = obj.getDataForDD(key,"dormant"); 
   if(ddList != null && ddList.size() > 0) {

    for(int c1=0;c1<ddList.size();c1++) {
     addLine((String)ddList.get(c1));
    }  
   }   
  }  
  catch(Exception e) {
   logToErrorFile("Error", new StringBuffer().append("MsSqlConnsTest_DD ").append(e.toString()).toString());
   e.printStackTrace();
  }
  try {
   uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
  } catch(Exception es){ 
   es.printStackTrace();
   logToErrorFile("Error","Exception while uploading");
  }
 }

 /**
  * Same direct path as the rollback variant, keyed on pending.
  */
 public void Pending_processes_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
 {
  try {
   obj = (MsSqlConnsTest)test;

   String key = info;
   if(info.startsWith("+"))
    key = info.substring(1);
   ArrayList ddList = obj.getDataForDD(key,"pending"); 
   if(ddList != null && ddList.size() > 0) {

    for(int c1=0;c1<ddList.size();c1++) {
     addLine((String)ddList.get(c1));
    }  
   }   
  }  
  catch(Exception e) {
   logToErrorFile("Error", new StringBuffer().append("MsSqlConnsTest_DD ").append(e.toString()).toString());
   e.printStackTrace();
  }
  try {
   uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
  } catch(Exception es){ 
   es.printStackTrace();
   logToErrorFile("Error","Exception while uploading");
  }
 }

 /**
  * Same direct path as the rollback variant, keyed on spinloop.
  */
 public void Spinloop_processes_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
 {
  try {
   obj = (MsSqlConnsTest)test;

   String key = info;
   if(info.startsWith("+"))
    key = info.substring(1);
   ArrayList ddList = obj.getDataForDD(key,"spinloop"); 
   if(ddList != null && ddList.size() > 0) {

    for(int c1=0;c1<ddList.size();c1++) {
     addLine((String)ddList.get(c1));
    }  
   }   
  }  
  catch(Exception e) {
   logToErrorFile("Error", new StringBuffer().append("MsSqlConnsTest_DD ").append(e.toString()).toString());
   e.printStackTrace();
  }
  try {
   uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
  } catch(Exception es){ 
   es.printStackTrace();
   logToErrorFile("Error","Exception while uploading");
  }
 }

 /**
  * Counts duplicate lines and builds one five-element row per distinct line: first field, count,
  * state, second field, third field. For example, with fieldSep a comma and state running, two
  * copies of x,h,d and one of y,h,d give [x,2,running,h,d] and [y,1,running,h,d]. The rows go to
  * EgSorter, whose sorted list is returned; null input yields an empty list.
  */
 private ArrayList getResults(ArrayList resultsList,String state) {
  if(resultsList == null) return (new ArrayList());

  ArrayList hostList = new ArrayList();
  try {
   Hashtable tempResults = new Hashtable();

   for(int i=0;i< resultsList.size();i++) {
    //resultLine contains three fields separated by fieldSep
    String resultLine = (String)resultsList.get(i);
     
    // The table is keyed by the whole line, so only exactly equal lines are merged.
    if(tempResults.containsKey(resultLine)) {

     //increment count
     int nCount = ((Integer)tempResults.get(resultLine)).intValue();
     ++nCount;
     tempResults.put(resultLine,new Integer(nCount));
    }
    else {
      
     //first element 
     tempResults.put(resultLine,new Integer(1));
    }
   }
   if(tempResults != null && tempResults.size() > 0) {
    ArrayList resultList = new ArrayList();
    Iterator iter = tempResults.keySet().iterator();
    while(iter.hasNext()) {
     String resultLine = (String)iter.next();
     Integer count = (Integer)tempResults.get(resultLine); 
    
     // StringTokenizer merges adjacent separators, so a line with an empty field gives fewer than
     // three tokens; such lines, and any line with more than three tokens, are left out of the
     // rows.
     StringTokenizer st = new StringTokenizer(resultLine,fieldSep);
     
     if(st.countTokens() == 3) {

      String spid = st.nextToken();
      String host = st.nextToken();
      String dbName = st.nextToken();

      ArrayList line = new ArrayList();
      line.add(spid);

      line.add(count.toString());
      line.add(state);

      line.add(host);
      line.add(dbName);
      resultList.add(line);
     }
    }
    EgSorter egSorter = new EgSorter(resultList,5);
    // If building or sorting throws, the catch returns the still-empty hostList rather than the
    // unsorted rows.
    hostList = (ArrayList)egSorter.sort(2,"Long","desc");
   }
  }
  catch(Exception e) {
   System.out.println("Exception Occured in getResults of MsSqlConnsTest_DD .... ");
   e.printStackTrace();
  }

  return hostList;
 }
}
