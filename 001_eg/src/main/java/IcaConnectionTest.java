/*
 * Checks each configured port entry for TCP reachability and for a banner containing ICA. For each
 * entry it reports availability, ICA availability and response time. computeMeasures parses the
 * targetPorts list. For each entry, doesSocketExist starts an IcaHelperThread and polls its done
 * flag through suspendForPeriod until the thread finishes or timeOut passes. The helper field
 * holds the latest thread, and computeMeasures reads its banner result right after a successful
 * check.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IcaConnectionTest extends GenericTest
{
	String 			strhost =	null;
	String			strport;
	private int 	i_availability;
	private double	responseTime;
	private int 	intPort =	0;
	/**
	 * Time limit in milliseconds for each check, 15 s by default. A timeout parameter given in
	 * seconds replaces it.
	 */
	private int		timeOut =15 * 1000;
	private int			icaAvailability;
	IcaHelperThread helper;
	/**
	 * Three values per entry: availability, ICA availability, response time.
	 */
	private static int measureCount = 3;
	/**
	 * Failure value reported for every measure when the test runs passively.
	 */
	private int		  defValue   = 0;

	public IcaConnectionTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);

		if (isPassive)
		{
			defValue = -5;
		}
		else
		{
			defValue = 0;
		}
	}

	public void computeMeasures(Hashtable params)
	{
		if(((this.targetHost ==	null) || (portNo ==	null))  ||	((this.targetHost.equals("")) || (portNo.equals("")))){
			setErrorMessage("Unexpected values for target host or target port");
			return;
		}
		String portStr = (String)params.get("targetPorts");

		// With no ports configured nothing is reported, and no error message is set.
		if	((portStr 	==	null) || (portStr.equals(""))) return;

		// ===================================================
		//	Timeout in seconds, if configured
		// ===================================================

		String timeDelay = (String)params.get("timeout");

		// Seconds become milliseconds, e.g. '10' → 10000. A non-numeric value leaves timeOut
		// unchanged.
		if (timeDelay != null)
		{
			try
			{
				timeOut = Integer.parseInt(timeDelay)*1000;
			}
			catch (Exception e)
			{
			}
		}

		// Entries may be 'port', 'label:port' or 'label:host:port'. 'ica1:hostA:1494' gives label
		// ica1 and res 'hostA:1494'. A bare '1494' is both label and port.
		StringTokenizer st = new StringTokenizer(portStr,",");
        String[] res = new String[st.countTokens()];
		String[] labels = new String[st.countTokens()];

        for (int i = 0; i < res.length; i++)
		{
			String token = st.nextToken().trim();
			int pos = token.indexOf(':');
			if (pos < 0)
			{
				res[i] = token;
				labels[i] = token;
			}
			else
			{
				labels[i] = token.substring(0,pos);
				res[i] = token.substring(pos+1);
			}
        }

		// to check host for status

		for (int i = 0; i < res.length; i++)
		{
			// A host part left in res overrides the target host, so 'hostA:1494' connects to hostA
			// on 1494.
			int hostPos = res[i].indexOf(':');
			String host = this.targetHost;
			if (hostPos >= 0)
			{
				host = res[i].substring(0,hostPos);
				res[i] = res[i].substring(hostPos+1);
			}
			try
			{
				intPort = Integer.parseInt(res[i]);
			}
			catch (Exception ex)
			{
				// A non-numeric port skips the entry, so it gets no measure.
				continue;
			}
			// The time spans starting the helper thread until its done flag is seen, so it
			// includes up to one polling delay.
			long t1	=	System.currentTimeMillis();
			boolean valid	= doesSocketExist(host, intPort);
			if(valid){
				long t2	=	System.currentTimeMillis();
				i_availability	= 100;
				responseTime	= t2-t1;
				icaAvailability = 0;

				// On success doesSocketExist returns without clearing helper, so this reads the
				// thread that just finished.
				if (helper.icaAvailability)
				{
					icaAvailability = 100;
				}

				ArrayList threshList	= new ArrayList();
				threshList.add(new Double(i_availability));
				threshList.add(new Double(icaAvailability));
				// Milliseconds to seconds, e.g. 250 ms → 0.25. The failure branch below adds its
				// values undivided, so -5 stays -5.
				threshList.add(new Double(responseTime/1000));
				addNewMeasure(labels[i], threshList);
			}
			else{
				// Passive runs report -5 for all three measures. Active runs report 0 availability
				// and -5 response time.
				if (isPassive)
				{
					i_availability	= defValue;
					responseTime	= defValue;
					icaAvailability = defValue;
				}
				else
				{
					i_availability	= 0;
					responseTime	= -5;
					icaAvailability = 0;
				}

				ArrayList threshList	= new ArrayList();
				threshList.add(new Double(i_availability));
				threshList.add(new Double(icaAvailability));
				threshList.add(new Double(responseTime));
				addNewMeasure(labels[i], threshList);
			}
		}
	}

	/**
	 * Polls the helper thread every delay milliseconds and returns its status once done is set.
	 * Elapsed time is kept by summing delays and is resynced with the clock on every fifth poll.
	 * Delay stays at 3 ms, except that it is cut to the time left so the last wait ends at
	 * timeOut. When the time runs out, the thread is interrupted and the method returns false.
	 */
	private boolean doesSocketExist(String host, int port)
	{
		helper = new IcaHelperThread(host,port,timeOut);

        	long DELAY = 3;             // 3 millisecond initially
        	long MAX_DELAY = timeOut;


        	long elapsedTime = 0;
		long startTime = System.currentTimeMillis();

		long delay = DELAY;
		int delayCount = 0;
        	while (true)
		{


			suspendForPeriod(delay);
			// done is volatile and the thread sets it after status, so status is final when read
			// here.
			if (helper.done)
            		{
                		return helper.status;
            		}

			++delayCount;
			// Every fifth poll, the summed delays are replaced by the real clock time, which
			// catches sleep overrun.
			if (delayCount >= 5)
			{
				delayCount = 0;
				elapsedTime = System.currentTimeMillis()-startTime;
			}
			else
			{
				elapsedTime += delay;
			}

			if (elapsedTime >= MAX_DELAY)
			{
				helper.interrupt();
				Thread.currentThread().yield();
				helper = null;
				return false;
			}

			long newDelay = delay;
			// Example: with timeOut 15000 and 14998 ms elapsed, the next delay is cut from 3 to 2.
			if ((MAX_DELAY-elapsedTime) < newDelay)
			{
				newDelay = MAX_DELAY-elapsedTime;
			}
			delay = newDelay;

			if(delay <= 0)
			{
				helper.interrupt();
				Thread.currentThread().yield();
				helper = null;
				return false;
			}
		}
    	}



	/**
	 * Sleeps until the end time even when a sleep is interrupted or wakes early, by looping on the
	 * time still left.
	 */
	private void suspendForPeriod(long delay)
	{
		long endTime = System.currentTimeMillis()+delay;
        	while (delay > 0)
		{
            		try
			{
                		Thread.currentThread().sleep(delay);
            		}
			catch (Exception e) {}
            		delay = endTime - System.currentTimeMillis();
        	}
        }
}
