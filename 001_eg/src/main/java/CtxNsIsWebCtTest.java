/*
 * Builds one measure row per client type from the clientsHash entry for this reportingName, after
 * collectMetrics runs. The Show_by and Show_above_limit parameters, read in the constructor,
 * decide which clients are reported. The netScalerVersionHash flag decides whether the load-time
 * and traffic figures carry values or -5. Each client's trunk, content type and category are saved
 * in ddHash for the detail-diagnosis class, and freeTest replaces that table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsWebCtTest extends CtxNsIsWebTestBase 
{
	public Hashtable ddHash = new Hashtable();
	/**
	 * Threshold for the view chosen by Show_by; it is compared with the raw request count or the
	 * raw total response time.
	 */
	private long limit = 50;
	private boolean isRepotByRenderTime = true;
	private boolean isRepotByRequests = false;
	private boolean isReportByAll = false;

	public CtxNsIsWebCtTest(String args[]) 
	{
		super(args);
		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		// Show_by is matched ignoring case; a missing or unknown value keeps the render-time
		// default.
		String clientView = getValueForParam("Show_by");
		if(clientView!=null) {
			if(clientView.equalsIgnoreCase("RenderTime")) {
				isRepotByRenderTime = true; isRepotByRequests = false; isReportByAll = false;
			} else if(clientView.equalsIgnoreCase("Requests")) {
				isRepotByRenderTime = false; isRepotByRequests = true; isReportByAll = false;
			} else if(clientView.equalsIgnoreCase("All")) {
				isRepotByRenderTime = false; isRepotByRequests = false; isReportByAll = true;
			}
		}
		String instanceKill = getValueForParam("Show_above_limit");
		// For Show_above_limit, "none", a missing value or one that is not a whole number keeps
		// 50. Surrounding spaces are trimmed, so " 100 " gives 100.
		if(instanceKill!=null && !instanceKill.equalsIgnoreCase("none"))
		{
			try{
				limit = Long.parseLong(instanceKill.trim());
			}catch(Exception e)
			{
				limit = 50;
			}
		}	
	}
	public void freeTest()
	{
		ddHash = new Hashtable();
	}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			collectMetrics();
			ArrayList clientInfo = null;
			Hashtable clientsHash1 = null;
			if(clientsHash!=null && clientsHash.containsKey(reportingName)) 
				clientsHash1 = (Hashtable)clientsHash.get(reportingName);
			if(clientsHash1==null || clientsHash1.size()==0)
				return;
			boolean isLoadBalRespTimeExists = false;	
			// One flag per reportingName applies to every client in the loop; with no entry it
			// stays false.
			if(netScalerVersionHash.containsKey(reportingName)) {
				isLoadBalRespTimeExists = ((Boolean) netScalerVersionHash.get(reportingName)).booleanValue();
			}
			Enumeration clientsEnum = clientsHash1.keys();
			while(clientsEnum.hasMoreElements()) 
			{
				String clientType = (String)clientsEnum.nextElement();
				clientInfo = (ArrayList)clientsHash1.get(clientType);
				// Each list needs fourteen items: index 0 is not read, indexes 1 to 4 and 8 to 13
				// are Doubles, and 5 to 7 are Strings.
				if(clientInfo==null || clientInfo.size()<14)
					continue;
				Double clientRequestsVal = (Double)clientInfo.get(1);
				Double clientRespTimeVal = (Double)clientInfo.get(2);
				Double clientAvgRespTimeVal = (Double)clientInfo.get(3);
				Double clientTransVal = (Double)clientInfo.get(4);
				String selectedTrunk = (String)clientInfo.get(5);
				String content_type = (String)clientInfo.get(6);
				String category = (String)clientInfo.get(7);
				Double preLoadRespTimeVal = (Double)clientInfo.get(8);
				Double postLoadRespTimeVal = (Double)clientInfo.get(9);
				Double preLoadTransVal = (Double)clientInfo.get(10);
				Double postLoadTransVal = (Double)clientInfo.get(11);
				Double busyServerTransVal = (Double)clientInfo.get(12);
				Double loadBalTransVal = (Double)clientInfo.get(13);

				ArrayList  ddList = new ArrayList();
				ddList.add(clientType);
				ddList.add(selectedTrunk);
				ddList.add(content_type);
				ddList.add(category);
				// The detail entry is stored before the limit check, so clients that are skipped
				// still have one.
				ddHash.put(clientType, ddList);
	
				double requests = -5;
				double totalRespTime = -5;
				double avgRespTime = -5;
				double clientTrafficSize = -5;
				
				double preLoadRespTime = -5;
				double total_load_time = 0;
				double postLoadRespTime = -5;
				double avg_load_resp_time = -5;
	
				double preLoadTraffic = -5;
				double busyServerTraffic = -5;
				double postLoadTraffic = -5;
				double loadBalancedTraffic = -5;

				if(clientRequestsVal!=null)
					requests = clientRequestsVal.doubleValue();
				if(clientRespTimeVal!=null)
					totalRespTime = clientRespTimeVal.doubleValue();
				if(clientAvgRespTimeVal!=null)
					avgRespTime = clientAvgRespTimeVal.doubleValue();
				if(clientTransVal!=null)
					clientTrafficSize = clientTransVal.doubleValue();
				if(preLoadRespTimeVal!=null)
					preLoadRespTime = preLoadRespTimeVal.doubleValue();
				if(postLoadRespTimeVal!=null)
					postLoadRespTime = postLoadRespTimeVal.doubleValue();
				if(preLoadTransVal!=null)
					preLoadTraffic = preLoadTransVal.doubleValue();
				if(postLoadTransVal!=null)
					postLoadTraffic = postLoadTransVal.doubleValue();
				if(busyServerTransVal!=null)
					busyServerTraffic = busyServerTransVal.doubleValue();
				if(loadBalTransVal!=null)
					loadBalancedTraffic = loadBalTransVal.doubleValue();

				if(clientTrafficSize>0) 
					clientTrafficSize = getParseDoubleValue((clientTrafficSize/1024), 2);
	
				// skip clients below the configured limit for the selected view
				if(isReportByAll) {
				} else if(isRepotByRenderTime) {
					// With a limit of 50, a client whose total response time is 30 is skipped. A
					// missing value stays -5, so it is skipped under any non-negative limit.
					if(totalRespTime < limit)
						continue;
				} else if(isRepotByRequests) {
					if(requests < limit)
						continue;
				}
	
				
				// A -1 in any of the six load fields is reported as 0, unlike the -5 used for a
				// missing value.
				if(preLoadRespTime == -1)
					preLoadRespTime = 0;	
				if(postLoadRespTime == -1)
					postLoadRespTime = 0;
				if(preLoadTraffic == -1)
					preLoadTraffic = 0;		
				if(busyServerTraffic == -1)
					busyServerTraffic = 0;	
				if(postLoadTraffic == -1)
					postLoadTraffic = 0;	
				if(loadBalancedTraffic == -1)
					loadBalancedTraffic = 0;	
	
				// Only positive pre-load and post-load times add to the total. The share is
				// pre-load time over the total times 100, so 300 and 100 give 75.0. It stays -5
				// when the pre-load time is not positive.
				if(preLoadRespTime > 0) {
					total_load_time += preLoadRespTime;
				}
				if(postLoadRespTime > 0) {
					total_load_time += postLoadRespTime;
				}
	
				if(preLoadRespTime > 0) {
					avg_load_resp_time = (preLoadRespTime / total_load_time)* 100;
				}
	
				if(postLoadTraffic > 0)
					postLoadTraffic = getParseDoubleValue((postLoadTraffic/1024), 2);
				if(busyServerTraffic > 0)
					busyServerTraffic = getParseDoubleValue((busyServerTraffic/1024), 2);
				if(loadBalancedTraffic > 0)
					loadBalancedTraffic = getParseDoubleValue((loadBalancedTraffic/1024), 2);
				if(avgRespTime > 0)
					avgRespTime = avgRespTime/1000;
				// Without the version flag, all six load fields become -5 after scaling, while the
				// load share keeps its computed value.
				if(!isLoadBalRespTimeExists) { 
					preLoadRespTime = -5;
					postLoadRespTime = -5;
					preLoadTraffic = -5;
					busyServerTraffic = -5;
					postLoadTraffic = -5;
					loadBalancedTraffic = -5;
				}
					
					
				ArrayList dataRow = new ArrayList();
				dataRow.add(new Double(requests));
				dataRow.add(new Double(totalRespTime));
				dataRow.add(new Double(avgRespTime));
				dataRow.add(new Double(clientTrafficSize));
				// The first four values are always sent. The seven load values follow only when
				// measureCount exceeds 4, in this order: pre-load time, post-load time, share,
				// pre-load traffic, post-load traffic, busy-server traffic and load-balanced
				// traffic.
				if(measureCount > 4) {				
					dataRow.add(new Double(preLoadRespTime));
					dataRow.add(new Double(postLoadRespTime));
					dataRow.add(new Double(avg_load_resp_time));
					dataRow.add(new Double(preLoadTraffic));
					dataRow.add(new Double(postLoadTraffic));
					dataRow.add(new Double(busyServerTraffic));
					dataRow.add(new Double(loadBalancedTraffic));
				}
				addNewMeasure(clientType, dataRow);
			}

		}catch(Exception e)
		{
			System.out.println("[CtxNsIsWebCtTest] Exception occured while calling the computeMeasures method " +e);
			logToErrorFile("ERROR", "CtxNsIsWebCtTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
}
