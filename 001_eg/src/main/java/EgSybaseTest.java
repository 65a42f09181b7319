/*
 * Base for Sybase tests in which every test object aimed at the same "host:port" shares one
 * background collector thread and one set of results, held in static tables keyed by that string.
 * The constructor registers the test, counting objects per key and starting a SybCollectorThread
 * for the first one. stopTest counts down and, at zero, stops the thread and removes every entry
 * for the key. Each get...Stats accessor copies this object's measurePeriod into the shared
 * params, waits in checkMeasures for the key's lastCollectTime to pass the value this object last
 * consumed, then returns one slot of the key's measures Vector.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/*****************************************************************************
	Uses:
		This class is the super class for all Sybase tests,
		common functionalities for all tests, are implemented here.

******************************************************************************/

public class EgSybaseTest extends GenericTest
{
	// Instance variables & objects
	private String sybInstanceKey = "";
	/**
	 * Trimmed in initCollection; only the first test for a key has its user and pwd stored in
	 * params.
	 */
	public String user = "";
	public String pwd = "";
	/**
	 * Starts at -1, so the first check accepts the initial lastCollectTime of 0 at once.
	 */
	private long prevLastCollectTime = -1;
	private String testName = "";
	public static final String driver = "com.sybase.jdbc2.jdbc.SybDriver";

	//	Data is collected once per Sybase instance: a test count is kept per instance, and all test objects
	//	share the current measures & last-collect-time structures, accessed through a "host:port" key,
	//	so that they all use the same collected values.
	public static Hashtable testInstanceCount = new Hashtable();
	/**
	 * Key to a Vector indexed by stat number; slots 2 and 4 are read as Hashtables, slots 0, 1, 3,
	 * 5, 6 and 7 as ArrayLists.
	 */
	public static Hashtable measures = new Hashtable();
	/**
	 * Key to a Vector of [user, pwd, measurePeriod as Long]; slot 2 is overwritten by
	 * setMeasurePeriod.
	 */
	public static Hashtable params = new Hashtable();
	public static Hashtable lastCollectTime = new Hashtable();
	public static Hashtable collectorThreads = new Hashtable();
	public static Hashtable enabledTests = new Hashtable();

	/**
	 * Sets fixedTestPeriod before initCollection registers the test against the inherited
	 * targetHost and portNo.
	 */
	public EgSybaseTest( String[] args, String testName )
	{
		super(args);
		fixedTestPeriod = true;
		this.testName = testName;
		initCollection();
	}

	/**
	 * If host, port, user or password is null the test is not registered and sybInstanceKey stays
	 * "".
	 */
	private void initCollection()
    {
		user = getValueForParam("user");
		pwd = getValueForParam("password");
		if ( user != null )
		user = user.trim();
		if (pwd!=null)
		pwd = pwd.trim();
        if (targetHost == null || portNo == null || user == null || pwd == null)
            return;

		sybInstanceKey = targetHost + ":" + portNo;

		// Test names are appended even if already present for the key.
		if ( !(enabledTests.containsKey(sybInstanceKey)) )
		{
			Vector v = new Vector();
			v.addElement(testName);
			enabledTests.put(sybInstanceKey, v);
		}
		else
			((Vector)enabledTests.get(sybInstanceKey)).addElement(testName);

		// The first test for a key sets count 1, lastCollectTime 0 and params and starts the
		// collector; later tests only raise the count.
		if ( !testInstanceCount.containsKey( sybInstanceKey ) )
        {
            testInstanceCount.put( sybInstanceKey, new Integer(1) );
            lastCollectTime.put( sybInstanceKey, new Long(0) );
            Vector v = new Vector(3);
            v.add(0,user);v.add(1,pwd);v.add(2,new Long(measurePeriod));
            params.put( sybInstanceKey, v );

			try
			{
				SybCollectorThread t = new SybCollectorThread(targetHost, portNo);
				collectorThreads.put(sybInstanceKey, t);
				t.start();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
        }
        else
        {
            int count = ((Integer) testInstanceCount.get( sybInstanceKey )).intValue();
            testInstanceCount.put( sybInstanceKey, new Integer(++count) );
        }
    }

	protected ArrayList getNetworkStats()
    {
        setMeasurePeriod();
        return getMeasureFor(0);
    }

    protected ArrayList getLockStats()
    {
		setMeasurePeriod();
        return getMeasureFor(1);
    }

    protected Hashtable getDataCacheStats()
    {
        setMeasurePeriod();
        return getInfoMeasureFor(2);
    }

    protected ArrayList getProcedureCacheStats()
    {
        setMeasurePeriod();
        return getMeasureFor(3);
    }

    protected Hashtable getDeviceStats()
    {
        setMeasurePeriod();
        return getInfoMeasureFor(4);
    }

    protected ArrayList getTransactionStats()
    {
        setMeasurePeriod();
        return getMeasureFor(5);
    }

    protected ArrayList getTransactionLogStats()
    {
        setMeasurePeriod();
        return getMeasureFor(6);
    }

    protected ArrayList getTasksStats()
    {
        setMeasurePeriod();
        return getMeasureFor(7);
    }

    /**
     * Returns null when no newer collection arrives within a measure period or the key has no
     * measures entry; stat selects the Vector slot.
     */
    private ArrayList getMeasureFor(int stat)
    {
        ArrayList measure = null;
        if (checkMeasures())
        {
            Vector v = (Vector) measures.get( sybInstanceKey );
            if (v != null)
                measure = (ArrayList) v.get(stat);
        }
        return measure;
    }

    private Hashtable getInfoMeasureFor(int stat)
    {
        Hashtable measure = null;
        if (checkMeasures())
        {
            Vector v = (Vector) measures.get( sybInstanceKey );
            if (v != null)
                measure = (Hashtable) v.get(stat);
        }
        return measure;
    }

    /**
     * The shared period ends up as whichever test sharing the key called an accessor last.
     */
    private void setMeasurePeriod()
    {
        Vector v = (Vector) params.get( sybInstanceKey );
        if (v != null)
        {
            v.set(2,new Long(measurePeriod));
        }
    }

	// Waits up to one measure period for a newer collection than the last one seen
	private boolean checkMeasures()
	{

        // Polls every 1000 ms; with measurePeriod 60000 it gives up after the 60th sleep, when
        // timeout reaches 60000.
        long timeout = 0;
		long defTimeout = 1000;

		while (true)
        {
            long lst = ((Long)lastCollectTime.get( sybInstanceKey )).longValue();

			// Strictly greater, so each object consumes a given collection at most once.
			if (lst > prevLastCollectTime)
			{
				prevLastCollectTime = lst;
				return true;
			}

			if (defTimeout < 25)
				defTimeout = 25;

			try
			{
				Thread.currentThread().sleep(defTimeout);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
            timeout += defTimeout;

            if (timeout >= measurePeriod)
                break;
        }

        return false;

	}

    /**
     * Exact match only: 300000 ms gives 280 and 60000 gives 45, while an unlisted period such as
     * 120000 gives 0.
     */
    public static long getProcRunPeriod( long measurePeriod )
    {
        //Set the value of Proc run time relative to the measurement period defined at runtime
        long procRunPeriod = 0;
        if( measurePeriod == 30 * 1000 )
            procRunPeriod = 15 ;
        else if( measurePeriod == 60 * 1000 )
            procRunPeriod = 45 ;
        else if( measurePeriod == 3 * 60 * 1000 )
            procRunPeriod = 160 ;
        else if( measurePeriod == 5 * 60 * 1000 )
            procRunPeriod = 280 ;
        else if( measurePeriod == 10 * 60 * 1000 )
            procRunPeriod = 570 ;
        else if( measurePeriod == 15 * 60 * 1000 )
            procRunPeriod = 865 ;
        else if( measurePeriod == 30 * 60 * 1000 )
            procRunPeriod = 1740 ;
        else if( measurePeriod == 60 * 60 * 1000 )
            procRunPeriod = 3480 ;
        else if( measurePeriod == 2 * 60 * 60 * 1000 )
            procRunPeriod = 7020 ;
        else if( measurePeriod == 4 * 60 * 60 * 1000 )
            procRunPeriod = 14160 ;
        else if( measurePeriod == 6 * 60 * 60 * 1000 )
            procRunPeriod = 21300 ;
        else if( measurePeriod == 12 * 60 * 60 * 1000 )
            procRunPeriod = 42600 ;
        else if( measurePeriod == 24 * 60 * 60 * 1000 )
            procRunPeriod = 85800 ;

        return procRunPeriod ;
    }

    /**
     * Splits on the literal delimiter, not a pattern, keeping empty fields: "a||b|" with "|" gives
     * ["a", "", "b", ""]. A null or empty data string returns null.
     */
    public static ArrayList getTokens(String data, String delim)
    {
        if (data == null || data.length() == 0)
            return null;

        ArrayList tokenized = new ArrayList();
        String token = null;
        int pos = 0;

        int dposLen = delim.length();
        int dpos = data.indexOf(delim);
        while (dpos >= 0)
        {
            token = data.substring(pos, dpos);
            tokenized.add(token);
            pos = dpos + dposLen;
            dpos = data.indexOf(delim, pos);
        }

        token = data.substring(pos);
        tokenized.add(token);

        return tokenized;
    }

	/**
	 * Counts this test out of its key; when the count reaches zero it stops the collector and
	 * clears every shared table for the key.
	 */
	public void stopTest()
    {

		if ( testInstanceCount.containsKey(sybInstanceKey) )
        {
            int count = ((Integer) testInstanceCount.get( sybInstanceKey )).intValue();
			testInstanceCount.put( sybInstanceKey, new Integer(--count) );

			// Removes only the first matching name, so one registration is dropped per stop.
			Vector v = (Vector)enabledTests.get(sybInstanceKey);
			if (v != null)
				v.remove(testName);

			if (count == 0)
            {
				SybCollectorThread t = (SybCollectorThread) collectorThreads.get(sybInstanceKey);
				if (t!=null)
					t.stopThread();

                try
				{
                    collectorThreads.remove(sybInstanceKey);
                    testInstanceCount.remove(sybInstanceKey);
                    measures.remove(sybInstanceKey);
                    params.remove(sybInstanceKey);
                    lastCollectTime.remove(sybInstanceKey);
					enabledTests.remove(sybInstanceKey);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
            }
        }
    }
}
