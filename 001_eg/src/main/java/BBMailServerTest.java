import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/****************************************************************************
 * <p>Title: BBMailServerTest.java</p>
 * <p>Description: BBMailServerTest
 * Oids used for this test
 * 1-mailServerInstance:.1.3.6.1.4.1.3530.5.26.1.1
 * 2-mailServerId:.1.3.6.1.4.1.3530.5.26.1.2
 * 3-mailServerName:.1.3.6.1.4.1.3530.5.26.1.3
 * 4-deviceName:.1.3.6.1.4.1.3530.5.20.1.2
 * 5-mailServerTotalUsers:.1.3.6.1.4.1.3530.5.26.1.10
 * 6-mailServerAvgResponceTime10min:.1.3.6.1.4.1.3530.5.26.1.11
 * 7-mailServerFailedConn10min:.1.3.6.1.4.1.3530.5.26.1.12
 *  
 * Flow of the test: 
 * First oid:.1.3.6.1.4.1.3530.5.26.1.1 is snmpwalked to get the list of indexes. 
 * (Joining indexes consisting of Server ID, Mail 	Server ID).
 * With this list , all OIDs corresponding to columns: 3-mailServerName, 4-deviceName, 5-mailServerTotalUsers, 
 * 6-mailServerAvgResponceTime10min and 7-mailServerFailedConn10min values are fetched by SNMPWALK.
 * 4-deviceName::: and 3-mailServerName::: are used as it is with ':' between them while displaying the result. 
 * </p>
 * 
 ****************************************************************************/

public class BBMailServerTest extends EgSnmpGenericTest
{
	/**
	 * Walking this column yields one row per mail server; its value is the index used to look up
	 * the server name, so it joins the two tables.
	 */
	private static final String MailServerInstanceOID="."+"1.3.6.1.4.1.3530.5.26.1.1";
	private static final String MailServerIdOID="."+"1.3.6.1.4.1.3530.5.26.1.2";
	private static final String MailServerNameOID="."+"1.3.6.1.4.1.3530.5.26.1.3";	
	/**
	 * The walked keys are compared against the instance value taken from the mail server table.
	 */
	private static final String ServerNameOID="."+"1.3.6.1.4.1.3530.5.20.1.2";
	private static final String MailServerTotalusersOID="."+"1.3.6.1.4.1.3530.5.26.1.10";
	private static final String MailServerAvgResponceTime10minOID="."+"1.3.6.1.4.1.3530.5.26.1.11";
	private static final String MailServerFailedConn10minOID="."+"1.3.6.1.4.1.3530.5.26.1.12";
    /**
     * Holds last cycle's total users per index so getRateMap can report a change; it must be
     * cleared on every early return so a stale baseline never yields a false delta.
     */
    private HashMap mailServerTotalusersMap=new HashMap();

	/**
	 * Constructor 
	 * @param testParameters String[]
	 */
	public BBMailServerTest(String[] testParameters)
        {
		super(testParameters);
		//this test provides 3 measures
		setMeasureCount(3);
                // Marks the test as reporting a variable set of instances, one measure per mail
                // server.
                isDynamicInfoTest=true;
        }

	/**
	 * This executes the snmpwalk commands on the oids of the mail server table
	 * and populates the measures accordingly
	 * @param params Hashtable
	 */
	public void computeMeasures(Hashtable params)
        {
		String measureName;
		String instance;
		Object obj;
		StringBuffer sb;

		HashMap uniqueIndexHm = new HashMap();
		HashMap serverNameHm;
		HashMap mailServerIdHm;
		HashMap mailServerNameHm;
		HashMap mailServerTotalUsersHm;
		HashMap mailServerAvgResponceTime10minHm;
		HashMap mailServerFailedConn10minHm;

			//fetch OID MailServerInstanceOID of MailServerTable
			if(runSnmpCmdForOid(MailServerInstanceOID))
			{
				// An empty walk leaves lhs null; the stored baseline is dropped so the next
				// successful poll reports -5 rather than a delta across a gap.
				if(lhs==null)
                                {
                					mailServerTotalusersMap.clear();	
                                        return;
                                }
				
				for (int i=0;i <lhs.length;i++)
				{
					//store first part of index returned in key (MailServerInstanceOID)
					String lhByInstance=lhs[i];
					if(lhByInstance==null || lhByInstance.trim().length()==0)
						continue;
										
					// The value of the instance column is the server index used against
					// serverNameHm, while the walked key indexes all other columns.
					String lhByIndex=rhs[i];
					if(lhByIndex==null || lhByIndex.trim().length()==0)
						continue;
					uniqueIndexHm.put(lhByInstance,lhByIndex);
						
				}
	
				//no instances found, no measures are reported
				if(uniqueIndexHm.size()==0)
                                {
                				mailServerTotalusersMap.clear();	
                                        return;
                                }
			}
			else
			{
				logToErrorFile("ERROR", entity, "Snmpwalk failed for "+targetHost);
				mailServerTotalusersMap.clear();
				return;
			}
		
			//now according to the keys, prepare values for all rest of the oids
			serverNameHm= getStringMap(ServerNameOID);
			mailServerIdHm= getStringMap(MailServerIdOID);
			mailServerNameHm= getStringMap(MailServerNameOID);
			// Must run once per poll: it both computes the delta and overwrites the stored
			// baseline, so calling it twice would report zero.
			mailServerTotalUsersHm= getRateMap(MailServerTotalusersOID,mailServerTotalusersMap);
			mailServerAvgResponceTime10minHm= getResultMap(MailServerAvgResponceTime10minOID);
			mailServerFailedConn10minHm= getResultMap(MailServerFailedConn10minOID);

			// A key set from a HashMap is never null, so this check only guards against a change
			// of map type.
			Set keys=uniqueIndexHm.keySet();
		
			//no keys found, no measures are reported
			if(keys==null)
			{
				mailServerTotalusersMap.clear();	
				return;
			}
		

			//populate values according to keys for each test
			Iterator iter = keys.iterator();
				while ( iter.hasNext()) 
		        {
			       
					String key=(String)iter.next();
					instance=(String)uniqueIndexHm.get(key);
					if(instance==null || instance.length()==0)
					{
							continue;
					}

					
					//srvName
					obj=serverNameHm.get(instance);
					if(obj==null)
						continue;
					String srvName=(String)obj;
					if(srvName.length()==0)
						continue;

					//set measure Name;
					
					obj=mailServerIdHm.get(key);
					if(obj==null)
						continue;
					String mailServerId=(String)obj;
					if(mailServerId.length()==0)
						continue;
					
					// The mail server name is in the same row as the id, under the walked key.
					obj=mailServerNameHm.get(key);
					if(obj==null)
						continue;
					String mailServerName=(String)obj;
					if(mailServerName.length()==0)
						continue;
		
					// Measure name is device and mail server joined by a colon, for example
					// "srv1:mail1".
					sb=new StringBuffer();
					sb.append(srvName); 
					sb.append(":");
					sb.append(mailServerName);
					
					measureName=sb.toString();
					
					//set Data
					ArrayList arrayList=new ArrayList();
					
					//mailServerTotalUsers					
					obj=getMapValue(mailServerTotalUsersHm,key);
					// getMapValue never returns null, so a missing value reaches the list as -5
					// rather than skipping the row.
					if(obj==null)
						continue;			
					arrayList.add((Double) obj);
					
					//mailServerAvgResponceTime10min
					obj=getMapValue(mailServerAvgResponceTime10minHm,key);
					if(obj==null)
						continue;	
					
					double val=((Double)obj).doubleValue();
					// Converts a positive reading from milliseconds to seconds, for example 2500
					// to 2.5; -5 and zero pass unchanged so the error marker survives.
					if(val >0.0)
						val/=1000;
					arrayList.add(new Double(val)); 
					
					//mailServerFailedConn10min
					obj=getMapValue(mailServerFailedConn10minHm,key);
					if(obj==null)
						continue;			
					arrayList.add((Double) obj);
					
				
				addNewMeasure(measureName,arrayList);
		        }

		
					
	}
		
	/**
	 * Returns -5 when the walk gave no rows or the value is not numeric; -5 is the marker for an
	 * unavailable value throughout.
	 */
	private double parseRHSValue(int i)
		{
		if(lhs==null || lhs.length==0 )
			return -5;

		double value=-5;
		try{
			value=Double.parseDouble(rhs[i]);
		}
		catch(Exception e)
			{}
			return value;
		
		}
	/**
	 * Supplies -5 for any key missing from the map so every measure list keeps its full length.
	 */
	private Double getMapValue(HashMap hm,String key)
		{
			Double dValue;
			Object obj=hm.get(key);
			if(obj==null)
				dValue=new Double(-5);
			else
				dValue=(Double)obj;
			return dValue;
		}
			


		//populate the String type map with instance and value
	private HashMap getStringMap(String oid)
		{
			
			//snmpwalk for instance
			HashMap hm=new HashMap();
			if(runSnmpCmdForOid(oid))
	{
	for (int i=0;i <lhs.length;i++)
	{
		// A null rhs leaves the map empty rather than failing on each row.
		if(rhs!=null){
				String val=rhs[i];
				val=val.trim();
			
			hm.put(lhs[i],val);
			}
		
		
	}

}
else{
logToErrorFile("ERROR", entity, "Snmpwalk failed for "+targetHost+", OID="+oid);
}
return hm;

}
	//populate the double type map with instance and value
		private HashMap getResultMap(String oid)
	{
		HashMap hm=new HashMap();

		//fetch oid values
		double val;

		if(runSnmpCmdForOid(oid))
			for (int i=0;i <lhs.length;i++)
			{
				val=parseRHSValue(i);
				hm.put(lhs[i],new Double(val));
			}
		else
			logToErrorFile("ERROR", entity, "Snmpwalk failed for "+targetHost+", OID="+oid);
	
		return hm;
	}


		//populate the double type map with instance and the change since the previous value

		private HashMap getRateMap(String oid,HashMap prevHm)
	{
		HashMap hm=new HashMap();
		HashMap currHm=new HashMap();

		//fetch oid values
		double val;

		if(runSnmpCmdForOid(oid))
			for (int i=0;i <lhs.length;i++)
			{
				val=parseRHSValue(i);
			
			
				//prepare current rate 
				Double d=(Double)prevHm.get(lhs[i]);
				double prevVal=-5;
				if(d!=null)
					prevVal=d.doubleValue();
			
				double rate=-5;
				if(prevVal>=0 && val >=0)
				{
					rate=val-prevVal;
					if(rate<0)
						rate=-5;
				}
			
				//	populate current rate in result hash map  
				hm.put(lhs[i],new Double(rate));
			
				//populate current value in (previous)hash map
				currHm.put(lhs[i], new Double(val));

		}
		else           
			logToErrorFile("ERROR", entity, "Snmpwalk failed for "+targetHost+", OID="+oid);
	//anyway replace the previous values with the current ones
		 replaceHash(prevHm,currHm);
		
		
		   return hm;
}

     /**
      * Empties prevHm and fills it from currHm in place, so the caller's field keeps its identity.
      */
     public static void replaceHash(HashMap prevHm,HashMap currHm)
	{
			prevHm.clear();
			
			//copy all current values into the previous map
			Set set=currHm.keySet();
			if(set==null)
				return;
			
			Iterator iter = set.iterator();
			while ( iter.hasNext()) 
			{
	
				String key=(String)iter.next();
				Object obj=currHm.get(key);
				prevHm.put(key,obj);
			
			}
		
	}

}
