/*
 * Gathers ICM health figures from an SAP system through a pooled JCo 2 client and records them as
 * one ten-value list per run. getICMInfo executes ICM_GET_INFO and derives counts and percentages
 * from the INFO_DATA structure and the THRLIST and SERVLIST tables. As a side output, it fills two
 * detail lists of fieldSep-joined rows, one for waiting threads and one for inactive services.
 * computeMeasures prints each value against debugMeasureNames, whose order matches the list, then
 * appends the list to jCo2MeasureArrayList and prints the detail rows. getICMInfo releases the
 * client on each of its return paths.
 */
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapIcmJco2Test extends AsAbapJco2Base
{
	String sysnr;
	String user;
	String pass;

	String thisServer = null ;
	/**
	 * Lock for the one-time fieldSep setup: a private instance created with new String, so only
	 * this class can synchronize on it.
	 */
	private static String sync0 = new String("x") ;

	/**
	 * Rebuilt by each getICMInfo call that gets a connection; every row in both lists has eight
	 * fieldSep-separated fields.
	 */
	ArrayList inActiveServicesDDList = null ;
	ArrayList waitingThreadsDDList = null ;
	
	protected ArrayList jCo2MeasureArrayList = new ArrayList() ;

	/**
	 * Names for the ten values getICMInfo returns, in the same order; the size also sets the
	 * measure count in the constructor.
	 */
	public static final ArrayList debugMeasureNames = new ArrayList() ;

	static
	{
	debugMeasureNames.add("is Available?") ;
	debugMeasureNames.add("number of  worker threads created") ;
	debugMeasureNames.add("number of  free worker threads") ;
	debugMeasureNames.add("Worker thread usage percent") ;
	debugMeasureNames.add("Waiting worker threads percentage") ;
	debugMeasureNames.add("Current queue entries") ;
	debugMeasureNames.add("current Queue entries percentage") ;
	debugMeasureNames.add("Connections established") ;
	debugMeasureNames.add("connection established percentage") ;
	debugMeasureNames.add("Number of inactive services") ;
	}

	public AsAbapIcmJco2Test(String[] args)
	{
		super(args) ;		
		setMeasureCount(debugMeasureNames.size()) ;

		// The separator is read from EgTesterInfo only while fieldSep is empty; the second check
		// inside the lock covers a value set while this thread waited.
		if(fieldSep.length() != 0)
			return ;

		synchronized(sync0)
		{
			if(fieldSep.length() != 0)
				return ;
			
			EgTesterInfo ti = new EgTesterInfo("agent") ;
			fieldSep = ti.getDDSeparator1() ;
		}
	}
	
	ArrayList getICMInfo()
	{
		JCO.Client client = null ;
		
		try
		{
			client = getConnection() ;
		}
		catch (Exception est)
		{
			printOut("ERROR : Exception while getting connection from pool "
				+ thisServer + " : " + est.toString()) ;
			logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while getting connection from pool "
				+ thisServer + " : " + est.toString()) ;
			
			// client is still null here, because getConnection threw before the assignment.
			releaseClient(client) ;
				
			return null ;
		}
		
		inActiveServicesDDList = new ArrayList() ;
		waitingThreadsDDList = new ArrayList() ;

		int i = 0 ;
		int j = 0 ;
		
		JCO.Function func = createFunction("ICM_GET_INFO") ;
		if(func == null)
		{
			releaseClient(client) ;
			return null ;
		}
		
		long start_t = System.currentTimeMillis() ;
		
		try
		{
			executeFunction(func, client, false) ;
		}
		catch (Exception exe)
		{
			printOut("Error : Exception while executing ICM_GET_INFO : "
				+ exe.toString()) ;
			logToErrorFile("ERROR", entity + " : " + reportingName, "Exception while executing ICM_GET_INFO : "	+ exe.toString()) ;
				
			exe.printStackTrace() ;
				
			releaseClient(client) ;
				
			return null ;
		}
		printOut("DEBUG : ICM_GET_INFO successfully executed in "
			+ (System.currentTimeMillis()-start_t) + " ms.") ;

		ArrayList al = new ArrayList() ;	
		
		JCO.Structure structure = func.getExportParameterList().getStructure("INFO_DATA");
		
		int maxServers = 0 ; 
		
		int status = 0 ;
		double eTime = 0 ;
		double uTime = 0 ;
		
		// Availability is reported as 100 or 0, never as the raw status.
		status = getIntFromStruct(structure, "STATUS") ;
		// status 2 means the ICM is running
		if(status == 2)
			al.add(new Double(100)) ;
		else
			al.add(new Double(0)) ;

		int maxThread = getIntFromStruct(structure, "MAX_THR") ;
		int currThread = getIntFromStruct(structure, "CUR_THR") ;
		int freeThreads = maxThread - currThread ;
		// MAX_THR 10 and CUR_THR 4 give 6 free threads and 40.0 percent; the division is in
		// double, so a zero maximum yields NaN or Infinity instead of throwing.
		double threadUsagePercent = ((double)currThread) / maxThread * 100 ;
		al.add(new Double(currThread)) ;
		al.add(new Double(freeThreads)) ;
		al.add(new Double(threadUsagePercent)) ;
		
		//handle Waiting worker threads
		
		JCO.Table thrTable =
			func.getTableParameterList().getTable("THRLIST");

		int thrID_i = 0 ;
		String thrID = null ;
		String webAddr = null ;
		String backendID = null ;
		String timeout = null ;
		String type = null ;
		String reason = null ;
		String reqType = null ;
		int totalwaitingThreads = 0 ;
		for(i = 0; i < thrTable.getNumRows(); i++)
		{
			thrTable.setRow(i);
			
			type = null ;
			
			thrID_i = getIntFromTable(thrTable, "REQ_TYPE") ;
			
			// Only request types 5, 16 and 17 count as waiting and get a detail row; -5 and all
			// other types leave type null and are skipped.
			switch(thrID_i)
			{	
				case -5:
					break ;
			
				case 5:
					//wait for data
					type = "Waiting for data" ;
					totalwaitingThreads++ ;
					break ;
					
				case 16:
					//waiting for response from the application server
					type = "Waiting for response from the application server" ;
					totalwaitingThreads++ ;
					break ;
					
				case 17:
					//waiting for new request from the application server
					type = "Waiting for new request from the application server" ;
					totalwaitingThreads++ ;
					break ;

				default:
					break ;
			}
			
			if(type == null)
				continue ;

			thrID = getDDStringFromTable(thrTable, "THR_ID") ;
			
			// Six '-' placeholders, then thread ID and wait type, matching the eight-field width
			// of the inactive-service rows.
			StringBuffer buff = new StringBuffer("-") ;
			buff.append(fieldSep).append("-") ;
			buff.append(fieldSep).append("-") ;
			buff.append(fieldSep).append("-") ;
			buff.append(fieldSep).append("-") ;
			buff.append(fieldSep).append("-") ;
			buff.append(fieldSep).append(thrID) ;
			buff.append(fieldSep).append(type) ;

			waitingThreadsDDList.add(buff.toString()) ;
		}
		// Waiting threads are measured against MAX_THR, not against the current count: 2 waiting
		// out of 10 gives 20.0.
		double percentWaitingThreads = ((double)totalwaitingThreads) / maxThread * 100.0 ;
		al.add(new Double(percentWaitingThreads)) ;
		
		//handle Queue size
		int maxQueue = getIntFromStruct(structure, "MAX_QUEUE") ;
		int currQueue = getIntFromStruct(structure, "CUR_QUEUE") ;
		double queueUsage = ((double)currQueue) / maxQueue * 100 ;
		al.add(new Double(currQueue)) ;
		al.add(new Double(queueUsage)) ;
		
		//handle Connections established
		int maxConn = getIntFromStruct(structure, "MAX_CONN") ;
		int currConn = getIntFromStruct(structure, "CUR_CONN") ;
		double connUsage = ((double)currConn) / maxConn * 100 ;
		al.add(new Double(currConn)) ;
		al.add(new Double(connUsage)) ;
	

		JCO.Table servTable =
			func.getTableParameterList().getTable("SERVLIST");
		String protocol = null ;
		String value = null ;
		double dVal = 0 ;
		int inactiveServices = 0 ;
		StringBuffer buff = null ;
		for(i = 0; i < servTable.getNumRows(); i++)
		{
			servTable.setRow(i) ;
			value = servTable.getString("ACTIVE").trim() ;
			// A service counts as inactive unless its trimmed ACTIVE flag is X, in either case.
			if(value.equalsIgnoreCase("X"))
				continue ;
			inactiveServices++;
			buff = new StringBuffer() ;
			// Row layout: protocol name, keep-alive, processing timeout, service, host name,
			// external bind, then two '-' placeholders.
			buff.append(getProtocolName(servTable.getString("PROTOCOL"))) ;
			buff.append(fieldSep).append(getDDStringFromTable(servTable, "KEEPALIVE")) ;
			buff.append(fieldSep).append(getDDStringFromTable(servTable, "PROC_TIMEOUT")) ;
			buff.append(fieldSep).append(getDDStringFromTable(servTable, "SERVICE")) ;
			buff.append(fieldSep).append(getDDStringFromTable(servTable, "HOSTNAME")) ;
			buff.append(fieldSep).append(getDDStringFromTable(servTable, "EXTBIND")) ;
			buff.append(fieldSep).append("-") ;
			buff.append(fieldSep).append("-") ;
			inActiveServicesDDList.add(buff.toString()) ;
		}
		
		// Tenth value, matching the last entry of debugMeasureNames.
		al.add(new Double(inactiveServices)) ;
		
		releaseClient(client) ;
		
		return al ;
	} 	
	
	String getProtocolName(String str)
	{
		// Maps the PROTOCOL code: 1 is HTTP, 4 is SMTP, any other value is HTTPS, and null is N/A.
		if(str == null)
			return "N/A" ;
		
		str = str.trim() ;
		
		if(str.equals("1"))
			return "HTTP" ;
		if(str.equals("4"))
			return "SMTP" ;
		return "HTTPS" ;
	}
	
	public void freeTest()
	{
		// Resets only the inactive-service rows; waiting-thread rows remain until the next
		// getICMInfo call replaces them.
		inActiveServicesDDList = new ArrayList() ;
	}
	
	public void computeMeasures(Hashtable ht)
	{
		ArrayList icmInfo = getICMInfo() ;
		// A failed fetch records nothing, so jCo2MeasureArrayList gains no entry for this run.
		if(icmInfo == null)
			return ;
		
		for(int i = 0 ; i < debugMeasureNames.size() ; i++)
		{
			// Relies on icmInfo holding ten Doubles in debugMeasureNames order.
			printOut((String)debugMeasureNames.get(i) + " : " + ((Double)icmInfo.get(i)).toString()) ;
		}
		
		// Each successful run appends one ten-value list, and nothing in this class clears it.
		jCo2MeasureArrayList.add(icmInfo) ;

		printOut("===========================================================") ;
		printOut("Inactive services DD : ") ;
		String ddItem = null ;
		for(int i=0; i<inActiveServicesDDList.size(); i++)
		{
			ddItem = (String)inActiveServicesDDList.get(i) ;
			printOut((i+1) + ".) " + ddItem) ;
		}

		printOut("Waiting threads DD : ") ;
		for(int i=0; i<waitingThreadsDDList.size(); i++)
		{
			ddItem = (String)waitingThreadsDDList.get(i) ;
			printOut((i+1) + ".) " + ddItem) ;
		}
	}
	
	protected ArrayList getMeasureArrayList()
	{
		return jCo2MeasureArrayList ;
	}

	public static void main(String args[])
	{
		for (int i = 0; i < args.length; i++) 
			if (args[i].equalsIgnoreCase("-password")) 
			{
				args[i+1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		AsAbapIcmJco2Test t = new AsAbapIcmJco2Test(args) ; 
		// computeMeasures does not read its Hashtable argument, so null is passed.
		t.computeMeasures(null) ;
	}
}
