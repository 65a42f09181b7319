/*
 * Collects MQ channel statistics and turns them into nine measures per channel. The constructor
 * reads connection and filter parameters and passes them to an EgMq instance. Each computeMeasures
 * call has that instance check channels, then reads mq.channelstats, where each channel name maps
 * to an array of cumulative counters. Five tables keep the previous call's counters per channel,
 * so the traffic measures are differences between two runs. A channel seen for the first time
 * reports -1 for those differences. freeTest replaces the stats tables held by mq.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WsMqChannelTest extends GenericTest 
{
	EgMq mq = new EgMq();
	/**
	 * These five tables hold each channel's counters from the previous computeMeasures call, keyed
	 * by channel name. They are overwritten on every full reading and cleared for a channel whose
	 * array is too short.
	 */
	Hashtable prevBufRecv = new Hashtable();
	Hashtable prevBufSend = new Hashtable();
	Hashtable prevByteSend = new Hashtable();
	Hashtable prevByteRecv = new Hashtable();
	Hashtable prevMsgs = new Hashtable();
	/**
	 * Stays 0 when mqversion is absent, blank, "none" or not a number; any value below 6,
	 * including 0, selects the checkChannels()+end() path in computeMeasures.
	 */
	double mqver = 0;
	boolean showInactiveChannelsFlag = true;
	boolean ignoreSystemChannels = false;
	ArrayList includeChannelsList = new ArrayList();
	ArrayList excludeChannelsList = new ArrayList();
	
	public void freeTest()
	{
		mq.qstats = new Hashtable();
		mq.channelstats = new Hashtable();
	}
	
	public WsMqChannelTest(String[] args)
	{
		super(args);		
		// Nine matches the length of defMeasures and of both lists built in computeMeasures.
		setMeasureCount(9);
	
        // A port that is not an integer makes parseInt throw NumberFormatException out of the
        // constructor.
        int port = Integer.parseInt(portNo);
    	String mqChannel = getValueForParam("serverConnChannel");
    	
    	if ((mqChannel == null) || (mqChannel.equalsIgnoreCase("none")) )
			 mqChannel = "SYSTEM.DEF.SVRCONN";
    	
    	String mquser = getValueForParam("user");
        String mqpassword = getValueForParam("password");

        String version = getValueForParam("mqversion");
        if( version== null || version.trim().length()==0 || version.trim().equalsIgnoreCase("none") )
            mqver = 0;
        else {
           try {
               mqver = Double.parseDouble(version);
           }
           catch(Exception e)
           {
               mqver=0;
           }
        }

        // get parameter to check to show inactive channels or not, default will be to show
        String showInactiveChannelsParam = getValueForParam("showInactiveChannels");

        // Only an explicit value other than blank, "none" or "Yes" turns inactive channels off;
        // for example "No" gives false. The text is not trimmed, so " Yes" also gives false.
        if( showInactiveChannelsParam == null || showInactiveChannelsParam.trim().length() == 0 || showInactiveChannelsParam.equalsIgnoreCase("none") || showInactiveChannelsParam.equalsIgnoreCase("Yes"))
           showInactiveChannelsFlag = true;
        else
           showInactiveChannelsFlag = false;

       String ignoreSystemChannelsParam = getValueForParam("ignoreSystemChannels");
       // Case-insensitive "true" or "yes" enables this; any other value, or none, leaves it false.
       if((null != ignoreSystemChannelsParam) && ( ignoreSystemChannelsParam.equalsIgnoreCase("true") || ignoreSystemChannelsParam.equalsIgnoreCase("yes") )){
           ignoreSystemChannels = true;
       }
       
        String excludeChannels = getValueForParam("excludeChannels");
        // The "none" check is case-sensitive. StringTokenizer skips empty tokens, so "A,,B "
        // yields [A, B].
        if ((excludeChannels != null) && !excludeChannels.equals("none")) {
            StringTokenizer tokenizer = new StringTokenizer(excludeChannels, ",");
            while (tokenizer.hasMoreTokens())
                excludeChannelsList.add(tokenizer.nextToken().trim());
        }
        
        String includeChannels = getValueForParam("includeChannels");
        if ((includeChannels != null) && !includeChannels.equals("none")) {
            StringTokenizer tokenizer = new StringTokenizer(includeChannels, ",");
            while (tokenizer.hasMoreTokens())
                includeChannelsList.add(tokenizer.nextToken().trim());
        }

       // Connection and channel filter settings must reach mq before computeMeasures first runs.
       mq.setAttributes(targetHost, port,mqChannel, mquser, mqpassword);
       
       mq.setChannelAttributes(showInactiveChannelsFlag,ignoreSystemChannels,includeChannelsList,excludeChannelsList);
       
       System.out.println("showInactiveChannelsFlag  :"+showInactiveChannelsFlag);
       System.out.println("ignoreSystemChannels  :"+ignoreSystemChannels);
       System.out.println("includeChannelsList  :"+includeChannelsList);
       System.out.println("excludeChannelsList  :"+excludeChannelsList);
       
	}
    
    public ArrayList defMeasures()
    {
        ArrayList defList = new ArrayList();
        defList.add(new Double(-1));
        defList.add(new Double(-1));
        defList.add(new Double(-1));
        defList.add(new Double(-1));
        defList.add(new Double(-1));
        defList.add(new Double(-1));
        defList.add(new Double(-1));
        defList.add(new Double(-1));
        defList.add(new Double(-1));
    
        return defList;
    }
    
	public void computeMeasures(Hashtable params)
	{
       // mqver below 6 calls checkChannels() and then end(); otherwise checkChannels(true) is
       // called and end is not.
       if(mqver<6){
            mq.checkChannels();
            mq.end();
       }
       else{
           mq.checkChannels(true);
       } 

	   Hashtable channels = mq.channelstats;
	   for (Enumeration en=channels.keys(); en.hasMoreElements(); )
       {
       	  String channelname = (String)en.nextElement();
       	  double values[] = (double []) channels.get(channelname);
       	  // An array with fewer than nine values falls to the else branch, which reports all -1.
       	  if( values!=null && values.length>=9)
          {
	          double buffers_received = values[0];
	          double buffers_sent = values[1];
	          double bytes_received = values[2];
	          double bytes_sent = values[3];
	          double channel_status  = values[4];
	          double channel_index   = values[5];
	          double messages_sent = values[6];
	          double XmitQ_depth = values[7];
            // values[8] is the raw status code, mapped to the reported index by getChannelStatus.
            double status =getChannelStatus(values[8]);
	          Double prevBuffRecv = (Double) prevBufRecv.get(channelname);
	          Double prevBuffSent = (Double) prevBufSend.get(channelname);
	          Double prevByteRecv1 = (Double) prevByteRecv.get(channelname);
	          Double prevByteSend1 = (Double) prevByteSend.get(channelname);
	          Double prevMsgs1 = (Double)prevMsgs.get(channelname);
	          // The current counters are stored before the differences are computed; the prev
	          // locals above still hold the previous run's values.
	          prevBufRecv.put(channelname, new Double(buffers_received));
	          prevBufSend.put(channelname, new Double(buffers_sent));
	          prevByteRecv.put(channelname, new Double(bytes_received));
	          prevByteSend.put(channelname, new Double(bytes_sent));
	          prevMsgs.put(channelname, new Double(messages_sent));
		      
		      double exec_z1= 0;
          // exec_z1 is 100 only when values[4] equals 3, otherwise 0.
          if( channel_status == 3) {   // running channel
             exec_z1 = 100; 
          }

	       // Any missing baseline means this is the first reading for the channel: execution,
	       // index and status are reported, and the six delta measures are -1.
	       if( prevByteSend1 == null || prevBuffRecv == null || prevByteRecv1 == null || prevBuffSent == null || prevMsgs1 == null ) {
	    	   //new channel
	    	  ArrayList defList = new ArrayList();
	    	  defList.add(new Double(exec_z1));
	    	  defList.add(new Double(channel_index));
		      defList.add(new Double(-1));
		      defList.add(new Double(-1));
		      defList.add(new Double(-1));
		      defList.add(new Double(-1));
		      defList.add(new Double(-1));
		      defList.add(new Double(-1));
	          defList.add(new Double(status));
		      addNewMeasure(channelname, defList);
		      if (debug)
		      {
                  System.out.println("default Values:::::::::::::info:"+channelname);
                  System.out.println("default Values:::::::::::::measures:"+defList);
              }
	       } else {
	    	  // negative differences are reported as -1
	    	  double diff_btsentpersec = -1;
	    	  double prevTrans1 = prevBuffSent.doubleValue(); //previous buffers sent
	    	  // A delta is taken only when both readings are non-negative; for example, previous
	    	  // 120 and current 150 give 30, while current 100 after a counter reset gives -1.
	    	  if(  prevTrans1>=0 && buffers_sent>=0 ){
	    		  diff_btsentpersec = buffers_sent-prevTrans1;
                  if(diff_btsentpersec < 0)
                    diff_btsentpersec = -1;
	    	  }
	    	  
	    	double diff_btrecvpersec = -1;
		 	double prevBytesRecv = prevByteRecv1.doubleValue();
		  	  if(  prevBytesRecv>=0 && bytes_received>=0 ){
		  		diff_btrecvpersec = bytes_received-prevBytesRecv;
                if(diff_btrecvpersec < 0)
                    diff_btrecvpersec = -1;
		  	  }

		  	double diff_bytesSent = -1;
		  	double prevBytesSent = prevByteSend1.doubleValue();
		  	  if(  prevBytesSent>=0 && bytes_sent>=0 ){
		  		diff_bytesSent = bytes_sent-prevBytesSent;
                if(diff_bytesSent < 0)
                    diff_bytesSent = -1;
		  	  }
		   	
		  	  double diff_btrecv =  -1;
		    		double prevBufsRecv = prevBuffRecv.doubleValue();
		    		if( prevBufsRecv>=0 && buffers_received>=0 ){
		    			diff_btrecv = buffers_received-prevBufsRecv;
                        if(diff_btrecv < 0)
                           diff_btrecv = -1;
		    		}
		      
		  	  double diff_msgsFlowed = -1; 
		  	  double prevMsgs0 = prevMsgs1.doubleValue();
		  	  if( prevMsgs0>=0 && messages_sent>=0 ){
		  		  diff_msgsFlowed = messages_sent-prevMsgs0;
                  if(diff_msgsFlowed < 0)
                      diff_msgsFlowed = -1;
		  	  }
		  	  
	          // Order: execution, channel index, messages, buffers received, buffers sent, KB
	          // received per time, KB sent per time, transmit queue depth, status.
	          ArrayList measures = new ArrayList();
	          measures.add(new Double(exec_z1));
	          measures.add(new Double(channel_index));
	          measures.add(new Double(diff_msgsFlowed));
	          measures.add(new Double(diff_btrecv));
	          measures.add(new Double(diff_btsentpersec));
	          if( timeSinceLastTest>0 )
	          {
	              // The byte delta is divided by timeSinceLastTest*1024; for example, 204800 bytes
	              // with timeSinceLastTest 100 gives 2.0.
	              measures.add(new Double(diff_btrecvpersec/(timeSinceLastTest*1024)));   // KBytes Received/sec
	              measures.add(new Double(diff_bytesSent/(timeSinceLastTest*1024))); // KBytes Sent/Sec
	          }
	          else
	          {
	              measures.add(new Double(-1));
	              measures.add(new Double(-1));
	          }
	          measures.add(new Double(XmitQ_depth));
              measures.add(new Double(status));
	         addNewMeasure(channelname, measures);
             if ( debug)
	         {
	            System.out.println("ALL Values:::::::::::::info:"+channelname);
	            System.out.println("ALL Values:::::::::::::measures:"+measures);
	         }
	    
	       } 
                    
	     }
	     else
	     {
              // Dropping the baselines means the next full reading for this channel is treated as
              // a first sighting.
              addNewMeasure(channelname, defMeasures());
              prevBufRecv.remove(channelname);
              prevBufSend.remove(channelname);
              prevByteSend.remove(channelname);
              prevByteRecv.remove(channelname);
              prevMsgs.remove(channelname);
         }

       }
    
	}

	/**
	 * Maps a raw status code to a reported index, for example 3 to 0, 13 to 4 and 2 to 7; any
	 * unlisted code, such as 9, gives -5.
	 */
	private double getChannelStatus(double st)
	{
        double statusVal=-5;
        if ( st==3)
            statusVal=0;       
        else if ( st==4)
            statusVal=1;       
        else if ( st==6)
            statusVal=2;       
        else if ( st==7)
            statusVal=3;       
        else if ( st==13)
            statusVal=4;       
        else if ( st==1)
            statusVal=5;       
        else if ( st==0)
            statusVal=6;     
        else if ( st==2)
            statusVal=7;        
        else if ( st==5)
            statusVal=8;       
        else if ( st==6)
            statusVal=9;     
        
         return statusVal;
    }
    
	/**
	 * Builds the test from command-line arguments and runs a single measurement with an empty
	 * parameter table; exceptions are printed.
	 */
	public static void main(String[] args)
	{
		try
		{
			WsMqChannelTest mqTest = new WsMqChannelTest(args);
	        Hashtable commonInfo = new Hashtable();
			mqTest.computeMeasures(commonInfo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
