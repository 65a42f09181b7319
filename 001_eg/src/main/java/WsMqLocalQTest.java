/*
 * Reports seven measures per local queue and records which queues hold messages, for detailed
 * diagnosis. The constructor reads filters and limits from parameters and sets up an EgMq
 * instance. computeMeasures calls mq.checkQueues, keeps the returned map in localqDD, and reads
 * per-queue arrays from mq.qstats. Queues with a current depth above zero go into occupiedQueues.
 * WsMqLocalQTest_DD reads occupiedQueues and localqDD, so it depends on both coming from the same
 * computeMeasures run; freeTest resets them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WsMqLocalQTest extends GenericTest 
{
	public EgMq mq = new EgMq();
	boolean ignoreSystemQueues = false;
	/**
	 * Caps how many messages per queue the diagnosis reads. It is 20 when the parameter is absent
	 * and -1 when the value is unparseable; -1 makes the diagnosis loop process nothing.
	 */
	public int numDDMsg=0;
	ArrayList ignoreList = new ArrayList();
	ArrayList includeList = new ArrayList();
    public ArrayList occupiedQueues = new ArrayList();
    
    public HashMap localqDD = new HashMap();
	
	public void freeTest()
	{
        occupiedQueues = new ArrayList();
        
		mq.qstats = new Hashtable();
		mq.channelstats = new Hashtable();
		
		localqDD = new HashMap();
	}
	
	public WsMqLocalQTest(String[] args)
	{
		super(args);		
		setMeasureCount(7);
		int port = Integer.parseInt(portNo);
    	String mqChannel = getValueForParam("serverConnChannel");
	
    	if ((mqChannel == null) || (mqChannel.equalsIgnoreCase("none")) )
			 mqChannel = "SYSTEM.DEF.SVRCONN";
    	
    	String ignoreSystemQueueParam = getValueForParam("ignoreSystemQueues"); 
    	// Only a case-insensitive "true" enables this; "yes" is not accepted here.
    	if((null != ignoreSystemQueueParam) && ( ignoreSystemQueueParam.equalsIgnoreCase("true") )){
    		ignoreSystemQueues = true;
    	}
        
        // queues to be ignored
    	String ignoreQueues = getValueForParam("ignoreQueues");
		// The ignore list is used only when includeList is empty, as computeMeasures checks the
		// include list first.
		if ((ignoreQueues != null) && !ignoreQueues.equals("none")) {
			StringTokenizer tokenizer = new StringTokenizer(ignoreQueues, ",");
			while (tokenizer.hasMoreTokens())
				ignoreList.add(tokenizer.nextToken().trim());
		}
		String includeQueues = getValueForParam("includeQueues");
		if ((includeQueues != null) && !includeQueues.equals("none")) {
			StringTokenizer tokenizer = new StringTokenizer(includeQueues, ",");
			while (tokenizer.hasMoreTokens())
				includeList.add(tokenizer.nextToken().trim());
		}
        
    	String mquser = getValueForParam("user");
        String mqpassword = getValueForParam("password");
        
        // number of messages used for detailed diagnosis
		try{
			String numDD = getValueForParam("numDDMessages");
			if (numDD == null)
				numDD = "20";
			numDDMsg = Integer.parseInt(numDD);
		}catch(Exception e){
			numDDMsg=-1;
		}
        
        try 
        {
            // A blank, missing or non-numeric value leaves mq.messageLimit at 1000.
            String messageLimitParam = getValueForParam("messageLimit");
            if(messageLimitParam == null || messageLimitParam.trim().length()==0)
                messageLimitParam = "1000";
            int msgLimit = Integer.parseInt(messageLimitParam);
            mq.messageLimit = msgLimit;
        }
        catch (Exception e) 
        {
            mq.messageLimit = 1000;
    
        }
        
        
    	mq.setAttributes(targetHost, port,mqChannel, mquser, mqpassword);
	}
    
    public ArrayList defMeasures()
    {
        ArrayList defList = new ArrayList();
        defList.add(new Double(-1));
        defList.add(new Double(-1));
        defList.add(new Double(-1));
        defList.add(new Double(-1));
        defList.add(new Double(-1));
    
        return defList;
    }
    
	public void computeMeasures(Hashtable params)
	{
    	// A non-empty include list takes priority and uses the three-argument call with true;
    	// otherwise the ignore list is passed.
    	if (includeList != null && includeList.size() > 0)
    		localqDD = mq.checkQueues(ignoreSystemQueues, includeList, true);
    	else{
			localqDD = mq.checkQueues(ignoreSystemQueues, ignoreList);
        }
        mq.end();
        
	   Hashtable qs = mq.qstats;
	   // Rebuilt on each run, so it lists only queues occupied in the latest reading.
	   occupiedQueues = new ArrayList();
	   
	   for (Enumeration en=qs.keys(); en.hasMoreElements(); )
       {
       	  String qname = (String)en.nextElement();
       	  qname.toLowerCase();	  
       	  double values[] = (double []) qs.get(qname);
       	  if( values!=null && values.length>=6)
          {
	          double curdepth1 = values[0];
	          double curMax1 = values[1];
	          double priority = values[2];
	          double bufsin = values[3];
	          double bufsout = values[4];
              double depthfull = values[5];
              
              // A queue whose maximum depth is 0 or less gets no measure at all for this run.
              if (curMax1<=0) continue;
              ArrayList qmeasure = new ArrayList();

	          qmeasure.add(new Double(curdepth1));
	          qmeasure.add(new Double(curMax1));
              // For example, depth 250 with maximum 5000 gives 250/5000*100 = 5.0 percent.
              qmeasure.add(new Double( (curMax1>0 && curdepth1>=0) ?   (curdepth1/curMax1*100):-1 ));  // percentage of maximum depth in use
	          qmeasure.add(new Double(priority));
	          qmeasure.add(new Double(bufsin));
	          qmeasure.add(new Double(bufsout));
              qmeasure.add(new Double(depthfull));
 
              // queues holding messages are used for detailed diagnosis
              if(curdepth1 > 0)
                  occupiedQueues.add(qname);

	          addNewMeasure(qname, qmeasure);
	     }
	     else
	     {
	          // Arrays shorter than six values get the default -1 list instead.
	          addNewMeasure(qname, defMeasures());
	     }
          
       }
       
	}

}
