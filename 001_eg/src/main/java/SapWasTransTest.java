/*
 * Polls six transaction counters per descriptor and reports the change since the previous poll
 * together with per-minute rates. debugComputeMeasures calls storeMeasures, fetches the keysList
 * values, runs procHash, and from the second poll on passes each descriptor's previous and current
 * lists with skippedIndicesList to returnDiffMeasures. It then appends four rates computed from
 * positions 1 to 4 of that result. The flag decides whether addNewMeasure is called:
 * computeMeasures passes true, while main passes false and polls three times, three seconds apart.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SapWasTransTest extends SapWasGenericTest {

  private static final String ACTIVE_TRANSACTIONS ="ActiveTransactionsCount";
  private static final String COMMIT_TRANSACTIONS ="\"/Services/Transaction/CommittedTransactionsCount\"";
  private static final String ROLLBACK_TRANSACTIONS ="\"/Services/Transaction/RolledBackTransactionsCount\"";
  private static final String SUSPEND_TRANSACTIONS ="\"/Services/Transaction/SuspendedTransactionsCount\"";
  private static final String TIMED_OUT_TRANSACTIONS ="\"/Services/Transaction/TimedOutTransactionsCount\"";
  private static final String SUCCESS_PCT ="\"/Services/Transaction/TransactionsSuccessRate\"";

  /**
   * Holds 0, 3 and 5, the keysList positions of the active, suspended and success-rate entries.
   */
  private static ArrayList skippedIndicesList;
  private static final ArrayList keysList;
  private Hashtable prevHash=new Hashtable();
  int numOfProcessor;
  boolean isFirstTime=true;
  double procMin;

 static{
    skippedIndicesList=new ArrayList();
    skippedIndicesList.add(new Integer(0));
    skippedIndicesList.add(new Integer(3));
    skippedIndicesList.add(new Integer(5));
    keysList=new ArrayList();
    keysList.add(ACTIVE_TRANSACTIONS);
    keysList.add(COMMIT_TRANSACTIONS);
    keysList.add(ROLLBACK_TRANSACTIONS);
    keysList.add(SUSPEND_TRANSACTIONS);
    keysList.add(TIMED_OUT_TRANSACTIONS);
    keysList.add(SUCCESS_PCT);
  }

  public SapWasTransTest(String arr[]){
    super(arr);
    setMeasureCount(measureCount);
    isDynamicInfoTest=true;
    numOfProcessor = findNumProcessors(false,targetHost);
    // Divisor for the rates: measurePeriod times the processor count, over 60000; for example,
    // 300000 with 2 processors gives 10.
    procMin=(measurePeriod * numOfProcessor)/60000L;
    printOut("measurePeriod = "+measurePeriod);
    printOut("procMin = "+procMin);

  }

 public void computeMeasures(Hashtable params){
   debugComputeMeasures(true);
  }

  public void debugComputeMeasures(boolean flag)
  {
    Hashtable measures=new Hashtable();
    try
    {
      storeMeasures();
      measures=getMeasures(keysList,2);
      procHash(measures);
      // The snapshot starts empty, so the first poll only stores its values as the baseline.
      if(prevHash!=null&&prevHash.size()!=0)
      {
        Double diffVal=null;
        String descriptor=null;
        Enumeration keys=measures.keys();
        String key=null;
        double rate=0;
        while(keys.hasMoreElements())
        {
          ArrayList prevList=null;
          ArrayList measure=null;
          descriptor=(String)keys.nextElement();
          prevList=(ArrayList)prevHash.get(descriptor);
          measure=(ArrayList)measures.get(descriptor);

          if(prevList!=null)
          {
            ArrayList diffVals=returnDiffMeasures(prevList,measure,skippedIndicesList);
            printOut("measures :"+diffVals);

            // Each rate goes after the existing entries, so every list grows by four; for example,
            // a difference of 50 with procMin 10 appends 5.0.
            for(int iter=1;iter<5;iter++)
            {   // to calculate the rate/min for commit, rollback, suspend and timed out
               printOut("iter :"+iter);
               diffVal=(Double)diffVals.get(iter);
               rate=diffVal.doubleValue()/procMin;
               printOut("val >>> "+diffVal+"  "+" rate  :"+rate);
               diffVals.add(new Double(rate));
            }

            if(flag)
              addNewMeasure(descriptor,diffVals);
              printOut("Added measure for descriptor "+descriptor+" measures : "+diffVals);
          }
          else
          {
            printOut("Storing first measure for descriptor "+descriptor+" measures : "+measure);
          }
        }
        // Only descriptors seen in this poll are kept as the next baseline.
        prevHash=measures;
      }
      else
      {
        prevHash=measures;
        printOut("Set prevHash for first time. Returning.");
      }
    }
    catch(Exception e)
    {
      logToErrorFile("ERROR",entity,"Error in computeMeasures() : "+e.toString());
        printOut("Error in computeMeasures() : "+e.toString());

      e.printStackTrace();
    }
  }

  public static void main(String args[]){
        SapWasTransTest sapTrans=new SapWasTransTest(args);
        String pass = sapTrans.password;
        // The stored password field is replaced by its EgCrypt.decrypt result before any poll
        // runs.
        sapTrans.password = EgCrypt.decrypt(pass);
        boolean flag=false;
        int count=0;
        String tempValue="false";
        tempValue=sapTrans.getValueForParam("debug");
        boolean debug=Boolean.valueOf(tempValue).booleanValue();
        sapTrans.printOut("debug value is "+debug);
        while(count<3)
        {
          sapTrans.forceRepoll();
          sapTrans.debugComputeMeasures(flag);
          sapTrans.printOut("Keys : "+keysList);
          count++;
          try {
            Thread.sleep(3000);
          } catch(Exception e) {}
        }
  }
}
