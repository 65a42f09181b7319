/*
 * Reads four SNMP columns of a sensor table and turns them into per-type status counts. The rows
 * are keyed by the lhs entries that each walk returns. computeMeasures walks the index column
 * itself, then the type, description and status columns through the two helpers, copying each
 * walk's lhs/rhs pairs into a Hashtable before the next walk. Rows of type "1", "2" or "3" add
 * index, description and status triples to the temperature, fan or power list, which sensorDD
 * exposes to SensorTest_DD. Each of those types also yields one five-value measure through
 * addNewMeasure. Only freeTest empties the three lists, so it must run between passes or the lists
 * keep growing.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SensorTest extends EgSnmpGenericTest {

        /**
         * The rhs values of this walk are kept as sensor names, and its lhs keys decide which rows
         * the main loop visits.
         */
        private static String sensorIndexOid     = ".1.3.6.1.4.1.1588.2.1.1.1.1.22.1.1";
	/**
	 * Only the trimmed values "1", "2" and "3" are counted. Every other row is skipped.
	 */
	private static String sensorTypeOid      = ".1.3.6.1.4.1.1588.2.1.1.1.1.22.1.2";
	/**
	 * Fetched through getDDInfoFromSnmp, so the description keeps any surrounding whitespace.
	 */
	private static String sensorInfoOid      = ".1.3.6.1.4.1.1588.2.1.1.1.1.22.1.5";
	/**
	 * Each value is parsed as an int and mapped to a status name by the switch in computeMeasures.
	 */
	private static String sensorStatusOid    = ".1.3.6.1.4.1.1588.2.1.1.1.1.22.1.3";
	/**
	 * Flat list of triples (index, description, status). SensorTest_DD reads it in steps of three,
	 * so the three adds per row must stay together and in this order.
	 */
	ArrayList tempSensor_infoDD = new ArrayList();
        ArrayList fanSensor_infoDD = new ArrayList();
	ArrayList powerSensor_infoDD = new ArrayList();
	/**
	 * Public so SensorTest_DD can read it. It stays null until freeTest or computeMeasures runs.
	 */
	public Hashtable sensorDD      ;
					
	public SensorTest(String[] testargs) {
		super(testargs);
                // Matches the five values built per sensor type in computeMeasures: count, normal,
                // unknown, faulty, absent.
                setMeasureCount(5);
	}


        public void freeTest(){
		tempSensor_infoDD    = new ArrayList();
		fanSensor_infoDD     = new ArrayList();
		powerSensor_infoDD   = new ArrayList();
		sensorDD             = new Hashtable();		
	}	
	public void computeMeasures(Hashtable params) {
		Hashtable SensorIndexTypeTable         = new Hashtable();
		
		// Only this map is rebuilt on each pass. The three lists it will point to are not.
		sensorDD                               = new Hashtable();				
               
	
		Hashtable templist                     = new Hashtable();
		Hashtable fanlist                      = new Hashtable();
		Hashtable powerlist                    = new Hashtable();
		
		Hashtable countTable					= new Hashtable();
		Hashtable normalTable					= new Hashtable();
		Hashtable unknownTable					= new Hashtable();
		Hashtable faultyTable					= new Hashtable();
		Hashtable absentTable					= new Hashtable();

		int totalSensorCount				= 0;
		int totalFanCount                   = 0;
		int totalPowerSensorCount           = 0;

		int fannormalCount					= 0;
		int fanunknownCount					= 0;
		int fanfaultyCount					= 0;
		int fanabsentCount					= 0;
		
		int tempnormalCount					= 0;
	    int tempunknownCount				= 0;
		int tempfaultyCount					= 0;
		int tempabsentCount					= 0;

		int powernormalCount				= 0;
		int powerunknownCount				= 0;
		int powerfaultyCount				= 0;
		int powerabsentCount				= 0;

		// If the index walk fails or returns no rows, no measure is added and sensorDD stays
		// empty.
		if(!runSnmpCmdForOid(sensorIndexOid) )
			return ;
		
		if(lhs == null || lhs.length == 0)
			return ;

		// lhs and rhs are read as parallel arrays. A repeated lhs key keeps the last rhs value.
		for(int i = 0; i < lhs.length; i++) 
			SensorIndexTypeTable.put(lhs[i], rhs[i]);

		
		Hashtable SensorTypeTable = getFromSnmp(sensorTypeOid);
		Hashtable SensorInfo_infoddTable = getDDInfoFromSnmp(sensorInfoOid);		
		Hashtable SensorStatusTable = getFromSnmp(sensorStatusOid);
		
                Enumeration enumSensorIndex=SensorIndexTypeTable.keys();
		while(enumSensorIndex.hasMoreElements()) {  
			String sindex = (String) enumSensorIndex.nextElement(); 
			String sensorname = (String) SensorIndexTypeTable.get(sindex );
                        String type1 = ((String)SensorTypeTable.get(sindex)).trim();  
                        System.out.println("SensorType  :"+type1);
                        String type = (String)SensorInfo_infoddTable.get(sindex);
			String statusString = ((String) SensorStatusTable.get(sindex)).trim();
			System.out.println("Sensor Status  :"+statusString);
                        // A status that is not an integer throws NumberFormatException and ends
                        // the pass.
                        int status = Integer.parseInt(statusString);	     

			
			System.out.println("iStatus\t:"+status);
			if(!(type1.equals("1") || type1.equals("2") || type1.equals("3")))
                        continue;
			
                        String currentStatus=""; 
                        // Any code outside 1 to 6 leaves currentStatus empty. Example: fan rows
                        // with status 4 and 3 give a count of 2, a normal count of 1, and 0 for
                        // the other three. "BelowMinimum", "AboveMaximum" and the empty string
                        // match none of the four counters, so such rows raise only the total.
                        switch(status) {			
				case(1):
                                    currentStatus   =       "UnKnown"       ;       
 
                               break   ;
				case(2):
                                    currentStatus   =       "Faulty"        ;

                                       break   ;
			       case(3):
                                           currentStatus =  "BelowMinimum"  ;
                                              break   ;
				case(4):
                                             currentStatus  =   "Normal"           ;
                                                break   ;				
			        case(5):
                                           currentStatus =  "AboveMaximum"  ;
                                              break   ;	
				case(6):
                                           currentStatus =  "Absent"  ;
                                              break   ;
                                default:
                                           break;	
							
                        }
                         		
                        			
			
                        if(type1.equals("1")) {
					totalSensorCount++;
                             
					tempSensor_infoDD.add(sindex);
					tempSensor_infoDD.add(type);
					tempSensor_infoDD.add(currentStatus);					

					// The == tests match because currentStatus is always assigned one of these
					// same string literals, and Java interns string literals.
					if(currentStatus == "Normal")
					{
						tempnormalCount++;								
					}
					else if(currentStatus == "UnKnown")
					{
                        tempunknownCount++;								
					}
					else if(currentStatus == "Faulty")
					{
						tempfaultyCount++;
					}
					else if(currentStatus == "Absent")
					{
						tempabsentCount++;
					}
					// Rewritten on every matching row, so the last put holds the final running
					// totals. The values are Doubles, as the measure lists expect.
					countTable.put("TempSensor",new Double(totalSensorCount));
					normalTable.put("TempSensor", new Double(tempnormalCount));
					unknownTable.put("TempSensor", new Double(tempunknownCount));
					faultyTable.put("TempSensor", new Double(tempfaultyCount));
					absentTable.put("TempSensor", new Double(tempabsentCount));

				}
					
				else if(type1.equals("2")) {
					totalFanCount++;
                                        
					fanSensor_infoDD.add(sindex);
					fanSensor_infoDD.add(type);
					fanSensor_infoDD.add(currentStatus);					
										
					if(currentStatus == "Normal")
					{
						fannormalCount++;
					}
					else if(currentStatus == "UnKnown")
					{
                        fanunknownCount++;
					}
					else if(currentStatus == "Faulty")
					{
						fanfaultyCount++;
					}
					else if(currentStatus == "Absent")
					{
						fanabsentCount++;
					}
					countTable.put("FanSensor",new Double(totalFanCount));
					normalTable.put("FanSensor", new Double(fannormalCount));
					unknownTable.put("FanSensor", new Double(fanunknownCount));
					faultyTable.put("FanSensor", new Double(fanfaultyCount));
					absentTable.put("FanSensor", new Double(fanabsentCount));

				}
				
				else if(type1.equals("3")) {
					totalPowerSensorCount++;
                                      
					powerSensor_infoDD.add(sindex);
					powerSensor_infoDD.add(type);
					powerSensor_infoDD.add(currentStatus);
                                        
					
											
					if(currentStatus == "Normal")
					{
						powernormalCount++;
					}
					else if(currentStatus == "UnKnown")
					{
                                               powerunknownCount++;
					}
					else if(currentStatus == "Faulty")
					{
						powerfaultyCount++;
					}
					else if(currentStatus == "Absent")
					{
						powerabsentCount++;
					}
					countTable.put("PowerSensor",new Double(totalPowerSensorCount));
					normalTable.put("PowerSensor", new Double(powernormalCount));
					unknownTable.put("PowerSensor", new Double(powerunknownCount));
					faultyTable.put("PowerSensor", new Double(powerfaultyCount));
					absentTable.put("PowerSensor", new Double(powerabsentCount));

				}			
		}
			System.out.println(" Names - SensorTypeTest : "+SensorIndexTypeTable );	
			System.out.println("SensorType - SensorTypeTest : "+SensorTypeTable);
			System.out.println("Temperature Sensor Info :"+tempSensor_infoDD);
			System.out.println("Fan Sensor Info  :"+fanSensor_infoDD);                 
			System.out.println("Power Sensor Info :"+powerSensor_infoDD);
             
         // All three keys are stored even when a list is empty, so SensorTest_DD always finds them
         // after a full pass.
         sensorDD.put("TempSensor"  , tempSensor_infoDD  );
         sensorDD.put("FanSensor"   , fanSensor_infoDD   );
         sensorDD.put("PowerSensor" , powerSensor_infoDD );

			// Only types with at least one counted row have keys here, so types with no rows
			// report no measure. Hashtable gives no fixed key order.
			Enumeration enumSensorType = countTable.keys();
				while(enumSensorType.hasMoreElements()) 
				{  
					
					String sensorType = (String) enumSensorType.nextElement(); 
					Double count = (Double)countTable.get(sensorType);
					Double normalCount = (Double)normalTable.get(sensorType);
					Double unknownCount = (Double)unknownTable.get(sensorType);
					Double faultyCount = (Double)faultyTable.get(sensorType);
					Double absentCount = (Double)absentTable.get(sensorType);
					
					// The order count, normal, unknown, faulty, absent is the order the five
					// measure values are read in.
					ArrayList alist = new ArrayList();
					alist.add(count);
					alist.add(normalCount);
					alist.add(unknownCount);
					alist.add(faultyCount);
					alist.add(absentCount);
					
					System.out.println("info"+sensorType+"" + " ArrayList "+"" +alist);
					addNewMeasure(sensorType, alist);
					
				}	//End of while(enumSensorType.hasMoreElements())
	}
	
	/**
	 * Returns each walked row with its value trimmed. If the walk fails or returns nothing, the
	 * table comes back empty.
	 */
	private Hashtable getFromSnmp(String cmdName) {
		Hashtable nodeInfo = new Hashtable();        
		
		if(!runSnmpCmdForOid(cmdName) )
			return nodeInfo;
		
		if(lhs == null || lhs.length == 0)
			return nodeInfo;
		
		for(int i = 0; i < lhs.length; i++) {
			try {
				// A row that throws, such as a null rhs entry, is printed and left out of the
				// table.
				String rhsString = rhs[i].trim();	Object obj;
				obj = rhsString;				
				nodeInfo.put(lhs[i], (obj));
			}
			catch(Exception e) { e.printStackTrace(); }
		} // End for loop
		
		return nodeInfo;
		
	}
	/** Makes a snmp call, checks that data was returned and gets
	 * the untrimmed values into a hashtable keyed by the returned oids.
	 */
	private Hashtable getDDInfoFromSnmp(String cmdName) {
		Hashtable nodeInfo = new Hashtable();
		if(!runSnmpCmdForOid(cmdName) )
			return nodeInfo;
			
		if(lhs == null || lhs.length == 0)
			return nodeInfo;
			
		for(int i = 0; i < lhs.length; i++) {
			try {
				// Hashtable.put rejects null values, so a null rhs entry is silently skipped here.
				nodeInfo.put(lhs[i], rhs[i]);
			}
			catch(Exception e) { }
		} // End for loop

		return nodeInfo;

	}

	/**
	 * Runs a single pass. computeMeasures does not read the params table, so an empty one is
	 * enough.
	 */
	public static void main(String args[]) {
		SensorTest bt = new SensorTest(args);
		bt.computeMeasures(new Hashtable());
	}
}
