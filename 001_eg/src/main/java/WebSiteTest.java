/*
 * Collects per-site web traffic measures for a web server from shared memory filled by native code
 * in the eg_reptr_site library, and adds them to result sets as rates and percentages. executeTest
 * drives each run. It finds a shared memory id through the superclass and attaches to it once per
 * id, keeping the native pointer in serverSharedId. It records which test objects use each id in
 * shmIdTestObjects. It then sends each site's transactions and patterns, built from the agent
 * topology by openConfigFile, to native code and reads back ten counters per site. stopTest and
 * resetTest drop this object from the shared bookkeeping, and only the last user of an id detaches
 * it.
 */
import com.eg.EgAgentTopoInfo;

import java.util.ArrayList;

	/**
	 * WebSite Test Object for the web adapter.
	 */
public class WebSiteTest extends WebAdapterTest  {

	/**
	 * Server names that openConfigFile joins with each monitored port as "name:port" to ask the
	 * topology for sites; when this list is empty, no sites are found.
	 */
	public ArrayList reportingNames = new ArrayList();

	/**
	 * Set when exclusive access is refused, so the next openConfigFile reloads the topology and
	 * marks the configuration modified, which makes executeTest send it again.
	 */
	public boolean reread = false;

		
	/**
	 * Column positions used with addValueToResultSet; there are ten of them, matching
	 * numOutputFields.
	 */
	private int connectionRateIndex     = 0;
	private int requestRateIndex        = 1;
	private int kbytesSentRateIndex     = 2;
	private int kbytesRecvdRateIndex    = 3;
	private int pctErrorsIndex          = 4;
	private int pctAbortsIndex          = 5;
	private int pct300sIndex        = 6;
	private int pct400sIndex        = 7;
	private int pct500sIndex        = 8;
	private int numCurrentRequestsIndex = 9;
	
/**
 * Field initializers run after the superclass constructor, so these limits are read from
 * configInfo once per object; they cap the websites, the aliases per site and the transactions per
 * site.
 */
private int MAX_NUM_CATEGORIES  = configInfo.maxCategories;
	private int MAX_NUM_WEBSITES    = configInfo.maxNumWebSites;
	private int MAX_NUM_ALIASES     = configInfo.maxAliasSites;
	
	/**
	 * Per-site alias counts, parallel to aliasSites; a count of 0 goes with a null alias row.
	 */
	private int [] aliasSiteCount = null;


		
	private String index;
	
	/**
	 * Ten counters that getResult fills for one site at a time; the same array is reused for every
	 * site.
	 */
	private double[] webSiteResult;
	private String[]  webSites;
	
	/**
	 * Per site, transaction names and their patterns, indexed alike; only the first
	 * categoryCount[i] entries of a row are set.
	 */
	private String[][] categoryName;
	private String[][] categoryInfo;
	
	private String[][] aliasSites;
	
	private int monitorPeriod;
	private  int numWebSites;
	private int[] categoryCount;


	
	private long lastModifiedTime=0L;
	private boolean debug=false;
	/**
	 * True after openConfigFile rebuilt the configuration; while it is true, the counters read in
	 * that run are not reported.
	 */
	private boolean isConfigFileModified=false;
	private EgAgentTopoInfo topo=null;
	
	// shared id bookkeeping between tests using the same shared memory
	private long sharedMemPtr= -1L;
	/**
	 * Key into serverSharedId and shmIdTestObjects: shmId as text, or "-1" when no id is held.
	 */
	private String shmString = null;
	/**
	 * Stands for this object in the per-id user lists kept in shmIdTestObjects.
	 */
	private String hashCodeString = null;
	
	ArrayList objectList=null;
	
	private String temp = null;
				
	static {
    		// Loaded when the class is initialized; the native methods below resolve against this
    		// library, and if it cannot be loaded, class initialization fails.
    		System.loadLibrary("eg_reptr_site");
  	}
	
	public native boolean detachSharedId(long sharedPtr);
    	public native long    checkShmid(int shmid, boolean fatal);
 	public native boolean sendConfigInfo(int index, String[] transaction,String[] pattern, 
                                      int patternno,int shmid, int monitorPeriod, String site,int numWebSites,
                                      String[] siteAlias, int countAlias,long sharedMemPtr);
    	public native boolean getResult(int index,double[] result,int item, int shmid, int numwebsites, long sharediidptr);
     

	
	/**
	 * main() method to create a WebSiteTest object and exercise its function
	 *  
	 */
public static void main(String[] args)
		{
			// Six runs in all, five seconds apart.
			WebSiteTest test = new WebSiteTest(args);
			test.executeTest();

			for (int i = 0; i < 5; i++)
			{
				try {
					Thread.sleep(5000);
				}
				catch (Exception e) { }
				test.executeTest();
			}
		}
		
public WebSiteTest(String[] params)
		{
			super(params);
			// At least six arguments are required, with -host first and -port third, and the
			// values after them become the host and port. -period may appear anywhere and is
			// parsed from the argument after it; a bad number is printed and leaves monitorPeriod
			// at 0.
			if ( (params.length < 6) ||(!params[0].equalsIgnoreCase("-host")) || (!params[2].equalsIgnoreCase("-port")) )
			{
				System.err.println("Usage: WebSiteTest -host <serverName> -port <portNo> -period <period> \n");
				System.exit(-1);
			}
			
			numOutputFields = 10;
			webSiteResult= new double[numOutputFields];
			targetHost = new String( params[1]);
			portNo = new String( params[3]);

			for (int i=0; i < params.length; i++) {
				if (params[i].equalsIgnoreCase("-period")) {
					try {
						monitorPeriod = Integer.parseInt(params[i+1]);
						break;
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}
		}

		hashCodeString = String.valueOf(hashCode());
        hashCodeString = hashCodeString.trim();
	}

public void stopTest() 
	{
		
		if (debug)
			System.out.println("STOPPING TEST with shmid "+shmId);
		boolean sharedIdRemove = false;
		
		// Removes this object from the users of its id; the id is released only when no users
		// remain.
		synchronized (shmIdTestObjects) {
			objectList = (ArrayList)shmIdTestObjects.get(shmString);
		
			if (objectList != null && objectList.size() > 0 && objectList.contains(hashCodeString) ) {
				int index = objectList.indexOf(hashCodeString);
				if (index != -1 )
					objectList.remove(index);
				if (objectList.size() == 0)
					sharedIdRemove = true;
			}
		}
		// shmId is cleared even when other objects still use the id, so this object looks the id
		// up again on its next run.
		shmId = -1;
		if (!sharedIdRemove)
			return;
		
		// Only the last user detaches the native pointer, and only if one was obtained.
		if (sharedMemPtr != -1L)
			detachSharedId(sharedMemPtr);
		
		synchronized (serverSharedId) {
			serverSharedId.remove(shmString);
		}
	}

public void resetTest()
	{
		// shmString must be captured before shmId is cleared, because it is the key removed from
		// both shared maps. Afterwards it becomes "-1". Only the last test object using the id
		// detaches the native pointer and drops the id, as in stopTest.
		shmString = String.valueOf(shmId);
		shmId = -1;
		synchronized (serverSharedId) {
			synchronized (shmIdTestObjects) {
				objectList = (ArrayList)shmIdTestObjects.get(shmString);
				if (objectList != null)
					objectList.remove(hashCodeString);
				if (objectList == null || objectList.size() == 0) {
					if (sharedMemPtr != -1L && serverSharedId.containsKey(shmString))
						detachSharedId(sharedMemPtr);
					serverSharedId.remove(shmString);
					shmIdTestObjects.remove(shmString);
				}
			}
		}
		
		shmString = String.valueOf(shmId);
	}


public boolean getSharedId() {
	// Success is reported only if searchFiles leaves shmId other than -1; clearing it first means
	// a search that finds nothing returns false.
	shmId = -1;
	super.searchFiles();
	shmString = String.valueOf(shmId);
	shmString = shmString.trim();
	if (shmId == -1)
		return false;
	
	return true;
} 
		
public boolean executeTest()
{

			initTest();
			
			// When the data file is gone, the id held so far is released, which sets shmId to -1
			// and sends this run down the attach path.
			if (!isFileExist()) {
				resetTest();
			}
			// First path: no id is held, so the code finds one, attaches to its shared memory,
			// sends the configuration and reads once. The counters read on this path are not added
			// to result sets.
			if (shmId == -1 ) {
				if (!getSharedId() )
				{
					System.out.println("failed to open  webadapterFile for " + reportingName + ":" + portNo);
					errorMsg = new String ("WebAdapterData file for " + reportingName + ":" + portNo + " could not be opened");
					updateAllResultSets();
					return (false);
				}

				if (shmId == -1) {
					updateAllResultSets();
					return true;
				}
				
				try {
					// Holding serverSharedId while attaching means a second object with the same
					// id finds the pointer already recorded and reuses it through getAccess
					// instead of calling checkShmid.
					synchronized (serverSharedId) {
						if (!getExclusiveAccess() ) {
							shmId = -1;
							errorMsg = "getExclusiveAccess() failed ..";
							return false;
						}

						if ( !getAccess() ) {
							// checkShmid returns -1 when the memory cannot be attached; a valid
							// pointer is stored as text under the id so other objects can reuse
							// it.
							sharedMemPtr = checkShmid(shmId,false);
							if (sharedMemPtr != -1L) {
								String ptr = String.valueOf(sharedMemPtr);
								serverSharedId.setProperty(shmString, ptr);
							}
						}
						deleteLockFile();
						if (sharedMemPtr == -1L) {
							errorMsg = new String ("Shared memory " + shmId + " not available for " + reportingName + ":" + portNo );
							shmId = -1;
							updateAllResultSets();
							return (false);
						}
					}
				} catch (RuntimeException re) {
					deleteLockFile();
					shmId = -1;
					errorMsg = new String ("JNI Exception in checkShmid() for " + reportingName + ":" + portNo );
					updateAllResultSets();
					return (false);
				}
				
				if (!openConfigFile()) {
					resetTest();
					updateAllResultSets();
					return (true);
				}
				// Without exclusive access nothing is sent; reread makes the next run reload and
				// resend the configuration.
				if (getExclusiveAccess() ) {

				try {
					if(!getAccess()) {
						deleteLockFile();
						shmId = -1;
						return false;
					}
					// Each site's transactions, patterns and aliases go to native code along with
					// its position i; any failure releases the id and ends the run.
					for (int i = 0; i < numWebSites; i++) {
						if (!sendConfigInfo(i,categoryName[i],categoryInfo[i],categoryCount[i], shmId,
									monitorPeriod,webSites[i], numWebSites, aliasSites[i],
									aliasSiteCount[i], sharedMemPtr))
						{
							System.out.println("sendConfigInfo is failed in WebSiteTest for shmId =" + shmId);
							resetTest();
							errorMsg = new String ("could not send config info for " + reportingName + ":" + portNo );
							updateAllResultSets();
							deleteLockFile();
							return (false);
						}
					}

				// The configuration is now in shared memory, so this flag no longer holds back
				// reporting.
				isConfigFileModified = false;
				} catch (RuntimeException re) {
					resetTest();
					errorMsg = new String (" Jni Return False in sendConfigInfo() for "  + reportingName + ":" + portNo );
					updateAllResultSets();
					deleteLockFile();
					return false;
				}

				try {
					if(!getAccess()) {
						deleteLockFile();
						shmId = -1;
						return false;
					}
					for (int i = 0; i < numWebSites; i++) {
						if (!getResult(i, webSiteResult,numStructures,shmId,numWebSites - 1, sharedMemPtr))
						{
							System.out.println("WebSiteTest getResult failed for  shmid = " + shmId );
							resetTest();
							errorMsg = new String ("Shared memory" + "not found for " + reportingName + ":" + portNo );
							updateAllResultSets();
							deleteLockFile();
							return (false);
						}
					}
				} catch(RuntimeException re) {
						resetTest();
						errorMsg = new String ("Jni Return False in getResult() for "  + reportingName + ":" + portNo );
						updateAllResultSets();
						deleteLockFile();
						return (false);
				} 
				deleteLockFile();
			} else
				reread = true;
			updateAllResultSets();
			return (true);
		}
		else { //shmIdAvailable
			// Later runs: the id is already held, so the configuration is resent only when
			// openConfigFile has rebuilt it.
			if (!openConfigFile()) {
				resetTest();
				updateAllResultSets();
				return (true);
			}

			if (isConfigFileModified){
				try {
					if (getExclusiveAccess() ) {
					if(!getAccess()) {
						deleteLockFile();
						shmId = -1;
						return false;
					}
					for (int i = 0; i < numWebSites; i++)
					{
						if (!sendConfigInfo(i,categoryName[i],categoryInfo[i],categoryCount[i], shmId,
										monitorPeriod,webSites[i], numWebSites, aliasSites[i],
										aliasSiteCount[i], sharedMemPtr))
						{
							System.out.println("sendConfigInfo is failed in WebSiteTest for shmId =" + shmId);
							resetTest();
							errorMsg = new String ("could not send config info for " + reportingName + ":" + portNo );
							updateAllResultSets();
							deleteLockFile();
							return (false);
						}
					}
					deleteLockFile();
					} else
						reread = true;
				} catch (RuntimeException re) {
						resetTest();
						errorMsg = new String ("Jni returns false in sendConfigInfo "  + reportingName + ":" + portNo );
						updateAllResultSets();
						deleteLockFile();
						return false;
				} 
			}

		try {

			if ( getExclusiveAccess() ) {
			if(!getAccess()) {
				deleteLockFile();
				shmId = -1;
				return false;
			}
			double pctErrors;
			double pctAborts;
			double pct300s;
			double pct400s;
			double pct500s;
			String resultID;
			for (int i = 0; i < numWebSites; i++)
			{
				if(!getResult(i, webSiteResult,numStructures,shmId,numWebSites - 1, sharedMemPtr)) {
					resetTest();
					errorMsg = new String ("Shared memory" + "not found for " + reportingName + ":" + portNo );
					updateAllResultSets();
					deleteLockFile();
					return (false);
				}

				// Right after the configuration changed, counters are still read but not reported,
				// and the final updateAllResultSets call is skipped as well.
				if (isConfigFileModified)
					continue;
				// The site name followed by the superclass separators is the result key for this
				// site.
				resultID = webSites[i]+ siteAndInfoSeparator + "" + infoFieldSeparator;
					
				// Percentages are taken over the request count in webSiteResult[1]: errors from
				// [3], aborts from [2], and 3xx, 4xx and 5xx from [7], [8] and [9]. For 200
				// requests and 10 errors, pctErrors is 10 * 100 / 200 = 5. With no requests, all
				// of them are 0 instead of dividing by zero.
				if (webSiteResult[1] != 0) {
					pctErrors = ((webSiteResult[3] * 100) / webSiteResult[1]);
					pctAborts = ((webSiteResult[2] * 100) / webSiteResult[1]);
					pct300s = ((webSiteResult[7] * 100) / webSiteResult[1]);
					pct400s = ((webSiteResult[8] * 100) / webSiteResult[1]);
					pct500s = ((webSiteResult[9] * 100) / webSiteResult[1]);
				}else{
					pctErrors = 0.0;
					pctAborts = 0.0;
					pct300s = 0.0;
					pct400s = 0.0;
					pct500s = 0.0;
				}


				// Rates divide counters by timeSinceLastTest: connections from [0] and requests
				// from [1], and bytes sent [4] and received [5] further divided by 1024, so 20480
				// bytes over 10 gives 2.0. A negative rate is reported as -5, and without a
				// positive interval all four rates are -1.
				if (timeSinceLastTest > 0)
				{
					double rate = webSiteResult[0] / timeSinceLastTest;
					if (rate < 0)
						rate = -5;
					addValueToResultSet(resultID, connectionRateIndex, rate);

					rate = webSiteResult[1] / timeSinceLastTest;
					if (rate < 0)
						rate = -5;
					addValueToResultSet(resultID, requestRateIndex, rate);

					rate = webSiteResult[4] / (1024 * timeSinceLastTest);
					if (rate < 0)
						rate = -5;
					addValueToResultSet(resultID, kbytesSentRateIndex, rate);

					rate = webSiteResult[5] / (1024 * timeSinceLastTest);
					if (rate < 0)
						rate = -5;
					addValueToResultSet(resultID, kbytesRecvdRateIndex, rate);

				}
				else
				{
					addValueToResultSet(resultID, connectionRateIndex, -1.0);
					addValueToResultSet(resultID, requestRateIndex, -1.0);
					addValueToResultSet(resultID, kbytesSentRateIndex, -1.0);
					addValueToResultSet(resultID, kbytesRecvdRateIndex, -1.0);
				}

				// Percentages are capped at 100; the current request count is always reported as
				// -5.
				addValueToResultSet(resultID, pctAbortsIndex, pctAborts > 100 ? 100 : pctAborts );
				addValueToResultSet(resultID, pctErrorsIndex, pctErrors > 100 ? 100 : pctErrors );
				addValueToResultSet(resultID, numCurrentRequestsIndex, -5.0);
				addValueToResultSet(resultID, pct300sIndex, pct300s > 100 ? 100 : pct300s );
				addValueToResultSet(resultID, pct400sIndex, pct400s > 100 ? 100 : pct400s );
				addValueToResultSet(resultID, pct500sIndex, pct500s > 100 ? 100 : pct500s );

			}
			deleteLockFile();
			}
		}
		catch(RuntimeException re) 
		{
			resetTest();
			deleteLockFile();
			updateAllResultSets();
			errorMsg = new String ("JNI Exception Error" + "in getResult() for " + reportingName + ":" + portNo );
			return (false);
		}
		if (!isConfigFileModified)
			updateAllResultSets();
	}
	return (true);
}
/**
 * Succeeds only when a pointer is already recorded for the id. It then loads that pointer into
 * sharedMemPtr and adds this object once to the id's user list, creating the list if needed.
 * Otherwise it returns false and leaves sharedMemPtr unchanged.
 */
boolean getAccess()
	{
		if (serverSharedId.containsKey(shmString) ) {
			temp = serverSharedId.getProperty(shmString);
			sharedMemPtr = Long.parseLong(temp);
			synchronized (shmIdTestObjects) {
				if (shmIdTestObjects.containsKey(shmString)) {
					objectList = (ArrayList)shmIdTestObjects.get(shmString);
					if (objectList != null && !objectList.contains(hashCodeString) ){
						objectList.add(hashCodeString);
					}
				}else{
					objectList = new ArrayList();
					objectList.add(hashCodeString);
					shmIdTestObjects.put(shmString,objectList);
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
/**
 * Prints the ten counters of the site at position i, and only when debug is set.
 */
void printResult(int i) {
	if (debug) {
		System.out.println("Print Result from java for site="+webSites[i]);
		for (int m=0;m<10;m++) {
			System.out.print(webSiteResult[m] + "\t");
		}
		System.out.println();
	}
	return;
}

/**
 * Copies every element of x into the same position of y; y must be at least as long as x, which
 * openConfigFile ensures by capping lists at MAX_NUM_CATEGORIES.
 */
void printandcopy(String[] x,String[] y) {
	for (int i=0;i<x.length;i++) {
		y[i] = x[i];
	}
	return;
}
/**    reads the web site configuration from the agent topology
*/
public boolean openConfigFile()
{

	    // Reloads when a reload was requested, on the first call, or when the topology reports an
	    // update; otherwise it only clears isConfigFileModified.
	    if (reread || topo==null || topo.checkForUpdate()) {
		reread=false;
		if (topo==null) topo=new EgAgentTopoInfo("agent");

		isConfigFileModified = true;
		lastModifiedTime = topo.lastModified();

		ArrayList portsToMonitor = new ArrayList();

		// srvrAddress and srvrPorts are parallel arrays. Ports of entries matching "*", this
		// host's address or "_default_" are collected without duplicates; if none match, the
		// test's own port is used.
		for (int i=0;i < srvrAddress.length; i++)
		{
			if (srvrAddress[i] != null && (srvrAddress[i].equals("*") ||  srvrAddress[i].equals(hostIpAddress) || srvrAddress[i].equals("_default_")))
			{
				int j=0;
				while ((j < portsToMonitor.size())
					&& (!((String)portsToMonitor.get(j)).equals(srvrPorts[i])))
						j++;
				if (j == portsToMonitor.size())
  				portsToMonitor.add(srvrPorts[i]);
			}
		}
		if (portsToMonitor.size() == 0)
		{
			portsToMonitor.add(portNo);
		}

		ArrayList webSites = new ArrayList();

		// Sites come from every reporting name paired with every port, kept in first-seen order
		// without duplicates.
		for (int i=0; i< portsToMonitor.size(); i++)
		{
			for(int m=0;m<reportingNames.size();m++) {
				String server=(String)reportingNames.get(m);
				String[] sites = topo.getWebSitesForServer(server+":"+(String)portsToMonitor.get(i));
				if (sites == null || sites.length == 0)
					continue;
				for (int k = 0; k < sites.length; k++) {
					int j = 0;
					while ((j < webSites.size())
						&& (!sites[k].equals(((String)webSites.get(j)))))
							j++;
					if (j == webSites.size())
		    				webSites.add(sites[k]);
				}
			}
		}
		// With no sites, the previous site arrays and numWebSites are kept, while
		// isConfigFileModified stays true.
		if ( webSites.size() == 0) {
			if (debug)
					System.out.println("WebSiteTest:  No WebSites to Monitor for " + reportingName + ":" + portNo );
					return (true);
		}
		this.webSites = new String[webSites.size()];
		for(int i=0;i<webSites.size();i++){
			this.webSites[i] = (String)webSites.get(i);
		}
		numWebSites = this.webSites.length;
		// Sites beyond the limit stay in this.webSites but are neither sent nor read, because
		// numWebSites is capped; errorMsg records the overflow.
		if (numWebSites > MAX_NUM_WEBSITES)
		{
			errorMsg = new String ("Number of websites exceed the" + "configInfo.maxNumWebSites " + MAX_NUM_WEBSITES + " for " + reportingName + ":" + portNo);
			numWebSites = MAX_NUM_WEBSITES;
		}

		// Alias lists are cut to MAX_NUM_ALIASES, and each kept alias is printed.
		this.aliasSites = new String[numWebSites][MAX_NUM_ALIASES];
		this.aliasSiteCount = new int[numWebSites];

		for (int i = 0; i < numWebSites; i++)
		{
			String[] siteAlias = topo.getSiteAlias(this.webSites[i]);
			if((siteAlias == null) || (siteAlias.length == 0)) {
					aliasSiteCount[i] = 0;
					aliasSites[i] = null;
			}
			else {
				int len=siteAlias.length;
				if(len>MAX_NUM_ALIASES) len=MAX_NUM_ALIASES;
				for(int j=0;j<len;j++) {
						aliasSites[i][j]=siteAlias[j];
	          System.out.println("Site Alias ="+aliasSites[i][j]);
				}
				aliasSiteCount[i]=len;
			}
		}

		this.categoryCount = new int[numWebSites];
		this.categoryName = new String[numWebSites][MAX_NUM_CATEGORIES];
		this.categoryInfo = new String[numWebSites][MAX_NUM_CATEGORIES];

		for (int i = 0; i < numWebSites; i++)
		{
			String[] list = topo.getTransactionsForWebSite(this.webSites[i]);
			if (list == null || list.length == 0) {
					this.categoryCount[i] = 0;
			}
			else {
				// Transactions beyond MAX_NUM_CATEGORIES are ignored so they fit categoryName.
				if (list.length > MAX_NUM_CATEGORIES) {
					String[] capped = new String[MAX_NUM_CATEGORIES];
					System.arraycopy(list, 0, capped, 0, MAX_NUM_CATEGORIES);
					list = capped;
				}
				this.categoryCount[i]= list.length;
				printandcopy(list, this.categoryName[i]);
			}
		}

		// Each kept transaction gets its pattern from the topology, so categoryInfo[i][j] belongs
		// to categoryName[i][j].
		for (int i=0; i < numWebSites; i++) {
			for(int j=0; j< categoryCount[i]; j++) {
					categoryInfo[i][j] = topo.getPatternForTransaction(this.webSites[i], categoryName[i][j]);
			}
		}

	    }
	    else {
		isConfigFileModified = false;
	    }
	    return (true);
	}
}
