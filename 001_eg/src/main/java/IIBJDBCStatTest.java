/*
 * Converts per-key connection pool figures from getData("JDBCConnectionPools") into seven
 * measures: current size, percent of maximum in use, free slots, three request rates and the
 * largest delay. The rates come from differences between this pass's cumulative counts and those
 * kept in previousCounts from the previous pass. That means the same instance must be reused
 * across passes, which main does every two minutes. A key seen for the first time gets -5 for its
 * three rates.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBJDBCStatTest extends IIBResourceStatisticsBase{
    
    private static final int JDBC_CONNECTION_POOL_STAT_MEASURE_COUNT=  7;
    
    // Last cumulative requests, delayed and timed out counts seen for each key.
    private Hashtable previousCounts = new Hashtable();
    
    public IIBJDBCStatTest(String[] args) {
        super(args);
        setMeasureCount(JDBC_CONNECTION_POOL_STAT_MEASURE_COUNT);


    }
    
    
    public void computeMeasures(Hashtable params) {
        
        setData();
        Hashtable data  = new Hashtable();
        data = getData("JDBCConnectionPools");
        if((data == null)||(data.size()==0)||(data.isEmpty()))
            return ;

       Enumeration enu = data.keys();
       
       double actualSizeOfPool =0;
       double maxSizeOfPool=0;
       double cumulativeRequests=0;
       double  cumulativeDelayedRequests=0;
       double  cumulativeTimedOutRequests=0;
       double maxDelayInMilliseconds=0;
       double connectionPoolUsagePCT =0;
       double freeConnections=0;
       double requestHandledRate=0;
       double connectionWaitRequestRate=0;

       double connectionTimeOutRequestRate=0;
       
       
       
       
        while(enu.hasMoreElements()) {
           String key = (String)enu.nextElement();
           printOut("IIB Node name  :"+key);
           ArrayList  tempArrayList =(ArrayList)data.get(key);
           printOut("IIB tempArrayList  :"+tempArrayList);
           
           actualSizeOfPool     = ((Double)tempArrayList.get(0)).doubleValue();
           maxSizeOfPool     = ((Double)tempArrayList.get(1)).doubleValue();
           cumulativeRequests     = ((Double)tempArrayList.get(2)).doubleValue();
           cumulativeDelayedRequests     = ((Double)tempArrayList.get(3)).doubleValue();
           cumulativeTimedOutRequests     = ((Double)tempArrayList.get(4)).doubleValue();
           maxDelayInMilliseconds   = ((Double)tempArrayList.get(5)).doubleValue();
           
          
           // Example: an actual size of 15 and a maximum of 20 give 75.0 percent and 5 free
           // connections. With a maximum of 0, the double division yields Infinity or NaN rather
           // than throwing.
           connectionPoolUsagePCT =  (actualSizeOfPool/maxSizeOfPool)* 100 ;
           freeConnections=  maxSizeOfPool - actualSizeOfPool;
           // Rate count 
           
           double[] previous = (double[])previousCounts.get(key);
           // The earlier counts are read before this put overwrites them. Swapping the two steps
           // would make every difference zero.
           previousCounts.put(key, new double[]{cumulativeRequests, cumulativeDelayedRequests, cumulativeTimedOutRequests});
           
           if (timeSinceLastTest   >  0 && previous != null)
           {
           
	           // The change in each cumulative count since the earlier sample is divided by
	           // the interval.
	           requestHandledRate = (cumulativeRequests - previous[0])/timeSinceLastTest;
	           // Example: cumulative delayed requests of 40 before and 52 now, with
	           // timeSinceLastTest 60, give (52 - 40) / 60 = 0.2.
	           connectionWaitRequestRate = (cumulativeDelayedRequests - previous[1])/timeSinceLastTest;
	           connectionTimeOutRequestRate = (cumulativeTimedOutRequests - previous[2])/timeSinceLastTest;
           }
           else
           {
           		printOut("WARNING : timeSinceLastTest value less than zero");

	           		// Reached on a key's first pass, when previous is null, and also when the
	           		// interval is zero or negative. The current counts have already been stored,
	           		// so the next pass can compute rates.
	           		requestHandledRate = -5;
	           		connectionWaitRequestRate = -5;
	           		connectionTimeOutRequestRate = -5;
           }
           // Output order differs from input order: size, usage percent, free connections, the
           // three rates, then the maximum delay moved from index 5 to the end. The maximum size
           // itself is not reported.
           ArrayList measureArrayList = new ArrayList();
               
           
           //Adding measures to measure ArrayList
           
           measureArrayList.add(new Double(actualSizeOfPool));
           measureArrayList.add(new Double(connectionPoolUsagePCT));
           measureArrayList.add(new Double(freeConnections));
           measureArrayList.add(new Double(requestHandledRate));
           measureArrayList.add(new Double(connectionWaitRequestRate));
           measureArrayList.add(new Double(connectionTimeOutRequestRate));
          
           measureArrayList.add(new Double(maxDelayInMilliseconds));
       
           printOut("Key   :"+ key + "    Measure ArrayList  :"+measureArrayList);
           addNewMeasure(key,measureArrayList);
       }
    }//End of Measure Computation
    
    public static void main(String[] args) {
        IIBJDBCStatTest obj = new IIBJDBCStatTest(args);
        while(true)
        {
            obj.computeMeasures(new Hashtable());
            try{Thread.sleep(120000);}catch(InterruptedException e){e.printStackTrace();}
        }
    

    }
}
