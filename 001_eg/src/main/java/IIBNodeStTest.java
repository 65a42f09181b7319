/*
 * Turns per-node statistics into five measures per node: average and maximum elapsed time, average
 * and maximum CPU time, and invocations per collection period. computeMeasures calls setData and
 * reads node figures with getData("NODE_STATS") and collection periods with
 * getData("INTERVAL_VALUE"). It picks each node's period by matching the text before the first
 * slash of its key against the interval keys, then passes the results to addNewMeasure. The main
 * method repeats a run every two minutes without end.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBNodeStTest extends IIBStatisticsAccountingBase
{
    
  /**
   * Equals the four time measures plus the one invocation rate added for each node on every path.
   */
  private static final int NODE_STAT_MEASURE_COUNT = 5;
    
    
    public IIBNodeStTest(String args[])
    {
        super(args);
        setMeasureCount(NODE_STAT_MEASURE_COUNT);

    }

    public void computeMeasures(java.util.Hashtable params)
    {
        Hashtable data;

        setData();

        data = new Hashtable();
      
        data = getData("NODE_STATS");

        if ((data == null) || (data.size() == 0) || (data.isEmpty() == true))
        {
            return;
        } // end-if
        
        // Shared by every node key in this run; when it is null, each key with a slash falls back
        // to timeSinceLastTest.
        Hashtable intervalData = getData("INTERVAL_VALUE");
     
        Enumeration enu = data.keys();
       
        double totalElapsedTime =0.0;
        double maximumElapsedTime=0.0;
        double totalCPUTime=0.0;
        double maximumCPUTime=0.0;
        double countOfInvocations=0.0;
        
        while (enu.hasMoreElements())
        {
            String key = (String)enu.nextElement();
            printOut("IIB Node name  :"+key);
        //Get the value from intervalData
        //Get collection interval value; time since last measure is the fallback
            String intervalDataKey=null;
            double measPeriod = 1;
        // get Execution group and key names 
        //  if key is not terminating with /<name>, then gets the time since last measure as default collection time.
                 // If interval data  does not have  keys terminating with /<name>,then gets the time since last measure as default collection time. 
                if((key != null) && (key.trim().length() > 0)){

                        // Example: node key EG1/Flow/Node is cut to EG1 and matches interval key
                        // EG1/anything or a bare EG1. If several keys match, the last one in
                        // enumeration order is used.
                        if ((key.indexOf("/") > -1) && (intervalData != null)) {
                                Enumeration enu1 = intervalData.keys();
                                while (enu1.hasMoreElements())
                                {
                                        String key1 = (String)enu1.nextElement();
                                        String tempKey = key1;
                                        if (key1.indexOf("/") > -1) {
                                                key1 = key1.substring(0, key1.indexOf("/"));
                                        }
                                        else
                                        {
                                                // Overwritten after the loop in every case, so this
                                                // value never becomes the final period.
                                                measPeriod =timeSinceLastTest;
                                        }
                                        String key2 = key.substring(0, key.indexOf("/"));
                                        if (key2.equals(key1))
                                        {
                                                intervalDataKey = tempKey;
                                        }
				}
                        printOut("intervalDataKey  :"+intervalDataKey);
               
                        ArrayList intervalArrayList = (intervalDataKey != null) ? (ArrayList)intervalData.get(intervalDataKey) : null;
                        
                    // Getting statistic collection time period    
                     if (intervalArrayList != null)
                     {
                         // Index 0 of the matched interval list is the period. A match whose key
                         // maps to no list falls back to the time since the last test.
                         measPeriod =  ((Double)intervalArrayList.get(0)).doubleValue();
                     }
                     else
                     {
                         measPeriod = timeSinceLastTest;
                     }
                
                     printOut("Execution group name :"+intervalDataKey+"  statistic collection time "+measPeriod);

		}
                else
                {
                      measPeriod = timeSinceLastTest;
                      printOut("Execution group name not found for this  "+intervalDataKey+"  statistic collection time is assigned time since last measure period value ");
                }


		}
        
           // Indices 0 to 4 carry total and maximum elapsed time, total and maximum CPU time, and
           // the invocation count; a shorter list throws here.
           ArrayList tempArrayList=(ArrayList)data.get(key);
             printOut("IIB tempArrayList  :"+tempArrayList);
             
             totalElapsedTime =  ((Double)tempArrayList.get(0)).doubleValue();
             maximumElapsedTime =  ((Double)tempArrayList.get(1)).doubleValue();
             totalCPUTime =  ((Double)tempArrayList.get(2)).doubleValue();
             maximumCPUTime =  ((Double)tempArrayList.get(3)).doubleValue();
             countOfInvocations =  ((Double)tempArrayList.get(4)).doubleValue();
             ArrayList measureArrayList=new ArrayList();
             
            
             // The averages divide by this count, so at zero or below all four time measures
             // become 0.0 instead.
             if((countOfInvocations>0))
             {
	      printOut("DEEP DEBUGS :Node name :"+key+" CountofInvocations  "+countOfInvocations);
              
              //Convert from microseconds to seconds by dividing by 1000000
               //For Avg elapse time / Maximum elapsed time
               //For Avg CPU time / Maximum CPU Time    
              totalElapsedTime = totalElapsedTime/1e+06;
              // Example: a maximum of 800,000 microseconds becomes 0.8 seconds.
              maximumElapsedTime = maximumElapsedTime/1e+06;
              totalCPUTime = totalCPUTime/1e+06;
              maximumCPUTime = maximumCPUTime/1e+06;
              
               // Example: a total of 2,000,000 microseconds over 40 invocations becomes 2 seconds
               // and an average of 0.05 seconds. The maximum is only converted, not averaged.
               double avgElapsedTime =  totalElapsedTime / countOfInvocations;
               double maxElapsedTime= maximumElapsedTime;
               double avgCPUTime = totalCPUTime / countOfInvocations;
               double maxCpuTime = maximumCPUTime;
	       
	        if(debug)
		{  
                    printOut("DEEP DEBUGS :Node name :"+key+" Average ElapsedTime("+avgElapsedTime+")is derived from totalElapsedTime("+totalElapsedTime+") / countOfInvocations("+countOfInvocations+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Maximum ElapsedTime("+maxElapsedTime+")is derived from maximumElapsedTime("+maximumElapsedTime+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Average CPUTime("+avgCPUTime+")is derived from totalCPUTime("+totalCPUTime+") / countOfInvocations("+countOfInvocations+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Maximum CPU Time("+maxCpuTime+")is derived from maximumCPUTime("+maximumCPUTime+")");  
                }
               measureArrayList.add(new Double(avgElapsedTime));
               measureArrayList.add(new Double(maxElapsedTime));
               measureArrayList.add(new Double(avgCPUTime));
               measureArrayList.add(new Double(maxCpuTime));
             }
             else
             {
                 printOut("DEEP DEBUGS :Node name :"+key+" CountofInvocations  is zero ,So assinging default values  ");
                 measureArrayList.add(new Double(0.0)); //setting default value which is 0.0
                 measureArrayList.add(new Double(0.0));
                 measureArrayList.add(new Double(0.0));
                 measureArrayList.add(new Double(0.0));
             } 
             
             // Example: 120 invocations over a period of 60 give 2.0. This rate line is printed
             // whether or not debug is set, and a period of zero or below puts 0.0 in the fifth
             // slot.
             if ((measPeriod > 0))
             {
                 double invocationRate = countOfInvocations / measPeriod;
                 
                 printOut("DEEP DEBUGS :Node name :"+key+" Invocation Rate("+invocationRate+")is derived from countOfInvocations("+countOfInvocations+") / Statisics interval("+measPeriod+")");  
		  
                 measureArrayList.add(new Double(invocationRate));
             }
             else
             {
                 measureArrayList.add(new Double(0.0));
             }
             
             printOut("Key   :"+key+"    Measure ArrayList  :"+measureArrayList);
             // Each node key gets one list of exactly five Doubles.
             addNewMeasure(key, measureArrayList);
        }  
        return;
    } 
    
    
    
  public static void main(String[] args)
  {
    IIBNodeStTest obj = new IIBNodeStTest(args);

    while (true)
    {
      // Runs every 120000 ms, two minutes, without end. The empty params table is ignored, and an
      // interrupt only prints its stack trace.
      obj.computeMeasures(new Hashtable());
      try {
        Thread.sleep(120000);
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
  }
}
