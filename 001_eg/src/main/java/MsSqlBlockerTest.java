/*
 * Reports SQL Server blocking: the number of root blockers, the number of blocked processes and
 * the longest blocking time. It calls getSysProcesses from MsSqlSysProcessTest to fill
 * dataForDDTable, then reads this server's entry keyed by reportingName:portNo. The blocker and
 * max-blocking-time tables are kept in public fields for the detailed-diagnosis step.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class MsSqlBlockerTest extends MsSqlSysProcessTest
{
	public Hashtable blockers = null;
	public int numBlockers = 0;
	/**
	 * -1, or -5 when the test is passive.
	 */
	int defValue = -1;

	public Hashtable maxBlockTimeDDHash = new Hashtable();

	public int blockedProcs = 0;

        public MsSqlBlockerTest(String args[]) {
           super(args);
	   isNewDynamicInfoTest = true;
	   if (isPassive) {
	      defValue = -5;	      
	   }
	   needAgentlessDD = true;
  	}

    	public void computeMeasures(Hashtable h) {
		blockers = new Hashtable();
		maxBlockTimeDDHash = new Hashtable();
		double maxBlockTime = 0;
        	try
		{
			getSysProcesses();

    			// With no process data, or none for this server, the poll reports no measure.
    			if(dataForDDTable == null || dataForDDTable.size() <= 0)
    				return;
    			Hashtable procDetails = (Hashtable)dataForDDTable.get(reportingName+":"+portNo);
    			if(procDetails == null)
    				return;
    			ArrayList blockedList		= (ArrayList)procDetails.get("blocked");
			System.err.println("MsSqlBlockerTest : blockedList from Sysprocess >> " + blockedList + " " + new Date());

    			if(blockedList != null)
    				blockedProcs = blockedList.size(); 
    			else
    				blockedProcs = 0;

                	blockers = (Hashtable)procDetails.get("rootBlocker");

			// Without a rootBlocker table nothing is reported, even when processes are blocked.
			if(blockers == null || blockers.size() < 0)
			{
				return;
			}

			numBlockers = blockers.size();
			
			maxBlockTimeDDHash = (Hashtable)procDetails.get("maxBlockingTimeDDHash");

			// A missing maxBlockingTime entry throws here and the catch logs it, so no measure is
			// reported for the poll.
			maxBlockTime	   = ((Double)procDetails.get("maxBlockingTime")).doubleValue();

			ArrayList measureArrayList = new ArrayList();
			measureArrayList.add(new Double(numBlockers));
			// Measures beyond the first are added only when measureCount allows, in the order
			// blockers, blocked processes, max blocking time.
			if(measureCount > 1) measureArrayList.add(new Double(blockedProcs));
			if(measureCount > 2) measureArrayList.add(new Double(maxBlockTime));
        		addNewMeasure(measureArrayList);
        	}catch(Exception ex)
        	{
                	logToErrorFile("Error :", new StringBuffer().append(entity).append(" computeMeasures targetHost :").append(targetHost).append(
			    " reportingName :").append(reportingName).append(" Port :").append(portNo).toString(),ex.toString());
                         ex.printStackTrace();
        	}
	}

	public static void main(String argv[]) 
	{
		MsSqlBlockerTest canaryObj = new MsSqlBlockerTest(argv);
        	Hashtable k = new Hashtable();
		canaryObj.computeMeasures(k);
	}

	public void freeTest() {
		// Both tables are reset to empty rather than to null between polls.
		blockers = new Hashtable();
		maxBlockTimeDDHash = new Hashtable();
	}

}
