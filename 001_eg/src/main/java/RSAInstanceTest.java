/*
 * Reads the instance name and instance state SNMP columns through getMeasure, joins them on row
 * key, and adds one state measure per instance, named by its name value. An empty name column is
 * logged once, on the first occurrence, through isFirst.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class gets the RSA instance state with snmp
 */
class RSAInstanceTest extends EgSnmpGenericTest
{
	
	boolean isFirst = true;
	public RSAInstanceTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	/**
	 * Maps each instance state to a value (HEALTHY 100, OUT_OF_SYNC 99, else 0) and adds it as a measure
	 */
	public void computeMeasures(Hashtable ht)
	{
		try
		{
			Hashtable inst = getMeasure(".1.3.6.1.4.1.2197.20.21.1.2");
			Hashtable state = getMeasure(".1.3.6.1.4.1.2197.20.21.1.5");

			String mapTmp = null;

			if(inst == null || inst.size() == 0){
				if(isFirst){
					logToErrorFile("Error :", "RSAInstanceTest error occured in getMeasure for targetHost:", targetHost);
					isFirst = false;
				}
				return;
			}	
			if(inst != null && inst.size() > 0)
			{
				for(Enumeration e = inst.keys(); e.hasMoreElements();)
				{
					String key = (String)e.nextElement();
					String instName = (String)inst.get(key);
					mapTmp = (String)state.get(key);
					String instState =  mapTmp;
					// The "-5" placeholder matches neither known state, so an instance with no
					// state cell is reported as 0.
					if(instState == null || instState.length() == 0){
					instState = "-5";
					}
					if(instState != null){
						// Compared after trimming and ignoring case, with or without surrounding
						// double quotes, so a quoted "healthy" maps to 100.
						if(instState.trim().equalsIgnoreCase("HEALTHY") || instState.trim().equalsIgnoreCase("\"HEALTHY\"") ){	
							instState = "100";
						}
						else if(instState.trim().equalsIgnoreCase("OUT_OF_SYNC") || instState.trim().equalsIgnoreCase("\"OUT_OF_SYNC\"") ){	
							instState = "99";
						}
						else
							instState = "0";
					}

					ArrayList measList = new ArrayList();
					measList.add(new Double(instState));
					System.out.println("[RSAInstanceTest] info :"+ instName +" measureList:"+measList);
					addNewMeasure(instName, measList);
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
				// Keys are the lhs strings as returned, minus any starting with "."; a failed
				// command gives an empty table, which the caller treats as no data.
				if(!lhs[i].startsWith("."))
				{
					ht.put(lhs[i],rhs[i]);
				}	
			}
		       }
		}
		catch(Exception e)
		{	
			logToErrorFile("Error :", "RSAInstanceTest error occured in getMeasure", e.toString());
			e.printStackTrace();
		}
		return ht;
	}
}
