/*
 * Runs an installed admin script with the printserver command for the configured home and domain,
 * then parses each nine-token server row that follows the dashed header line. Rows are keyed by
 * service and partition. Each call compares the process ID and time columns with the previous
 * call's snapshot. It builds one separator-joined detail line per server and files it in the
 * active, idle, inactive or running list by its status text. The four public lists are rebuilt on
 * every computeMeasures call and are read by PepAppSerStatTest_DD, so that class sees only the
 * latest cycle; from the second call on, the list sizes become the four measures.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

class PepAppSerStatTest extends GenericTest
{
	private String psAdmin_home= "";
	private String domain="";
	private String cmd= "";
	private String exeCmc="";
	private String debugFlag="";
	private String sys_OS="";
	private String envp[]= null;
	private Hashtable preHash=null;
	private boolean debug=false;
	/**
	 * Static, so every instance shares one separator; the constructor fills it once per JVM.
	 */
	private static String fieldSep ="";
	private String ddLine="";
	/**
	 * A new String gives a distinct lock object rather than the shared interned literal "x".
	 */
	private static String syncLock = new String("x");
	/**
	 * The four public lists are replaced with new empty lists at the start of each computeMeasures
	 * call, so readers always see the most recent cycle only.
	 */
	public ArrayList activeList=new ArrayList();
	public ArrayList inActiveList=new ArrayList();
	public ArrayList idleList=new ArrayList();
	public ArrayList runningList=new ArrayList();
	/**
	 * Suppresses the count measure on the first call, when there is no previous snapshot to
	 * compare with.
	 */
	private boolean isFirstTime=true;

	public PepAppSerStatTest(String args[])
	{
		super(args);
		// Four values per measure, matching the four list counts added at the end and the four
		// placeholders added on the first call.
		setMeasureCount(4);
		isDynamicInfoTest = true;
		
		psAdmin_home=getValueForParam("psAdmin_home");
		domain=getValueForParam("domain");
		debugFlag=getValueForParam("debug");

		envp = new String[2];

		// A missing value, or "NULL" or "none" in any case, becomes an empty string that is still
		// placed in the command line.
		if((psAdmin_home == null) || psAdmin_home.equalsIgnoreCase("NULL") || psAdmin_home.equalsIgnoreCase("none"))
			psAdmin_home = "";

		if((domain == null) || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))
			domain = "";
		
		//------------ to debug or not ?--------------
		if(debugFlag == null)
		{
			debug = false;
		}else if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
		{
			debug = true;
		}else 
		{
			debug = false;
		}
		// The outer check avoids taking the lock once the separator is set; the inner check stops
		// a thread that waited on the lock from fetching it a second time.
		if(fieldSep.length() == 0)
            	synchronized(syncLock)
            	{
               	if(fieldSep.length() == 0)
               		fieldSep = new EgTesterInfo("agent").getDDSeparator1();
            	}
		
		cmd="printserver";

		//- WINDOWS ------
		sys_OS = (System.getProperty("os.name")).toUpperCase();

		// Windows is detected by the os.name prefix; separators in the home path are converted to
		// match the platform, and only the Unix branch fills envp for the exec call.
		if(sys_OS.trim().startsWith("WIN"))
		{
			psAdmin_home = psAdmin_home.replace('/','\\');
			exeCmc=EgInstallInfo.getInstallDir()+"\\lib\\peoplesoft.bat "+psAdmin_home+" "+domain+" "+cmd;
		}
		else
		{
			//--UNIX  ------
			psAdmin_home = psAdmin_home.replace('\\','/');
			envp[0] = "PATH="+EgInstallInfo.getInstallDir()+"/bin";
			envp[1] = "LD_LIBRARY_PATH="+"/usr/lib";
			exeCmc=EgInstallInfo.getInstallDir()+"/bin/peoplesoft.sh "+psAdmin_home+" "+domain+" "+cmd;
		}
	}

	public void computeMeasures(Hashtable params)
	{
		EgUtilities egu=null;
		ArrayList out=null;
		ArrayList outPut=null;
		StringTokenizer st=null;
		double processID=-5;
		double eachRunTime=-5;
		activeList=new ArrayList();
		inActiveList=new ArrayList();
		idleList=new ArrayList();//initializing idleList object
		runningList=new ArrayList();//initializing runningList object
		int count=0;

		egu=EgUtilities.createInstance();
		
		if(sys_OS.trim().startsWith("WIN"))
		{
			out=egu.getExecOutputLines(exeCmc);
		}
		else
		{
			out=egu.getExecOutputLinesForUnix(exeCmc,envp);
		}
	
	   	// A null or empty result means the command produced nothing usable, so the cycle ends
	   	// without touching preHash.
	   	if(out == null || out.size() == 0)
	   	{
			logToErrorFile("Error:","PepAppSerStatTest.computeMeasures","PepAppSerStatTest Server details measures not available");
	      	System.out.println("[PepAppSerStatTest] Error in executing the command ..."+exeCmc);
	      	return;
	   	}
		
		// Only the first element of the exec result is read, as the list of output lines.
		outPut=(ArrayList)out.get(0);
		if(debug)
       		System.out.println("out==================>"+outPut);
       	if(outPut == null || outPut.size() == 0)
       	{
			logToErrorFile("Error:","PepAppSerStatTest.computeMeasures","output is null:"+targetHost+" reportingName:"+reportingName);
			return;
		}
		
		// Removing header damn lines :-)
		count=0;
		// count ends one past the first line starting with dashes. For a dashed line at index 2,
		// parsing starts at index 3; with no dashed line, count equals the size and no rows are
		// parsed.
		for(int cnt=0; cnt<outPut.size(); cnt++)
		{
			String cmdOut=(String)outPut.get(cnt);
			count++;
			if(cmdOut.startsWith("---------"))
				break;
		}
		Hashtable currentHash=new Hashtable();
		try
		{
			for(int cnt=count; cnt<outPut.size(); cnt++)
			{
				ArrayList valuesList=new ArrayList();
				String cmdOut=(String)outPut.get(cnt);
				if(cmdOut == null || cmdOut.trim().length() == 0)
				continue;
				st=new StringTokenizer(cmdOut," ");
				st.countTokens();
				String uniqueKey="";
				// Only rows with exactly nine space-separated tokens are used; any other row is
				// skipped silently.
				if(st.countTokens() == 9)
				{
					String service=st.nextToken();
					String name=st.nextToken();
					String type=st.nextToken();
					String partition=st.nextToken();
					valuesList.add(service);
					valuesList.add(name);
					valuesList.add(type);
					valuesList.add(partition);
					
					// Two rows with the same service and partition collide, and the later row
					// replaces the earlier one.
					uniqueKey=service+":"+partition;
					
					String pid=st.nextToken();
					if (pid != null && pid.length() > 0)
					{
						processID=checkValue(pid);	
					}
					String proccessTime=st.nextToken();
					if (proccessTime != null && proccessTime.length() > 0)
					{
						eachRunTime=checkValue(proccessTime);	
					}
					
					String status=st.nextToken();
					String customMessage="";
					String activeFlag="1";
					// If the seventh token is "(", the next token is the status message; otherwise
					// the seventh token itself is the message. valuesList ends up as service,
					// name, type, partition, message, pid, time at indexes 0 to 6.
					if(status != null && status.trim().equalsIgnoreCase("("))
					{
						customMessage=st.nextToken();
						activeFlag=st.nextToken();
					}
					else{
							customMessage=status;
						}
					
					valuesList.add(customMessage);
					valuesList.add(new Double(processID));
					valuesList.add(new Double(eachRunTime));
					currentHash.put(uniqueKey,valuesList);
				}
			}
			
			if(currentHash!=null && currentHash.size()>0)
			{
				Iterator it=currentHash.keySet().iterator();
				while(it.hasNext())
				{
					String tokenKey=(String)it.next();
					double tempCalc=-5;
					// A server that is absent from the previous snapshot produces nothing in this
					// cycle.
					if(preHash != null && preHash.size() > 0)
					{
						ArrayList preToken= (ArrayList)preHash.get(tokenKey);
						ArrayList currentToken=(ArrayList)currentHash.get(tokenKey);
																		
						if(preToken != null && currentToken != null)
						{
							double preVal =((Double)preToken.get(5)).doubleValue();
							double preTime =((Double)preToken.get(6)).doubleValue();
							double currVal =((Double)currentToken.get(5)).doubleValue();
							double currTime=((Double)currentToken.get(6)).doubleValue();
							
							double deltaCap=-5;
							double deltaTime=-5;
						
							// A delta stays -5 if either side is -5 from an unparsable token. For
							// pid 1200 then 1200 and time 30 then 45, deltaCap is 0 and deltaTime
							// is 15.
							if(currVal >=0 && preVal >=0) {
								deltaCap=currVal-preVal;
							}
							if (currTime >=0 && preTime >=0)
							{
								deltaTime=currTime-preTime;
							}
							
							String serviceName=(String)currentToken.get(0);
							String nameSer=(String)currentToken.get(1);
							String typeName=(String)currentToken.get(2);
							String partitionName=(String)currentToken.get(3);
							String cmsgName=(String)currentToken.get(4);
							
							ddLine = new StringBuffer().append(serviceName).append(fieldSep)
												.append(nameSer).append(fieldSep)
												.append(typeName).append(fieldSep)
												.append(partitionName).append(fieldSep)
												.append(cmsgName).append(fieldSep) 
												.append(deltaCap).append(fieldSep)
												.append(deltaTime).toString();
							// Matching is case-insensitive; Dead counts as inactive, and any
							// unrecognised status goes to the running list.
							if(cmsgName.equalsIgnoreCase("Active"))
			            activeList.add(ddLine);
			            else if(cmsgName.equalsIgnoreCase("Idle"))
			            	idleList.add(ddLine);
			            else if(cmsgName.equalsIgnoreCase("Inactive") || cmsgName.equalsIgnoreCase("Dead"))
			            	inActiveList.add(ddLine);
			            else
            				runningList.add(ddLine);
						}
					}
					else
					{
						// The first pass, when preHash is still empty, adds four -5 placeholders
						// per server without a key.
						ArrayList eachServerStatus = new ArrayList();
						eachServerStatus.add(new Double(tempCalc));
						eachServerStatus.add(new Double(tempCalc));
						eachServerStatus.add(new Double(tempCalc));
						eachServerStatus.add(new Double(tempCalc));
						if(debug)
							System.out.println("[PepAppSerStatTest] Info====="+tokenKey+"=======Values========>"+eachServerStatus);
						addNewMeasure(eachServerStatus);
					}
				}
			}
			// Hashtable.clone copies the table but not the value lists.
			preHash=(Hashtable)currentHash.clone();//storing current values list in pre hash
			 if(!isFirstTime)
			   {
				ArrayList dataList=new ArrayList();
				dataList.add(new Double(activeList.size()));
				dataList.add(new Double(runningList.size()));
				dataList.add(new Double(idleList.size()));
				dataList.add(new Double(inActiveList.size()));
				addNewMeasure(dataList);
			   }
			   isFirstTime = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error:","PepAppSerStatTest.computeMeasures","error occured:"+targetHost+" reportingName:"+reportingName+" errormsg:"+e.toString());
		}
    }
    
    /**
     * Returns -5 for any text that Double.parseDouble rejects, so callers treat negatives as not
     * available.
     */
    public double checkValue(String strVal)
    {
	    double retVal=-5;
	    try
	    {
		    retVal=Double.parseDouble(strVal);
	    }
    	catch(Exception nfe){
    		retVal=-5;
    		}
    	return retVal;
    }
    
    /**
     * Standalone run: repeats a measurement every second until an exception ends the loop.
     */
    public static void main(String args[])
	{
		PepAppSerStatTest pepAppTest =new PepAppSerStatTest(args);

        try
        {
            while (true)
            {
                Hashtable hashtable = new Hashtable();
                pepAppTest.computeMeasures(hashtable);
                Thread.sleep(1000);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
   	}
}
