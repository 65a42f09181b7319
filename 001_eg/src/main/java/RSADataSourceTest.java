/*
 * Reports, per data source, the growth of its total and failed request counters since the previous
 * run, a request rate, and the average and maximum response times as read. Five SNMP table columns
 * are fetched as row-key tables and joined on the data source name column. The total and failed
 * tables are kept in prevTotalRequest and prevFailedRequest after each complete run. getDiff
 * subtracts the old cell from the new one for the same key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class gets the RSA data source measures with snmp
 */
class RSADataSourceTest extends EgSnmpGenericTest
{
	/**
	 * Empty until the first run completes, which sends that run into the default branch with -5
	 * for the three request measures.
	 */
	private Hashtable prevTotalRequest = new Hashtable();
	private Hashtable prevFailedRequest = new Hashtable();
	boolean isFirst = true;
	public RSADataSourceTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isDynamicInfoTest = true;
	}

	/**
	 * Reads the data source tables and adds one set of measures per data source;
	 * request counts are reported as the difference to the previous run
	 */
	public void computeMeasures(Hashtable ht)
	{
		try
		{
			Hashtable dataSource = getMeasure(".1.3.6.1.4.1.2197.20.8.1.1");
			Hashtable totRequests = getMeasure(".1.3.6.1.4.1.2197.20.8.1.2");
			Hashtable failRequests = getMeasure(".1.3.6.1.4.1.2197.20.8.1.8");
			Hashtable avgResTime = getMeasure(".1.3.6.1.4.1.2197.20.8.1.5");
			Hashtable maxResTime = getMeasure(".1.3.6.1.4.1.2197.20.8.1.7");
			// Returns before the previous tables are replaced, so the next run still diffs against
			// the last good data.
			if(dataSource == null || dataSource.size() == 0){
				if(isFirst){
					logToErrorFile("Error :", "RSADataSourceTest error occured in getMeasure for targetHost:", targetHost);
					isFirst = false;
				}
				return;
			}
			
				for(Enumeration e = dataSource.keys(); e.hasMoreElements();)
				{
					String key = (String)e.nextElement();
					String dataSourceName = (String)dataSource.get(key);
					String strAverage = (String)avgResTime.get(key);
					String strMax = (String)maxResTime.get(key);
					
					if(strAverage == null || strAverage.length() == 0)
						strAverage = "-5";
					if(strAverage != null)
						if(strAverage.indexOf("Gauge:") != -1)
							strAverage = strAverage.substring(strAverage.indexOf(":") + 1);
					
					if(strMax == null || strMax.length() == 0)
						strMax = "-5";
					if(strMax != null)
						if(strMax.indexOf("Gauge:") != -1)
							strMax = strMax.substring(strMax.indexOf(":") + 1);									

					ArrayList measList = new ArrayList();
					
					// If the previous run's total table came back empty, this run again reports
					// defaults instead of differences.
					if(prevTotalRequest != null && prevTotalRequest.size()>0){
						String newTotReq = (String)totRequests.get(key);
						String newFailRequest = (String)failRequests.get(key);
						String prevTotReq = (String)prevTotalRequest.get(key);
						String preFailReq = (String)prevFailedRequest.get(key);
						
						double totalInc = getDiff(newTotReq,prevTotReq);
						double failInc = getDiff(newFailRequest,preFailReq);
				
						double rps = 0.0;
						// Divides by the inherited timeSinceLastTest: 60 new requests over an
						// interval of 300 gives 0.2, and a non-positive interval leaves 0.
						if(timeSinceLastTest > 0)
						rps = totalInc/timeSinceLastTest;
						
						measList.add(new Double(totalInc));
						measList.add(new Double(rps));
						measList.add(new Double(failInc));
						measList.add(new Double(strAverage));
						measList.add(new Double(strMax));
						System.out.println("[RSADataSourceTest] Info : "+dataSourceName+" measureList: "+ measList);
						addNewMeasure(dataSourceName, measList);	
					}
					else{
						ArrayList defaultList = new ArrayList();
						defaultList.add(new Double(-5.0));
						defaultList.add(new Double(-5.0));
						defaultList.add(new Double(-5.0));
						// Average and maximum come from the current reading, so they are reported
						// even without a previous run.
						defaultList.add(new Double(strAverage));
						defaultList.add(new Double(strMax));
						System.out.println("[RSADataSourceTest] Info : "+dataSourceName+" measureList: "+ defaultList);
						addNewMeasure(dataSourceName, defaultList);	
						
					}
				}
			
			// Replaced only after every data source was handled; an exception inside the loop
			// keeps the older tables.
			prevTotalRequest = totRequests;
			prevFailedRequest = failRequests;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Strips "Gauge:" from both values, parses them with getDoubleValue and returns new minus old
	 * when both are non-negative, so "150" and "100" give 50. A missing value on either side, or a
	 * parse failure that yields -5, returns -5.
	 */
	private double getDiff(String newVal, String oldVal){
		double diff = -5;
		if(newVal == null || oldVal == null)
			return diff;
		
		try{
			if(newVal != null) {
				if(newVal.indexOf("Gauge:") != -1)
					newVal = newVal.substring(newVal.indexOf(":") + 1);
			}

				if(oldVal != null) {
					if(oldVal.indexOf("Gauge:") != -1)
						oldVal = oldVal.substring(oldVal.indexOf(":") + 1);
				}
			double newV = getDoubleValue(newVal);
			double oldV = getDoubleValue(oldVal);
			if(newV>=0 && oldV>=0)
				diff = newV - oldV;		
		}catch(Exception e){
			e.printStackTrace();
		}
		return diff;
	}

	public Hashtable getMeasure(String snmpOid)
	{
		boolean status = runSnmpCmdForOid(snmpOid);
		Hashtable ht = new Hashtable();
		try
		{
			if(status){
			for(int i = 0; i < lhs.length; i++)
			{
				if(!lhs[i].startsWith("."))
				{
					ht.put(lhs[i],rhs[i]);
				}	
			}
		       }
		}
		catch(Exception e)
		{	
			logToErrorFile("Error :", "RSADataSourceTest error occured in getMeasures", e.toString());
			e.printStackTrace();
		}
		return ht;
	}

	/**
	 * Any parse failure, including a null input, returns -5.
	 */
	private double getDoubleValue(String strValue){
		double output = -5;
		try
		{
			output = Double.parseDouble(strValue);
		}
		catch(Exception e)
		{	e.printStackTrace();
		}
		return output;
	
	}
}
