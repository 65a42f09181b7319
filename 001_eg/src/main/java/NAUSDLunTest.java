/*
 * Collects per-LUN performance counters and LUN sizes, turns the change in counters between two
 * passes into rates and latencies, and adds a 14-value measure for each LUN. The first pass, or
 * any pass while prevPerf is empty, yields only placeholder rows, because rates need the previous
 * snapshot kept in prevPerf. When the latency or operations thresholds are set, LUNs at or above
 * them are also grouped into Slow Luns and Busy Luns measures. Their detail lines go into
 * slowLunDD and busyLunDD, which NAUSDLunTest_DD reads. computeMeasures uploads the measures; main
 * instead calls debugComputeMeasures three times, ten seconds apart, without uploading.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
* This class collects the performance and size measures of the LUNs
*/

public class NAUSDLunTest extends NAUSDBase
{
  /**
   * These counters are requested in this order on every getPerfInstance call. The sublist indices
   * read in debugComputeMeasures depend on the list layout that call returns.
   */
  private final static String [] counters = { "read_ops","write_ops","avg_latency","queue_full",
 "read_data","write_data","queue_depth_lun","avg_read_latency",
 "avg_write_latency","other_ops","total_ops"};

    /**
     * Must equal the 14 values that each per-LUN row holds.
     */
    private final static int measureCount = 14;

    private ArrayList prevlist = new ArrayList();
    /**
     * The last pass's counter snapshot, keyed by LUN name. Whether it is empty decides between
     * rate rows and placeholder rows.
     */
    public Hashtable prevPerf = new Hashtable();
    public Hashtable slowLunDD = new Hashtable();
    public Hashtable busyLunDD = new Hashtable();

    private static String fieldSep = new String("");
    private String avglatency = new String("");
    private String totoperations = new String("");
    private static String sync0 = new String("x");
    
    /**
     * POSITIVE_INFINITY means the threshold is off. A missing, empty or unparsable parameter
     * leaves it off, and then no Slow Luns or Busy Luns measure is produced.
     */
    double userlatency = Double.POSITIVE_INFINITY;
    double useroperations = Double.POSITIVE_INFINITY; 
    /**
     * Becomes true once a plain getPerfInstance call has returned nothing; after that, every pass
     * fetches the instance list first.
     */
    private boolean getInstanceList = false;

    public NAUSDLunTest (String[] args)
    {
    	super(args);
        this.setMeasureCount(measureCount);
        this.isDynamicInfoTest = true; 
        
        // For example, a value of "20" makes every LUN whose avg latency is 20 or more count as
        // slow.
        avglatency = getValueForParam("avg_latency_threshold(Millisecs)");
        if(avglatency != null && avglatency.length() > 0)
        {
            try
            {
                userlatency = Double.parseDouble(avglatency);
                printOut("INFO", "Parsed user specified latency threshold is "+userlatency);
            }
            catch(Exception e)
            {
                
                userlatency = Double.POSITIVE_INFINITY;
            }
        }
        
       
        
        totoperations = getValueForParam("Operations_threshold(Ops/sec)");
        if(totoperations != null && totoperations.length() > 0)
        {
            try
            {
                useroperations = Double.parseDouble(totoperations);
                printOut("INFO", "Parsed user specified ops threshold is "+useroperations);
            }
            catch(Exception e)
            {
                
                useroperations = Double.POSITIVE_INFINITY;
            }
        }
        
        
    	 // The check is repeated under sync0 so that constructors running at the same time read
    	 // the separator from EgTesterInfo only once for the whole class.
    	 if (fieldSep.length() == 0) 
         {
             synchronized (sync0)
             {
                 if (fieldSep.length() == 0)
                 {
                 	
      	          EgTesterInfo egTesterInfoObj = new EgTesterInfo("agent");
      	          fieldSep = egTesterInfoObj.getDDSeparator1();
                 }
             }
      	 
         }
    
              
    }
    
    public void computeMeasures(Hashtable params)
    {
    
    
        // This is the uploading path; debugComputeMeasures with false does the same work but skips
        // addNewMeasure.
        debugComputeMeasures(params, true);
    }
    
    public void debugComputeMeasures(Hashtable params, boolean isMeasureUploaded)
    {
        int slowluncount = 0;
        int busylunscount = 0;
        NaServer server = getConnection();
        if (server== null)
            return;
            
        ArrayList slowluns = new ArrayList();
        ArrayList slowlunNos = new ArrayList();
        
        ArrayList busylun = new ArrayList();
        ArrayList busylunNos = new ArrayList();

        Hashtable measures = new Hashtable();
        Hashtable lunInfo = null;
        Hashtable perfInstance = null;
        
        if(getInstanceList)
        {
            String [] instances = getPerfInstanceList(server, "lun");
            perfInstance=getPerfInstance(server,counters, instances, "lun", null);
        }
        else
        {
            // If the call without an instance list gives an empty table, it is repeated with the
            // list. The flag is then set, so later passes skip the first attempt.
            perfInstance=getPerfInstance(server,counters, "lun", null);
            if (perfInstance.size() == 0)
            {
                String [] instances = getPerfInstanceList(server, "lun");
                perfInstance=getPerfInstance(server,counters, instances, "lun", null);
                getInstanceList = true;
            }
        }
        
        lunInfo = getLunList(server);
        if(debug)
        {
        System.out.println(new StringBuffer().append("NAUSDLunTest   :  getPerfInstance  Hashtable value :").append(perfInstance).toString());
        System.out.println(new StringBuffer().append("NAUSDLunTest   :  getLunList  Hashtable value :").append(lunInfo).toString());
        }
        // Both server calls are done by this point, so the connection is closed before the LUN
        // loop, which needs no further server access.
        closeConnection(server);
        ArrayList lunmeasure = null;
        
        // -5.0 is the value used for data that could not be computed, as in the placeholder rows
        // below.
        double sizeVal = -5.0;
        double sizeUsedVal = -5.0;
        double avgLatencyVal = -5.0;

        if (perfInstance != null)
        {
            
            ArrayList prevlist = null;
            Hashtable out = new Hashtable();
            String lunname = null;
            for (Enumeration enu = perfInstance.keys(); enu.hasMoreElements();)
            {
                lunname = (String)enu.nextElement();
                
                printOut("INFO","Info is "+lunname);
                String online = null;


                // Perf keys must match getLunList keys of the form path-serial; a LUN with no
                // match is skipped.
                ArrayList lunParams = (ArrayList)lunInfo.get(lunname);
                if (lunParams == null)
                {
                    continue;
                }
                // add sizes
                String onStr = (String)lunParams.get(0);
                // Any value other than "true" counts as offline.
                if (onStr.equals("true"))
                {
                    online = "1";
                }
                else
                {
                    online = "0";
                }


                String sizeStr = (String)lunParams.get(1); 

                if (sizeStr != null && sizeStr.length() > 0)
                {

                    // Sizes arrive as byte strings and are reported in megabytes through
                    // convertBytesToMB.
                    sizeVal = convertBytesToMB(Double.parseDouble(sizeStr));
                }               


                String sizeUsedStr = (String)lunParams.get(2); 

                if (sizeUsedStr != null && sizeUsedStr.length() > 0)
                {

                    sizeUsedVal = convertBytesToMB(Double.parseDouble(sizeUsedStr));
                } 



                // If a previous snapshot exists but has no entry for this LUN, nothing is added
                // for the LUN this pass; it gets rates from the next pass on.
                if(prevPerf!=null && prevPerf.size()>0)
                {

                    ArrayList currlist = (ArrayList)perfInstance.get(lunname);
                    
                    prevlist = (ArrayList)prevPerf.get(lunname);
                    
                    if(prevlist != null && currlist != null)
                    {
                    // Holds each counter's change since the previous pass. Rates divide a changed
                    // counter by the change at index 0: for example, 600 at index 1 over 60 at
                    // index 0 gives a readIOs of 10.0.
                    ArrayList sublist = getDiffList(currlist,prevlist);	
				 
                    lunmeasure = new ArrayList();

                    Double queueDepth = (Double)sublist.get(7);
                    
                    Double readIOs = divide(sublist.get(1),sublist.get(0));
                    Double writeIOs = divide(sublist.get(2),sublist.get(0));
                    // avg_latency divided by total_ops; it is the value compared to the latency
                    // threshold.
                    Double avgLatency = divide(sublist.get(3),sublist.get(11));
                    
                    printOut("DEBUG","avg latency is "+avgLatency);
                    if(avgLatency != null)
                    {
                         avgLatencyVal = avgLatency.doubleValue();
                    }
                                                 
                    Double readBytesthruput = divide(sublist.get(5),sublist.get(0));
                    Double writeBytesthruput = divide(sublist.get(6),sublist.get(0));
                    Double otherIOs = divide(sublist.get(10),sublist.get(0));
                    Double avgReadLatency = divide(sublist.get(8),sublist.get(1));
                    Double avgWriteLatency =  divide(sublist.get(9),sublist.get(2));
                    Double totIOs = divide(sublist.get(10),sublist.get(0));
                    // opsVal adds the index-1, index-2 and index-10 rates; with 10.0, 5.0 and 2.0
                    // it is 17.0. This figure is checked against the ops threshold and reported as
                    // TotalIOs.
                    double opsVal = readIOs.doubleValue()+writeIOs.doubleValue()+totIOs.doubleValue();
                    
                    // A LUN counts as slow at or above the threshold, so a threshold of 20 with an
                    // avg latency of 20.0 includes it.
                    if(userlatency != Double.POSITIVE_INFINITY && avgLatencyVal >= userlatency)
                    {
                        addToSortedLists(slowluns, slowlunNos, lunname, avgLatency);
                        slowluncount++;
                    }
                    
                    
                    if(useroperations != Double.POSITIVE_INFINITY && opsVal >= useroperations)
                    {
                        addToSortedLists(busylun, busylunNos, lunname, new Double(opsVal));
                        busylunscount++;
                    }
                    
                    // The order of these adds fixes the measure layout: a -5.0 first slot, the
                    // online flag, size, size used, then the rates, queue depth and per-direction
                    // latencies, 14 values in all.
                    lunmeasure.add(new Double(-5.0));

                     lunmeasure.add(new Double(online)); // online status
                    
                     lunmeasure.add(new Double(sizeVal)); // size 
                    
                     lunmeasure.add(new Double(sizeUsedVal)); // size used
                    
                    
                    lunmeasure.add(readIOs);  // read ios
                    lunmeasure.add(writeIOs);  // writeIOs
                    lunmeasure.add(new Double(opsVal)); // TotalIOs                    
                    lunmeasure.add(avgLatency); // avg latency
                    lunmeasure.add(readBytesthruput); // readBytesthruput
                    lunmeasure.add(writeBytesthruput); // writeBytesthruput
                    lunmeasure.add(otherIOs);  // otherIOs
                    lunmeasure.add(queueDepth);  // queueDepth 
                    lunmeasure.add(avgReadLatency); // avgReadLatency
                    
                    lunmeasure.add(avgWriteLatency); // avgWriteLatency
                    
                    // Only rows with computed rates enter out, so the Slow Luns and Busy Luns
                    // aggregates see rate rows only.
                    out.put(lunname,lunmeasure);
                if(isMeasureUploaded)
                    addNewMeasure(lunname,lunmeasure);
				
                    
                    }
                     }
                else
                {
                	
                    // In this first-pass row only the online flag is real; sizes, though read
                    // above, are also reported as -5.0.
                    ArrayList lunmeasure1 = new ArrayList();
                    
                    
                    
                    lunmeasure1.add(new Double(-5.0));
                    
                    lunmeasure1.add(new Double(online)); // online status
                    
                    lunmeasure1.add(new Double(-5.0)); // size 
                    
                    lunmeasure1.add(new Double(-5.0)); // size used
                     
                    lunmeasure1.add(new Double(-5.0)); // read ios
                    lunmeasure1.add(new Double(-5.0)); // writeIOs
                    lunmeasure1.add(new Double(-5.0)); // TotalIOs                    
                    lunmeasure1.add(new Double(-5.0)); // avg latency
                    lunmeasure1.add(new Double(-5.0)); // readBytesthruput
                    lunmeasure1.add(new Double(-5.0)); // writeBytesthruput
                    lunmeasure1.add(new Double(-5.0)); // otherIOs
                    lunmeasure1.add(new Double(-5.0)); // queueDepth 
                    lunmeasure1.add(new Double(-5.0)); // avgReadLatency
                    
                    lunmeasure1.add(new Double(-5.0)); // avgWriteLatency
                                      
                    if(isMeasureUploaded)
                    addNewMeasure(lunname,lunmeasure1);
                    
                }
                
            }
            
        

            // This becomes the snapshot for the next pass; Hashtable.clone copies the table but
            // not the per-LUN lists. Replacing it on every pass means rates always cover only the
            // latest interval.
            prevPerf=(Hashtable)perfInstance.clone();
            ArrayList slowlunmeasure = null;
            
            ArrayList busylunmeasures = null;
            
            // out is empty on the first pass, so no group measures are added until rates exist.
            if(out!= null && out.size() > 0)
            {
                if(userlatency != Double.POSITIVE_INFINITY)
                {
                
                    // This measure is added even when no LUN crossed the threshold, with
                    // slowluncount then 0. The detail table is rebuilt each pass, which drops the
                    // previous pass's entries.
                    slowlunmeasure= getAverageValue(out,slowluns,2,13,slowluncount);
                    printOut("INFO","Adding measure "+slowlunmeasure.toString()+" for Slow Luns");
                    if(isMeasureUploaded)
                    addNewMeasure("Slow Luns",slowlunmeasure);
                    slowLunDD = getDDList(slowluns, slowlunNos, "Slow Luns");
                }

                
                if(useroperations != Double.POSITIVE_INFINITY)
                {
                    busylunmeasures= getAverageValue(out,busylun,2,13,busylunscount);
                    printOut("INFO","Adding measure "+busylunmeasures.toString()+" for Busy Luns");
                    if(isMeasureUploaded)
                    addNewMeasure("Busy Luns",busylunmeasures);
                    busyLunDD= getDDList(busylun, busylunNos, "Busy Luns");
                }
                
            
               

            }// end out
        
    }
        
    }
    
    /**
     * Queries lun-list-info and maps keys made of path, "-" and serial number to [online, size,
     * size-used] strings; path /vol/v1/lun0 with serial S1 gives the key /vol/v1/lun0-S1. A failed
     * call gives an empty table, so every perf instance is then skipped.
     */
    private Hashtable getLunList(NaServer server)
    {
        Hashtable out = new Hashtable();
        
        String path = "";
        String ls = "";
        String online = "";
        String size = "";
        String sizeused = "";
        
        NaElement elem = new NaElement("lun-list-info");
        NaElement output = execONTAPI(server, elem);
        ArrayList lunParameters = null;
        if (output == null)
        {
                    return out;
        }

        for (Iterator iter = output.getChildByName("luns").getChildren().iterator(); iter.hasNext();)
        {

            NaElement iel = (NaElement)iter.next();
                    
            path = iel.getChildContent("path");
            lunParameters = new ArrayList();
            ls = iel.getChildContent("serial-number");
            online = iel.getChildContent("online");
            size = iel.getChildContent("size");
            sizeused = iel.getChildContent("size-used");
            path = path+"-"+ls;
            lunParameters.add(online);
            lunParameters.add(size);
            lunParameters.add(sizeused);
            out.put(path,lunParameters);
        }

        return out;

    }
    
    /**
     * Only the detail tables are reset; prevPerf survives, so the next pass still produces rates.
     */
    public void freeTest()
    {
        slowLunDD = new Hashtable();
        busyLunDD = new Hashtable();
    }
    
     /**
      * Adds one unkeyed row with a -5.0 placeholder in each of the measureCount slots.
      */
     private void defaultMeasure()
    {
        ArrayList measure = new ArrayList();
        for (int i=0; i<measureCount; i++)
        {
            measure.add(new Double (-5.0));
        }
        addNewMeasure(measure);
    }

    public static void main(String[] args)
    {
        NAUSDLunTest solTest = new NAUSDLunTest(args);
        
        // Runs three passes ten seconds apart. The first gives placeholder rows, and the second
        // and third compute rates over about ten seconds. Exceptions are printed and the loop
        // continues.
        for(int i=0;i<3;i++)
        {
            try
            {
                Hashtable reg_info = new Hashtable();
                solTest.debugComputeMeasures(reg_info,false);
                Thread.sleep(10000);
                
            } catch(Exception e){e.printStackTrace();}
        }
    }

}
