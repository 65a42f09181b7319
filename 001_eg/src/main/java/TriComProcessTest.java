/*
 * Reports a numeric status for processes listed on the target over SNMP. computeMeasures walks
 * process names and statuses into two maps keyed by row identifier, then adds one single-value
 * list per process under its name. The Show_Process parameter decides whether every process is
 * reported or only those whose status is above zero.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TriComProcessTest extends EgSnmpGenericTest
{
	boolean isFirst = true;
	String showProc ="";
	/**
	 * Set once in the constructor; true only when Show_Process equals "all", ignoring case.
	 */
	boolean showAllProcess = true;
	public TriComProcessTest(String args[])
    {
        super(args);

        setMeasureCount(1);
   		snmpPortNo = getValueForParam("snmpPort");
   		snmpVersion = getValueForParam("snmpVersion");
   		community = getValueForParam("snmpCommunity");
		showProc = getValueForParam("Show_Process");
		// Any value other than "all", for example "running", limits reporting to positive
		// statuses.
		if(showProc.equalsIgnoreCase("all"))
		{
			showAllProcess = true;
		}
		else
		{
			showAllProcess = false;
		}
		
		isDynamicInfoTest = true;
    }

	public void computeMeasures(Hashtable params)
	{
		
		try 
		{
			String processName_oid = ".1.3.6.1.4.1.43.45.1.10.2.6.1.4.1.1.2";
			String processStatus_oid = ".1.3.6.1.4.1.43.45.1.10.2.6.1.4.1.1.3";
			String processIndex = "";
			Hashtable processName = getMeasures(processName_oid);
			Hashtable processStatus = getMeasures(processStatus_oid);
			
			
			// No process names means nothing is reported, with one info log per object.
			if(processName == null || processName.size() == 0)
	        {
				if(isFirst)
				{
					logToErrorFile("Info :","TriComProcessTest No process available for targetHost:", targetHost);
				isFirst = false;
				
				}
				return;
			}
			Enumeration processNameEnum = processName.keys();
			while(processNameEnum.hasMoreElements())
			{
				double processStatusValue = -5;
				
				String entityNamestr = "";
				processIndex = (String)processNameEnum.nextElement();
				
				// A process without a status row gets null here and -5 from getDouble.
				String processStatusstr = (String)processStatus.get(processIndex);
				processStatusValue = getDouble(processStatusstr); 

				// In filtered mode, a status of 0 or less, including the -5 fallback, skips the
				// process.
				if(!showAllProcess)
				{
					if(processStatusValue > 0)
					{
						entityNamestr = (String)processName.get(processIndex);
					}	
					else
					{
						continue;
					}
				}
				else
				{
					entityNamestr = (String)processName.get(processIndex);

				}
					ArrayList memalist = new ArrayList();
					memalist.add(new Double(processStatusValue));
					
				    System.out.println(entity+" MeasureList=====>"+memalist);
					addNewMeasure(entityNamestr, memalist);
			}
		} 
		catch (Exception e) 
		{
			// Only the host is logged here; the exception's own text goes to the stack trace.
			logToErrorFile("Error :","TriComProcessTest Exception occured in computeMeasure for targetHost:", targetHost);
			e.printStackTrace();
		}		
	}

	/**
	 * Maps each trimmed row identifier to its trimmed value, using "-5" for blank values; returns
	 * an empty map if the walk fails.
	 */
	public Hashtable getMeasures(String oid)
	{
		boolean isRun = runSnmpCmdForOid(oid);
		Hashtable ht = new Hashtable();
		String key = "";
		String value = "";
		try 
		{	
			if(isRun)
			{
				for(int i=0;i<lhs.length;i++)
				{
					key = (lhs[i].trim());
					if(rhs[i] != null && rhs[i].trim().length() > 0)
						value = (rhs[i].trim());
					else
						value  = "-5";	
					ht.put(key, value);
				}
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error:","TriComProcessTest error occured in getMeasures",e.toString());
			e.printStackTrace();
		}
		return ht;
	}

	/**
	 * Returns walk values in row order without trimming.
	 */
	public ArrayList getMeasure(String oid)
	{
		boolean isRun = runSnmpCmdForOid(oid);
		ArrayList al = new ArrayList();
		String value="";

		try
		{
			if(isRun)
			{   
				for(int i=0;i<lhs.length;i++)
				{   
					al.add(rhs[i]);
				}
			} 
		}
		catch(Exception e)
		{
			logToErrorFile("Error:","TriComProcessTest error occured in getMeasure",e.toString());
			e.printStackTrace();
		}

		return al;
	}
	/**
	 * Returns -5 for null or empty text; non-numeric text throws to the caller.
	 */
	public double getDouble(String dbl)
	{
		double retVal = -5;
		
		if(dbl != null && dbl.length() > 0)
		{
		 	retVal = Double.parseDouble(dbl);
		   
		}
		
		return retVal;
	} 
	public static void main(String[] args)
	{
		TriComProcessTest test = new TriComProcessTest(args);
		test.computeMeasures(new Hashtable());
	}
}
