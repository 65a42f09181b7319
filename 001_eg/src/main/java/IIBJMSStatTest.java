/*
 * Builds six JMS measures per key from getData("JMS") by pairing each key's current list with the
 * one kept in prevhash from the previous pass. On the first pass prevhash is empty, so every key
 * gets six -5 values. On later passes only keys present in both tables produce a measure: open
 * connection and session counts are taken as they are, message counts are divided by the interval,
 * and the failure count is differenced. prevhash is replaced by the current table after each
 * non-empty pass, so the instance must persist between calls, as main's two-minute loop arranges.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBJMSStatTest extends IIBResourceStatisticsBase{
    
    private static final int JMS_STAT_MEASURE_COUNT = 6;
    /**
     * Holds the whole table from the last non-empty pass. A null or empty pass returns early and
     * leaves it untouched, so the next comparison is made against that older table.
     */
    public Hashtable prevhash=new Hashtable();
     
    public IIBJMSStatTest(String[] args) {
        super(args);
        setMeasureCount(JMS_STAT_MEASURE_COUNT);

    }
    
    public void computeMeasures(Hashtable params) {
        
        setData();
        Hashtable currHashtable  = new Hashtable();
        currHashtable = getData("JMS");
        if((currHashtable == null)||(currHashtable.size()==0)||(currHashtable.isEmpty()))
            return ;

       double openConnections=0;
       double closedConnections=0;
       double openSessions=0;
       double closedSessions=0;
       double messageReceivedRate=0;  
       double messageSentRate=0;
       double messageBrowsedRate=0;
       double connectionFailures=0;
       
       double currClosedConnections=0;
       double prevClosedConnections=0;
       double currClosedSessions=0;
       double prevClosedSessions=0;
       double currConnectionFailures=0;
       double prevConnectionFailures=0;
       
       double messagesReceived=0;
       double messagesSent=0;
       double messageBrowsed=0;
       
       
       
       
       
       if (currHashtable != null )
       {
           
	        Enumeration en = currHashtable.keys();
	        while(en.hasMoreElements())
	        {
	           String key=(String) en.nextElement();
	           // Only an empty prevhash leads to the -5 branch. Once it holds any key, a key that
	           // is new in this pass has a null prevlist and gets no measure at all this pass.
	           if(prevhash != null  && prevhash.size() >0)
		           {
	        			ArrayList prevlist=(ArrayList) prevhash.get(key);
	        			ArrayList currentlist=(ArrayList) currHashtable.get(key);
	        			
		        			if(prevlist != null && currentlist != null)
			            	{
			                	   // Current lists are read at indexes 0 through 7 and previous
			                	   // lists at 1, 3 and 7, so both need at least eight Doubles or a
			                	   // cast or index error ends the pass.
			                	   openConnections     = ((Double)currentlist.get(0)).doubleValue();//connections opened
			                	   openSessions     = ((Double)currentlist.get(2)).doubleValue();//sessions opened
				                	 
				                   messagesReceived     = ((Double)currentlist.get(4)).doubleValue();//messages received
				                   messagesSent     = ((Double)currentlist.get(5)).doubleValue();//messages sent
				                   messageBrowsed     = ((Double)currentlist.get(6)).doubleValue();//messages browsed
				                   
				                   currClosedConnections     = ((Double)currentlist.get(1)).doubleValue();//connections closed
				                   currClosedSessions     = ((Double)currentlist.get(3)).doubleValue();//sessions closed
				                   currConnectionFailures     = ((Double)currentlist.get(7)).doubleValue();//connection failures
				                   
				                   
				                   prevClosedConnections     = ((Double)prevlist.get(1)).doubleValue();//connections closed
				                   prevClosedSessions     = ((Double)prevlist.get(3)).doubleValue();//sessions closed
				                   prevConnectionFailures = ((Double)prevlist.get(7)).doubleValue();//connection failures
					                 
						             // difference since the previous sample
						             closedConnections   = currClosedConnections - prevClosedConnections;
						             closedSessions      = currClosedSessions - prevClosedSessions;
						             // Example: 7 failures in the previous list and 9 now give a
						             // connectionFailures value of 2.
						             connectionFailures  = currConnectionFailures - prevConnectionFailures;
					             
					             if (timeSinceLastTest >0) {
					          	   
					                 // Message counts are divided as they are, not differenced.
					                 // For example, 300 received with timeSinceLastTest 60 gives
					                 // 5.0.
					                 messageReceivedRate = messagesReceived / timeSinceLastTest;
					                 messageSentRate = messagesSent / timeSinceLastTest;
					                 messageBrowsedRate = messageBrowsed / timeSinceLastTest;
					             }
					             else {
					                 
					             
					                 // With a zero or negative interval, the three message rates
					                 // become -5, while the open counts and the failure difference
					                 // are still reported.
					                 messageReceivedRate = -5;
					                 messageSentRate = -5;
					                 messageBrowsedRate = -5;
					             }
					             if(debug)
					           {
					             printOut(" openConnections ======>"+openConnections) ;
					             printOut(" closedConnections ======>"+closedConnections) ;
					             printOut(" openSessions ======>"+ openSessions) ;
					             printOut(" closedSessions ======>"+closedSessions) ;
					             printOut(" messageReceivedRate ======>"+messageReceivedRate) ;
					             printOut(" messageSentRate =====>"+ messageSentRate ) ;
					             printOut(" messageBrowsedRate ======>"+ messageBrowsedRate) ;
					             printOut(" connectionFailures ======>"+ connectionFailures) ;
				           	  }
					             
				                   // This order fixes the measure order: open connections, open
				                   // sessions, the received, sent and browsed rates, then
				                   // failures. That is six entries, matching the measure count.
				                   ArrayList measurelist=new ArrayList();
				                   measurelist.add(new Double(openConnections));
				                   measurelist.add(new Double(openSessions));
				                   measurelist.add(new Double(messageReceivedRate));
				                   measurelist.add(new Double(messageSentRate));
				                   measurelist.add(new Double(messageBrowsedRate));
				                   measurelist.add(new Double(connectionFailures));
				                   
				                 if(debug)
				                 {
				                   printOut(" key1====>"+key +" value1===>"+measurelist);
				                 }
				                   addNewMeasure(key, measurelist);
			            	}
	               }
	           else
	           {
	        	   // no previous sample yet: report values as not available
		           ArrayList al=new ArrayList();
		           
                   // Six entries, one per measure, so this list has the same length as a computed
                   // one.
                   al.add(new Double(-5));
                   al.add(new Double(-5));
                   al.add(new Double(-5));
                   al.add(new Double(-5));
                   al.add(new Double(-5));
                   al.add(new Double(-5));
                   
		                if(debug)
		                {
		                	printOut("NotAvaliablevalue key==>"+key +" value===>"+al);
		                }
	                   addNewMeasure(key, al);

	           }
	        }
	        // Assigns the reference, not a copy. The next pass compares against this exact table
	        // object.
	        prevhash=currHashtable;
	        if(debug)
	        printOut(" previoushash======>"+prevhash);
    }
 }
    
    public static void main(String[] args) {
        IIBJMSStatTest obj = new IIBJMSStatTest(args);
        while(true)
        {
            obj.computeMeasures(new Hashtable());
            try{Thread.sleep(120000);}catch(InterruptedException e){e.printStackTrace();}
        }
    

    }
}
