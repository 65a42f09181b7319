/*
 * Turns the controller's uptime text into one count, seconds times 100 plus the digits after the
 * point, and reports whether it dropped since the previous poll. computeMeasures reads the text
 * with getMeasure and converts each field with changeMyValue. It then compares the count with the
 * sample kept in prevList from the last call. The comparison only works when computeMeasures runs
 * repeatedly on the same instance, as main does once per second.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class  RZDUpTimeTest extends EgSnmpGenericTest
{
	/**
	 * Holds the current sample; it is replaced on each call and then handed to prevList.
	 */
	public ArrayList currList = new ArrayList();
	
	/**
	 * Sample from the previous call, empty until the first call completes.
	 */
	public ArrayList prevList = new ArrayList();

    private static final int RUCKUS_Uptime_MEASURE_COUNT = 3;

    public RZDUpTimeTest(String[] a)
    { 
       super(a);
	  setMeasureCount(RUCKUS_Uptime_MEASURE_COUNT);
	 snmpPortNo = getValueForParam("snmpPort");
	 snmpVersion = getValueForParam("snmpVersion");
	  community = getValueForParam("snmpCommunity");
	  isNewDynamicInfoTest = true;
   
    }
	
	
	public void computeMeasures(Hashtable params)
	{
	
	try
	{
	
	Hashtable uptime = null;

	uptime = getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.1.8.0");

	String timeup = null;
	
	// Only the value under the last enumerated key survives this loop, so with several rows the
	// uptime comes from whichever row Hashtable enumerates last.
	Enumeration en = uptime.keys();
	
	while(en.hasMoreElements())
	
	{
	
	String key = (String)en.nextElement();
	
	timeup = (String)uptime.get(key);
	
	}

		String uptimeday = null;

		String uptime1 = null;

		double timeuptotal = 0.0;

		double result1 = 0.0;

		int r1 = 0;

		
		// Uptime text is "days:hours:minutes:seconds.hundredths"
		if(timeup !=null && timeup.length()>0 && timeup.indexOf(".")>-1 && timeup.indexOf(":")>-1)
		{

            // Example: "2:03:04:05.67" splits into "2:03:04:05" and "67". The first part gives
            // 2*86400 + 3*3600 + 4*60 + 5 = 183845, so result1 becomes 183845*100 + 67 = 18384567.
            StringTokenizer stf0 = new StringTokenizer(timeup,".");

			if(stf0.countTokens()==2)
			{
                uptimeday = stf0.nextToken();

                uptime1 = stf0.nextToken();

			}	

			int days=0,hrs=0,mins=0,secs=0;

			if(uptimeday!=null)
			{

				StringTokenizer stf = new StringTokenizer(uptimeday,":");

				// Any other field count leaves timeuptotal at 0, so result1 keeps only the digits
				// after the point.
				if(stf.countTokens()==4)
				{
					String day=stf.nextToken();

					String hr=stf.nextToken();

					String min=stf.nextToken();

					String sec=stf.nextToken();

					days  = changeMyValue(day);

					hrs   = changeMyValue(hr);

					mins  = changeMyValue(min);

					secs  = changeMyValue(sec);

					timeuptotal = (days*86400)+(hrs*3600)+(mins*60)+(secs);
					
				}
			}

			r1 = 0;

			if(uptime1!=null)
			{
				r1  = changeMyValue(uptime1);				
			}

			result1 = timeuptotal*100+r1;
		
		}
		else
		{
		// Text without both "." and ":" yields -5, which also skips the comparison below.
		result1 = -5.0;
		}
		
		currList = new ArrayList();
		
		currList .add(new Double(result1));
		
		if(currList !=null && currList.size()>0)
		
		{
		
		if(prevList!=null && prevList.size()>0 && result1>=0)
		
		{
		
		double cu = ((Double)currList.get(0)).doubleValue();
		
		double pu = ((Double)prevList.get(0)).doubleValue();
		
		double diffval = cu-pu;
		
		double reset = -5.0;
		
		double reset_hit = -5.0;
		
		double reset_hit1 = -5.0;
		
		// A drop in the count is treated as a restart: reset is 1 and the whole current count is
		// reported. Otherwise reset is 0 and the increase since the last poll is reported; e.g.
		// previous 18384567 and current 18384667 give 0 and 100. The third measure is always the
		// current count divided by 60.
		if(cu<pu)
			
		{
		
		reset = 1.0;
		
		reset_hit = cu;
		
		reset_hit1 = cu/60.0;
		
		}
		else
		{
		
		reset = 0.0;
		
		reset_hit = diffval;
		
		reset_hit1 = cu/60.0;
		
		}
		ArrayList mList = new ArrayList();
		
		mList.add(new Double(reset));
		
		mList.add(new Double(reset_hit));
		
		mList.add(new Double(reset_hit1));
		
		addNewMeasure(mList);
		
		}
		else
		{
		// The first poll, or a poll without a valid reading, has nothing to compare, so all three
		// measures are reported as -5.
		ArrayList mList = new ArrayList();
		
		mList.add(new Double(-5.0));
		
		mList.add(new Double(-5.0));
		
		mList.add(new Double(-5.0));
		
		addNewMeasure(mList);
		}
		
		// Set after reporting, so the next call compares against this sample, including a -5
		// sample from an unreadable reply.
		prevList = currList;
		
		}
		}
		
		catch(Exception e)
		{
				
		logToErrorFile("Error :",entity+"error occured in computeMeasures",e.toString());
		
		e.printStackTrace();
		
		}	

	}




		/**
		 * Parses one field; null or non-numeric text gives 0, and a parse failure is logged. So
		 * "05" gives 5 and "x" gives 0.
		 */
		private int changeMyValue(String value)
		{
			int val = 0;
			try
			{
				if(value != null)
			
				{
					val = Integer.parseInt(value);
				}
			}
			
			catch(Exception e)
			{
				logToErrorFile("Error :",entity+"error occured in changeMyValue",e.toString());
				e.printStackTrace();
			}
		return val;
		}
		
	
/**
 * Copies every reply row whose key does not start with "." into a table, keeping values as they
 * arrive, blank ones included; a failed request gives an empty table.
 */
public Hashtable getMeasure(String oid)
	{
	
		boolean flag = runSnmpCmdForOid(oid);
		
		String rssi = "";
		
		String mac = "";
		
		Hashtable table = new Hashtable();
		
		try
		
			{
			if(flag)
			
				{
				for(int i=0;i<lhs.length; i++)
				
					{
						
					if(!lhs[i].startsWith("."))
					
						{
						table.put(lhs[i],rhs[i]);
						}
					}
				
				}
			
			}
		
		catch(Exception e)
			
			{
				
			logToErrorFile("Error :",entity+"error occured in getMeasures",e.toString());
			
			e.printStackTrace();
			
			}
		return table;
		
	}
	
	
	
	
	
	
	
	/**
	 * Polls the same instance once per second until an exception ends the loop, so every call
	 * after the first has a previous sample.
	 */
	public static void main(String args[])
	{
		String arguments[] = {"-host","192.168.8.206","-port","NULL","-snmpPort", "161","-snmpversion", "v1", "-snmpCommunity","public"};

	   RZDUpTimeTest s = new RZDUpTimeTest(arguments);  
	   Hashtable params=new Hashtable();
	   
	   

        try
        {
        while(true)
            {
            s.computeMeasures(params);
            Thread.sleep(1000L);

			}
        }
        catch(Exception exception)
        {
        exception.printStackTrace();
        }
	}
	
}
