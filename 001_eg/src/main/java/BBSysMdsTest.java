import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/****************************************************************************
 * <p>Title: BBSysMDSTest</p>
 * <p><pre>
 * Oids used for this test
 * 1. serverInstance:			1.3.6.1.4.1.3530.5.25.1.1
 * ######## MDS Parameters #########
 * 1. mdsDeviceConnections:		1.3.6.1.4.1.3530.5.25.1.60
 * 2. mdsPushConnections:		1.3.6.1.4.1.3530.5.25.1.61
 * 3. mdsAvgPacketSizeFromDevice:1.3.6.1.4.1.3530.5.25.1.64
 * 4. mdsAvgPacketSizeToDevice: 	1.3.6.1.4.1.3530.5.25.1.67
 * 5. mdsRefusedPackets: 		1.3.6.1.4.1.3530.5.25.1.68
 * 6. mdsInvalidPackets: 		1.3.6.1.4.1.3530.5.25.1.69
 * 7. mdsConnectionSuccess: 		1.3.6.1.4.1.3530.5.25.1.70
 * 8. mdsConnectionFailure: 		1.3.6.1.4.1.3530.5.25.1.71
 * 9. mdsConnectionTruncated: 	1.3.6.1.4.1.3530.5.25.1.72
 * 
 * Flow of the test: 
 * Oid:1.3.6.1.4.1.3530.5.25.1 is snmpwalked once. 
 * The column prefix of each returned index (1,60,61,64,67,68,69,70,71,72) selects the parameter,
 * the rest of the index is the serverInstanceId.
 * The server name, fetched by the serverInstance value, is used as the measure name.</pre></p>
 ****************************************************************************/

public class BBSysMdsTest extends EgSnmpGenericTest
{
	private static final String ServerHeathEntryOID="."+"1.3.6.1.4.1.3530.5.25.1";
	private static final String ServerNameOID="."+"1.3.6.1.4.1.3530.5.20.1.2";
	/**
	 * These are column prefixes of the walked index, not full OIDs; the trailing dot keeps 1. from
	 * matching 10. or 60., and ServerInstanceOID must be tested first.
	 */
	private static final String ServerInstanceOID="1.";
	private static final String MdsDeviceConnectionsOID="60.";
	private static final String MdsPushConnectionsOID="61.";
	private static final String MdsAvgPacketSizeFromDeviceOID="64.";
	private static final String MdsAvgPacketSizeToDeviceOID="67.";
	private static final String MdsRefusedPacketsOID="68.";
	private static final String MdsInvalidPacketsOID="69.";
	private static final String MdsConnectionSuccessOID="70.";
	private static final String MdsConnectionFailureOID="71.";
	private static final String MdsConnectionTruncatedOID="72.";
	
	/**
	 * Baselines for the five counter columns; the other four parameters are gauges and are
	 * reported as read.
	 */
	private HashMap mdsRefusedPacketsMap=new HashMap();
	private HashMap mdsInvalidPacketsMap=new HashMap();
	private HashMap mdsConnectionSuccessMap=new HashMap();
	private HashMap mdsConnectionFailureMap=new HashMap();
	private HashMap mdsConnectionTruncatedMap=new HashMap();	

	private static final int MEASURES_COUNT=9;
	/**
	 * Declared but not applied to any value here.
	 */
	private static final double BYTE_TO_MB=1024*1024;
	


	/**
	 * Constructor 
	 * @param argStrs String[]
	 */
    public BBSysMdsTest( String[] argStrs)
    {
		super(argStrs);
		//this test provides MEASURES_COUNT measures
		setMeasureCount(MEASURES_COUNT);
		isDynamicInfoTest=true;
        }

	private void clearHashMaps(){
		mdsRefusedPacketsMap.clear();
		mdsInvalidPacketsMap.clear();
		mdsConnectionSuccessMap.clear();
		mdsConnectionFailureMap.clear();
		mdsConnectionTruncatedMap.clear();	
	}

	/**
	 * Runs the test and computes the measures.
	 * @param params Hashtable
	 */
	public void computeMeasures( Hashtable params)
         {

		
		// Walked before the main table, since the main walk overwrites lhs and rhs.
		HashMap srvNameHm = getStringMap(ServerNameOID);
		HashMap uniqueInstanceHm = new HashMap();
		HashMap mdsDeviceConnections = new HashMap();
		HashMap mdsPushConnections = new HashMap();
		HashMap mdsAvgPacketSizeFromDevice = new HashMap();
		HashMap mdsAvgPacketSizeToDevice = new HashMap();
		HashMap mdsRefusedPackets = new HashMap();
		HashMap mdsInvalidPackets = new HashMap();
		HashMap mdsConnectionSuccess = new HashMap();
		HashMap mdsConnectionFailure = new HashMap();
		HashMap mdsConnectionTruncated = new HashMap();

		//fetch OID ServerHeathEntryOID
		if(runSnmpCmdForOid(ServerHeathEntryOID))
		{
			if(lhs==null){
				clearHashMaps();
				return;
			}
			for (int i=0;i <lhs.length;i++)
			{
				String instance="";
				
				//store first part of index returned in key (ServerHeathEntryOID)
				String lhByInstance=lhs[i];
				
				// Everything after the first dot is the server instance id, for example "60.3"
				// gives column 60 and instance "3".
				int index=lhByInstance.indexOf(".");
				if(index>=0)
				{
					instance=lhByInstance.substring(index+1);
					if(instance==null || instance.trim().length()==0)
						continue;
				}
				else
					continue;

				if(lhs[i].startsWith(ServerInstanceOID)==true)
				{
					String serverName=rhs[i];
					if(serverName==null || serverName.trim().length()==0)
						continue;
					uniqueInstanceHm.put(instance,serverName);
				}	
				else if(lhs[i].startsWith(MdsDeviceConnectionsOID)==true)
				{
					double value = parseRHSValue(i);
					mdsDeviceConnections.put(instance, new Double(value));
				}	
				else if(lhs[i].startsWith(MdsPushConnectionsOID)==true)
				{
					double value = parseRHSValue(i);
					mdsPushConnections.put(instance, new Double(value));
				}	
				else if(lhs[i].startsWith(MdsAvgPacketSizeFromDeviceOID)==true)
				{
					double value = parseRHSValue(i);
					mdsAvgPacketSizeFromDevice.put(instance, new Double(value));
				}	
				else if(lhs[i].startsWith(MdsAvgPacketSizeToDeviceOID)==true)
				{
					double value = parseRHSValue(i);
					mdsAvgPacketSizeToDevice.put(instance, new Double(value));
				}	
				else if(lhs[i].startsWith(MdsRefusedPacketsOID)==true)
				{
					double value = parseRHSValue(i);
					mdsRefusedPackets.put(instance, new Double(value));
				}	
				else if(lhs[i].startsWith(MdsInvalidPacketsOID)==true)
				{
					double value = parseRHSValue(i);
					mdsInvalidPackets.put(instance, new Double(value));
				}	
				else if(lhs[i].startsWith(MdsConnectionSuccessOID)==true)
				{
					double value = parseRHSValue(i);
					mdsConnectionSuccess.put(instance, new Double(value));
				}	
				else if(lhs[i].startsWith(MdsConnectionFailureOID)==true)
				{
					double value = parseRHSValue(i);
					mdsConnectionFailure.put(instance, new Double(value));
				}	
				else if(lhs[i].startsWith(MdsConnectionTruncatedOID)==true)
				{
					double value = parseRHSValue(i);
					mdsConnectionTruncated.put(instance, new Double(value));
				}	
			}//end of for

			//Store previous values and get rate
			HashMap mdsRefusedPacketsRate = getRateMap(mdsRefusedPacketsMap,mdsRefusedPackets);
			HashMap mdsInvalidPacketsRate = getRateMap(mdsInvalidPacketsMap,mdsInvalidPackets);
			HashMap mdsConnectionSuccessRate = getRateMap(mdsConnectionSuccessMap,mdsConnectionSuccess);
			HashMap mdsConnectionFailureRate = getRateMap(mdsConnectionFailureMap,mdsConnectionFailure);
			HashMap mdsConnectionTruncatedRate = getRateMap(mdsConnectionTruncatedMap,mdsConnectionTruncated);						

			
			
			Set keys=uniqueInstanceHm.keySet();

			//no keys found, no measures are reported
			if(keys==null){
				clearHashMaps();
				return;
			}

			//populate values according to keys for each test
			Iterator iter = keys.iterator();
			while ( iter.hasNext())						
			{	
				String key=(String)iter.next();
				// The server instance value is the key into the name table; a missing entry gives
				// a null measure name.
				String serverName=(String)srvNameHm.get((String)uniqueInstanceHm.get(key));


				//set Data
				ArrayList arrayList=new ArrayList(MEASURES_COUNT);

				//mdsDeviceConnections					
				arrayList.add(getMapValue(mdsDeviceConnections,key));
					
				//mdsPushConnections					
				arrayList.add(getMapValue(mdsPushConnections,key));
					
				//mdsAvgPacketSizeFromDevice					
				arrayList.add(getMapValue(mdsAvgPacketSizeFromDevice,key));
					
				//mdsAvgPacketSizeToDevice					
				arrayList.add(getMapValue(mdsAvgPacketSizeToDevice,key));
					
				//mdsRefusedPackets					
				arrayList.add(getMapValue(mdsRefusedPacketsRate,key));
					
				//mdsInvalidPackets					
				arrayList.add(getMapValue(mdsInvalidPacketsRate,key));
					
				//mdsConnectionSuccess					
				arrayList.add(getMapValue(mdsConnectionSuccessRate,key));
					
				//mdsConnectionFailure					
				arrayList.add(getMapValue(mdsConnectionFailureRate,key));
					
				//mdsConnectionTruncated					
				arrayList.add(getMapValue(mdsConnectionTruncatedRate,key));
					
				addNewMeasure(serverName,arrayList);
			}
				
		}//end of snmpwalk check for if
		else{
			//SnmpWalk failed. Log error and clear the previous values.
			logToErrorFile("ERROR", entity, "Snmpwalk failed for "+targetHost);
			clearHashMaps();
		}
		
	}//end of method
		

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


	//populate the double type map with instance and the change since the previous value

	private HashMap getRateMap(HashMap prevHm,HashMap currentHm)
	{
		HashMap hm=new HashMap();
		HashMap currHm=new HashMap();

		//Process for all current values 
		Set set=currentHm.keySet();
		
		if(set==null){
			return hm;
		}

		Iterator iter = set.iterator();
		while ( iter.hasNext()) 
		{
			String key=(String)iter.next();
				
			// Values here were stored as Double by computeMeasures, so unboxing cannot meet null.
			double val=(Double)currentHm.get(key);					
				
			//prepare current rate 
			Double d=(Double)prevHm.get(key);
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
			hm.put(key,new Double(rate));
			
			//populate current value in (previous)hash map
			currHm.put(key, new Double(val));

		}
		
		
		//replace the previous values with the current ones
		 replaceHash(prevHm,currHm);
		
		
		   return hm;
}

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
