/*
 * Turns per-flow message flow statistics into twelve measures per flow: average and maximum
 * elapsed and CPU time, and rates per collection period for input messages, input data, errors,
 * commits and backouts. computeMeasures calls setData and reads the flow figures with
 * getData("MESSAGE_FLOW") and the collection periods with getData("INTERVAL_VALUE"). For each flow
 * key it picks a period by matching the text before the first slash against the interval keys. The
 * twelve values are then handed to addNewMeasure under the flow key. The main method repeats a run
 * every two minutes without end.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBMsgFloStTest extends IIBStatisticsAccountingBase
{
    
    /**
     * Matches the twelve values added per flow: four from the time block and eight from the rate
     * block, whichever branch of each is taken.
     */
    private static final int MSG_FLOW_MEASURE_COUNT = 12;
    
    
    public IIBMsgFloStTest(String args[])
    {
        super(args);
        setMeasureCount(MSG_FLOW_MEASURE_COUNT);

    }

    public void computeMeasures(java.util.Hashtable params)
    {
        Hashtable data;

        setData();

        data = new Hashtable();
      
        data = getData("MESSAGE_FLOW");

        if ((data == null) || (data.size() == 0) || (data.isEmpty() == true))
        {
            return;
        } // end-if
        
                // Read once per run and shared by all flow keys. It may be null, and then every
                // key with a slash takes the fallback period.
                Hashtable intervalData = getData("INTERVAL_VALUE");

        Enumeration enu = data.keys();
       
        double totalElapsedTime =0.0;
        double maximumElapsedTime=0.0;
        double totalCPUTime=0.0;
        double maximumCPUTime=0.0;
        double totalInputMessages=0.0;
        double totalSizeOfInputMessages=0.0;
        double timesMaximumNumberOfThreadsReached=0.0;
        double totalNumberOfMQErrors=0.0;
        double totalNumberOfMessagesWithErrors=0.0;
        double totalNumberOfErrorsProcessingMessages=0.0;
        double totalNumberOfCommits=0.0;
        double totalNumberOfBackouts=0.0;
        
        while (enu.hasMoreElements())
        {
            String key = (String)enu.nextElement();
            printOut("IIB Message flow name  :"+key);
                        String intervalDataKey=null;
        //Get collection interval value; time since last measure is the fallback
            double measPeriod = 1;

                        // A key that is empty or all blanks skips period selection entirely and
                        // keeps the period of 1 set above.
                        if((key != null) && (key.trim().length() > 0)){

                                // A key without a slash has no group to match, nor has any key
                                // when no interval data was read, so the time since the last test
                                // is used as the period.
                                if ((key.indexOf("/") > -1) && (intervalData != null)) {
                                        // Each interval key is cut at its first slash and compared
                                        // with the flow key cut the same way; an interval key with
                                        // no slash is compared whole. Example: flow key
                                        // EG1/OrderFlow matches interval keys EG1/x and EG1. When
                                        // several keys match, the last one in the table's
                                        // enumeration order wins, because the loop does not stop
                                        // early.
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
                                                        // This assignment does not decide the period: after
                                                        // the loop the period is always replaced, either
                                                        // from the matched list or by timeSinceLastTest.
                                                        measPeriod =timeSinceLastTest;
                                                }

                                                String key2 = key.substring(0, key.indexOf("/"));
                                                if (key2.equals(key1))
                                                {
                                                        intervalDataKey = tempKey;
                                                }

                                        }

                                        printOut("intervalDataKey  :"+intervalDataKey);

                        
                // A matching key that maps to no list also leads to the time since the last test.
                ArrayList intervalArrayList = (intervalDataKey != null) ? (ArrayList)intervalData.get(intervalDataKey) : null;
                        
                // Getting statistic collection time period    
                if (intervalArrayList != null)
                {
                    // Index 0 of the interval list is used as the period in whatever unit it
                    // holds, so the rates below are per that unit.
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
                                  printOut("Execution group name not found for this  "+ intervalDataKey+"  statistic collection time is assigned time since last measure period value ");
                                }
                        }
           
           
           // Indices 0 to 11 of the flow list are read in the fixed order below; a shorter list
           // throws here.
           ArrayList tempArrayList=(ArrayList)data.get(key);
             printOut("IIB tempArrayList  :"+tempArrayList);
             
             totalElapsedTime =  ((Double)tempArrayList.get(0)).doubleValue();
             maximumElapsedTime =  ((Double)tempArrayList.get(1)).doubleValue();
             totalCPUTime =  ((Double)tempArrayList.get(2)).doubleValue();
             maximumCPUTime =  ((Double)tempArrayList.get(3)).doubleValue();
             totalInputMessages =  ((Double)tempArrayList.get(4)).doubleValue();
             totalSizeOfInputMessages =  ((Double)tempArrayList.get(5)).doubleValue();
             timesMaximumNumberOfThreadsReached =  ((Double)tempArrayList.get(6)).doubleValue();
             totalNumberOfMQErrors =  ((Double)tempArrayList.get(7)).doubleValue();
             totalNumberOfMessagesWithErrors =  ((Double)tempArrayList.get(8)).doubleValue();
             totalNumberOfErrorsProcessingMessages =  ((Double)tempArrayList.get(9)).doubleValue();
             totalNumberOfCommits =  ((Double)tempArrayList.get(10)).doubleValue();
             totalNumberOfBackouts =  ((Double)tempArrayList.get(11)).doubleValue();
             ArrayList measureArrayList=new ArrayList();
             
            
             // The averages divide by the input message count, so at zero or below all four time
             // measures are set to 0.0 instead.
             if((totalInputMessages> 0))
             {
	      printOut("DEEP DEBUGS :Node name :"+key+" totalInputMessages  "+totalInputMessages);
              
              
              // Example: a total elapsed time of 3,000,000 over 60 messages becomes 3 seconds,
              // giving an average of 0.05 seconds.
              totalElapsedTime = totalElapsedTime/1e+06;
               //Convert from microseconds to seconds by dividing by 1000000
               //For Avg elapse time / Maximum elapsed time
               //For Avg CPU time / Maximum CPU Time    
              
              maximumElapsedTime = maximumElapsedTime/1e+06;
              
              
              //Convert from microseconds to seconds by dividing by 1000000
               //For Avg elapse time / Maximum elapsed time
               //For Avg CPU time / Maximum CPU Time    
              
              totalCPUTime = totalCPUTime/1e+06;
              
              
              //Convert from microseconds to seconds by dividing by 1000000
               //For Avg elapse time / Maximum elapsed time
               //For Avg CPU time / Maximum CPU Time    
              
              maximumCPUTime = maximumCPUTime/1e+06;
              
              
               double avgElapsedTime =  totalElapsedTime / totalInputMessages;
               // The maximum values are reported as they are, not divided by the message
               // count.
               double maxElapsedTime= maximumElapsedTime;
               double avgCPUTime = totalCPUTime / totalInputMessages;
               double maxCpuTime = maximumCPUTime;
               
               measureArrayList.add(new Double(avgElapsedTime));
               measureArrayList.add(new Double(maxElapsedTime));
               measureArrayList.add(new Double(avgCPUTime));
               measureArrayList.add(new Double(maxCpuTime));
	        // The detailed trace is printed only when debug is set, while the message count line
	        // above is printed on every run that has messages.
	        if(debug)
		{  
                    printOut("DEEP DEBUGS :Node name :"+key+" Average ElapsedTime("+avgElapsedTime+")is derived from totalElapsedTime("+totalElapsedTime+") / totalInputMessages("+totalInputMessages+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Maximum ElapsedTime("+maxElapsedTime+")is derived from maximumElapsedTime("+maximumElapsedTime+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Average CPUTime("+avgCPUTime+")is derived from totalCPUTime("+totalCPUTime+") / totalInputMessages("+totalInputMessages+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Maximum CPU Time("+maxCpuTime+")is derived from maximumCPUTime("+maximumCPUTime+")");  
		}
             }
             else
             {
                 printOut("DEEP DEBUGS :Node name :"+key+" totalInputMessages  is zero ,So assinging default values  ");
                 measureArrayList.add(new Double(0.0)); //setting default value which is 0.0
                 measureArrayList.add(new Double(0.0));
                 measureArrayList.add(new Double(0.0));
                 measureArrayList.add(new Double(0.0));
             } 
             
             // Example: 600 input messages and a total size of 1,200,000 over a period of 60 give
             // rates of 10 messages and 20,000 size units per unit of period.
             if ((measPeriod > 0))
            {
               double inputMessageRate = totalInputMessages / measPeriod;
               double messageDataRate = totalSizeOfInputMessages /measPeriod;
               double mqErrors = totalNumberOfMQErrors / measPeriod;
               double errorMessageRate = totalNumberOfMessagesWithErrors/measPeriod;
               double processingErrorRate = totalNumberOfErrorsProcessingMessages/measPeriod;
               double commitsRate = totalNumberOfCommits/measPeriod;
               double backoutRate = totalNumberOfBackouts/measPeriod;
	       if(debug){
		    printOut("DEEP DEBUGS :Node name :"+key+" Input MessageRate("+inputMessageRate+")is derived from totalInputMessages("+totalInputMessages+") / Statistics interval("+measPeriod+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Message DataRate("+messageDataRate+")is derived from totalSizeOfInputMessages("+totalSizeOfInputMessages+") / Statistics interval("+measPeriod+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+"MQ  Errors("+mqErrors+")is derived from totalNumberOfMQErrors("+totalNumberOfMQErrors+") / Statistics interval("+measPeriod+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Error MessageRate("+errorMessageRate+")is derived from totalNumberOfMessagesWithErrors("+totalNumberOfMessagesWithErrors+") / Statistics interval("+measPeriod+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Processing ErrorRate("+processingErrorRate+")is derived from totalNumberOfErrorsProcessingMessages("+totalNumberOfErrorsProcessingMessages+") / Statistics interval("+measPeriod+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Commit Rate("+commitsRate+")is derived from totalNumberOfCommits("+totalNumberOfCommits+") / Statistics interval("+measPeriod+")");  
		    printOut("DEEP DEBUGS :Node name :"+key+" Back Rate("+backoutRate+")is derived from totalNumberOfBackouts("+totalNumberOfBackouts+") / Statistics interval("+measPeriod+")");  


		}
               measureArrayList.add(new Double(inputMessageRate));
               measureArrayList.add(new Double(messageDataRate));
               // The count of times the thread maximum was reached goes into slot seven as a plain
               // count, not divided by the period.
               measureArrayList.add(new Double(timesMaximumNumberOfThreadsReached));
               measureArrayList.add(new Double(mqErrors));
               measureArrayList.add(new Double(errorMessageRate));
               measureArrayList.add(new Double(processingErrorRate));
               measureArrayList.add(new Double(commitsRate));
               measureArrayList.add(new Double(backoutRate));    
              
            }
            else // if value is not positive , then we are assigning default value zero
            {
                // A period of zero or below, such as a zero interval value or timeSinceLastTest,
                // gives 0.0 for every rate. The thread count is still kept in slot seven so
                // positions match the other branch.
                printOut("DEEP DEBUGS :Message flow  name :"+key+"measPeriod  is zero ,So assinging default values  ");
                measureArrayList.add(new Double(0.0)); //setting default value which is 0.0
                measureArrayList.add(new Double(0.0));
                measureArrayList.add(new Double(timesMaximumNumberOfThreadsReached));
                measureArrayList.add(new Double(0.0));
                measureArrayList.add(new Double(0.0));
                measureArrayList.add(new Double(0.0));
                measureArrayList.add(new Double(0.0));
                measureArrayList.add(new Double(0.0)); 
                
            }
             
             printOut("Key   :"+key+"    Measure ArrayList  :"+measureArrayList);
             // Each flow key gets one call with a list of exactly twelve Doubles.
             addNewMeasure(key, measureArrayList);
        }  
        return;
    } 

    
    
  public static void main(String[] args)
  {
    IIBMsgFloStTest obj = new IIBMsgFloStTest(args);

    while (true)
    {
      // Runs every 120000 ms without end. The empty params table is ignored, and an interrupt only
      // prints its stack trace before the next run.
      obj.computeMeasures(new Hashtable());
      try {
        Thread.sleep(120000);
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
  }
}
