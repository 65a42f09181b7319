/*
 * A background thread gathers JPEG files from the agent's ImageData directory, serializes them as
 * a filename-to-bytes Hashtable, posts them over HTTP to the manager's UploadImage path, and
 * deletes the files once a batch is accepted. run loops forever. Each pass calls mah.doWork on the
 * helper's stamp period and derives a sleep time from the parent agent's measure periods. It then
 * lets uploadToMgr sort the files and send them in bursts of maxBurst, and sleeps a randomized
 * interval. The target URL and proxy settings sit in static fields that uploadImage refreshes on
 * each call, taken from either the cluster helper's chosen manager or the parent agent. The
 * response is awaited by polling a ConnectionThread in checkForTimeout, and any code other than
 * 200 counts as an unreachable manager.
 */
import com.eg.EgManagerInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;

import compat.misc.BASE64Encoder;

public class DDImageUploader extends Thread
{
    private MainAgentHelper mah = null;

    private static boolean isDDEnabled = false;
	private static String mc_managerIP = null;
	private static String mc_managerPort = null;
	private static String mc_urlString = null;
	private static String mc_proxyHost = null;
	private static String mc_proxyPort = null;
	private static String mc_proxyUser = null;
	private static String mc_proxyPassword = null;
	private static boolean mc_useSSL = false;
	private static boolean mc_useProxy = false;
	private static boolean mc_authentication = false;
	private static boolean mc_isEncryptionRequired = false;
	
    private static String imageDir = EgInstallInfo.getInstallDir() + "/agent/ImageData";
    /**
     * Recomputed on every run pass as half of the parent's agentMaxBurst; it bounds each upload
     * batch and also scales the response wait in checkForTimeout.
     */
    private static int maxBurst = 25;
    /**
     * Replaced in the constructor by the agent's data upload period, with a floor of 3000 ms.
     */
    private static long minSleep = 10*1000;
    private static long sleepPeriod = 100*1000;
    /**
     * Caps the shortest measure period at ten minutes before findSleepPeriod divides it by six.
     */
    public static long maxSleep = (EgConfigInfo.msecPerMin * 10);
    /**
     * Holds a copy of the last measure-period table seen, so findSleepPeriod can reuse the
     * previous result when the table is unchanged.
     */
    private static Hashtable measureTimes = new Hashtable();
    public static long lastUpdated = 0;
    private static long timeWhenManagerChangeOccured = 0;
    private static boolean managerChangeOccured = false;
    private static AgentClusterHelper agentClusterHelper = null;
    private static EgManagerInfo managerToReport = null;
    private static EgMainAgent parent = null;
    public static long managerDownCheckTime = 60 * 1000;
    /**
     * Each sleep is spread over a band of plus or minus ten percent around the computed period.
     */
    private static double randomizeFactor = 0.10;
    private static double onePlus = 1.0 + randomizeFactor;
    private static double oneMinus = 1.0 - randomizeFactor;
    private com.eg.EgConfigInfo myconfigInfo;
    
    public DDImageUploader(EgMainAgent rMain, MainAgentHelper mainHelper)
    {
        lastUpdated = System.currentTimeMillis();
        myconfigInfo = rMain.configInfo;
        mah = mainHelper;
        EgTesterInfo rTestInfo = new EgTesterInfo("agent");
        // For example, an upload period of 1000 ms is raised to 3000 ms below.
        minSleep = rTestInfo.getDataUploadPeriod();
        if (minSleep < 3000)
        {
            minSleep = 3000;
        }

        if (rMain == null)
            return;
        parent = rMain;
    }

    /**
     * Returns false as soon as one .jpg file with nonzero length exists. It returns true when the
     * directory cannot be listed or holds no such file. The suffix test here is case-sensitive.
     */
    private boolean needToSleep()
    {
		String dirName = imageDir;
        File f = new File(dirName);
        String[] list = f.list();
        if (list == null)
            return true;
		
        int length = list.length;
        String filename;
        
        for(int i=0 ; i<length; i++)
        {
            filename = list[i];
			if(filename.endsWith(".jpg"))
			{
                File imgfile = new File(new StringBuffer(dirName).append("/").append(filename).toString());
                boolean b = imgfile.exists();
                long l = imgfile.length();
                if(b)
                {
                    if(l > 0)
                    {
                        return false; 
                    }	 	 
                }
            }		 
         }
		 return true;
    }
    
    /**
     * When EgMgrUpload is running, the result is one sixth of its sleep period, at least 1. With
     * no measure periods it is two minutes. Otherwise it is the smallest period, capped at
     * maxSleep, divided by six. For example, periods of 300000 and 60000 give 60000 / 6 = 10000
     * ms. If every value is null the result is -1.
     */
    private long findSleepPeriod()
    {
        if (EgMgrUpload.isRun)
        {
            long firstMeasurePeriod = EgMgrUpload.sleepPeriod / 6;
            if (firstMeasurePeriod <= 0)
                firstMeasurePeriod = 1;
            return firstMeasurePeriod;
        } 

        Hashtable query = parent.measurePeriodForTest;
        if (query == null || query.size() == 0)
        {
            return (EgConfigInfo.msecPerMin * 2);
      }
        // The second condition forces a fresh computation after an outage, so the sleep does not
        // stay at the 60-second manager-down interval once the table matches again.
        if (query.equals(measureTimes) && sleepPeriod != managerDownCheckTime)
        {        
            return sleepPeriod;
        }

        measureTimes = (Hashtable) query.clone();

        Enumeration e = query.keys();
        long temp = -1;
        while (e.hasMoreElements())
        {
            // The cast assumes String keys and Integer values in the parent's table.
            Integer value = (Integer) query.get((String) e.nextElement());
            if (value == null)
                continue;
            
            long t = value.intValue();
        
            if (temp < 0)
                temp = t;
            else
            {
                if (temp > t)
                    temp = t;
            }
        }
        
        if (temp < 0)
            return -1;
     
        if(temp > maxSleep)
            temp = maxSleep;
                        
        long firstMeasurePeriod = temp/6;
        return firstMeasurePeriod;
    }

    private void sleepFor(long comeAfterThisManySecs)
    {
        // Sleeps in chunks no longer than EgAgentCommon.maxSleep. After each chunk it recomputes
        // the remaining time from the wall clock, so an interrupt or early wake does not shorten
        // the total wait. The argument is treated as milliseconds.
        long timeToAwaken = System.currentTimeMillis() + comeAfterThisManySecs;
        long sleepPeriod = comeAfterThisManySecs;
        while (sleepPeriod > 0)
        {
            if (sleepPeriod > EgAgentCommon.maxSleep)
                sleepPeriod = EgAgentCommon.maxSleep;

            try
            {                
                Thread.sleep(sleepPeriod);
            }
            catch (InterruptedException ie)
            {           	
            }
            sleepPeriod = timeToAwaken - System.currentTimeMillis();           
        }
    }
    
    public void run()
    {
        String dirName = imageDir;
        File f = new File(dirName);

        long lastStamp = 0;
        
        while (true)
        {
            // stamping
            long currTime = System.currentTimeMillis();
            // Stamping comes first on each pass and happens at most once per mah.stampPeriod.
            if ((currTime - lastStamp) >= mah.stampPeriod)
            {
                mah.doWork();
                lastStamp = currTime;
            }
            
            long timeOver = findSleepPeriod();
            boolean connected = true;
            // For example, an agentMaxBurst of 50 gives bursts of 25 files.
            maxBurst = (int) (parent.agentMaxBurst * 0.5);
            // A negative result skips the upload; connected stays true and the minSleep fallback
            // below applies.
            if (timeOver >= 0)
            {
                if (timeOver > minSleep)
                    sleepPeriod = timeOver;
                else
                    sleepPeriod = minSleep;

                connected = uploadToMgr();
            }

            // After a failed upload the next sleep is based on managerDownCheckTime, 60 seconds.
            if (!connected)
            {
                sleepPeriod = managerDownCheckTime;
            }
            else
            {
                if (sleepPeriod < 0)
                    sleepPeriod = minSleep;
            }
            // The break makes this body run at most once. The thread sleeps only when the manager
            // was unreachable or no non-empty image is waiting; otherwise it loops straight back
            // to upload more. The sleep is clamped between minSleep and the stamp period, so
            // stamping is never delayed past its period.
            while (!connected || needToSleep())
            {
                long comeAfterThisManySecs = getNextPeriod(sleepPeriod);
                if (comeAfterThisManySecs < minSleep)
                    comeAfterThisManySecs = minSleep;
                else if (comeAfterThisManySecs > mah.stampPeriod)
                    comeAfterThisManySecs = mah.stampPeriod;
                sleepFor(comeAfterThisManySecs);
                break;
            }
        }
    }

    public long getNextPeriod(long sleepPeriod)
    {
        double highLimit = sleepPeriod * onePlus;
        double lowLimit = sleepPeriod * oneMinus;
        // With a period of 100000 the band is 90000 to 110000, so a random value of 0.5 yields
        // 90000 + 0.5 × 20000 = 100000.
        double nextPeriod = lowLimit + EgMainAgent.getRandom() * (highLimit - lowLimit);
        return (long) nextPeriod;
    }
    
    /**
     * An empty or unlistable directory returns true, which counts as connected. Zero-length files
     * are deleted and excluded, and the rest are sorted with TimeComparator. The return value is
     * the result of the last upload attempted.
     */
    private boolean uploadToMgr()
    {   
        boolean connected = false;
        String dirName = imageDir;
        File f = new File(dirName);
        File[] list = f.listFiles();
        
        if (list == null || list.length == 0)
            return true;
                
        List whatToUpload = new ArrayList();
        // Arrays.asList returns a fixed-size list, so removals go to a separate ArrayList copy.
        List filesToUpload = Arrays.asList(list);
        List filesForDelete = new ArrayList(filesToUpload);
        
        for (int i = 0; i < filesToUpload.size(); i++)
        {
            Object obj = filesToUpload.get(i);
            if (obj instanceof File)
            {
                File fileObj = (File) obj;
                if (fileObj != null)
                {    
                    if (fileObj.length() == 0)
                    {
                        fileObj.delete();
                        filesForDelete.remove(fileObj);
                    }
                }
            }
        }

        whatToUpload = new ArrayList(filesForDelete);
        
        Collections.sort(whatToUpload, new TimeComparator());
        
        List left = new ArrayList();
                        
        if (whatToUpload.size() > maxBurst)
        {
            // The counter only bounds the number of burst attempts: with 60 files and bursts of
            // 25, i takes 59, 34 and 9, giving up to three attempts. Each attempt sends the first
            // maxBurst entries, and a failed batch stays at the front to be sent again.
            for (int i = (whatToUpload.size() - 1); i >= 0; i -= maxBurst)
            {	
                List data = whatToUpload.subList(0, maxBurst);
                connected = upload(data);
           
                if (connected)
                {
                    // upload has already deleted these files on success; removing them here moves
                    // the next slice to the front.
                    whatToUpload.removeAll(data);
                    if (whatToUpload.size() < maxBurst)
                    {
                        break;
                    }
                }                
            }
        }
        
        // Whatever remains after the bursts, fewer than maxBurst after a break or everything left
        // after failures, goes in one final call.
        if (whatToUpload != null && whatToUpload.size() > 0)
        {
            connected = upload(whatToUpload);
        }

        return connected;
    }

    /**
     * Each file whose name ends in .jpg, in any letter case, is decoded and re-encoded as JPEG
     * bytes keyed by file name. A file that fails to decode is left out of the table. On success
     * removeFile receives the whole list, including files that were not added. If no file decoded,
     * uploadImage gets an empty table and returns false.
     */
    private boolean upload(List list)
    {
        boolean https = false;
        Hashtable images = new Hashtable(); 
        
        for (int i = 0; i < list.size(); i++)
        {
            BufferedImage img = null; 
            File f = (File) list.get(i);
            String filename = f.getName();  
            ByteArrayOutputStream baos;
            if(filename.toLowerCase().endsWith(".jpg") )
            {		                                         
				try 
				{
					img = ImageIO.read( f );
					baos = new ByteArrayOutputStream( );
					ImageIO.write( img, "jpg", baos );
					images.put(filename, baos.toByteArray( ));
				}
				catch( Exception ex ) 
				{
		    			
				}
            }    
        }

        boolean isUploaded = uploadImage(images);
                
        if(isUploaded)
        {
            removeFile(list);
        }
  
        return isUploaded;        
    }
    
    private boolean uploadImage(Hashtable images)
    {
        if (images == null || images.size() == 0)
			return false;
            
        if (EgInstallInfo.isClusterSupported)
        {
		    try
		    {
                if (managerToReport == null)
                {
                    if (agentClusterHelper == null)
                    {
                        agentClusterHelper = AgentClusterHelper.getInstance();
                        parent = agentClusterHelper.getParent();
                    }
                    managerToReport = agentClusterHelper.getManagerToUpload();
                    if (managerToReport == null)
                    {
                        managerToReport = agentClusterHelper.getManagerToUpload(parent);        
                    }
                    if (managerToReport == null)
                    {
                        return false;
                    }
                }
            }
	        catch (Exception e)
	        {
                System.out.println("Exception in DDImageUploader...UploadImage " + e);
                e.printStackTrace();
                return false;
	        }
                      
            if(agentClusterHelper.managerChangeOccured == true && 
                agentClusterHelper.numberOfTimesTried >= 3)
            {
                // 60 × 60 × 1000 ms is one hour. After three or more tries following a manager
                // change, the try count is reset once that hour has passed.
                if (System.currentTimeMillis() >
                    agentClusterHelper.timeWhenManagerChangeOccured + 60 * 60 * 1000)
                {
                    agentClusterHelper.setTimesTried(0);
                }
            }
    
    		mc_managerIP = managerToReport.getManagerIP();
    		mc_managerPort = managerToReport.getManagerPort();
     		mc_urlString = managerToReport.getURL() + "com.eg.UploadImage";
     		mc_useSSL = managerToReport.isSSL();
     		mc_useProxy = parent.isProxySet;
            mc_isEncryptionRequired = managerToReport.isEncryptionRequired();
            
     		if(mc_useProxy)
     		{
     			mc_proxyHost = parent.proxyHost;
     			mc_proxyPort = parent.proxyPort;
     			mc_proxyUser = parent.proxyUsername;
                mc_proxyPassword = parent.proxyPassword;
                mc_authentication = parent.isAuthenticationRequired;
     		}
        }
        else
        {
            if(parent == null)
                return false;		     
                         
            mc_managerIP = parent.mgrIp;
            mc_managerPort = parent.port;
            mc_urlString =
                new String(EgInstallInfo.urlPrefix + "//" +
                    parent.mgrIp + ":" +
                    parent.port + myconfigInfo.egMgrUrl + "com.eg.UploadImage");
            mc_useSSL = new Boolean(parent.sslFlag).booleanValue();
            mc_useProxy = parent.isProxySet;
            mc_isEncryptionRequired = parent.isEncryptionRequired;
            
            if(mc_useProxy)
            {
                mc_proxyHost = parent.proxyHost;
                mc_proxyPort = parent.proxyPort;
                mc_proxyUser = parent.proxyUsername;
                mc_proxyPassword = parent.proxyPassword;
                mc_authentication = parent.isAuthenticationRequired;
            }
    	}
        
        HttpURLConnection con = null;
        ObjectOutputStream oos =  null;
        
        try
        {
            con = getConnection();
            if(con == null)
            {
                return false;
            }

            // The request body is one serialized ArrayList whose only element is the image
            // Hashtable, written before connect is called.
            oos = new ObjectOutputStream(con.getOutputStream());
            ArrayList dataList = new ArrayList();
            dataList.add(images);

            oos.writeObject(dataList);
            oos.flush();
            oos.close();

            con.connect();
        
            ConnectionThread ct = new ConnectionThread( con , true );
            int responseCode = 0;
    
            // The response code comes from ct.code only if checkForTimeout saw the thread finish.
            // Otherwise it stays 0 and is treated as a connection failure below.
            boolean received = checkForTimeout(ct);
            if (received)
            {
                responseCode = ct.code;
            }
    
            ct = null;
            oos = null;
            con.disconnect();
            con = null;
            
            // any response other than 200 is treated like an unreachable manager
            if (responseCode != 200)
            {
                throw new ConnectException();
            }
        }
        catch (ConnectException ce)
        {     
            // In cluster mode a fresh manager choice is taken, so the next attempt may go to a
            // different manager.
            if (EgInstallInfo.isClusterSupported)
            {
                managerToReport = agentClusterHelper.getManagerToUpload();     
            }
            return false;
        }
        catch (SocketException se)
        {
            if (EgInstallInfo.isClusterSupported)
            {
                managerToReport = agentClusterHelper.getManagerToUpload();     
            }
            return false;
        }
        catch (Exception e)
        {
            if (oos != null)
            {
                try
                {
                    oos.close();
                    oos = null;
                }
                catch (Exception es)
                {
                }
            }    
            if (con != null)
                con.disconnect();
            
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns null for a malformed URL or when opening the connection fails, and uploadImage
     * treats null as a failed upload. A proxy port that is missing or unparsable leaves port 0.
     */
    private HttpURLConnection getConnection()
    {
        URL url  = null;
        
        try
        {
            url = new URL(mc_urlString);
        }
        catch(MalformedURLException mue)
        {
            return null;
        }
        
        HttpURLConnection con = null;

        try
        { 	
            if(parent.isProxySet)
            {
                int portToConnect = 0;
                try
                {
                    if (parent.proxyPort != null)
                        portToConnect = Integer.parseInt(parent.proxyPort.trim());
                }
                catch (Exception e)
                {

                }    
                InetSocketAddress addr = new InetSocketAddress(parent.proxyHost, portToConnect);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                con = (HttpURLConnection) url.openConnection(proxy);
            }
            else
            {
                con =(HttpURLConnection) url.openConnection();
            }
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
            return con;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Builds an HTTP Basic credential from user:password in Base64; for example user a with
     * password b gives Basic YTpi.
     */
    public String encode ( String username, String password  )
    {
        String parent = username + ':' + password;

        BASE64Encoder enc = new BASE64Encoder();
        String encoding = enc.encode( parent.getBytes( ) );
        return "Basic " +  encoding;
    }

    /**
     * The wait budget is 2 × timeout × maxBurst / 15, clamped to between one and five minutes. For
     * example, a 60000 ms timeout with bursts of 25 gives 200000 ms. Polling starts at 250 ms,
     * clamped to the EgAgentCommon limits, and adds up the measured elapsed time. The last
     * interval shrinks to the time left. A backwards clock jump ends the wait. Giving up
     * interrupts and stops the thread and returns false.
     */
    private boolean checkForTimeout( ConnectionThread ct )
    {
        EgConfigInfo agentCInfo = new EgConfigInfo("agent");
        long connectTimeout = EgConfigInfo.getResponseCodeTimeout;    
        long timeToWait = (2 * connectTimeout * maxBurst) / 15;
        long fiveMinutes = 5 * EgConfigInfo.msecPerMin;
        if (timeToWait > fiveMinutes)
            timeToWait = fiveMinutes;
        else if (timeToWait < EgConfigInfo.msecPerMin)
            timeToWait = EgConfigInfo.msecPerMin;
        
        long totalWaitTime = 0;    
        long timeIntervalWaited = 250;
        long start;
        while (true)
        {
            start = System.currentTimeMillis();
            if(timeIntervalWaited < EgAgentCommon.minimumSleep)
                timeIntervalWaited = EgAgentCommon.minimumSleep;
            else if (timeIntervalWaited > EgAgentCommon.maxSleep)
                timeIntervalWaited = EgAgentCommon.maxSleep;
 
            try
            {
                Thread.sleep(timeIntervalWaited);
            }
            catch (Exception ki)
            {
            }
            if (ct.done)
            {
                return true;
            }
            else
            {
                long timeDiff = System.currentTimeMillis() - start;
                totalWaitTime += (timeDiff);
                // A negative timeDiff means the system clock moved back, and it also ends the
                // wait.
                if (totalWaitTime >= timeToWait || timeDiff < 0)
                {
                    break;
                }
                else
                {
                    long tempTimeInterval = timeIntervalWaited;

                    if (timeToWait - totalWaitTime < timeIntervalWaited)
                        tempTimeInterval = (timeToWait - totalWaitTime);

                    timeIntervalWaited = tempTimeInterval;
                    
                    if (timeIntervalWaited <= 0)
                    {
                        ct.interrupt();
                        try
                        {
                            Thread.sleep(50);
                        }
                        catch (Exception kl)
                        {
                        }
                        ct.stop();
                        ct = null;
                        return false;
                    }
                }
            }
        }

        ct.interrupt();
        try
        {
            Thread.sleep(50);
        }
        catch (Exception kl)
        {
        }
        ct.stop();
        ct = null;
        return false;
    }
    
    /**
     * A failed delete is ignored, so that file is picked up again on a later pass.
     */
    private void removeFile(List files)
    {
        for (int i = 0; i < files.size(); i++)
        {
            File f = (File) files.get(i);
            try
            {
                if (f.exists())
                {
                    f.delete();
                }
            }
            catch (Exception e)
            {
                
            }
        }
    }
}
