/*
 * Computes instance-wide agent and piped-sort figures from the Properties stored in perfdataHash
 * under portNo. The figures are percent of agents waiting for a token, percent of piped sorts
 * accepted and rejected, agents registered, and agents created from the empty pool per agent
 * assigned from the pool. executeTest polls getLatestMeasures until data newer than the last data
 * processed appears. It then reads six values, where the sort and pool counters are cumulative and
 * are compared with the previous reading held in fields. The first reading, or one with a negative
 * timeSinceLastTest, only sets that baseline and reports -1 for all five outputs.
 */
import java.util.Properties;

public class Db2InstanceTest extends EgDb2Test {
	/**
	 * Modification time of the data last processed; equal or older data is not processed again.
	 */
	private long lastPropReadTime = 0;

	/**
	 * Column positions in the result set, matching the five outputs set in numOutputFields.
	 */
	private int pctAgentsWaitingIndex = 0;
	private int pctPipedSortAcceptedIndex = 1;
	private int pctPipedSortRejectedIndex = 2;
	private int agentsRegisteredIndex = 3;
	private int pctAgentFromEmptyPoolIndex = 4;
	
	/**
	 * Counters from the previous reading, which the next reading's differences are taken against.
	 */
	private double prevPipedSortAccepted = 0;
	private double prevPipedSortRequested = 0;
	private double prevPipedSortRejected = 0;
	private double prevAgentCreatedEmptyPool = 0;
	private double prevAgentAssignFromPool = 0;
	
	public static void main(String args[]) {
		System.out.println("Starting test ........");
		Db2InstanceTest test = new Db2InstanceTest(args);
   for(int i=0; i<10; i++) { 
	    test.executeTest();      
	    try {
		     Thread.sleep(10000);
      }
      catch(Exception e) {
	    	e.printStackTrace();
	    }
    }
	}
	
	public Db2InstanceTest(String args[]) { 
		super(args);
		numOutputFields = 5;
	}

	public boolean executeTest() {
		initTest();
	
		//Used to indicate an invalid return value.
		double pctAgentsWaiting = -1.0;
		double pctPipedSortAccepted = -1.0;
		double pctPipedSortRejected = -1.0;
		double agentsRegistered = -1.0;
		double pctAgentFromEmptyPool = -1.0;
		
		double pipedSortAccepted = 0;
		double pipedSortRequested = 0;
		double pipedSortRejected = 0;
		double agentsCreatedEmptyPool = 0;
		double agentsAssignedFromPool = 0;
		double agentsWaiting = 0;
		
		Properties properties= new Properties();
		long lastModifiedTime = 0;
		
		if(lastModifiedTimeHash.get(portNo) != null)
			lastModifiedTime = ((Long) lastModifiedTimeHash.get(portNo)).longValue();
		
		//Retry until the performance data has been updated.
		int numTries = 0;
		// At most five polls, each followed by a one-second wait while the time is unchanged; if
		// nothing changes, the equality check below refreshes results and returns true.
		while(numTries < 5) {
			getLatestMeasures(targetHost, portNo);

			if(lastModifiedTimeHash.get(portNo) != null)
				lastModifiedTime = ((Long) lastModifiedTimeHash.get(portNo)).longValue();

			if(lastPropReadTime > lastModifiedTime) {
				updateAllResultSets();
				return true;
			}
				
			else {
				if(lastPropReadTime < lastModifiedTime)
					break;
				else
					//wait before checking again.
					suspendForPeriod(1000);
			}
			
			numTries++;
		}
		
		if(lastPropReadTime == lastModifiedTime) {
			updateAllResultSets();
			return true;
		}
					
		// Record this data's time so the next run waits for a newer update.
		lastPropReadTime = lastModifiedTime;

		String index = siteName + siteAndInfoSeparator + infoFieldSeparator;
		String resultKey = "";

		//checks whether the corresponding property are valid.
		if(perfdataHash != null)
			properties = (Properties) perfdataHash.get(portNo);

		if(properties != null && properties.size() > 15) {
			try {
				// The result key uses the instanceName property, or "NULL" when it is missing or
				// empty.
				String databaseName = properties.getProperty("instanceName");
				if(databaseName == null || databaseName.equals(""))
					resultKey = index + "NULL";
				else
					resultKey = index + databaseName;

				// A missing value skips this measurement.
				readMeasures: {
				// Leaving the block early adds no new values and keeps the old baseline, and the
				// method still returns true.
				String temp = properties.getProperty("Pipedsortsrequested");
				if(temp == null || temp.equals(""))
					break readMeasures;
				pipedSortRequested = Double.parseDouble(temp);
				
				temp = properties.getProperty("Pipedsortsaccepted");
				if(temp == null || temp.equals(""))
					break readMeasures;
				pipedSortAccepted = Double.parseDouble(temp);

				temp = properties.getProperty("Agentscreatedfromemptypool");
				if(temp == null || temp.equals(""))
					break readMeasures;
				agentsCreatedEmptyPool = Double.parseDouble(temp);

				temp = properties.getProperty("Agentsassignedfrompool");
				if(temp == null || temp.equals(""))
					break readMeasures;
				agentsAssignedFromPool = Double.parseDouble(temp);

				temp = properties.getProperty("Agentswaitingforatoken");
				if(temp == null || temp.equals(""))
					break readMeasures;
				agentsWaiting = Double.parseDouble(temp);

				temp = properties.getProperty("Agentsregistered");
				if(temp == null || temp.equals(""))
					break readMeasures;
				agentsRegistered = Double.parseDouble(temp);

				
				// A negative timeSinceLastTest only stores the baseline and reports -1 for every
				// output.
				if(timeSinceLastTest < 0) {
					prevPipedSortAccepted = pipedSortAccepted;
					prevPipedSortRequested = pipedSortRequested;
					prevAgentCreatedEmptyPool = agentsCreatedEmptyPool;
					prevAgentAssignFromPool = agentsAssignedFromPool;
				
					addValueToResultSet(resultKey, pctAgentsWaitingIndex, -1); 
					addValueToResultSet(resultKey, pctPipedSortAcceptedIndex, -1); 
					addValueToResultSet(resultKey, pctPipedSortRejectedIndex, -1); 
					addValueToResultSet(resultKey, agentsRegisteredIndex, -1); 
					addValueToResultSet(resultKey, pctAgentFromEmptyPoolIndex, -1); 
				}
				else {
					//differences since the previous reading.
					double sortAcceptedDiff = pipedSortAccepted - prevPipedSortAccepted;
					double sortRequestedDiff = pipedSortRequested - prevPipedSortRequested;
					double agentEmptyPoolDiff = agentsCreatedEmptyPool - prevAgentCreatedEmptyPool;
					double agentFromPoolDiff = agentsAssignedFromPool - prevAgentAssignFromPool;
					// Waiting and registered agents are used as current values, not as
					// differences.
					double agentsWaitingTemp = agentsWaiting;
					double agentsRegisteredTemp = agentsRegistered;
					
					double pctWaiting, pctAccepted, pctRejected, agentCreateRatio;
					
					// Example: 3 agents waiting out of 60 registered gives 5.0; zero or fewer
					// registered gives 0.
					if(agentsRegisteredTemp <= 0)
						pctWaiting = 0.0;
					else
						pctWaiting = 100 * (agentsWaitingTemp / agentsRegisteredTemp);
						
					// Example: 50 more sorts requested and 45 more accepted give 90.0 accepted and
					// 10.0 rejected; no increase in requests gives 0 for both.
					if(sortRequestedDiff <= 0)
						pctAccepted = 0.0;
					else {
						pctAccepted = 100 * (sortAcceptedDiff / sortRequestedDiff);
					}
					
					if(sortRequestedDiff <= 0)
						pctRejected = 0.0;
					else {
						pctRejected = 100 * ((sortRequestedDiff - sortAcceptedDiff) / sortRequestedDiff);
					}
					
					if(agentFromPoolDiff <= 0)
						agentCreateRatio = 0.0;
					else {
						// A plain ratio, not multiplied by 100; for example
						// 2 created over 8 assigned gives 0.25.
						agentCreateRatio = agentEmptyPoolDiff / agentFromPoolDiff;
					}
					
					addValueToResultSet(resultKey, pctAgentsWaitingIndex, pctWaiting); 
					addValueToResultSet(resultKey, pctPipedSortAcceptedIndex, pctAccepted); 
					addValueToResultSet(resultKey, pctPipedSortRejectedIndex, pctRejected); 
					addValueToResultSet(resultKey, agentsRegisteredIndex, agentsRegisteredTemp); 
					addValueToResultSet(resultKey, pctAgentFromEmptyPoolIndex, agentCreateRatio); 
					
					// Stored only after reporting, so these counters become the next baseline.
					prevPipedSortAccepted = pipedSortAccepted;
					prevPipedSortRequested = pipedSortRequested;
					prevAgentCreatedEmptyPool = agentsCreatedEmptyPool;
					prevAgentAssignFromPool = agentsAssignedFromPool;
				}
				}
			}
			catch(Exception e) {			
				// A parse failure reports -1 for all five outputs, sets the error message and
				// returns false; the baseline is left as it was.
				e.printStackTrace();
				addValueToResultSet(resultKey, pctAgentsWaitingIndex, -1); 
				addValueToResultSet(resultKey, pctPipedSortAcceptedIndex, -1); 
				addValueToResultSet(resultKey, pctPipedSortRejectedIndex, -1); 
				addValueToResultSet(resultKey, agentsRegisteredIndex, -1); 
				addValueToResultSet(resultKey, pctAgentFromEmptyPoolIndex, -1); 
				updateAllResultSets();
				errorMsg = new String("Performance output file corrupted");
				return false;
			}	
			
			updateAllResultSets();
		}
		else
			updateAllResultSets();
		
		return true;
	}
}
