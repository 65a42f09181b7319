/*
 * Collects statistics for each resource that getResults returns for the JDBCResource object
 * pattern and turns them into eight measures per resource name, passed to addNewMeasure. Each
 * computeMeasures call reads the current raw attributes and subtracts the create and close
 * connection counts remembered in lastMeasure from the previous call. It then derives used
 * connections and their share of the maximum, and stores the new raw counts for the next call. A
 * name seen for the first time has no stored counts, so its raw totals are reported instead of
 * differences.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class OC4JDriverTest extends OC4JBase
{
  /**
   * Attribute names requested along with the object pattern in every getResults call.
   */
  String list[] = {"maxConnections","stats"};
  String objetString = "oc4j:j2eeType=JDBCResource,*";
  /**
   * Maps each resource name to a two-element list of raw counts: create count, then close count.
   */
  Hashtable lastMeasure = new Hashtable();
  ArrayList prevList = new ArrayList();

  public OC4JDriverTest(String[] ss)
  {
    super(ss);
    needAgentlessDD = true;
    isNewDynamicInfoTest = true;
    // Eight matches the number of values added to dataList for each resource.
    setMeasureCount(8);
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
            // A -5 value stays in place when the matching key is missing from the result. A -1
            // previous value means no earlier reading exists for this name.
            double valCreate = -5;
            double valClose = -5;
            double valPoolSize = -5;
            double valFreePoolSize = -5;
            double valMaxConn = -5;
            double valWaitCount = -5;
            double valWaitTime = -5;
            double valRatio = -5;
            double preCreate = -1;
            double preClose = -1;

            // raw counters of the previous run, used to compute deltas
            if(lastMeasure != null && lastMeasure.size() > 0)
            {
              prevList = (ArrayList)lastMeasure.get(currName);
              // Only a list of exactly two entries is trusted as a previous reading; any other
              // size leaves both previous values at -1.
              if(prevList != null && prevList.size() == 2)
              {
                preCreate = convertToDouble(prevList.get(0).toString());
                preClose = convertToDouble(prevList.get(1).toString());
              }
            }

            Object obj1 = myhash.get("CreateConnectionCount");
            if(obj1 != null)
              valCreate = convertToDouble(obj1.toString());

            Object obj2 = myhash.get("CloseConnectionCount");
            if(obj2 != null)
              valClose = convertToDouble(obj2.toString());

            Object obj3 = myhash.get("PoolSize");
            if(obj3 != null)
              valPoolSize = convertToDouble(obj3.toString());

            Object obj4 = myhash.get("FreePoolSize");
            if(obj4 != null)
              valFreePoolSize = convertToDouble(obj4.toString());

            Object obj5 = myhash.get("maxConnections");
            if(obj5 != null)
              valMaxConn = convertToDouble(obj5.toString());

            Object obj6 = myhash.get("WaitingThreadCount");
            if(obj6 != null)
              valWaitCount = convertToDouble(obj6.toString());

            Object obj7 = myhash.get("WaitTime");
            if(obj7 != null)
              valWaitTime = convertToDouble(obj7.toString())/1000;


            double dataCreate = -1;
            // The delta is taken whenever a previous value exists, including a previous value of
            // 0. For example, a create count of 40 after 25 gives 15, while a first reading of 40
            // is reported as 40.
            if(preCreate >= 0)
              dataCreate = valCreate - preCreate;
            else
              dataCreate = valCreate;

            double dataClose = -1;
            if(preClose >= 0)
              dataClose = valClose - preClose;
            else
              dataClose = valClose;

            double dataUsed = -5;
            if(valPoolSize >= 0 && valFreePoolSize >= 0)
              dataUsed = valPoolSize - valFreePoolSize;

            double dataRatio = -5;
            if(valMaxConn > 0 && dataUsed >= 0)
              dataRatio = (dataUsed/valMaxConn)*100;

              ArrayList dataList = new ArrayList();

              // The position of each value in this list is the measure order: create, close, max
              // connections, used, free, waiting threads, wait time, ratio.
              dataList.add(new Double(dataCreate));
              dataList.add(new Double(dataClose));
              dataList.add(new Double(valMaxConn));
              dataList.add(new Double(dataUsed));
              dataList.add(new Double(valFreePoolSize));
              dataList.add(new Double(valWaitCount));
              dataList.add(new Double(valWaitTime));
              dataList.add(new Double(dataRatio));

              addNewMeasure(currName,dataList);

              // A new list is required here because prevList may still refer to the list stored
              // for this name. Appending to that list would grow it past two entries and fail the
              // size check on the next call.
              prevList = new ArrayList();
              double saveValCreate = valCreate;
              double saveValClose = valClose;
              prevList.add(new Double(saveValCreate));
              prevList.add(new Double(saveValClose));
              lastMeasure.put(currName,prevList);
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any exception ends processing for the remaining names in this call. Names already handled
      // keep their updated lastMeasure entries.
      System.err.println("Exception occur OC4JDriverTest !!! "+e.toString());
    }

  }
}
