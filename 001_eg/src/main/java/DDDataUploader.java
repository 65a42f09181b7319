/*
 * Runs a background thread that drains record files ending in "_DD" from the agent data directory
 * and posts their records to the manager's UploadDiagnosis servlet. Each pass of run picks a sleep
 * period from the test measure periods and calls uploadToMgr. uploadToMgr reads a burst of lines
 * from each file under a per-file lock kept in EgTest_DD.usedToSyncFileAccess and hands batches to
 * upload. upload drops blocked user tests and sends the batch through uploadData as serialized
 * field lists in an HTTP POST, then trims the sent lines from the front of each file, or after a
 * failure only caps each file at maxLineCount lines. Connection settings live in static fields
 * that the constructor sets and uploadData refreshes before each post, from either the cluster
 * helper's chosen manager or the parent agent.
 */
import com.eg.EgManagerInfo;
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import compat.misc.BASE64Encoder;

/**
 * Thread whose run loop never returns; most tuning and connection state is static, so every
 * instance of this class shares it.
 */
public class DDDataUploader extends Thread
{
	private MainAgentHelper mah = null;
    /**
     * Set by isDdWorking; true unless both EgMainAgent.normalFreq and badFreq are zero.
     */
    private static boolean isDDEnabled = false;
		
	/**
	 * Connection settings read by getConnection; the constructor fills them and uploadData
	 * rewrites them before every post, so a change of manager or proxy takes effect on the next
	 * upload.
	 */
	private static String  mc_managerIP = null;
	private static String  mc_managerPort = null;
	private static String  mc_urlString = null;
	private static String  mc_proxyHost = null;
	private static String  mc_proxyPort = null;
	private static String  mc_proxyUser = null;
	private static String  mc_proxyPassword = null;
	private static boolean mc_useSSL = false;
	private static boolean mc_useProxy = false;
	private static boolean mc_authentication = false;
	private static boolean mc_isEncryptionRequired = false;
    private static Vector syncVector = new Vector();

    //One burst upload will upload these many lines at max
    private static int maxBurst = 25;
    /**
     * Batch size used after a failed upload, so a retry sends at most two lines per batch.
     */
    private static int minBurst = 2;

    /**
     * Upper bound on non-blank lines kept in each data file; removeLinesFromFile drops the oldest
     * lines beyond it. run overwrites it each pass from EgMainAgent.maxLineCount.
     */
    private static long maxLineCount = 3000;

    /**
     * Floor for the sleep between passes; the constructor replaces it with the agent upload
     * period, raised to at least 3000 ms.
     */
    private static long minSleep = 10000;
    /**
     * Current base sleep between passes; run sets it, and findSleepPeriod reuses it while the
     * measure periods are unchanged.
     */
    private static long sleepPeriod = 100000;
    
    /**
     * Cap on the shortest test period before findSleepPeriod divides it by six.
     */
    public static long maxSleep = EgConfigInfo.msecPerMin * 10;
			
    /**
     * Copy of parent.measurePeriodForTest taken the last time the sleep period was computed; an
     * equal table lets findSleepPeriod skip the scan.
     */
    private static Hashtable measureTimes = new Hashtable();

    private static long timeWhenManagerChangeOccured = 0;
	private static boolean managerChangeOccured = false;
    private static AgentClusterHelper agentClusterHelper = null;
	private static EgManagerInfo managerToReport = null;
	private static EgMainAgent parent = null;

    /**
     * Sleep base used after a failed pass; while sleepPeriod equals it, findSleepPeriod recomputes
     * instead of reusing the cached value.
     */
    public static long managerDownCheckTime = 60000; //1 minute

    /**
     * getNextPeriod spreads each sleep over plus or minus this fraction; 0.1 gives the factors 1.1
     * and 0.9 below.
     */
    private static double randomizeFactor = 0.1;
    private static double onePlus = 1.0 + randomizeFactor;
    private static double oneMinus = 1.0 - randomizeFactor;
    
    public static long lastUpdated = 0;

    private static final int maxLinesAtOnce = 10;

    private static boolean canFileBeRemoved = true;

    /**
     * Result of the latest post; false makes the next uploadToMgr pass start with minBurst instead
     * of maxBurst.
     */
    public boolean lastSuccess = true;
    public ArrayList slowTests = new ArrayList();
    public long slowRespTime = (long)(EgConfigInfo.msecPerMin*0.4); //in millis
    /**
     * Once a post fails, each file's lines are posted as soon as they are read rather than after a
     * full batch is collected; cleared only by a pass with no failed post.
     */
    boolean oneTestAtATime = false;
    private com.eg.EgConfigInfo myconfigInfo;
    /**
     * Decrypted names from the User_Tests section of eg_autoupgrade.ini; while blockUserTests is
     * set, records whose first field matches one are dropped before posting.
     */
    private ArrayList userTests = new ArrayList();
    private boolean blockUserTests = false;

    String skipOldData = "";
    String logOldData = "";
    /**
     * When true, uploadData posts only the records that checkForOldData accepts; set when
     * SkipOldData is "yes" or "true".
     */
    boolean blockOldData = false;
    boolean logData = false;
    /**
     * LookBack_Period_DiscardData as read, with "0" for a missing or blank value; lookBackDateVal
     * holds its integer value, or 0 when it does not parse.
     */
    String lookBackDate = "0";
    int lookBackDateVal=0;
    /**
     * Parses the timestamp field of a record; "hh" is the 12-hour field of SimpleDateFormat.
     */
    SimpleDateFormat sdf  = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
    EgDateInfo dateInfo = new EgDateInfo();
    /**
     * Milliseconds in a day, used to turn a time difference into whole days.
     */
    long perDay = 24 * 60 * 60 * 1000;
    /**
     * Size past which logOldData starts oldData.log afresh instead of appending.
     */
    int fileMaxSize = 30 * 1024 * 1024; // In Bytes


	/**
	 * Copies the manager address, URL, SSL, encryption and proxy settings into the static fields,
	 * from the cluster helper when clustering is supported or from the parent agent otherwise.
	 * With no manager, or a null parent, it returns early and leaves those fields unset until
	 * uploadData looks them up again.
	 */
	public DDDataUploader(EgMainAgent parent, MainAgentHelper mah)
	{
		lastUpdated = System.currentTimeMillis();
        this.myconfigInfo = parent.configInfo;
        this.mah = mah;

        EgTesterInfo ti = new EgTesterInfo("agent");

		minSleep = ti.getDataUploadPeriod();

        //Min sleep kept as min 3 secs
        if (minSleep < 3000) minSleep = 3000;

		if(EgInstallInfo.isClusterSupported) {
		
		
			agentClusterHelper = AgentClusterHelper.getInstance();
			this.parent = agentClusterHelper.getParent();
			managerToReport = agentClusterHelper.getManagerToUpload();
			// Without a manager the URL stays unset; uploadData repeats the lookup before each
			// post.
			if(managerToReport == null) {
				return;
			}

		
			mc_managerIP = managerToReport.getManagerIP();
			mc_managerPort = managerToReport.getManagerPort();

			if(EgMainAgent.isDesktopAgent()) {
				// The "type=da" query marks uploads that come from a desktop agent.
				mc_urlString = managerToReport.getURL() +  "com.eg.UploadDiagnosis?type=da";
            }
            else {
				mc_urlString = managerToReport.getURL() + "com.eg.UploadDiagnosis";
            }

			mc_useSSL = managerToReport.isSSL();
			mc_isEncryptionRequired = managerToReport.isEncryptionRequired();

			mc_useProxy = parent.isProxySet;

			if (mc_useProxy) {
				mc_proxyHost = parent.proxyHost;
				mc_proxyPort = parent.proxyPort;
				mc_proxyUser = parent.proxyUsername;
				mc_proxyPassword = parent.proxyPassword;
				mc_authentication = parent.isAuthenticationRequired;
			}
		}

		else {

			if(parent == null) {
				return;
			}

			this.parent = parent;

			mc_managerIP = parent.mgrIp;
			mc_managerPort = parent.port;

			if (EgMainAgent.isDesktopAgent()) {
			    	mc_urlString = new String (EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + com.eg.EgConfigInfo.egMgrUrl + "com.eg.UploadDiagnosis?type=da");
	            }
            else {
				mc_urlString = new String (EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + com.eg.EgConfigInfo.egMgrUrl + "com.eg.UploadDiagnosis");
            }

			mc_useSSL = new Boolean(EgMainAgent.sslFlag).booleanValue();
			mc_useProxy = EgMainAgent.isProxySet;
			mc_isEncryptionRequired = EgMainAgent.isEncryptionRequired;

			if (mc_useProxy) {
				mc_proxyHost = parent.proxyHost;	
				mc_proxyPort = parent.proxyPort;	
				mc_proxyUser = parent.proxyUsername;
				mc_proxyPassword = parent.proxyPassword;
				mc_authentication = parent.isAuthenticationRequired;
			}
		}

	}

    /**
     * Stores in isDDEnabled whether either EgMainAgent frequency is non-zero and returns the same
     * value.
     */
    private boolean isDdWorking()
    {

        if(EgMainAgent.normalFreq == 0 && EgMainAgent.badFreq == 0) {
            isDDEnabled = false;
            return false;
        }
        isDDEnabled = true;
        return true;
    }

    /**
     * Returns false when the data directory holds a non-empty file ending in "_DD" and not in
     * "_tmp", so run can go straight into another pass while data is waiting; a missing or empty
     * directory returns true.
     */
    private boolean needToSleep()
    {
        com.eg.EgConfigInfo myconfigInfo=this.myconfigInfo;


        String installDir = com.eg.EgConfigInfo.egAgentDataDir;

        File f = new File(installDir);
        String[] list = f.list();
        if(list == null || list.length <= 0) {
            return true;
        }

        for(int i=0; i < list.length; i++){
            String l = list[i];

            if(l != null && !l.endsWith("_tmp") && l.endsWith("_DD")) {

                File fx = new File(installDir+"/"+l);
                boolean exist = fx.exists();
                long len = fx.length();

                if(exist && len > 0){
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the base sleep for the next pass. While EgMgrUpload.isRun it is a sixth of that
     * upload period, at least 1. Otherwise it is a sixth of the shortest period in
     * parent.measurePeriodForTest after capping at maxSleep; e.g. periods 300000 and 60000 give
     * 60000 / 6 = 10000. An empty table gives 2 * msecPerMin, and a negative result makes run skip
     * uploading in that pass.
     */
    private long findSleepPeriod()
    {
        if(EgMgrUpload.isRun){
            long x = EgMgrUpload.sleepPeriod / 6;
            if (x <= 0) x = 1;
            return x;

        }

        Hashtable t = parent.measurePeriodForTest;

        if(t == null || t.size() == 0) return EgConfigInfo.msecPerMin * 2;

        // Reuse the previous result when the table is unchanged, unless a failed pass left
        // sleepPeriod at managerDownCheckTime.
        if(t.equals(measureTimes) && sleepPeriod != managerDownCheckTime) return sleepPeriod;

        // A clone, so that later changes to the parent's table fail the equals check above.
        measureTimes = (Hashtable)t.clone();

        long p = -1;
        Enumeration e = t.keys();

        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            Integer y = (Integer)t.get(key);

            if(y == null) continue;

                long lt = y.intValue();

                // Tracks the smallest period; the first value seeds it.
                if(p < 0){
                    p = lt;
                }
                else if(p > lt){
                    p = lt;
                }

        }

        if (p < 0) return -1;

        if(p > maxSleep){
            p = maxSleep;
        }

        //upload several times within the shortest test period
        return (p / 6);
    }


    /**
     * Sleeps until time ms have passed, in steps of at most EgAgentCommon.maxSleep; remaining is
     * recomputed from the deadline after each step, so an interrupt does not cut the total short.
     */
    private void sleepFor(long time)
    {

        long max = System.currentTimeMillis() + time;
        long remaining = time;


        while(remaining > 0) {

            if(remaining > EgAgentCommon.maxSleep) {
                remaining = EgAgentCommon.maxSleep;
            }

            try {
                Thread.sleep(remaining);
            }
            catch(InterruptedException ie) { }

            remaining = max - System.currentTimeMillis();

        }
    }

	/**
	 * Reads the OLD_DATA settings once, then loops forever: refreshes the user-test block list,
	 * runs mah.doWork every stampPeriod, picks a sleep period, uploads and sleeps. It sleeps only
	 * after a failure or when no non-empty data file is left, so a backlog is drained in
	 * back-to-back passes.
	 */
	public void run()
	{
		File installDir = new File(EgConfigInfo.egAgentDataDir);

        long last = 0;

        IniFile iniFileObj = new IniFile( EgConfigInfo.egAgentConfigDir + "eg_tests.ini");
        
        // Read once before the loop, so changes to eg_tests.ini are not picked up while this loop
        // runs.
        this.skipOldData = iniFileObj.getValue("OLD_DATA", "SkipOldData") ;
        this.skipOldData = skipOldData == null ? "" : skipOldData;
        this.logOldData = iniFileObj.getValue("OLD_DATA", "LogOldData") ;
        this.logOldData = logOldData == null ? "" : logOldData;
        this.lookBackDate = iniFileObj.getValue("OLD_DATA", "LookBack_Period_DiscardData") ;
        this.lookBackDate = "" + (this.lookBackDate == null || this.lookBackDate.trim().length() == 0 ? "0" : this.lookBackDate);
        
        try{
            this.lookBackDateVal = Integer.parseInt(this.lookBackDate);
        }catch (Exception e) {
            this.lookBackDateVal = 0;
        }
        if(this.skipOldData != null && (this.skipOldData.equalsIgnoreCase("yes") || this.skipOldData.equalsIgnoreCase("true")) ) {
            this.blockOldData = true;
        }
        if(this.logOldData != null &&  (this.logOldData.equalsIgnoreCase("yes") || this.logOldData.equalsIgnoreCase("true")) ) {
            this.logData = true;
        }
        
		while(true) 
        {
		    // Re-read each pass so a change to user_tests_upload applies without a restart; the
		    // stored value is compared after decryption.
		    IniFile inif = new IniFile(EgConfigInfo.egAgentConfigDir+"eg_autoupgrade.ini");
            String val = inif.getValue("MANAGER_COMMUNICATION", "user_tests_upload") ;
            blockUserTests = false;
		    if(val != null && EgCrypt.olddecrypt(val).equalsIgnoreCase("no")) {
                this.blockUserTests = true;
                this.userTests = new ArrayList();
                String[] userTestsArr = inif.getVariables("User_Tests");
                if(userTestsArr != null) {
                    for(int j=0; j < userTestsArr.length; j++) {
                        userTests.add(EgCrypt.olddecrypt(userTestsArr[j]) );
                    }
                }
            }

			long currentTime = System.currentTimeMillis();
			// last starts at 0, so doWork runs on the first pass.
			if (currentTime - last >= mah.stampPeriod) {
				mah.doWork();
				last = currentTime;
			}
            long period = findSleepPeriod();

            this.maxLineCount = EgMainAgent.maxLineCount;
            // A batch holds half of agentMaxBurst lines, truncated; e.g. 50 gives 25 and 51 gives
            // 25.
            this.maxBurst=(int)(EgMainAgent.agentMaxBurst * 0.5);

            boolean status = true;
            // A negative period skips the upload and leaves status true.
            if (period >= 0) {
                if(period > minSleep) {
                    sleepPeriod = period;
                }
                else {
                    sleepPeriod = minSleep;
                }

                status = uploadToMgr();
            }

            // After a failure the next sleep is based on managerDownCheckTime, whatever period was
            // computed.
            if(status == false) {
                sleepPeriod = managerDownCheckTime;
            }
            else if(sleepPeriod < 0) {
                sleepPeriod = minSleep;
            }
            
            if(!status || (status == true && needToSleep())){
                // Jitter the sleep, then clamp it to between minSleep and stampPeriod; e.g. a base
                // of 100000 with stampPeriod 60000 sleeps 60000.
                long nextPeriod = getNextPeriod(sleepPeriod);

                if(nextPeriod < minSleep) nextPeriod = minSleep;
                else if(nextPeriod > mah.stampPeriod) nextPeriod = mah.stampPeriod;

                sleepFor(nextPeriod);
            }
		}
	}

    /**
     * Scales sleepPeriod by a factor between oneMinus and onePlus: 0.9p + r * 0.2p, with r from
     * EgMainAgent.getRandom. With p 100000, r 0.5 gives 100000 and r 0 gives 90000. The local min
     * holds the upper bound and max the lower one.
     */
    public long getNextPeriod(long sleepPeriod){
        double min = sleepPeriod*onePlus;
        double max = sleepPeriod * oneMinus;
        long retPeriod = (long)(max + ((EgMainAgent.getRandom())*(min-max)));

        return retPeriod;
    }

    /**
     * One pass over the data files. Lines are gathered file by file into a batch of at most
     * tryBurst lines, each file recording how many of its lines went in, and upload posts the
     * batch once it reaches maxBurst or, after a failure, after every file. Returns true when no
     * qualifying file exists, otherwise true only if some batch in this pass was posted
     * successfully.
     */
    private boolean uploadToMgr()
    {
        boolean retVal = true;

        com.eg.EgConfigInfo myconfigInfo = this.myconfigInfo;
        String installDir = com.eg.EgConfigInfo.egAgentDataDir;

        File f = new File(installDir);
        String[] list = f.list(new DDDataFileFilter());
        if(list == null || list.length == 0) {
            return true;
        }

        ArrayList lines = new ArrayList();
        ArrayList fileNames = new ArrayList();
        ArrayList countList = new ArrayList();
        ArrayList canRemoveList = new ArrayList();

        boolean list_nonnull = false;
        boolean used = false;

        int countTries = 0;

        int tryBurst = DDDataUploader.maxBurst;

        // After a failed pass the next pass starts with two-line batches.
        if(!lastSuccess) tryBurst = minBurst;

        ArrayList files = new ArrayList();

        for(int i=0; i < list.length; i++) {
            if(list[i] != null && !list[i].endsWith("_tmp") && list[i].endsWith("_DD")) {

                String line = list[i];

                used = true;
                files.add(line);
            }
        }

        ArrayList filesCopy = (ArrayList) files.clone();

        if(files.size() == 0) files = filesCopy;

        for(int i=0; i < files.size(); i++) {

            String line = (String)files.get(i);

            // The lock for this file is the object stored under its name in
            // EgTest_DD.usedToSyncFileAccess; the second lookup inside the map lock makes threads
            // that race here end up with the same object. new Boolean gives each file a distinct
            // monitor, unlike the shared Boolean.TRUE.
            Boolean sync = (Boolean)EgTest_DD.usedToSyncFileAccess.get(line);
            boolean runIf = true;

            if(sync == null){
                synchronized (EgTest_DD.usedToSyncFileAccess) {

                    sync = (Boolean)EgTest_DD.usedToSyncFileAccess.get(line);
                    if(sync == null){
                        sync = new Boolean(true);
                        EgTest_DD.usedToSyncFileAccess.put(line, sync);
                    }

                }
            }

            String fileWithPath = installDir;
            if(!fileWithPath.endsWith("/")){
                fileWithPath += "/";
            }

            fileWithPath += line;

            File ff = new File(fileWithPath);

            // An empty file is deleted under the lock and skipped.
            synchronized(sync) {
                if(ff.exists() && ff.length() == 0){
                    removeFile(ff);
                    runIf = false;
                }
            }

            if(runIf) {

                ArrayList list2 = null;

                synchronized(sync) {
                    // Reading under the lock keeps other holders of the same lock from rewriting
                    // the file mid-read; a file that yields no lines is deleted.
                    list2 = getLines(fileWithPath, tryBurst);
                    if(list2 == null || list2.size() == 0) {
                        removeFile(ff);
                        continue;
                    }

                }

                //List2 must be > 0
                int n = list2.size();

                int count = 0;
                int totalSize = lines.size();
                boolean canBeRemovedTmp = false;
                // Only as many lines as fit in tryBurst are taken; e.g. with tryBurst 25 and 20
                // lines already batched, 5 are taken and count records 5, so exactly those are
                // later removed from the front of this file and the rest wait for a later pass.
                for(int k=0; k < n; k++) {

                    lines.add(list2.get(k));

                    totalSize++;
                    count++;

                    if(totalSize >= tryBurst) {
                        break;
                    }
                }

                canRemoveList.add(new Boolean(canBeRemovedTmp));

                fileNames.add(fileWithPath);
                countList.add(new Integer(count));

                //upload once a full burst has been collected
                if(oneTestAtATime || lines.size() >= DDDataUploader.maxBurst) {

                   boolean retValTmp = false;

                   // After three failed posts with nothing yet posted in this pass, upload gets
                   // doUpload false: the batch is not sent, and each file is only capped at
                   // maxLineCount lines.
                   if(countTries >= 3) {
                       retValTmp = upload(lines, fileNames, countList, canRemoveList, false);
                   }
                   else {
                       retValTmp = upload(lines, fileNames, countList, canRemoveList, true);
                   }

                    lastSuccess = retValTmp;

                    // Success restores full batches; a failure switches the rest of the pass to
                    // two-line batches posted per file.
                    if(lastSuccess) {
                        list_nonnull = true;
                        tryBurst = DDDataUploader.maxBurst;
                    }
                    else {
                        retVal = false;
                        tryBurst = minBurst;
                        oneTestAtATime = true;
                        if(!list_nonnull) countTries++;
                    }

                    // Fresh lists for the next batch, since upload works on the lists it was
                    // given.
                    fileNames = new ArrayList();
                    lines = new ArrayList();
                    countList = new ArrayList();
                    canRemoveList = new ArrayList();
                }
            }

        }

        // Post whatever is left in a partial batch.
        if(lines.size() > 0) {

            boolean retValTmp = false;

            if(countTries >= 3) {
                retValTmp = upload(lines, fileNames, countList, canRemoveList, false);
            }
            else {
                retValTmp = upload(lines, fileNames, countList, canRemoveList, true);
            }

            lastSuccess = retValTmp;

            if(lastSuccess) {
                list_nonnull = true;
            }
            else {
                retVal = false;
            }
        }

        // Only a pass with no failed post goes back to full batching.
        if(retVal) oneTestAtATime = false;

        if (used == false)  {
            return true;
        }

        return list_nonnull;
    }

    /**
     * Posts one batch, then updates the files it came from. On success each file loses the number
     * of leading lines recorded for it in countList and is then capped at maxLineCount; on
     * failure, or when doUpload is false, only lines beyond maxLineCount are removed. Files left
     * empty are deleted, and an empty batch counts as success.
     */
    private boolean upload(ArrayList lines, ArrayList fileNames, ArrayList countList,
     ArrayList canRemoveList, boolean doUpload)
    {
        if(lines == null || lines.size() == 0) return true;


       boolean retVal = false;

       if(doUpload) {
           // Blocked records leave the batch but stay counted in countList, so a successful post
           // drops them from the files too; an all-blocked batch becomes empty, which uploadData
           // treats as success without connecting, provided a manager is known.
           if(blockUserTests) {
            List blocked = new ArrayList();
            List testList = new ArrayList();
           for(int i=0; i < lines.size(); i++) {
               String ent = lines.get(i).toString();
               // A line without "$&$" is matched as a whole.
               // The text before the first separator is matched against the blocked user tests.
               int sepIdx = ent.indexOf("$&$");
               String train = sepIdx >= 0 ? ent.substring(0, sepIdx) : ent;
               if(userTests.contains(train)) {
                   blocked.add(ent);
                   testList.add(train);
               }
           }
           lines.removeAll(blocked);
           if(testList.size() > 0) {
            System.err.println("INFO : Following tests have been blocked to upload due to User License violation: "+testList);
           }
       }
            if(fileNames.size() == 1) {
                retVal = uploadData(lines);
            }
            else {
                retVal = uploadData(lines);
            }
       }

        if(retVal) {
            int size = fileNames.size();

            for(int k=0; k < size; k++) {
                String string = (String)fileNames.get(k);
                String tests = "";

                // The lock map is keyed by bare file name, so the path is cut after its last "/"
                // or, failing that, its last backslash.
                int lastIdx = string.lastIndexOf("/");
                if(lastIdx >= 0) {
                    tests = string.substring(lastIdx+1);
                }
                else {
                    lastIdx = string.lastIndexOf("\\");
                    if(lastIdx >= 0) {
                        tests = string.substring(lastIdx+1);
                    }
                    else {
                        tests = string;
                    }
                }
                Boolean sync = (Boolean)EgTest_DD.usedToSyncFileAccess.get(tests);

                if(sync == null){

                    synchronized (EgTest_DD.usedToSyncFileAccess) {

                        sync = (Boolean)EgTest_DD.usedToSyncFileAccess.get(tests);
                        if(sync == null){

                            sync = new Boolean(true);

                            EgTest_DD.usedToSyncFileAccess.put(tests, sync);
                        }
                    }
                }

                // The number of lines this file contributed to the batch.
                int no = ((Integer)countList.get(k)).intValue();
                boolean flag = true;

                if(flag) {
                    synchronized (sync) {
                        try {
                            removeLinesFromFile(string, no);
                            File checkLength = new File(string);

                            if(checkLength.exists() && checkLength.length() == 0){
                                removeFile(checkLength);
                            }
                            
                        }
                        catch(Exception ex) { }
                    }
                }
                else {
                    synchronized (sync) {
                        try {
                            removeFile(string);
                        }
                        catch(Exception ex) { }
                    }
                }
            }
        }
        else {
            int size = fileNames.size();

            for(int k=0; k < size; k++) {
                String string = (String)fileNames.get(k);
                String tests = "";

                int lastIdx = string.lastIndexOf("/");
                if(lastIdx >= 0) {
                    tests = string.substring(lastIdx+1);
                }
                else {
                    lastIdx = string.lastIndexOf("\\");
                    if(lastIdx >= 0) {
                        tests = string.substring(lastIdx+1);
                    }
                    else {
                        tests = string;
                    }
                }
                Boolean sync = (Boolean)EgTest_DD.usedToSyncFileAccess.get(tests);

                if(sync == null){

                    synchronized (EgTest_DD.usedToSyncFileAccess) {

                        sync = (Boolean)EgTest_DD.usedToSyncFileAccess.get(tests);
                        if(sync == null){

                            sync = new Boolean(true);

                            EgTest_DD.usedToSyncFileAccess.put(tests, sync);
                        }
                    }
                }

                synchronized (sync) {
                    try {
                        // A count of 0 removes no sent lines and only enforces maxLineCount.
                        removeLinesFromFile(string, 0);
                        File checkLength = new File(string);
                        if(checkLength.exists() && checkLength.length() == 0){
                            removeFile(checkLength);
                        }
                    }
                    catch(Exception ex) { }
                }
            }
        }

        return retVal;
    }


    /**
     * Deletes f if it exists; errors are ignored.
     */
    public void removeFile(File f) {

        try {
            if(f.exists())
                f.delete();
        }
        catch(Exception ex) { }
    }

    public void removeFile(String s) {

        try {

            File f = new File(s);

            if(f.exists())
                removeFile(f);

        }
        catch(Exception ex) { }
    }


    /**
     * With oldCount 0 it only counts the lines; otherwise it removes oldCount leading non-blank
     * lines. If more than maxLineCount lines remain, the oldest excess goes too; e.g. 3200 lines
     * with a limit of 3000 drops the first 200. A count of -1 from a read error ends it here.
     */
    private void removeLinesFromFile(String file, long oldCount)
    {

        long count;
        if (oldCount == 0) {
            count = getLineCount(file);
        }
        else {
            count = performActualRemove(file, oldCount);
        }

        if(count < 0) {
            return;
        }

        if (count > maxLineCount) {

             performActualRemove(file, count - maxLineCount);

           File checkLength = new File(file);
            if(checkLength.exists() && checkLength.length() == 0){
                removeFile(checkLength);
            }
        }

    }

    /**
     * Rewrites file without its first linesToRem non-blank lines: the rest go to file + "_tmp",
     * which is copied back over file and deleted, and blank lines are dropped on the way. Returns
     * the number of lines kept, or -1 when reading or writing the temporary copy fails, in which
     * case the original is untouched.
     */
    private long performActualRemove(String file, long linesToRem)
    {
        // This suffix is why the directory scans skip names ending in "_tmp".
        String file2 = file + "_tmp";

        File undo = new File(file2);

        PrintWriter writer = null;
        BufferedReader reader = null;


        long currentLinesLeft = 0;

        try {

            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(undo), "UTF-8"), true);

            int lineCount = 0;

			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

			String line = null;

			while((line = reader.readLine()) != null) {

                if(line.trim().length() == 0) continue;

                if(lineCount >= linesToRem) {
                    currentLinesLeft++;
                    writer.println(line);
                }

                lineCount++;
            }

            writer.close();
            reader.close();

            fileCopy(file2,file);

            removeFile(file2);
        }
        catch(Exception io) {
            io.printStackTrace();

            if(writer != null) {
                try {
                    writer.close();
                }
                catch(Exception ex) { }
            }

            if(reader != null) {
                try {
                    reader.close();
                }
                catch(Exception ex1) { }
            }

            removeFile(file2);
            return -1;
        }

        return currentLinesLeft;
    }

    /**
     * Overwrites dest line by line in UTF-8; errors are printed and not reported to the caller.
     */
    private void fileCopy(String src, String dest)
    {
        try {
             BufferedReader dis = new BufferedReader(
										new InputStreamReader(
											new FileInputStream(src), "UTF-8"));

             PrintWriter out1 = new PrintWriter(
									new OutputStreamWriter(
										new FileOutputStream(dest), "UTF-8"));

             String line;
             while ((line = dis.readLine()) != null) {
                 out1.println(line);
             }

             dis.close();
             out1.close();
         }
         catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns up to countToRead non-blank lines from the start of file, or null if it is missing
     * or cannot be read. A countToRead of 0 still returns one line, since count > countToRead is
     * tested only before the next line is added.
     */
    private ArrayList getLines(String file, int countToRead)
    {
        File f = new File(file);

        if(!f.exists()){
            return null;
        }

        BufferedReader reader = null;
        ArrayList arrayList = new ArrayList();

        try {

				reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));

            String line = null;

            int count = 0;

            while((line = reader.readLine()) != null) {

                if(count > countToRead){
                    break;
                }

                if(line.trim().length() == 0) continue;
                arrayList.add(line);
                count++;
                if(count == countToRead){
                    break;
                }
            }

            reader.close();
            reader = null;
        }
        catch(Exception io) {
            if(reader != null) {
                try {
                    reader.close();
                }
                catch(Exception ex1) { }
            }
            return null;
        }

        return arrayList;
    }


    /**
     * Counts the non-blank lines in file, or returns -1 if it cannot be read.
     */
    private int getLineCount(String file)
    {
        BufferedReader reader = null;

        try {

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

            String line = null;

            int lineCount = 0;

            while((line = reader.readLine()) != null) {

                line = line.trim();
                if(line.length() == 0) continue;

                lineCount++;
            }

            reader.close();
            reader = null;

            return lineCount;
        }
        catch(Exception io) {
            if(reader != null) {
                try {
                    reader.close();
                }
                catch(Exception ex1) { }
            }
            return -1;
        }
    }

    /**
     * Appends msg with a timestamp to agent/logs/oldData.log under the install directory; once the
     * file exceeds fileMaxSize bytes, as available() reports it, the next write truncates it and
     * starts over.
     */
    public void logOldData(String msg){
        try{
            boolean append = true;
            String logFile = EgInstallInfo.getInstallDir() + "/"+ "agent" + "/logs/oldData.log";
            File file = new File(logFile);
            if(file.exists()){
                FileInputStream fi = new FileInputStream(file);
                if(this.fileMaxSize < fi.available())
                append = false;
                fi.close();
            }
            PrintWriter pw = new PrintWriter(new FileWriter(logFile, append));
            Date now = new Date();
            pw.write("DDD Data ::" + " " + now.toString()+" : " +msg);
            pw.write("\n");
            pw.flush();
            pw.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a record, given as its field list, is recent enough to post. Field 7 is
     * parsed with sdf and its age in whole days from dateInfo.egetUTCDate(true) is compared with
     * lookBackDateVal; with a limit of 2, an age of 2.9 days truncates to 2 and is kept, while 3.1
     * days is rejected and logged if logData is set. Records with 8 or fewer fields are rejected,
     * and an unparsable date leaves currentTime at -1, so its age is measured from time zero.
     */
    private boolean checkForOldData(ArrayList data) {
        if(data!= null && data.size() > 8 )   {

            String dateStr = (String) data.get(7);
            long baseValueTime = dateInfo.egetUTCDate(true);
            long currentTime = -1;
            try {
                currentTime = sdf.parse(dateStr).getTime();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            long diffTime = (baseValueTime - currentTime) / this.perDay;

            try{
                if ( ((int)diffTime) <= this.lookBackDateVal ) {
                   return true;
                }
                else {
                 if(this.logData)
                 logOldData(""+data);
                }
            }catch(Exception e){
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

	/**
	 * Builds the records, refreshes the static connection settings and posts the records in one
	 * HTTP request. Returns true on a 200 response, or without connecting when the batch itself
	 * was empty; false when no manager or connection is available, the post fails, or no response
	 * arrives within the checkForTimeout limit.
	 */
	private boolean uploadData(ArrayList ret)
	{
        ArrayList list = constructObjectsToBeUploaded(ret);

		if (EgInstallInfo.isClusterSupported) {

			try {
			
				if(managerToReport == null) {
				
					if(agentClusterHelper == null) {
						agentClusterHelper = AgentClusterHelper.getInstance();
						parent = agentClusterHelper.getParent();
					}
				
					managerToReport = agentClusterHelper.getManagerToUpload();
					if(managerToReport == null) {
						managerToReport = agentClusterHelper.getManagerToUpload(parent);
					}

					if(managerToReport == null) {
						return false;
					}
				}
			}
			catch(Exception ex) {
				System.out.println("Exception in DDdatauploader...uploaddata "+ex);
				ex.printStackTrace();
				return false;
			}
		
			// In cluster mode, after at least three attempts following a manager change, the try
			// count is reset once an hour has passed since that change.
			if ((agentClusterHelper.managerChangeOccured) && (agentClusterHelper.numberOfTimesTried >= 3)) {
				if (System.currentTimeMillis() > agentClusterHelper.timeWhenManagerChangeOccured + 1000 * 60 * 60) {
					agentClusterHelper.setTimesTried(0);
				}
			}
		
			
			mc_managerIP = managerToReport.getManagerIP(); 
			mc_managerPort = managerToReport.getManagerPort();

			if (parent.isDesktopAgent()) {    
	        mc_urlString = managerToReport.getURL() +  "com.eg.UploadDiagnosis?type=da";
	        }
	        else {                                  
	            	mc_urlString = managerToReport.getURL() +"com.eg.UploadDiagnosis";
	        }	

			mc_useSSL = managerToReport.isSSL();
			
			mc_useProxy = parent.isProxySet;
			mc_isEncryptionRequired = managerToReport.isEncryptionRequired();
		
			if (mc_useProxy) {
			
				mc_proxyHost = parent.proxyHost;
				mc_proxyPort = parent.proxyPort;
				mc_proxyUser = parent.proxyUsername;
				mc_proxyPassword = parent.proxyPassword;
				mc_authentication = parent.isAuthenticationRequired;
			}
		}

		else {
			if(parent == null) {
				return false;
			}

			mc_managerIP = parent.mgrIp;
			mc_managerPort = parent.port;

			if (parent.isDesktopAgent()) {
		        	mc_urlString = new String (EgInstallInfo.urlPrefix + "//" + parent.mgrIp + ":" + parent.port + com.eg.EgConfigInfo.egMgrUrl + "com.eg.UploadDiagnosis?type=da");
		    }
		    else {
		    mc_urlString = new String (EgInstallInfo.urlPrefix + "//" + parent.mgrIp + ":" + parent.port + com.eg.EgConfigInfo.egMgrUrl + "com.eg.UploadDiagnosis");
		    }

			mc_useSSL = new Boolean(EgMainAgent.sslFlag).booleanValue();
			mc_useProxy = parent.isProxySet;
			mc_isEncryptionRequired = EgMainAgent.isEncryptionRequired;

			if (mc_useProxy) {
				mc_proxyHost = parent.proxyHost;	
				mc_proxyPort = parent.proxyPort;	
				mc_proxyUser = parent.proxyUsername;
				mc_proxyPassword = parent.proxyPassword;
				mc_authentication = parent.isAuthenticationRequired;
			}
        }

		// Reached only once a manager is known; an empty record list means success only if the
		// batch itself was empty.
		if (list == null || list.size() == 0) return ret != null && ret.size() == 0;

		HttpURLConnection connection  = null;        
        
        ObjectOutputStream out = null;

        try { 
      			connection = getConnection();

				if (connection == null) return false;

				// The request body is an object stream: the string "ag" first, then one ArrayList
				// per record.
				out = new ObjectOutputStream(connection.getOutputStream());

				String id = "ag";

              	out.writeObject(id);

              	int l3 = list.size();

              	for (int i = 0; i < l3; i++) {
                  	    ArrayList alist = (ArrayList)list.get(i);
                        // Null placeholders from constructObjectsToBeUploaded are skipped, as are
                        // records checkForOldData rejects while blockOldData is set.
                        if(!this.blockOldData || checkForOldData(alist)) {
                            if(alist != null) {
                                out.writeObject(alist);
                            }
                        }
             	}

             	out.flush();
				out.close();

				connection.connect();

				// ct.code is read only when checkForTimeout sees ct.done; otherwise code stays 0
				// and the post counts as failed.
				ConnectionThread ct = new ConnectionThread(connection, true);

				int code = 0;

				if(checkForTimeout(ct)) {
					code = ct.code;
				}

				/************ Close the streams and disconnect **************/
             	out = null;

				connection.disconnect();
				connection = null;

				// Any status other than 200 goes through the ConnectException handler, so in
				// cluster mode a manager is chosen again.
				if (code != 200)
					throw new ConnectException();
				
             	return true;
        }
        catch(ConnectException ne) {
        	if (EgInstallInfo.isClusterSupported){
        		managerToReport = agentClusterHelper.getManagerToUpload();					
        	}
        	return false;
       	}
       	catch(SocketException e){
       		if (EgInstallInfo.isClusterSupported) {								
       			managerToReport = agentClusterHelper.getManagerToUpload();					
			}	
       		return false;
		}
        catch(Exception io) {
           	if(out != null) {
             	try {
					out.close();
				} catch(Exception e){}
                out = null;
            }

			if(connection != null) {
				connection.disconnect();
				connection = null;
			}
        }
        
        return false;
    }

	/**
	 * Splits each raw line into fields and shapes it into exactly ten entries. A line with more
	 * than ten fields keeps the first nine and joins the rest into the tenth with "$&$"; twelve
	 * fields a to l give the tenth entry "j$&$k$&$l" as a StringBuffer. Fewer than ten adds a null
	 * placeholder. Blank lines are skipped, and an exception ends the loop with the records built
	 * so far.
	 */
	public ArrayList constructObjectsToBeUploaded(ArrayList ret)
	{
		ArrayList finalObjects = new ArrayList();

		try {

			ArrayList currentObject = null;

			String line = null;
			
			for(int i=0; i < ret.size(); i++) {

				line = (String)ret.get(i);

				if(line == null || line.trim().length() == 0) {
					System.out.println("[DDDataUploader] constructObjectsToBeUploaded line is empty so continue "  +line);
					continue;
				}

				currentObject = convertRawDataToDDDataFormat(line);

				if(currentObject.size() == 10) {
					finalObjects.add(currentObject);
				} 
				else {
					if(currentObject.size() > 10) {
                        //fold the trailing fields back into the tenth entry
                        ArrayList coTmp = new ArrayList();
                        int oSize = currentObject.size();
                        StringBuffer buff = new StringBuffer();

                        for(int oi=0; oi < oSize; oi++) {
                            if(oi < 9) {
                                coTmp.add(currentObject.get(oi));
                            }
                            else if(oi == 9) {
                                buff.append(currentObject.get(oi));
                            }
                            else {
                                buff.append("$&$");
                                buff.append(currentObject.get(oi));
                            }
                        }
                        coTmp.add(buff);
                        finalObjects.add(coTmp);
                    }
                    else {
                        finalObjects.add((ArrayList)null);
                    }
				}
			}

		}catch(Exception e) {
		}

		return finalObjects;
	}


	/**
	 * Splits line on "$&$", keeping empty fields, a trailing one included: "a$&$$&$b" gives ["a",
	 * "", "b"] and "a$&$" gives ["a", ""]. Returns null for a null or empty line.
	 */
	public ArrayList convertRawDataToDDDataFormat(String line)
	{
        String separator = "$&$";
		if(line == null || line.length() == 0) return null;

		ArrayList retList = new ArrayList();

		int separatorLength = separator.length();

		int startIndex = 0;
		int separatorIndex = line.indexOf(separator);

		while(true) {
			if(separatorIndex >= 0){
                retList.add(line.substring(startIndex, separatorIndex));
				startIndex = separatorIndex + separatorLength;
				separatorIndex = line.indexOf(separator, startIndex);
			}
			else {
				retList.add(line.substring(startIndex));
				break;
			}
		}

		return retList;
	}

	/**
	 * Opens a POST connection to mc_urlString, through an HTTP proxy when mc_useProxy is set, with
	 * input and output enabled so uploadData can write the body and read the response. A proxy
	 * port that is missing or not a number becomes 0. Returns null on a malformed URL or any error
	 * while opening.
	 */
	private HttpURLConnection getConnection()
	{
		URL url = null;

		try {
			url = new java.net.URL(mc_urlString);
		}
		catch(java.net.MalformedURLException mue){
			return null;
		}

		try {

			HttpURLConnection connection = null;

            if (mc_useProxy) {
		
		            	int port = 0;
				try {
					if (mc_proxyPort != null) {
						port = Integer.parseInt(mc_proxyPort.trim());
					}
				}catch(Exception e) {}

				InetSocketAddress addr = new InetSocketAddress(mc_proxyHost, port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);

				connection = (HttpURLConnection)url.openConnection(proxy);
			}
			else {
				connection  = (HttpURLConnection)url.openConnection();
			}

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);

			connection.setRequestProperty( "Content-Type", "text/html;charset=UTF-8" );

			return connection;
		}
		catch(Exception ex) {
		}

		return null;
	}

	/**
	 * Builds an HTTP Basic authorization value: "Basic " followed by the Base64 of "user:pass" in
	 * the platform default charset.
	 */
	public String encode(String user, String pass)
	{
		String userText = user + ":" + pass;

		String userAuthBase64Str =
				new compat.misc.BASE64Encoder().encode(userText.getBytes());

		userAuthBase64Str = "Basic " + userAuthBase64Str;

		return userAuthBase64Str;
	}


    /**
     * Accepts names ending in "_DD", which also leaves out the "_tmp" copies made by
     * performActualRemove.
     */
    class DDDataFileFilter implements FilenameFilter{
        public boolean  accept(File d,String name) {
            return name.endsWith("_DD");
        }
    }

	/**
	 * Waits for ct to finish, polling with an initial sleep of 250 ms clamped to
	 * EgAgentCommon.minimumSleep and maxSleep. The limit is getResponseCodeTimeout * 2 * maxBurst
	 * / 15, held between msecPerMin and five times it; e.g. 60000 with maxBurst 25 gives 200000.
	 * On expiry the thread is interrupted, given 50 ms and stopped, and false is returned.
	 */
	private boolean checkForTimeout(ConnectionThread ct)
    {
		EgConfigInfo egci = new EgConfigInfo("agent");

		long timeout =  ((egci.getResponseCodeTimeout*2)*maxBurst) / 15;

        long maxTimeWait = EgConfigInfo.msecPerMin*5;

        if(timeout > maxTimeWait){
            timeout = maxTimeWait;
        }
        else if(timeout < EgConfigInfo.msecPerMin){ //if timeout comes to less than 60 sec
            timeout = EgConfigInfo.msecPerMin;
        }

		long diff = 0;
		long start = 250;//initial poll interval in millis

		long startTime = 0;

		while(true) {

			startTime = System.currentTimeMillis();

			if (start < EgAgentCommon.minimumSleep) {
				start = EgAgentCommon.minimumSleep;
			}else if (start > EgAgentCommon.maxSleep) {
				start = EgAgentCommon.maxSleep;
			}
                
			try{
				Thread.sleep(start);
			}catch(Exception e){}
			
			if(ct.done) {
				return true;
			}

			diff = System.currentTimeMillis() - startTime;

			// Each step's measured sleep is taken off the remaining budget.
			timeout -= diff;

			if(timeout < 0 || diff < 0) break;//can be due to change in system clock

			// The last sleep is shortened to the time left, so the final poll ends close to the
			// limit.
			if(timeout < start) start = timeout;

			if(start <= 0) break;

		}

        ct.interrupt();

        //allow delay for 50 millis only as interrupt is normally called in error cases
		try {Thread.sleep(50);} catch(Exception ex) {}

		ct.stop();

		return false;
	}

}
