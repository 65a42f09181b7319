/*
 * Keeps the agent's local test-info file matched to the manager's by polling a download servlet in
 * an endless loop. run calls getTestInfoFile, which POSTs the agent address, the requested path
 * and a digest line, then waits for a ConnectionThread under checkForTimeout. It records the
 * timestamp from the reply's first line on the parent agent and writes the other lines to a
 * temporary file that then replaces the local file. Between attempts and between timeout polls the
 * thread sleeps through suspendTesterForPeriod, which another thread can end early by setting
 * startWork.
 */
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

public class TestInfoThread extends Thread {
    /**
     * Class-wide lock that guards the writes to startWork.
     */
    public static Boolean syncFlag = new Boolean(true);
    // To enable the debugging
    private boolean debug = false;

    /**
     * Cleared when a sleep begins and set when it finishes; if it becomes true during a sleep, the
     * sleep ends at its next wake-up.
     */
    public boolean startWork;
     private String remote, local;
    // Parent instance
    private EgMainAgent parent;
    // Config Info Object
    private com.eg.EgConfigInfo configInfo;
    // Test info file name in remote machine
    private String reqFile;
    // Test info file name in local machine
    private String outFile;
    private EgDateInfo dateInfo;
    // Manager Properties
    private static String mgrIp;
    /**
     * mgrIp, mgrPort and encodeString are static, so each new instance overwrites them for all
     * instances.
     */
    private static String mgrPort;
    private static String encodeString;
    private String downloadServletURL;
    private String ipStr;
    private String idDigestStr;
    // agent Test Info file update interval.
    private long updatePeriod;
    public long lastInterruptTime=0;

    /**
     * Copies the manager and agent identity from EgMainAgent statics and the parent, and resolves
     * the remote and local test-info paths from the parent's config.
     */
    public TestInfoThread(EgMainAgent p) {
        remote="manager";
        local="agent";
	parent = p;
        mgrIp=EgMainAgent.mgrIp;
        mgrPort=EgMainAgent.port;
        encodeString=EgMainAgent.encodeString;
        ipStr=EgMainAgent.ipStr;
        idDigestStr=parent.idDigestStr;

	configInfo = parent.configInfo;
	dateInfo = new EgDateInfo();
	// Get remote and local Agent files.
	reqFile = configInfo.getTestInfoFile(remote);
        outFile = configInfo.getTestInfoFile(local);
        updatePeriod = configInfo.testInfoUpdatePeriod;

        // The remote path is sent relative to the home directory by cutting off its first
        // homeDir.length() characters, so reqFile must be at least that long or substring throws.
        int hmdirLen = configInfo.homeDir.length();
        reqFile = reqFile.substring(hmdirLen);
    }


    // Check for Timeout of the process
    private boolean checkForTimeout(ConnectionThread connthr) {
       // Polls connthr.done about every 250 ms and adds up the measured elapsed time. It returns
       // true once the thread is done. It interrupts and stops the thread and returns false when
       // the total reaches getResponseCodeTimeout or the clock seems to run backwards. Each wait
       // still passes through the minimum and maximum sleep clamps.
       long timeout = configInfo.getResponseCodeTimeout;
       long ttime = 0;
       long time = 250;
       while (true) {
	   long ctime = System.currentTimeMillis();
	   suspendTesterForPeriod(time);
	   if(connthr.done) { 
           return true;
	   }
	   long etime = System.currentTimeMillis() - ctime;
	   ttime = ttime+etime;
	   if(ttime >= timeout || etime<0) {
	       connthr.interrupt();
	       Thread.currentThread().yield();
	       connthr.stop();
	       return false;
	   }
	   // The last wait is cut to the time left, so a timeout of 600 gives waits of 250, 250 and
	   // then 100 when each takes its nominal time.
	   if(time > (timeout - ttime)) 
	       time = timeout - ttime;
	   if(time <= 0) {
	       connthr.interrupt();
	       Thread.currentThread().yield();
	       connthr.stop();
	       return false;
	   }
       }
    }

    /**
     * Returns true when a reply arrived and was either installed or, after a write error,
     * discarded with the old file kept. Returns false on a bad URL, a connection or HTTP failure,
     * a timeout, an empty reply, an unparsable timestamp, or an exception while writing or
     * renaming.
     */
    private boolean getTestInfoFile() {
        ArrayList resultList = null;
        HttpURLConnection hc = null;
        PrintWriter writer_out = null;
        PrintWriter printer = null;
        URL url = null;
        File temp = null;

        // prepare the url and create the conenction object
        try {
            String downloadServletURL=EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" +EgMainAgent.port + "/final/servlet/"+"com.eg.download";
            url = new URL(downloadServletURL);
        }
        catch (MalformedURLException murle) {
            murle.printStackTrace();
            return false;
        }

        try
		{
            // An unset or unparsable proxy port leaves the port at 0.
            if(EgMainAgent.isProxySet){
		int iProxyPort = 0;
		try{
		    if(EgMainAgent.proxyPort != null ){
		    	iProxyPort = Integer.parseInt(EgMainAgent.proxyPort.trim());
		    }
		}catch(Exception ex){
		    //ignore
		}
		Proxy proxyObj = new Proxy (Proxy.Type.HTTP, new InetSocketAddress (EgMainAgent.proxyHost, iProxyPort));
                hc =(HttpURLConnection)url.openConnection(proxyObj);
	    }else{
                hc = (HttpURLConnection)url.openConnection();
	    }
            hc.setRequestMethod("POST");
            hc.setDoOutput(true);
            hc.setDoInput(true);
			hc.setRequestProperty ( "Content-Type", "text/html" );
			// Post the test info file request
			printer = new PrintWriter(new OutputStreamWriter(hc.getOutputStream(), "UTF-8"));
			// The body has one line each for the agent address, the home-relative file path and
			// the digest line. Closing the writer completes the body before the status is read.
			printer.println("Ip="+ipStr);
			printer.println("File="+reqFile);
            printer.println(idDigestStr);
			printer.close();
			hc.connect();
			// Check the connection status
			ConnectionThread thr = new ConnectionThread(hc,false);
			// ConnectionThread supplies done, code and data, and code and data are read only when
			// it finished within the timeout.
			boolean flag = checkForTimeout(thr);
			int rc = 0;
			if(flag) {
			    rc = thr.code;
			    resultList=  thr.data;
			}
			writer_out = null;
			// Disconnect the connection
			hc.disconnect();
			// Disconnected before any status check, so no later return leaves the connection open.
			hc = null;
			if(flag==false)
			    return false;
			if (rc != HttpURLConnection.HTTP_OK )
			    return false;
                        // read the stream contents
                        if(resultList == null || resultList.size()==0)
                                return false;

                        // check for the update file time and set the parent variable
                        String fileUpdateTimeStr = (String)resultList.get(0);

                        // The first reply line is a key=value timestamp, and the digits after the
                        // first "=" become parent.testInfoFileUpdateTime, so "t=12345" gives
                        // 12345. A non-numeric value ends the attempt through the catch below.
                        if(fileUpdateTimeStr != null) {
                                int idxt = fileUpdateTimeStr.indexOf("=");
                                if(idxt>=0){
                                        long serverLastConfigFileTime = Long.parseLong(fileUpdateTimeStr.substring(idxt+1));
                                        parent.testInfoFileUpdateTime = serverLastConfigFileTime;
                                }
                        }
                }
                catch(Exception e) {
				e.printStackTrace();
				try{
					if (printer != null)
						printer.close();
				}catch(Exception e1){
				}
				if(hc != null)
					hc.disconnect();
                return false;
         }
        if(resultList == null || resultList.size()==0)
        					return false;
        try{
			temp = null;
        	File outFil=new File(outFile);
			String readFile = configInfo.tmpDir;
                       File parentDir = new File(readFile);
                       // Lines go first to a new Eg_tf_*.ini file in tmpDir, so a partly written
                       // download never replaces outFile.
                       temp = File.createTempFile( "Eg_tf_",".ini",parentDir);
                       String tempFilePath=temp.getAbsolutePath();
            writer_out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(temp), "UTF-8"));
                    //start from 1 to ignore the date stamp line
                        int size=resultList.size() ;
            // checkError is tested after every line, and the first write error stops the copy.
            boolean flag = true;
			for(int i=1;i<size;i++){
                writer_out.println((String)resultList.get(i));
                if(writer_out.checkError()){
                            flag = false;
                            break;
                    }
			}
                        writer_out.close();
                // Only a complete copy replaces the local file. After a write error the temporary
                // file is deleted, the old file stays, and true is still returned.
                if(flag){
                            EgInstallInfo.fileRename(temp,outFil);
                            if(debug)
				parent.logToErrorFile("INFO","Agent", "Downloaded eg_testinfo.ini with size "+outFil.length());
                    return true;
                }else{
                        try{
                                //delete the temp file and keep the old file
                                temp.delete();
                            return true;
                    }catch(Exception e){
                            return true;
                    }
                }
			}catch(Exception writerErr){
                        // Any failure here deletes the temporary file and closes the writer,
                        // ignoring errors from either, and then returns false.
                        if(temp != null){
                                try{
                                        temp.delete();
                                } catch(Exception f){

                                }
                        }
						try{
							if(writer_out != null)
								writer_out.close();
						}catch(Exception f){

						}

                        writerErr.printStackTrace();
			return false;
                }
    }

	/**
	 * Loops until the thread is stopped, ignores each download outcome and makes the next attempt
	 * updatePeriod later.
	 */
	public void run() {
		while(true) {
		    boolean result = getTestInfoFile();
            suspendTesterForPeriod(updatePeriod);
		}
	}

	/**
	 * Sleeps period milliseconds in chunks, each clamped between EgAgentCommon.minimumSleep and
	 * maxSleep and recomputed from endTime after each wake-up, so an interrupt ends only the
	 * current chunk. A period of zero or less skips sleeping, and on every return startWork is
	 * true.
	 */
	public void suspendTesterForPeriod (long period) {
            	long endTime = System.currentTimeMillis() + period;
                synchronized(syncFlag){
                    startWork = false;
                }
		while (period > 0) {
                    if(period < EgAgentCommon.minimumSleep)
                        period = EgAgentCommon.minimumSleep;
                    else if(period > EgAgentCommon.maxSleep)
                        period = EgAgentCommon.maxSleep;

                	try {
                    	Thread.sleep(period);
                	}catch (InterruptedException ie) {
			}
			//if someone else has already set startWork, return
                	if (startWork) return;

                    period = endTime - System.currentTimeMillis();
            	}
                synchronized(syncFlag){
                    startWork = true;
                }
                return;
	}
}
