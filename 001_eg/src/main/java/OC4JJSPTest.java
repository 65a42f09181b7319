/*
 * Produces five measures for each JSP entry returned by getResults, handed to addNewMeasure under
 * the entry's name. The measures are requests processed since the previous call, active requests,
 * the change in service time divided by 1000, half the sum of minimum and maximum time divided by
 * 1000, and requests per elapsed second. Between calls, lastMeasure holds for each name the raw
 * request count, the call's millisecond timestamp and the raw service time. The constructor also
 * sets isAuto when the autoDiscovery parameter equals "true" in any letter case.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class OC4JJSPTest extends OC4JBase_F
{
  String list[] = {"stats"};
  String objetString = "oc4j:j2eeType=JSP,*";
  Hashtable lastMeasure = new Hashtable();
  ArrayList prevList = new ArrayList();

  public OC4JJSPTest(String[] args)
  {
    super(args);
    needAgentlessDD = true;
    isNewDynamicInfoTest = true;
    String autoValue = getValueForParam("autoDiscovery");
    if(autoValue != null && autoValue.equalsIgnoreCase("true")) {
      isAuto = true;
    }
    // Five matches the five values added to dataList for each entry.
    setMeasureCount(5);
  }

  public void computeMeasures(Hashtable h)
  {
    try
    {
      Hashtable retSet = getResults(objetString,
        Arrays.asList(list));
      if(retSet != null && retSet.size() > 0)
      {
        Iterator it = retSet.keySet().iterator();
        while (it.hasNext())
        {
          String currName = (String)it.next();
          Hashtable myhash = (Hashtable)retSet.get(currName);
          if(myhash != null && myhash.size() > 0)
          {
          double valAct = -5;
          double valService = -5;
          // Service time change starts at -1, unlike the other -5 defaults, and stays there until
          // a previous service time exists.
          double valServiceSec = -1;
          double valMin = -5;
          double valMax = -5;
          double valRequest = -5;
          double valWater = -5;
          double valThruPut = -5;
          // The time of this call is stored with the counts so the next call can measure elapsed
          // seconds.
          long ct = System.currentTimeMillis();
          long pt = 0;
          double preRequest = -1;
          double preService = -1;

          // previous request count, timestamp and service time
          if(lastMeasure != null && lastMeasure.size() > 0)
          {
            prevList = (ArrayList)lastMeasure.get(currName);
            // The stored list holds a Double, a Long and a Double. The timestamp at index 1 is
            // parsed back with Long.parseLong.
            if(prevList != null && prevList.size() == 3)
            {
              preRequest = convertToDouble(prevList.get(0).toString());
              pt = Long.parseLong(prevList.get(1).toString());
              preService = convertToDouble(prevList.get(2).toString());
            }
          }

          Object obj1 = myhash.get("ActiveRequest");
          if(obj1 != null)
            valAct = convertToDouble(obj1.toString());

          Object obj2 = myhash.get("ServiceTime");
          if(obj2 != null) {
            valService = convertToDouble(obj2.toString());
            if(preService >= 0)
              valServiceSec = (valService - preService) / 1000;
          }

          Object obj3 = myhash.get("MinimumTime");
          if(obj3 != null)
            valMin = convertToDouble(obj3.toString());

          Object obj4 = myhash.get("MaximumTime");
          if(obj4 != null)
            valMax = convertToDouble(obj4.toString());

          Object obj5 = myhash.get("RequestProcessed");
          if(obj5 != null)
            valRequest = convertToDouble(obj5.toString());

          // The mean of the two values, divided by 1000. For example, a maximum of 300 and a
          // minimum of 100 give 0.2.
          if(valMax >= 0 && valMin >= 0)
            valThruPut = ((valMax+valMin)/2)/1000;

          double dataRequest = -1;
          // On a first reading pt is 0, so diff is the full clock value. This does no harm because
          // preRequest is then -1 and the rate is not computed.
          long diff = ct-pt;
          long sec = diff/1000;
          // Example: 1200 requests now and 900 before, 61500 ms apart. The integer division gives
          // sec = 61, so the rate is 300/61, about 4.92. When under a second has elapsed, sec is 0
          // and the rate stays -5.
          if(valRequest > 0 && preRequest >= 0) {
            dataRequest = valRequest - preRequest;
            if(sec > 0)
              valWater = dataRequest/sec;
          }

              ArrayList dataList = new ArrayList();

              dataList.add(new Double(dataRequest));
              dataList.add(new Double(valAct));
              dataList.add(new Double(valServiceSec));
              dataList.add(new Double(valThruPut));
              dataList.add(new Double(valWater));

              addNewMeasure(currName,dataList);

              // A fresh list is needed so the entry just read from lastMeasure is not appended to
              // and pushed past the size-3 check.
              prevList = new ArrayList();
              double saveValRequest = valRequest;
              long saveCT = ct;
              double saveService = valService;
              prevList.add(new Double(saveValRequest));
              prevList.add(new Long(saveCT));
              prevList.add(new Double(saveService));
              lastMeasure.put(currName,prevList);
          }
        }
      }
    }
    catch (Exception e)
    {
      // An exception ends this call's loop; remaining entries get no measures this round.
      System.err.println("Exception occur OC4JJSPTest !!! "+e.toString());
    }

  }
}
