import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class StratusHwTrapTest extends EgLogSnmpTrapd {
	
	/**
	 * Holds the count of measures
	 */
	private static final int MEASURES_COUNT	= 15;
	
	/**
	 * OIDs related to snmptrap 
	 */
	private static final String TRAP_DEVICE_CLASS_OID	= ".1.3.6.1.4.1.458.105.3.2.0";
	private static final String TRAP_STATE_OID			= ".1.3.6.1.4.1.458.105.3.3.0";
	private static final String TRAP_REASON_OID			= ".1.3.6.1.4.1.458.105.3.4.0";
	
	/**
	 * Values related to snmptrap
	 */
	private static final int STATE_EMPTY				= 0x00010000;
	private static final int STATE_NOT_PRESENT			= 0x00010018;
	private static final int STATE_REMOVED				= 0x00020001;
	private static final int STATE_DUMPING				= 0x00020004;
	private static final int STATE_DIAGNOSTICS_PASSED	= 0x00020006;
	private static final int STATE_INITIALISING			= 0x00020007;
	private static final int STATE_SYNCING				= 0x00020008;
	private static final int STATE_OFFLINE				= 0x0002000a;
	private static final int STATE_FIRMWARE_UPDATE_COMPLETE	= 0x00020010;
	private static final int STATE_DIAGNOSTICS			= 0x00040005;
	private static final int STATE_ONLINE				= 0x00080014;
	private static final int STATE_SIMPLEX				= 0x00080015;
	private static final int STATE_DUPLEX				= 0x00180016;
	private static final int STATE_SHOT					= 0x00200002;
	private static final int STATE_BROKEN				= 0x00200003;
	
	/**
	 * Hashmap containing deviceClass->ArrayList(deviceState)
	 * Every ArrayList contains the state values for the particular deviceClass
	 */
	private HashMap deviceStateMap = new HashMap();
	
	/**
	 * Hashmap containing deviceClass->ArrayList(reasonCode)
	 * Every ArrayList contains the reasoncode for the particular state
	 */
	private HashMap stateReasonMap;
	
	/**
	 * Hashmap containing deviceClass->ArrayList(trapTime)
	 * Every ArrayList contains the traptime for the particular state
	 */
	private HashMap trapTimeMap;
	
	/**
	 * Arraylist to store all the devices discovered in ini file
	 */
	private static ArrayList deviceList;
	
	/**
	 * Constructor for StratusHwTrapTest
	 * @param str_Arg arguments as passed through the command line
 	*/
	public StratusHwTrapTest(String[] str_Arg) {
		super(str_Arg);
		setMeasureCount(MEASURES_COUNT);
		isDynamicInfoTest = true;
		showOid = "true";
		deviceList = discoverDevices();
	}
		

	/**
	 * Gathers data from SnmpTrapd output and adds the measures per device class
	 * @param params Hashtable containing the configuration properties
	 */

	public void computeMeasures(Hashtable params) {
		if(deviceStateMap == null) {
			return;
		}
		
		// The map is rebuilt on every run, so every device class known from the ini file starts
		// with all 15 states at 0 and only traps from this run set flags.
		deviceStateMap = new HashMap();
		initDeviceStateMap();
		
		stateReasonMap = new HashMap();		
		trapTimeMap = new HashMap();
		storeOutputFromFile();
		if(al_StoreOutput != null) {
			// Element 0 of al_StoreOutput holds the trap messages; each message is a list whose
			// element 1 is the receive Date and whose lines start at element 2.
			ArrayList trapMessageList = al_StoreOutput[0];
			if(trapMessageList != null) {
				for(int i=0,count=trapMessageList.size();i<count;i++) {
					ArrayList indTrapMessageList = (ArrayList) trapMessageList.get(i);
					int trapMessageCount = indTrapMessageList.size();
					// Empty defaults mean a trap without the state OID gives an empty code;
					// parsing it fails, the state stays -1, no case matches and the trap is
					// dropped.
					String trapDeviceClass = "";
					String trapState = "";
					String trapReason = "";
					Date trapDate = (Date) indTrapMessageList.get(1);
					// Elements 0 and 1 are not trap lines, so scanning starts at 2.
					for(int j=2;j<trapMessageCount;j++) {
						String trapLine = ((String) indTrapMessageList.get(j)).trim();
						if(trapLine.length() <= 0) {
							continue;
						}
						// If a trap repeats an OID, the last matching line wins because each match
						// overwrites the earlier value.
						if(trapLine.indexOf(TRAP_DEVICE_CLASS_OID) != -1) {
							trapDeviceClass = getTrapValue(trapLine);
						}else if(trapLine.indexOf(TRAP_STATE_OID) != -1) {
							trapState = getTrapValue(trapLine);
						}else if(trapLine.indexOf(TRAP_REASON_OID) != -1) {
							trapReason = getTrapValue(trapLine);
						}
					}
					setTrapDetails(trapDate,trapDeviceClass,trapState,trapReason);					
				}
			}
		}
		
		// One measure row is added per device class, including classes with no trap in this run,
		// which report all zeros.
		for(Iterator iterator = deviceStateMap.keySet().iterator();iterator.hasNext();) {
			String deviceClass = (String) iterator.next();
			addNewMeasure(deviceClass,(ArrayList) deviceStateMap.get(deviceClass));
		}
	}

	/**
	 * Sets trap details of the deviceclass based on the state code
	 * @param trapDate
	 * @param deviceClass
	 * @param code the state code in the trap
	 * @param reasonCode reason for that state 
	 */
	private void setTrapDetails(Date trapDate, String deviceClass, String code, String reasonCode) {
		int state = -1;
		try {
			state = Integer.parseInt(code);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// Each state code maps to a fixed index 0..14, which is also the measure position; the 15
		// indexes match MEASURES_COUNT. Any other code, including -1 from a parse failure, stores
		// nothing.
		switch(state) {
			case STATE_EMPTY:
				storeTrapDetails(trapDate,deviceClass,0,reasonCode);
				break;					
			case STATE_NOT_PRESENT:
				storeTrapDetails(trapDate,deviceClass,1,reasonCode);
				break;
			case STATE_REMOVED:
				storeTrapDetails(trapDate,deviceClass,2,reasonCode);
				break;					
			case STATE_DUMPING:
				storeTrapDetails(trapDate,deviceClass,3,reasonCode);
				break;
			case STATE_DIAGNOSTICS_PASSED:
				storeTrapDetails(trapDate,deviceClass,4,reasonCode);
				break;
			case STATE_INITIALISING:
				storeTrapDetails(trapDate,deviceClass,5,reasonCode);
				break;					
			case STATE_SYNCING:
				storeTrapDetails(trapDate,deviceClass,6,reasonCode);
				break;
			case STATE_OFFLINE:
				storeTrapDetails(trapDate,deviceClass,7,reasonCode);
				break;					
			case STATE_FIRMWARE_UPDATE_COMPLETE:
				storeTrapDetails(trapDate,deviceClass,8,reasonCode);
				break;
			case STATE_DIAGNOSTICS:
				storeTrapDetails(trapDate,deviceClass,9,reasonCode);
				break;					
			case STATE_ONLINE:
				storeTrapDetails(trapDate,deviceClass,10,reasonCode);
				break;
			case STATE_SIMPLEX:
				storeTrapDetails(trapDate,deviceClass,11,reasonCode);
				break;					
			case STATE_DUPLEX:
				storeTrapDetails(trapDate,deviceClass,12,reasonCode);
				break;
			case STATE_SHOT:
				storeTrapDetails(trapDate,deviceClass,13,reasonCode);
				break;					
			case STATE_BROKEN:
				storeTrapDetails(trapDate,deviceClass,14,reasonCode);
				break;
		}
	}
	
	/**
	 * Returns a string representation of the value associated with an oid
	 * @param trapLine line from the trap output
	 * @return String value associated with an OID in the trap
	 */
	private String getTrapValue(String trapLine) {
		String trapValue = "";
		StringTokenizer st = new StringTokenizer(trapLine,"=");
		// Only a line with exactly one '=' yields a value, e.g. "oid = 131072," gives "131072"; a
		// line with no '=' or with two gives "".
		if(st.countTokens() == 2) {
			st.nextToken();
			trapValue = st.nextToken().trim();
			// When the value contains a comma, its last character is dropped, so this assumes the
			// comma is the trailing separator.
			if(trapValue.lastIndexOf(',') >= 0) {
				trapValue = trapValue.substring(0,trapValue.length()-1);
			}
		}			
		return trapValue;			
	}
 	
	/**
	 * Stores trap details of a particular device class
	 * @param trapTime date of trap reception
	 * @param deviceClass device class of the trapped device
	 * @param index ArrayList index where the state of the device class should be stored
	 * @param reasonCode reason code for that state  
	 */
	private void storeTrapDetails(Date trapTime,String deviceClass, int index, String reasonCode) {
		// The three maps are keyed by device class and each holds a 15-slot list indexed by state.
		ArrayList deviceState = (ArrayList) deviceStateMap.get(deviceClass);
		ArrayList deviceReason = (ArrayList) stateReasonMap.get(deviceClass);
		ArrayList deviceTime = (ArrayList) trapTimeMap.get(deviceClass);
		
		if(deviceState == null) {
			deviceState = createDeviceStateList();
		}
		if(deviceReason == null) {
			deviceReason = createEmptyList();
		}
		
		if(deviceTime == null) {
			deviceTime = createEmptyList();
		}
		
		// A state is flagged with 1.0; a later trap for the same class and state overwrites the
		// reason and time, so only the most recent is kept.
		deviceState.set(index,new Double(1)); 
		deviceReason.set(index,new String(reasonCode));
		deviceTime.set(index,trapTime);
		
		deviceStateMap.put(deviceClass,deviceState);	
		stateReasonMap.put(deviceClass,deviceReason);
		trapTimeMap.put(deviceClass,deviceTime);
		
		// A device class first seen in a trap is added to the shared list and written back to the
		// ini file, so later runs report it even without traps.
		checkDeviceList(deviceClass);
	}

	/**
	 * Creates an ArrayList of states for every device class and initilises the same
	 * @return ArrayList containing all the states for a device class
	 */
	private ArrayList createDeviceStateList() {
		// All 15 slots are filled so that set(index, ...) is valid for any index 0..14.
		ArrayList deviceState = new ArrayList(MEASURES_COUNT);
		for(int i=0;i<MEASURES_COUNT;i++) {
			deviceState.add(new Double(0));
		}
		return deviceState;					
	}
	
	/**
	 * Creates an ArrayList for every device class and initilises the same with null
	 * @return ArrayList with one null entry per state
	 */
	private ArrayList createEmptyList() {
		// Slots start as null so getReason and getTrapTime return null for states no trap has set.
		ArrayList deviceState = new ArrayList(MEASURES_COUNT);
		for(int i=0;i<MEASURES_COUNT;i++) {
			deviceState.add(null);
		}
		return deviceState;					
	}
	
	/**
	 * Checks if any of the device class has received a trap
	 * @return boolean 
	 */
	public boolean isDataAvailable() {
		// True once any trap for a known state was stored in this run.
		if(trapTimeMap != null && trapTimeMap.size() > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Returns a string representation of the reason code for the state to a particular device
	 *  @param deviceClass
	 *  @param index
	 *  @return description
	 */
	public String getReason(String deviceClass,int index) {
		ArrayList deviceReason = (ArrayList) stateReasonMap.get(deviceClass);
		if(deviceReason != null) {
			// index must be 0..14, or get throws IndexOutOfBoundsException.
			String code = (String) deviceReason.get(index);
			if(code != null) {
				return getReasonDescription(code);
			}else {
				return null;
			}
		}else {
			return null;
		}
	}
	
	/**
	 * Returns trap time to a particular device class
	 *  @param deviceClass
	 *  @param index
	 *  @return trapTime 
	 */
	public Date getTrapTime(String deviceClass,int index) {
		// Returns null for an unknown class or for a state no trap has set.
		ArrayList deviceTime = (ArrayList) trapTimeMap.get(deviceClass);
		if(deviceTime != null) {
			return (Date) deviceTime.get(index);
		}else {
			return null;
		}
	}
	
	/**
	 * Gives status description when the reason code is given
	 * @param code reason code from the trap
	 * @return description 
 	*/

	private String getReasonDescription(String code) {
		int reason = -1;
		try {
			// A non-numeric code leaves reason at -1, which falls to the default and gives "".
			reason = Integer.parseInt(code);
		}catch(Exception e) {
			e.printStackTrace();
		}
		String description;
		switch(reason) {
			case 0:
				description = "none";
				break;
			case 1:
				description = "below mtbf";
				break;
			case 2:
				description = "diagnostics failed";
				break;
			case 3:
				description = "hardware incompatible";
				break;
			case 4:
				description = "holding dump";
				break;
			case 5:
				description = "bringup failed";
				break;
			case 6:
				description = "parent broken";
				break;
			case 7:
				description = "media disconnect";
				break;
			case 8:
				description = "firmware burn fail";
				break;
			case 9:
				description = "firmware file not found";
				break;
			case 10:
				description = "firmware file error";
				break;
			case 11:
				description = "firmware prom error";
				break;
			case 12:
				description = "autoburm disabled";
				break;
			case 13:
				description = "idprom read error";
				break;
			case 14:
				description = "primary";
				break;
			case 15:
				description = "secondary";
				break;
			case 16:
				description = "parent empty";
				break;
			case 17:
				description = "deferred bringup";
				break;	
			case 18:
				description = "tertiary";
				break;
			case 19:
				description = "dump and go";
				break;
			case 20:
				description = "power failure";
				break;
			case 21:
				description = "asic detected failure";
				break;	
			// Codes 22, 23 and anything above 24 have no description and return "".
			case 24:
				description = "split";
				break;
			default:
				description = "";
				break;
		}
		return description;
	}
	
	/**
	 * Gives array list of device classes listed in the ini file
	 * @return ArrayList array of device classes 
	 */
	private ArrayList discoverDevices()
	{
		// The path uses Windows separators under the install directory.
		String filePath = EgInstallInfo.getInstallDir()+ new StringBuffer().append("\\agent\\config\\eg_stratus.ini").toString();
		IniFile iniFile = new IniFile(filePath);
		String value = iniFile.getValue("DEVICE_CLASS","devices");
		// An empty devices value yields an empty list; entries are not trimmed, so spaces after
		// commas stay part of the name.
		StringTokenizer st = new StringTokenizer(value,",");
		int deviceCount = st.countTokens();
		ArrayList devList = new ArrayList(deviceCount);
		for(int i=0;i<deviceCount;i++) {
			devList.add(st.nextToken());
		}
		return devList;
	}
	
	private void initDeviceStateMap() {
		if(deviceList != null && deviceList.size() > 0) {
			for(int i=0;i<deviceList.size();i++) {
				// Each class from the ini file gets its own zeroed 15-slot state list.
				deviceStateMap.put(deviceList.get(i),createDeviceStateList());
			}
		}	
	}
	
	/**
	 * Checks for device type already present or not in the arraylist and rewrites the ini file accordingly
	 * @param deviceType device type of parsed device
	 */
	private void checkDeviceList(String deviceType) {
		// contains uses String equality, so a class differing only in case or spacing is treated
		// as new.
		if(!deviceList.contains(deviceType)) {
			deviceList.add(deviceType);
			saveDeviceList();
		} 			
	}
	
	/**
	 * Rewrites the ini file accordingly on the basis of ArrayList of devices
	 */
	private void saveDeviceList() {
		// deviceList is static and shared by all instances, so a class added by one instance is
		// saved by any.
		int deviceCount = deviceList.size();
		if(deviceList != null && deviceCount > 0) {
			String iniPath = EgInstallInfo.getInstallDir() + "\\agent\\config\\eg_stratus.ini";
			IniFile iniFile = new IniFile(iniPath,true);
			String servicesAffectedStr = "";
			for(int i=0;i<deviceCount;i++) {
				// Classes are joined with commas in list order, e.g. [a, b] gives "a,b", the
				// format discoverDevices reads back.
				servicesAffectedStr += (String) deviceList.get(i);
				if(i+1 < deviceCount) {
					servicesAffectedStr += ",";
				}
			}
			iniFile.setValue("DEVICE_CLASS","devices",servicesAffectedStr);
			iniFile.saveFile();
		}
	}
}
