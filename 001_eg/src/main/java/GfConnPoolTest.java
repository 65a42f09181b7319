/*
 * Gathers JDBC connection-pool statistics from GlassFish through an AMX query and turns them into
 * 12 values per pool for reporting. computeMeasures picks one of two query patterns and
 * attribute-name lists according to serverVersionFlag, then reads each pool's attributes into
 * local doubles. Cumulative counters are turned into per-call differences using the previous raw
 * values kept in lastMeasure, keyed by the pool's Name attribute. The results go to addNewMeasure,
 * and the new raw values replace the stored ones. As a result, the first call for a pool reports
 * -1 for every difference measure, and real differences appear only from the second call on.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Relies on members it does not declare, such as getResults, convertToDouble, addNewMeasure,
 * serverVersionFlag and timeSinceLastTest, so they come from GlassFishBase or its ancestors.
 */
public class GfConnPoolTest extends GlassFishBase {

      /**
       * Attribute names requested when serverVersionFlag is false; entry 0, "Name", is also the
       * key read to label each pool, and the other keys are the same lower-case strings looked up
       * one by one in the else branch of computeMeasures.
       */
      String[] measureList2 = {
            "Name",
            "numconncreated:count",
            "numconnused:current",
            "numconnfree:current",
            "connrequestwaittime:current",
            "averageconnwaittime:count",
            "numconntimedout:count",
            "numpotentialconnleak:count",
            "waitqueuelength:count",
            "numconnfailedvalidation:count",
            "numconnreleased:count",
            "numconndestroyed:count",
      };

      /**
       * Attribute names requested when serverVersionFlag is true; entries line up one-to-one with
       * measureList2 and match the CamelCase keys read in the first branch, so adding an attribute
       * means changing both lists and both branches.
       */
      String[] measureList1 = {
            "Name",
            "NumConnCreated_Count",
            "NumConnUsed_Current",
            "NumConnFree_Current",
            "ConnRequestWaitTime_Current",
            "AverageConnWaitTime_Count",
            "NumConnTimedOut_Count",
            "NumPotentialConnLeak_Count",
            "WaitQueueLength_Count",
            "NumConnFailedValidation_Count",
            "NumConnReleased_Count",
            "NumConnDestroyed_Count",
      };

      /**
       * Maps a pool name to an ArrayList of 7 Doubles holding the raw counter values seen on the
       * previous call, in the index order read back at the "last" assignments; computeMeasures
       * only puts into it, so a pool's entry is overwritten each call and outlives calls in which
       * that pool is absent.
       */
      Hashtable lastMeasure = new Hashtable();

      /**
       * The constructor only configures base-class state; the 12 passed to setMeasureCount must
       * equal the number of Doubles added to measureList for each pool, otherwise the reported
       * list and the declared count disagree.
       */
      public GfConnPoolTest(String[] args) {

            super(args);

            // add this to need agentless deployment descriptor
            this.needAgentlessDD = true;

            // this test use new mechanism to get their dynamic info
            // so we need set this flag to true
            this.isNewDynamicInfoTest = true;

            // reset measure count to 12
            setMeasureCount(12);
      }

      /**
       * For each pool found, one pass reads attributes, computes differences against lastMeasure,
       * reports through addNewMeasure and then stores the new baseline; params is not read in this
       * body.
       */
      public void computeMeasures(Hashtable params) {

            // Stays null if getResults returns null, in which case nothing is reported and
            // lastMeasure is left unchanged for this call.
            Hashtable connPoolMeasures = null;

            // get the list of connection pool
            if (serverVersionFlag)
                  connPoolMeasures = getResults("amx:j2eeType=X-JDBCConnectionPoolMonitor,*",
                        Arrays.asList(measureList1));
            else
                  connPoolMeasures = getResults("amx:type=jdbc-connection-pool-mon,*",
                        Arrays.asList(measureList2));
            // A null result skips all work, and an empty table simply runs the loop zero times;
            // either way no measures are added.
            if (connPoolMeasures != null) {
                  // iterate each connection pool resource
                  Iterator pools = connPoolMeasures.keySet().iterator();
                  // The outer key only locates a pool's attribute table; the label used for
                  // reporting and for lastMeasure comes from the Name attribute inside that table.
                  while (pools.hasNext()) {
                        // -5 marks an attribute whose key is missing from the pool table; a key
                        // that is present but holds a null value also starts at -5, but the clamp
                        // after it turns that into 0, so only a missing key lets -5 through.
                        double numConnCreated = -5;
                        // numConnUsed and numConnFree are reported as read rather than
                        // differenced, so a missing key shows up in the output as -5.
                        double numConnUsed = -5;
                        double numConnFree = -5;
                        // The two wait times are also reported as read, after the division by 1000
                        // below.
                        double connRequestWaitTime = -5;
                        double averageConnWaitTime = -5;
                        // These seven counters are the ones differenced against lastMeasure and
                        // saved as the next baseline.
                        double numConnTimedOut = -5;
                        double numPotentialConnLeak = -5;
                        double waitQueueLength = -5;
                        double numConnFailedValidation = -5;
                        double numConnReleased = -5;
                        double numConnDestroyed = -5;

                        // The try covers a single pool, so a cast or lookup failure abandons only
                        // that pool: its measure is not added, its baseline is not stored, and the
                        // loop moves on to the next key.
                        try {
                              // pools.next() runs inside the try, so the iterator advances even
                              // when the cast that follows throws, and the loop cannot spin on one
                              // bad key.
                              Hashtable htCurrentPoolMeasure = (Hashtable) connPoolMeasures.get((String) pools.next());
                              // A null attribute table skips the pool with no output and no change
                              // to lastMeasure.
                              if (htCurrentPoolMeasure != null) {
                                    // get attribute list
                                    String name = "";
                                    // Both lists hold "Name" at index 0, so either branch reads
                                    // the same key; if the attribute is missing, name is null and
                                    // Hashtable.get(null) below throws NullPointerException, which
                                    // the catch turns into a skipped pool.
                                    if (serverVersionFlag)
                                          name = (String) htCurrentPoolMeasure.get(measureList1[0]);
                                    else
                                          name = (String) htCurrentPoolMeasure.get(measureList2[0]);

                                    // default value for lastXxXx is -1 (never started before)
                                    double lastNumConnCreated = -1;
                                    // Any negative previous value means no earlier sample for that
                                    // counter; the difference logic then reports -1 instead of
                                    // subtracting.
                                    double lastNumConnTimedOut = -1;
                                    double lastNumPotentialConnLeak = -1;
                                    double lastWaitQueueLength = -1;
                                    double lastNumConnFailedValidation = -1;
                                    double lastNumConnReleased = -1;
                                    double lastNumConnDestroyed = -1;

                                    // look for last measure
                                    ArrayList lastMeasureList = (ArrayList) lastMeasure.get(name);
                                    // found it
                                    if (lastMeasureList != null
                                          && lastMeasureList.size() >= 7) {

                                          // mapping index and aMeasureList
                                          // 0 last NumConnCreated
                                          // 1 last NumConnTimedOut
                                          // 2 last NumPotentialConnLeak
                                          // 3 last WaitQueueLength
                                          // 4 last NumConnFailedValidation
                                          // 5 last NumConnReleased
                                          // 6 last NumConnDestroyed

                                          lastNumConnCreated
                                                = ((Double) lastMeasureList.get(0)).doubleValue();
                                          // Indexes 0 to 6 must follow the order in which
                                          // aLastMeasureList is filled further down; reading them
                                          // in a different order would subtract one counter's
                                          // baseline from another. A stored list with fewer than 7
                                          // items is treated as no history.
                                          lastNumConnTimedOut
                                                = ((Double) lastMeasureList.get(1)).doubleValue();
                                          lastNumPotentialConnLeak
                                                = ((Double) lastMeasureList.get(2)).doubleValue();
                                          lastWaitQueueLength
                                                = ((Double) lastMeasureList.get(3)).doubleValue();
                                          lastNumConnFailedValidation
                                                = ((Double) lastMeasureList.get(4)).doubleValue();
                                          lastNumConnReleased
                                                = ((Double) lastMeasureList.get(5)).doubleValue();
                                          lastNumConnDestroyed
                                                = ((Double) lastMeasureList.get(6)).doubleValue();
                                    }

                                    // Both branches apply the same read, parse and clamp steps;
                                    // they differ only in key spelling, so a change to one branch
                                    // has to be mirrored in the other.
                                    if (serverVersionFlag) {
                                          // get numConnCreated
                                          if (htCurrentPoolMeasure.containsKey("NumConnCreated_Count")) {
                                                // The value is converted through its string form, so
                                                // it does not matter which numeric or string type
                                                // the monitoring layer put in the table.
                                                Object value = htCurrentPoolMeasure.get("NumConnCreated_Count");
                                                if (value != null) { // if null default to 0
                                                      numConnCreated = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnCreated < 0)
                                                      numConnCreated = 0;
                                          }
                                          // get NumConnUsed
                                          if (htCurrentPoolMeasure.containsKey("NumConnUsed_Current")) {
                                                // The same rule applies to each attribute: a present
                                                // key gives convertToDouble's result, clamped to 0
                                                // if negative, and an absent key leaves the -5
                                                // sentinel. For example, a present value of -3
                                                // becomes 0, while a missing key stays at -5.
                                                Object value = htCurrentPoolMeasure.get("NumConnUsed_Current");
                                                if (value != null) { // if null default to 0
                                                      numConnUsed = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnUsed < 0)
                                                      numConnUsed = 0;
                                          }
                                          // get NumConnFree
                                          if (htCurrentPoolMeasure.containsKey("NumConnFree_Current")) {
                                                Object value = htCurrentPoolMeasure.get("NumConnFree_Current");
                                                if (value != null) { // if null default to 0
                                                      numConnFree = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnFree < 0)
                                                      numConnFree = 0;
                                          }
                                          // get ConnRequestWaitTime
                                          if (htCurrentPoolMeasure
                                                .containsKey("ConnRequestWaitTime_Current")) {
                                                // This value is in milliseconds here and is divided
                                                // by 1000 only after all attributes are read, just
                                                // before it is reported.
                                                Object value = htCurrentPoolMeasure.get("ConnRequestWaitTime_Current");
                                                if (value != null) { // if null default to 0
                                                      connRequestWaitTime = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (connRequestWaitTime < 0)
                                                      connRequestWaitTime = 0;
                                          }
                                          // get AverageConnWaitTime
                                          if (htCurrentPoolMeasure
                                                .containsKey("AverageConnWaitTime_Count")) {
                                                Object value = htCurrentPoolMeasure.get("AverageConnWaitTime_Count");
                                                if (value != null) { // if null default to 0
                                                      averageConnWaitTime = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (averageConnWaitTime < 0)
                                                      averageConnWaitTime = 0;
                                          }
                                          // get NumConnTimedOut
                                          if (htCurrentPoolMeasure.containsKey("NumConnTimedOut_Count")) {
                                                // Timed-out connections are a cumulative counter;
                                                // only the difference from the stored value reaches
                                                // the report, so the raw value matters mainly as the
                                                // next baseline.
                                                Object value = htCurrentPoolMeasure.get("NumConnTimedOut_Count");
                                                if (value != null) { // if null default to 0
                                                      numConnTimedOut = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnTimedOut < 0)
                                                      numConnTimedOut = 0;
                                          }
                                          // get NumPotentialConnLeak
                                          if (htCurrentPoolMeasure.containsKey("NumPotentialConnLeak_Count")) {
                                                Object value = htCurrentPoolMeasure.get("NumPotentialConnLeak_Count");
                                                if (value != null) { // if null default to 0
                                                      numPotentialConnLeak = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numPotentialConnLeak < 0)
                                                      numPotentialConnLeak = 0;
                                          }
                                          // get waitQueueLength
                                          if (htCurrentPoolMeasure.containsKey("WaitQueueLength_Count")) {
                                                // Wait-queue length is handled as a counter, with
                                                // its raw value stored and differenced like the
                                                // other _Count attributes.
                                                Object value = htCurrentPoolMeasure.get("WaitQueueLength_Count");
                                                if (value != null) { // if null default to 0
                                                      waitQueueLength = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (waitQueueLength < 0)
                                                      waitQueueLength = 0;
                                          }
                                          // get NumConnFailedValidation
                                          if (htCurrentPoolMeasure
                                                .containsKey("NumConnFailedValidation_Count")) {
                                                Object value = htCurrentPoolMeasure.get("NumConnFailedValidation_Count");
                                                if (value != null) { // if null default to 0
                                                      numConnFailedValidation = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnFailedValidation < 0)
                                                      numConnFailedValidation = 0;
                                          }
                                          // get NumConnReleased
                                          if (htCurrentPoolMeasure.containsKey("NumConnReleased_Count")) {
                                                Object value = htCurrentPoolMeasure.get("NumConnReleased_Count");
                                                if (value != null) { // if null default to 0
                                                      numConnReleased = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnReleased < 0)
                                                      numConnReleased = 0;
                                          }
                                          // get NumConnDestroyed
                                          if (htCurrentPoolMeasure
                                                .containsKey("NumConnDestroyed_Count")) {
                                                Object value = htCurrentPoolMeasure.get("NumConnDestroyed_Count");
                                                if (value != null) { // if null default to 0
                                                      numConnDestroyed = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnDestroyed < 0)
                                                      numConnDestroyed = 0;
                                          }
                                    } // if(serverVersionFlag)
                                    else {
                                          // get numConnCreated
                                          if (htCurrentPoolMeasure.containsKey("numconncreated:count")) {
                                                // Lower-case keys are used when serverVersionFlag is
                                                // false; they must match measureList2 exactly,
                                                // because getResults is asked only for those names.
                                                Object value = htCurrentPoolMeasure.get("numconncreated:count");
                                                if (value != null) { // if null default to 0
                                                      numConnCreated = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnCreated < 0)
                                                      numConnCreated = 0;
                                          }

                                          // get numConnUsed
                                          if (htCurrentPoolMeasure.containsKey("numconnused:current")) {
                                                Object value = htCurrentPoolMeasure.get("numconnused:current");
                                                if (value != null) { // if null default to 0
                                                      numConnUsed = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnUsed < 0)
                                                      numConnUsed = 0;
                                          }
                                          // get numConnFree
                                          if (htCurrentPoolMeasure.containsKey("numconnfree:current")) {
                                                Object value = htCurrentPoolMeasure.get("numconnfree:current");
                                                if (value != null) { // if null default to 0
                                                      numConnFree = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnFree < 0)
                                                      numConnFree = 0;
                                          }
                                          // get connRequestWaitTime
                                          if (htCurrentPoolMeasure
                                                .containsKey("connrequestwaittime:current")) {
                                                // Like the CamelCase branch, this is a current value
                                                // in milliseconds that is converted to seconds
                                                // later.
                                                Object value = htCurrentPoolMeasure.get("connrequestwaittime:current");
                                                if (value != null) { // if null default to 0
                                                      connRequestWaitTime = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (connRequestWaitTime < 0)
                                                      connRequestWaitTime = 0;
                                          }
                                          // get averageConnWaitTime
                                          if (htCurrentPoolMeasure
                                                .containsKey("averageconnwaittime:count")) {
                                                Object value = htCurrentPoolMeasure.get("averageconnwaittime:count");
                                                if (value != null) { // if null default to 0
                                                      averageConnWaitTime = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (averageConnWaitTime < 0)
                                                      averageConnWaitTime = 0;
                                          }
                                          //  get numConnTimedOut
                                          if (htCurrentPoolMeasure.containsKey("numconntimedout:count")) {
                                                Object value = htCurrentPoolMeasure.get("numconntimedout:count");
                                                if (value != null) { // if null default to 0
                                                      numConnTimedOut = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnTimedOut < 0)
                                                      numConnTimedOut = 0;
                                          }
                                          // get numPotentialConnLeak
                                          if (htCurrentPoolMeasure
                                                .containsKey("numpotentialconnleak:count")) {
                                                // A potential-leak count read here becomes a
                                                // per-call difference, not a running total, in the
                                                // report.
                                                Object value = htCurrentPoolMeasure.get("numpotentialconnleak:count");
                                                if (value != null) { // if null default to 0
                                                      numPotentialConnLeak = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numPotentialConnLeak < 0)
                                                      numPotentialConnLeak = 0;
                                          }
                                          //  get waitQueueLength
                                          if (htCurrentPoolMeasure.containsKey("waitqueuelength:count")) {
                                                Object value = htCurrentPoolMeasure.get("waitqueuelength:count");
                                                if (value != null) { // if null default to 0
                                                      waitQueueLength = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (waitQueueLength < 0)
                                                      waitQueueLength = 0;
                                          }
                                          // get numConnFailedValidation
                                          if (htCurrentPoolMeasure
                                                .containsKey("numconnfailedvalidation:count")) {
                                                Object value = htCurrentPoolMeasure.get("numconnfailedvalidation:count");
                                                if (value != null) { // if null default to 0
                                                      numConnFailedValidation = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnFailedValidation < 0)
                                                      numConnFailedValidation = 0;
                                          }
                                          // get numConnReleased
                                          if (htCurrentPoolMeasure.containsKey("numconnreleased:count")) {
                                                Object value = htCurrentPoolMeasure.get("numconnreleased:count");
                                                if (value != null) { // if null default to 0
                                                      numConnReleased = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnReleased < 0)
                                                      numConnReleased = 0;
                                          }
                                          // get numConnDestroyed
                                          if (htCurrentPoolMeasure
                                                .containsKey("numconndestroyed:count")) {
                                                // This is the last attribute read in this branch;
                                                // from here both branches share the same difference,
                                                // percent and storage code.
                                                Object value = htCurrentPoolMeasure.get("numconndestroyed:count");
                                                if (value != null) { // if null default to 0
                                                      numConnDestroyed = convertToDouble(value.toString());
                                                }
                                                // if value is negative default it to 0
                                                if (numConnDestroyed < 0)
                                                      numConnDestroyed = 0;
                                          }

                                    } // end else if(serverVersionFlag)
                                    // initialize measure here
                                    double numConnCreatedCount = -5;

                                    // Each of these seven difference variables is assigned in one
                                    // of the two arms of the checks that follow, so the -5 start
                                    // value is never reported. An arm gives -1 when
                                    // timeSinceLastTest is negative or the stored value is
                                    // negative, and otherwise gives current minus last. For
                                    // example, last created 10 and now 15 gives 5, while a first
                                    // sample gives -1.
                                    double numConnTimedOutCount = -5;
                                    double numPotentialConnLeakCount = -5;
                                    double waitQueuctLengthCount = -5;
                                    double numConnFailedValidationCount = -5;
                                    double numConnReleasedCount = -5;
                                    double numConnDestroyedCount = -5;

                                    double spare1 = -5;
                                    double spare2 = -5;
                                    double spare3 = -5;
                                    double spare4 = -5;
                                    double spare5 = -5;
                                    double spare6 = -5;
                                    double spare7 = -5;

                                    // update numConnCreatedCount
                                    if ((timeSinceLastTest < 0)
                                          || (lastNumConnCreated < 0))
                                          // if lastNumConnCreated less than 0 mean it is not started
                                          numConnCreatedCount = -1;
                                    else
                                          numConnCreatedCount = numConnCreated
                                                - lastNumConnCreated;

                                    // update numConnTimedOutCount
                                    if ((timeSinceLastTest < 0)
                                          || (lastNumConnTimedOut < 0))
                                          // if lastNumConnTimedOut less than 0 mean it is not started 
                                          numConnTimedOutCount = -1;
                                    else
                                          numConnTimedOutCount = numConnTimedOut
                                                - lastNumConnTimedOut;

                                    // update numPotentialConnLeakCount
                                    if ((timeSinceLastTest < 0)
                                          || (lastNumPotentialConnLeak < 0))
                                          // if lastNumPotentialConnLeak less than 0 mean it is not started 
                                          numPotentialConnLeakCount = -1;
                                    else
                                          numPotentialConnLeakCount = numPotentialConnLeak
                                                - lastNumPotentialConnLeak;

                                    // update waitQueuctLengthCount
                                    if ((timeSinceLastTest < 0)
                                          || (lastWaitQueueLength < 0))
                                          // if lastWaitQueueLength less than 0 mean it is not started 
                                          waitQueuctLengthCount = -1;
                                    else
                                          waitQueuctLengthCount = waitQueueLength
                                                - lastWaitQueueLength;

                                    // update numConnFailedValidationCount
                                    if ((timeSinceLastTest < 0)
                                          || (lastNumConnFailedValidation < 0))
                                          // if lastNumConnFailedValidation less than 0 mean it is not started 
                                          numConnFailedValidationCount = -1;
                                    else
                                          numConnFailedValidationCount = numConnFailedValidation
                                                - lastNumConnFailedValidation;

                                    // update numConnReleasedCount 
                                    if ((timeSinceLastTest < 0)
                                          || (lastNumConnReleased < 0))
                                          // if lastNumConnReleased less than 0 mean it is not started
                                          numConnReleasedCount = -1;
                                    else
                                          numConnReleasedCount = numConnReleased
                                                - lastNumConnReleased;

                                    // update numConnDestroyedCount
                                    if ((timeSinceLastTest < 0)
                                          || (lastNumConnDestroyed < 0))
                                          // if lastNumConnDestroyed less than 0 mean it is not started
                                          numConnDestroyedCount = -1;
                                    else
                                          numConnDestroyedCount = numConnDestroyed
                                                - lastNumConnDestroyed;

                                    // convert connRequestWaitTime from ms to seconds
                                    if (connRequestWaitTime > 0)
                                          connRequestWaitTime /= 1000;

                                    // convert averageConnWaitTime from ms to seconds
                                    if (averageConnWaitTime > 0)
                                          averageConnWaitTime /= 1000;

                                    // calculate numConnUsedPercent
                                    double numConnUsedPercent = 0;
                                    // Computed from the current gauges rather than from
                                    // differences. For example, 3 used and 1 free give 3 / 4 * 100
                                    // = 75. The sum check avoids dividing by zero, so 0 used and 0
                                    // free report 0, and a -5 sentinel on either side fails the >=
                                    // 0 check and also reports 0.
                                    if (numConnUsed >= 0 && numConnFree >= 0
                                          && (numConnUsed + numConnFree) > 0)
                                          numConnUsedPercent = (numConnUsed
                                                / (numConnUsed + numConnFree))
                                                * 100;

                                    // The positions in this list define the reported measure
                                    // order, and there must be exactly 12 of them to match
                                    // setMeasureCount in the constructor.
                                    ArrayList measureList = new ArrayList(); // measureList size 12
                                    // Reported as a difference: -1 on the first sample for a pool,
                                    // or when timeSinceLastTest is negative.
                                    measureList.add(new Double(numConnCreatedCount));
                                    // Raw current values come next, unclamped sentinels included,
                                    // so a missing key appears as -5.
                                    measureList.add(new Double(numConnUsed));
                                    measureList.add(new Double(numConnFree));
                                    // The derived utilisation percent sits between the free count
                                    // and the wait times, a slot that has no counterpart in the
                                    // attribute lists.
                                    measureList.add(new Double(numConnUsedPercent));
                                    // Already divided by 1000, so 2500 ms is reported as 2.5. Zero
                                    // and negative values skip the division and are reported
                                    // unchanged.
                                    measureList.add(new Double(connRequestWaitTime));
                                    measureList.add(new Double(averageConnWaitTime));
                                    // Positions 6 to 11 are all differences, in the same order as
                                    // the counters stored in aLastMeasureList.
                                    measureList.add(new Double(numConnTimedOutCount));
                                    measureList.add(new Double(numPotentialConnLeakCount));
                                    measureList.add(new Double(waitQueuctLengthCount));
                                    measureList.add(new Double(numConnFailedValidationCount));
                                    measureList.add(new Double(numConnReleasedCount));
                                    measureList.add(new Double(numConnDestroyedCount));

                                    // add new measure
                                    addNewMeasure(name, measureList);

                                    //  update or put a new one in lastMeasureList
                                    // 7 items
                                    ArrayList aLastMeasureList = new ArrayList();
                                    // Stores raw clamped values, not differences, so the next call
                                    // can subtract them. The baseline is written even when this
                                    // call reported -1, which is what lets the second sample
                                    // produce real differences.
                                    aLastMeasureList.add(new Double(numConnCreated));
                                    aLastMeasureList.add(new Double(numConnTimedOut));
                                    aLastMeasureList.add(new Double(numPotentialConnLeak));
                                    // The index order here (created, timed out, leak, queue,
                                    // failed validation, released, destroyed) is the contract with
                                    // the reads at the top of the loop.
                                    aLastMeasureList.add(new Double(waitQueueLength));
                                    aLastMeasureList.add(new Double(numConnFailedValidation));
                                    aLastMeasureList.add(new Double(numConnReleased));
                                    // The put comes after addNewMeasure, so if reporting throws,
                                    // the old baseline is kept and the next call's difference
                                    // spans both intervals.
                                    aLastMeasureList.add(new Double(numConnDestroyed));

                                    // put collected value in lastMeasureList
                                    lastMeasure.put(name, aLastMeasureList);
                              }// end if(htCurrentPoolMeasure != null)
                        } // end try
                        catch (Exception e) {
                              // A pool that fails here keeps its older baseline. For example, if a
                              // pool read 10 on the first call, failed on the second and read 16
                              // on the third, the third call reports 6 for the two intervals
                              // together. getMessage may be null, in which case the text "null" is
                              // printed.
                              System.err.println("Exception occur in GfConnPoolTest : "
                                    + e.getMessage());
                        } // end catch
                  }
            }
      }
}
