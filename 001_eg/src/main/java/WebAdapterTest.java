/*
 * Finds the web adapter config file in egConfigDir whose Listen line matches this test's port and
 * host IP. From that file it reads the shared-memory id, structure count, server type and Listen
 * addresses. searchFiles tries webadapter files newest first and hands each one to
 * openWebAdapterFile. That method checks Listen entries with parseToken and passes every other
 * line to getConfigDatas. isFileExist depends on the fileName and shmId left behind, and clears
 * them once the file can no longer be opened. getExclusiveAccess and deleteLockFile share the lock
 * field and are called in that order to guard config changes with a lock file.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class WebAdapterTest extends EgTest {

    public String host;
    public String port, serverType;
    /**
     * Numeric form of the -port value; parseToken compares every Listen entry against it.
     */
    public int thisPort;
    /**
     * A shmId of -1 means no Shmid line has been read; isFileExist and
     * WebAdapterTester.checkForUniqueTests treat it as not found.
     */
    public int shmId = -1, numStructures = 0;
    public String hostIpAddress;
    /**
     * Set only when a Listen entry matches, so it names the file the other fields were read from.
     */
    public String fileName  = null;
    public String lockFileName = EgConfigInfo.webAdapterLockFile;
    private File lock = null;  
	
	/**
	 * Filled by openWebAdapterFile from the matching Listen line, one slot per entry; srvrPorts[k]
	 * belongs to srvrAddress[k].
	 */
	public String []srvrAddress;
	public String []srvrPorts;
	public static Properties serverSharedId = new Properties();
	public static Hashtable shmIdTestObjects = new Hashtable();
	public static Boolean lockForConfigChanges = new Boolean(true);
    
    public void stopTest() 
    {
    }
    
    public static void main(String args[])
    {
        // Eight arguments means four flag/value pairs; the constructor here reads -host, -port and
        // -hostIp.
        if (args.length < (8))
        {
            System.out.println("Usage:-  java WebAdapterTest  -host <host> -port <portNo> -period <period>-hostIp <hostIpAddress>");  
            return; 
        }
        
        WebAdapterTest test = new WebAdapterTest(args);
        if (test.searchFiles())
        	System.out.println(test.fileName);
        // Polls every five seconds and stops after the fifth check, because count runs 0 to 4 and
        // breaks on reaching 4; it stops sooner if the file disappears.
        int count = 0;
        while (true)
        {
        	// Also false when searchFiles matched nothing, since fileName is then null, so that
        	// case prints "File is gone" on the first pass.
        	if (!test.isFileExist())
        	{
        		System.out.println("File is gone ..");
        		break;
        	}
        	System.out.println(" file exist.." + test.fileName);
        	
        	try
        	{
        		Thread.currentThread().sleep(5000);
        	}
        	catch(InterruptedException e){}
        	if (count >= 4)
        		break;
        	else
        		count++;
        }
    }      
    
    public WebAdapterTest()
    {
    }
   
    public WebAdapterTest(String[] args)
    {
            super(args);
            // With too few arguments only the usage text is printed, and every field keeps its
            // default, such as thisPort 0 and hostIpAddress null.
            if (args.length < (8))
            {
                System.out.println("Please pass 8 parametes in same order and datatype"); 
                System.out.println("Usage:- -host <host> -port <portNo>-period <period> -hostIp <hostIp>");
                
			} 
            else
            {
                for(int i=0; i<args.length; i++)
                {
                    if (args[i].equalsIgnoreCase("-host"))
                    {
                        // Each flag takes the following argument as its value, so i steps past it.
                        i++;
                        targetHost = args[i];
					}
					else if (args[i].equalsIgnoreCase("-port"))
                    {
                        i++;
                        portNo = args[i];
			try
			{
						thisPort = Integer.parseInt(portNo);
			}
			catch(NumberFormatException e)
			{
				System.out.println("Argument port is not a Number");
				e.printStackTrace();
				// Returning here leaves any flags after -port unparsed.
				return;
			}
                    }
                    else if (args[i].equalsIgnoreCase("-hostIp"))
                    {
                        i++;
                        hostIpAddress = args[i];
					}
				}
			}
      }
      
      // in reverse order
      public static final Comparator DATE_COMPARE = new Comparator()
      {
        // Reused on every call rather than allocated each time, so this one comparator instance
        // shares the two dates across calls.
        private Date d1 = new Date();
        private Date d2 = new Date();
        
        public int compare(Object a, Object b)
        {
          // Names are resolved against the working directory, so callers pass full paths (see
          // searchFiles).
          File fa = new File((String)a);  
          File fb = new File((String)b); 
          d1.setTime(fa.lastModified());
          d2.setTime(fb.lastModified());
          // Comparing b's time to a's sorts newest first: with a modified at 100 and b at 200 the
          // result is positive, so b comes before a.
          return d2.compareTo(d1);
        }
      };

	  // search files and get shared memory id
	  public boolean searchFiles()
	  {
	      File dir = new File(egConfigDir);
	      String[] files = dir.list();
		  boolean found = false;

	      Arrays.sort(files, new Comparator()
	      {
	        public int compare(Object a, Object b)
	        {
	          // dir.list returns bare names, so each is joined to dir before its timestamp is
	          // read; a missing file's lastModified is 0, so it sorts last.
	          return DATE_COMPARE.compare(new File(dir, (String)a).getPath(), new File(dir, (String)b).getPath());
	        }
	      });
	      for (int ii=0; ii < files.length; ii++)
		  {	
			  	// Only names starting with webadapter are candidates, and the loop stops at the
			  	// first one that matches, which after the sort is the most recently modified.
			  	if (files[ii].startsWith("webadapter"))
				{
		    		if (openWebAdapterFile(egConfigDir + files[ii])) {
						found = true;
						// we will take the latest copy
						break;
					}
				}
		  }
			return found;
	  }

	  public boolean openWebAdapterFile(String inputFile)
	  {
		int size;
		boolean found = false;
		// Reset first, so a file without a matching Listen line leaves empty arrays rather than
		// another file's entries.
		srvrAddress = new String[0];
		srvrPorts = new String[0];
		try
		{
	    	DataInputStream dis = null;
			dis  = new DataInputStream(new BufferedInputStream(new FileInputStream(inputFile)));
			
			String line = null;
			while ((line = dis.readLine()) != null)
			{
				if (line.startsWith("Listen"))
	   				{
						// has ports
						String addressInfo = line.substring(line.indexOf("=")+1);
						String test_addressInfo = addressInfo.trim();
						StringTokenizer st = new StringTokenizer(test_addressInfo, ",");
						while (st.hasMoreTokens()) {
							if (parseToken(st.nextToken())) {
								found = true;
								this.fileName = inputFile;
								break;
							}
						}
						// A Listen line with no matching entry ends the read unless an earlier one
						// matched, so Shmid, Structures and Server_Type lines after it are not
						// parsed.
						if (found == false)
							break;
						// it has good one store addressInfo
						st = new StringTokenizer(addressInfo, ",");
						size = st.countTokens();
						srvrAddress = new String[size];
						srvrPorts = new String[size];
						for (int kk=0; kk < size; kk++)
						{
			    			String addr = st.nextToken();
							addr = addr.trim();
			    			// has "*", "_default_" or host:port
			    			int hostIndex = addr.indexOf(":");
							if (hostIndex >= 0)
							{
				    			srvrAddress[kk] = new String(addr.substring(0,hostIndex));
				    			srvrPorts[kk] = new String(addr.substring(hostIndex+1));
							}
							else
							{
				    			// Entries without a colon get null for both host and port.
				    			srvrAddress[kk] = null;
				    			srvrPorts[kk] = null;
							}
						}
		    	}
		    	else
					getConfigDatas(line);
			}
			dis.close();
	    	}
	    	catch(IOException e)
	    	{
	    	}
		    
			// An IOException is swallowed, so a failed read returns whatever found held before the
			// failure.
			return found;
	}
   
   private void getConfigDatas(String line)
   {
	    String key = null;
	    key="Shmid=";
	   	// Only the first matching key prefix applies to a line; a non-integer Shmid or Structures
	   	// value throws NumberFormatException, which the IOException handler in openWebAdapterFile
	   	// does not catch.
	   	if (line.startsWith(key))
	   	{
	    		String value_str = line.substring(line.indexOf("=")+1);
	   			this.shmId = new Integer(value_str).intValue();
	   	}
	   	else
	   	{
	    		key="Structures=";
	    		if (line.startsWith(key))
 			{
 				String value_str = line.substring(line.indexOf("=")+1);
 				this.numStructures = new Integer(value_str).intValue();
         		}
         		else
         		{
 				key="Server_Type=";
 				if (line.startsWith(key))
 				{
     					this.serverType = line.substring(line.indexOf("=")+1);
         				}
             		}
        	        }
   }


	/**
	 * Accepts "host:port". Wildcard hosts match on port alone; otherwise the host, literal or
	 * resolved by DNS, must equal hostIpAddress. An entry without ":" matches nothing.
	 */
	boolean parseToken(String addrInfo)
	{
  		int index;
		String addrPort;
		String host;
		int port;
		InetAddress netAddr;
		String address;
		
		addrInfo = addrInfo.trim();
		index = addrInfo.indexOf(":");
		if (index < 0)
			return false;
		addrPort = addrInfo.substring(index+1);
		host = addrInfo.substring(0, index);
		// A port text that is not a number throws NumberFormatException out of parseToken.
		port = new Integer(addrPort).intValue();
  		host = host.trim();
  
  		// Wildcard hosts need only the port: *:80 with thisPort 80 matches whatever hostIpAddress
  		// is.
  		if (((host.equals("*")) && (port == this.thisPort))
	  		|| (host.equals("_default_") && (port == this.thisPort))
	  		|| (host.equals("0.0.0.0") && (port == this.thisPort)))
			return true;    

		// else check port and host
		else if (port != this.thisPort)
		{
	  		System.out.println("Ports dont match " + port + " " + this.thisPort);
	  		return false;
		}
		else
		{
 			// hostName given
	  		if (isIpAddress(host))
	 		{
		    	if (host.equals(this.hostIpAddress))
					return true;
		    	else
		    	{
					System.out.println("IPS dont match! " + host + " " + this.hostIpAddress );
					return false;
		    	}
	  		}
      			else
      			{
		    		try
				{
						// Any other host is treated as a name and resolved, and the resolved
						// address must equal hostIpAddress.
						netAddr = InetAddress.getByName(host);
				}
		    		catch(UnknownHostException e)
                      {
							System.out.println("getbyName error " + host + " " + e.toString());
							return false;
                      }
                      address = netAddr.getHostAddress();
	      		if ((address != null) && (address.equals(this.hostIpAddress)))
					return true;
	      		else
	      		{
	   				System.out.println("NOT MATCHED FOR WEB ADAPTER!!!! " + address + " " +  
	   					this.hostIpAddress );
					return false;
	      		}
	      	}
	     }
	    
	}    
   
   public boolean isFileExist()
   {
        // Without a matched file and a Shmid value there is nothing to check.
        if ((this.shmId == -1) || (fileName == null) || (fileName.length() == 0) )
	    return false;
	DataInputStream dis = null;
	
	int count = 0;
	boolean isFile = false;
	try
	{
	    // Opening and closing the file is the existence check; no content is read again.
	    dis  = new DataInputStream(new BufferedInputStream(new FileInputStream(this.fileName)));
	    isFile = true;
	    dis.close();
	}
	catch(Exception e)
	{
	    // On failure all state is cleared so searchFiles must run again; numStructures becomes -1
	    // here rather than its initial 0.
	    this.fileName = null;
	    this.shmId = -1;
	    this.numStructures = -1;
	    this.serverType = null;
	}
	return isFile;
   }
   
   public boolean getExclusiveAccess()
   {
		int i=0;
        boolean createdFile = false;
        
		lock = new File(lockFileName);  
	    EgDateInfo info = new EgDateInfo();

	    // Allows up to five attempts with a two-second wait after each failure, about ten seconds
	    // in all; i reaches 5 only when every attempt failed.
	    for(i=0; i<5; i++)
	    {
    	    try
    	    {
    				// createNewFile creates the file atomically, so only one process succeeds;
    				// deleteOnExit removes it if deleteLockFile is never called.
    				createdFile = lock.createNewFile();
    				if (createdFile)
    					lock.deleteOnExit();
    	    }
    	    catch(Exception e){
    	    }  
    	    if (createdFile == true)
    	    		break;
	   		sleepCurrentThread(2000);
	    }
	    if (i == 5)
			return false;
	    else
			return true;
	}
	
	private void sleepCurrentThread(long sleepTime)
	{
    	// Sleeps until the deadline even when interrupted, recomputing the remaining time after
    	// each wake-up; a sleepTime of zero or less returns at once.
    	long targetTime = System.currentTimeMillis() + sleepTime;
    	while(true)
    	{
      		if (sleepTime <= 0)
	  			break;
      		try
       		{
	  			Thread.currentThread().sleep(sleepTime);
        	}
      		catch(InterruptedException e)
      		{
      		}
			sleepTime = targetTime - System.currentTimeMillis();
        }  
	}
	
	/**
	 * Does nothing when the lock file was already removed, so a catch block may call it again.
	 */
	public void deleteLockFile()
	{
			if (lock != null)
				lock.delete();
        	lock = null;
    }  

      // isIpAddress
    public boolean isIpAddress(String host)
    {
	    int ip_int;
	    
	    StringTokenizer ipToken = new StringTokenizer(host,".");
        if (ipToken.countTokens() != 4)
	    	return false;
	      
	    int ipTokenCnt = ipToken.countTokens();
	    for (int i=0; i < ipTokenCnt; i++)
	    {
			try
			{
		    	ip_int = Integer.parseInt(ipToken.nextToken());
		    	if ((ip_int > 255) || (ip_int < 0))
					return false;
			}
	    		catch(Exception e)
	     		{
				return false;
	     		}
	    }
	    return true;
    }
    
}
