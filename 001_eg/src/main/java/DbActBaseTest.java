import java.util.ArrayList;

/**
 * Shares one activity query result among all instances, refreshed at most about once a measure
 * period.
 */
public class DbActBaseTest extends DbBaseTest {

    /**
     * Static, so every instance shares a single refresh time.
     */
    static long lastTime = 0;

    /* Status: true=we have data, false=collect new data */
    boolean dataStatus = true;

    /**
     * Static cache of the last query result, guarded by the Db lock.
     */
    private static ArrayList queryList = null;

    public DbActBaseTest(String []args) {

	super(args);
    }
	
    // synchronized
    protected void executeTransQuery()

    {

	synchronized(Db)

	    {	

		long cur_time = System.currentTimeMillis();

		
		// Ninety percent of the period allows for small timing drift, so a test that runs a little
		// early still refreshes the data.
		if(cur_time - lastTime >= measurePeriod*0.9)

		    {

			// need to get new data
			dataStatus = false;

			// reset last timestamp to current time
			lastTime = cur_time;

		    }

		else

		    dataStatus = true;

		if (!dataStatus)

		    {		

			// On failure this can be null or an empty list, and the cache keeps that value until
			// the next refresh.
			queryList = getOutput("select description, value from monitor_load");

			// set the dataStatus to true, after we query database
			dataStatus = true;
		    }
	    }

    }

    // get a copy of the last collected data
    protected ArrayList getActivityData()

    {

	synchronized(Db)

	    {

		if (queryList == null)

		    return null;

		// A shallow copy: callers get their own list, but the row Hashtables are shared.
		return (ArrayList)queryList.clone();

	    }

    }

}
