/*
 * Counts sensors by status from one SNMP walk: "1", "2" and "3" are counted as Available,
 * UnAvailable and NonOperational, and other statuses are ignored. For each counted sensor, its
 * index and a type name mapped from a second walk are appended as a pair to the list for its
 * state. The lists are stored in sensorStatusDD for FcSensorStateTest_DD. A measure is reported
 * only for a state that has at least one sensor.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FcSensorStateTest extends EgSnmpGenericTest
{
  private static String entSensorTypeOid = ".1.3.6.1.4.1.9.9.91.1.1.1.1.1";
  private static String entSensorStatusOid = ".1.3.6.1.4.1.9.9.91.1.1.1.1.5";

  /**
   * Each list is a flat run of pairs [index, type name, index, type name, ...];
   * FcSensorStateTest_DD reads it two entries at a time.
   */
  ArrayList Available_infoDD = new ArrayList();
  ArrayList Unavailable_infoDD = new ArrayList();
  ArrayList NonOperational_infoDD = new ArrayList();
  /**
   * State name to its pair list; null until freeTest or computeMeasures runs.
   */
  public Hashtable sensorStatusDD ;
  
	public FcSensorStateTest(String [] args)
	{
		super(args);
		setMeasureCount(1);
    this.isDynamicInfoTest = true;
	}
  public void freeTest() 
  {
    Available_infoDD = new ArrayList();
    Unavailable_infoDD = new ArrayList();
    NonOperational_infoDD = new ArrayList();
    sensorStatusDD = new Hashtable();
  }
	
	public void computeMeasures(Hashtable params)
	{
		Hashtable keys = new Hashtable();
		Hashtable info = new Hashtable();
		Hashtable count_info = new Hashtable();
		sensorStatusDD   = new Hashtable();
		int statusAvail = 0;
    int statusUnAvail =0;
    int statusNonOpl =0;
    
    boolean result = runSnmpCmdForOid(FcSensorStateTest.entSensorStatusOid);
    
		System.out.println("Result "+ result);
    // On a failed or empty walk, sensorStatusDD stays the empty table set above, so detail lookups
    // find nothing.
    if(!result)
			return;
		if((lhs == null) || (lhs.length == 0))
			return;
		try
		{  
			// Copied before getFromSnmp runs a walk that refills lhs and rhs.
			for (int i = 0; i < lhs.length; i++)
				info.put(lhs[i], rhs[i]);
		
			Hashtable senType =  getFromSnmp(FcSensorStateTest.entSensorTypeOid);
		
			Enumeration em = info.keys();

			while(em.hasMoreElements())
			{
				String idx = (String)em.nextElement();
				String senStatus =(String) info.get(idx);
				// A sensor without a type row, or with a non-numeric type, is treated as an
				// unmapped type number.
				int  senTypeIndex = 0;
				try
				{
					senTypeIndex = Integer.parseInt((String)senType.get(idx));
				}
				catch(NumberFormatException nfe)
				{
				}
        if(senStatus.equals("1") || 
           senStatus.equals("2") || 
           senStatus.equals("3") )
        {
  				String senTypeStr = "";
          // Type numbers outside 1 to 14, including the 0 fallback, leave the type name empty.
          switch(senTypeIndex)
					{
						case 1:
							senTypeStr = "Other";
							break;
						case 2:
							senTypeStr = "Unknown";
							break;
						case 3:
							senTypeStr = "VoltsAC";
							break;
						case 4:
							senTypeStr = "VoltsDC";
							break;
						case 5:
							senTypeStr = "Ampere";
							break;
						case 6:
							senTypeStr = "Watts";
							break;
						case 7:
							senTypeStr = "Hertz";
							break;
						case 8:
							senTypeStr = "Celcius";
							break;
						case 9:
							senTypeStr = "PercentRH";
							break;
						case 10:
							senTypeStr = "RPM";
							break;
						case 11:
							senTypeStr = "CMM";
							break;
						case 12:
							senTypeStr = "TruthValue";
							break;
						case 13:
							senTypeStr = "SpecialENum";
							break;
						case 14:
							senTypeStr = "DBM";
							break;
						default:
							break;
					}
					if(senStatus.equals("1"))
          {
            statusAvail++;
            Available_infoDD.add(idx);
            Available_infoDD.add(senTypeStr);
						// The running count overwrites the previous entry, so the final value is
						// the total; three sensors with status "1" leave Available at 3.0.
						count_info.put("Available", new Double(statusAvail));
          }
          else if(senStatus.equals("2")){
                 statusUnAvail++;
								 Unavailable_infoDD.add(idx);
								 Unavailable_infoDD.add(senTypeStr);
								 count_info.put("UnAvailable", new Double(statusUnAvail));
          }
          else if(senStatus.equals("3"))
          {
              statusNonOpl++;
              NonOperational_infoDD.add(idx);
							NonOperational_infoDD.add(senTypeStr);
							count_info.put("NonOperational", new Double(statusNonOpl));
          }
				}
			}
		// All three lists are stored even when empty, so the detail table always has every state
		// key after a successful walk.
		sensorStatusDD.put("Available",Available_infoDD);
    sensorStatusDD.put("UnAvailable",Unavailable_infoDD);
    sensorStatusDD.put("NonOperational",NonOperational_infoDD);
		// Only states with an entry in count_info are reported; if every sensor has status "1",
		// the only measure is "Available".
		Enumeration sub_em = count_info.keys();
		while(sub_em.hasMoreElements())
		{
			String recKey  = (String)sub_em.nextElement();
			Double recVal = (Double) count_info.get(recKey);
			ArrayList mVal = new ArrayList();
			mVal.add(recVal);
			System.out.println("info  : "+recKey+""+" ArrayList "+""+mVal);
			addNewMeasure(recKey, mVal);
		}
		}
		catch(Exception e)
		{			
			System.out.println("The ERROR :::::::::::::"+e);
		}
	}
	/**
	 * Returns index to trimmed value for one walk, or an empty table when the walk fails or
	 * returns no rows.
	 */
	private Hashtable getFromSnmp(String oid)
	{
		Hashtable tempHashtable = new Hashtable();
		if(!runSnmpCmdForOid(oid))
			return tempHashtable;
		if((lhs == null) || (lhs.length == 0))
			return tempHashtable;
		
		for(int i=0;i < lhs.length;i++)
		{
			try 
			{
				String tmp = rhs[i].trim();
				tempHashtable.put(lhs[i],tmp);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return tempHashtable;
	}
	public static void main(String args[])
	{
		FcSensorStateTest ssot = new FcSensorStateTest(args);
		Hashtable measures = new Hashtable();
		ssot.computeMeasures(measures);
	}
}
