/*
 * Produces eight transaction measures for each JTAResource entry that getResults returns, passed
 * to addNewMeasure per entry name. Six raw counters are remembered per name in lastMeasure and
 * turned into differences on the next call. A difference is taken only when both readings are
 * above 0; otherwise the raw value is reported. From the rollback count and rollback completion
 * differences, the method derives an average latency. The recovery retry interval and transaction
 * timeout are requested as attributes and reported as read.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class OC4JJTATest extends OC4JBase
{
  /**
   * Besides stats, two configuration attributes are requested, and their values appear under the
   * same names in each result map.
   */
  String list[] = {"recoveryRetryInterval","transactionTimeout","stats"};
  String objetString = "oc4j:j2eeType=JTAResource,*";
  /**
   * Holds per name six raw counters: active, rolled back, rollback exception, rollback completion,
   * suspended, committed.
   */
  Hashtable lastMeasure = new Hashtable();
  ArrayList prevList = new ArrayList();
  public OC4JJTATest(String[] ss)
  {
    super(ss);
    needAgentlessDD = true;
    isNewDynamicInfoTest = true;
    // Eight matches the eight values added to dataList for each entry.
    setMeasureCount(8);
  }

  public void computeMeasures(Hashtable h)
  {
    try
    {
      Hashtable retSet = getResults(objetString,
        Arrays.asList(list));
      if(retSet != null && retSet.size() > 0) {
        Iterator it = retSet.keySet().iterator();
        while (it.hasNext()) {
          String currName = (String)it.next();
          Hashtable myhash = (Hashtable)retSet.get(currName);
          if(myhash != null && myhash.size() > 0) {
            double valActiveCount = -5;
            double valRollbackCount = -5;
            double valRollbackExcep = -5;
            double valRollbackComp = -5;
            double valRecoveryRet = -5;
            double valTransSus = -5;
            double valCommitCount = -5;
            double valTransTimeout = -5;
            double preActiveCount = -1;
            double preRollbackCount = -1;
            double preRollbackComp = -1;
            double preLollbackExcep = -1;
            double preTransSus = -1;
            double preCommitCount = -1;

            // raw counters of the previous run, used to compute deltas
            if(lastMeasure != null && lastMeasure.size() > 0) {
              prevList = (ArrayList)lastMeasure.get(currName);
              // The six reads use the same index order as the additions at the end of the loop.
              // Index 2 is the rollback exception count and index 3 is rollback completion.
              if(prevList != null && prevList.size() == 6) {
                preActiveCount = convertToDouble(prevList.get(0).toString());
                preRollbackCount = convertToDouble(prevList.get(1).toString());
                preLollbackExcep = convertToDouble(prevList.get(2).toString());
                preRollbackComp = convertToDouble(prevList.get(3).toString());
                preTransSus = convertToDouble(prevList.get(4).toString());
                preCommitCount = convertToDouble(prevList.get(5).toString());
              }
            }

            Object obj1 = myhash.get("ActiveCount");
            if(obj1 != null)
              valActiveCount = convertToDouble(obj1.toString());

            Object obj2 = myhash.get("RolledbackCount");
            if(obj2 != null)
              valRollbackCount = convertToDouble(obj2.toString());

            Object obj3 = myhash.get("RollbackExceptionCount");
            if(obj3 != null)
              valRollbackExcep = convertToDouble(obj3.toString());

            Object obj4 = myhash.get("RollbackCompletion");
            if(obj4 != null)
              valRollbackComp = convertToDouble(obj4.toString());

            Object obj5 = myhash.get("recoveryRetryInterval");
            if(obj5 != null)
              valRecoveryRet = convertToDouble(obj5.toString());

            Object obj6 = myhash.get("TransactionSuspended");
            if(obj6 != null)
              valTransSus = convertToDouble(obj6.toString());

            Object obj7 = myhash.get("CommittedCount");
            if(obj7 != null)
              valCommitCount = convertToDouble(obj7.toString());

            Object obj8 = myhash.get("transactionTimeout");
            if(obj8 != null)
              valTransTimeout = convertToDouble(obj8.toString());

            // Active count is turned into a difference like the other counters. For example, 12
            // now and 9 before gives 3. A previous value of 0 or -1 leaves the raw 12.
            double dataActiveCount = valActiveCount;
            if(valActiveCount > 0 && preActiveCount > 0)
              dataActiveCount = valActiveCount - preActiveCount;

            double dataRollbackCount = valRollbackCount;
            if(valRollbackCount > 0 && preRollbackCount > 0)
              dataRollbackCount = valRollbackCount - preRollbackCount;

            double dataRollbackComp = valRollbackComp;
            if(valRollbackComp > 0 && preRollbackComp > 0)
              dataRollbackComp = valRollbackComp - preRollbackComp;

            // Average latency is rollback completion divided by rollback count over the same
            // interval, then divided by 1000. For example, 5000 over 4 gives 1.25. When no
            // rollbacks occurred in the interval, or the count is missing, it stays 0 instead of
            // dividing by zero or a negative number.
            double dataLattency = 0;
            if(dataRollbackCount > 0)
              dataLattency = (dataRollbackComp/dataRollbackCount)/1000;

            double dataRollbackExcep = valRollbackExcep;
            if(valRollbackExcep > 0 && preLollbackExcep > 0)
              dataRollbackExcep = valRollbackExcep - preLollbackExcep;

            double dataTransSus = valTransSus;
            if(valTransSus > 0 && preTransSus > 0)
              dataTransSus = valTransSus - preTransSus;

            double dataCommitCount = valCommitCount;
            if(valCommitCount > 0 && preCommitCount > 0)
              dataCommitCount = valCommitCount - preCommitCount;


            ArrayList dataList = new ArrayList();

            // The measure order is active, rolled back, rollback exceptions, latency, recovery
            // retry interval, suspended, committed, transaction timeout.
            dataList.add(new Double(dataActiveCount));
            dataList.add(new Double(dataRollbackCount));
            dataList.add(new Double(dataRollbackExcep));
            dataList.add(new Double(dataLattency));
            dataList.add(new Double(valRecoveryRet));
            dataList.add(new Double(dataTransSus));
            dataList.add(new Double(dataCommitCount));
            dataList.add(new Double(valTransTimeout));

            addNewMeasure(currName,dataList);

            // A new list prevents the six raw values from being appended to the entry just read,
            // which would break the size-6 check next time.
            prevList = new ArrayList();
            // Raw values are saved, not differences, so the next call subtracts from cumulative
            // totals.
            double saveValActiveCount = valActiveCount;
            double saveValRollbackCount = valRollbackCount;
            double saveValRollbackExcep = valRollbackExcep;
            double saveValRollbackComp = valRollbackComp;
            double saveTransSus = valTransSus;
            double saveCommitCount = valCommitCount;

            prevList.add(new Double(saveValActiveCount));
            prevList.add(new Double(saveValRollbackCount));
            prevList.add(new Double(saveValRollbackExcep));
            prevList.add(new Double(saveValRollbackComp));
            prevList.add(new Double(saveTransSus));
            prevList.add(new Double(saveCommitCount));
            lastMeasure.put(currName,prevList);
          }
        }
      }
    } catch (Exception e) {
      // Any exception stops the remaining entries for this call and is only printed to standard
      // error.
      System.err.println("Exception occur OC4JJTATest !!! "+e.toString());
    }

  }
}
