/*
 * Turns per-instance web-module counters into six measures per component on each call of
 * computeMeasures. getMetrics supplies a list of raw Doubles for each tag. getWEBFinalMetrics
 * turns each list into six values, converting cumulative counters into per-second rates or
 * per-request averages against the readings kept from the previous call in
 * ht_web_previous_metrics. Tags whose text after the first colon matches, ignoring case, are
 * merged by processMetrics and reported through addNewMeasure. ht_compStatus records the tags seen
 * in the current call, so baselines of components that stop reporting are dropped, and it is
 * emptied before each call ends.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class O9iWebModuleTest extends EgO9iAS {

    /**
     * Metric names handed to getMetrics; getWEBFinalMetrics reads the returned lists by position 0
     * to 7, and several of these names reappear as suffixes of its baseline keys.
     */
    private String[] webModuleMeasures = {
    "processRequest.active",
    "processRequest.completed",
    "processRequest.time",
    "processRequest.maxTime",
    "resolveContext.completed",
    "resolveContext.time",
    "parseRequest.completed",
    "parseRequest.time"
   };

   /**
    * Readings from earlier calls, keyed by homeDir + tag + ":" + metric name, for example
    * ":processRequest.completed". The part before the last colon must be an ht_compStatus key
    * during the pruning step, or computeMeasures drops the entry.
    */
   private Hashtable ht_web_previous_metrics = new Hashtable();
   /**
    * Holds homeDir + tag for every tag converted in the current call; only the keys matter, and
    * the value is always "y".
    */
   private Hashtable  ht_compStatus = new Hashtable();
   private String s_oraHomeDir;
   private String requestPort;
   private String opmnUrl;

  public O9iWebModuleTest(String[] args)  {

       super(args);
       // Six is the length of the list processMetrics returns for each component.
       setMeasureCount(6);
     this.s_oraHomeDir = getValueForParam("homeDir");
     this.requestPort = getValueForParam("request_port");

     if (this.requestPort == null || this.requestPort.equalsIgnoreCase("NULL") || this.requestPort.equalsIgnoreCase("none")){
        this.opmnUrl = "";
     }else{
        this.opmnUrl = "opmn://"+targetHost+":"+this.requestPort;
     }
  }

   public void computeMeasures(Hashtable params)  {

       // Each tag must map to a list of at least eight Doubles, because getWEBFinalMetrics reads
       // indices 0 to 7. On null, all baselines and the current-call set are cleared and nothing
       // is reported, so every delta measure starts again at -1 on the next successful call.
       Hashtable beanMetrics =  getMetrics(s_oraHomeDir,"OC4J_WEB_MODULE",webModuleMeasures,measurePeriod,opmnUrl);
       if (beanMetrics == null){
            Enumeration enum1 = ht_compStatus.keys();
            String tag1;
            while ( enum1.hasMoreElements() ) {
              tag1 = (String ) enum1.nextElement();
              ht_compStatus.remove(tag1);
            }
            Enumeration enum12 = ht_web_previous_metrics.keys();
            String tag2;
            while ( enum12.hasMoreElements() ) {
              tag2 = (String ) enum12.nextElement();
              ht_web_previous_metrics.remove(tag2);
            }
            return ;
       }

     Hashtable summarized_resultHash = new Hashtable();
     // Every tag is converted before the pruning below, because getWEBFinalMetrics is what fills
     // ht_compStatus.
     Enumeration enum1 = beanMetrics.keys();
     ArrayList temp_value = null;
     while ( enum1.hasMoreElements() ) {
        String tag = (String ) enum1.nextElement();
        temp_value = (ArrayList)beanMetrics.get(tag);
        temp_value = getWEBFinalMetrics(temp_value,tag);
        summarized_resultHash.put(tag,temp_value);
    }

     Object temp1;
     // Drops baselines whose key, cut at its last colon, was not seen in this call; a component
     // that vanishes and later returns therefore restarts with -1.
     Enumeration enum2 = ht_web_previous_metrics.keys();
     String b1,b2;
     while ( enum2.hasMoreElements() ) {
      b1 = (String)enum2.nextElement();
      b2= b1.substring(0,b1.lastIndexOf(":"));
      if (!ht_compStatus.containsKey(b2)){
         ht_web_previous_metrics.remove(b1);
      }
     }
        String rsMetric,tag,compName;
        ArrayList resultList;
        // group the results of all instances sharing the same component name
        while (!summarized_resultHash.isEmpty()){

            // Each pass takes the first key returned, removes every tag with the same component
            // name, and reports them together, so the loop ends once all tags are consumed.
            Enumeration enumTag =  summarized_resultHash.keys();
            tag = (String)enumTag.nextElement();
            // Text after the first colon, e.g. "inst1:/app" gives "/app"; a tag without a colon is
            // used whole, since indexOf returns -1.
            compName = tag.substring(tag.indexOf(":")+1);
            resultList = new ArrayList();
            resultList.add(summarized_resultHash.remove(tag));
            while (enumTag.hasMoreElements()){
                tag = (String)enumTag.nextElement();
                rsMetric = tag.substring(tag.indexOf(":")+1);
                if (compName.equalsIgnoreCase(rsMetric)){
                    resultList.add(summarized_resultHash.remove(tag));
                }
            }
          // resultList always holds at least the first tag's list, which processMetrics needs for
          // diffList[0].
          addNewMeasure(compName,processMetrics(resultList));
          resultList = null;
       }
            // Emptied so the next call's pruning sees only the tags that call converts.
            Enumeration enum12 = ht_compStatus.keys();
            String tag12;
            while ( enum12.hasMoreElements() ) {
              tag12 = (String ) enum12.nextElement();
              ht_compStatus.remove(tag12);
            }
   }

     /**
      * Produces six values: [0] index 0 as read, [1] completions per second from index 1, [2]
      * average processRequest time per completion from indices 1 and 2, [3] index 3 as read, and
      * [4] and [5] the same per-completion average from indices 4/5 and 6/7. A delta that cannot
      * be formed is -1, and baselines are updated for the next call.
      */
     private ArrayList getWEBFinalMetrics(ArrayList inArray,String cName){
        double measuredValue ;
        ArrayList outArray = new ArrayList();
        double prevValue,currentValue,diffValue;

        // Marks this tag as present, so computeMeasures keeps its baselines.
        ht_compStatus.put(new StringBuffer().append(s_oraHomeDir).append(cName).toString(),new String("y"));

        // process the Request Active Threads
         measuredValue = ((Double)inArray.get(0)).doubleValue();
         outArray.add(new Double(measuredValue));

        // Rate = (count now - stored count) / timeSinceLastTest, e.g. 100 then 160 over 30 gives
        // 2.0. The stored count is not updated here, because the block below still needs the old
        // value and then writes the new one.
        if (!ht_web_previous_metrics.containsKey(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.completed").toString())){
            outArray.add(new Double(-1));
        }else {
            // process the Request completedRequests

            measuredValue = ((Double)inArray.get(1)).doubleValue();
             prevValue = ((Double)ht_web_previous_metrics.get(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.completed").toString())).doubleValue();
             currentValue = -1;

             // With no elapsed time the -1 default stands; a negative result, as after a counter
             // restart, is also reported as -1.
             if(this.timeSinceLastTest>0) {
             currentValue = (measuredValue - prevValue)/(this.timeSinceLastTest);
              }
             if(currentValue>=0)
                outArray.add(new Double(currentValue));
             else
                outArray.add(new Double("-1"));
        }
         // First sample for this tag: both processRequest baselines are stored and -1 is reported,
         // so the rate and the average start on the next call.
         if (!ht_web_previous_metrics.containsKey(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.completed").toString())){
            outArray.add(new Double(-1));

            ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.completed").toString(),new Double(((Double)inArray.get(1)).doubleValue()));
            ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.time").toString(),new Double(((Double)inArray.get(2)).doubleValue()));
        }
        else {
            // process the Request time

             diffValue = ((Double)inArray.get(1)).doubleValue() - ((Double)ht_web_previous_metrics.get(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.completed").toString())).doubleValue();
               // With no new completions the average is 0 and only the time baseline moves, so the
               // old count stays the base for the next difference.
               if (diffValue == 0){
               outArray.add(new Double(0));

               ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.time").toString(),new Double(((Double)inArray.get(2)).doubleValue()));
               }
            else {
            currentValue = ((Double)inArray.get(2)).doubleValue();
             // prevValue here is the growth in total time, not an old reading: completed 100 to
             // 150 and time 2000 to 3000 give 1000 / 50 = 20 per request.
             prevValue =  currentValue  - ((Double)ht_web_previous_metrics.get(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.time").toString())).doubleValue();
              if (prevValue>=0 && diffValue > 0)    {
                     outArray.add(new Double(prevValue/diffValue));

                   ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.time").toString(),new Double(currentValue));
                   ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.completed").toString(),new Double(((Double)inArray.get(1)).doubleValue()));
              }
              else{
                   // A drop in total time is reported as -1, yet both baselines still take the
                   // current readings, so the next call measures from here.
                   outArray.add(new Double(-1));

                  ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.time").toString(),new Double(currentValue));
                  ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":processRequest.completed").toString(),new Double(((Double)inArray.get(1)).doubleValue()));
                }
            }
        }

      // process Request MaxTime
          measuredValue = ((Double)inArray.get(3)).doubleValue();
          // The maximum is passed on as read, with no baseline.
          outArray.add(new Double(measuredValue));

   // Resolve Context completed
        if (!ht_web_previous_metrics.containsKey(new StringBuffer().append(s_oraHomeDir).append(cName).append(":resolveContext.completed").toString())){
            // First resolveContext sample; from then on the same per-completion average is used,
            // with index 4 as the count and index 5 as the total time.
            outArray.add(new Double(-1));

            ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":resolveContext.completed").toString(),new Double(((Double)inArray.get(4)).doubleValue()));
            ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":resolveContext.time").toString(),new Double(((Double)inArray.get(5)).doubleValue()));
        }
        else {
         diffValue = ((Double)inArray.get(4)).doubleValue() - ((Double)ht_web_previous_metrics.get(new StringBuffer().append(s_oraHomeDir).append(cName).append(":resolveContext.completed").toString())).doubleValue();
        if (diffValue == 0){
            outArray.add(new Double(0));

            ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":resolveContext.time").toString(),new Double(((Double)inArray.get(5)).doubleValue()));
         }
         else {
            currentValue = ((Double)inArray.get(5)).doubleValue();
             prevValue =  currentValue  - ((Double)ht_web_previous_metrics.get(new StringBuffer().append(s_oraHomeDir).append(cName).append(":resolveContext.time").toString())).doubleValue();
              if (prevValue>=0 && diffValue > 0)    {
                     outArray.add(new Double(prevValue/diffValue));

                   ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":resolveContext.time").toString(),new Double(currentValue));
                   ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":resolveContext.completed").toString(),new Double(((Double)inArray.get(4)).doubleValue()));
              }
              else{
                  outArray.add(new Double(-1));

                  ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":resolveContext.time").toString(),new Double(currentValue));
                  ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":resolveContext.completed").toString(),new Double(((Double)inArray.get(4)).doubleValue()));
                }
            }
         }

         // parse Request completed
        if (!ht_web_previous_metrics.containsKey(new StringBuffer().append(s_oraHomeDir).append(cName).append(":parseRequest.completed").toString())){
            // First parseRequest sample; later calls use the same scheme, with index 6 as the
            // count and index 7 as the total time.
            outArray.add(new Double(-1));
             ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":parseRequest.completed").toString(),new Double(((Double)inArray.get(6)).doubleValue()));
            ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":parseRequest.time").toString(),new Double(((Double)inArray.get(7)).doubleValue()));
        }
        else {
         diffValue = ((Double)inArray.get(6)).doubleValue() - ((Double)ht_web_previous_metrics.get(new StringBuffer().append(s_oraHomeDir).append(cName).append(":parseRequest.completed").toString())).doubleValue();
        if (diffValue == 0){
              outArray.add(new Double(0));

            ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":parseRequest.time").toString(),new Double(((Double)inArray.get(7)).doubleValue()));

         }
         else {
            currentValue = ((Double)inArray.get(7)).doubleValue();
             prevValue =  currentValue  - ((Double)ht_web_previous_metrics.get(new StringBuffer().append(s_oraHomeDir).append(cName).append(":parseRequest.time").toString())).doubleValue();
              if (prevValue>=0 && diffValue > 0)    {
                     outArray.add(new Double(prevValue/diffValue));

                   ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":parseRequest.time").toString(),new Double(currentValue));
                   ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":parseRequest.completed").toString(),new Double(((Double)inArray.get(6)).doubleValue()));
              }
              else{
                 outArray.add(new Double(-1));

                  ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":parseRequest.time").toString(),new Double(currentValue));
                  ht_web_previous_metrics.put(new StringBuffer().append(s_oraHomeDir).append(cName).append(":parseRequest.completed").toString(),new Double(((Double)inArray.get(6)).doubleValue()));
                }
            }
        }

      return outArray;
  }

      /**
       * Merges the six-value lists of all instances of one component into one six-value list. At
       * least one list is required, since diffList[0] sizes the result.
       */
      private ArrayList processMetrics(ArrayList resultList){

         int lcount = resultList.size();
         ArrayList diffList [] = new ArrayList[lcount];
           for (int i=0;i<lcount;i++){
             diffList[i]=(ArrayList)resultList.get(i);
          }
        double totalValue,diffValue;
        ArrayList alist = new ArrayList(diffList[0].size());
          // the first measure is summed over all instances
          for (int i=0;i<1;i++){
              totalValue =  0;
              for (int j=0;j<lcount;j++){
                       // Values at this position are added without a check for negatives.
                       totalValue = totalValue +((Double)diffList[j].get(i)).doubleValue();
                }
                  alist.add(new Double(totalValue));
          }
         // Positions 1 to 5 sum only non-negative values. Position 1 is averaged as is, e.g. rates
         // 2.0 and 4.0 give 3.0. Positions 2 to 5, including the maximum at 3, are averaged and
         // scaled: 20 and 40 give 60 * 0.001 / 2 = 0.03.
         for (int i=1;i<6;i++){

              totalValue =0;
              int validCount = 0;
              for (int j=0;j<lcount;j++){
                       double value = ((Double)diffList[j].get(i)).doubleValue();
                       if (value>=0){
                           totalValue = totalValue + value;
                           validCount++;
                       }
                }

                   if (validCount>0){
                      if (i>1){
                      // -1 markers are left out of the total and the average; a zero total is
                      // passed through unscaled. If no instance has a value, -1 is reported.
                      if (totalValue>0){
                          diffValue = totalValue*0.001/validCount;//milliseconds to seconds, divide to find average
                         alist.add(new Double(diffValue));
                      }
                     else   alist.add(new Double(totalValue));
                    }else alist.add(new Double(totalValue/validCount));
                  }
                 else alist.add(new Double(-1));
            }
               return alist;
      }
}
