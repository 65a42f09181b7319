/*
 * Polls a SQL Server instance for the applications using the most CPU and reports each one's CPU
 * time, reads and writes. It also reports an "all" row with the totals and a reads-to-CPU ratio.
 * Connection and filter settings are read once in the constructor. Each computeMeasures call opens
 * a MsSqlDbStats on master, fetches the top list, closes it and leaves sp set so the
 * detailed-diagnosis class can reconnect through it. allApps remembers every name seen across
 * polls so that applications missing from a poll still get zero rows, and freeTest moves appsDD
 * into lastDD for the next poll's comparison.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MsSqlAppsTest extends GenericTest
{
	public String user;
	public String passwd;
	public String instance = null;
	public String domain = "none";
	public String ssl="false";
	private static final int i_measureCount= 3;

	/**
	 * appsDD, lastDD and actualDD are filled by MsSqlAppsTest_DD; this class resets appsDD and
	 * actualDD each poll and rotates appsDD into lastDD in freeTest.
	 */
	public ArrayList appsDD = null;
	public ArrayList lastDD = null;
	public ArrayList actualDD = null;
	/**
	 * Every application name reported in any poll since construction; names are added and never
	 * removed.
	 */
	private ArrayList allApps= new ArrayList();

	/**
	 * Set on each poll and nulled after a failure or in freeTest; MsSqlAppsTest_DD does nothing
	 * while it is null.
	 */
	public MsSqlDbStats sp = null;
	/**
	 * Comma-separated pieces of the excludePattern value; null when the parameter is absent or
	 * "none", which turns exclusion off.
	 */
	public String excludePatterns[]=null;
	private boolean isNTLMv2 = false;

        public MsSqlAppsTest(String args[]) {
           super(args);

           setMeasureCount(i_measureCount);
           user = getValueForParam("user");
           passwd = getValueForParam("password");
	   instance = getValueForParam("instance");
	   domain = getValueForParam("domain");
  	   ssl = getValueForParam("ssl");
	   String exPattern = getValueForParam("excludePattern");
	   if(domain == null) domain = "none";
           // A missing password, or the words NULL or none in any case, becomes an empty password.
           if(passwd == null  || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
               passwd = "";
	   if(exPattern != null && (!exPattern.equalsIgnoreCase("none")))
	   {
		StringTokenizer st = new StringTokenizer(exPattern,",");
		int count = st.countTokens();
		excludePatterns = new String[count];
		for(int i=0; i< count; i++)
			excludePatterns[i] = st.nextToken();
	   }

           String isNTLMv2str = getValueForParam("isntlmv2");

           // Only true, yes or y, trimmed and in any case, turn NTLMv2 on; any other value,
           // including a missing one, leaves it off.
           if(isNTLMv2str != null && (isNTLMv2str.trim().equalsIgnoreCase("true") || isNTLMv2str.trim().equalsIgnoreCase("yes") || isNTLMv2str.trim().equalsIgnoreCase("y")))
               isNTLMv2 = true;
           else
               isNTLMv2 = false;
	  // y and yes are turned into "true"; every other value, including null, is passed to
	  // MsSqlDbStats unchanged.
	  if(ssl != null && (ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes")))
  	      ssl= "true";
  	  isDynamicInfoTest = true;
	  needAgentlessDD = true;
  	}


	/**
	 * Returns true when the name matches any exclude pattern, ignoring case. A pattern is split on
	 * '*' and its pieces must appear in the name in order, with no anchoring at either end. For
	 * "SQL*AGENT" and "SQLAgent - Job", SQL is found at 0, the search resumes at 3 and AGENT is
	 * found there, so the name is excluded. A pattern with no pieces, such as "*", matches
	 * nothing.
	 */
	public boolean excludeInfo(String app)
        {
		boolean exclude = false;
		app = app.toUpperCase();
		if(excludePatterns == null) return exclude;
		for(int i =0; i< excludePatterns.length; i++)
		{
			String cPattern = excludePatterns[i].toUpperCase();
			int from = 0;
			StringTokenizer cStr = new StringTokenizer(cPattern,"*");
        		while(cStr.hasMoreTokens())
			{
            			String token = cStr.nextToken(); 
            			int index = app.indexOf(token, from);
				if(index >= 0) 
				{
					from = index+token.length();
                			exclude = true;
				}
				else
				{
                			exclude = false;
                			break;
				}
        		}
			if(exclude) break;
		}
		return exclude;
	}

    	public void computeMeasures(Hashtable h) {
		double tot_reads = 0; // sum of all phy_reads
		double poll_cpuTime = 0;
		appsDD = null;
		actualDD = null;
       		try
        	{
			sp = new MsSqlDbStats(targetHost, portNo, "master", user, passwd,domain, instance, ssl, true, isNTLMv2);
			sp.setConnection();
			ArrayList topApps = sp.getTopApps();
			sp.close();
			// With no top applications, every previously seen application gets three zeros and no
			// "all" row is added; exclude patterns are not applied on this path.
			if(topApps == null || topApps.size() == 0)
			{
				for(int i = 0; i < allApps.size(); i++)
        			{
					ArrayList measuresArrayList = new ArrayList();
					measuresArrayList.add(new Double(0));
                			measuresArrayList.add(new Double(0));
                			measuresArrayList.add(new Double(0));
					addNewMeasure((String)allApps.get(i),measuresArrayList);
        			}
				return;
			}
			// apps seen in earlier polls but missing from this one
			ArrayList p_allApps = (ArrayList)allApps.clone();
			for(int i=0; i< topApps.size(); i++)
			{
				ArrayList measuresArrayList = new ArrayList(i_measureCount);

    				ArrayList appItem = (ArrayList) topApps.get(i);
    				String app = (String)appItem.get(0);
				// New names join allApps and known names are struck from p_allApps, so after the
				// loop p_allApps holds only applications that dropped out of this poll.
				if(!allApps.contains(app))
					allApps.add(app);
				else
					p_allApps.remove(app);
    				Double cpuTime = (Double)appItem.get(1);
				// A null CPU, reads or writes value drops the row. CPU still adds to the total
				// when only reads or writes are missing, and reads still add when only writes are
				// missing. Excluded applications also count toward the totals.
				if(cpuTime != null)
				{
    				  poll_cpuTime+= cpuTime.doubleValue();
	    			  Double readsV =(Double)appItem.get(2);
	    			  if(readsV != null)
				  {
      				    tot_reads =  tot_reads + readsV.doubleValue();
	      			    Double writesV =(Double)appItem.get(3);
				    if(writesV != null)
				    {
					measuresArrayList.add(cpuTime);
                			measuresArrayList.add(readsV);
                			measuresArrayList.add(writesV);
					if(!excludeInfo(app))
						addNewMeasure(app,measuresArrayList);
				    }
				  }
				}
			}
		
			int pSize = p_allApps.size();
			for(int i = 0; i < pSize; i++)
        		{
				ArrayList measuresArrayList = new ArrayList();
				measuresArrayList.add(new Double(0));
                		measuresArrayList.add(new Double(0));
                		measuresArrayList.add(new Double(0));
				if(!excludeInfo((String)p_allApps.get(i)))
					addNewMeasure((String)p_allApps.get(i),measuresArrayList);
        		}
			double cpu_waitRatio = 0;
			// Total reads per unit of CPU time: 500 reads over 200 CPU gives 2.5. With zero CPU
			// the ratio stays 0 instead of dividing by zero.
			if(poll_cpuTime > 0) cpu_waitRatio = tot_reads/poll_cpuTime;
			ArrayList measuresArrayList = new ArrayList();
                	measuresArrayList.add(new Double(poll_cpuTime));
                	measuresArrayList.add(new Double(tot_reads));
			measuresArrayList.add(new Double(cpu_waitRatio));
			// The "all" row carries total CPU, total reads and the ratio, not writes.
			addNewMeasure("all",measuresArrayList);
        	}catch(Exception ex)
        	{
			sp.close();
			sp = null;
                	// sp has been set to null above, so the detailed-diagnosis step does nothing
                	// for a failed poll.
                	logToErrorFile("Error :", new StringBuffer().append(entity).append(" computeMeasures targetHost :").append(targetHost).append(
			    " reportingName :").append(reportingName).append(" Port :").append(portNo).toString(),ex.toString());
                         ex.printStackTrace();
        	}	
    	}

	public void freeTest() {
		// Keeping this poll's details lets the next detailed-diagnosis pass report only sessions
		// whose CPU time changed.
		lastDD = appsDD;
		appsDD = null;
		actualDD = null;
		sp = null;
	}

    	public static void main(String argv[])
    	{
		// Runs a single poll with the command-line arguments.
		MsSqlAppsTest canaryObj = new MsSqlAppsTest(argv);
        	Hashtable k = new Hashtable();
		canaryObj.computeMeasures(k);
    	}
}
