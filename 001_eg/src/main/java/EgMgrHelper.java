
/*
 * A one-shot worker thread, started by its own constructor, that POSTs a batch of buffered data
 * lines to a manager and then trims the local data files those lines came from. If the post
 * succeeds, each file loses the number of leading lines recorded for it. If it fails, files are
 * only cut back to the maximum line count. The manager's reply is a list of name=timestamp
 * records; comparing them with the timestamps held by the parent agent decides which files are
 * fetched with getHttpFileFromMgr and which parent threads are interrupted to reload. Shared
 * static state on EgMgrUpload and EgMainAgent is read and written under several separate locks,
 * usually with a check repeated inside the lock.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import compat.misc.BASE64Encoder;

/**
 * Each instance handles exactly one upload. Callers learn the outcome by polling done, which run
 * sets on every path, and can read uploadTime and uploadFile afterwards.
 */
public class EgMgrHelper extends Thread
{

	/**
	 * Static lock used only around the maintenance-periods download, so the check of
	 * maintenanceUpdateTime and the fetch happen as one step across helper threads.
	 */
	public static String syncHelper = "S";
    /**
     * Entity name passed to parent.logToErrorFile for every error and warning logged here.
     */
    public static String entity = "EgMgrUpload";
  	/**
  	 * Jitter fraction for getNextPeriod; 0.1 gives the multipliers 1.1 and 0.9 below.
  	 */
  	private static double randomizeFactor = 0.1;
	private static double onePlus  = 1 + randomizeFactor;
	private static double oneMinus = 1 - randomizeFactor;

	/**
	 * Milliseconds spent in uploadData alone, measured by upload before any file trimming starts.
	 */
	public long uploadTime = 0L;
	/**
	 * Bare file name (no directory) of the first entry in upFiles, set by upload whether or not
	 * the post succeeded.
	 */
	public String uploadFile = null;

	EgMainAgent parent;
	/**
	 * dataLines holds the lines to post. upFiles and lineCount are parallel lists: entry i of
	 * lineCount is an Integer giving how many leading lines of file i were included in dataLines.
	 */
	ArrayList dataLines;
	ArrayList upFiles;
	ArrayList lineCount;
	ArrayList fullRemove;
	public boolean success = true;
	public boolean done = false;
	public String needToSwitchBack ="";
	/**
	 * Static lock guarding the cluster state held on EgMgrUpload: managerToReport, the error
	 * counters and managerDownloadTime.
	 */
	public static String syncS = "EgMgrHelper";
	
    /**
     * Taken from parent.configInfo in the constructor; used to map remote and local paths for
     * every file this class downloads.
     */
    private com.eg.EgConfigInfo myconfigInfo ;
			
    /**
     * Returns the period unchanged; unlike getNextPeriod, no jitter is applied.
     */
    public long getRandomPeriod( long timePeriodInMillis)
    {
		return timePeriodInMillis; 
    }
    
    /**
     * Draws uniformly from ±10% of the period. For 60000 ms the bounds are 54000 and 66000, so a
     * draw of 0.5 yields 60000; the cast to long truncates any fraction.
     */
    public long getNextPeriod( long timePeriodInMillis)
    {
		double maximum = timePeriodInMillis * onePlus;
		double minimum = timePeriodInMillis * oneMinus;
		double randomTime = minimum + (Math.random() * (maximum - minimum));
		return (long) randomTime; 
    }

        
    /**
     * Static and so shared by all helpers. Each constructor overwrites it with
     * parent.maxLineCount; 3000 applies only until the first helper is built.
     */
    private static long maxLineCount = 3000L;
    	
	/**
	 * Shallow-clones the four lists so the caller can keep changing its own copies while this
	 * thread works. start() must stay the last statement, because run reads every field set above
	 * it.
	 */
	public EgMgrHelper(EgMainAgent p, ArrayList dl, ArrayList up, ArrayList lc, ArrayList fr)
	{
		parent = p;
		this.myconfigInfo=parent.configInfo;
		dataLines = (ArrayList) dl.clone();
		upFiles = (ArrayList) up.clone();
		lineCount = (ArrayList) lc.clone();
		fullRemove = (ArrayList) fr.clone();
        maxLineCount = parent.maxLineCount ;
		this.start();
	}

	/**
	 * The boolean from upload is discarded here. done is set even after an exception so that a
	 * poller never waits forever on a failed helper.
	 */
	public void run()
	{
		try {
			upload(dataLines, upFiles, lineCount, fullRemove);
			done = true;
		}
		catch (Exception e) {
			done = true;
		}
	}

	/**
	 * Counts lines by reading the whole file. Returns 0 for an empty file and -1 for any failure,
	 * including a missing file, which tells removeLinesFromFile to do nothing.
	 */
	private int getLineCount(String fileName)
	{
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(fileName));
			int lineCount = 0;
			while (reader.readLine() != null) {
				lineCount++;
			}
			reader.close();
			reader = null;
			return lineCount;
		}
		catch (Exception e) {
			if (reader != null) {
				try { reader.close(); } catch (Exception e2) { }
			}
			return -1;
		}
	}
	
	/**
	 * Returns true without touching any file when there is nothing to send. Any exception from
	 * uploadData is logged and treated as a failed post.
	 */
	private boolean upload(ArrayList dataLines, ArrayList upFiles, ArrayList lineCount, ArrayList fullRemove)
	{
		if (dataLines == null || dataLines.size() == 0) {
			return true; // Don't try to post if lines list is empty.
		}

		long timeBeforeUpload = System.currentTimeMillis();
		boolean stat = false;
		try
		{	
			stat = uploadData(dataLines);
		}
		catch (Exception ex)
		{
			System.out.println("Exception in upload data .... " + ex.toString());
			ex.printStackTrace();
		}
		uploadTime=System.currentTimeMillis() - timeBeforeUpload;
		// Requires upFiles to be non-empty whenever dataLines is. Otherwise get(0) throws, and run
		// only catches it and marks the helper done.
		String aFile = (String) upFiles.get(0);
		File testFile = new File(aFile);
		uploadFile = testFile.getName();
		if (stat) {
			int numberOfFiles = upFiles.size();
			for (int i=0; i<numberOfFiles; i++) {
				// Delete lines from files.
				String sourceFileName = (String) upFiles.get(i);
				String resourceName = "";
				// Takes the file's base name after the last '/' (for "/data/cpu.log" it is
				// "cpu.log"); only forward slashes count. The name is the key into
				// EgTester.dataFileSync.
				int indexOfLastSlash = sourceFileName.lastIndexOf("/");
				if (indexOfLastSlash >= 0) {
					resourceName = sourceFileName.substring(indexOfLastSlash + 1);
				}
				else {
					resourceName = sourceFileName;
				}

				// When a lock Vector is registered for the file, rewriting happens while holding
				// it, so the rewrite cannot interleave with other code that synchronizes on the
				// same Vector. Files without a lock are rewritten with no synchronization.
				Vector aLock = (Vector) EgTester.dataFileSync.get(resourceName);
				// Number of leading lines of this file that were part of the successful post;
				// removing exactly these keeps lines appended later.
				int linesToRemove = ((Integer) lineCount.get(i)).intValue();
				boolean doFullRemove = false;
				if (doFullRemove) {
					if (aLock != null) {
						synchronized (aLock) {
							try { removeFile(sourceFileName); } catch (Exception e) { }
						}
					}
					else {
						try { removeFile(sourceFileName); } catch (Exception e) { }
					}
				}
				else {
					if (aLock != null) {
						synchronized (aLock) {
											
							try { 
								// Drops the posted lines, then also applies the maximum-line cap.
								// If that leaves the file empty, the file is deleted. Failures are
								// swallowed so the remaining files are still processed.
								removeLinesFromFile(sourceFileName, linesToRemove);
								 File mergeFile = new File( sourceFileName);
								 if(mergeFile.exists() && mergeFile.length() == 0)
								 {
								 	removeFile(mergeFile);
								 }
							
							}
							catch (Exception e) { }
						}
					}
					else {
						try {								
							removeLinesFromFile(sourceFileName, linesToRemove);
							 File mergeFile = new File( sourceFileName);
								 if(mergeFile.exists() && mergeFile.length() == 0)
								 {
								 	removeFile(mergeFile);
								 }
								 
						}
						catch (Exception e) { }
					}
				}
			}
		}
		else { // If posting failed, just chop up the files.
			// Post failed, so no data is discarded as sent. Passing 0 makes removeLinesFromFile
			// only enforce the maximum line count, keeping the newest lines for a later retry.
			int numberOfFiles = upFiles.size();
			for (int i=0; i<numberOfFiles; i++) {
				// Delete lines from files.
				String sourceFileName = (String) upFiles.get(i);
				String resourceName = "";
				int indexOfLastSlash = sourceFileName.lastIndexOf("/");
				if (indexOfLastSlash >= 0) {
					resourceName = sourceFileName.substring(indexOfLastSlash + 1);
				}
				else {
					resourceName = sourceFileName;
				}

				Vector aLock = (Vector) EgTester.dataFileSync.get(resourceName);
				if (aLock != null) {
					synchronized (aLock) {
							// Remove all lines from files... except max.
							removeLinesFromFile(sourceFileName, 0L);
							 File mergeFile = new File( sourceFileName);
								 if(mergeFile.exists() && mergeFile.length() == 0)
								 {
								 	removeFile(mergeFile);
								 }
						} 
				}
				else {
						// Remove all lines from files... except max.
						removeLinesFromFile(sourceFileName, 0L);
						 File mergeFile = new File( sourceFileName);
								 if(mergeFile.exists() && mergeFile.length() == 0)
								 {
								 	removeFile(mergeFile);
								 }
				}
			}
		}

		// The file trimming above does not change this result; it reflects only the post.
		return stat;
	}
	
	/**
	 * Errors are ignored and the result of delete is not checked, so a file that cannot be deleted
	 * is silently left in place.
	 */
	public void removeFile(File remFile)
	{
		try {
			if (remFile.exists()) {
				remFile.delete();
			}
		}
		catch (Exception e) { }
	}

	public void removeFile(String fileName)
	{
		try {
			File remFile = new File(fileName);
			if (remFile.exists()) {
				removeFile(remFile);
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * A count of 0 means "count only": nothing is skipped and the current size is measured.
	 * Otherwise the leading lines are dropped and the remaining count comes back. Example: 5000
	 * lines with 1000 posted leaves 4000; with a cap of 3000 another 1000 oldest lines are
	 * dropped, leaving 3000. With 0 and 3500 lines, 500 are dropped.
	 */
	private void removeLinesFromFile(String fileName, long linesToRemove)
	{
		long lineCount = 0; 
		if (linesToRemove == 0) {
			lineCount = getLineCount(fileName);
		}
		else {
			lineCount = performActualRemove(fileName, linesToRemove);
		}

		// A negative count means the file could not be read or rewritten, so no cap is applied on
		// this pass.
		if (lineCount < 0L) {
			return;
		}

		if (lineCount > maxLineCount) {	
			long linesToRetain = lineCount - maxLineCount;
			// Skips the oldest excess lines so that exactly maxLineCount of the newest lines
			// remain.
			performActualRemove(fileName, lineCount - maxLineCount);

			File mergeFile = new File( fileName);
			if(mergeFile.exists())
			{ 	
					if(mergeFile.length() == 0)
					{
							removeFile(mergeFile);
					}
			}
			
		}
	}
	
	/**
	 * Writes every line after the first linesToRemove lines to fileName + "_tmp", copies that back
	 * over the original, and returns how many lines were kept. Asking to remove more lines than
	 * exist leaves an empty file and returns 0. On failure it returns -1.
	 */
	private long performActualRemove(String fileName, long linesToRemove)
	{
		String workFileName = fileName + "_tmp";
		File workFile = new File(workFileName);
		PrintWriter writer = null;
		BufferedReader reader = null;

		try {
			long newCounter = 0L;
			long counter = 0L;
			// Auto-flush is on, so each println is flushed as it is written.
			writer = new PrintWriter (new FileWriter(workFile), true);
			reader = new BufferedReader(new FileReader(fileName));
			String curLine = null;
			while ((curLine = reader.readLine()) != null) {
				if (counter >= linesToRemove) { // Skip the first linesToRemove lines; keep and count the rest.
					newCounter++;
					writer.println(curLine);
				}
				counter++;
			}

			writer.close();
			writer = null;
			reader.close();
			reader = null;

			// Copy from work to target; keep the work file if the copy fails.
			try {
				fileCopy(workFileName, fileName);
			}
			catch (RuntimeException copyError) {
				// Returning -1 here also stops removeLinesFromFile from applying the cap to a file
				// whose rewrite just failed.
				return -1L;
			}
			removeFile(workFileName);
			return newCounter;
		}
		catch (Exception e) {
			if (writer != null) {
				try { writer.close(); } catch (Exception e2) { }
			}
			if (reader != null) {
				try { reader.close(); } catch (Exception e2) { }
			}
			removeFile(workFileName);
			return -1L;
		}
	}


	/**
	 * Copies line by line, so line endings become the platform separator. checkError is needed
	 * because PrintWriter hides write errors; every failure is rethrown as a RuntimeException,
	 * which performActualRemove catches.
	 */
	private void fileCopy(String src, String dest)
	{
		try {
			BufferedReader reader = new BufferedReader (new FileReader(src));
			PrintWriter writer = new PrintWriter(new FileWriter(dest));
			String curLine = null;
			while ((curLine = reader.readLine()) != null) {
				writer.println(curLine);
			}
			reader.close();
			writer.close();
			if (writer.checkError()) {
				throw new java.io.IOException("Copy to " + dest + " failed");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}


	/**
	 * Reads at most numLines lines from the start of the file, encrypting each with EgCrypt when
	 * EgMainAgent.isEncryptionRequired is set. Returns null if the file is missing or reading
	 * fails. A file shorter than numLines simply yields all of its lines.
	 */
	private ArrayList getLines(String fileName, int numLines)
	{
		File inputFile = new File(fileName);
		if (inputFile.exists() == false) {
			return null;
		}

		String curLine = null;
		BufferedReader reader = null;
		
		ArrayList retList = new ArrayList();
		try {
			FileReader fileReader = new FileReader(inputFile);
			reader = new BufferedReader(fileReader);

			int numberOfLines = 0;
			while ((curLine = reader.readLine()) != null) {
				if (numberOfLines <= numLines){

			       
					if(EgMainAgent.isEncryptionRequired == true)
				{
						curLine = EgCrypt.encrypt(curLine);
				} 
					retList.add(curLine);
					numberOfLines++;
				}
				if (numberOfLines == numLines) {
					break; 
				}
			}
			reader.close();
			fileReader.close();
			reader = null;
			fileReader = null;

			return retList;
		}
		catch (Exception e) {
			if (reader != null) {
				try { reader.close(); } catch (Exception e2) { }
			}
			return null;
		}
	}

    /**
     * Sends dataLines to the manager, waits for the reply, then acts on the name=timestamp records
     * it returns. Returns true only when the reply is HTTP 200 with a non-empty body. A timeout or
     * non-200 status goes through the cluster failover logic; an empty 200 body falls through to
     * the final return false.
     */
    private boolean uploadData(ArrayList dataLines)
    {
    	
		
    	if(EgInstallInfo.isClusterSupported == true)
			{
					try
					{
				synchronized( syncS)
				{	
					
					// The manager is chosen lazily and then shared by every helper through
					// EgMgrUpload.managerToReport. Returning false here skips the post entirely.
					if(EgMgrUpload.managerToReport == null)
					{
							 if(EgMgrUpload.agentClusterHelper == null)						
							 {
									 System.out.println("AgentClusterHelper in uploadData of EgMgrHelper is false!!!");
									return false;
							 }
							  EgMgrUpload.managerToReport = EgMgrUpload.agentClusterHelper.getManagerToUpload(parent);
							 if(EgMgrUpload.managerToReport == null)
							 {
								System.out.println("Manager to report is Null in EgMgrHelper!!!");
								return  false;
							}
					}
					
				// 3600000 ms is one hour. Once a manager change is more than an hour old and has
				// been tried at least 3 times, the try count is reset.
				if( EgMgrUpload.agentClusterHelper.managerChangeOccured == true &&
				       EgMgrUpload.agentClusterHelper.numberOfTimesTried >= 3
                      && System.currentTimeMillis() > (EgMgrUpload.agentClusterHelper.timeWhenManagerChangeOccured + 3600000L ) )
                   {
                               EgMgrUpload.agentClusterHelper.setTimesTried( 0 );
                   }			
				  
				}
				}
				catch(Exception ex)
				{
					// Failures in manager selection are only logged. The null check on
					// managerToReport below still stops the post if no manager was found.
					System.out.println("Exception in uploaddata..."+ex);
					ex.printStackTrace();
				}
			}
		
		HttpURLConnection connection = null;
		PrintWriter requestWriter = null;
		String postUrl = null;
		URL url = null;
		if (dataLines == null || dataLines.size() == 0) {
			System.out.println("Nothing to upload in EgMgrHelper!!!");
			return true;
		}
		try	
		{
			if(EgInstallInfo.isClusterSupported == true)
			{
		 		if( EgMgrUpload.managerToReport == null)
				{
					parent.logToErrorFile("ERROR", entity, "Manager to report is null in EgMgrHelper!");
					return false;
				}	
			// In cluster mode the address is the chosen manager's URL with "com.eg.upload"
			// appended.
			String url6="";
			url6=url6.concat(""+EgMgrUpload.managerToReport.getURL());
			url6=url6.concat("com.eg.upload");
				url = new URL(url6);
			}
			else
			{
				
			// Otherwise the address is built from urlPrefix, "//", parent.mgrIp, ":", parent.port,
			// egMgrUrl and "com.eg.upload", in that order.
			String url3="";
			url3=url3.concat(""+EgInstallInfo.urlPrefix);
			url3=url3.concat("//");
			url3=url3.concat(""+parent.mgrIp);
			url3=url3.concat(":");
			url3=url3.concat(""+parent.port);
			url3=url3.concat(""+EgConfigInfo.egMgrUrl);
			url3=url3.concat("com.eg.upload");
			postUrl = url3;
			url = new URL(url3);
			}	
		}
		catch (MalformedURLException e)
		{
			if(EgInstallInfo.isClusterSupported == true)
				parent.logToErrorFile("ERROR", entity, "Invalid url " + EgMgrUpload.managerToReport.getURL());
			else
			parent.logToErrorFile("ERROR", entity, "Invalid url " + postUrl);
			return false;
		}


		try
		{
            // A missing or unparsable proxy port leaves portNumber at 0 instead of failing the
            // upload.
            if ( EgMainAgent.isProxySet == true )
            {
                // Create a proxy and supply to the URL to connect through the proxy server provided
                int portNumber = 0;
                try
                {
					if (EgMainAgent.proxyPort != null) {
						portNumber = Integer.parseInt(EgMainAgent.proxyPort.trim());
                    }
                }
                catch (Exception e) { }
            	InetSocketAddress sockAddress = new InetSocketAddress( EgMainAgent.proxyHost, portNumber);
            	connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, sockAddress));
            }
            else
            {
            	connection = (HttpURLConnection) url.openConnection();
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "text/html");
            requestWriter = new PrintWriter(connection.getOutputStream());
            // The body is line-oriented in a fixed order: a leading "a", the Ip line, the id
            // digest, the encryption flag, then one line per data record.
            requestWriter.println("a");
            requestWriter.println("Ip="+parent.ipStr);
            requestWriter.println(parent.idDigestStr);
            
            // The flag comes from the same static setting that getLines uses to decide whether to
            // encrypt lines.
            if(EgMainAgent.isEncryptionRequired)
            {
            requestWriter.println("Encrypt=True");
            }
            else
            {
            requestWriter.println("Encrypt=False");
            }
			
			int dataCount=dataLines.size();
            for (int i=0; i<dataCount; i++) {
            	requestWriter.println((String) dataLines.get(i));
				System.out.println("Transmitting: " + (String) dataLines.get(i));
            }
            // The body must be complete and the stream closed before the response is read.
            requestWriter.close();
            requestWriter = null;

            connection.connect();

            // ConnectionThread reads the status code and body in the background. checkForTimeout
            // polls it, using dataCount to stretch the time allowed for large batches.
            ConnectionThread curThread = new ConnectionThread(connection, false);
            boolean finished = false;
			int code = 0;
			ArrayList data = null;
			finished = checkForTimeout(curThread, dataCount);
		    if (finished) {
					
				data = curThread.data;
				code = curThread.code;
			}
			curThread = null;

			connection.disconnect();
			
			System.out.println("Response Code is ..." + code);
			// A timeout and a bad status are both turned into ConnectException, so they share the
			// failover handling in the catch below.
			if (finished == false || code != HttpURLConnection.HTTP_OK)
			{
			throw new java.net.ConnectException();
			}
			if (data != null && data.size() > 0)
			{	
					 boolean callMgrFileDownload = false ; 
					
					
		                        boolean callReloadConfig = false;
                                        boolean callDownLoadFile = false;
                                        int callDownLoadFlag = 0;
                                        int  downLoadFlag =0 ;
                                        boolean callThreshold = false;
                                        boolean callServers = false;

				boolean iscontrol = false;
                                ArrayList lstFileName = new ArrayList();
                                long testConfigFileTime = 0L;
                                long autoUpgradeFileTime = 0L;
                                long managerEgConfigfile = 0L;
				int noOfRecords = data.size();
				
				int startIndex = 0;
				// In cluster mode the first reply line is a switch-back indicator that is only
				// printed; records start at index 1.
				if( EgInstallInfo.isClusterSupported == true ) 
				{
					String needToSwitch = (String) data.get(0);
					System.out.println("need to switchback " +needToSwitch );
					startIndex = 1;					
				}
				
		        // Each record looks like "name=12345". Lines without '=' are skipped. A value that
		        // is not a number throws NumberFormatException, which ends in the generic catch
		        // and makes the upload count as failed.
		        for (int j=startIndex; j< noOfRecords; j++) {
					String fileName = (String)data.get(j);
					
					int delimIndex = fileName.indexOf("=");
					if (delimIndex< 0) {
						continue;
					}
					
                    if(fileName.equalsIgnoreCase("control=true") == true)
					{
                    
                     iscontrol = true;
                    
               		}
					else{
					
					long timeStamp = Long.parseLong(fileName.substring(delimIndex+1));
                                      
					int i=0;
					// Finds the first parent config file whose name is a prefix of the record;
					// falling off the end means none matched.
					for (; i<parent.configFile.length; i++) {
						if (fileName.startsWith(parent.configFile[i])) {
							break;			
						}
					}
					if (i<parent.configFile.length) {
						// A reload is requested only after the main agent has started and only
						// when the manager's timestamp differs from the one recorded.
						if (parent.startedMainAgent == true && parent.configUpdateTime[i] != timeStamp) {
						   System.out.println("MgrUpload - comparing " + parent.configUpdateTime[i] + " " + timeStamp + " " + parent.configFile[i] + " to tell main agent!!!");
						      	
 						       lstFileName.add(parent.configFile[i]);
						       callReloadConfig = true ;
						}
					}
					else {
						// Records that match no main config file are checked against the
						// thresholder's config files instead.
						if (parent.thresholder != null) {
							int j1=0;
							for (; j1<parent.thresholder.configFile.length; j1++) {
								if (fileName.startsWith(parent.thresholder.configFile[j1]) && 
								  parent.thresholder.configUpdateTime[j1] != timeStamp) {
								System.out.println("MgrHelper - comparing thresh " + parent.thresholder.configUpdateTime[j1] + " " + timeStamp + " " + parent.configFile[j1] + " to tell thresholder!!!");
								callThreshold = true;	
								break;
							     }
							}
						}
					}

					// This else-if chain runs independently of the config-file match above, so one
					// record can trigger both.
					if (fileName.startsWith(parent.testInfoFile)) {
					if (parent.testInfoFileUpdateTime != timeStamp) {
						System.out.println("MgrHelper - comparing testinfo " + parent.testInfoFileUpdateTime + " " + timeStamp + " to tell testInfo!!!");
						callServers = true;	
								}
					}
					else if (fileName.startsWith("udtest")) {
					if (parent.downloadTestUpdateTime != timeStamp) {
							System.out.println("MgrHelper - comparing downloadTest " + parent.downloadTestUpdateTime + " " + timeStamp + " to tell download!!!");
							// managerDownloadTime is shared static state, so it is written under
							// syncS; the download itself happens after the loop.
							synchronized (syncS) {
								    EgMgrUpload.managerDownloadTime = timeStamp;
								    callDownLoadFlag = 1;
							    }
							
					   }
					}
					else if (fileName.startsWith(EgConfigInfo.egTestConfigFile)) {
					   if (parent.downloadTestFileTime != timeStamp) {
							System.out.println("MgrHelper - comparing downloadTestFile " + parent.downloadTestFileTime + " " + timeStamp + " to tell downloadFile!!!");
						       callDownLoadFile = true ;
						       testConfigFileTime = timeStamp;
					   	}
				        }
					else if (fileName.startsWith(EgConfigInfo.egAgentAutoUpgradeConfigFile)) {
						 if (parent.downloadAutoUpgradeFileTime != timeStamp) {
						    System.out.println("MgrHelper - comparing Old Time="+EgConfigInfo.egAgentAutoUpgradeConfigFile + " New Time= " + parent.downloadAutoUpgradeFileTime + " " + timeStamp + " to tell downloadFile!!!");
						    downLoadFlag = 1;
						    autoUpgradeFileTime = timeStamp;
						}
					}
					// Manager config timestamps are only tracked when clustering is on.
					if( EgInstallInfo.isClusterSupported == true ) 
					{
					   if (fileName.startsWith(EgConfigInfo.egManagerConfigFile)) {
						if (parent.downloadMgrConfigFileTime != timeStamp) {
                                                        callMgrFileDownload = true ;
							System.out.println("MgrHelper - comparing mgrFile " + parent.downloadMgrConfigFileTime + " " + timeStamp + " to tell mgrfile download!!!");
							managerEgConfigfile=timeStamp;
						}
					     } 
					}       
					if(fileName.startsWith(EgConfigInfo.egMaintenancePeriodsFile)) {
					   if( EgMainAgent.maintenanceUpdateTime != timeStamp) {
					       // The timestamp is checked again inside the lock so that only one
					       // helper downloads. It is stored only after a successful download, so a
					       // failed fetch is retried on the next upload.
					       synchronized(syncHelper){
						if(EgMainAgent.maintenanceUpdateTime != timeStamp) {
						     if (getHttpFileFromMgr(myconfigInfo.getMaintenancePeriodsFile(parent.remote),myconfigInfo.getMaintenancePeriodsFile(parent.local),false)) {
						        EgMainAgent.maintenanceUpdateTime = timeStamp ;
						     }
						}
					       }
					   }
					}
					}
					
				}

				

				if (iscontrol || callDownLoadFile || callThreshold||  callServers||callReloadConfig  || callMgrFileDownload) {
					String ds = (new Date()).toString();
					System.out.println("MgrHelper: "+ ds+" "+iscontrol+" "+callMgrFileDownload + " " + callReloadConfig+" "+ callDownLoadFile + " "+ callThreshold + " " + callServers);
					System.out.println("Data is " + data);
				}

				// controlMode is checked again inside controlSync so that at most one
				// AgentControlThread starts. It gets the base manager URL, without the upload
				// suffix.
				if (iscontrol == true)
				{
                    if(EgMainAgent.controlMode == false)
                    {
						String ds = (new Date()).toString();
                    System.out.println("MgrHelper: To control ..."+ds);
                    synchronized(EgMainAgent.controlSync)
					
                        {
				    ds = (new Date()).toString();
                    System.out.println("MgrHelper: In control ..."+ds);
                    if(EgMainAgent.controlMode == false)
                    {
                        EgMainAgent.controlMode = true;
						String url5 = new String("");
						url5=url5.concat(""+EgInstallInfo.urlPrefix);
						url5=url5.concat("//");
						url5=url5.concat(""+parent.mgrIp);
						url5=url5.concat(":");
						url5=url5.concat(""+parent.port);
						url5=url5.concat(""+EgConfigInfo.egMgrUrl);
						new AgentControlThread( parent, url5 );
                    }
				    ds = (new Date()).toString();
                    System.out.println("MgrHelper: After control ..."+ds);
                        }
                    
                    }
                    else
                    {
                        System.out.println("Agent is already in control mode");
                    }
					
				}
				
				if( EgInstallInfo.isClusterSupported == true ) 
				{
					
					long tmpEgMgrConfig = -1L;
					int callMgrUpdateFlag = 0;
                    // The new timestamp is stored inside the lock before downloading, so
                    // concurrent helpers skip the download. On failure the old value is put back,
                    // so the next upload retries.
                    if (callMgrFileDownload &&  parent.downloadMgrConfigFileTime != managerEgConfigfile) {
						String ds = (new Date()).toString();
                        System.out.println("MgrUpload: To download mgr config "+ds);
                        synchronized(EgMainAgent.synch)
						{
							ds = (new Date()).toString();
                            System.out.println("MgrUpload: In download mgr config "+ds);
							if ( parent.downloadMgrConfigFileTime != managerEgConfigfile) {
								tmpEgMgrConfig = parent.downloadMgrConfigFileTime; 
								parent.downloadMgrConfigFileTime = managerEgConfigfile;
                                callMgrUpdateFlag = 1;
							}
						}
						ds = (new Date()).toString();
                        System.out.println("MgrUpload: After download mgr config "+ds);
					 }
					if(callMgrUpdateFlag == 1)
					{
					String ds = (new Date()).toString();
					System.out.println("MgrHelper: To getHttpFile mgr file "+ds);
					if (this.getHttpFileFromMgr(myconfigInfo.getManagerIniFile(parent.remote),myconfigInfo.getManagerIniFile(parent.local),false) == true) {
						   // reload Manager Ini file 
						   EgManagersIniForAgent.getInstance().reloadManagersIni();
					} 
					else {
				        	synchronized(EgMainAgent.synch)
			                	{
								  parent.downloadMgrConfigFileTime=tmpEgMgrConfig;
			                	}
					}
					 ds = (new Date()).toString();
					System.out.println("MgrHelper: After getHttpFile mgr file "+ds);
				        
					}
					
				}

				// Collects every reason to wake the parent; the parent is interrupted once, at the
				// end.
				int callUpdateFlag = 0;
				// Only when the parent is idle is filesToUpdate replaced with the config files
				// whose timestamps changed; the check is repeated inside syncFlag.
				if (callReloadConfig && ! parent.startWork) {
					synchronized(parent.syncFlag) {
							if (parent.startWork == false) {
								parent.filesToUpdate = new ArrayList();

								for (int i=0; i<lstFileName.size(); i++) {
						   			 parent.filesToUpdate.add(lstFileName.get(i));
								}
							callUpdateFlag = 1;
							}
						} 
				}
				if ( callDownLoadFile && parent.downloadTestFileTime != testConfigFileTime ) {
                   int testFileDownload =0;
				   String ds = (new Date()).toString();
                   System.out.println("MgrHelper: To download test file "+ds);
				   synchronized(EgMainAgent.testFileSync){
				
					ds = (new Date()).toString();
                    System.out.println("MgrHelper: In download test file "+ds);
					if (parent.downloadTestFileTime != testConfigFileTime ) {
						 ds = (new Date()).toString();
						System.out.println("MgrHelper: To get HttpFile for test file "+ds);
						// The tests file and then the thresholds file must both download before
						// the timestamp is recorded and test info is reloaded. If either fails,
						// the old timestamp remains and both are retried next time.
						if (getHttpFileFromMgr(myconfigInfo.getTestsFile(parent.remote), myconfigInfo.getTestsFile(parent.local), false) == true) {
							if (getHttpFileFromMgr(myconfigInfo.getThresholdsFile(parent.remote), myconfigInfo.getThresholdsFile(parent.local), false) == true) {
									parent.getTestInfo();
									parent.downloadTestFileTime = testConfigFileTime;
									testFileDownload =1;
									callUpdateFlag = 1;
							}
				        	}
					}
				   }
				   	ds = (new Date()).toString();
                   	System.out.println("MgrHelper: After download test file "+ds);
					if(testFileDownload == 1)
					{
						if( parent.ddEnabled == true ) 
						{
							ds = (new Date()).toString();
                    		System.out.println("MgrHelper: To parent timer "+ds);
							synchronized(parent.timer) {
								ds = (new Date()).toString();
                    			System.out.println("MgrHelper: In parent timer "+ds);
								String timerMode = parent.timer.getMode( parent.ddEnabled );
								// The timer mode is expected as "normal,bad"; for example "0,5"
								// sets normalFreq 0 and badFreq 5, and a zero normal frequency
								// sets badFlag. Fewer than two tokens leaves all three values
								// unchanged.
								StringTokenizer stToken = new StringTokenizer(timerMode, ",");
				                                        if(stToken.countTokens() >= 2){
								parent.normalFreq = Integer.parseInt(stToken.nextToken());
								parent.badFreq = Integer.parseInt(stToken.nextToken());
								if (parent.normalFreq == 0) {
									parent.badFlag = true;
				                                        }
								else {
									parent.badFlag = false;
						        	}
							        }
							}
							ds = (new Date()).toString();
                    		System.out.println("MgrHelper: After parent timer "+ds);
						}
						// For a desktop agent a completed test download always wakes the parent,
						// even when no config file changed.
						if(parent.isDesktopAgent())
						{
							for (int i=0; i< parent.configFile.length; i++) 
							{
		 						if (!lstFileName.contains(parent.configFile[i])) 
								{
		   			 				lstFileName.add(parent.configFile[i]); 
								}
							}
						  	callUpdateFlag = 1;
						}
					}
				}

				// The thresholder is interrupted at most once every 5 msecPerMin, and only when it
				// is idle. Its threshold times are reset before it is woken.
				if (callThreshold && parent.thresholder!= null  && parent.thresholder.startWork == false) {
					long curTime = System.currentTimeMillis();
					if (curTime - parent.thresholder.lastInterruptTime > 5 * EgConfigInfo.msecPerMin) {
				       	String ds = (new Date()).toString();
                       	System.out.println("MgrHelper: To thresholder sync "+ds);
						synchronized(parent.thresholder.syncFlag) {
				         	ds = (new Date()).toString();
                       		System.out.println("MgrHelper: In thresholder sync "+ds);
							if (parent.thresholder.startWork == false) {
						          	parent.thresholder.startWork = true;
						           	parent.thresholder.lastInterruptTime = curTime;
							   	parent.thresholder.resetThresholdTimes();
						           	parent.thresholder.isInterrupted = true;
						           	parent.thresholder.interrupt();
							}
				         		ds = (new Date()).toString();
                       			System.out.println("MgrHelper: After thresholder sync "+ds);
						}
					}
				}

				// The test info thread is woken at most once every 3 msecPerMin. startWork is
				// checked again inside TestInfoThread.syncFlag so that only one helper interrupts
				// it.
				if ( callServers && parent.testInfoThread !=  null ) {
					long curTime = System.currentTimeMillis();
					if (curTime - parent.testInfoThread.lastInterruptTime > 3 * EgConfigInfo.msecPerMin) {
						if (!parent.testInfoThread.startWork) { // If thread is reloading test info, just skip reload
									String ds = (new Date()).toString();
									System.out.println("MgrHelper: To test info thread sync "+ds);
									synchronized(TestInfoThread.syncFlag) {
										ds = (new Date()).toString();
										System.out.println("MgrHelper: In test info thread sync "+ds);
										if (!parent.testInfoThread.startWork) {
										parent.testInfoThread.lastInterruptTime = curTime;
                            			parent.testInfoThread.startWork = true;
									    parent.testInfoThread.interrupt();
										}
									}
									ds = (new Date()).toString();
                					System.out.println("MgrHelper: After test info thread sync "+ds);
						}
					}
				}
				if (callDownLoadFlag == 1 && parent.downloadTest != null ) 
				{
						   // The download runs only when the manager's time is newer than the
						   // parent's. The repeated check under downloadSync stops two helpers
						   // from starting the same download.
						   if (EgMgrUpload.managerDownloadTime > parent.downloadTestUpdateTime) 
						   {
				       			String ds = (new Date()).toString();
                       			System.out.println("MgrHelper: To download sync "+ds);
								synchronized(EgMainAgent.downloadSync) {
								ds = (new Date()).toString();
                       			System.out.println("MgrHelper: In download sync "+ds);
								if (EgMgrUpload.managerDownloadTime > parent.downloadTestUpdateTime) 
								{
									parent.downloadTestUpdateTime = EgMgrUpload.managerDownloadTime;
									parent.downloadTest.download( parent.testsToRun);
								}
							}
				 			ds = (new Date()).toString();
                   			System.out.println("MgrHelper: After download sync "+ds);
						   }
				}
				
			    if( downLoadFlag != 0  &&   parent.downloadAutoUpgradeFileTime != autoUpgradeFileTime ) {
		                       
				       String ds = (new Date()).toString();
				       System.out.println("MgrHelper: To download Autoupgrade file "+ds);
				       // Shares testFileSync with the test file download, so the two never run at
				       // the same time. The timestamp advances only after a successful fetch.
				       synchronized(EgMainAgent.testFileSync){
				       ds = (new Date()).toString();
				       System.out.println("MgrHelper: In download Autoupgrade file "+ds);
				       if (parent.downloadAutoUpgradeFileTime != autoUpgradeFileTime ) {
					      ds = (new Date()).toString();
					      System.out.println("MgrHelper: To get HttpFile for test file "+ds);
					      if (getHttpFileFromMgr(myconfigInfo.getAutoUpgradeFile(parent.remote), myconfigInfo.getAutoUpgradeFile(parent.local), false)) {
						     parent.downloadAutoUpgradeFileTime = autoUpgradeFileTime;
					      }
					  }   
				      }
			   }
			 
			   // startWork is checked and set under syncFlag, so the parent is interrupted only
			   // when it is not already working.
			   if ( callUpdateFlag == 1 ) {
					 String ds = (new Date()).toString();
                     System.out.println("MgrHelper: To parent sync "+ds);
					 synchronized(parent.syncFlag) {
						ds = (new Date()).toString();
                        System.out.println("MgrHelper: In parent sync "+ds);
						if (parent.startWork == false) {
							 parent.startWork = true;
							 parent.isInterrupted = true;
							 parent.interrupt();
						  }
					}
					ds = (new Date()).toString();
                    System.out.println("MgrHelper: After parent sync "+ds);
					}
				
			

				return true;
			}
        }
        catch (java.net.ConnectException e)
        {
			String ds = (new Date()).toString();
            System.out.println("MgrHelper: Exception "+ds+" "+e.toString());
			if (requestWriter != null) {
				try { requestWriter.close(); } catch (Exception e2) { }
			}
			if (connection != null) {
				connection.disconnect();
                        }
			if(EgInstallInfo.isClusterSupported == true )
			{
				synchronized( syncS)
				{
					// In this mode the manager is switched on the third error within 300000 ms (5
					// minutes). Starting from a reset state, errors at 0 s, 60 s and 120 s count
					// 1, 2 and 3, and the third triggers the switch and resets the counters. An
					// error after a gap of 5 minutes or more restarts the count at 1.
					if(EgMgrUpload.computeStateForOldData)
					{
							if(EgMgrUpload.timeSinceLastError == 0 )
							{
								EgMgrUpload.timeSinceLastError = System.currentTimeMillis();
								EgMgrUpload.noOfErrorsIn5Mins++;
								return false;
							}
							if((System.currentTimeMillis() - EgMgrUpload.timeSinceLastError) < 300000L )
							{
								EgMgrUpload.noOfErrorsIn5Mins++;
								if(EgMgrUpload.noOfErrorsIn5Mins >= 3)
								{
									EgMgrUpload.noOfErrorsIn5Mins = 0;	
									EgMgrUpload.timeSinceLastError = 0;					
									EgMgrUpload.agentClusterHelper.switchManager();
									EgMgrUpload.managerToReport = EgMgrUpload.agentClusterHelper.getNewManagerToReport();
								}
							}
							else
							{
								EgMgrUpload.noOfErrorsIn5Mins = 1;
								EgMgrUpload.timeSinceLastError = System.currentTimeMillis();
								
							}	
					}
					else 
					{
						// Otherwise the manager is switched on any error that comes at least half
						// a msecPerMin after the previous switch.
						if((System.currentTimeMillis() - EgMgrUpload.timeSinceLastError) >= ( 5*(EgConfigInfo.msecPerMin))/10 )			     
					     {
							EgMgrUpload.timeSinceLastError = System.currentTimeMillis(); 
							EgMgrUpload.agentClusterHelper.switchManager();
							EgMgrUpload.managerToReport = EgMgrUpload.agentClusterHelper.getNewManagerToReport();
						}
					}
				}
				return false;
			}
        }
        catch (Exception e)
        {
			String ds = (new Date()).toString();
			System.out.println("MgrHelper: Exception2 "+ds+" "+e.toString());
			e.printStackTrace();
			if (requestWriter != null) {
				try { requestWriter.close(); } catch (Exception e2) { }
			}
			System.err.println("Upload problem " + e.toString());
			if (connection != null) {
				connection.disconnect();
      	  	}
        }
    			
        return false;
    }

    /**
     * Delegates with isHTTPS set to true.
     */
    public boolean getHttpFileFromMgr(String remoteFile, String localFile)
    {
       return getHttpFileFromMgr(remoteFile,localFile,true);
    }

    /**
     * Fetches one file from the download endpoint. The first reply line is a name=timestamp header
     * and the remaining lines are the file content. The content goes to a temp file, which
     * replaces localFile only if it differs. Returns true when the fetch succeeds, whether or not
     * the file changed.
     */
    public boolean getHttpFileFromMgr(String remoteFile, String localFile,boolean isHTTPS)
    {
		HttpURLConnection connection = null;
		URL url = null;
		File outFile = null;
		PrintWriter requestWriter = null;

		// The relative name is remoteFile minus the homeDir prefix. This runs before any try
		// block, so a remoteFile shorter than homeDir makes substring throw out of this method.
		String relFileName = remoteFile.substring(EgConfigInfo.homeDir.length());
		String ds = (new Date()).toString();
		System.out.println("MgrHelper: To getHttpFile "+ds+""+relFileName+" "+localFile);

        try
		{	
			String urlString1="";
			urlString1=urlString1.concat(""+EgInstallInfo.urlPrefix);
			urlString1=urlString1.concat("//");
			urlString1=urlString1.concat(""+parent.mgrIp);
			urlString1=urlString1.concat(":");
			urlString1=urlString1.concat(""+parent.port);
			urlString1=urlString1.concat(""+EgConfigInfo.egMgrUrl);
			// Always built from parent.mgrIp and parent.port, even in cluster mode.
			urlString1=urlString1.concat("com.eg.download");
			url = new URL(urlString1);
		}
		catch (MalformedURLException e)
		{
			String entity = EgMgrHelper.entity;
			parent.logToErrorFile("ERROR", entity, "Invalid url " + EgInstallInfo.urlPrefix + "//" + parent.mgrIp + ":" + parent.port + EgConfigInfo.egMgrUrl + "download");
			return false;
		}
		System.out.println(url.toString());


		try
		{
			if ( EgMainAgent.isProxySet == true )
            {
                // Create a proxy and supply to the URL to connect through the proxy server provided
                int portNumber = 0;
                try
                {
					if (EgMainAgent.proxyPort != null) {
						portNumber = Integer.parseInt(EgMainAgent.proxyPort.trim());
                    }
                }
                catch (Exception e) { }
            	InetSocketAddress sockAddress = new InetSocketAddress( EgMainAgent.proxyHost, portNumber);
            	connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, sockAddress));
            }
            else
            {
            	connection = (HttpURLConnection) url.openConnection();
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "text/html");	
            requestWriter = new PrintWriter(connection.getOutputStream());
			requestWriter.println("Ip=" + parent.ipStr);	
            requestWriter.println("File=" + relFileName);	
            requestWriter.println(parent.idDigestStr);

			requestWriter.close();
			requestWriter = null;

			connection.connect();
			ds = (new Date()).toString();
			System.out.println("MgrHelper: To connect "+ds+""+relFileName+" "+localFile);
			ConnectionThread curThread = new ConnectionThread(connection, false);
			ArrayList arr = null;
			int code = 0; 
			// Passing 0 objects uses the base response timeout without scaling.
			boolean status = checkForTimeout(curThread, 0); 
		
			if (status) {
		
				code = curThread.code; 
				arr = curThread.data; 
			}

			curThread = null;

			connection.disconnect();
			connection = null;

			ds = (new Date()).toString();
			System.out.println("MgrHelper: In getHttpFile "+ds+" "+localFile+" flag is "+status);
			if (!status) {
				parent.logToErrorFile("Warn", EgMgrHelper.entity, "URL Connection timed out ... ");
				return false;
			}
			ds = (new Date()).toString();
			System.out.println("MgrUpload: In getHttpFile "+ds+" "+localFile+" code is "+code);

			if (code != HttpURLConnection.HTTP_OK) {
				parent.logToErrorFile("Warn", EgMgrHelper.entity, "URL Connection returned bad response; Error Code " + code);
				return false;
			}

			// An empty reply is treated as a failure because even the header line is missing.
			if (arr == null || arr.size() == 0) { return false; }

			File targetDir = new File(EgConfigInfo.tmpDir);
			String outFileName = null;

			try {
				// A uniquely named temp file in tmpDir keeps a partial download from ever
				// overwriting localFile.
				outFile = File.createTempFile("Eg_", ".ini", targetDir);
				outFileName = outFile.getAbsolutePath();
				requestWriter = new PrintWriter (new FileWriter(outFile));
			}
			catch (Exception e) {
				parent.logToErrorFile("ERROR", EgMgrHelper.entity, "Cannot open output file " + outFileName);
				if (requestWriter != null) {
					requestWriter.close();
				}
				if (outFile != null) {
					try {
						outFile.delete();
					}
					catch (Exception e2) {
					}
				
				}
				return false;
			}



			// The header line is held back, not written into the file; content starts at index 1.
			String unusedLine = (String) arr.get(0);
			int numLines = arr.size();
			for (int i=1; i<numLines; i++) {
				requestWriter.println((String) arr.get(i));
				// Each write is checked because PrintWriter hides I/O errors; a failure discards
				// the temp file and returns false.
				if (requestWriter.checkError() == true) {
					requestWriter.close();
					try {
						outFile.delete();
					}
					catch (Exception e2) {
					}
					return false;
				}
			}
			if (requestWriter != null) {
				requestWriter.close();
			}
			// Identical content leaves localFile untouched and only deletes the temp copy.
			if (diffFile(outFileName, localFile)) {
				EgInstallInfo.fileRename(outFileName, localFile);
			}
			else {
				try {
					outFile.delete();
				}
				catch (Exception e2) {
				}
			}

			if (unusedLine != null) {
				int delimIndex = unusedLine.indexOf("=");
				if (delimIndex >= 0) {
					// A header value that is not a number throws here after the file has already
					// been replaced, so the method returns false even though the new content is in
					// place.
					long timeStamp = Long.parseLong(unusedLine.substring(delimIndex+1));	

					int i;
					for (i=0; i<parent.configFile.length; i++) {
					// Matches the parent config file that ends the relative name and records the
					// manager's timestamp under the parent's monitor, so the upload loop stops
					// requesting this file.
					if (relFileName.endsWith(parent.configFile[i])) {	
						break;				
						}
					}
					if (i<parent.configFile.length) {
						if (parent.configUpdateTime[i] != timeStamp) {
							synchronized(parent) {
							parent.configUpdateTime[i] = timeStamp;
							ds = (new Date()).toString();
						        System.out.println("MgrHelper: In getHttpFile "+ds+" "+localFile+" set value for "+relFileName+" "+timeStamp);
							return true;
							}
						}
						return true;
						
					}
				}
			}

			return true;
    	}
		catch (Exception e)
      	{
			ds = (new Date()).toString();
			System.out.println("MgrHelper: In getHttpFile "+ds+" "+localFile+" exception is "+e.toString());
			// Cleans up on any failure, including a partial temp file.
			if (connection != null) {
				connection.disconnect();
			}
	        e.printStackTrace();
			parent.logToErrorFile("Warn", EgMgrHelper.entity, "UrlConnection Failed to " + url.toString());
			if (requestWriter != null) {
				requestWriter.close();
			}
			if (outFile != null) {
				try {
					outFile.delete();
				}
				catch (Exception e2) { }
			}
		}
		return false;
	}
	
	/**
	 * Waits for the reader thread, returning true if it finished in time and false otherwise. The
	 * base timeout is multiplied by numObjects/10 when that is above 1 and capped at 5 msecPerMin:
	 * 45 lines give a factor of 4, while 15 lines give 1 and leave the base unchanged.
	 */
	private boolean checkForTimeout(ConnectionThread curThread, int numObjects)
	{
		boolean retValue = true;
		long totalTimeout = EgConfigInfo.getResponseCodeTimeout;

		/* total timeout should account for number of lines being uploaded */
		int extraMinutes = numObjects / 10;
		if (extraMinutes > 1) {
			totalTimeout = totalTimeout * extraMinutes;
		}
        // Cap the total timeout at 5 minutes.
		long maximumAmount = 5 * EgConfigInfo.msecPerMin;
        if (totalTimeout > maximumAmount) {
            totalTimeout = maximumAmount;
        }

        long totalSleepTime = 0;

        // The poll interval stays at 250 ms, clamped to the range minimumSleep to 15 msecPerMin,
        // and is only shortened to the remaining time near the end.
        long timeout = 250L; // Initial sleep interval

		while (true) {

            long oldTime = System.currentTimeMillis();

            if (timeout < EgAgentCommon.minimumSleep)
                timeout = EgAgentCommon.minimumSleep;
            else if (timeout > 15 * EgConfigInfo.msecPerMin)
                timeout = 15 * EgConfigInfo.msecPerMin;

			try {
				Thread.currentThread().sleep(timeout);
			}
			catch (Exception e) { }

			// done is checked only after sleeping, so every call waits at least one interval.
			if (curThread.done) {
				break;
			}

            long delta = System.currentTimeMillis() - oldTime;
            totalSleepTime += delta;

			// A negative delta, meaning the clock went backwards, is treated as a timeout rather
			// than trusted.
			if (totalSleepTime >= totalTimeout || delta < 0L)
            {
				retValue = false;
				break;
			}
            else
            {
                long nextTimeout = timeout;
                long remaining = totalTimeout - totalSleepTime;
                if (remaining < nextTimeout) {
                    nextTimeout = remaining;
                }
                timeout = nextTimeout;
                if (timeout <= 0L)
                {
                    retValue = false;
                    break;
                }
            }
		}

		if (retValue == false) {
			// On timeout the reader thread is interrupted and then stopped, so a hung connection
			// cannot keep it running.
			curThread.interrupt();
			try { Thread.currentThread().yield(); } catch (Exception e) { }
			curThread.stop();
			retValue = false;
			curThread = null;
		}
		else {
			retValue = true;
		} 
			return retValue;
	}
	
	/**
	 * Builds an HTTP Basic authorization value. For user "a" and password "b", "a:b" encodes to
	 * "YTpi", giving "Basic YTpi". getBytes uses the platform default charset.
	 */
	public static String encode(String user, String password) {
		String unencodedAuth = user + ":" + password;
		String encodedAuth = (new BASE64Encoder()).encode(unencodedAuth.getBytes());
	    return("Basic " + encodedAuth);
    }


	/**
	 * Returns false only when both files have the same length and the same lines; any difference
	 * or error returns true. Two missing files both have length 0, so opening them throws and the
	 * result is true. A missing target with a non-empty source differs in length.
	 */
	public static boolean diffFile(String fromFile, String toFile) {
		BufferedReader fbr = null; 
		BufferedReader tbr = null; 
		String fLine = null;
		String tLine = null;
		try {			
        	File from = new File(fromFile);
           	File to = new File(toFile);
			if ((from == null) && (to != null)) { return true; }
			if ((from != null) && (to == null)) { return true; }
		 	if ((from == null) && (to == null)) { return false; }

		    if (from.length() != to.length()) { return true; }

            fbr = new BufferedReader(new FileReader(from));
            tbr = new BufferedReader(new FileReader(to));

            // The loop stops at the first differing line, at the end of the source, or at the end
            // of the target.
            while ((fLine = fbr.readLine()) != null) {
                tLine = tbr.readLine();
                if (tLine == null) {
                    break;
                }
                if (fLine.equals(tLine) == false) {
                    fbr.close();
                    tbr.close();
                    return true;
                }
            }
            // The files match only if both readers run out together.
            if (fLine == null) {
                fbr.close();
				tLine = tbr.readLine();
                if (tLine == null) {
                    tbr.close();
                    return false;
                }
                else {
                    tbr.close();
                    return true;
                }
            }
            else {
                fbr.close();
                tbr.close();
                return true;
            }
        }
        catch (Exception e) {
			try { fbr.close(); } catch (Exception e2) { }
			try { tbr.close(); } catch (Exception e2) { }
            return true;
        }
    }
	
}
