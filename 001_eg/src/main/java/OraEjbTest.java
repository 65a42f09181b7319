/*
 * Collects per-component EJB lifecycle counters for one home directory and turns them into 15
 * reported values per component name. Each computeMeasures cycle fetches raw readings through
 * getMetrics. getEjbsFinalMetrics converts each component's readings, using returnMetricValues to
 * turn cumulative counts and times into per-cycle differences. processMetrics then averages the
 * components that share the text after the first colon, and the result goes to addNewMeasure.
 * Previous readings persist in ht_ejb_previous_metrics across cycles, and ht_compStatus records
 * which components reported in the current cycle so stale baselines can be pruned.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraEjbTest extends FEgO9iAS
{
 /**
  * Divisor applied only to positive per-call times.
  */
 private static final double SECS = 1000.0;
 /**
  * The 15 raw measure names, in the order every result list uses: an active value, a completed
  * count and a time for each of five lifecycle steps, so positions here define the indexes used by
  * the constructor, getEjbsFinalMetrics and processMetrics.
  */
 private String[] beanMeasures = {
	 		"ejbCreate.client.active",
	 		"ejbCreate.client.completed",
	 		"ejbCreate.client.time",
	 		"ejbActivate.client.active",
	 		"ejbActivate.client.completed",
	 		"ejbActivate.client.time",
	 		"ejbPassivate.client.active",
	 		"ejbPassivate.client.completed",
	 		"ejbPassivate.client.time",
	 		"ejbRemove.client.active",
	 		"ejbRemove.client.completed",
	 		"ejbRemove.client.time",
	 		"ejbPostCreate.active",
	 		"ejbPostCreate.completed",
	 		"ejbPostCreate.time" 		 		
				              };

 /**
  * Last seen raw value per component measure, keyed by home directory plus component plus ':' plus
  * measure name; -5 marks a missing baseline.
  */
 private Hashtable ht_ejb_previous_metrics  = new Hashtable();
 /**
  * Home directory plus component name of each component reported in the current cycle; filled by
  * getEjbsFinalMetrics and emptied at the end of computeMeasures.
  */
 private Hashtable ht_compStatus = new Hashtable();
 

 private String autoStr = null;	
 private String s_oraHomeDir;
 private String requestPort;
 private String opmnUrl;


 public OraEjbTest(String args[])
 {
         super(args);
         // Matches the 15 entries of beanMeasures and the 15 values each result list holds.
         setMeasureCount(15);

         s_oraHomeDir = getValueForParam("homeDir");
         autoStr      = getValueForParam("autoDiscovery");

         if (autoStr != null && autoStr.equalsIgnoreCase("true"))
                 isAuto = true;
         if (isAuto == false)
                 needToStoreMeasuresForDD = true;

         // Positions 1, 2, 4, 5, 7, 8, 10, 11, 13 and 14 are the completed and time entries of
         // beanMeasures; the active entries at 0, 3, 6, 9 and 12 are left out.
         doNotTakeAverageList.add(new Integer(1));
         doNotTakeAverageList.add(new Integer(2));
         doNotTakeAverageList.add(new Integer(4));
         doNotTakeAverageList.add(new Integer(5));
         doNotTakeAverageList.add(new Integer(7));
         doNotTakeAverageList.add(new Integer(8));
         doNotTakeAverageList.add(new Integer(10));
         doNotTakeAverageList.add(new Integer(11));
         doNotTakeAverageList.add(new Integer(13));
         doNotTakeAverageList.add(new Integer(14));

   requestPort  = getValueForParam("request_port");

         if(requestPort == null || requestPort.equalsIgnoreCase("NULL") || requestPort.equalsIgnoreCase("none"))
            opmnUrl = "";
         else
         opmnUrl = "opmn://"+targetHost+":"+requestPort;
 }

 public static void main(String args[])
 {
         // Runs a single collection cycle; computeMeasures never reads the table passed in.
         OraEjbTest oraEjbTest = new OraEjbTest(args);
         Hashtable resultsHt = new Hashtable();
         oraEjbTest.computeMeasures(resultsHt);
 }



 public void computeMeasures(Hashtable params)
 {
         Hashtable standardMeasures;
         // The result maps each component name to a table of measure name to Double for the names
         // in beanMeasures.
         standardMeasures = getMetrics(s_oraHomeDir,"ejbs",beanMeasures,measurePeriod,opmnUrl);

         // With no readings, all baselines and status marks are dropped, so the next successful
         // cycle starts fresh and first reports -5 for each difference.
         if (standardMeasures == null)
         {
         ht_compStatus.clear();
    ht_ejb_previous_metrics.clear();
         return;
         }

 

         Enumeration e_component = standardMeasures.keys();
         Hashtable ht_ejbsFinalMetrics = new Hashtable();
         String s_comp = null;

         while(e_component.hasMoreElements())
         {
         s_comp = (String) e_component.nextElement();
         // Besides building the list, this marks the component in ht_compStatus and updates its
         // baselines.
         ht_ejbsFinalMetrics.put(s_comp,getEjbsFinalMetrics((Hashtable)standardMeasures.get(s_comp),s_comp));
         
         }
 

         e_component = null;
    // Drops baselines of components that did not report this cycle; the text before the last colon
    // is home directory plus component, which is what ht_compStatus holds, because no measure
    // suffix contains a colon.
    e_component = ht_ejb_previous_metrics.keys();
   
   while(e_component.hasMoreElements())
    {
        s_comp     = (String)e_component.nextElement();
        String key = s_comp.substring(0,s_comp.lastIndexOf(":"));
        if (!ht_compStatus.containsKey(key))
            ht_ejb_previous_metrics.remove(s_comp);
     }
 

         // group the metrics of components with the same name and average them
         while(!ht_ejbsFinalMetrics.isEmpty())
         {
         String measureName = null;
         e_component = ht_ejbsFinalMetrics.keys();
         String mName = (String)e_component.nextElement();
         // Components are grouped by the text after the first colon, compared ignoring case;
         // without a colon, indexOf returns -1 and the whole name is used.
         measureName  = mName.substring(mName.indexOf(":") + 1);

         ArrayList arrMeasures = new ArrayList();
         // Removing each grouped entry shrinks the table, so the outer loop ends once every
         // component has been placed in a group.
         arrMeasures.add(ht_ejbsFinalMetrics.remove(mName));

        while(e_component.hasMoreElements())
         {
         mName = (String)e_component.nextElement();
         if(measureName.equalsIgnoreCase(mName.substring(mName.indexOf(":") + 1)))
         arrMeasures.add(ht_ejbsFinalMetrics.remove(mName));
          }

         // One averaged 15-value list is added per distinct component name.
         addNewMeasure(measureName,processMetrics(arrMeasures));
         measureName = null;
         mName = null;

         }


    // Clearing the marks means the next cycle's pruning keeps only components reported in that
    // cycle.
    Enumeration e_status = ht_compStatus.keys();
    while(e_status.hasMoreElements())
         ht_compStatus.remove(e_status.nextElement());


         }

 /**
  * Returns a cumulative counter's change since the previous cycle and stores the current reading
  * as the next baseline, with -5 meaning no difference. On first sighting it stores the reading
  * (or -5 when absent) and returns -5. A baseline of 10 and a reading of 25 give 15 and store 25.
  * A drop, such as baseline 30 and reading 5, stores -5 and returns -5; the next cycle then
  * returns 0, because a negative baseline leaves the difference at 0, and stores the reading
  * again.
  */
 private Double returnMetricValues(Hashtable input,String mName,String key)
 {

    double calculated   = 0.0;
    double initialValue = -5.0;
    double metricValue  = 0.0;
    double pvsValue     = 0.0;
    Double Dcalculated  = new Double(initialValue);
    Double Dpvs = null;
    //mName is the measure looked up in input and key is the previous-value key (homedir + component + measure name)

    Double Dmv  = (Double)input.get(mName);
    if(!ht_ejb_previous_metrics.containsKey(key))
    {
     if (Dmv != null)
     ht_ejb_previous_metrics.put(key,Dmv);
     else
     ht_ejb_previous_metrics.put(key,Dcalculated);
    }
    else
    {
     if(Dmv != null)
     metricValue = Dmv.doubleValue();

     Dpvs = (Double)ht_ejb_previous_metrics.get(key);
     if (Dpvs != null)
     pvsValue = Dpvs.doubleValue();

     // A -5 baseline skips the subtraction, so calculated stays 0.
     if(pvsValue >= 0)
     calculated = metricValue - pvsValue;

     // A negative difference also covers a reading that is absent while the baseline is positive,
     // because the missing reading counts as 0.
     if (calculated >= 0)
     {
      Dcalculated = new Double(calculated);
      if (Dmv != null)
       ht_ejb_previous_metrics.put(key,Dmv);
      else
       ht_ejb_previous_metrics.put(key,new Double(initialValue));
     }
     else
     ht_ejb_previous_metrics.put(key,new Double(initialValue));
    }


  // The result is never null, because it starts as -5, so callers read doubleValue directly.
  return Dcalculated;
 }
 

 /**
  * Builds the 15-value list for one component in beanMeasures order. Active values pass through
  * raw, or -5 when absent, and completed values are per-cycle differences. Each time becomes its
  * difference divided by that step's completed difference and then by SECS; a time difference of
  * 4000 over 8 completions gives 500, then 0.5.
  */
 private ArrayList getEjbsFinalMetrics(Hashtable input,String homeDirNameStr)
 {

    // Marks the component as reported so that computeMeasures keeps its baselines.
    ht_compStatus.put(s_oraHomeDir+homeDirNameStr,new String("y"));
    double initialValue   = -5.0;
    double calculated     = 0.0;
    double metricValue    = 0.0;

    ArrayList results     = new ArrayList();
    Double Dvalue         = null;
    Double Dcon           = null;
    Double Dcalculated    = null;
    String key            = null ;

       //ejbCreate.client.active value
       metricValue = initialValue;
    Dvalue = (Double)input.get(beanMeasures[0]);

       if(Dvalue != null)
       metricValue = Dvalue.doubleValue();
       results.add(new Double(metricValue));                  //ejbCreate.client.active

             //ejbCreate.client.completed

    key = s_oraHomeDir+homeDirNameStr+":"+beanMeasures[1];
       Dcon = returnMetricValues(input,beanMeasures[1],key); //ejbCreate.client.completed difference in requests
       metricValue = 0.0;
       if (Dcon != null)
       metricValue = Dcon.doubleValue();
       results.add(Dcon);


              //ejbCreate.client.time
       key = s_oraHomeDir+homeDirNameStr+":"+beanMeasures[2];
       Dcalculated = returnMetricValues(input,beanMeasures[2],key);
    metricValue = initialValue;
    if(Dcalculated != null)
    metricValue = Dcalculated.doubleValue();

    // The per-call division happens only when both differences are positive; with zero completions
    // the time is only divided by SECS, and a -5 time stays -5 because neither division applies.
    if(Dcon.doubleValue() > 0 && metricValue > 0)
    metricValue = metricValue /Dcon.doubleValue() ;
    if(metricValue > 0)
    metricValue = metricValue /SECS;
    results.add(new Double(metricValue));                    //ejbCreate.client.time

              //ejbActivate.client.active

              metricValue = initialValue;
       Dvalue = (Double)input.get(beanMeasures[3]);

       if(Dvalue != null)
       metricValue = Dvalue.doubleValue();
       results.add(new Double(metricValue));                  //ejbActivate.client.active

       //ejbActivate.client.completed

       key  = s_oraHomeDir+homeDirNameStr+":"+beanMeasures[4];
       Dcon = returnMetricValues(input,beanMeasures[4],key); //ejbActivate.client.completed
       metricValue = 0.0;
       if (Dcon != null)
       metricValue = Dcon.doubleValue();
       results.add(Dcon); 

              //ejbActivate.client.time
       key = s_oraHomeDir+homeDirNameStr+":"+beanMeasures[5];
       Dcalculated = returnMetricValues(input,beanMeasures[5],key);

    metricValue = initialValue;
    if(Dcalculated != null)
    metricValue = Dcalculated.doubleValue();

    // Same per-call division and scaling as for ejbCreate.
    if(Dcon.doubleValue() > 0 && metricValue > 0)
    metricValue = metricValue /Dcon.doubleValue() ;
    if(metricValue > 0)
    metricValue = metricValue /SECS;
    results.add(new Double(metricValue));                    //ejbActivate.client.time



              //ejbPassivate.client.active

              metricValue = initialValue;
       Dvalue = (Double)input.get(beanMeasures[6]);

       if(Dvalue != null)
       metricValue = Dvalue.doubleValue();
       results.add(new Double(metricValue));                  //ejbPassivate.client.active


             //ejbPassivate.client.completed
       key = s_oraHomeDir+homeDirNameStr+":"+beanMeasures[7];
       Dcon = returnMetricValues(input,beanMeasures[7],key); //ejbPassivate.client.completed
       metricValue = 0.0;
       if (Dcon != null)
       metricValue = Dcon.doubleValue();
       results.add(Dcon);

              //ejbPassivate.client.time
       key = s_oraHomeDir+homeDirNameStr+":"+beanMeasures[8];
       Dcalculated = returnMetricValues(input,beanMeasures[8],key);

    metricValue = initialValue;
    if(Dcalculated != null)
    metricValue = Dcalculated.doubleValue();

    // Same per-call division and scaling as for ejbCreate.
    if(Dcon.doubleValue() > 0 && metricValue > 0)
    metricValue = metricValue /Dcon.doubleValue() ;
    if(metricValue > 0)
    metricValue = metricValue /SECS;
    results.add(new Double(metricValue));                    //ejbPassivate.client.time

             //ejbRemove.client.active

              metricValue = initialValue;
       Dvalue = (Double)input.get(beanMeasures[9]);

       if(Dvalue != null)
       metricValue = Dvalue.doubleValue();
       results.add(new Double(metricValue));                  //ejbRemove.client.active

       //ejbRemove.client.completed

       key  = s_oraHomeDir+homeDirNameStr+":"+beanMeasures[10];
       Dcon = returnMetricValues(input,beanMeasures[10],key); //ejbRemove.client.completed
       metricValue = 0.0;
       if (Dcon != null)
       metricValue = Dcon.doubleValue();
       results.add(Dcon);
 

              //ejbRemove.client.time
       key = s_oraHomeDir+homeDirNameStr+":"+beanMeasures[11];
       Dcalculated = returnMetricValues(input,beanMeasures[11],key);
       metricValue = initialValue;
    if(Dcalculated != null)
    metricValue = Dcalculated.doubleValue();

    if(Dcon.doubleValue() > 0 && metricValue > 0)
    metricValue = metricValue /Dcon.doubleValue() ;
    if(metricValue > 0)
    metricValue = metricValue /SECS;
    results.add(new Double(metricValue));                    //ejbRemove.client.time

       //ejbPostCreate.active

              metricValue = initialValue;
       Dvalue = (Double)input.get(beanMeasures[12]);

       if(Dvalue != null)
       metricValue = Dvalue.doubleValue();
       results.add(new Double(metricValue));                  //ejbPostCreate.active

             //ejbPostCreate.completed

       key = s_oraHomeDir+homeDirNameStr+":ejbPostCreate.client.completed";
       // This baseline key ends in ejbPostCreate.client.completed, not the name looked up; it only
       // needs to be unique per component and keep the component prefix before the last colon for
       // pruning.
       Dcon = returnMetricValues(input,beanMeasures[13],key); //ejbPostCreate.completed
       metricValue = 0.0;
       if (Dcon != null)
       metricValue = Dcon.doubleValue();
       results.add(Dcon); 

              //ejbPostCreate.time
       key = s_oraHomeDir+homeDirNameStr+":"+beanMeasures[14];
       Dcalculated = returnMetricValues(input,beanMeasures[14],key);

       metricValue = initialValue;
    if(Dcalculated != null)
    metricValue = Dcalculated.doubleValue();

    if(Dcon.doubleValue() > 0 && metricValue > 0)
    metricValue = metricValue /Dcon.doubleValue() ;
    if(metricValue > 0)
    metricValue = metricValue /SECS;
    results.add(new Double(metricValue));                    //ejbPostCreate.time

       // Always exactly 15 entries, which processMetrics relies on.
       return results;

 }
 

 /**
  * Averages position by position across the lists of all components in a group; for example,
  * completed differences of 4 and 6 from two components give 5. The group always has at least one
  * member, because computeMeasures adds the first entry before calling.
  */
 private ArrayList processMetrics(ArrayList arrMeasures)
 {

 int i_size = arrMeasures.size();
 ArrayList[] arrNewMeasures = new ArrayList[i_size];

 for(int i = 0; i < i_size; i++)
 arrNewMeasures[i] = (ArrayList)arrMeasures.get(i);

 i_size = arrNewMeasures[0].size();
 ArrayList arrFinalMetrics = new ArrayList(i_size);
 double avgMetric          = 0.0;
 double total              = 0.0;

   // Walks the 15 positions that every list from getEjbsFinalMetrics holds.
   for(int i = 0; i < 15; i++)
      {
      total = 0.0;
      for(int j = 0; j < arrNewMeasures.length; j++)
      total = total + ((Double)arrNewMeasures[j].get(i)).doubleValue();

      avgMetric = 0.0;
      if(arrNewMeasures.length > 0)
      avgMetric = total / arrNewMeasures.length;

              arrFinalMetrics.add(new Double(avgMetric));

   }

   return arrFinalMetrics;

  }

}
