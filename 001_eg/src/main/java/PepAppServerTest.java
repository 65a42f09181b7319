/*
 * Runs the same printserver admin command as PepAppSerStatTest but reports measures per server
 * rather than counts. Each nine-token row after the dashed header is keyed by service, name and
 * partition, and only its process ID and time columns are stored. On later calls, each server
 * found in both snapshots gets the change in both columns and each change divided by
 * timeSinceLastTest, added under its key. On the first call every server gets four -5
 * placeholders. preHash carries the snapshot between calls.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

class PepAppServerTest extends GenericTest
{
	private String psAdmin_home= "";
	private String domain="";
	private String cmd= "";
	private String exeCmc="";
	private String debugFlag="";
	private String sys_OS="";
	private String envp[]= null;
	/**
	 * Snapshot of the previous call, mapping each key to a list of pid and time; null until the
	 * first successful parse.
	 */
	private Hashtable preHash=null;
	private boolean debug=false;

	public PepAppServerTest(String args[])
	{
		super(args);
		setMeasureCount(4);
		isDynamicInfoTest = true;

		psAdmin_home=getValueForParam("psAdmin_home");
		domain=getValueForParam("domain");
		debugFlag=getValueForParam("debug");

		envp = new String[2];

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
		
		cmd="printserver";

		//- WINDOWS ------
		sys_OS = (System.getProperty("os.name")).toUpperCase();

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
		int count=0;

		double processID=-5;
		double eachRunTime=-5;

		egu=EgUtilities.createInstance();
		
		if(sys_OS.trim().startsWith("WIN"))
		{
			out=egu.getExecOutputLines(exeCmc);
		}
		else
		{
			out=egu.getExecOutputLinesForUnix(exeCmc,envp);
		}

	   	if(out == null || out.size() == 0)
	   	{
			logToErrorFile("Error:","PepAppServerTest.computeMeasures","PepAppServerTest Server details measures not available");
	      	System.out.println("[PepAppServerTest] Error in executing the command ..."+exeCmc);
	      	return;
	   	}

		outPut=(ArrayList)out.get(0);
		if(debug)
        			System.out.println("out==================>"+outPut);
        			
        		if(outPut == null || outPut.size() == 0)
        		{
			logToErrorFile("Error:","PepAppServerTest.computeMeasures","output is null:"+targetHost+" reportingName:"+reportingName);
			return;
		}
		
		// Removing header damn lines :-)
		count=0;
		
		// count ends one past the first dashed line; with no such line, no rows are parsed.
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
				String cmdOut=(String)outPut.get(cnt);

					if(cmdOut == null || cmdOut.trim().length() == 0)
					continue;

				st=new StringTokenizer(cmdOut," ");
				st.countTokens();
				String uniqueKey="";

				if(st.countTokens() == 9)
				{
					String service=st.nextToken();
					String name=st.nextToken();
					String type=st.nextToken();
					String partition=st.nextToken();

					// Using '#' and including the name keeps two servers in the same service and
					// partition apart.
					uniqueKey=service+"#"+name+"#"+partition;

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
					if(status != null && status.trim().equalsIgnoreCase("("))
					{
						String cmsgName=st.nextToken();
						String upTime=st.nextToken();
					}
					else{
							String cmsgName=status;
							String upTime="";
						}
					
					// Index 0 holds the pid and index 1 holds the time; both are read back at
					// those positions below.
					ArrayList valuesList=new ArrayList();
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
					// A key that is missing from either snapshot is skipped with no measure.
					if(preHash != null && preHash.size() > 0)
					{
						ArrayList preToken= (ArrayList)preHash.get(tokenKey);
						ArrayList currentToken=(ArrayList)currentHash.get(tokenKey);
																		
						if(preToken != null && currentToken != null)
						{
							double preVal =((Double)preToken.get(0)).doubleValue();
							double preTime =((Double)preToken.get(1)).doubleValue();
							
							double currVal =((Double)currentToken.get(0)).doubleValue();
							double currTime=((Double)currentToken.get(1)).doubleValue();
							
							double deltaCap=-5;
							double deltaTime=-5;
							
							// A difference is computed only when both values parsed; otherwise it
							// stays -5.
							if(currVal >=0 && preVal >=0)
							{
								deltaCap=currVal-preVal;
							}
							if (currTime >=0 && preTime >=0)
							{
								deltaTime=currTime-preTime;
							}
							
							// These are double divisions, so a zero interval yields infinity or
							// NaN rather than an exception. For deltaTime 15 and timeSinceLastTest
							// 5, processTime is 3.
							double processTime = deltaTime/timeSinceLastTest;
							double processID1= deltaCap/timeSinceLastTest;	
							
							// Measure order is delta pid, delta time, pid rate, time rate.
							ArrayList eachServerStatus = new ArrayList();
							eachServerStatus.add(new Double(deltaCap));
							eachServerStatus.add(new Double(deltaTime));
							eachServerStatus.add(new Double(processID1));
							eachServerStatus.add(new Double(processTime));
							if(debug)
							   System.out.println("[PepAppServerTest] Info====="+tokenKey+"=======Values========>"+eachServerStatus);
							addNewMeasure(tokenKey,eachServerStatus);
						}
					}
					else
					{
						// First-call path: four -5 placeholders under the server key.
						ArrayList eachServerStatus = new ArrayList();
						eachServerStatus.add(new Double(tempCalc));
						eachServerStatus.add(new Double(tempCalc));
						eachServerStatus.add(new Double(tempCalc));
						eachServerStatus.add(new Double(tempCalc));
						if(debug)
							System.out.println("[PepAppServerTest] Info====="+tokenKey+"=======Values========>"+eachServerStatus);
						addNewMeasure(tokenKey,eachServerStatus);
					}
				}
			}
			// Replaced only when parsing reaches this point; an exception above leaves the older
			// snapshot in place.
			preHash=(Hashtable)currentHash.clone();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error:","PepAppServerTest.computeMeasures","error occured:"+targetHost+" reportingName:"+reportingName+" errormsg:"+e.toString());
		}
    }
    
    /**
     * Returns -5 for any unparsable text.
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
     * Standalone run that repeats a measurement every second until an exception ends the loop.
     */
    public static void main(String args[])
	{
		PepAppServerTest pepAppTest =new PepAppServerTest(args);

      	try
      	{
         		while (true)
         		{
		  		Hashtable ctInfo = new Hashtable();
            			pepAppTest.computeMeasures(ctInfo);
            			Thread.sleep(1000);
         		}
      	}catch (Exception e)
      	{
         		e.printStackTrace();
      	}
   	}
}
