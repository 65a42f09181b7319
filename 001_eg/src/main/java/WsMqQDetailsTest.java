import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/* The web service entity contains details of various properties of the queues on a WebSphere MQ server
// This test monitors the number of messages put to each queue, number of messages got of each queue, and any delayed messages in the queue

 Key fields are:
 queue name                   :key
 messages in                  :message_id:message
 messages out                 :message_id:message
*/
public class WsMqQDetailsTest extends GenericTest
{
	public EgMq mq = new EgMq();
	boolean ignoreSystemQueues = false;
	ArrayList ignoreList = new ArrayList();
	ArrayList includeList = new ArrayList();
	
	public Hashtable prevMsgs = new Hashtable();
	public int numDDMsg = 0;
	
	long delayLimit = -1; // time in secs specified in webui, stored in millisecs - set in constr
	                      // -1 means it is not defined

	public Hashtable ddMsgs = new Hashtable();
	EgTesterInfo testerInfo = new EgTesterInfo("agent");
	Hashtable ht_descriptordetails=new Hashtable();
	
 public void freeTest()
 {
 	ddMsgs = new Hashtable();
 	mq.qstats = new Hashtable();
 	mq.channelstats = new Hashtable();
 	mq.messageHash = new Hashtable();
 	
 	ht_descriptordetails = new Hashtable();
 }

	public WsMqQDetailsTest(String[] args)
	{
		super(args);	
		setMeasureCount(5);
		
		isNewDynamicInfoTest=true;
		
		int port = Integer.parseInt(portNo);
			
		String chn = getValueForParam("serverConnChannel");
		if (chn == null || chn.equalsIgnoreCase("none"))
			chn = "SYSTEM.DEF.SVRCONN";
		
		String ignoreSyst = getValueForParam("ignoreSystemQueues");
		if(ignoreSyst != null && ignoreSyst.equalsIgnoreCase("true"))
			ignoreSystemQueues = true;
		
		String ignoreQs = getValueForParam("ignoreQueues");
		if(ignoreQs != null && !ignoreQs.equals("none"))
		{
			StringTokenizer st = new StringTokenizer(ignoreQs, ",");
			while (st.hasMoreTokens())
			{
				ignoreList.add(st.nextToken().trim());
			}
		}
		String includeQs = getValueForParam("includeQueues");
		if(includeQs != null && !includeQs.equals("none"))
		{
			StringTokenizer st = new StringTokenizer(includeQs, ",");
			while (st.hasMoreTokens())
			{
				includeList.add(st.nextToken().trim());
			}
		}
		
		String delay = getValueForParam("delayLimit");
		if(delay != null && !delay.equals("none"))
		{
			try
			{
				// The limit is entered in seconds and kept in milliseconds; 30 becomes 30000. An
				// unparsable value leaves it undefined.
				delayLimit = Long.parseLong(delay) * 1000;
			}
			catch(Exception e)
			{
				delayLimit = -1;
			}
		}
		
		try
		{
			String num_DD = getValueForParam("numDDMessages");
			// Defaults to 20 when absent; an unparsable value sets -1, which keeps no diagnosis
			// messages.
			if(num_DD == null) num_DD = "20";
			numDDMsg = Integer.parseInt(num_DD);
		}
		catch(Exception e)
		{
			numDDMsg = -1;
		}
		
		try
		{
			String msgDepth = getValueForParam("messageLimit");
			if(msgDepth == null) msgDepth = "1000";
			// Blank or unparsable message limits fall back to 1000.
			if( msgDepth.trim().length() == 0 ) {
				msgDepth = "1000";
			}
			int limit = Integer.parseInt(msgDepth);
			mq.messageLimit = limit;
		}
		catch(Exception e)
		{
			mq.messageLimit = 1000;
		}
		
		String username = getValueForParam("user");
		String pwd = getValueForParam("password");		
		
		mq.setAttributes(targetHost, port, chn, username, pwd);

	}

	public ArrayList defMeasures()
	{
		ArrayList meas = new ArrayList();

		meas.add(new Double(-1));			// message in count
		meas.add(new Double(-1));			// message out count

		meas.add(new Double(-1));			// delayed messages count
		meas.add(new Double(-1)); //avg delay time
		meas.add(new Double(-1)); // max delay time
		
		return meas;
	}
	
	public ArrayList defaultMeasures()
	{
		ArrayList meas = new ArrayList();

		meas.add(new Double(0));       // message in count
		meas.add(new Double(0));	   // message out count

		meas.add(new Double(0));	   // delayed messages count
		meas.add(new Double(0));	   // avg delay time
		meas.add(new Double(0));	   // max delay time
		return meas;
		
	}
	
	public void computeMeasures(Hashtable params)
	{		
		ddMsgs = new Hashtable();
		Hashtable msgs = new Hashtable();
		// A non-empty include list takes precedence over the ignore list.
		if(includeList == null || includeList.size() == 0)
		{
			msgs = mq.peekQueues(ignoreSystemQueues, ignoreList);			
			
		}
		else
		{
			msgs = mq.peekQueues(ignoreSystemQueues,includeList,true);
			
		}
		mq.end();
		
		if(msgs == null)
		{
			//no queues found
			return;
		}
		
		Enumeration keys = msgs.keys();
		ht_descriptordetails=testerInfo.getDescriptorDetailsInTest();
		while(keys.hasMoreElements())
		{
			ArrayList qMeas = new ArrayList();
			String q = (String)keys.nextElement();
			q.toLowerCase();
			
			ArrayList qmsgs = (ArrayList)msgs.get(q);
			// An empty or missing message list reports zeros. When the queue was browsed (its depth
			// is recorded), messages held in the previous snapshot count as out and an empty
			// snapshot is stored for the next poll.
			if(qmsgs == null || qmsgs.size() == 0)
			{
				//queue is empty
				ArrayList emptyPrev = (ArrayList)prevMsgs.get(q);
				ArrayList emptyMeas = defaultMeasures();
				if(mq.messageHash.get(q) != null)
				{
					prevMsgs.put(q, new ArrayList());
					if(emptyPrev != null)
						emptyMeas.set(1, new Double(emptyPrev.size()));
				}
				addNewMeasure(q, emptyMeas);
				continue;				
			}
			
			// The stored snapshot is replaced before comparing, so in/out counts always describe
			// the change since the previous poll only.
			ArrayList prevMsg = (ArrayList)prevMsgs.get(q);
			prevMsgs.put(q, qmsgs);
			
			int msgIn = 0;
			int msgOut = 0;
			// A queue seen for the first time has no baseline and reports -1 for both in and out.
			if(prevMsg == null)
			{
				//first time the queue was seen
				msgIn = -1;
				msgOut = -1;
			}
			else if(prevMsg.size() == 0)
			{
				//queue was empty at the start, so all msgs are msgIn
				msgIn = qmsgs.size();
			}
			else if(qmsgs.size() == 0)
			{
				//queue empty now, so msg is only msg out
				msgOut = prevMsg.size();
			}
			else
			{
				// Messages are matched by list equality, so a message counts as in when its whole
				// field list is absent from the previous snapshot; duplicates in one snapshot are
				// each counted.
				for(int i = 0; i < qmsgs.size(); i++)
				{
					ArrayList msg = (ArrayList)qmsgs.get(i);
					if(msg != null && msg.size() != 0)
					{
						if(!prevMsg.contains(msg))
						{
							//prev does not have msg, so msg in is yes
							msgIn++;
						}
					}
				}
				
				for(int i = 0; i < prevMsg.size(); i++)
				{
					ArrayList msg = (ArrayList)prevMsg.get(i);
					if(msg != null && msg.size() != 0)
					{
						if(!qmsgs.contains(msg))
						{
							//curr does not have that msg, so msg out
							msgOut++;
						}
					}
				}
			}
			
			ArrayList dd = new ArrayList();
			
			// Unboxing throws if the queue has no entry in the message hash.
			double oldMsgLen = (Double)mq.messageHash.get(q);
			// Above the configured message limit, every count except delayed messages is reported
			// as -5.
			if(oldMsgLen > mq.messageLimit)
			{
				//throttle data collection if message length is very deep
				dd.add(new Double(-5));	//messages in
				dd.add(new Double(-5)); //messages out
			}
			else
			{
				dd.add(new Double(msgIn));
				dd.add(new Double(msgOut));
			}
			
			
			
			int numDDMsgsSeen = 0;
			int numMsgsTotal = 0;
			double delayPerQ = 0;
			double maxDelayPerQ = 0;
			if(qmsgs.size() > 0)
			{
				//calculate extra measures for this q
				
				double qdelayLimit=delayLimit;
				// Per-queue delay limits come from descriptor details keyed as
				// reportingName:port#entity#delayLimit#queue; a parsable value there, in seconds,
				// overrides the global limit.
				String kconst = reportingName + ":" + portNo + "#" + entity + "#" + "delayLimit" + "#" +q;
				String delayvalue="";
				String kinfo_return =kconst.trim();
				kconst =kconst.trim();
				if(ht_descriptordetails!=null && ht_descriptordetails.containsKey(kinfo_return))
				{
					delayvalue=(String)ht_descriptordetails.get(kinfo_return);
					if (delayvalue!=null || !delayvalue.equals(""))
					{
						delayvalue=delayvalue.trim();
						try
						{
							qdelayLimit = Double.parseDouble(delayvalue)*1000;
						}
						catch(Exception e)
						{
							qdelayLimit=delayLimit;
						}
					}
					// With a per-queue limit the loop uses qdelayLimit; the else branch repeats it
					// with the global delayLimit.
					for(int i = 0; i < qmsgs.size(); i++)
					{
						ArrayList msg = (ArrayList)qmsgs.get(i);
						if(msg != null && msg.size() != 0)
						{
							Date msgTime = (Date)msg.get(0); // msg time is at 0th position
							double delay = System.currentTimeMillis() - msgTime.getTime(); //diff in millisecs							
							// A negative limit means no limit is set, so nothing counts as
							// delayed.
							if(qdelayLimit >= 0 && delay >= qdelayLimit) //only measure delayed messages, not -ve or negligible delay
							{
								numDDMsgsSeen++;
								// Strict less-than keeps at most numDDMsg - 1 messages; with the
								// default 20 that is 19. A numDDMsg of -1 or 0 keeps none, though
								// they are still counted.
								if (numDDMsgsSeen < numDDMsg) // keep only a limited number of delayed msgs for detailed diagnosis
									qMeas.add(msg);								
							}
							// Messages time-stamped in the future are left out of the average.
							if(delay >= 0) //delay calculated only from positive delay
							{
								delayPerQ += delay;
								numMsgsTotal++;
							}
							
							//max delay maybe -ve, but that will get knocked off once a real msg arrives
							if(delay > maxDelayPerQ)
							{
								maxDelayPerQ = delay;
							}
						}
					}
				}
				else
				{
					for(int i = 0; i < qmsgs.size(); i++)
					{
						ArrayList msg = (ArrayList)qmsgs.get(i);
						if(msg != null && msg.size() != 0)
						{
						Date msgTime = (Date)msg.get(0); // msg time is at 0th position
							double delay = System.currentTimeMillis() - msgTime.getTime(); //diff in millisecs
							if(delayLimit >= 0 && delay >= delayLimit) //only measure delayed messages, not -ve or negligible delay
							{
								numDDMsgsSeen++;
								if (numDDMsgsSeen < numDDMsg) // keep only a limited number of delayed msgs for detailed diagnosis
									qMeas.add(msg);
							}
							if(delay >= 0) //delay calculated only from positive delay
							{
								delayPerQ += delay;
								numMsgsTotal++;
							}
							
							//max delay maybe -ve, but that will get knocked off once a real msg arrives
							if(delay > maxDelayPerQ)
							{
								maxDelayPerQ = delay;
							}
						}
					}
				}
				q=q.trim();
				ddMsgs.put(q,qMeas);
			}
			
			double avgDelay = 0;
			// Milliseconds to seconds, then divided by 60 below, so 180000 ms over 2 messages
			// gives 90 s, then 1.5 minutes.
			if(numMsgsTotal > 0) avgDelay = delayPerQ / (1000.0 * numMsgsTotal); //avg delay in secs
			
			
			if(oldMsgLen > mq.messageLimit)
			{
				dd.add(new Double(numDDMsgsSeen));
				dd.add(new Double(-5)); //avg delay
				dd.add(new Double(-5)); //max delay

			}
			else
			{
				// Rounded to two decimals, e.g. 1.23456 becomes 1.23.
				avgDelay = removeExpAndRound(avgDelay/60);//Average delay in minutes
				
				maxDelayPerQ = maxDelayPerQ / 60000;//max delay in minutes
				
				maxDelayPerQ =removeExpAndRound(maxDelayPerQ);
				
				dd.add(new Double(numDDMsgsSeen));
				dd.add(new Double(avgDelay)); //avg delay in mins
				dd.add(new Double(maxDelayPerQ)); //max delay in mins
			
			}			
			// Measure order matches defMeasures: in, out, delayed count, average delay, maximum
			// delay.
			System.out.println("WsMqQDetailsTest : ADDING " + q + " " + dd);

			addNewMeasure(q,dd);
			
		}
	  }
	  public static void main(String args[])
	  {
		WsMqQDetailsTest test = new WsMqQDetailsTest(args);
		test.computeMeasures(new Hashtable());
	  }
		/**
		 * Formats to at most two decimals and parses back; any failure yields 0.0. DecimalFormat
		 * uses a point as decimal separator whatever the default locale.
		 */
		protected double removeExpAndRound(double d)
		{
			String temp = "0.0";
			double ret =0.0d;
			try
			{
				BigDecimal b = new BigDecimal(d);
				ret = b.doubleValue();
				DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
				try
				{
					temp = df.format(ret).toString();
					ret =	Double.parseDouble(temp);
				}
				catch (Exception e)
				{
					ret =	Double.parseDouble("0.0");
				}
			
			} catch (Exception e)
			{
				ret =	Double.parseDouble("0.0");
			}
			return ret;
		}
			
}
