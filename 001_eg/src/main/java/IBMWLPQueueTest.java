import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.ObjectName;

/** 
 * Note that this agent will connect to the Liberty JMX server. No delta values are calculated, just the direct observations.
 */
public class IBMWLPQueueTest extends IBMWLPBase {

	/**
	 * Must match the four values published per queue and the length of the default list.
	 */
	private static final int IBM_WEBSPHERE_LIBERTY_PROFILE_QUEUE_MEASURE_COUNT = 4;


	public IBMWLPQueueTest(String[] args) {
		super(args) ;
		this.setMeasureCount(IBM_WEBSPHERE_LIBERTY_PROFILE_QUEUE_MEASURE_COUNT);
		this.printOut("inside constructor "); 
	}
	
	// this is the main here, so one can start this class directly, with the 'dryRun' flag set
	public static void main(String[] args)
	{
		IBMWLPQueueTest instance = new IBMWLPQueueTest(args) ;
		instance.debugComputeMeasures(new Hashtable(), true) ;
	}


	public void computeMeasures(Hashtable params)
	{
		debugComputeMeasures(params, false) ;
	}
	
	/**
	 * Reads every queue MBean, converts the text attributes to numbers and publishes one list per
	 * queue. Nothing is published in a dry run.
	 */
	public void debugComputeMeasures(Hashtable params, boolean dryRun) {

		connect();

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



			String objectNamePattern = "WebSphere:feature=wasJmsServer,type=Queue,name=*";
			ObjectName objectNameSs = new ObjectName(objectNamePattern);

			Object objectNameServerInstance = null;

			// an ArrayList instance to hold all the attributes that we want to read
			ArrayList attributeList = new ArrayList();
			
			// and add the names of the attributes that we want to read from this Mbean type
			attributeList.add("Depth");
			attributeList.add("MaxQueueDepth");
			attributeList.add("SendAllowed");
			attributeList.add("State");
			attributeList.add("Identifier");

			// then call the generic data collection function which understands the objectNamePattern and the list of attributes
			// the returned hashtable will contain for each key , the Mbean object name and as values, a hashtable containing the attributes / values that we asked

			Hashtable dataHash = getData(objectNameSs, attributeList);


			if (dataHash != null && !dataHash.isEmpty() && dataHash.size() != 0) {
				// The numbers and identifier are shared across loop iterations, so a queue
				// missing one of them inherits the previous queue's value.
				double depth = 0;
				double maxQueueSize = 0;
				double sendAllowed = 0;	// read as "true" or "false", published as 0 or 1
				double state = 0; // 0 for active, 1 for inactive for now
				// These are reset to null for each queue, so a queue that lacks SendAllowed or
				// State gets the unknown value -1 for the missing attribute.
				String strSendAllowed = null ;
				String strState = null ;
				String identifier = null;

				// the hashtable that we will build, containing for each of the infos the set of values read
				Hashtable measureHashInfo = new Hashtable();

				// one entry per queue
				Enumeration allQueuesKeys = dataHash.keys();

				// the flow is now first to collect all the details in the measures (like depth, state, etc from the Mbean)
				while (allQueuesKeys != null && allQueuesKeys.hasMoreElements()) {

					Object queryManager = allQueuesKeys.nextElement(); // this is just 'one of the queues'
					String key = (String) queryManager;

					Hashtable values = (Hashtable)dataHash.get(key);
					strSendAllowed = null;
					strState = null;

					if(values.containsKey("Depth")){
						depth = Double.parseDouble((String)values.get("Depth")); // present as a String - to be converted to a number
					}

					if(values.containsKey("MaxQueueDepth")){
						maxQueueSize = Double.parseDouble((String)values.get("MaxQueueDepth")); // present as a String - to be converted to a number
					}

					// this is not as number that we find but as a string, so we'll have to parse it later
					if(values.containsKey("SendAllowed")){
						strSendAllowed = (String)values.get("SendAllowed");
					}

					if(values.containsKey("State")){
						strState = (String)values.get("State");
					}

					if(values.containsKey("Identifier")){
						identifier = (String)values.get("Identifier");
					}

					// convert the stuff that we found into some standard format
					// large values such as a depth of 1.1527185E7 come in scientific notation
					
					depth = this.removeExpAndRound(depth) ;
					// Rounding is applied before the values are stored, so the published numbers
					// are already free of exponents.
					maxQueueSize = this.removeExpAndRound(maxQueueSize) ;

					// first convert this from the strings to numbers
					// the SendAllowed is coming in as a String "True" so we need to convert this to some binary state here 
					if ("true".equalsIgnoreCase(strSendAllowed))
					{
						// Note the inversion: allowed maps to 0 and blocked maps to 1. Any other
						// text maps to -1.
						sendAllowed = 0.0 ;
					}
					else if ("false".equalsIgnoreCase(strSendAllowed))
					{
						sendAllowed = 1.0 ;
					}
					else
					{
						// unknown state
						sendAllowed = -1.0 ;
					}

					// first convert this from the strings to numbers too
					// the State is not coming in as a "number 0", but as text, so we need to convert this to some binary state here
					if ("ACTIVE".equalsIgnoreCase(strState))
					{
						// ACTIVE maps to 0, INACTIVE to 1, and any other text to -1.
						state = 0.0 ;
					}
					else if ("INACTIVE".equalsIgnoreCase(strState))
					{
						state = 1.0 ;
					}
					else
					{
						// unknown state
						state = -1.0 ;
					}

					// now one more print statement with the 4 measures that we just collected, per Mbean (name)
					printOut("state " + state);
					printOut("sendAllowed " + sendAllowed);
					printOut("depth " + depth);
					printOut("maxQueueSize " + maxQueueSize);
					printOut("identifier " + identifier);

					ArrayList class1Measurement = new ArrayList();

					// state and sendAllowed as the numbers converted above
					class1Measurement.add(new Double(state));
					class1Measurement.add(new Double(sendAllowed));

					class1Measurement.add(new Double(depth));
					class1Measurement.add(new Double(maxQueueSize));

					// Queues are keyed by Identifier, not by the object name. Two queues with the
					// same Identifier collapse into one entry, and a null identifier makes
					// Hashtable.put throw.
					measureHashInfo.put(identifier, class1Measurement);
				}

				printOut("Measure Hashtable before adding measure : " + measureHashInfo);

				// now that we have collected values in the measureHashInfo data structure, we'll need to write those out 
				// per entry / info
				if (measureHashInfo != null && !measureHashInfo.isEmpty() && measureHashInfo.size() > 0) {
					// if we got data that looks as if it should be valid
					Enumeration infoEnumeration = measureHashInfo.keys();

					// loop over all infos
					while (infoEnumeration != null && infoEnumeration.hasMoreElements()) {

						// the 'info' is the identifier of the queue
						String info = (String) infoEnumeration.nextElement();
						ArrayList newMeasure = (ArrayList) measureHashInfo.get(info);		// the list of measure values for this queue

						printOut("info " + info + " measureList " + newMeasure);

						if (!dryRun)
						{
							addNewMeasure(info, newMeasure);
						}

					}
				}
				else {
					// This default branch is reached only when every queue was skipped, which the
					// earlier check rules out. It publishes one unnamed list of -5.0 values.
					printOut("Measure Hashtable null ,So adding default measures ");

					ArrayList defaultMeasureList = new ArrayList();
					for(int i=0;i<IBM_WEBSPHERE_LIBERTY_PROFILE_QUEUE_MEASURE_COUNT;i++){
						defaultMeasureList.add(new Double(-5.0)) ;
					}
					
					if (!dryRun)
					{
						addNewMeasure(defaultMeasureList);
					}

				}


			} // (found some queues)
			else {
				// and here the other case, if we could not find any data to work from !!!
				logMessage = "Mbean Data hash is null. ObjectName : " + objectNamePattern + " might not exists ,So adding default measures" ;
				printOut(logMessage);
				putErrorMessageToLogfile(logMessage) ;
				logMessage = "" ;
	
				// no MBean found, so publish the default values
				ArrayList defaultMeasureList = new ArrayList();
				for(int i=0;i<IBM_WEBSPHERE_LIBERTY_PROFILE_QUEUE_MEASURE_COUNT;i++){
					defaultMeasureList.add(new Double(-5.0)) ;
				}

				if (!dryRun)
				{
					addNewMeasure(defaultMeasureList);
				}
			}
			
			// The finally block disconnects again, so disconnect must be safe to call more than
			// once.
			disconnect();

		} catch (Exception ex) {

			logMessage = "Error in computeMeasure " + ex.toString() ;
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
