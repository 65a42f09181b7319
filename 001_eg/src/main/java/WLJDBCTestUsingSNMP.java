/*
 * Reads JDBC pool figures for one server over SNMP version 1 by walking OID subtrees with
 * snmpgetsubtree. getMeasures runs discovery (findWlsJdbc) on the first call and again every 13
 * calls. Discovery matches the configured port to a server index, that index to a server name, and
 * the name to its pool indices, then stores pool names and maximum sizes, while every call
 * refreshes in-use and pending counts. Every walk goes through runSnmpCmdForOid, which overwrites
 * the shared lhs and rhs arrays, so each lookup must read them before the next walk starts.
 */
import com.eg.snmpgetsubtree;

import java.util.ArrayList;
import java.util.Hashtable;

public class WLJDBCTestUsingSNMP
{
	private String mibName = "";
	private int timeOut = 10;
	private String community = "public";
	private String snmpWalkCmd = "snmpgetsubtree";
	private String snmpPortNo = "5000";
	private static String jdbcPoolNameOid = ".1.3.6.1.4.1.140.600.50.1.5";
	private static String jdbcPoolServerOid  =".1.3.6.1.4.1.140.600.50.1.10";
	private static String jdbcMaxOid =".1.3.6.1.4.1.140.600.50.1.15";
	private static String jdbcCurrInUseOid =".1.3.6.1.4.1.140.600.50.1.30";
	private static String jdbcPendingConnOid=".1.3.6.1.4.1.140.600.50.1.35";

	private static String listenServerNamesOid  =".1.3.6.1.4.1.140.600.30.1.5";
    private static String listenServerPortsOid  =".1.3.6.1.4.1.140.600.30.1.20";

	/**
	 * Index suffixes and values from the most recent walk, aligned by position; each
	 * runSnmpCmdForOid call replaces both.
	 */
	private String[] lhs;
	private String[] rhs;
	private int reRun = 0;
	private int reDiscoveryCount = 12;  //rerun after running this many times

	/**
	 * Parallel to serverPoolIndex: entry i belongs to the pool whose index is
	 * serverPoolIndex.get(i).
	 */
	String jdbcPoolName[];
	String jdbcMax[];
	String jdbcInUse[];
	String jdbcPending[];
	ArrayList serverPoolIndex;
    String serverName = null;
    String serverPortIndex = null;
	
	private boolean isWindowsOS = false;
	private String errorMsg = null;
	
	private String targetHost = null;
	private String portNo = null;
	private String siteName = null;
	private String siteAndInfoSeparator = null;
	private String infoFieldSeparator = null;
	
	private WLJDBCTest theTest = null;
	public WLJDBCTestUsingSNMP(	WLJDBCTest theTest,String host,
						String port,
						String site,
						String groupSep,
						String infoSep,
						String snmpPort,
						String community)
	{
		this.theTest = theTest;
		targetHost = host;
		portNo = port;
		siteName = site;
		siteAndInfoSeparator = groupSep;
		infoFieldSeparator = infoSep;
		snmpPortNo = snmpPort;
		this.community = community;
		
		String os = System.getProperty("os.name");
		if(os.toLowerCase().indexOf("win") >= 0)
			isWindowsOS = true;
	}
    
	public Hashtable getMeasures()
	{
        // Trace: call 1 discovers and sets reRun to 1; calls 2 to 13 raise it to 13, where it
        // resets to 0, so call 14 discovers again.
        if(reRun == 0){
            if(!findWlsJdbc())
                return null; // unable to discover.. as snmp failure
        } 
        reRun++;
        if(reRun >reDiscoveryCount)
             reRun =0;

		findWlsJdbcEntries();

		String fullyQualifiedMeName = siteName+siteAndInfoSeparator+infoFieldSeparator;  
		
		Hashtable measures = new Hashtable();
		
		// A server with no pools yields null, the same result as a failed discovery.
		if(serverPoolIndex == null || serverPoolIndex.size() == 0)
			return null;
		for(int i=0;i < serverPoolIndex.size();i++)
		{
			// The key is the site name plus both separators plus the pool name; a count missing
			// from a walk becomes -1 through parse.
			String me = fullyQualifiedMeName+jdbcPoolName[i];
			int num1 = parse(jdbcMax[i]);
			int num2 = parse(jdbcInUse[i]);
			int num3 = parse(jdbcPending[i]);
			String meValue = num1+","+num2+","+num3;
			measures.put(me,meValue);
		}
		return measures;
	}
	
	
	//discover wls jdbc server
	public boolean findWlsJdbc()
	{
        runSnmpCmdForOid(listenServerPortsOid);
        // Finds the index whose value equals the configured port.
        serverPortIndex = findString(portNo,lhs,rhs);
        
        if(serverPortIndex == null)
            return false;
		
        runSnmpCmdForOid(listenServerNamesOid);
         // The arrays are passed swapped, so this searches the indexes and returns the server name
         // stored at that index.
         serverName = findString(serverPortIndex,rhs,lhs);
        
        if(serverName == null)
            return false;
        
        runSnmpCmdForOid(jdbcPoolServerOid);
        // Collects every pool index whose server value equals serverName; an empty list still
        // passes the null check and is caught in getMeasures.
        serverPoolIndex = findIndexString(serverName,lhs,rhs);
        
        if(serverPoolIndex == null)
            return false;
        
        runSnmpCmdForOid(jdbcPoolNameOid);
        jdbcPoolName = assignValues();
        runSnmpCmdForOid(jdbcMaxOid);
        jdbcMax = assignValues(); 
        return true;
	}
	
    /**
     * Returns a copy of lhs at the first position where rhs equals str, or null when no position
     * matches.
     */
    private String findString(String str,String[] lhs,String[] rhs)
    {
        String srvIndex = null;
        for(int i=0;i<rhs.length;i++)
        {
            if(str.equals(rhs[i])){
                srvIndex = new String(lhs[i]);
                break;
            }
        }
        return srvIndex;
    }
    public ArrayList findIndexString(String str,String[] lhs,String[] rhs)
    {
        ArrayList result = new ArrayList();
        for(int i=0;i<rhs.length;i++)
        {
            if(str.equals(rhs[i])){
                result.add(this.lhs[i]);
            }
        }
        return result;
    }
	/**
	 * Only in-use and pending counts are re-walked on each call; names and maximums come from the
	 * last discovery.
	 */
	public void findWlsJdbcEntries()
	{
		runSnmpCmdForOid(jdbcCurrInUseOid);
		jdbcInUse = assignValues();
         runSnmpCmdForOid(jdbcPendingConnOid);
        jdbcPending = assignValues();
		return;
	}
    /**
     * Null or empty gives -1; any other text must be an integer, or NumberFormatException
     * propagates to the caller.
     */
    private int parse(String val){
        int num=-1;
        if(val == null || val.equals("")) 
                return num;
        num = Integer.parseInt(val);
        return num;
    }
	/**
	 * For each pool index, copies the value at the first matching suffix of the latest walk; an
	 * index absent from that walk leaves null in its slot.
	 */
	public String[] assignValues()
	{
		String values[] = new String[serverPoolIndex.size()];
        for(int i=0; i<serverPoolIndex.size();i++)
        {
            for(int j=0; j<lhs.length;j++)
            {
                if(lhs[j].equals((String)serverPoolIndex.get(i)))
                {
                    values[i] = new String(rhs[j]);
                    break;
                }
            }
        }    
        return values;
	}
	
	public boolean runSnmpCmdForOid(String mibName)
	{
		// Arguments select the SNMP port, community, the -o option, version 1, the host and the
		// subtree root, with timeOut passed as the timeout.
		String args[] = new String[9];
		args[0] = "-p";
		args[1] = ""+snmpPortNo;
		args[2] = "-c";
		args[3] = community;
		args[4] = "-o";
		args[5] = "-v";
		args[6] = "1";
		args[7] = targetHost;
		args[8] = mibName;

		snmpgetsubtree cmd = new snmpgetsubtree(args,timeOut);
		ArrayList result = cmd.getSubTree();
		// Cleared before parsing, so a walk that returns nothing leaves both null.
		lhs = null;
		rhs = null;

		ArrayList tempRHS = new ArrayList();
		ArrayList tempLHS = new ArrayList();
	
		this.mibName = mibName;

		if((result != null) && (result.size() > 0))
		{
			for(int k=1;k<=1;k++)
			{
				String token = mibName;
				int size = result.size();
				for(int i=0;i<size;i++)
				{
					String line = (String)result.get(i);
					line = line.trim();
					// Only lines starting with the walked OID count; the key minus that prefix and
					// its first character becomes the index, e.g. <oid>.7="pool" gives lhs 7 and
					// rhs pool.
					if(line.startsWith(token))
					{	
						int equalIdx = line.indexOf('=');
						if(equalIdx>=0)
						{
							String key = line.substring(0,equalIdx);
							String value = line.substring(equalIdx+1);
							String keyNoPrefix = replace(key,token,"");
							if(keyNoPrefix.length() > 0)
								keyNoPrefix = new String(keyNoPrefix.substring(1));
							int endIndex;
							if(value.startsWith("\""))
							{
								endIndex = value.lastIndexOf("\"");
								// a quoted value may continue on the following lines
								while(endIndex <= 0)
								{
									if(++i >= size)
										break;
									String temp = (String)result.get(i);
									if(temp == null)
										break;
									value = value + " "+ temp;
									endIndex = value.lastIndexOf("\"");
								}
								// If the closing quote is never found, only the opening one is
								// dropped.
								value = new String(endIndex > 0 ? value.substring(1,endIndex) : value.substring(1));
							}
							tempRHS.add(value);
							tempLHS.add(keyNoPrefix);
						}
					}
				}
				// Copies the collected lists into the shared arrays, keeping lhs and rhs aligned
				// by position.
				Object obj[] = tempRHS.toArray();
				rhs = new String[obj.length];
				for(int j=0;j<obj.length;j++)
				{
					rhs[j] = obj[j].toString();
				}
				obj = tempLHS.toArray();
				lhs = new String[obj.length];
				for(int j=0;j<obj.length;j++)
				{
					lhs[j] = obj[j].toString();
				}
			}
			// True only when at least one line matched the OID.
			if(lhs.length > 0)
				return true;
			else
				return false;
		}else{
			errorMsg = new String("Failed to run "+snmpWalkCmd+" for "+targetHost+" with community "+community+" and MIB="+this.mibName);
			System.out.println("From EgSnmpTest :"+errorMsg);
			return false;
		}
	}
	
	/**
	 * Replaces every occurrence, rescanning from the start each pass; oldSubStr must be non-empty,
	 * since an empty one matches at index 0 forever.
	 */
	private String replace(String sourceStr,String oldSubStr,String newSubStr)
    {
        int index = 0;
        do
        {
            index = sourceStr.indexOf(oldSubStr);
            if(index != -1)
            {
                sourceStr = sourceStr.substring(0,index)+newSubStr+sourceStr.substring(index+oldSubStr.length());
            }
        }while(index != -1);
        return sourceStr;
    }
	
	/**
	 * Sleeps until the deadline and sleeps again for the remainder if woken early; exceptions from
	 * sleep are ignored.
	 */
	private void suspendForPeriod(long sleepInterval)
	{
		 long timeLimit = System.currentTimeMillis() + sleepInterval;
         while(sleepInterval > 0)
         {
                 try
                 {
                     Thread.sleep(sleepInterval);
                 }catch(Exception ex){ }
                 sleepInterval = timeLimit - System.currentTimeMillis();
         }
	}
}
