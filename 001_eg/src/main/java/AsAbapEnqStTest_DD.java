/*
 * Three drill-down handlers, each for one table of the enqueue-statistics test: minutes to hour,
 * hour to day, or more than a day. Each handler casts the passed EgTest to AsAbapEnqStTest and
 * fetches its table. It strips a leading "+" from info to form the key, adds every string in the
 * matching list as a line, then calls uploadResults. A null or empty table, or a key with no
 * entries, returns inside the first try block, so nothing is uploaded at all. An exception in that
 * block, such as a failed cast or a null info, is logged, and the upload is still attempted with
 * whatever lines were already added.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapEnqStTest_DD extends EgTest_DD {

  boolean uploadStatus = false;
  /**
   * Holds the test object from the latest handler call; every handler overwrites it before use.
   */
  private AsAbapEnqStTest obj = null;

  public AsAbapEnqStTest_DD (String testName) {
    super (testName);
  }

  public void minsToHour_dd(String methodName,String measureName,String targetHost,
        String reportingName,String portNo,String siteName,String info,String msmtHost,
        String msmtTime,String state,EgTest obj1) {

    try
    {
      // If obj1 is not an AsAbapEnqStTest, the ClassCastException goes to the catch below, and
      // uploadResults still runs with no lines added.
      obj=(AsAbapEnqStTest)obj1;
      Hashtable ht = null;  

      ht = obj.getMinsToHourTable ();
      // Returning here ends the whole method, so uploadResults is not called for an empty or
      // missing table.
      if((ht==null) || (ht.isEmpty()) || (ht.size()==0))
        return;
  
      String sek = "";
  
      // The lookup key is info without its leading "+", e.g. "+ABC" gives "ABC". When info has no "+",
      // the key stays "" and is looked up as it is.
      if(info.startsWith("+"))
        sek = info.substring(1,info.length());
  
      ArrayList ent = null;
  
      // Each value is expected to be an ArrayList of Strings, one drill-down line per element; any
      // other type raises a ClassCastException, which is logged.
      ent = (ArrayList)ht.get(sek);

      if((ent==null)||(ent.size()<1))
        return;

      String checklist="";

      if(true){
        // Lines are added in list order, so the uploaded rows keep the order the helper stored
        // them in.
        for(int i=0;i<ent.size();i++){
          checklist = (String)ent.get(i);
          addLine(checklist);
        }
      } 
    } 
    catch (Exception e) 
    {
      logToErrorFile ("Error",getClass ().getName ()+" "+e.toString ());
      e.printStackTrace();
    }

    //Now upload the results
    try
    {
      // Reached after normal line collection or after a logged exception, but never after the
      // early returns above.
      uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      if (uploadStatus == false)
      {
        return;
      }
      else
      {
        return;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      logToErrorFile ("Error",getClass ().getName ()+"    Exception while uploading");
    }
  }

  /**
   * Same steps as minsToHour_dd, using the hour-to-day table instead.
   */
  public void hourToDay_dd(String methodName,String measureName,String targetHost,
        String reportingName,String portNo,String siteName,String info,String msmtHost,
        String msmtTime,String state,EgTest obj1) {

    try
    {
      obj=(AsAbapEnqStTest)obj1;
      Hashtable ht = null;  
  
      ht = obj.getHoursToDayTable ();
      if((ht==null) || (ht.isEmpty()) || (ht.size()==0))
        return;
  
      String sek = "";
  
      // The key is formed as in minsToHour_dd, so "+XYZ" looks up "XYZ".
      if(info.startsWith("+"))
        sek = info.substring(1,info.length());
  
      ArrayList ent = null;
  
      ent = (ArrayList)ht.get(sek);

      if((ent==null)||(ent.size()<1))
        return;

      String checklist="";

      if(true){
        for(int i=0;i<ent.size();i++){
          checklist = (String)ent.get(i);
          addLine(checklist);
        }
      } 
    } 
    catch (Exception e) 
    {
      logToErrorFile ("Error",getClass ().getName ()+" "+e.toString ());
      e.printStackTrace();
    }

    //Now upload the results
    try
    {
      uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      if (uploadStatus == false)
      {
        return;
      }
      else
      {
        return;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      logToErrorFile ("Error",getClass ().getName ()+"    Exception while uploading");
    }
  }

  /**
   * Same steps again, using the more-than-a-day table. That getter returns an empty table rather
   * than null when no helper matched, and the emptiness check ends the call in both cases.
   */
  public void moreThanDay_dd(String methodName,String measureName,String targetHost,
        String reportingName,String portNo,String siteName,String info,String msmtHost,
        String msmtTime,String state,EgTest obj1) {

    try
    {
      obj=(AsAbapEnqStTest)obj1;
      Hashtable ht = null;  

      ht = obj.getMoreThanDayTable ();
      if((ht==null) || (ht.isEmpty()) || (ht.size()==0))
        return;
  
      String sek = "";
  
      if(info.startsWith("+"))
        sek = info.substring(1,info.length());
  
      ArrayList ent = null;
  
      ent = (ArrayList)ht.get(sek);

      if((ent==null)||(ent.size()<1))
        return;

      String checklist="";

      if(true){
        for(int i=0;i<ent.size();i++){
          checklist = (String)ent.get(i);
          addLine(checklist);
        }
      } 
    } 
    catch (Exception e) 
    {
      logToErrorFile ("Error",getClass ().getName ()+" "+e.toString ());
      e.printStackTrace();
    }

    //Now upload the results
    try
    {
      uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      if (uploadStatus == false)
      {
        return;
      }
      else
      {
        return;
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      logToErrorFile ("Error",getClass ().getName ()+"    Exception while uploading");
    }
  }
}
