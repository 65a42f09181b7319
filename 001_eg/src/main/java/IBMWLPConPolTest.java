import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.ObjectName;

/**
 * Collects six measures per Liberty connection pool from the ConnectionPoolStats MBeans and
 * publishes them per pool. The create and destroy counts become rates, using the raw counts kept
 * from the previous run.
 */
public class IBMWLPConPolTest extends IBMWLPBase {
	
	/**
	 * Must match the number of values added per pool and the length of the default list, because
	 * setMeasureCount is given this value.
	 */
	private static final int IBM_WEBSPHERE_LIBERTY_CONNECTION_POOL_MEASURE_COUNT = 6;


	// the raw values of the previous run, per info, used to calculate the create/destroy rates
	private Hashtable prevHash = new Hashtable();


	public IBMWLPConPolTest(String[] args) {

		super(args) ;
		this.setMeasureCount(IBM_WEBSPHERE_LIBERTY_CONNECTION_POOL_MEASURE_COUNT);
		this.printOut("inside constructor");
	}

	/**
	 * Entry point for the regular run. It publishes the measures, whereas main uses the dry run.
	 */
	public void computeMeasures(Hashtable params)
	{
		debugComputeMeasures(params, false) ;
	}

	// debugComputeMeasures will call the real measure function 
	//(this is the slightly confusingly named debugComputeMeasures (indicating the debug version of the real overridden computeMeasures))
	// and in this version, it will not publish the metrics - but it will keep all the prints, so one can see which metrics would have been published
	public static void main(String[] args)
	{
		IBMWLPConPolTest instance = new IBMWLPConPolTest(args) ;
		instance.debugComputeMeasures(new Hashtable(), true) ;
	}
	
	
	/**
	 * Reads all pools, builds the current raw values per pool, then publishes one list of six
	 * values per pool. When dryRun is true everything is printed and nothing is passed to
	 * addNewMeasure. The connection is closed on every path.
	 */
	public void debugComputeMeasures(Hashtable params, boolean dryRun) {

		connect() ;

		// Without a JMX connection nothing is published, not even the default values, so this run
		// produces no measures.
		if (beanServerConnection == null) {
			logMessage = "beanServerConnection  is null ,Connection to JMX Agent is not established ";
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage) ;
			logMessage = "" ;
			disconnect();
			return ;
		}

		try {

			String printString;
			printString = ("beanServerConnection " + beanServerConnection);
			printOut(printString);

			String connectionPoolObjectNamePattern = "WebSphere:type=ConnectionPoolStats,name=*" ;
			ObjectName connectionPoolObjectName = new ObjectName(connectionPoolObjectNamePattern) ;
			Object connectionPoolObjectNameObject = null;

			ArrayList attributeList = new ArrayList();
			attributeList.add("CreateCount");
			attributeList.add("DestroyCount");
			attributeList.add("ManagedConnectionCount");
			attributeList.add("WaitTime");
			attributeList.add("ConnectionHandleCount");
			attributeList.add("FreeConnectionCount");

			Hashtable dataHash = getData(connectionPoolObjectName, attributeList);

			// The else branch publishes one list of -5.0 defaults without an info, so a missing
			// MBean still produces a measurement.
			if (dataHash != null && !dataHash.isEmpty() && dataHash.size() != 0)
			{
				// These are declared outside the loop, so a pool that lacks an attribute keeps the
				// value read for the previous pool, not zero.
				double createCount = 0;
				double destoryCount = 0;
				double managedConnectionCount = 0;
				double waitTime = 0;
				double connectionHandleCount = 0;
				double freeConnectionCount = 0;

				Hashtable currentMeasureHash = new Hashtable();

				// we expect to get an entry per connection pool  - here is a sample of the result:
				// WebSphere:type=ConnectionPoolStats,name=jdbc/db2Pool,J2CGroup=Cell01.Node01.Server1  {FreeConnectionCount=0, DestroyCount=0, PercentUsed=0.0, UseTime=31996.1, CreateCount=0, JDBCDriverClass=com.ibm.websphere.ejbdeploy.DBReference, WaitTime=0.0, ManagedConnectionCount=0, Name=jdbc/db2Pool, ConnectionHandleCount=0}

				Enumeration keys = dataHash.keys();

				// For each pool here - collect 6 measures
				while (keys != null && keys.hasMoreElements()) {

					// The key is the full MBean object name, for example
					// "WebSphere:type=ConnectionPoolStats,name=jdbc/db2Pool,...".
					String poolKeyWithData = (String)keys.nextElement();

					Hashtable poolPropertiesHash = (Hashtable)dataHash.get(poolKeyWithData);

					// note that we hard code all the property names here - so if some new ones are added in the MBean, they are ignored
					if(poolPropertiesHash.containsKey("CreateCount")){
						// The value is cast to String, so getData must return attribute values as
						// strings. A non-numeric value throws and ends the whole run in the catch
						// block.
						createCount = Double.parseDouble((String)poolPropertiesHash.get("CreateCount"));
					}

					if(poolPropertiesHash.containsKey("DestroyCount")){
						destoryCount = Double.parseDouble((String)poolPropertiesHash.get("DestroyCount"));
					}

					if(poolPropertiesHash.containsKey("ManagedConnectionCount")){
						managedConnectionCount = Double.parseDouble((String)poolPropertiesHash.get("ManagedConnectionCount"));
					}

					if(poolPropertiesHash.containsKey("WaitTime")){
						waitTime = Double.parseDouble((String)poolPropertiesHash.get("WaitTime"));
					}

					if(poolPropertiesHash.containsKey("ConnectionHandleCount")){
						connectionHandleCount = Double.parseDouble((String)poolPropertiesHash.get("ConnectionHandleCount"));
					}

					if(poolPropertiesHash.containsKey("FreeConnectionCount")){
						freeConnectionCount = Double.parseDouble((String)poolPropertiesHash.get("FreeConnectionCount"));
					}


					// The info is everything in the key after "name="
					String realInfo = poolKeyWithData.substring(poolKeyWithData.indexOf("name=")+5);

					// The values to publish per pool. 
					// Note that we do not have to specify the metric name because 
					// this metric name is set statically in the monitor.xml (so by the time we are here, that pairing is already done)
					// note that we are not making any assumption about all servers always having the exact same set of pools
					// so this is not an index based array but a named based hashmap
					ArrayList currentValuesPerApp = new ArrayList();
					// The order is fixed: the second loop and prevHash read index 0 as creates and
					// index 1 as destroys.
					currentValuesPerApp.add(new Double(createCount));
					currentValuesPerApp.add(new Double(destoryCount));
					currentValuesPerApp.add(new Double(managedConnectionCount));
					currentValuesPerApp.add(new Double(waitTime));
					currentValuesPerApp.add(new Double(connectionHandleCount));
					currentValuesPerApp.add(new Double(freeConnectionCount));


					printOut("createCount " + createCount);
					printOut("destoryCount " + destoryCount);
					printOut("managedConnectionCount " + managedConnectionCount);
					printOut("waitTime " + waitTime);
					printOut("connectionHandleCount " + connectionHandleCount);
					printOut("freeConnectionCount " + freeConnectionCount); 
					printOut("realInfo " + realInfo);

					// A second pool that produces the same realInfo replaces the first one.
					currentMeasureHash.put(realInfo, currentValuesPerApp);
				} // while - loop to collect measures for each pool


				///////////////////////////////////////////////////////////////////////////////////
				// end of the loop to collect the 6 measures per pool. Now we will have the 'current' values per pool (created, destroyed, etc.)
				////////////////////////////////////////////////////////////////////////////////////

				// and now we need to look at all the infos again, and this time, calculate the delta over the first and second index
				// and after doing that, also publish all the others (managed/wait/handle/free)
				printOut("Measure Hashtable before adding measure : " + currentMeasureHash);
				// The dataHash check above already guarantees at least one entry here, so the
				// default branch below is normally not reached.
				if (currentMeasureHash != null && !currentMeasureHash.isEmpty() && currentMeasureHash.size() > 0) {

					Enumeration infoEnumeration = currentMeasureHash.keys();

					// For each of the infos, publish the required metrics. 
					// for the delta metrics, we expect that this is the second measurement that this MA published,
					// else these measures will be published as -5 for this one measure
					while (infoEnumeration != null && infoEnumeration.hasMoreElements()) {

						String info = (String) infoEnumeration.nextElement();

						ArrayList currentValuesPerApp = (ArrayList) currentMeasureHash.get(info);
						double createsPerSecond = 0 ;
						double destroysPerSecond = 0 ;
						double managedConnectionCountRounded = 0 ;
						double waitTimeRounded = 0 ;
						double connectionHandleCountRounded = 0 ;
						double freeConnectionCountRounded = 0 ;
						
						createCount = ((Double) currentValuesPerApp.get(0)).doubleValue();
						double destroyCount = ((Double) currentValuesPerApp.get(1)).doubleValue();
						managedConnectionCount = ((Double) currentValuesPerApp.get(2)).doubleValue();
						waitTime = ((Double) currentValuesPerApp.get(3)).doubleValue();
						connectionHandleCount = ((Double) currentValuesPerApp.get(4)).doubleValue();
						freeConnectionCount = ((Double) currentValuesPerApp.get(5)).doubleValue();

						// -5 marks "no previous value". It is published as is when this pool was
						// not seen in the previous run.
						double deltaForCreates = -5;
						double deltaForDestoryCount = -5;

						// and again, looking for the same information in the last measure we have (if any)
						if (prevHash != null && !prevHash.isEmpty() && prevHash.size() > 0 && prevHash.containsKey(info)) {

							// if there is old data, find it by the info (used as a key)
							ArrayList prevStuff = (ArrayList) prevHash.get(info);

							double prevCreateCount = 0;
							double prevDestroyCount = 0;

							prevCreateCount = ((Double) prevStuff.get(0)).doubleValue();
							prevDestroyCount = ((Double) prevStuff.get(1)).doubleValue();

							// A count lower than last time is taken as a counter reset, so the
							// current count is used as the delta. For example, prev 120 and now 30
							// gives a delta of 30, not -90.
							if (createCount >= prevCreateCount)
							{
								deltaForCreates = createCount - prevCreateCount;
							}
							else
							{
								deltaForCreates = createCount;
							}

							
							
							if (destroyCount >= prevDestroyCount)
							{
								deltaForDestoryCount = destroyCount - prevDestroyCount;
							}
							else
							{
								deltaForDestoryCount = destroyCount;
							}

							// if we have a valid time since the last test, turn the deltas into rates per second
							if (timeSinceLastTest > 0)
							{
								deltaForCreates = deltaForCreates / timeSinceLastTest;
								deltaForDestoryCount = deltaForDestoryCount / timeSinceLastTest;
							}
						}
						
						createsPerSecond = this.removeExpAndRound(deltaForCreates);
						destroysPerSecond = this.removeExpAndRound(deltaForDestoryCount);
						// These four are the current raw values, only rounded.
						managedConnectionCountRounded = this.removeExpAndRound(managedConnectionCount);
						waitTimeRounded = this.removeExpAndRound(waitTime);
						connectionHandleCountRounded = this.removeExpAndRound(connectionHandleCount);
						freeConnectionCountRounded = this.removeExpAndRound(freeConnectionCount);


						// now, publish the rest of the data that we already collected,
						// these metrics 'managed'/'wait'/'handle'/'free' are not 'per second' - they are just raw values

						ArrayList class1Measurement = new ArrayList();

						class1Measurement.add(new Double(createsPerSecond));
						class1Measurement.add(new Double(destroysPerSecond));
						class1Measurement.add(new Double(managedConnectionCountRounded));
						class1Measurement.add(new Double(waitTimeRounded));
						class1Measurement.add(new Double(connectionHandleCountRounded));
						class1Measurement.add(new Double(freeConnectionCountRounded));

						printOut("Info " + info + " measure " + class1Measurement);

						if (!dryRun)
						{
							// Each pool is published under its realInfo, so servers with different
							// pool sets still line up by name.
							addNewMeasure(info, class1Measurement);
						}
					} // while

				}
				else {
					// no data was found - so just put in the default values (-5.0 is the default)
					printOut("Measure Hashtable is null ,So adding default measures  ");
					ArrayList measureList = new ArrayList();
					
					for(int i=0;i<IBM_WEBSPHERE_LIBERTY_CONNECTION_POOL_MEASURE_COUNT;i++){
						measureList.add(new Double(-5.0));
					}
					
					if (!dryRun)
					{
						addNewMeasure(measureList);
					}
				}

				// The raw counts, not the rates, are stored, so the next run can compute deltas.
				// Pools missing from this run are dropped from the history.
				prevHash = currentMeasureHash;
			} // end of (if we could find any data already from the Mbeans) 
			else {
				// An empty or missing result is only logged. The defaults are still published.
				logMessage = "Mbean Data hash is null. ObjectName : " + connectionPoolObjectNamePattern + " might not exists ,So adding default values ";
					printOut(logMessage);
					putErrorMessageToLogfile(logMessage);
					logMessage = "" ;

					// no data was found - so just publish the default value
					ArrayList measureList = new ArrayList();
					
					for(int i=0;i<IBM_WEBSPHERE_LIBERTY_CONNECTION_POOL_MEASURE_COUNT;i++){
						measureList.add(new Double(-5.0));
					}
					
					if (!dryRun)
					{
						addNewMeasure(measureList);
					}
			}

			// disconnect is also called in finally, so it runs twice on the success path and must
			// tolerate that.
			disconnect();

		} catch (Exception ex) {
			logMessage = ("Error in computeMeasures " + ex.toString());
			printOut(logMessage);
			putErrorMessageToLogfile(logMessage) ;
			logMessage = "" ;
			printOutStackTrace(ex);
			ex.printStackTrace() ;
			disconnect();
			return ;
		}
		finally {
			printOut("Reached finally block ");

			disconnect();
		}
	}
}
