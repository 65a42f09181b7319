/*
 * Reads three SNMP columns for hardware components (description, numeric status code and status
 * detail) and reports one measure per component. computeMeasures fetches each column through
 * getMeasure and joins the rows on their shared index key. getState turns each status code into a
 * 1/0/-1 measure, and getStatusDesc turns it into a text label. ddHash is rebuilt on every call
 * and keyed by the component description, the same name the measure is added under. The diagnosis
 * class therefore sees only the rows from the most recent computeMeasures call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PixHwStatusTest extends EgSnmpGenericTest{

	public String s_memoryStatus = "";
	public String s_diskStatus = "";
	public String s_powerStatus = "";
	public String s_netInterfaceStatus = "";
	public String s_cpuStatus = "";
	public String s_primaryUnitStatus = "";
	public String s_secondaryUnitStatus = "";

	public String s_memoryStatusDetail = "";
	public String s_diskStatusDetail = "";
	public String s_powerStatusDetail = "";
	public String s_netInterfaceStatusDetail = "";
	public String s_cpuStatusDetail = "";
	public String s_primaryUnitStatusDetail = "";
	public String s_secondaryUnitStatusDetail = "";
	
	/**
	 * Maps each component description to a two-item list, the status label first and the detail
	 * text second. The whole table is replaced at the start of each computeMeasures call.
	 */
	Hashtable ddHash = new Hashtable();
	ArrayList ddList = new ArrayList();

	public PixHwStatusTest(String[] test_args )
	{
		super(test_args);
		// One value per measure name: the mapped component state.
		setMeasureCount(1);
	}
    
	/**
	 * The three tables are matched by the same index key; a key missing from the unit table gives
	 * state -1 and a key missing from the detail table gives an empty detail.
	 */
	public void  computeMeasures(Hashtable params){		
		Hashtable systemComponentHash,systemUnitHash,statusDetailHash = null;
		int state = -1;
		try {
			ddHash = new Hashtable();
			// component descriptions, status codes and status details, keyed by table index
			systemComponentHash = getMeasure(".1.3.6.1.4.1.9.9.147.1.2.1.1.1.2");
			systemUnitHash = getMeasure(".1.3.6.1.4.1.9.9.147.1.2.1.1.1.3");
			statusDetailHash = getMeasure(".1.3.6.1.4.1.9.9.147.1.2.1.1.1.4");

			String key,value = "";
			String state_str,comp_descr = "";
			if ( (systemComponentHash!= null) && systemComponentHash.size() > 0 ){

                Enumeration enm = systemComponentHash.keys();

				while ( enm.hasMoreElements() )	{
					key = (String)enm.nextElement();
					comp_descr = (String)systemComponentHash.get(key);
					// getMeasure returns an empty table on failure, never null, so these lookups
					// yield null only for a key missing from that column.
					state_str = (String)systemUnitHash.get(key);
					state = parseInt(state_str);
					
					value = (String)statusDetailHash.get(key);
					// Example: status code 5 gives measure 0 here and the label overTemp below,
					// while code 2 gives 1 and up.
					addNewMeasure(comp_descr,getArrayList(getState(state)));
					String ddStr = getStatusDesc(state);
					// A fresh list is needed for every row; reusing one list would make every
					// ddHash entry point at the values of the last row.
					ddList = new ArrayList();
					ddList.add(new String(ddStr));
					ddList.add(new String(value == null ? "" : value));

					// If two rows share a description, the later row replaces the earlier one in
					// ddHash.
					ddHash.put(comp_descr,ddList);
				}
			}	
		}catch (Exception e){
            e.printStackTrace();
        }
    }

    
	public Hashtable getMeasure(String oid)
	{
		boolean result = runSnmpCmdForOid( oid );
		Hashtable newHash = new Hashtable();
		String name = "";
		String val = "";
		if (result)
		{
			// lhs and rhs are the inherited parallel arrays filled by runSnmpCmdForOid. Rows whose
			// key starts with a dot are skipped, so only the index-keyed entries remain.
			for ( int i=0; i<lhs.length; i++)
			{
				if ( !(lhs[i].startsWith(".")))
					newHash.put(lhs[i],rhs[i] );
			}
		}
		return newHash;
	}
	
	private ArrayList getArrayList(double val)
	{
		ArrayList alist = new ArrayList(1);
		alist.add( new Double(val) );
		return(alist);
	}


	/**
	 * Returns -1 when the text is null or not an integer, so a missing status row falls into the
	 * default branches of getState and getStatusDesc.
	 */
	private int parseInt(String aString)	{
		int parsedStr = -1;
		try{
             parsedStr = Integer.parseInt( aString );
        }catch (Exception e){   
            e.printStackTrace();
        }
        return parsedStr;
	}


	/**
	 * Codes 0, 1, 2, 6, 8, 9 and 10 map to 1, and codes 3, 4, 5 and 7 map to 0. Any other code,
	 * including the -1 parse result, maps to -1.
	 */
	private int getState(int state){
		switch ( state ) {
		case 0:
			return 1;			
		case 1 :
			return 1;
		case 2:
			return 1;
		case 3:
			return 0;
		case 4:
			return 0;
		case 5:
			return 0;
		case 6:
			return 1;
		case 7:
			return 0;
		case 8:
			return 1;
		case 9:
			return 1;
		case 10:
			return 1;
		default:
			return -1;
		}
	}
	
	/**
	 * Codes 1 to 10 have labels; 0 and every other code give an empty string.
	 */
	private String getStatusDesc(int state){
		String retStr = "";
		switch ( state ) {
		case 1 :
			retStr =  "other";
			break;
		case 2:
			retStr =   "up";
			break;
		case 3:
			retStr =  "down";
			break;
		case 4:
			retStr =  "error";
			break;
		case 5:
			retStr =  "overTemp";
			break;
		case 6:
			retStr =  "busy";
			break;
		case 7:
			retStr =  "noMedia";
			break;
		case 8:
			retStr =  "backup";
			break;
		case 9:
			retStr =  "active";
			break;
		case 10:
			retStr =  "standby";
			break;
		default:
			retStr =  "";
		}
		return retStr;
	}
}
