/*
 * Reads three scalar device counts over SNMP and reports them as one record, and also fetches a
 * table whose values become detail lines for a separate detail handler. computeMeasures calls
 * getMeasure for each count and getMeasures for the table, then fills ddList with each table value
 * followed by fieldSep. ddList is public so the detail class can read it after a poll. fieldSep is
 * shared by all instances and fetched only once.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RZDDevInfoTest extends EgSnmpGenericTest {
/**
 * Empty until the first constructor loads the separator; the empty length is what triggers that
 * load.
 */
private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    public ArrayList ddList = new ArrayList();
	private static final int RUCKUS_DeviceInfo_MEASURE_COUNT = 3;
	
    public RZDDevInfoTest(String[] args) {
		        super(args);
        setMeasureCount(RUCKUS_DeviceInfo_MEASURE_COUNT);
                snmpPortNo = getValueForParam("snmpPort");
        snmpVersion =getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
	 	isNewDynamicInfoTest=true;
		// The length is checked again inside the lock on sync0, so two constructors racing here
		// fetch the separator only once.
		if(fieldSep.length()==0) {
           synchronized(sync0) {
                if(fieldSep.length()==0) {
                   fieldSep = new EgTesterInfo("agent").getDDSeparator1();
                               }
                       }
        }
		

    }

    public static void main(String[] args) {
		  	String args1[] = {"-host", "192.168.8.247", "-port", "NULL",
			"-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
	RZDDevInfoTest obj = new RZDDevInfoTest(args1);
		obj.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable params) {
        try {
			
////////// Get the device information from the agent //////////
		 double accesspoints;
		 double connectedusers;
		 double associateusers;
		 Hashtable apmap;
		 accesspoints=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.1.0");
		 connectedusers=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.2.0");
		 associateusers=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.3.0");
		 apmap=getMeasures(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.1");
		 String key;
		 String value="";
		 String temp="";
		 
		 // ddList is rebuilt only when the access point count is positive. Otherwise, including
		 // the -5 failure value, the lines from the previous call stay in place.
		 if(accesspoints>0){	
		  ddList = new ArrayList();
         // Hashtable enumeration order is unspecified, so the detail lines do not follow the row
         // order of the table.
         Enumeration enu=apmap.keys();	
		 while(enu.hasMoreElements()){
		 
         key=(String)enu.nextElement();
         value = (String)apmap.get(key);         
         temp=value+fieldSep;
         if(temp!=null)
		 ddList.add(temp);
		 
		}
		}
						 
		ArrayList record=  new ArrayList();
		record.add(new Double(accesspoints));
		record.add(new Double(connectedusers));
		record.add(new Double(associateusers));
		addNewMeasure(record);
		
       } catch (Exception ex) {
            logToErrorFile("Error :", "RZDDeviceInfo error occured in computeMeasure", ex.toString());
            ex.printStackTrace();
           
        }
    }

	/**
	 * Builds a map from each lhs entry that does not start with "." to its rhs entry; a duplicate
	 * key keeps the later value. A null value makes Hashtable.put throw, which is logged, and the
	 * rows stored up to that point are returned.
	 */
	public Hashtable getMeasures(String oidStr) {
		 String key="";
        String key_val = "";
        Hashtable measure = new Hashtable();
        boolean success=runSnmpCmdForOid(oidStr);
        try{
		if (success) {
            for (int i = 0; i < lhs.length; i++) {
			
					if(!lhs[i].startsWith(".")) {
						key=lhs[i];
                    	key_val = rhs[i];
                    	measure.put(key,key_val);

           			}
        		}
        	}}catch (Exception ex) {
            logToErrorFile("Error :", entity + "error occured in computeMeasures", ex.toString());
            ex.printStackTrace();
        }

        return measure;
	}
	
    /**
     * Same parse as in the statistics test: the last rhs entry decides the result, with -5 for a
     * failed request or an unparseable entry.
     */
    public double getMeasure(String oidStr) {
        boolean success = false;
        double val = -5;
        String key = null;
        String key_val = null;
        success = runSnmpCmdForOid(oidStr);
        if (success) {
            for (int i = 0; i < lhs.length; i++) {               
                key_val = rhs[i];
                try{
                val = Double.parseDouble(key_val);
                }catch (Exception ce) {
             val = -5;
			logToErrorFile("Error :", entity + "error occured in getMeasure", ce.toString());
			ce.printStackTrace();
				}
           	}   
		}
        return val;
    }
}
