/*
 * Polls four SNMP table columns through getMeasure, each returned as a table from row key to raw
 * value. It joins them on the keys of the name column and adds three measures per cache, named by
 * its name value. Missing cells become -5, and an empty name column is logged on the first
 * occurrence only, via isFirst.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class gets the RSA cache measures with snmp
 */
class RSACacheTest extends EgSnmpGenericTest
{
	
	boolean isFirst = true;
	public RSACacheTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	/**
	 * Reads the cache tables and adds one set of measures per cache
	 */
	public void computeMeasures(Hashtable ht)
	{
		try
		{
			Hashtable mapNames = getMeasure(".1.3.6.1.4.1.2197.20.7.1.1");
			Hashtable mapPercent = getMeasure(".1.3.6.1.4.1.2197.20.7.1.3");
			Hashtable mapHitRatio = getMeasure(".1.3.6.1.4.1.2197.20.7.1.4");
			Hashtable mapTimes = getMeasure(".1.3.6.1.4.1.2197.20.7.1.5");

			String mapTmp = null;

			if(mapNames == null || mapNames.size() == 0)
			{	
				if(isFirst){
					logToErrorFile("Error :", "RSACacheTest error occured in getMeasure for targetHost:", targetHost);
					isFirst = false;
				}return;}
			if(mapNames != null && mapNames.size() > 0)
			{
				for(Enumeration e = mapNames.keys(); e.hasMoreElements();)
				{
					String key = (String)e.nextElement();
					String cacheName = (String)mapNames.get(key);
					// getMeasure never returns null, so these lookups yield null only for missing
					// rows.
					mapTmp = (String)mapPercent.get(key);
					String percentHit =  mapTmp;
					mapTmp = (String)mapHitRatio.get(key);
					String hitPerSec =  mapTmp;
					mapTmp = (String)mapTimes.get(key);
					String numTimes =  mapTmp;
					
					if(numTimes == null || numTimes.length() == 0){
						numTimes= "-5";
					}	
					
					if(percentHit == null || percentHit.length() == 0){
						percentHit= "-5";
					}
					if(hitPerSec == null || hitPerSec.length() == 0){
						hitPerSec= "-5";
					}
					else if(hitPerSec.indexOf("Gauge:") != -1) {
						// Only the hit-per-second column has its "Gauge:" prefix stripped; the
						// other two are parsed as read.
						hitPerSec = hitPerSec.substring(hitPerSec.indexOf(":") + 1);
					}

					ArrayList measList = new ArrayList();
					// A non-numeric cell throws, ending the loop and skipping the remaining caches
					// for this run.
					measList.add(new Double(percentHit));
					measList.add(new Double(hitPerSec));
					measList.add(new Double(numTimes));
					System.out.println("[RSACacheTest] Info : "+cacheName+" measureList: "+ measList);
					addNewMeasure(cacheName, measList);					
				}

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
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
				// Entries whose lhs starts with "." are left out, and the rest are keyed by lhs as
				// returned. A failed command yields an empty table.
				if(!lhs[i].startsWith("."))
				{
					ht.put(lhs[i],rhs[i]);
				}	
			}
		 }
		}
		catch(Exception e)
		{	
			logToErrorFile("Error :", "RSACacheTest error occured in getMeasures", e.toString());
			e.printStackTrace();
		}
		return ht;
	}

}
