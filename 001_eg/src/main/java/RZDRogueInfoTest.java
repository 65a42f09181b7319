/*
 * Polls a table of rogue devices over SNMP and reports five numeric measures for each rogue.
 * computeMeasures reads seven columns with getMeasure, and each call gives a map from row index to
 * text. For every index in the name column it builds a descriptor, stores a name-and-MAC diagnosis
 * line in ddHash, and converts the other readings with getValue. ddHash is public and is read
 * afterwards by RZDRogueInfoTest_DD, so computeMeasures must fill it before that reader runs. The
 * separator placed between name and MAC is static and shared by all instances.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class  RZDRogueInfoTest extends EgSnmpGenericTest
{
	
	
/**
 * Maps each descriptor, such as "user1-AP", to a one-element list holding name + fieldSep + MAC.
 * Nothing here clears it, so entries stay across polls and are overwritten when a descriptor
 * repeats.
 */
public Hashtable ddHash = new Hashtable();
/**
 * Starts empty so the constructor can tell it has not been loaded yet; after the first load every
 * instance reuses the agent's separator.
 */
private static String fieldSep = new String("");
/**
 * Object locked only to serialize the first load of fieldSep.
 */
private static String lock = new String("x");

    /**
     * Must equal the number of values added per descriptor in computeMeasures: channel, RSSI,
     * type, status and last seen.
     */
    private static final int RUCKUS_RogueInfo_MEASURE_COUNT = 5;


    public RZDRogueInfoTest(String[] a)

    {
       super(a);
	   snmpPortNo = getValueForParam("snmpPort");
	   snmpVersion = getValueForParam("snmpversion");
	   community = getValueForParam("snmpCommunity");

        setMeasureCount(RUCKUS_RogueInfo_MEASURE_COUNT);

		isNewDynamicInfoTest = true;
        		
	
		// Double-checked load: the outer test skips locking once the separator is set, and the
		// inner test stops a thread that waited on the lock from loading it a second time.
		if(fieldSep.length()==0)
		{
		 synchronized(lock)
		 {
		   if(fieldSep.length()==0)
		   {
			EgTesterInfo agent = new EgTesterInfo("agent");
			fieldSep = agent.getDDSeparator1();
		   }
		 }
		}
    }
	

	/**
	 * Runs a single poll with fixed arguments and an empty parameter table.
	 */
	public static void main(String args[])
	{
		String arguments[] = {"-host","192.168.8.247","-port","NULL","-SnmpPort", "161","-SnmpVersion", "v1", "-snmpCommunity","public"};

	   RZDRogueInfoTest s = new RZDRogueInfoTest(arguments);  
	   Hashtable params=new Hashtable();
	   s.computeMeasures(params);
	}

	
   public void computeMeasures(Hashtable params)

    {
	try
	{
		Hashtable ruckusRogueHashtable = null;

		Hashtable ruckusRogueUserHashtable = null;
		
		Hashtable ruckusRogueWlanHashtable = null;
		
		Hashtable ruckusRogueRSSIHashtable = null;
		
		Hashtable ruckusRogueUsertypeHashtable = null;
		
		Hashtable ruckusRogueruleHashtable = null;
		
		Hashtable ruckusRogueaverageSnrHashtable = null;
															
		ruckusRogueHashtable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.4.1.1.1");//RogueName
		
		ruckusRogueUserHashtable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.4.1.1.2");//Rogue_MAC
		
		ruckusRogueWlanHashtable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.4.1.1.3");//Channel
		
		ruckusRogueRSSIHashtable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.4.1.1.4");//RSSI
		
		ruckusRogueUsertypeHashtable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.4.1.1.6");//Rogue_Type
		
		ruckusRogueruleHashtable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.4.1.1.7");//Rogue_Status
		
		ruckusRogueaverageSnrHashtable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.4.1.1.11");//lastseen
		
		
		
		
		
			// Numbering starts at 1 and rises once per rogue in the order Hashtable enumerates its
			// keys, which is not index order, so the N in "userN" follows enumeration position,
			// not the SNMP index.
			int count=1;
			// Iterate over the rogue indexes found in the name table
			Enumeration enumKey = ruckusRogueHashtable.keys();
			
			while(enumKey.hasMoreElements() )
			{
			
			String rogueIndex =(String)enumKey.nextElement();
			
			// Never null here because the key came from this same table; the other columns may
			// lack the index and yield null, which getValue turns into -5.0.
			String nameIndex = (String)ruckusRogueHashtable.get(rogueIndex);//rogue name
				
                String macIndex =(String)ruckusRogueUserHashtable.get(rogueIndex);//MACAdd	
			
			String channelIndex = (String)ruckusRogueWlanHashtable.get(rogueIndex);//channel
	
			String RSSIIndex = (String)ruckusRogueRSSIHashtable.get(rogueIndex);//rssi
			
			String typeIndex = (String)ruckusRogueUsertypeHashtable.get(rogueIndex);//Rogue_Type
			
			String statusIndex = (String)ruckusRogueruleHashtable.get(rogueIndex);//Status
			
			String lastSeenIndex = (String)ruckusRogueaverageSnrHashtable.get(rogueIndex);//lastseen
			
			
			
                
					   
					   String client = "";
				    	
						// Example: with count 3, the name "Guest" gives "user3-Guest", and a name
						// that getMeasure stored as "-" gives "user3--".
						if(nameIndex.trim().length()!=0)
						{
						client = "user"+count+"-"+nameIndex;
						}
						else
						{
						client = "user"+count;
						}
						count++;
						
						ArrayList ddValues = null;
						client=client.trim();
						
						String ddVal= nameIndex+fieldSep+macIndex;
						
						ddValues=new ArrayList();	
						if(client.length()!=0)
						{	
						ddValues.add(ddVal);	
						ddHash.put(client,ddValues);
						}
						
	
				   
				   
				   
				   
				   
				   // -5.0 marks a value that could not be read; getValue also returns it for null,
				   // blank or non-numeric text, including the "-" placeholder from getMeasure.
				   double rssi1 = -5.0;
					double type1  = -5.0;
					double status1  = -5.0;
					double lastSeen1 = -5.0;
					double channel1 = -5.0;
			
					
						 rssi1 = getValue(RSSIIndex);
					 
						 type1 = getValue(typeIndex);
					 
						 status1 = getValue(statusIndex);
					 
						lastSeen1 = getValue(lastSeenIndex);
						
						// Negative last-seen readings are reported by their magnitude, e.g. -120
						// becomes 120.
						lastSeen1 = Math.abs(lastSeen1);
						
						channel1 = getValue(channelIndex);
						
						
						// Values are added in the order channel, RSSI, type, status, last seen;
						// the list length matches RUCKUS_RogueInfo_MEASURE_COUNT.
						ArrayList mList = new ArrayList();
						mList.add(new Double(channel1));
						mList.add(new Double(rssi1));
						mList.add(new Double(type1));
						mList.add(new Double(status1));
						mList.add(new Double(lastSeen1));
						
						  addNewMeasure(client,mList);
						 	   
				   
	   
				
				
				  }

		
		
		
		

    }

	catch(Exception e)
	{
	// An exception stops processing of the remaining rogues, while measures already added for
	// earlier rogues stay.
	logToErrorFile("Error :",entity+"error occured in computeMeasure",e.toString());
	e.printStackTrace();
	}
		

}
	
	
	
	/**
	 * Parses one reading to a double; null, blank or unparseable text yields -5.0, and only a
	 * parse failure is logged. E.g. "-67" gives -67.0, and "-" gives -5.0 after a logged
	 * NumberFormatException.
	 */
	private double getValue(String v)

	{

	double val = -5.0;

	try

		{

		if((v != null) && (v.trim().length() > 0))

			{

			val = Double.parseDouble(v);

			}

		}

	catch(Exception e)

		{

		logToErrorFile("Error :",entity+"error occured in getValue",e.toString());

		e.printStackTrace();

		}

	return val;

	}	
	
	
/**
 * Runs one SNMP request for the column OID and copies the lhs/rhs pairs into a new table; if the
 * request fails, the table comes back empty, so callers iterate nothing instead of receiving null.
 */
public Hashtable getMeasure(String oid)
	{
	
		boolean flag = runSnmpCmdForOid(oid);
		
		String rssi = "";
		
		String mac = "";
		
		Hashtable table = new Hashtable();
		
		try
		
			{
			if(flag)
			
				{
				for(int i=0;i<lhs.length; i++)
				
					{
					// Keys that start with "." are skipped; only the remaining keys are kept, as
					// row indexes.
					if(!lhs[i].startsWith("."))
					
						{
						String key = lhs[i];
						
						String val = rhs[i];
						
						// Blank values are stored as "-", so the table never holds empty text.
						if(val.trim().length() == 0)
						
							{
							val = "-";
							
							}
							
						table.put(key,val);
						
						
						
						}
					}
				
				}
			
			}
		
		catch(Exception e)
			
			{
				
			logToErrorFile("Error :",entity+"error occured in getMeasure",e.toString());
			
			e.printStackTrace();
			
			}
		return table;
		
	}



}
