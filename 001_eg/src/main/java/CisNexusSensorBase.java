/*
 * Shares one SNMP sensor poll among the sensor tests that run for the same reportingName.
 * collectMetrics holds a lock common to all instances and checks the last poll time stored per
 * reportingName. Once enough of the measure period has passed, it calls setMeasures, which walks
 * the sensor tables, sorts each sensor by its type code into four tables and stores them in
 * totalHash. Subclasses then read their own slot of that list.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class CisNexusSensorBase extends EgSnmpGenericTest
{

	/**
	 * Static and keyed by reportingName, so the last poll time is shared by every test for one
	 * reportingName, while lastTime is only this instance's copy.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	private static String sync = new String("ciscoNexus");
	private long lastTime = 0;
	/**
	 * Holds, per reportingName, the list of voltage, power, temperature and fan tables in that
	 * order, and subclasses index it by position.
	 */
	protected static Hashtable totalHash = new Hashtable();

	public CisNexusSensorBase (String [] args)
	{
		super (args);
		snmpPortNo = getValueForParam ("snmpPort");
		snmpVersion = getValueForParam ("snmpVersion");
		community = getValueForParam ("snmpCommunity");

		isNewDynamicInfoTest = true;
		// Puts this instance's lastTime of 0 for reportingName, so the entry exists before
		// getLastExectionTime casts and unboxes it.
		setLastExectionTime();
	}

	public void collectMetrics()
  {
			synchronized(sync)
			{
				getLastExectionTime();
				long currentTime = System.currentTimeMillis();
				// A poll runs once 90 percent of measurePeriod has passed, compared against
				// System.currentTimeMillis; for example, a measurePeriod of 300000 gives a gap of
				// 270000.
				long lasTimeGap = (long)(0.9*measurePeriod);
				boolean needToSetValues = false;
				if( (currentTime - lastTime) >= lasTimeGap)
				{
					needToSetValues =  true;
					lastTime = currentTime;
					setLastExectionTime();
				}

				if(needToSetValues)
				{
					System.err.println("Calling every five min for each reportingName:"+reportingName+" Current TIme ::"+new Date().toString());
					setMeasures();
					lastTime = System.currentTimeMillis();
					setLastExectionTime();
				}
			}
  }


	private void setMeasures()
	{
		try
		{
			ArrayList totalList = new ArrayList();
	  		String sensorTypeOid = ".1.3.6.1.4.1.9.9.91.1.1.1.1.1";
	  		String sensorValueOid = ".1.3.6.1.4.1.9.9.91.1.1.1.1.5";
	  		String sensorStatusOid = ".1.3.6.1.4.1.9.9.91.1.1.1.1.4";

			Hashtable voltageHash = new Hashtable();

			Hashtable tempHash = new Hashtable();

			Hashtable fanHash = new Hashtable();

			Hashtable pwSenHash = new Hashtable();

	  	String entityPhysicalClassOid = ".1.3.6.1.2.1.47.1.1.1.1.7";

			Hashtable entityPhysicalClass = getMeasure(entityPhysicalClassOid);

			Hashtable sensorTypeHash   = getMeasure(sensorTypeOid);
			Hashtable sensorValueHash  = getMeasure(sensorValueOid);
			Hashtable sensorStatusHash = getMeasure(sensorStatusOid);

			if(sensorTypeHash != null && sensorTypeHash.size() > 0)
			{
			 Enumeration enm = sensorTypeHash.keys();

			 while(enm.hasMoreElements())
			 {
			 	 String value = (String)enm.nextElement();
			 	 if(value == null)
					  continue;

					 // Sensors with no entry for their index in the first table are skipped, since
					 // that value becomes the key they are stored under.
					 String description = (String)entityPhysicalClass.get(value);
				 	 if(description == null)
				 			continue;

			 	 String type = (String)sensorTypeHash.get(value);
				 	 if(type == null || type.trim().length()==0)
				 		 continue;

			 	 String sensorValue = (String)sensorValueHash.get(value);
				 	 String sensorStatus = (String)sensorStatusHash.get(value);

			 	 if(sensorValue == null || sensorValue.trim().length()==0)
				 		sensorValue = "-5";
			 	 if(sensorStatus == null || sensorStatus.trim().length()==0)
				 		sensorStatus = "-5";

					// Two sensors with the same description land on one key, and the later one in
					// enumeration order replaces the earlier.
					ArrayList list = new ArrayList();
					// A sensor value or status that is not numeric is stored as -5, like a missing
					// one, so the rest of the poll still completes.
					list.add(new Double(getDoubleValue(sensorValue)));
					list.add(new Double(getDoubleValue(sensorStatus)));

					// group sensors by type code: 3/4 voltage, 6 power, 8 temperature, 10 fan
					if(type.trim().equalsIgnoreCase("3")  || type.trim().equalsIgnoreCase("4"))
						 voltageHash.put(description,list);
					else if(type.trim().equalsIgnoreCase("6"))
					   pwSenHash.put(description,list);
				  else if(type.trim().equalsIgnoreCase("8"))
					  tempHash.put(description,list);
				  else if(type.trim().equalsIgnoreCase("10"))
					 fanHash.put(description,list);

 		   }
			}

	 // The add order fixes the slots read by the subclasses: voltage 0, power 1, temperature 2,
	 // fan 3.
	 totalList.add(voltageHash);
	 totalList.add(pwSenHash);
	 totalList.add(tempHash);
	 totalList.add(fanHash);

	 if(totalList != null && totalList.size() > 0)
	   totalHash.put(reportingName,totalList);
	 System.out.println("CisNexusSensorBase targetHost :"+targetHost+" reportingName: "+reportingName+" Current TIme ::"+new Date().toString()+"totalHash: "+totalHash);
	 }
	 catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	}

 private void setLastExectionTime()
 {
  lastTimeHash.put(reportingName,new Long(lastTime));
 }
 private void getLastExectionTime()
 {
  // Throws if no entry exists for reportingName; the constructor's call to setLastExectionTime
  // creates one.
  lastTime = ((Long) lastTimeHash.get(reportingName)).longValue();
 }

	public Hashtable getMeasure(String oid)
	{
		boolean isSnmpCmdSuccess = runSnmpCmdForOid(oid);
		Hashtable storageIndexHash = new Hashtable();
		String key = "";
		String measure = "";
	 try
	 {
		if(isSnmpCmdSuccess)
		{
			// rhs[i] belongs to lhs[i], and rows whose left side starts with a dot are skipped. A
			// failed command gives an empty table rather than null.
			for(int i=0;i<lhs.length; i++)
			{
				if (!lhs[i].startsWith("."))
					storageIndexHash.put(lhs[i],rhs[i]);
			}
		}
	}
	 catch(Exception e)
	 {
		 logToErrorFile("Error :","CisNexusSensorBase error occured in getMeasure",e.toString());
	 	 e.printStackTrace();
	 }

		return storageIndexHash;
	}

	private double getDoubleValue(String str)
	{
	  double value = -5.0;
		try
		{
			value  = Double.parseDouble(str);
	 } catch(Exception e)
	  {
			 System.out.println("Exception in getDoubleValueMethod:"+e);
			 e.printStackTrace();
			}
			return value;
  }

}
