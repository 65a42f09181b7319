/*
 * Walks a server-name table and per-object tables for name, IP, port and five session and request
 * counters, joins them on each object's key, and reports five numbers per object under the name
 * "server:object". Objects named in the excludeServer parameter are skipped. For each reported
 * object it also stores IP, separator and port in ddHash, which CpsServerStatusTest_DD reads when
 * uploading, and freeTest swaps in an empty table. The separator is a static value shared by all
 * instances and loaded once, under a lock, by the first constructor.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class CpsServerStatusTest extends EgSnmpGenericTest 
{
	/**
	 * Maps each "server:object" name to its IP and port joined by fieldSep; entries from earlier
	 * passes stay until freeTest replaces the table.
	 */
	public Hashtable ddHash = new Hashtable();
	private String totoperations = new String("");
	/**
	 * Lock object for loading fieldSep.
	 */
	private static String sync0 = new String ("x");
    /**
     * Empty until the first constructor loads it, then shared by every instance.
     */
    private static String fieldSep = new String("");
	ArrayList excludeInfo = new ArrayList();
	
	public CpsServerStatusTest(String[] args){
	  super(args);  
	  isDynamicInfoTest=true;
	  snmpPortNo = getValueForParam( "snmpPort");
      snmpVersion = getValueForParam( "snmpVersion" );
      community =  getValueForParam( "snmpCommunity" );
	  
	  String excludeServer = getValueForParam( "excludeServer" );
		  
	  // An empty value or "none" means nothing is excluded; "web1, db2" gives WEB1 and DB2.
	  if(excludeServer!=null && excludeServer.length() >0 && !excludeServer.equalsIgnoreCase("none"))
	  {
		try{
		  StringTokenizer st = new StringTokenizer(excludeServer,",");
		  excludeInfo   = new ArrayList();
		  while(st.countTokens()>0)
		  {
			String temp = (st.nextToken()).trim().toUpperCase();
			excludeInfo.add(temp);
		  }
		  }catch(Exception e)
		  {
			logToErrorFile("Error :","CpsServerStatusTest StringTokenizer error ", e.toString());
		  	e.printStackTrace();
		  }
		}
		String debugStr = getValueForParam( "debug" );
		if(debugStr == null) debug = false;
    	// Only "true" or "yes", in any case, turn debug on; any other non-null value leaves it as
    	// it was.
    	if(debugStr != null && (debugStr.equalsIgnoreCase("true") || debugStr.equalsIgnoreCase("yes")) ) debug = true;
		 
		setMeasureCount(5); 
		if(fieldSep.length()==0)
        {
          synchronized(sync0)
          {
            // Checked again inside the lock so that an instance built at the same moment does not
            // load the separator twice.
            if(fieldSep.length()==0)
            {
              EgTesterInfo egti_ee = new EgTesterInfo("agent");
              fieldSep = egti_ee.getDDSeparator1();
            }
          }
        }
	}
	public void computeMeasures(Hashtable params) 
	{

		// Keyed by server id alone, while the object tables below are keyed by server id, a dot
		// and further parts.
		Hashtable ServerNames = getMeasure(".1.3.6.1.4.1.24427.2.2.2.1.1.3.2.1.2");
		
		Hashtable ObjectNames = getMeasure(".1.3.6.1.4.1.24427.2.2.2.1.1.4.1.1.2");
		Hashtable ObjectIp = getMeasure(".1.3.6.1.4.1.24427.2.2.2.1.1.4.1.1.11");
		Hashtable ObjectPort = getMeasure(".1.3.6.1.4.1.24427.2.2.2.1.1.4.1.1.12");
		
		Hashtable ObjectActiveSessions = getMeasure(".1.3.6.1.4.1.24427.2.2.2.1.1.4.2.1.2");
		Hashtable ObjectMaxSessions = getMeasure(".1.3.6.1.4.1.24427.2.2.2.1.1.4.2.1.3");
		Hashtable ObjectUsedSessions = getMeasure(".1.3.6.1.4.1.24427.2.2.2.1.1.4.2.1.4");
		Hashtable ObjectReqRate = getMeasure(".1.3.6.1.4.1.24427.2.2.2.1.1.4.2.1.5");
		Hashtable ObjectReqProcessed = getMeasure(".1.3.6.1.4.1.24427.2.2.2.1.1.4.2.1.6");
		
		String ServerNameid = "";
		String ServerNameValue = "";
		
		String ObjNameid = "";
		String ObjNameValue = "";
		String ObjNameKey = "";
		
		String ObjActSessionKey ="";
		String ObjActSessionValue ="";
		
		String ObjMaxSessionKey ="";
		String ObjMaxSessionValue ="";
		
		String ObjUsedSessionKey ="";
		String ObjUsedSessionValue ="";
		
		String ObjReqRateKey ="";
		String ObjReqRateValue ="";
		
		String ObjProcessedKey ="";
		String ObjProcessedValue ="";
		
		for(Enumeration e1 = ObjectNames.keys(); e1.hasMoreElements();) {
			ArrayList measureList = new ArrayList();
			ObjNameKey = (String) e1.nextElement();
			ObjNameValue=(String)(ObjectNames.get(ObjNameKey));
			if(excludeInfo.contains(ObjNameValue))continue;
      		 
      		// the server id is the part of the object key before the first dot
      		int temp1=ObjNameKey.indexOf(".");
      		ServerNameid = ObjNameKey.substring(0,temp1);
			// If the server id has no entry, the name becomes "null:" followed by the object name.
			ServerNameValue = (String)(ServerNames.get(ServerNameid));
			
			String ipAddr=(String)ObjectIp.get(ObjNameKey);
			
			
			String port= (String)ObjectPort.get(ObjNameKey);
			
			String ActSessionValue=(String)(ObjectActiveSessions.get(ObjNameKey));
			String MaxSessionValue=(String)(ObjectMaxSessions.get(ObjNameKey));
			String UsedSessionValue=(String)(ObjectUsedSessions.get(ObjNameKey));
			String ReqRateValue=(String)(ObjectReqRate.get(ObjNameKey));
			String ReqProcessedValue=(String)(ObjectReqProcessed.get(ObjNameKey));
		    String info = ServerNameValue + ":" +ObjNameValue;
		    String ddvalue= ipAddr + fieldSep + port;
		    
		    // Any missing or non-numeric value throws in the Double constructor; that object is
		    // skipped and the rest of the pass continues.
		    try{
		    measureList.add(new Double(ActSessionValue));
			measureList.add(new Double(MaxSessionValue));
			measureList.add(new Double(UsedSessionValue));
			measureList.add(new Double(ReqRateValue));
			measureList.add(new Double(ReqProcessedValue));
		    }catch(Exception ex)
		    {
			logToErrorFile("Error :","CpsServerStatusTest measure error for "+info, ex.toString());
			continue;
		    }
			
			System.out.println("info======>"+info+" measure======>"+measureList);
			addNewMeasure(info, measureList);
      		
			if(info   != null)  ddHash.put(info,ddvalue);
    	}
	}

    public void freeTest()
    {
       ddHash = new Hashtable();
    }

	/**
	 * Unlike the version in CpsLBVlanSubTest, this keeps every key; a failed walk gives an empty
	 * table, so every lookup on it returns null.
	 */
	public Hashtable getMeasure(String cmdOids) 
	{
		boolean isSuccess = runSnmpCmdForOid (cmdOids);
		Hashtable tableName = new Hashtable();
	  
		String keyVal12 = "";
		String valueVal = "";       
		if(isSuccess) 
		{
			for(int i = 0; i < lhs.length; i++) 
			{
			    keyVal12 = lhs[i];
				tableName.put (keyVal12,rhs[i]);
			}
		} 
		return tableName;
	}

    public static void main(String[] args) 
	{   
   		CpsServerStatusTest test = 
				new CpsServerStatusTest(new String[] {
	  			"-host","192.168.8.50","-port","NULL","-snmpPort","161", "-snmpversion", "v1", "-snmpCommunity", "public"});    
   		test.computeMeasures(new Hashtable());
    }  
}
