import com.eg.EgDebugInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is a thread that continually checks the threshold configuration
 */
public class Thresholder extends Thread {
    public String entity = "Thresholder";
    public boolean isInterrupted = false;
    public Boolean syncFlag = new Boolean(true);
    public boolean startWork = true;
    public boolean debug = EgDebugInfo.getAgentdebug();
    private String whoami = "agent";
    private EgDateInfo date = new EgDateInfo();
    private com.eg.EgConfigInfo configInfo = null;
    private EgMainAgent parent = null;
    private String measurementHost = EgInstallInfo.getHostName();
    private static String mgrIp=null;
    private static String port=null;
    private long speriod = 0;
    private long lperiod = 0;
    long howFarForward = 0;
    private String ipStr ="";
    private String idDigestStr;
    private String urlString = null;
    public String []configFile;
    public long []configUpdateTime;
    private long startTime = 0;
    ArrayList tests = new ArrayList();
    private Hashtable nextDownloadOfTest = new Hashtable();
    private Hashtable lastDownloadOfTest = new Hashtable();
    public long lastInterruptTime = 0;
    public static long minSleep = 50; // 1/20 second
    public long oneSleep = EgConfigInfo.msecPerMin*2;
    public static boolean isRunning = false;
    public static ArrayList triedThresholdTests = new ArrayList();
    private static ArrayList immediateTests=null;
    private static String sync2 = "modelo"; // a static String instance

    public boolean inSync = false;

    /**
     * This is the constructor which takes the settings from the parent agent
     * and starts the thread which downloads the test thresholds.
     */
    public Thresholder(EgMainAgent parent) {
        startTime = System.currentTimeMillis();

        this.parent = parent;
        // mgrIp and port are static, so every instance shares the values of the parent it was last
        // built with.
        this.mgrIp = parent.mgrIp;
        this.port = parent.port;
        this.speriod = speriod;
        this.lperiod = lperiod;
        this.configInfo = parent.configInfo;

        configFile = new String[1];
        configFile[0] = this.configInfo.egThresholdConfigFile;
        this.configUpdateTime = new long[configFile.length];
        for(int i = 0; i < configFile.length; i++) {
            // set the last update time to zero so that we get the files they exist or not
            configUpdateTime[i] = 0;
        }

        String []myip = EgMainAgent.getIpAddressesOfHost();
        // format the ip address for the http paramerter list
        if(myip == null || myip.length == 0) {
            // With no local addresses the constructor returns here. idDigestStr and howFarForward
            // then stay unset, and no thread is started.
            return;
        }

        // Addresses are joined with EgInstallInfo.ipV6Sep, with no separator after the last one.
        for(int i = 0; i < myip.length; i++) {
            if(i == myip.length-1) {
                ipStr = ipStr + myip[i];
            } else {
                ipStr = ipStr + (new String(myip[i] + EgInstallInfo.ipV6Sep));
            }
        }

        idDigestStr = parent.idDigestStr;
        // Requests reach 1.5 update periods ahead, so each download overlaps the next one. For
        // example, a 10 minute period fetches 15 minutes forward.
        howFarForward = (long)(configInfo.thresholdUpdatePeriod*1.5);

        // start the thread at the end of the constructor
        if(!isRunning) {
            synchronized(syncFlag) {
                if(!isRunning) {
                    isRunning = true;
                    // start the thread
                    start();
                }
            } // end synchronized
        } // end if !isRunning
    }

    /**
     * Sleep for a number of milliseconds. The sleep ends early when the thread
     * is interrupted.
     * @param timeInMSec This is the number of milliseconds to wait.
     */
    public void suspendForPeriod(long timeInMSec) {
        // Requests below the agent's minimum sleep are raised to it, so the loop always waits at
        // least once.
        if(timeInMSec < EgAgentCommon.minimumSleep) {
            timeInMSec = EgAgentCommon.minimumSleep;
        }
        long remainingTime = 0;
        long currTime = System.currentTimeMillis();
        long endTime = currTime + timeInMSec;
        // Clearing the flags under the lock means an interrupt that arrives before the sleep
        // begins is not lost; it is then reported through isInterrupted.
        synchronized(syncFlag) {
            startWork = false;
            isInterrupted = false;
            remainingTime = timeInMSec;
        }
        while(true) {
            if (remainingTime <= 0) {
                break;
            }
            // Each nap is clamped between minimumSleep and maxSleep. Long waits are therefore
            // split into several slices.
            if(remainingTime < EgAgentCommon.minimumSleep) {
                remainingTime = EgAgentCommon.minimumSleep;
            } else if(remainingTime > EgAgentCommon.maxSleep) {
                remainingTime = EgAgentCommon.maxSleep;
            }
            try{
                Thread.currentThread();
                Thread.sleep(remainingTime);
            }catch (InterruptedException e){
                synchronized(syncFlag) {
                    isInterrupted = true;
                    startWork = true;
                }
            }
            // startWork is set only by the interrupt handler here, or by another thread holding
            // syncFlag. Either way the wait ends early.
            if (startWork == true) {
                break;
            }

            // The remaining time is recomputed from the fixed end time, so splitting into slices
            // never lengthens the total wait.
            remainingTime = endTime - System.currentTimeMillis();
        }
        // startWork is left true on exit, so the next suspendForPeriod call starts from a known
        // state.
        synchronized(syncFlag) {
            startWork = true;
        }
    }

    /**
     * This method contains the main thread loop which continually invokes the checking of
     * thresholds
     */
    public void run() {
        long waitTime = oneSleep;
        while(true) {
            try {
                waitTime = getThresholds();
                // Passes never repeat faster than oneSleep (two minutes), even when a test is due
                // sooner. Any exception also falls back to that interval.
                if(waitTime < oneSleep) {
                    waitTime = oneSleep;
                }
            } catch(Exception e) {
                waitTime = oneSleep;
            }
            suspendForPeriod(waitTime);
        }
    }
    
    /**
     * Returns -1 for a test never scheduled, which the caller treats as due now.
     */
    public long getNextDownloadOfTest(String test) {
        if(!nextDownloadOfTest.containsKey(test)) {
            return -1;
        }
        return ((Long)nextDownloadOfTest.get(test)).longValue();
    }

    
    public long getLastDownloadOfTest(String test) {
        if(!lastDownloadOfTest.containsKey(test)) {
            return -1;
        }
        return ((Long)lastDownloadOfTest.get(test)).longValue();
    }

    public synchronized void setNextDownloadOfTest(String test, long time) {
        nextDownloadOfTest.put(test, new Long(time));
    }

    public void setLastDownloadOfTest(String test, long time) {
        lastDownloadOfTest.put(test, new Long(time));
    }

    public long getThresholds() {
        long nextUpdate = -1; // time of next interval

        long lastUpdate = 0;
        // The parent's list is cloned, so later changes to it do not disturb this pass.
        ArrayList tests = parent.currentTestNames;
        long currTime = System.currentTimeMillis();
        if(tests != null) {
            this.tests = (ArrayList)tests.clone();
        } else {
            this.tests = new ArrayList();
        }
        EgTesterInfo tester = new EgTesterInfo("agent");
        // Tests marked for immediate thresholds are moved to the front, and only those that are
        // currently configured count. For example, tests [A,B,C] with immediate [C,X] become
        // [C,A,B].
        synchronized(sync2){ 
            immediateTests = null;
            if(tester.allImmediateThresholds()) {
                immediateTests = (ArrayList)this.tests.clone();
            } else {
                immediateTests = tester.getImmediateThresholds();
                if(immediateTests != null && immediateTests.size() > 0) {
                    if(this.tests != null && this.tests.size() > 0) {
                        ArrayList actualList = new ArrayList();
                        for(int j = 0; j < immediateTests.size(); j++) {
                            String test = (String)immediateTests.get(j);
                            if(this.tests.contains(test)) {
                                actualList.add(test);
                            }
                        }
                        for(int j = 0; j < this.tests.size(); j++) {
                            String test = (String)this.tests.get(j);
                            if(!actualList.contains(test)) {
                                actualList.add(test);
                            }
                        }
                        this.tests = actualList;
                    }
                }
            }
        } // end synchronized overall tests
        lastUpdate = parent.lastUpdateTime;
        long nextInterval = 0;
        int len = this.tests.size();
        if(len == 0) {
            // With no tests, the next check comes after ten minutes.
            return EgConfigInfo.msecPerMin*10;
        }
        for(int i = 0; i < len; i++) {
            String test = (String)(this.tests.get(i));
            nextInterval = getNextDownloadOfTest(test);
            currTime = System.currentTimeMillis();
            // A test whose next download is still in the future is skipped. Its time still counts
            // toward the soonest wake-up.
            if(nextInterval >= 0 && nextInterval > currTime) {
                // find the soonest next wait time
                if(nextUpdate < 0) {
                    nextUpdate = nextInterval;
                } else {
                    nextUpdate = nextUpdate > nextInterval ? nextInterval : nextUpdate;
                }
                continue;
            }

            boolean getThresholdSuccess = true;
            if(debug) {
                System.out.println("getThresholdsFor " + test);
            }
            // Config tests and EgDummyTest are counted as successful without contacting the
            // manager, so they are rescheduled after the full update period.
            if(EgInstallInfo.isConfigTest(test) || test.equalsIgnoreCase("EgDummyTest")) {
                // no need to update the threshold for config tests
                getThresholdSuccess = true;
            } else {
                getThresholdSuccess = getThresholdsForTest(test, howFarForward);
            }
            if(debug) {
                System.out.println("GET THRESHOLD IS " + getThresholdSuccess);
            }
            currTime = System.currentTimeMillis();
            // triedThresholdTests is static and only grows; a test is recorded once however often
            // it is tried.
            if(!triedThresholdTests.contains(test)) {
                triedThresholdTests.add(test);
            }
            long waitInterval = 0;
            // Success waits the update period, failure the shorter retry period. The last-download
            // time is set only on success.
            if(getThresholdSuccess == true) {
                setLastDownloadOfTest(test, currTime);
                waitInterval = configInfo.thresholdUpdatePeriod;
            } else {
                waitInterval = configInfo.thresholdRetryPeriod;
            }
            long nextCheckTime = waitInterval + currTime;
            // reset the download time so that we can suspend for period without
            // long delays keeping us from resetting the update time after returning
            // from getThresholdsForTest
            setNextDownloadOfTest(test, nextCheckTime);
            if(nextUpdate < 0) {
                nextUpdate = nextCheckTime;
            } else {
                nextUpdate = nextUpdate > nextCheckTime ? nextCheckTime : nextUpdate;
            }
            // Tests that are not immediate are spaced two seconds apart, to spread requests to the
            // manager.
            if(immediateTests == null || !immediateTests.contains(test)) {
                // wait for 2 seconds for each test
                suspendForPeriod(2000);
            }
            // An interrupt during that pause ends the pass. The remaining tests keep their old
            // schedule.
            if(isInterrupted == true) {
                break;
            }
        } // end looping as to whetehr or not we need to re-read the threshold files

        if(nextUpdate < 0) {
            nextUpdate = currTime + configInfo.thresholdRetryPeriod;
        }

        long waitTime = nextUpdate - System.currentTimeMillis();

        // If the soonest due time has already passed, the wait is one minute rather than zero or
        // negative.
        if(waitTime <= 0) {
            waitTime = EgConfigInfo.msecPerMin;
        }

        // read the current test list
        tests = parent.currentTestNames;
        if(tests != null) {
            this.tests = (ArrayList)tests.clone();
        } else {
            this.tests = new ArrayList();
        }
        long newLastUpdate = parent.lastUpdateTime;
        // if there was an interrupt or the test list changed, check again soon
        if(isInterrupted == true || newLastUpdate != lastUpdate) {
            waitTime = EgConfigInfo.msecPerMin;
        }

        return waitTime;
    }

    /** This method gets the threshold configuration for one test. It requests the
     * thresholds for a window from an hour ago up to howFar ahead and writes them
     * to the threshold file of the test. The first response line holds the
     * modification time of the configuration, which is checked against the last one seen.
     */
    private boolean getThresholdsForTest(String testName, long howFar) {
        URL url = null;
        HttpURLConnection connection = null;
        int responseCode = 0;
        ArrayList responseLines = null;
        // get the file object for the test
        if(debug) {
            System.out.println("Attempting to get thresholds for test " + testName);
        }

        String fname = new StringBuffer().append(configInfo.egAgentThresholdDir).append(testName).toString();
        PrintWriter out =null;
        
        try {
            //make the threshold dir if it does not exist
            File f = new File(configInfo.egAgentThresholdDir);
            // Only the last directory level is created. A failure here is printed, and the later
            // file write then fails instead.
            if(!f.exists()) {
                f.mkdir();        
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set the complete URL string in a try block since it might have a malformed URL
        try {
            // desktop agents tell the servlet so in the request
            if(EgMainAgent.isDesktopAgent() == false) {
                url = new URL (
                    new StringBuffer().append(EgInstallInfo.urlPrefix).append("//").append(parent.mgrIp).append(":").append(parent.port).append(configInfo.egMgrUrl).append("com.eg.ThresholdServlet").toString());
            } else {
                url = new URL (
                    new StringBuffer().append(EgInstallInfo.urlPrefix).append("//").append(parent.mgrIp).append(":").append(parent.port).append(configInfo.egMgrUrl).append("com.eg.ThresholdServlet?isDesktop=true").toString());
            }
        } catch (MalformedURLException me) {
            return false;
        }

        // Get the response code - if it is 2XX, then things are OK
        boolean notTimedOut;
        try {
            Proxy proxy = null;
            long now = date.egetUTCDate();
            // The request window runs from one hour before now to howFar after now, in the UTC
            // milliseconds of egetUTCDate.
            long startDate = now - configInfo.msecPerHour;
            long endDate = now + howFar;

            if (parent.isProxySet == true) {
                int proxyPortInt = 0;
                try {
                    if(parent.proxyPort != null) {
                        // An unparsable or missing proxy port leaves 0 and the proxy is still
                        // used.
                        proxyPortInt = Integer.parseInt(parent.proxyPort.trim());
                    }
                 } catch (Exception pe) {
                 }
                InetSocketAddress inetSocketAddress = new InetSocketAddress(parent.proxyHost, proxyPortInt);
                proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
                connection = (HttpURLConnection)url.openConnection(proxy);
            } else {
                connection = (HttpURLConnection)url.openConnection();
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("content-type", "text/html;charset=UTF-8");
            // The body is sent as one key=value pair per line, even though the content type says
            // text/html.
            PrintWriter out2 = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            out2.println(new StringBuffer().append("TestName=").append(testName).toString());
            out2.println(new StringBuffer().append("MeasHost=").append(parent.measHosts).toString());
            out2.println(new StringBuffer().append("StartTime=").append(startDate).toString());
            out2.println(new StringBuffer().append("EndTime=").append(endDate).toString());
            out2.println(new StringBuffer().append("IpAddresses=").append(ipStr).toString());
            out2.println(new StringBuffer().append("Id=").append(idDigestStr).toString());
            out2.println("Multi=y");
            out2.close();
            connection.connect();

            // The response is read on a separate thread, so a hung manager is bounded by
            // checkForTimeout.
            ConnectionThread cThread = new ConnectionThread(connection, false);
            notTimedOut = checkForTimeout(cThread);

            if (notTimedOut) {
               responseCode = cThread.code;
               responseLines = cThread.data;
            }
            cThread = null;
            
            connection.disconnect();
            connection = null;
        } catch (Exception e) {
            if(connection != null){
                connection.disconnect();
            }
            e.printStackTrace();
            return false;
        }

        if(!notTimedOut) {
            // if the thread timed out just return
            return false;
        }

        // Only a 2xx reply with at least one line is used. Anything else is a failure and brings
        // the retry period.
        if (responseCode >= 200 && responseCode < 300 && responseLines != null && responseLines.size() !=0) {
            String tmpStr = null;
            // get the time of the configuration file BEFORE anything has been updated
            if(responseLines != null && responseLines.size() !=0) {
                // The per-test lock lives in EgTester.threshFileSync, so the tester and this class
                // never use the file at the same time. The lock is created under the map lock, and
                // the second lookup keeps two callers from each making one.
                Vector testSync = (Vector)EgTester.threshFileSync.get(testName);
                if(testSync == null) {
                    synchronized(EgTester.threshFileSync) {
                        testSync = (Vector)EgTester.threshFileSync.get(testName);
                        if(testSync == null) {
                            testSync = new Vector();
                            EgTester.threshFileSync.put(testName, testSync);
                        }
                    }
                }
                // the first line should hold the configuration file modification time
                tmpStr = (String)responseLines.get(0);
                if(tmpStr != null) {
                    if(EgMainAgent.isDesktopAgent() == false) {
                        int ind = tmpStr.indexOf("=");
                        if(ind > 0) {
                            // The first line is expected as name=number. A non-numeric value
                            // counts as a failed download.
                            long thisModTime;
                            try {
                                thisModTime = Long.parseLong(tmpStr.substring(ind+1));
                            } catch (NumberFormatException nfe) {
                                return false;
                            }
                            // A newer configuration time reschedules every test soon. On the first
                            // reply the saved time is 0, which makes resetThresholdTimes use its
                            // shorter window.
                            if(thisModTime > configUpdateTime[0]) { // the update is newer, so reset everything
                                long saveTime = configUpdateTime[0];
                                synchronized(this) {
                                    inSync = true;
                                    configUpdateTime[0] = thisModTime;
                                }
                                inSync = false;
                                // we haven't updated the file, but we need to check for updates
                                resetThresholdTimes(saveTime);
                            }
                        }
                    }
                    //ONLY DO THIS if there is more than one line in the responseLines
                    if(responseLines.size() > 1) {
                        // lock on testSync only when read/write is occuring
                        synchronized(testSync) {
                            inSync = true;
                            try {
                                out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fname), "UTF-8"));
                                for(int i = 1; i < responseLines.size(); i++) {
                                    tmpStr = (String)responseLines.get(i);
                                    out.println(tmpStr);
                                }
                                out.close();
                            } catch(Exception e) {
                                e.printStackTrace();
                                try {
                                    if(out != null) {
                                        out.close();
                                    }
                                    out = null;
                                } catch(Exception e1) {
                                }
                                return false;
                            }
                        } // end for testSync lock
                    } else {
                        // lock on testSync only when read/write is occuring
                        synchronized(testSync) {
                            inSync = true;
                            try {
                                out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fname), "UTF-8"));
                                out.println(tmpStr);
                                out.close();
                                out = null;
                            } catch(Exception e) {
                                e.printStackTrace();
                                try {
                                    if(out != null) {
                                        out.close();
                                    }
                                    out = null;
                                } catch(Exception e1) {
                                }
                                return false;
                            }
                        } // end for testSync lock
                    }
                    inSync = false;
                    return true;
                }
            }
        } else {
            if(debug) {
                System.out.println("RETURNING FALSE!");
            }
            return false;
        }

        return false;
    }

    /**
     * This method resets the next threshold download times of all tests to random
     * times within part of the retry period. If oldTime is zero the window is halved.
     * */
    public void resetThresholdTimes(long oldTime) {
        if(tests == null || tests.size() == 0) {
            return;
        }
        // Each test gets now plus random*(i+1)*window/len, so later tests spread further out. For
        // example, a 10 minute retry period gives a 5 minute window (2.5 minutes when oldTime is
        // 0). With 4 tests, the last test lands anywhere up to the full window.
        long waitInterval = configInfo.thresholdRetryPeriod/2;
        if(oldTime == 0) { // re-re-do all the thresholds - probably because this is the first time
            waitInterval = waitInterval/2;
        }
        // for each test, set it to the current time plus a random offset
        System.currentTimeMillis();
        int len = tests.size();
        long nextCheckTime = 0;
        for(int i = 0; i < len; i++) {
            // randomize the times between now and the max re-update check time
            nextCheckTime = System.currentTimeMillis() + (long)(EgMainAgent.getRandom()*(i+1)*waitInterval/len);
            String test = (String)(tests.get(i));
            synchronized(sync2) {
                inSync = true;
                // Immediate tests are only moved earlier, never later.
                if(immediateTests != null && immediateTests.contains(test)) {
                    long currNextUpdate = getNextDownloadOfTest(test);
                    if(currNextUpdate > nextCheckTime) {
                        setNextDownloadOfTest(test, nextCheckTime);
                    }
                } else {
                    setNextDownloadOfTest(test, nextCheckTime);
                }
            }
            inSync = false;
        }
    }

    /**
     * This method simply wraps the method with the same name for the purpose of being
     * able to call resetThresholdTimes(); without any argument and still act correctly.
     */
    public void resetThresholdTimes() {
        // Passing 1 selects the full half-retry window, not the first-time one.
        resetThresholdTimes(1);
    }

    /**
     * This method checks the connection thread that made an HTTP request to see if
     * it is returned before a timeout occurs. If it returns first, we return true.
     * If not then we interrupt and stop it and return false.
     */
    private boolean checkForTimeout(ConnectionThread cThread){
        // The overall limit is ten times the response-code timeout, counted only from the sleep
        // time measured in each slice.
        long waitPeriod = configInfo.getResponseCodeTimeout*10; // wait a bit longer for the code to be read
        long timeUsed = 0;
        long waitSlice = 250;
        
        while(true) {
            long startTime = System.currentTimeMillis();
            if(waitSlice < EgAgentCommon.minimumSleep) {
                waitSlice = EgAgentCommon.minimumSleep;
            } else if(waitSlice > EgAgentCommon.maxSleep) {
                waitSlice = EgAgentCommon.maxSleep;
            }
            try{
                Thread.currentThread();
                Thread.sleep(waitSlice);
            }catch(Exception e){}
            if(cThread.done){
                return true;
            }else{
                long now = System.currentTimeMillis();
                long diff = now - startTime;
                timeUsed += diff;
                // A negative difference means the clock moved backwards, which is treated as a
                // timeout.
                if (timeUsed >= waitPeriod || diff < 0 ) {
                   break;
                }
                // determine how much time is left between here and the end of the test
                long maxTime = waitPeriod - timeUsed;
                // set the wait slice to the maximum time left until the end or
                // a fixed size (whichever is smaller
                waitSlice = (waitSlice < maxTime) ? waitSlice : maxTime;
                if(waitSlice <= 0){
                    cThread.interrupt();
                    try{
                        Thread.currentThread();
                        Thread.sleep(minSleep);
                    }catch(Exception e){
                    }
                    // The thread gets minSleep milliseconds to react to the interrupt before it is
                    // forcibly stopped.
                    cThread.stop();
                    return false;
                }
            }
        }
        // we have timed out or pemature end
        cThread.interrupt();
        try{
            Thread.currentThread();
            Thread.sleep(minSleep);
        }catch(Exception e){}
        cThread.stop();
        return false;
    }
}
