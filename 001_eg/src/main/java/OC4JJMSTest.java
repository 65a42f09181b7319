/*
 * Turns the statistics of each JMSStoreResource that getResults returns into eleven measures per
 * store name, handed to addNewMeasure. Eight of the values are cumulative counters.
 * computeMeasures keeps their raw values per name in lastMeasure and, on the next call, reports
 * the difference. The message count, pending count and expired count are passed through as read.
 * Each difference therefore spans the time between two consecutive calls that saw the same name. A
 * name seen for the first time, or a counter that is zero or missing on either side, is reported
 * raw.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class OC4JJMSTest extends OC4JBase
{
  /**
   * Only the stats attribute is requested, so every value below comes from the statistics keys of
   * each result.
   */
  String list[] = {"stats"};
  String objetString = "oc4j:j2eeType=JMSStoreResource,*";
  /**
   * Holds, per store name, eight raw counters in the order enqueued, dequeued, paged in, paged
   * out, committed, rolled back, discarded, recovered.
   */
  Hashtable lastMeasure = new Hashtable();
  ArrayList prevList = new ArrayList();

  public OC4JJMSTest(String[] args)
  {
    super(args);
    needAgentlessDD = true;
    isNewDynamicInfoTest = true;
    // Eleven matches the number of values added to dataList for each store.
    setMeasureCount(11);
  }

  public void computeMeasures(Hashtable h)
  {
    try
    {
      Hashtable retSet = getResults(objetString,Arrays.asList(list));
      if(retSet != null && retSet.size() > 0)
      {
        Iterator it = retSet.keySet().iterator();
        while (it.hasNext())
        {
          String currName = (String)it.next();
          Hashtable myhash = (Hashtable)retSet.get(currName);
          if(myhash != null && myhash.size() > 0)
          {
            // A -5 value remains when a key is absent from the result map.
            double valMsgEnqueue = -5;
            double valMsgDequeue = -5;
            double valMsgCount = -5;
            double valMsgPagedIn = -5;
            double valMsgPagedOut = -5;
            double valMsgCommit = -5;
            double valMsgRollback = -5;
            double valPendingMsg = -5;
            double valMsgDiscard = -5;
            double valMsgRecover = -5;
            double valMsgExpire = -5;
            // A -1 previous value marks a counter with no earlier reading. Because deltas require
            // a previous value above 0, -1 always leads to the raw value being reported.
            double preEnqueue = -1;
            double preDequeue = -1;
            double prePagedIn = -1;
            double prePagedOut = -1;
            double preCommit = -1;
            double preRollback = -1;
            double preDiscard = -1;
            double preRecover = -1;

            // raw counters of the previous run, used to compute deltas
            if(lastMeasure != null && lastMeasure.size() > 0)
            {
              prevList = (ArrayList)lastMeasure.get(currName);
              // The eight indexes must mirror the order in which prevList is filled below. A list
              // of any other size is ignored and all previous values stay -1.
              if(prevList != null && prevList.size() == 8)
              {
                preEnqueue = convertToDouble(prevList.get(0).toString());
                preDequeue = convertToDouble(prevList.get(1).toString());
                prePagedIn = convertToDouble(prevList.get(2).toString());
                prePagedOut = convertToDouble(prevList.get(3).toString());
                preCommit = convertToDouble(prevList.get(4).toString());
                preRollback = convertToDouble(prevList.get(5).toString());
                preDiscard = convertToDouble(prevList.get(6).toString());
                preRecover = convertToDouble(prevList.get(7).toString());
              }
            }

            Object obj1 = myhash.get("messageEnqueued");
            if(obj1 != null)
             valMsgEnqueue = convertToDouble(obj1.toString());

            Object obj2 = myhash.get("messageDequeued");
            if(obj2 != null)
             valMsgDequeue = convertToDouble(obj2.toString());

            Object obj3 = myhash.get("messageCount");
            if(obj3 != null)
             valMsgCount = convertToDouble(obj3.toString());

            Object obj4 = myhash.get("messagePagedIn");
            if(obj4 != null)
             valMsgPagedIn = convertToDouble(obj4.toString());

            Object obj5 = myhash.get("messagePagedOut");
            if(obj5 != null)
             valMsgPagedOut = convertToDouble(obj5.toString());

            Object obj6 = myhash.get("messageCommitted");
            if(obj6 != null)
             valMsgCommit = convertToDouble(obj6.toString());

            Object obj7 = myhash.get("messageRolledBack");
            if(obj7 != null)
             valMsgRollback = convertToDouble(obj7.toString());

            Object obj8 = myhash.get("pendingMessageCount");
            if(obj8 != null)
             valPendingMsg = convertToDouble(obj8.toString());

            Object obj9 = myhash.get("messageDiscarded");
            if(obj9 != null)
             valMsgDiscard = convertToDouble(obj9.toString());

            Object obj10 = myhash.get("messageRecovered");
            if(obj10 != null)
             valMsgRecover = convertToDouble(obj10.toString());

            Object obj11 = myhash.get("messageExpired");
            if(obj11 != null)
             valMsgExpire = convertToDouble(obj11.toString());

            // A difference is taken only when both the current and previous values are above 0.
            // For example, 150 enqueued now and 120 before gives 30. If the previous value is 0 or
            // -1, the raw 150 is reported. If the current value is missing, -5 is reported
            // unchanged.
            double dataEnqueue = valMsgEnqueue;
            if(valMsgEnqueue > 0 && preEnqueue > 0)
                dataEnqueue = valMsgEnqueue - preEnqueue;

            double dataDequeue = valMsgDequeue;
            if(valMsgDequeue > 0 && preDequeue > 0)
                dataDequeue = valMsgDequeue - preDequeue;

            double dataPagedIn = valMsgPagedIn;
            if(valMsgPagedIn > 0 && prePagedIn > 0)
                dataPagedIn = valMsgPagedIn - prePagedIn;

            double dataPagedOut = valMsgPagedOut;
            if(valMsgPagedOut > 0 && prePagedOut > 0)
                dataPagedOut = valMsgPagedOut - prePagedOut;

            double dataCommit = valMsgCommit;
            if(valMsgCommit > 0 && preCommit > 0)
                dataCommit = valMsgCommit - preCommit;

            double dataRollback = valMsgRollback;
            if(valMsgRollback > 0 && preRollback > 0)
                dataRollback = valMsgRollback - preRollback;

            double dataDiscard = valMsgDiscard;
            if(valMsgDiscard > 0 && preDiscard > 0)
                dataDiscard = valMsgDiscard - preDiscard;

            double dataRecovered = valMsgRecover;
            if(valMsgRecover > 0 && preRecover > 0)
                dataRecovered = valMsgRecover - preRecover;

              ArrayList dataList = new ArrayList();

              // The measure order is enqueued, dequeued, message count, paged in, paged out,
              // committed, rolled back, pending, discarded, recovered, expired.
              dataList.add(new Double(dataEnqueue));
              dataList.add(new Double(dataDequeue));
              // Message count is not a running total here, so it is reported as read rather than
              // as a difference.
              dataList.add(new Double(valMsgCount));
              dataList.add(new Double(dataPagedIn));
              dataList.add(new Double(dataPagedOut));
              dataList.add(new Double(dataCommit));
              dataList.add(new Double(dataRollback));
              dataList.add(new Double(valPendingMsg));
              dataList.add(new Double(dataDiscard));
              dataList.add(new Double(dataRecovered));
              dataList.add(new Double(valMsgExpire));

              addNewMeasure(currName,dataList);

              // A fresh list keeps each name's stored entry separate. Without it, values would be
              // appended to the list just read from lastMeasure, and that list would no longer
              // pass the size-8 check.
              prevList = new ArrayList();
              // Raw totals are saved rather than the computed differences, because the next call
              // subtracts from raw totals.
              double saveValEnqueue = valMsgEnqueue;
              double saveValDequeue = valMsgDequeue;
              double saveValPagedIn = valMsgPagedIn;
              double saveValPagedOut = valMsgPagedOut;
              double saveValCommit = valMsgCommit;
              double saveValRollback = valMsgRollback;
              double saveValDiscard = valMsgDiscard;
              double saveValRecovered = valMsgRecover;
              prevList.add(new Double(saveValEnqueue));
              prevList.add(new Double(saveValDequeue));
              prevList.add(new Double(saveValPagedIn));
              prevList.add(new Double(saveValPagedOut));
              prevList.add(new Double(saveValCommit));
              prevList.add(new Double(saveValRollback));
              prevList.add(new Double(saveValDiscard));
              prevList.add(new Double(saveValRecovered));
              lastMeasure.put(currName,prevList);
          }
        }
      }
    }
    catch (Exception e)
    {
      // An exception stops the loop for the rest of the stores in this call. It is only printed to
      // standard error.
      System.err.println("Exception occur OC4JJMSTest !!! "+e.toString());
    }

  }
}
