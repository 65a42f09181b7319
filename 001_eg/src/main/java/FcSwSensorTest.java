/*
 * Polls five columns of an SNMP sensor table, joins them on the row index each query returns, and
 * reports one status measure per named sensor. It also fills public text tables that
 * FcSwSensorTest_DD reads. The constructor reads a debug flag and the manager version from
 * eg_tests.ini, and that version picks the numeric scale computeMeasures maps the raw status onto.
 * Each computeMeasures call first empties the detail tables through freeTest, then runs the
 * queries in a fixed order, reading the inherited lhs (index) and rhs (value) arrays right after
 * each runSnmpCmdForOid call. Only rows present in all five columns produce a measure and detail
 * entries, keyed by the edited sensor name.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FcSwSensorTest extends EgSnmpGenericTest{

	/**
	 * Columns of one sensor table; rows from different columns belong together when their lhs
	 * index strings are equal, which is how computeMeasures joins them.
	 */
	private static String sensorNameOid = ".1.3.6.1.3.94.1.8.1.3";
	private static String sensorStatusOid = ".1.3.6.1.3.94.1.8.1.4";
	private static String sensorMessageOid = ".1.3.6.1.3.94.1.8.1.6";
	private static String sensorCharOid = ".1.3.6.1.3.94.1.8.1.8";
	private static String sensorTypeOid = ".1.3.6.1.3.94.1.8.1.7";
	
	/**
	 * Detail tables read by FcSwSensorTest_DD, all keyed by the edited sensor name used as the
	 * measure key; freeTest replaces them with empty tables at the start of every run.
	 */
	public Hashtable ddSenMsg = new Hashtable();
	public Hashtable ddType= new Hashtable();
	public Hashtable ddChar = new Hashtable();
	public Hashtable ddStatus= new Hashtable();
	public Hashtable ddStateId = new Hashtable();

	/**
	 * Compared against 5.2 in computeMeasures; any value above 5.2 selects the five-level status
	 * scale.
	 */
	private double version_d=5.6;

	boolean debug = false;

	public FcSwSensorTest(String[] args) {
		super(args);
		
		setMeasureCount(1);
		isDynamicInfoTest = true;
		
		// The debug flag is set only for "true" or "yes" in any case; any other value, or no
		// parameter, leaves it false.
		String val = getValueForParam("debug");
		if(val == null){
			debug = false;
		}
		if (val != null && (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes"))){
			debug = true; 
		}		
		// for knowing the manager version
		IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		// Read from the MANAGER_SETTINGS section of agent/config/eg_tests.ini under the install
		// directory.
		String version = iniFile.getValue("MANAGER_SETTINGS", "ManagerVersion");
		if (debug) 
			System.out.println("[FcSwSensorTest] version :"+version);
		// An empty or missing ManagerVersion keeps the default 5.6. The last dot-separated part is
		// dropped, so "5.6.2" parses as 5.6; a value with no dot is parsed as it is.
		if (version != null && !version.equals("")){
			String version_s = version;
			if (version.lastIndexOf(".") >= 0)
				version_s = version.substring(0,version.lastIndexOf("."));
			if (debug) 
				System.out.println("[FcSwConnUnitTest] Manager Version After substring :"+version_s);
			try{
				version_d = Double.parseDouble(version_s);
			}catch(Exception e){
				// An unparsable version such as "x.y" (parsed as "x") falls back to 5.6, the same
				// as a missing one.
				version_d = 5.6;
				System.out.println("[FcSwSensorTest] Exception e:"+e);
			}
		}
	}

	//Get the int value of the string
	private int getInteger(String s){	    
		// -5 marks a missing or unparsable value; it maps to "-" in the three text lookups below
		// and flows into the status scale.
		if (s==null || s.length()==0) 
			return -5;
		try {return Integer.parseInt(s);}
		catch (Exception e) {return -5;}			
	}

	/**
	 * Text kept in ddStatus for the detail view; any code outside 1 to 5, including -5 from
	 * getInteger, gives "-".
	 */
	private String getStatusMsg(int statusValue ){

		switch(statusValue ) {
		case 1:
			return "unknown" ;	 // unknown(1),
		case 2:
			return "other" ;	 // other (2),
		case 3:
			return "ok" ;	 // ok (3),
		case 4:
			return "warning" ;	 // warning (4),
		case 5:
			return "failed" ;	 // failed (5)

		default:
			return "-";
		}	
	}

	private String getCharacteristic(int statusValue ){

		switch(statusValue ) {
		case 1:
			return "unknown" ;	//unknown(1),
		case 2:
			return "other" ;	//other(2),
		case 3:
			return "temperature" ;	//temperature(3),
		case 4:
			return "Pressure" ;	//pressure(4),
		case 5:
			return "EMF" ;	//emf(5),
		case 6:
			return "Current value" ;	//currentValue(6),
		case 7:
			return "Air flow" ;	//airFlow(7),
		case 8:
			return "Frequency" ;	//frequency(8),
		case 9:
			return "Power" ;	//power(9),
		case 10:
			return "Door" ;	//door(10)
		default:
			return "-";
		}	
	}

	private String getSensorType(int statusValue ){

		switch(statusValue ) {
		case 1:
			return "unknown" ;	//  unknown(1),
		case 2:
			return "other" ;	//  other(2),
		case 3:
			return "Battery" ;	//  battery(3),
		case 4:
			return "Fan" ;	//  fan(4),
		case 5:
			return "Power Supply" ;	// powerSupply(5),
		case 6:
			return "Transmitter" ;	//  transmitter(6),
		case 7:
			return "Enclosure" ;	// enclosure (7),
		case 8:
			return "Board" ;	// board(8),
		case 9:
			return "Receiver" ;	//  receiver (9)

		default:
			return "-";
		}	
	}

	/**
	 * Replaces rather than clears the tables, so a run that returns early leaves empty detail
	 * tables instead of the previous run's entries.
	 */
	public void freeTest(){
    ddSenMsg = new Hashtable()  ;
    ddType = new Hashtable()  ;
    ddChar = new Hashtable()  ;
    ddStatus = new Hashtable() ;
    ddStateId = new Hashtable() ;
	}
	/**
	 * ManagerVersion "5.2.1" parses to 5.2, which is not above 5.2, so it takes the three-level
	 * branch; "5.6.0" takes the five-level one. The two branches differ only in the status
	 * mapping.
	 */
	public void computeMeasures(Hashtable params) {
		/* The status measure is mapped differently depending on the
		 * manager version: above 5.2 a five-level scale, otherwise a
		 * three-level scale.
		 */
		  if(version_d > 5.2){  
			  Hashtable sensorName = new Hashtable();
				Hashtable sensorStatus = new Hashtable();
				Hashtable sensorSen = new Hashtable();
				Hashtable tempType = new Hashtable();
				Hashtable tempChar = new Hashtable();

				// Must run before the queries: each early return below leaves the detail tables
				// empty for this cycle.
				freeTest();
				if(debug) 
					System.out.println("Manager Version : "+version_d+" from "+"FcSwSensorTest Agent side ");
				try {
					//Get Names here
					if (!runSnmpCmdForOid(sensorNameOid)) return;
					// Any of the five queries failing or returning no rows ends the run with no
					// measures at all.
					if (lhs == null || lhs.length==0) return;

					for (int i=0; i<lhs.length; i++) 
						sensorName.put(lhs[i],rhs[i]);	

					if(debug) System.out.println("[FcSwSensorTest] Sensor Name ===> "+sensorName.size());

					//Get Type here
					if (!runSnmpCmdForOid(sensorTypeOid)) return;
					if (lhs == null || lhs.length==0) return;
					for (int i=0; i<lhs.length; i++) {
						// Type arrives as a numeric code; trimming before parsing lets values with
						// surrounding spaces still map, while anything unparsable becomes "-".
						String tmp = rhs[i].trim();
						int type = getInteger(tmp);
						String typeStr = getSensorType(type);				
						tempType.put(lhs[i],typeStr);
					}
					if(debug) System.out.println("[FcSwSensorTest] Sensor Type ===> "+tempType.size());

					//Get Status here
					if (!runSnmpCmdForOid(sensorStatusOid)) return;
					if (lhs == null || lhs.length==0) return;
					// Status is kept as the raw string, because both its text and its scaled
					// number are derived later and the raw form itself goes to ddStateId.
					for (int i=0; i<lhs.length; i++) 
						sensorStatus.put(lhs[i],rhs[i]);

					if(debug) System.out.println("[FcSwSensorTest] Sensor Type ===> "+sensorStatus.size());

					//Get Sensor Msg here
					if (!runSnmpCmdForOid(sensorMessageOid)) return;
					if (lhs == null || lhs.length==0) return;
					for (int i=0; i<lhs.length; i++) 
						sensorSen.put(lhs[i],rhs[i]);

					if(debug) System.out.println("[FcSwSensorTest] Sensor Type ===> "+sensorSen.size());

					//Get characteristic Msg here
					if (!runSnmpCmdForOid(sensorCharOid)) return;
					if (lhs == null || lhs.length==0) return;
					for (int i=0; i<lhs.length; i++) {
						String tmp = rhs[i].trim();
						int type = getInteger(tmp);
						String typeStr = getCharacteristic(type);				
						tempChar.put(lhs[i],typeStr);
					}

					if(debug) System.out.println("[FcSwSensorTest] Sensor Characteristic ===> "+tempChar.size());

					// Only indexes that returned a name are visited; an index present only in
					// other columns is ignored.
					Enumeration enu =  sensorName.keys();
					
					while (enu.hasMoreElements()) {
						String key = (String)enu.nextElement();
						String sName = (String)sensorName.get(key);
						String status = (String)sensorStatus.get(key);
						String type = (String)tempType.get(key);
						String senMsg = (String)sensorSen.get(key);
						String descType = (String)tempChar.get(key);
						// A row missing from any column, or with a blank name, yields neither a
						// measure nor detail entries.
						if (sName == null || sName.trim().length() == 0) continue;
						if (status == null ) continue;
						if ( type== null ) continue;
						if ( senMsg== null ) continue;
						if ( descType== null ) continue;

						// The edited name is both the measure key and the detail key; "Fan #1"
						// becomes "Fan_1". Two rows whose names end up equal both add a measure,
						// and the detail tables keep whichever is processed last.
						sName = replace(sName,"#","_");
						sName = replace(sName," ","");
						int st = getInteger(status);
						String statusStr = getStatusMsg(st);
						// Five-level scale: unknown(1)->2, other(2)->3, ok(3)->100, warning(4)->1,
						// failed(5)->0; any other value, such as -5 from an unparsable status, is
						// reported unchanged.
						if(st == 1){
							st = 2;
						}else if(st == 2){
							st = 3;
						}else if(st == 3){
							st = 100;
						}else if(st == 4){
							st = 1;
						}else if(st == 5){
							st = 0;
						}
						ArrayList tmpList = new ArrayList();
						tmpList.add(new Double(st));

						addNewMeasure(sName,tmpList);					
						if(debug) System.out.println("[FcSwSensorTest] ===> "+sName+" ===> "+ tmpList);

						// All five detail entries are stored together, so FcSwSensorTest_DD finds
						// either all or none for a name.
						ddSenMsg.put(sName,senMsg);
						ddType.put(sName,type);
						ddChar.put(sName,descType);
						ddStatus.put(sName,statusStr);
						// ddStateId keeps the raw code, for example "3", next to its text "ok" in
						// ddStatus.
						ddStateId.put(sName,status);

						if(debug) System.out.println("[FcSwSensorTest] DD Results ===> "+sName+" ===> "+ senMsg);
						if(debug) System.out.println("[FcSwSensorTest] DD Results ===> "+sName+" ===> "+ type);
						if(debug) System.out.println("[FcSwSensorTest] DD Results ===> "+sName+" ===> "+ descType);
					}
				}catch(Exception e) {
					// Measures already added for earlier sensors stay; only the remaining sensors
					// are lost.
					logToErrorFile("[FcSwSensorTest].computeMeasures()","Exception ", e.toString()); 
				}
		  }else{
			  // Three-level branch; the queries, joining and detail tables are the same as above.
			  if(debug) System.out.println("[FcSwSensorTest]"+"Else block Inside 5.2 Agent code segment");
			  Hashtable sensorName = new Hashtable();
			  Hashtable sensorStatus = new Hashtable();
			  Hashtable sensorSen = new Hashtable();
			  Hashtable tempType = new Hashtable();
			  Hashtable tempChar = new Hashtable();
			  
			  freeTest();
			  
			  try {
				  //Get Names here
				  if (!runSnmpCmdForOid(sensorNameOid)) return;
				  if (lhs == null || lhs.length==0) return;
				  
				  for (int i=0; i<lhs.length; i++) 
					  sensorName.put(lhs[i],rhs[i]);	
				  
				  if(debug) System.out.println("[FcSwSensorTest] Sensor Name ===> "+sensorName.size());
				  
				  //Get Type here
				  if (!runSnmpCmdForOid(sensorTypeOid)) return;
				  if (lhs == null || lhs.length==0) return;
				  for (int i=0; i<lhs.length; i++) {
					  String tmp = rhs[i].trim();
					  int type = getInteger(tmp);
					  String typeStr = getSensorType(type);				
					  tempType.put(lhs[i],typeStr);
				  }
				  if(debug) System.out.println("[FcSwSensorTest] Sensor Type ===> "+tempType.size());
				  
				  //Get Status here
				  if (!runSnmpCmdForOid(sensorStatusOid)) return;
				  if (lhs == null || lhs.length==0) return;
				  for (int i=0; i<lhs.length; i++) 
					  sensorStatus.put(lhs[i],rhs[i]);
				  
				  if(debug) System.out.println("[FcSwSensorTest] Sensor Type ===> "+sensorStatus.size());
				  
				  //Get Sensor Msg here
				  if (!runSnmpCmdForOid(sensorMessageOid)) return;
				  if (lhs == null || lhs.length==0) return;
				  for (int i=0; i<lhs.length; i++) 
					  sensorSen.put(lhs[i],rhs[i]);
				  
				  if(debug) System.out.println("[FcSwSensorTest] Sensor Type ===> "+sensorSen.size());
				  
				  //Get characteristic Msg here
				  if (!runSnmpCmdForOid(sensorCharOid)) return;
				  if (lhs == null || lhs.length==0) return;
				  for (int i=0; i<lhs.length; i++) {
					  String tmp = rhs[i].trim();
					  int type = getInteger(tmp);
					  String typeStr = getCharacteristic(type);				
					  tempChar.put(lhs[i],typeStr);
				  }
				  
				  if(debug) System.out.println("[FcSwSensorTest] Sensor Characteristic ===> "+tempChar.size());
				  
				  Enumeration enu =  sensorName.keys();
				  
				  while (enu.hasMoreElements()) {
					  String key = (String)enu.nextElement();
					  String sName = (String)sensorName.get(key);
					  String status = (String)sensorStatus.get(key);
					  String type = (String)tempType.get(key);
					  String senMsg = (String)sensorSen.get(key);
					  String descType = (String)tempChar.get(key);
					  if (sName == null || sName.trim().length() == 0) continue;
					  if (status == null ) continue;
					  if ( type== null ) continue;
					  if ( senMsg== null ) continue;
					  if ( descType== null ) continue;
					  
					  sName = replace(sName,"#","_");
					  sName = replace(sName," ","");
					  int st = getInteger(status);
					  String statusStr = getStatusMsg(st);
					  // Three-level scale: ok(3)->1, warning(4) or failed(5)->0; everything else,
					  // including unknown, other and unparsable (-5), becomes 2.
					  if(st == 3){
						  st = 1;
					  }else if(st == 4 || st == 5 ){
						  st = 0;
					  }else {
						  st = 2;
					  }
					  ArrayList tmpList = new ArrayList();
					  tmpList.add(new Double(st));
					  
					  addNewMeasure(sName,tmpList);					
					  if(debug) System.out.println("[FcSwSensorTest] ===> "+sName+" ===> "+ tmpList);
					  
					  ddSenMsg.put(sName,senMsg);
					  ddType.put(sName,type);
					  ddChar.put(sName,descType);
					  ddStatus.put(sName,statusStr);
					  ddStateId.put(sName,status);
					  
					  if(debug) System.out.println("[FcSwSensorTest] DD Results ===> "+sName+" ===> "+ senMsg);
					  if(debug) System.out.println("[FcSwSensorTest] DD Results ===> "+sName+" ===> "+ type);
					  if(debug) System.out.println("[FcSwSensorTest] DD Results ===> "+sName+" ===> "+ descType);
				  }
			  }catch(Exception e) {
				  logToErrorFile("[FcSwSensorTest].computeMeasures()","Exception ", e.toString()); 
			  }
		  }
	}

	/**
	 * Runs the test as a stand alone program
	 */
		public static void main(String [] args){
			// Stand-alone run with an empty parameter table; configuration comes from the
			// command-line arguments handed to the base class.
			new FcSwSensorTest(args).computeMeasures(new Hashtable());
		}
		}
