/*
 * Periodically posts measurement lines from the agent's data directory to a manager over HTTP,
 * removes the sent lines from their files, and acts on the manager's reply by downloading changed
 * configuration files and waking other agent threads. The constructor loads the list of uploadable
 * test names, picks a cluster manager when clustering is on, and starts the thread. The run loop
 * computes a sleep period, calls uploadToMgr and then asks needToSleep whether more data is
 * waiting. uploadToMgr gathers lines in batches and hands each batch to upload, which sends it
 * through uploadData and then either removes the sent lines or caps the files in size. Reads and
 * rewrites of a data file here are done while holding the Vector stored for its name in
 * EgTester.dataFileSync, and reply lines of the form name=time are compared with times held by the
 * parent agent so that getHttpFileFromMgr fetches only files whose times differ.
 */
import com.eg.EgManagerInfo;
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import compat.misc.BASE64Encoder;

public class EgMgrUpload extends Thread
{
    /**
     * Static time of the last POST that returned code 200 with a non-empty reply; it is set in
     * uploadData.
     */
    public static long lastSuccessfulUploadTime = System.currentTimeMillis();
    public static long lastUploadAttemptTime = System.currentTimeMillis();
    public static String entity = new String("EgMgrUpload");
    /**
     * Set in uploadData to the milliseconds taken from starting the request to the end of waiting
     * for the reply, a duration rather than a clock time; it stays -5 until the first such
     * request.
     */
    public static long lastUpdateTime =-5;
    /**
     * Built once in the constructor from the install URL prefix, the manager address, the port and
     * the manager path; uploadData builds its own URL on each call.
     */
    public static String urlString = "";
    /**
     * findSleepPeriod divides the smallest test measure period by this value; the constructor
     * replaces the default of 6 with the tester's upload setting.
     */
    private long divisor = 6;
    /**
     * Lines per POST after a success; run refreshes it from the parent on every pass, while
     * minBurst is the batch size used after a failed POST.
     */
    private static int maxBurst = 25;
    private static int minBurst = 2;
    EgMainAgent parent;
    public static long managerDownloadTime = 0l;
    /**
     * Static wait between passes, chosen in run from findSleepPeriod or minSleep and set to
     * managerDownCheckTime after a failed upload, which also makes findSleepPeriod recompute
     * instead of reusing it.
     */
    public static long sleepPeriod = 100*1000;
    public static long managerDownCheckTime = EgConfigInfo.msecPerMin;
    public long lastUpdated = System.currentTimeMillis();
    /**
     * minSleep is the floor for every wait and is replaced by the configured upload period, itself
     * raised to at least 6000 ms; maxSleep caps the period from findSleepPeriod at ten minutes.
     */
    public long minSleep = 1000*10;
    public long maxSleep = EgConfigInfo.msecPerMin*10;
    /**
     * getNextPeriod spreads each wait over plus or minus this fraction of the base period.
     */
    private static double randomizeFactor = 00.10;
    private static double onePlus = 1+randomizeFactor;
    private static double oneMinus = 1-randomizeFactor;
    private String mgrIp = "";
    private String threshFile = "";
    private String port = "";
    /**
     * Highest number of lines a data file may keep; copied from the parent in the constructor and
     * on every pass of run.
     */
    private static long maxLineCount = 3000;
    private long lastCheckTime = 0l;
    /**
     * Copy of the parent's test-to-period table as last seen, so findSleepPeriod can reuse
     * sleepPeriod while the table is unchanged.
     */
    private Hashtable measureTimes = new Hashtable();
    public static boolean isRun = false;
    /**
     * Outcome of the most recent POST; a false value makes uploadToMgr start with minBurst and
     * keeps run from skipping a sleep unless the current pass returned true.
     */
    public boolean lastSuccess = true;
    /**
     * Milliseconds between rereads of the thresholds file in needToSleep; it starts at 45 s and
     * becomes 150 s once a reread yields a non-null test list.
     */
    private long threshTimeOut = 45000;
    public boolean isFirstTime = true;
    /**
     * Cluster helper and the manager currently posted to; set in the constructor when clustering
     * is supported and replaced after upload failures.
     */
    public static AgentClusterHelper agentClusterHelper = null;
    public static EgManagerInfo managerToReport = null;
    /**
     * Number of connection failures inside the current five-minute window and the window's start
     * time, used by uploadData when clustering and computeStateForOldData are both on; a start
     * time of 0 means no window is open.
     */
    public static int noOfErrorsIn5Mins = 0;
    public static long timeSinceLastError = 0;
    /**
     * Read from eg_managers.ini at the start of run, and false if that read fails.
     */
    public static boolean computeStateForOldData = false;
    /**
     * Names of data files that may be uploaded, taken from the thresholds file; files named
     * otherwise are skipped by uploadToMgr and needToSleep, and EgDummyTest is added after every
     * load.
     */
    private List validTests = new ArrayList();
    private com.eg.EgConfigInfo myconfigInfo;
    private com.eg.EgThresholdInfo threshInfo;


	/**
	 * Per data-file name, the time its lines were last read for upload, or the time it was first
	 * seen with a _DD companion; compared with EgMainAgent.measureTimeOutForDD to hold such files
	 * back.
	 */
	private Hashtable lastUploadTime = new Hashtable();
	long lastThreshTime = 0l;

	/**
	 * When blockUserTests is set, lines whose test name is in userTests are dropped from each
	 * batch before sending; both are rebuilt from eg_autoupgrade.ini on every pass of run.
	 */
	private ArrayList userTests = new ArrayList();
	private boolean blockUserTests = false;


    IniFile upgradeIni = null;
    /**
     * Old-data settings from the OLD_DATA section of eg_tests.ini: blockOldData turns on the age
     * check in uploadData, logData writes dropped lines to a log, and lookBackDateVal is the age
     * in whole days that is still sent.
     */
    String skipOldData = "";
    String logOldData = "";
    boolean blockOldData = false;
    boolean logData = false;
    String lookBackDate = "0";
    int lookBackDateVal = 0;
    /**
     * Parses the sixth tab-separated value of a data line in checkForOldData.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
    EgDateInfo dateInfo = new EgDateInfo();
    /**
     * Milliseconds per day, the divisor that turns an age into whole days.
     */
    long perDay =  (24*3600*1000);
    /**
     * Once oldData.log reports more than this many bytes (30 MB), the next write replaces it
     * instead of appending.
     */
    int fileMaxSize = 30*1024*1024;

    /**
     * Sets up the thread from the parent's configuration and starts it; start() is the last step
     * so that run sees every field already assigned.
     */
    public EgMgrUpload(EgMainAgent parent)
    {
    	this.myconfigInfo = parent.configInfo;
    	this.threshFile=EgInstallInfo.getInstallDir() 	+ "/agent/config/eg_thresholds.ini";
    	// When the thresholds file is missing or lists no tests, only EgDummyTest stays
    	// uploadable.
    	if(new File(this.threshFile).exists()){
    		if(threshInfo==null)
    			threshInfo = new EgThresholdInfo("agent");
			String[] testsArray = threshInfo.getAllTests();
			if(testsArray==null)
				this.validTests = new ArrayList();
			else
				this.validTests = new ArrayList(Arrays.asList(testsArray));
    	}
    	else
    		this.validTests = new ArrayList();
    	
		if(!this.validTests.contains("EgDummyTest"))
			this.validTests.add("EgDummyTest");
		// Marks the list as fresh so needToSleep waits threshTimeOut before reading the thresholds
		// file again.
		this.lastThreshTime = System.currentTimeMillis();
		
        urlString = new String(EgInstallInfo.urlPrefix+"//"+EgMainAgent.mgrIp+":"+EgMainAgent.port+myconfigInfo.egMgrUrl+"com.eg.upload");
        EgTesterInfo ti = new EgTesterInfo("agent");
        minSleep = ti.getDataUploadPeriod();
        if(minSleep<6000)
            minSleep = 6000;
        divisor = ti.getMgrUploadSetting();
		maxLineCount = parent.maxLineCount;
        mgrIp = parent.mgrIp;
        port = parent.port;
        Object ob = null;
        this.parent = parent;
        // With clustering the helper is asked for a manager first without and then with the parent
        // agent; the result may still be null, which uploadData checks before sending.
        if(EgInstallInfo.isClusterSupported)
        {

			agentClusterHelper = AgentClusterHelper.getInstance();
			this.managerToReport = agentClusterHelper.getManagerToUpload();
			if(this.managerToReport == null)
				this.managerToReport = agentClusterHelper.getManagerToUpload(parent);
        }
        start();
    }

    /**
     * Prints the names found in the data directory to standard output.
     */
    private void printFiles2()
    {
        ArrayList fileList = new ArrayList();
        String dataDir = this.myconfigInfo.egAgentDataDir;
        File df = new File(dataDir);
        String[] names = df.list();
        if((names!=null)&&(names.length>0))
        {
            for(int i=0; i<names.length; i++)
            {
                fileList.add(names[i]);
            }
        }

        System.out.println("Files are "+fileList);
    }


    /**
     * Returns false when run should start another pass at once because data is ready to send, and
     * true when it should wait. It first reloads the valid test list once threshTimeOut has
     * passed, then lists non-empty valid data files and non-empty _DD files. With no data it
     * returns true, and with data but no _DD files it returns false. Otherwise it returns false as
     * soon as one data file has no _DD companion, the _DD feature is off, or its hold time has run
     * out; only when every data file is still held does it return true.
     */
    private boolean needToSleep()
	{
		if((System.currentTimeMillis()-this.lastThreshTime)>this.threshTimeOut)
		{
			if(new File(this.threshFile).exists())
			{
				if(threshInfo==null)
					threshInfo = new EgThresholdInfo("agent");
				String[] testsArray = threshInfo.getAllTests();
				if(testsArray==null)
					this.validTests = new ArrayList();
				else
				{
					this.validTests = new ArrayList(Arrays.asList(testsArray));
					this.threshTimeOut = 150000;
				}
			}
			else
				this.validTests = new ArrayList();
			if(!this.validTests.contains("EgDummyTest"))
				this.validTests.add("EgDummyTest");
			this.lastThreshTime = System.currentTimeMillis();
		}
		String dataDir = this.myconfigInfo.egAgentDataDir;
		File df = new File(dataDir);
        String[] names = df.list();
		ArrayList ddFile = new ArrayList();
		ArrayList datFile = new ArrayList();
        if((names!=null)&&(names.length>0))
        {
            for(int i=0; i<names.length; i++)
            {
				String s = names[i];
				// Names ending in _tmp, the suffix performActualRemove uses for its scratch copy,
				// are skipped.
				if(s.endsWith("_tmp"))
					continue;
                else if(s.endsWith("_DD"))
				{
					File ff = new File(dataDir+"/"+s);
					boolean exists = ff.exists();
					long len = ff.length();
					if(exists&&(len>0))
						ddFile.add(s);
				}
				else
				{
					File ff = new File(dataDir+"/"+s);
					boolean exists = ff.exists();
					long len = ff.length();
					// A data file counts only if its name is a valid test and it is non-empty.
					if(this.validTests.contains(s))
					{
						if(exists&&(len>0))
						{
							datFile.add(s);
						}
					}
				}

            }

        }
		int dataSz = datFile.size();
		int ddSz = ddFile.size();
		if(dataSz<=0)
			return true;

		if((dataSz>0)&&(ddSz==0))
			return false;

		for(int i=0; i<dataSz; i++)
		{
			String s = (String)datFile.get(i);
			String s2 = s + "_DD";
			if((!EgMainAgent.isDDB4Measure)||(!ddFile.contains(s2)))
				return false;
			// Example: a file first seen with a _DD companion at time T gets T stored here, and it
			// keeps this loop from returning false until T plus measureTimeOutForDD.
			Long lastUploadT = (Long)this.lastUploadTime.get(s);
			long outT = System.currentTimeMillis();
			if(lastUploadT!=null)
				outT  = lastUploadT.longValue();
			else
				this.lastUploadTime.put(s,new Long(outT));
			if((System.currentTimeMillis()-outT)>=EgMainAgent.measureTimeOutForDD)
				return false;
		}
		return true;
	}

    /**
     * Derives the upload interval from the smallest measure period in the parent's per-test table
     * divided by divisor, capped at maxSleep and raised to 1 if it comes out as 0. A missing or
     * empty table gives two minutes, and a table with no non-null period gives -1, which makes run
     * skip uploading that pass. For example, periods 300000 and 60000 with divisor 6 give 10000.
     */
    private long findSleepPeriod()
    {
        Hashtable measurePer = parent.measurePeriodForTest;
        if((measurePer==null)||(measurePer.size()==0))
            return 2*EgConfigInfo.msecPerMin;

        // While the table equals the last copy the stored sleepPeriod is reused, except after a
        // failure has set it to managerDownCheckTime.
        if(measurePer.equals(this.measureTimes)&&(sleepPeriod!=managerDownCheckTime))
            return sleepPeriod;
        // A clone is kept so later changes to the parent's table show up as differences on the
        // next call.
        this.measureTimes = (Hashtable)measurePer.clone();
        Enumeration nums = measurePer.keys();
        long minPeriod = -1;
        while(nums.hasMoreElements())
        {
            String testName = (String)nums.nextElement();
            Integer ii = (Integer)measurePer.get(testName);
            if(ii==null)
                continue;
            long period = ii.intValue();
            if(minPeriod<0)
            {
                minPeriod = period;
            }
            else
            {
                if(minPeriod>period)
                    minPeriod = period;
            }
        }
        if(minPeriod<0)
            return -1;
        long thisSleepPeriod = minPeriod/divisor;
        if(thisSleepPeriod>maxSleep)
            thisSleepPeriod = maxSleep;

        if(thisSleepPeriod==0)
            thisSleepPeriod=1;
            // isRun is set for every computed period; only the assignment above depends on the
            // zero check.
            isRun = true;
        return thisSleepPeriod;
    }

    /**
     * Returns its argument unchanged.
     */
    public long getRandomPeriod(long res)
    {
	return res;
    }
    
    /**
     * Picks a value between 0.9 and 1.1 times res by moving up from the low end by getRandom()
     * times the width; for res 60000 and getRandom() of 0.25 this gives 54000 plus 3000, that is
     * 57000.
     */
    public long getNextPeriod(long res)
    {
		 double aa = res*onePlus;
		 double aaMinus = res*oneMinus;
		 return (long)(aaMinus+EgMainAgent.getRandom()*(aa-aaMinus));
    }

    private void printFiles()
    {
        String dataDir = this.myconfigInfo.egAgentDataDir;
        File df = new File(dataDir);
        String[] names = df.list();
        int sz = 0;
        if((names!=null)&&(names.length>0))
        {
            for(int i=0; i<names.length; i++)
            {
				if(names[i].endsWith("_tmp"))
					continue;
				if(names[i].endsWith("_DD"))
					continue;
				File ff = new File(dataDir+"/"+names[i]);
            }
        }
    }

    /**
     * Runs without end: loads old-data settings once, waits a random start delay, then on each
     * pass reloads user-test blocking, uploads, adjusts the wait after success or failure, and
     * sleeps unless needToSleep reports waiting data.
     */
    public void run()
    {
        /* Read from eg_managers.ini whether the state is computed for old data,
         * and from eg_tests.ini how old data is to be handled.
         */
         try
         {
             IniFile aCompIni = new IniFile(EgConfigInfo.egAgentConfigDir+ "eg_managers.ini");
             // new Boolean(String) is true only for the text true in any case, so a missing value
             // gives false.
             computeStateForOldData = new Boolean(aCompIni.getValue("MANAGER_SETTINGS","computeStateForOldData"));

             IniFile aTestsINI = new IniFile(EgConfigInfo.egAgentConfigDir+ "eg_tests.ini");

             skipOldData = aTestsINI.getValue("OLD_DATA", "SkipOldData");
             skipOldData = skipOldData == null ? "" : skipOldData;
             logOldData = aTestsINI.getValue("OLD_DATA", "LogOldData");
             logOldData = logOldData == null ? "" : logOldData;
             lookBackDate = aTestsINI.getValue("OLD_DATA", "LookBack_Period_DiscardData");
             // A missing or blank look-back value becomes "0", and a value that is not an integer
             // also ends as 0 below.
             lookBackDate = lookBackDate != null && lookBackDate.trim().length() != 0 ? lookBackDate : "0";
             String dtTime = null;

             try {
                 lookBackDateVal = Integer.parseInt(lookBackDate);
             }
             catch(Exception e) {
                 lookBackDateVal = 0;
             }
             // yes or true in any case turns the setting on; any other text leaves it off.
             if(skipOldData != null && (skipOldData.equalsIgnoreCase("yes") || skipOldData.equalsIgnoreCase("true")) ) {
                 blockOldData = true;
             }

             if(logOldData != null && (logOldData.equalsIgnoreCase("yes") || logOldData.equalsIgnoreCase("true")) ) {
                 logData = true;
             }
         }
         catch(Exception exp)
         {
             // If either ini file cannot be read, values already read are kept and only
             // computeStateForOldData is reset.
             computeStateForOldData = false;
         }

        long failCount=0;
         this.lastUpdated = System.currentTimeMillis();
         try
         {
            // Before the first pass the thread waits getRandom() times 30 seconds.
            Thread.sleep((long)(EgMainAgent.getRandom()*30*1000));
         }  catch(Exception efe){}
		 long thisSleepPeriod = -1;
         while(true)
		 {
            // Reread on every pass so changes to user-test blocking take effect without restarting
            // the thread.
            upgradeIni = new IniFile(EgConfigInfo.egAgentConfigDir+ "eg_autoupgrade.ini");
            String userTestStat = upgradeIni.getValue("MANAGER_COMMUNICATION", "user_tests_upload");
			// Cleared each pass; only a decrypted value of no turns blocking on, and then
			// userTests is rebuilt from the decrypted variable names of the User_Tests section.
			this.blockUserTests = false;
			if(userTestStat!=null){
				userTestStat = EgCrypt.olddecrypt(userTestStat);
				if(userTestStat.equalsIgnoreCase("no")){
					this.blockUserTests =true;
					this.userTests = new ArrayList();
					String[] uTests = upgradeIni.getVariables("User_Tests");
					if(uTests!=null){
						for(int i=0; i<uTests.length; i++)
							this.userTests.add(EgCrypt.olddecrypt(uTests[i]));
					}
				}
			}
            // If an exception skips the code below, the pass still ends with a one-minute sleep.
            long thisSleep = EgConfigInfo.msecPerMin;
            try
            {
                 thisSleepPeriod = findSleepPeriod();

                boolean success = true;
                maxLineCount = this.parent.maxLineCount;
                maxBurst = (int)this.parent.agentMaxBurst;
                // A negative period means no test has a period, so nothing is uploaded and success
                // stays true.
                if(thisSleepPeriod>=0)
                {
                    if(thisSleepPeriod>minSleep)
                        sleepPeriod = thisSleepPeriod;
                    else
                        sleepPeriod = minSleep;
					try
					{
                    	// An exception thrown by uploadToMgr is printed and the pass counts as
                    	// successful, since success keeps its true value.
                    	success = uploadToMgr();
					}
					catch(Exception efe)
					{
						System.out.println("Exception while uploading to manager .."+efe);
						efe.printStackTrace();
					}
                }

                this.lastUpdated = System.currentTimeMillis();
                // After a failure the next wait is managerDownCheckTime and failCount grows by
                // that amount, so with clustering the manager switch below is first tried on the
                // sixth failure in a row; failCount is not reset after a switch, so each later
                // failure tries again until an upload succeeds.
                if(!success)
                {
                    this.sleepPeriod = managerDownCheckTime;
					failCount = failCount+managerDownCheckTime;
					if(EgInstallInfo.isClusterSupported && (failCount >= ( 6 * managerDownCheckTime )))
				    {
				        try
						{
							if(this.agentClusterHelper != null)
							{
								this.managerToReport = agentClusterHelper.getManagerToUpload(this.parent);
								if(this.managerToReport == null)
								{
									// When the helper has no manager to upload to, the manager
									// list is downloaded first and reloaded only if the download
									// succeeded; in both branches the helper then switches and
									// supplies the new manager.
									boolean downloadedManagers = getHttpFileFromMgr
														(myconfigInfo.getManagerIniFile(parent.remote),
														myconfigInfo.getManagerIniFile(parent.local), false);
                                                                if(downloadedManagers) {
                                                                    EgManagersIniForAgent.getInstance().reloadManagersIni();
                                                                }
													agentClusterHelper.switchManager();
													this.managerToReport = agentClusterHelper.getNewManagerToReport();
								}
								else
								{

									agentClusterHelper.switchManager();
									this.managerToReport = agentClusterHelper.getNewManagerToReport();
								}
							}
							else {
								// Without a helper yet, it is fetched from AgentClusterHelper and
								// the same steps follow.
								agentClusterHelper = AgentClusterHelper.getInstance();
								this.managerToReport = agentClusterHelper.getManagerToUpload(this.parent);
								if(this.managerToReport == null)
								{
									boolean downloadedManagers = getHttpFileFromMgr
														(myconfigInfo.getManagerIniFile(parent.remote),
														myconfigInfo.getManagerIniFile(parent.local), false);
                                                                if(downloadedManagers) {
                                                                    EgManagersIniForAgent.getInstance().reloadManagersIni();
                                                                }
                                                	agentClusterHelper.switchManager();
													this.managerToReport = agentClusterHelper.getNewManagerToReport();
								}
								else
								{									
									agentClusterHelper.switchManager();
									this.managerToReport = agentClusterHelper.getNewManagerToReport();
								}
							}
						}
						catch(Exception efe)
						{
							System.out.println("Exception while getting new manager "+efe);
							efe.printStackTrace();
						}
					}
                }
                else
                {
                    // A success clears the failure count, and a negative sleepPeriod is replaced
                    // by minSleep.
                    failCount = 0;
                    if(this.sleepPeriod<0)
                        this.sleepPeriod = minSleep;
                }
				// needToSleep runs on every pass because it also reloads the valid test list.
				boolean needSleep = needToSleep();
                // The sleep is skipped when data is waiting and either this pass or the last POST
                // succeeded, so the thread sleeps when nothing is waiting or when both have
                // failed.
                if(success&&(!needSleep))
                    continue;
				if(lastSuccess&&(!needSleep))
                    continue;

                // The wait is randomized around sleepPeriod and kept at or above minSleep.
                thisSleep =getNextPeriod(this.sleepPeriod);
                if(thisSleep<minSleep)
                    thisSleep = minSleep;
            }
            catch(Exception efe)
            {
                // Any other exception is printed and logged as a warning, and the pass ends with
                // the sleep already chosen.
                efe.printStackTrace();
                System.out.println("## MgrUpload exception "+efe.toString());
                this.parent.logToErrorFile("Warn",entity,"EgMgrUpload failed with "+efe.toString());
            }

			sleepFor(thisSleep);
        }
    }

    /**
     * Sleeps for thisSleep milliseconds in pieces of at most EgAgentCommon.maxSleep; an interrupt
     * only ends the current piece, so the total wait is not shortened.
     */
    private void sleepFor(long thisSleep)
    {
		long startTime = System.currentTimeMillis();
		long rSleep = thisSleep;
		while(rSleep>0)
		{
			long tempSleep = rSleep;
			if(tempSleep>EgAgentCommon.maxSleep)
				tempSleep = EgAgentCommon.maxSleep;
			try
			{
				Thread.sleep(tempSleep);
			}
			catch(InterruptedException ie){}
			// a sleep may end early, so the remaining time is recomputed
			rSleep = thisSleep - (System.currentTimeMillis()-startTime);
		}
    }

    /**
     * Gathers lines from valid data files into batches of rSz lines, sends each full batch through
     * upload and then sends the remainder. The result is true when the directory is empty, when
     * nothing was posted, or when at least one POST in this call succeeded, and false only when
     * posts were made and all failed. Files held by a pending _DD companion are only trimmed, and
     * empty data files are deleted.
     */
    private boolean uploadToMgr()
    {
        boolean needImmediateUpload = false;
        boolean uploadAll = false;
        String dataDir = this.myconfigInfo.egAgentDataDir;
        File df = new File(dataDir);
        String[] names = df.list();
        if((names==null)||(names.length==0))
            return true;
        ArrayList resultLines = new ArrayList();
        ArrayList filesNeedToUpdate = new ArrayList();
        Hashtable nums = new Hashtable();
        Hashtable fileHosts = new Hashtable();
        boolean success = true;
        if(names.length==0)
            uploadAll = true;
        boolean processed = false;
        // Batch size is maxBurst normally and minBurst when the previous POST failed.
        int rSz = maxBurst;
        if(!this.lastSuccess)
            rSz = this.minBurst;
        int failCount = 0;
        ArrayList actualFiles = new ArrayList();
        ArrayList ddFile = new ArrayList();
        if(!dataDir.endsWith("/"))
            dataDir = dataDir+"/";
		// Any name that is neither _tmp nor _DD sets processed, even if it is not a valid test.
		for(int i=0; i<names.length; i++)
		{
			String s = names[i];
			if(s.endsWith("_tmp"))
				continue;
			else if(s.endsWith("_DD"))
			{
				String s2 = dataDir+s;
				File ff = new File(s2);
				if(ff.exists()&&(ff.length()>0))
				{
					ddFile.add(s);
				}
			}
			else
			{
				processed = true;
				if(validTests.contains(s))
					actualFiles.add(s);
			}
		}
        boolean doUpload = false;
        for(int i=0; i<actualFiles.size(); i++)
        {
            String s = (String)actualFiles.get(i);
			// One Vector per data file name serves as that file's lock; it is created under the
			// map's own lock with a second lookup so two threads cannot install different locks
			// for the same name.
			Vector lockObject = (Vector)EgTester.dataFileSync.get(s);
			if(lockObject==null){
				synchronized(EgTester.dataFileSync){
					lockObject = (Vector)EgTester.dataFileSync.get(s);
					if(lockObject==null){
						lockObject = new Vector();
						EgTester.dataFileSync.put(s,lockObject);
					}
				}
			}
			String fName = dataDir+s;
			File ff = new File(fName);
			// The length is checked again while holding the file lock, so a file written to after
			// the first check is kept.
			if(ff.exists()){
				if(ff.length()==0&&lockObject!=null){
					synchronized(lockObject){
						if(ff.exists()&&ff.length()==0){
							removeFile(ff);
							continue;
						}
					}
				}
			}
            String s2 = s + "_DD";

            // The hold time starts when the file is first seen with its companion, since a missing
            // entry is filled with the current time.
            if((EgMainAgent.isDDB4Measure)&&(ddFile.contains(s2)))
            {
                Long lastUploadT = (Long)lastUploadTime.get(s);
                long outT = System.currentTimeMillis();
                if(lastUploadT!=null)
                    outT  = lastUploadT.longValue();
                else
                    lastUploadTime.put(s,new Long(outT));
				// data with a pending _DD file is held back until the time-out; meanwhile it is only trimmed
				if((System.currentTimeMillis()-outT)<EgMainAgent.measureTimeOutForDD)
				{
					// Example: 3500 lines with maxLineCount 3000 removes the first 500 non-blank
					// lines.
					int lineCount = getLineCount(dataDir+s);
					if(lineCount>maxLineCount&&lockObject!=null){
						synchronized(lockObject){
							removeLinesFromFile(dataDir+s,lineCount-maxLineCount);
						}
					}
					continue;
				}
            }
            // getLines returns null for a missing file, a read error or a file still held by its
            // companion; null becomes an empty list, so the file is recorded with a count of 0 and
            // afterwards is only capped in size. An empty result means the file has no non-blank
            // lines, and it is deleted.
            ArrayList lines = null;
			if(lockObject!=null){
				synchronized(lockObject){
					lines = getLines(fName,rSz);
					if(lines!=null){
						if(lines.size()==0){
							removeFile(ff);
							continue;
						}
					}
				}
			}
			if(lines==null){
				lines = new ArrayList();
			}
			// The read time is recorded even when no lines were read.
			this.lastUploadTime.put(s,new Long(System.currentTimeMillis()));
			int sz = lines.size();
			int validCount=0;
			boolean upResult = false;
			int sz2 = resultLines.size();
			// Only as many lines are taken as fit in the batch, and validCount is what upload
			// later removes from this file. Example with rSz 25: a first file gives 10 lines and a
			// second gives 25, of which 15 fill the batch, so 15 are removed from the second file
			// on success and its other 10 wait for a later batch.
			for(int j=0; j<sz; j++)
			{
				resultLines.add(lines.get(j));
				sz2 = resultLines.size();
				validCount++;
				if(sz2>=rSz)
				{
					if(validCount>0)
					{
						break;
					}
				}
			}

		fileHosts.put(fName,new Boolean(upResult));
		filesNeedToUpdate.add(fName);
		nums.put(fName,new Integer(validCount));
		int rSize = resultLines.size();
		// A full batch is sent at once, and after a failure needImmediateUpload makes every later
		// file go as a batch of its own. Once three posts have failed with none succeeding before
		// them, later batches are passed with actualUpload false, which sends nothing and only
		// caps their files at maxLineCount.
		if(needImmediateUpload||rSize>=rSz)
		{
			doUpload = true;
			if(failCount>=3)
				success = upload(resultLines,filesNeedToUpdate,nums,fileHosts,false);
			else
				success = upload(resultLines,filesNeedToUpdate,nums,fileHosts,true);
			// The next batch size follows the outcome: maxBurst after a success, minBurst after a
			// failure.
			lastSuccess = success;
			if(success){
				uploadAll = true;
				rSz = maxBurst;
			}
			else{
				needImmediateUpload = true;
				if(!uploadAll)
					failCount++;
				rSz = this.minBurst;
			}
			// Fresh collections are needed because upload has used the old ones for this batch.
			resultLines = new ArrayList();
			filesNeedToUpdate = new ArrayList();
			fileHosts = new Hashtable();
			nums = new Hashtable();
		}
	}
	// Lines left in a partly filled batch are sent after the loop under the same three-failure
	// rule.
	if(resultLines.size()>0)
	{
		doUpload = true;
		if(failCount>=3)
			success = upload(resultLines,filesNeedToUpdate,nums,fileHosts,false);
		else
			success = upload(resultLines,filesNeedToUpdate,nums,fileHosts,true);
		lastSuccess = success;
		if(success)
			uploadAll = true;
	}
		
		if(!processed||(!doUpload))
            return true;
        else
            return uploadAll;
    }

    /**
     * Counts every line of the file, blank ones included, reading it as UTF-8, and returns -1 if
     * the file cannot be opened or read.
     */
    private int getLineCount(String fileName)
    {
        BufferedReader inF = null;
        try
		{
			inF = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
				int lineCount = 0;
				String s;
				while ((s = inF.readLine()) != null)
				{
						lineCount++;
				}
				inF.close();
				inF = null;
				return lineCount;
		}
		catch(Exception efe)
        {
            if(inF!=null)
            {
                try
                {
                    inF.close();
                }
                catch(Exception essd){}
            }
        }
		return -1;
    }

    /**
     * Sends one batch and then updates the files it came from. An empty batch returns true without
     * touching any file, and with actualUpload false nothing is sent and success stays false. On
     * success each file loses as many leading non-blank lines as nums gives for it and is deleted
     * when empty; on failure each file is only cut back to maxLineCount lines. Each file is
     * changed while holding its lock from EgTester.dataFileSync.
     */
    private boolean upload(ArrayList resultLines, ArrayList filesNeedToUpdate,
                           Hashtable nums,Hashtable fileHosts,boolean actualUpload)
    {
        boolean success = false;
        int validCount;
        if ((resultLines == null) || (resultLines.size() == 0))
             return true;
        else
        {

            if(actualUpload)
            {
                // A line's test name is the text before its first =; lines from blocked user tests
                // leave the batch but still count in nums, so they are deleted from their files
                // when the rest of the batch is sent.
                if(blockUserTests){
					ArrayList badTests = new ArrayList();
					ArrayList pTests = new ArrayList();
					for(int j1=0; j1<resultLines.size(); j1++){
						String thisLine = resultLines.get(j1).toString();
						String testName = thisLine.substring(0,thisLine.indexOf("="));
						if(this.userTests.contains(testName)){
							badTests.add(thisLine);
							if(!pTests.contains(testName))
								pTests.add(testName);
						}
					}
					resultLines.removeAll(badTests);
					if(pTests.size()>0)
						System.err.println("INFO : Following tests have been blocked to upload due to User License violation: "+pTests);
                }
				
                try
				{
                    success = uploadData(resultLines);
				}
				catch(Exception efe)
				{
					System.out.println("Exception in upload data .... "+efe.toString());
					efe.printStackTrace();
				}

            }
            String fName = null;
            if(success)
            {

                 int sz = filesNeedToUpdate.size();
                 for(int i=0; i<sz; i++)
                 {
                     fName = (String)filesNeedToUpdate.get(i);
					String dataPath = "";
					String filePartName = "";
					// Locks are keyed by bare file name, so the directory part of the path is cut
					// off.
					int ff = fName.lastIndexOf("/");
					if(ff>=0){
						filePartName  = fName.substring(ff+1);
					}
					else
						filePartName = fName;
                    Vector lockObject = (Vector)EgTester.dataFileSync.get(filePartName);
					if(lockObject==null){
						synchronized(EgTester.dataFileSync){
							lockObject = (Vector)EgTester.dataFileSync.get(filePartName);
							if(lockObject==null){
								lockObject = new Vector();
								EgTester.dataFileSync.put(filePartName,lockObject);
							}
						}
					}
                    // A file with no recorded count is left alone.
                    Integer ii = (Integer)nums.get(fName);
                    if(ii==null)
                    {
                        continue;
                    }
                    validCount = ii.intValue();
					if(lockObject!=null){
						synchronized(lockObject){
							try{
								// Example: a file of 3100 lines that sent 25 keeps 3075, still
								// above 3000, so removeLinesFromFile cuts a further 75.
								removeLinesFromFile(fName,validCount);
								File ff2 = new File(fName);
								if(ff2.exists()&&ff2.length()==0)
									removeFile(ff2);
							}catch(Exception aee){}
						}
					}
                }
            }
            else
            {
                int sz = filesNeedToUpdate.size();
                for (int i = 0; i < sz; i++)
                {
                    fName = (String) filesNeedToUpdate.get(i);
					String dataPath = "";
					String filePartName = "";
					int ff = fName.lastIndexOf("/");
					if(ff>=0){
						filePartName  = fName.substring(ff+1);
					}
					else
						filePartName = fName;
					Vector lockObject = (Vector)EgTester.dataFileSync.get(filePartName);
					if(lockObject==null){
						synchronized(EgTester.dataFileSync){
							lockObject = (Vector)EgTester.dataFileSync.get(filePartName);
							if(lockObject==null){
								lockObject = new Vector();
								EgTester.dataFileSync.put(filePartName,lockObject);
							}
						}
					}
					if(lockObject!=null){
						synchronized(lockObject){
							 // A count of 0 removes nothing and only enforces maxLineCount, so
							 // unsent data is kept up to that size for the next try.
							 removeLinesFromFile(fName,0);
							File ff2 = new File(fName);
							if(ff2.exists()&&ff2.length()==0)
								removeFile(ff2);
						}
					}

                }
             }
             return success;
        }
    }

    /**
     * Deletes the file if present; a failed delete and any exception are ignored.
     */
    public void removeFile(File fileToDelete)
    {
        try
        {
            if(fileToDelete.exists())
                fileToDelete.delete();
        }
        catch(Exception efe){}
    }

    /**
     * Same as the File form, taking a path.
     */
    public void removeFile(String fileName)
    {
        try
        {
            File ff = new File(fileName);
            if(ff.exists())
                removeFile(ff);
        }
        catch(Exception efe){}
    }

    /**
     * Removes the first removeCount non-blank lines, or none when removeCount is 0, and then cuts
     * from the front until at most maxLineCount lines remain, deleting the file if it ends empty.
     * A result of -1 from the first step stops it.
     */
    private void removeLinesFromFile(String fileName, long removeCount)
    {
        long lineCount = 0;
        if(removeCount==0)
            lineCount = this.getLineCount(fileName);
        else
            lineCount = performActualRemove(fileName,removeCount);

        if(lineCount<0)
			return;
        // Example: 3500 lines with removeCount 0 gives a count of 3500 from getLineCount, so the
        // oldest 500 lines are dropped.
        if(lineCount>this.maxLineCount)
        {
           performActualRemove(fileName,lineCount-this.maxLineCount);
		   File ff = new File(fileName);
		   if(ff.exists()&&(ff.length()==0))
			removeFile(ff);
        }

    }

    /**
     * Rewrites the file without its first removeCount lines. Kept lines go to name_tmp, which is
     * copied back and deleted. It returns the number of lines kept, 0 if the file is missing, and
     * -1 on an error, in which case the original is left as it was or, if copying back failed,
     * the kept lines remain in name_tmp.
     */
    private long performActualRemove(String fileName, long removeCount)
    {
		File ff = new File(fileName);
		if(!ff.exists())//file not present so .. skip
			return 0;
        String fileName2 = fileName + "_tmp";
        File ff2 = new File(fileName2);
        PrintWriter outF = null;
        BufferedReader inF = null;
        long lineCount = 0;
        try
		{
			// The scratch writer flushes on each println, and both streams are closed before the
			// copy so it reads the complete content.
			outF = new PrintWriter(new OutputStreamWriter(new FileOutputStream(ff2), "UTF-8"), true);
			int rLines = 0;
			inF = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
			String s;
			while ((s = inF.readLine()) != null)
			{
				// Blank lines before the cut are dropped without being counted, the same as
				// getLines skips them, so only as many data lines as were sent are removed.
				if(rLines>=removeCount)
				{
					lineCount++;
					outF.println(s);
				}
				else if(s.trim().length()!=0)
					rLines++;
			}

			outF.close();
			inF.close();
			try
			{
				fileCopy(fileName2,fileName);
			}
			catch(RuntimeException ce)
			{
				// The copy back failed, so the kept lines are moved over the original instead.
				try{
					EgInstallInfo.fileRename(fileName2,fileName);
				}catch(Exception re){}
				// If the scratch file is still there it holds the only full copy, so it is kept.
				if(ff2.exists())
					return -1;
			}
			removeFile(fileName2);
			return lineCount;
		}
		catch(Exception efe)
		{
			efe.printStackTrace();
			if(outF != null)
			{
				try
				{
					outF.close();
				}
				catch(Exception essd){}
			}

			if(inF != null)
			{
				try
				{
					inF.close();
				}
				catch(Exception esse){}
			}
			removeFile(fileName2);
			return -1;
		}
    }

    /**
     * Copies fromFile to toFile line by line as UTF-8, ending each line with the platform
     * separator. PrintWriter hides write errors, so checkError is tested after closing, and any
     * failure is raised as a RuntimeException, which performActualRemove catches to fall back to
     * renaming.
     */
    private void fileCopy(String fromFile, String toFile)
    {
        BufferedReader inF = null;
        PrintWriter outF = null;
        try
        {
            inF = new BufferedReader(new InputStreamReader(new FileInputStream(fromFile), "UTF-8"));
            outF = new PrintWriter(new OutputStreamWriter(new FileOutputStream(toFile), "UTF-8"));
            Object ob = null;
			String s;
            while ((s = inF.readLine()) != null)
                 outF.println(s);
            inF.close();
			outF.close();
			if(outF.checkError())
				throw new RuntimeException("Write failed for "+toFile);
        }
        catch(Exception efe)
        {
            efe.printStackTrace();
            try{ if(inF!=null) inF.close(); }catch(Exception ec){}
            if(outF!=null)
                outF.close();
            throw new RuntimeException(efe.toString());
        }
    }

    /**
     * Returns up to lineCount non-blank lines from the start of the file, skipping blank ones in
     * the same way performActualRemove counts them. It returns null when the file is missing, when
     * it has a _DD companion and is still inside its hold time, or on a read error. Because the
     * count is tested before reading, a lineCount of 0 still returns one line.
     */
    private ArrayList getLines(String fName, int lineCount)
    {

        File ff = new File(fName);
	   BufferedReader inF = null;
        if(!ff.exists())
			return null;
			String ddFileName = fName + "_DD";
			File ddf = new File(ddFileName);
			ArrayList result = new ArrayList();
	    try
		{
			if(EgMainAgent.isDDB4Measure)
			{
				if(ddf.exists())
				{
					String dataFileName = fName;
					// The key for lastUploadTime is the bare file name, with either slash style
					// accepted as separator.
					dataFileName = dataFileName.replace('\\','/');
					int id = dataFileName.lastIndexOf('/');
					String nName = dataFileName;
					if(id>=0)
						nName = dataFileName.substring(id+1);
					Long lastUploadT = (Long)lastUploadTime.get(nName);

					long outT = System.currentTimeMillis();

					if(lastUploadT!=null){
						outT  = lastUploadT.longValue();
					}
					else
						lastUploadTime.put(nName,new Long(outT));
					if((System.currentTimeMillis()-outT)<EgMainAgent.measureTimeOutForDD)
					{
						return null;
					}
				}
			}
			inF = new BufferedReader(new InputStreamReader(new FileInputStream(ff), "UTF-8"));
			String s;
			int thisCount = 0;
			while (true)
			{
				if(thisCount>lineCount)
					break;
				else
				{
					s = inF.readLine();
					if(s==null)
						break;
					if(s.trim().length()==0)
						continue;
					result.add(s);
					thisCount++;
					if(thisCount==lineCount)
					break;
            }
			}
			inF.close();
			inF = null;
			return result;
		}
		catch(Exception efe)
		{
			if(inF != null){
				try
				{
					inF.close();
				}
				catch(Exception aee){}
			}
			return null;
		}
    }

	 /**
	  * Appends the current date and the line, followed by an extra newline, to
	  * agent/logs/oldData.log. When the existing file reports more than fileMaxSize bytes
	  * available to read, it is overwritten instead. Errors are printed, not thrown.
	  */
	 public void logOldData(String data)
	    {
	    	boolean append = true;
	    	try
	    	{
	    		String logPath = EgInstallInfo.getInstallDir()+"/agent/logs/oldData.log";
	    		File f = new File(logPath);
	    		if(f.exists()) { 
					FileInputStream fis = new FileInputStream(f);
					if(fileMaxSize < fis.available())
					{
						append = false;
					}
	    		}
					PrintWriter out = new PrintWriter(new FileWriter(logPath, append));
					String date = (new Date()).toString();
			        out.println(date+" -> "+data);
			        out.write("\n");
			        out.flush();
			        out.close();
	      	}catch(Exception e)
	      	{
	    	  e.printStackTrace();
	      	}
	    }

	 /**
	  * Decides whether a data line is recent enough to send: true to send, false to drop. The text
	  * after the first = is split on tabs and the sixth value is parsed as the sample time; lines
	  * that are blank, have five or fewer values, or fail in other ways are sent. The age is
	  * counted in whole days against dateInfo's current time, and a line older than
	  * lookBackDateVal days is dropped and logged when logData is set.
	  */
	 private boolean checkForOldData(String line)
	 {
		  if(line == null || line.trim().length() <= 0)
			  return true;
		  try {
			  String valStr = line.substring(line.indexOf("=")+1);
			  StringTokenizer tokenizer = new StringTokenizer(valStr, "\t");
			  if(tokenizer == null || tokenizer.countTokens() <= 5)
				  return true;

			  for(int i = 1; i <= 5; i++)
				  tokenizer.nextToken();

			  String timeStr = tokenizer.nextToken();

			  long currTime = this.dateInfo.egetUTCDate(true);
			  long dataTime = -1;

			  try {

				  dataTime = sdf.parse(timeStr).getTime();

			  }
			  catch(Exception e) {
				  e.printStackTrace();
				  dataTime = -1;
			  }

			  // Example: lookBackDateVal 2 and a sample 3.5 days old give diffDays 3, so the line
			  // is dropped. An unparseable time leaves dataTime at -1, so the age is computed from
			  // -1 instead of a sample time.
			  long diffDays =(currTime - dataTime) / (perDay);
			  try {

				  if( (int)diffDays <= this.lookBackDateVal)
					  return true;

				  if(logData)
					  logOldData(""+line);

				  return false;
			  }
			  catch(Exception exp) {
				  exp.printStackTrace();

				  return true;
			  }

		  }
		  catch(Exception ex) {
			  ex.printStackTrace();
			  return true;
		  }

	 }

	/**
	 * Sends one batch in a single POST and processes the manager's reply. It returns true only
	 * when the reply code is 200, the reply is non-empty and it is parsed without an exception; an
	 * empty batch returns true without a request. The body starts with the line ag, the agent Ip,
	 * the parent's id digest and an Encrypt flag, followed by the data lines. The reply lines then
	 * drive downloads of changed files and wakeups of the parent, thresholder, test-info and
	 * download threads.
	 */
	private boolean uploadData(ArrayList lines)
    {
		if(EgInstallInfo.isClusterSupported)
		{
			try
			{
				if(this.managerToReport == null)
				{
					if(agentClusterHelper != null)
					{
						this.managerToReport = agentClusterHelper.getManagerToUpload(this.parent);
						if(this.managerToReport == null)
						{
							System.out.println("Manager to report is Null in EgMgrUpload!!!");
							return false;
						}
					}
					else
					{
						System.out.println("AgentClusterHelper in uploadData of EgMgrUpload is false!!!");
						return false;
					}
				}
				// After a manager change with three or more tries, the helper's try count is reset
				// once an hour has passed since the change.
				if(this.agentClusterHelper.managerChangeOccured &&this.agentClusterHelper.numberOfTimesTried >= 3 &&
							(System.currentTimeMillis() > this.agentClusterHelper.timeWhenManagerChangeOccured+3600*1000 ))
				{
					this.agentClusterHelper.setTimesTried(0);
				}

			}
			catch(Exception e){
				System.out.println("Exception in uploaddata..."+e);
				e.printStackTrace();
			}
		}
        URL url = null;
        if((lines==null)||(lines.size()==0))
        {
            System.out.println("Nothing to upload in EgMgrUpload!!!");
            return true;
        }

            try
            {
				// With clustering the URL comes from the chosen manager; otherwise from the
				// parent's manager address and port.
				if(EgInstallInfo.isClusterSupported)
				{
					if(this.managerToReport == null)
					{
						this.parent.logToErrorFile("ERROR", entity,"Manager to report is null!");
						return false;
					}
					String urlString1 = this.managerToReport.getURL()+"com.eg.upload";
					url = new URL(urlString1);
				}
				else
				{
				url = new URL(EgInstallInfo.urlPrefix+"//"+parent.mgrIp+":"+parent.port+myconfigInfo.egMgrUrl+"com.eg.upload");
			    }
            }
            catch(MalformedURLException mee)
            {
				if(EgInstallInfo.isClusterSupported)
					this.parent.logToErrorFile("ERROR",entity,"Invalid url "+this.managerToReport.getURL());
				else
	                this.parent.logToErrorFile("ERROR",entity,"Invalid url "+EgInstallInfo.urlPrefix+"//"+parent.mgrIp+":"+parent.port+myconfigInfo.egMgrUrl+"com.eg.upload");
                return false;
            }
            long writeTime = System.currentTimeMillis();
            HttpURLConnection uc = null;
            PrintWriter out = null;

            try
            {
				// Through a proxy the port is parsed from the parent's setting, and 0 is used when
				// it is missing or not a number.
				if(EgMainAgent.isProxySet){
					int pNum = 0;
					try{
						if(parent.proxyPort!=null)
							pNum = Integer.parseInt(parent.proxyPort.trim());
					}catch(Exception efe){}
					InetSocketAddress sa = new InetSocketAddress(EgMainAgent.proxyHost,pNum);
					uc = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP,sa));
				}
				else{
					uc = (HttpURLConnection)url.openConnection();
				}
                uc.setRequestMethod("POST");
                uc.setDoOutput(true);
                uc.setDoInput(true);
                uc.setRequestProperty("Content-Type","text/html;charset=UTF-8");
                out = new PrintWriter( new OutputStreamWriter(uc.getOutputStream(),"UTF-8"));

                out.println("ag");
                out.println("Ip=" + EgMainAgent.ipStr);
                out.println(this.parent.idDigestStr);
				if(EgMainAgent.isEncryptionRequired)
					out.println("Encrypt=True");
				else
					out.println("Encrypt=False");
                int sz = lines.size();
                for(int i=0; i<sz; i++)
                {
                    String s = (String)lines.get(i);
					// With blockOldData set, lines judged too old are left out of the body; they
					// still count as sent, so they are removed from their files afterwards.
					if((!blockOldData)||(checkForOldData(s))) {
                        // EgDummyTest lines are sent with a leading #.
                        if(s!=null&&s.startsWith("EgDummyTest="))
							s = "#" + s;
                        out.println(s);
						System.out.println(" Transmitting: "+s);
					}
				}
                out.close();
				out = null;
                uc.connect();
				// The reply is read by a ConnectionThread while checkForTimeout waits for it,
				// scaling the wait to the number of lines sent; its data and code are used only if
				// it finished in time.
				ConnectionThread connectionThread = new ConnectionThread(uc,false);
				ArrayList result = null;
				int flag = 0;
				boolean status = checkForTimeout(connectionThread,sz);
				if(status)
				{
					result = connectionThread.data;
					flag = connectionThread.code;
				}
				this.lastUpdateTime = System.currentTimeMillis()-writeTime;

				connectionThread = null;
                uc.disconnect();
                System.out.println("MgrUpload - Response Code is ..." + flag);
                // A time-out or a code other than 200 goes to the ConnectException handler below,
                // which may switch managers; an empty reply returns false without that.
                if ((!status) || (flag != 200))
                   throw new ConnectException();
				if(result==null||result.size()==0)
					return false;
                this.lastSuccessfulUploadTime = System.currentTimeMillis();
				boolean changeInMgrFile = false;
				int changeInDownloadTest = 0;
                boolean changeInTestFile = false;
                boolean changeInFile = false;
				boolean isControl = false;
                boolean changeInThresh = false;
                boolean changeInTestInfo = false;
				int changeInAggFile = 0;
				int changeInCompositeFile = 0;
				int changeInDBFile = 0;
				boolean changeInAutoUpgradeFile = false;
				long mgrValue = 0l;
				long mgrValue2 = 0l;
				long dbMgrValue = 0l;
				int changeInDiscoveryHelperFile=0;
				long dValue=0;
				long excaliburValue=0;
                long testValue = 0l;
				long autoUpgradeValue = 0l;
				long baseMgrValue = 0l;
				long wValue = 0l;
				int changeInWebServiceFile = 0;
				int changeInExcaliburFile = 0;

				
		int sz2 = result.size();
				ArrayList changedFiles = new ArrayList();
				int startl = 0;
				// With clustering the first reply line is a switch-back flag; a value of 1 lets
				// the helper check this agent's own manager again, and name=time parsing starts on
				// the second line.
				if(EgInstallInfo.isClusterSupported)
				{
					String switchBackLine = (String)result.get(0);
					System.out.println("need to switchback "+switchBackLine);
					if(switchBackLine.equals("1") && agentClusterHelper != null && agentClusterHelper.needToCheckThisAgentsManager())
					{
						this.managerToReport = agentClusterHelper.checkAvailabilityOfThisAgentsManager();
					}
					startl = 1;
				}
                // Each remaining line is either control=true or a file name followed by = and a
                // modification time; lines without = are ignored, and a time that is not a number
                // throws, which ends in the general handler and returns false.
                for (int i = startl; i < sz2; i++)
                {
						 String s = (String) result.get(i);
					     int index = s.indexOf("=");
                        if (index >= 0)
                        {
							 if(s.equalsIgnoreCase("control=true"))
							 {
								isControl = true;
								continue;
							 }
							 String dateS = s.substring(index + 1);
							 long modifyTime = Long.parseLong(dateS);

							// The name is matched by prefix against the parent's config files, and
							// a different time marks that file changed only once the main agent
							// has started; names not among them are checked against the
							// thresholder's files instead.
							int j1=0;
							for(j1=0; j1<parent.configFile.length; j1++){
								if(s.startsWith(parent.configFile[j1]))
									break;
							}
								if(j1 != parent.configFile.length)
								{
									if(parent.startedMainAgent && (parent.configUpdateTime[j1] != modifyTime))
									{
										System.out.println("MgrUpload - comparing " +
										 parent.configUpdateTime[j1]+ " " +
										 modifyTime + " " +
										 parent.configFile[ j1] +
													" to tell main agent!!!");
										changedFiles.add(parent.configFile[j1]);
										changeInFile = true;
									}
								}
								else if(parent.thresholder != null){
									for(int j2=0; j2<parent.thresholder.configFile.length; j2++){
										if(s.startsWith(parent.thresholder.configFile[j2])
												&& parent.thresholder.configUpdateTime[j2] != modifyTime)
										{
											System.out.println("MgrUpload - comparing thresh "+ parent.thresholder.configUpdateTime[j2]+" "+modifyTime+" "+parent.configFile[j2]+" to tell thresholder!!!");
											changeInThresh = true;
											break;
										}
									}
								}
                                // The test info, user download test, tests, aggregate, composite,
                                // db and manager files form one else-if chain, so a line matches
                                // at most one of them; the checks after the chain are independent
                                // of it and of each other.
                                if(s.startsWith(parent.testInfoFile))
                                {
                                    if(parent.testInfoFileUpdateTime!=modifyTime)
									{
											System.out.println("MgrUpload - comparing testinfo "+ parent.testInfoFileUpdateTime+" "+modifyTime+" to tell testInfo!!!");
										changeInTestInfo = true;
									}
                                }
                                else if(s.startsWith("udtest"))
                                {
                                    if(parent.downloadTestUpdateTime!=modifyTime)
									{
										changeInDownloadTest = 1;
										System.out.println("MgrUpload - comparing downloadTest "+ parent.downloadTestUpdateTime+" "+modifyTime+" to tell download!!!");
										managerDownloadTime = modifyTime;
									}

                                }
								else if(s.startsWith(myconfigInfo.egTestConfigFile))
									{
									if(parent.downloadTestFileTime != modifyTime){
									System.out.println("MgrUpload - comparing downloadTestFile "+ parent.downloadTestFileTime+" "+modifyTime+" to tell downloadFile!!!");
										changeInTestFile = true;
										testValue = modifyTime;
									}
										
									
								}
								else if(s.startsWith(myconfigInfo.egAggregateConfigFile))
								{
									if(parent.aggFileDownloadTime!=modifyTime)
									{
										changeInAggFile = 1;
										mgrValue = modifyTime;
									}
								}
								else if(s.startsWith(myconfigInfo.egCompositeConfigFile))
								{
									if(parent.compositeFileDownloadTime!=modifyTime)
									{
										changeInCompositeFile = 1;
										mgrValue2 = modifyTime;
									}
								}
								else if(s.startsWith(myconfigInfo.egDbConfigFile))
								{
									if(parent.dbFileDownloadTime!=modifyTime)
									{
										changeInDBFile = 1;
										dbMgrValue = modifyTime;
									}
								}
								else if((EgInstallInfo.isClusterSupported)&&(s.startsWith(myconfigInfo.egManagerConfigFile)))
								{
									if(parent.downloadMgrConfigFileTime != modifyTime)
									{
									System.out.println("MgrUpload - comparing mgrFile "+parent.downloadMgrConfigFileTime+" "+modifyTime+" to tell mgrfile download!!!");
										changeInMgrFile = true;
										baseMgrValue = modifyTime;
									}
								}
								if(s.startsWith(myconfigInfo.egAgentAutoUpgradeConfigFile)){
											if(parent.downloadAutoUpgradeFileTime != modifyTime)
											{
												System.out.println("MgrUpload - comparing "+ myconfigInfo.egAgentAutoUpgradeConfigFile+" "+parent.downloadAutoUpgradeFileTime+" "+modifyTime+" to tell downloadFile!!!");
												changeInAutoUpgradeFile = true;
												autoUpgradeValue = modifyTime;
											}
										}	
									// The maintenance periods file is downloaded right here while
									// parsing, and its time is recorded only if the download
									// succeeded.
									if(s.startsWith(EgConfigInfo.egMaintenancePeriodsFile))
									{
										if(parent.maintenanceUpdateTime!=modifyTime)
										{
											if(getHttpFileFromMgr(myconfigInfo.getMaintenancePeriodsFile(parent.remote),
													myconfigInfo.getMaintenancePeriodsFile(parent.local), false))
											{
												parent.maintenanceUpdateTime=modifyTime;
											}	
										}
									}
								if(s.startsWith(EgConfigInfo.egWebServiceConfigFile))
								{
									if(parent.downloadWebServiceFileTime != modifyTime)
									{
										System.out.println("MgrUpload - comparing "+ myconfigInfo.egWebServiceConfigFile+" "+parent.downloadWebServiceFileTime+" "+modifyTime+" to tell downloadFile!!!");
										changeInWebServiceFile = 1;
										wValue = modifyTime;
									}
								}
								if(s.startsWith(EgConfigInfo.egDiscoveryHelperFile))
								{
									if(parent.downloadDiscoveryHelperFileTime != modifyTime)
									{
										System.out.println("MgrUpload - comparing "+ myconfigInfo.egDiscoveryHelperFile+" "+parent.downloadDiscoveryHelperFileTime+" "+modifyTime+" to tell downloadFile!!!");
										changeInDiscoveryHelperFile = 1;
										dValue = modifyTime;
									}
								}
								if(s.startsWith(EgConfigInfo.egExcaliburConfigFile))
								{
									if(parent.downloadExcaliburFileTime != modifyTime)
									{
										System.out.println("MgrUpload - comparing "+ myconfigInfo.egExcaliburConfigFile+" "+parent.downloadExcaliburFileTime+" "+modifyTime+" to tell downloadFile!!!");
										changeInExcaliburFile = 1;
										excaliburValue = modifyTime;
									}
								}
						}
					}
					if(isControl || changeInMgrFile || changeInFile || changeInTestFile || changeInThresh || changeInTestInfo)
					{
						System.out.println("MgrUpload: "+new Date()+" "+isControl + " "+changeInMgrFile+" "+changeInFile+" "+changeInTestFile+" "+changeInThresh+" "+changeInTestInfo);
						System.out.println("Data is "+result);
					}
					
					// The control flag is tested again while holding controlSync, so only one
					// reply switches the agent into control mode and creates a RemoteControlThread
					// with the manager's base URL.
					if (isControl)
                    {
						if(!EgMainAgent.controlMode)
						{
							System.out.println("MgrUpload: To control ..."+new Date());
							synchronized(this.parent.controlSync)
							{
								System.out.println("MgrUpload: In control ..."+new Date());
								if(!EgMainAgent.controlMode)
								{
									this.parent.controlMode=true;
									String fileName2 = new String(EgInstallInfo.urlPrefix+"//"+parent.mgrIp+":"+parent.port+myconfigInfo.egMgrUrl);
									RemoteControlThread rt = new RemoteControlThread(this.parent,fileName2);
								}
							}
							System.out.println("MgrUpload: After control ..."+new Date());
						}
						else
							System.out.println("Agent is already in control mode");
                    }
					if(EgInstallInfo.isClusterSupported)
					{
						boolean toDownloadMgr = false;
						long oldMgrFileDwldtime=-1;
						// The new time is stored under parent.synch before the download, and only
						// the thread that changed it performs the download.
						if(changeInMgrFile && (this.parent.downloadMgrConfigFileTime != baseMgrValue))
						{
							System.out.println("MgrUpload: To download mgr config "+new Date());
							synchronized (this.parent.synch)
							{
								System.out.println("MgrUpload: In download mgr config "+new Date());
								if(this.parent.downloadMgrConfigFileTime != baseMgrValue)
								{
									oldMgrFileDwldtime = this.parent.downloadMgrConfigFileTime;
									this.parent.downloadMgrConfigFileTime=baseMgrValue;
									toDownloadMgr = true;
								}
							}
							System.out.println("MgrUpload: After download mgr config "+new Date());
						}
						if(toDownloadMgr)
						{
							System.out.println("MgrUpload: To getHttpFile mgr file "+new Date());
							if(getHttpFileFromMgr(myconfigInfo.getManagerIniFile(parent.remote),
									myconfigInfo.getManagerIniFile(parent.local), false)){
								EgManagersIniForAgent.getInstance().reloadManagersIni();
							}
							else
							{
								// the download failed, so the old time is restored to retry later
								synchronized (this.parent.synch)
								{
									this.parent.downloadMgrConfigFileTime=oldMgrFileDwldtime;
								}
							}
							System.out.println("MgrUpload: After getHttpFile mgr file "+new Date());
						}
					}
					// Collects reasons to wake the parent agent: a newly downloaded test file or
					// changed config files handed over below.
					boolean interruptParent = false;
					// Aggregate, composite and db files follow one pattern: test the time, test it
					// again under syncFlag, download, and record the time only on success, so a
					// failed download is tried again on the next reply carrying the same time.
					if (changeInAggFile!=0)
					{	
						if (parent.aggFileDownloadTime != mgrValue)
						{
							synchronized (this.parent.syncFlag)
							{	
							if (parent.aggFileDownloadTime != mgrValue)
							{
								if (getHttpFileFromMgr(myconfigInfo.getAggregateFile(parent.remote), 
											myconfigInfo.getAggregateFile(parent.local), false)) 
								{
									parent.aggFileDownloadTime = mgrValue;
								}
							}
						}
					}
					}
					if (changeInCompositeFile!=0)
					{	
						if (parent.compositeFileDownloadTime != mgrValue2)
						{
							synchronized(this.parent.syncFlag)
							{	
							if (parent.compositeFileDownloadTime != mgrValue2)
							{
								if (getHttpFileFromMgr(myconfigInfo.getCompositeFile(parent.remote), 
											myconfigInfo.getCompositeFile(parent.local), false)) 
								{
									parent.compositeFileDownloadTime = mgrValue2;
								}
							}
						}
					}
					}
					if (changeInDBFile != 0)
					{
						if(parent.dbFileDownloadTime != dbMgrValue)
						{
							synchronized(this.parent.syncFlag)
							{
								if(parent.dbFileDownloadTime != dbMgrValue)
								{
									if (getHttpFileFromMgr(myconfigInfo.getDbFile(parent.remote),myconfigInfo.getDbFile(parent.local), false)) 
									{
										parent.dbFileDownloadTime = dbMgrValue;
									}
								}
							}
						}
					}
					if (changeInTestFile)
					{	
						if (parent.downloadTestFileTime != testValue)
						{
							boolean testFileDownloaded = false;
							System.out.println("MgrUpload: To download test file "+new Date());
							synchronized (this.parent.testFileSync)
							{
								System.out.println("MgrUpload: In download test file "+new Date());
								if (parent.downloadTestFileTime != testValue)
								{
									System.out.println("MgrUpload: To get HttpFile for test file "+new Date());
									// The thresholds file is fetched only after the tests file
									// succeeded, and the time is recorded only when both did; the
									// parent then rereads its test info.
									if (getHttpFileFromMgr(myconfigInfo.getTestsFile(parent.remote), 
											myconfigInfo.getTestsFile(parent.local), false) && getHttpFileFromMgr(
											myconfigInfo.getThresholdsFile(parent.remote), 
											myconfigInfo.getThresholdsFile(parent.local), false)) 
									{
										parent.getTestInfo();
										parent.downloadTestFileTime = testValue;
										testFileDownloaded = true;
										interruptParent = true;
									}
								}
							}
							System.out.println("MgrUpload: After download test file "+new Date());
							if(testFileDownloaded)
							{
								// With dd enabled, the timer's mode string is parsed as two
								// comma-separated integers into normalFreq and badFreq, and a
								// normalFreq of 0 sets badFlag.
								if(parent.ddEnabled)
								{
									System.out.println("MgrUpload: To parent timer "+new Date());
									synchronized(parent.timer)
									{
										System.out.println("MgrUpload: In parent timer "+new Date());
										String thisTime = parent.timer.getMode(parent.ddEnabled);
										StringTokenizer st = new StringTokenizer(thisTime,",");
										if(st.countTokens()>=2)
										{
											parent.normalFreq = Integer.parseInt(st.nextToken());
											parent.badFreq = Integer.parseInt(st.nextToken());
											if(parent.normalFreq == 0)
												parent.badFlag = true;
											else
												parent.badFlag = false;
										}
									}
									System.out.println("MgrUpload: After parent timer "+new Date());
								}
								// On a desktop agent a new test file marks every config file as
								// changed.
								if(parent.isDesktopAgent())
								{
									for (int j = 0; j < parent.configFile.length; j++)
									{
										if (!changedFiles.contains(parent.configFile[j]))
												changedFiles.add(parent.configFile[j]);
									}
									changeInFile = true;
								}
							
							}
						}
						
					}
					
					// The changed file list is handed to the parent only while the parent is not
					// already working; otherwise nothing is handed over for this reply.
					if (changeInFile)
					{
						if (parent.startWork==false)
						{
							synchronized (this.parent.syncFlag)
							{
								if (parent.startWork == false)
								{
									parent.filesToUpdate = new ArrayList();
									for (int j1 = 0; j1 < changedFiles.size(); j1++)
										parent.filesToUpdate.add(changedFiles.get(j1));
									interruptParent = true;
								}
							}
						}
					}

					// The thresholder is woken at most once every five minutes and only when idle;
					// its threshold times are reset before the interrupt.
					if (changeInThresh && parent.thresholder!=null && parent.thresholder.startWork==false)
					{
							long currentTime = System.currentTimeMillis();
							if ((currentTime - parent.thresholder.lastInterruptTime) >
									EgConfigInfo.msecPerMin * 5)
							{
								System.out.println("MgrUpload: To thresholder sync "+new Date());
								synchronized (parent.thresholder.syncFlag)
								{
									System.out.println("MgrUpload: In thresholder sync "+new Date());
									if (parent.thresholder.startWork == false)
									{
										parent.thresholder.startWork = true;
										parent.thresholder.lastInterruptTime =
												currentTime;
										parent.thresholder.resetThresholdTimes();
										parent.thresholder.isInterrupted = true;
										parent.thresholder.interrupt();
									}
									System.out.println("MgrUpload: After thresholder sync "+new Date());
								}
							}
					}
                    // The test info thread is woken at most once every three minutes and only when
                    // idle.
                    if(changeInTestInfo && parent.testInfoThread!=null)
					{
						long currentTime = System.currentTimeMillis();
						if((currentTime-parent.testInfoThread.lastInterruptTime)>
							EgConfigInfo.msecPerMin*3 && (parent.testInfoThread.startWork==false))
						{
							System.out.println("MgrUpload: To test info thread sync "+new Date());
							synchronized(parent.testInfoThread.syncFlag)
							{
								System.out.println("MgrUpload: In test info thread sync "+new Date());
								if (parent.testInfoThread.startWork == false)
								{

									parent.testInfoThread.lastInterruptTime =
													currentTime;
									parent.testInfoThread.startWork = true;
									parent.testInfoThread.interrupt();
								}
							}
							System.out.println("MgrUpload: After test info thread sync "+new Date());
						}
					}
                    
					// The download test runs only when the manager's time is newer than the stored
					// one, not merely different, and the stored time is updated before
					// downloading.
					if (changeInDownloadTest!=0)
                    {
						if (parent.downloadTest != null)
						{
							if (managerDownloadTime > parent.downloadTestUpdateTime)
							{
								System.out.println("MgrUpload: To download sync "+new Date());
								synchronized (this.parent.downloadSync) 
								{
									System.out.println("MgrUpload: In download sync "+new Date());
									if (managerDownloadTime > parent.downloadTestUpdateTime) 
									{
										parent.downloadTestUpdateTime = managerDownloadTime;
										parent.downloadTest.download(this.parent.testsToRun);
									}
								}	
								System.out.println("MgrUpload: After download sync "+new Date());
							}	
						}
                    }
					// Autoupgrade, web service, discovery helper and excalibur files are
					// downloaded under testFileSync with the same double check, and each time is
					// recorded only on success.
					if (changeInAutoUpgradeFile && parent.downloadAutoUpgradeFileTime != autoUpgradeValue)
					{
						System.out.println("MgrHelper: To download Autoupgrade file "+new Date());
						synchronized (this.parent.testFileSync)
						{
							System.out.println("MgrHelper: In download Autoupgrade file "+new Date());
							if (parent.downloadAutoUpgradeFileTime != autoUpgradeValue)
							{
								System.out.println("MgrHelper: To get HttpFile for test file "+new Date());
								if (getHttpFileFromMgr(myconfigInfo.getAutoUpgradeFile(parent.remote), 
										myconfigInfo.getAutoUpgradeFile(parent.local), false)) 
								{
									parent.downloadAutoUpgradeFileTime = autoUpgradeValue;
								}
							}
						}
					}
					if(changeInWebServiceFile != 0){
							if(parent.downloadWebServiceFileTime != wValue)
							{

								System.out.println("MgrHelper: To download WebService file "+new Date());
								synchronized(this.parent.testFileSync)
								{
									System.out.println("MgrHelper: In download WebService file "+new Date());
									if(parent.downloadWebServiceFileTime != wValue)
									{
										System.out.println("MgrHelper: To get HttpFile for test file "+new Date());
										if (getHttpFileFromMgr(myconfigInfo.getWebServiceFile(parent.remote),
														myconfigInfo.getWebServiceFile(parent.local),
														false))
										{
											parent.downloadWebServiceFileTime = wValue;
										}
									}
								}
							}
					}

					if(changeInDiscoveryHelperFile != 0){
							if(parent.downloadDiscoveryHelperFileTime != dValue)
							{

								System.out.println("MgrHelper: To download DiscoveryHelper file "+new Date());
								synchronized(this.parent.testFileSync)
								{
									System.out.println("MgrHelper: In download DiscoveryHelper file "+new Date());
									if(parent.downloadDiscoveryHelperFileTime != dValue)
									{
										System.out.println("MgrHelper: To get HttpFile for test file "+new Date());
										if (getHttpFileFromMgr(myconfigInfo.getDiscoveryHelperFile(parent.remote),
														myconfigInfo.getDiscoveryHelperFile(parent.local),
														false))
										{
											parent.downloadDiscoveryHelperFileTime = dValue;
										}
									}
								}
							}
					}

					if(changeInExcaliburFile != 0){
						if(parent.downloadExcaliburFileTime != excaliburValue)
							{
								System.out.println("MgrHelper: To download Excalibur file "+new Date());
								synchronized(this.parent.testFileSync)
								{
									System.out.println("MgrHelper: In download Excalibur file "+new Date());
									if(parent.downloadExcaliburFileTime != excaliburValue)
									{
										System.out.println("MgrHelper: To get HttpFile for test file "+new Date());
										if (getHttpFileFromMgr(myconfigInfo.getExcaliburFile(parent.remote),
														myconfigInfo.getExcaliburFile(parent.local),
														false))
										{
											parent.downloadExcaliburFileTime = excaliburValue;
										}
									}
								}
							}
						}
					// The parent is interrupted only if it is not already working, with startWork
					// and isInterrupted set before the interrupt.
					if (interruptParent)
					{
						System.out.println("MgrUpload: To parent sync "+new Date());
						synchronized(this.parent.syncFlag)
						{
							System.out.println("MgrUpload: In parent sync "+new Date());
							if (!parent.startWork)
							{
								parent.startWork = true;
								parent.isInterrupted = true;
								parent.interrupt();
							}
						}
						System.out.println("MgrUpload: After parent sync "+new Date());
					}
                }
                catch(ConnectException mee)
				{
                    // Closes the writer and connection, then with clustering decides whether to
                    // switch managers. Without computeStateForOldData every connection failure
                    // switches. With it, failures are counted in a five-minute window: errors at
                    // 0, 1 and 2 minutes switch on the third and reset the count, while a second
                    // error six minutes after the first restarts the window with a count of 1.
                    System.out.println("MgrUpload: Exception "+new Date()+" "+mee.toString());
					if(out!=null){
						try{
							out.close();
							out = null;
						}catch(Exception efe){}
					}
					if(uc!=null)
		    			uc.disconnect();
					if(EgInstallInfo.isClusterSupported)
					{
					  if(computeStateForOldData)
					  {
						if(timeSinceLastError==0)
						{
							timeSinceLastError = System.currentTimeMillis();
							noOfErrorsIn5Mins = noOfErrorsIn5Mins + 1;
						}
						else
						{
							long diff = System.currentTimeMillis() - timeSinceLastError;
							if( diff < 5*60*1000)
							{
								noOfErrorsIn5Mins = noOfErrorsIn5Mins+1;
								if(noOfErrorsIn5Mins < 3)
									return false;

								noOfErrorsIn5Mins = 0;
								timeSinceLastError = 0;
								agentClusterHelper.switchManager();
								this.managerToReport = agentClusterHelper.getNewManagerToReport();
								return false;
							}
							else
							{
								noOfErrorsIn5Mins = 1;
								timeSinceLastError = System.currentTimeMillis();
								return false;
							}

						}
					}
					else
					{
						agentClusterHelper.switchManager();
						this.managerToReport = agentClusterHelper.getNewManagerToReport();
					}
					}
                    return false;
                }
                catch(Exception ee)
                {
                    // Any other exception closes the writer and connection and returns false
                    // without switching managers.
                    System.out.println("MgrUpload: Exception2 "+new Date()+" "+ee.toString());
                    ee.printStackTrace();
                    if (out != null)
                        out.close();
                    System.err.println("Upload problem " + ee.toString());
					if(uc!=null)
		    			uc.disconnect();
                    return false;

                }
                System.out.println("MgrUpload returns true!!! "+new Date());
                return true;
    }

	/**
	 * Passes true for atStart.
	 */
	public boolean getHttpFileFromMgr(String fileName, String target)
    {
        return getHttpFileFromMgr(fileName,target,true);
    }

	/**
	 * Downloads one file from the manager and installs it at target if its content differs.
	 * fileName must start with the home directory, since only the rest of the path is sent as
	 * File=. The reply's first line carries the file's time and the rest is written as UTF-8 to a
	 * temporary file, which diffFile compares with target. It returns true when the file was
	 * installed or found unchanged, and false on a time-out, a non-200 code, an empty reply or any
	 * error.
	 */
	public boolean getHttpFileFromMgr(String fileName, String target,boolean atStart)
    {
		HttpURLConnection con = null;
        URL url = null;
		Object ob = null;
		File tmpFile = null;
		PrintWriter out = null;
        
        String ff = fileName.substring(myconfigInfo.homeDir.length());


		System.out.println("MgrUpload: To getHttpFile "+new Date()+""+ff+" "+target);
		String urlString3 = "";
		try
            {
			 // A desktop agent adds isDesktop=true to the download URL.
			 if(EgMainAgent.isDesktopAgent())
			 {
			 	urlString3 = EgInstallInfo.urlPrefix+"//"+parent.mgrIp+":"+parent.port+myconfigInfo.egMgrUrl+"com.eg.download?isDesktop=true";
			 	url = new URL(urlString3);
		    	}
				 else
			 {
			 	urlString3 = EgInstallInfo.urlPrefix+"//"+parent.mgrIp+":"+parent.port+myconfigInfo.egMgrUrl+"com.eg.download";
			 	url = new URL(urlString3);
		    	}            }
            catch(MalformedURLException mee)
            {
                parent.logToErrorFile("ERROR",entity,"Invalid url "+EgInstallInfo.urlPrefix+"//"+parent.mgrIp+":"+parent.port+myconfigInfo.egMgrUrl+"com.eg.download");
				return false;
            }
			System.out.println(url.toString());
            try
            {

				if(EgMainAgent.isProxySet){
					int pNum = 0;
					try{
						if(parent.proxyPort!=null)
							pNum = Integer.parseInt(parent.proxyPort.trim());
					}catch(Exception efe){}
					InetSocketAddress sa = new InetSocketAddress(EgMainAgent.proxyHost,pNum);
					con = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP,sa));
				}
				else{
					con = (HttpURLConnection)url.openConnection();
				}

				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setRequestProperty("content-type","text/html;charset=UTF-8");
				// The request body is the Ip line, the File line and the parent's id digest.
				PrintWriter out2 = new PrintWriter(con.getOutputStream());
				out2.println("Ip=" + EgMainAgent.ipStr);
				out2.println("File=" + ff);
				out2.println(parent.idDigestStr);
				out2.close();
				int code1=0;
				con.connect();
				System.out.println("MgrUpload: To connect "+new Date()+""+ff+" "+target);
				
				ConnectionThread connectionThread = new ConnectionThread(con,false);
				boolean status = false;
				ArrayList data = null;
				
				// A size of 0 leaves checkForTimeout at its base time-out, kept between one and
				// five minutes.
				status = checkForTimeout(connectionThread,0);
				if( status )
				{
					code1 = connectionThread.code;
					data = connectionThread.data;
				}
				
				ob = null;
				con.disconnect();
				con = null;
				System.out.println("MgrUpload: In getHttpFile "+new Date()+" "+target+" flag is "+status);

				if( !status )
				{
					parent.logToErrorFile("Warn",entity,"URL Connection timed out ... ");
					return false;
				}
				
				System.out.println("MgrUpload: In getHttpFile "+new Date()+" "+target+" code is "+code1);
				if(code1!=200)
				{
					parent.logToErrorFile("Warn",entity,"URL Connection returned bad response; Error Code "+code1);
					return false;
				}
				if(data==null || data.size() == 0)
					return false;
				File tempdir = new File(com.eg.EgConfigInfo.tmpDir);
				String fileName3 = null;
                try
				{
                    tmpFile = File.createTempFile("Eg_Mgr_", ".ini", tempdir);
                    fileName3 = tmpFile.getAbsolutePath();
					out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF-8"));
                }
                catch (Exception efdsf)
                {
					parent.logToErrorFile("ERROR",entity,"Cannot open output file "+fileName3);
                    if(out!=null)
                        out.close();
					if(tmpFile!=null)
					{
						try{
						tmpFile.delete();
						}catch(Exception efg){}
					}
					return false;

                }
				
				
		
				// the first line carries the file's modification time; the rest is its content
				String s2 = (String)data.get(0);
				int sz2 = data.size();
				for(int i=1; i<sz2; i++)
				{
					out.println((String)data.get(i));
					// A write error stops the copy, deletes the temporary file and returns false.
					if(out.checkError())
					{
						out.close();
						try{
							tmpFile.delete();
						}catch(Exception efg){}
						return false;	
					}
				}
				if(out!=null)
					out.close();
				
				// 1 means the files differ and the temporary file replaces target, 0 means they
				// match and it is deleted, and a negative value means the comparison failed.
				int rc = diffFile(fileName3,target);
				if(rc==1)
					EgInstallInfo.fileRename(fileName3,target);
				else if(rc==0){
					try{
						tmpFile.delete();
					}catch(Exception edfg){}
				}
				else if(rc<0){
					try{
						tmpFile.delete();
					}catch(Exception etdfg){}
					return false;
				}
				
				
				int index8 ;
				long time = 0l;
				if(s2!=null)
				{
			
					// The time after = is stored under the parent's lock for the parent config
					// file whose name ends the requested path, so later replies with the same time
					// do not mark it changed again; for example a first line x=1700 sets that
					// file's configUpdateTime to 1700.
					index8 = s2.indexOf("=");
				
					if(index8>=0)
					{
						String s4 = s2.substring(index8+1);
						time = Long.parseLong(s4);
						for(int ii=0; ii<parent.configFile.length; ii++)
						{
							if(ff.endsWith(parent.configFile[ii]))
							{
								if(parent.configUpdateTime[ii]!=time)
								{
									synchronized(parent)
									{
										parent.configUpdateTime[ii]=time;
										System.out.println("MgrUpload: In getHttpFile "+new Date()+" "+target+" set value for "+ff+" "+time);
									}
								}
							
							
							break;
						}
					  }
				  }
				
				}
		
				return true;
			
            }
            catch(Exception efe)
			{
				System.out.println("MgrUpload: In getHttpFile "+new Date()+" "+target+" exception is "+efe.toString());
				if(con!=null)
		    			con.disconnect();
                efe.printStackTrace();
				parent.logToErrorFile("Warn",entity,"UrlConnection Failed to "+url.toString());
				if(out!=null){
					out.close();
					out = null;
				}
				if(tmpFile!=null){
					try{
						tmpFile.delete();
						tmpFile = null;
					}catch(Exception efe2){}
				}
                return false;
            }

		}
        	
		
        /**
         * Waits for connectionThread to finish by polling its done flag and returns true if it
         * did; otherwise it interrupts and stops the thread and returns false. The limit is twice
         * getResponseCodeTimeout, multiplied by sz/10 when that exceeds 1, then kept between one
         * and five minutes. Example: a setting of 20000 and 45 lines give 40000 times 4, that is
         * 160000 ms, while 0 lines give 40000 raised to 60000.
         */
        private boolean checkForTimeout(ConnectionThread connectionThread, int sz )
        {	
			long totalTimeSlept = 0;
 			long timeOutVal = myconfigInfo.getResponseCodeTimeout*2;
			int mult = sz/10;
			if(mult>1)
				timeOutVal = timeOutVal*mult;
			if(timeOutVal>EgConfigInfo.msecPerMin*5)
				timeOutVal = EgConfigInfo.msecPerMin*5;
			else if(timeOutVal<EgConfigInfo.msecPerMin)
				timeOutVal = EgConfigInfo.msecPerMin;

			// The poll step starts at 250 ms, is kept within EgAgentCommon's minimum and maximum
			// sleep, and shrinks only to fit the time left.
			long timeToSleep = 250;
			while(true)
			{
				long t1 = System.currentTimeMillis();

				if(timeToSleep<EgAgentCommon.minimumSleep)
				{
				  	timeToSleep=EgAgentCommon.minimumSleep;
				}
				else if(timeToSleep>EgAgentCommon.maxSleep)
				{
					timeToSleep=EgAgentCommon.maxSleep;
				}

				try{
					Thread.sleep(timeToSleep);
				}catch(Exception efg){}
				if( connectionThread.done )
				{
					return true;
				}

				long t2 = System.currentTimeMillis();

				totalTimeSlept = totalTimeSlept + (t2-t1);

				// A negative step means the clock went back, and that also ends the wait.
				if( totalTimeSlept >= timeOutVal || (t2-t1)<0 )
				{
					connectionThread.interrupt();
					Thread.yield();
    					connectionThread.stop();
					connectionThread = null;
					break;
				}


				// never sleep beyond the remaining time-out
				if( (timeOutVal - totalTimeSlept) < timeToSleep )
				{
					timeToSleep = timeOutVal - totalTimeSlept;
				}
				if(timeToSleep<=0)
				{
					connectionThread.interrupt();
					Thread.yield();
    					connectionThread.stop();
					connectionThread = null;
					break;
				}
			}
		
			return false;

		}
    /**
     * Builds an HTTP Basic authorization value: Basic followed by the Base64 of the user name and
     * password joined by a colon.
     */
    public String encode(String userName, String pswrd)
    {
      String authStr = userName + ":" + pswrd;

      String encodedStr = new BASE64Encoder().encode(authStr.getBytes());

      return "Basic " + encodedStr;
    }

    /**
     * Compares two files and returns 0 if their lines are equal, 1 if they differ and -1 if
     * reading fails. Files of different byte length are reported different without reading; a
     * missing file has length 0, so a non-empty download differs from a missing target. Otherwise
     * both are read as UTF-8 line by line, and extra lines in the second file also count as a
     * difference.
     */
    public int diffFile(String file1, String file2)
    {
        BufferedReader br1 = null;
		BufferedReader br2 = null;
		String line1 = null;
		String line2 = null;
		try{
			File ff1 = new File(file1);
			File ff2 = new File(file2);
			if(ff1==null && ff2!=null)
				return 1;
			else if(ff1!=null&&ff2==null)
				return 1;
			else if(ff1==null&&ff2==null)
				return 0;
			if(ff1.length()!=ff2.length())
				return 1;
			br1 = new BufferedReader(new InputStreamReader(new FileInputStream(ff1), "UTF-8"));
			br2 = new BufferedReader(new InputStreamReader(new FileInputStream(ff2), "UTF-8"));
        		while((line1 = br1.readLine())!=null){
				if((line2= br2.readLine())==null||(!line1.equals(line2))){
					br1.close();
					br2.close();
					return 1;
				}
			}
			if(line1==null){
				br1.close();
				if(br2.readLine()==null){
					br2.close();
					return 0;
				}
				else{ 
					br2.close();
					return 1;
				}
			}
			else{ 
				br1.close();
				br2.close();
				return 1;
			}
		}catch(Exception efe){
			try{br1.close();}catch(Exception eeff){}
			try{br2.close();}catch(Exception eeff){}
			return -1;
		}
	
	}

}
