/*
 * Reads eight columns of the same SNMP table on each call and reports seven configuration values
 * per WLAN, named by its .108 value. getMeasure turns each column walk into a table keyed by row,
 * and computeMeasures looks up every column with the keys of the .108 walk. Nothing is kept
 * between calls, so each poll stands alone.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RZDWlanInfoTest_cf extends EgSnmpGenericTest{

    /**
     * Marks this as a configuration test and reads SNMP port, version and community into inherited
     * fields.
     */
    public RZDWlanInfoTest_cf(String args[])
    {
        super(args);
        setConfigInfoTestFlag(true);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpversion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(8);
        isNewDynamicInfoTest = true;
    }
    
	/**
	 * Runs a single poll with sample arguments.
	 */
	public static void main(String args[]){
    	String args1[] = 
    		{
    			"-host", "192.168.8.206", "-port", "NULL", "-snmpPort", 
    			"161", "-snmpVersion", "v1", "-snmpCommunity", "public"
    		};
    	RZDWlanInfoTest_cf t = new RZDWlanInfoTest_cf(args1);
    	t.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable params)
    {
    	try{
		String wlanIDOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.108";
		String wEssIdOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.1";
		String wauthMdeOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.3";
		String wencodeMdeOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.4";
		String wProxyOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.5";
		String wNAOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.6";
		String wSshSID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.7";
		String wSrcIPOID = ".1.3.6.1.4.1.25053.1.2.2.1.1.1.1.1.10";

		Hashtable wIDHash = getMeasure(wlanIDOID);
		Hashtable wEssIdHash = getMeasure(wEssIdOID);
		Hashtable wauthMdeHash = getMeasure(wauthMdeOID);
		Hashtable wencMdeHash = getMeasure(wencodeMdeOID);
		Hashtable wProxyHash = getMeasure(wProxyOID);
		Hashtable wNAHash = getMeasure(wNAOID);
		Hashtable wSshSIDHash = getMeasure(wSshSID);
		Hashtable wSrcIPHash = getMeasure(wSrcIPOID);
		// Every column is looked up by the index from the .108 walk. A row missing from the .5, .6
		// or .10 column gives null, which is reported as "No".
		Enumeration enumr = wIDHash.keys();
		while(enumr.hasMoreElements()){
			String cWlanId = null;
			String cEssID = null;
			String cAuthMde = null;
			String cEnode = null;
			String cProxy = null;
			String cNA = null;
			String cSShID = null;
			String cSraIP = null;
			

			
			String wID = (String)enumr.nextElement();
			cWlanId = (String)wIDHash.get(wID);
			cEssID = (String)wEssIdHash.get(wID);
			cAuthMde = (String)wauthMdeHash.get(wID);
			cEnode = (String)wencMdeHash.get(wID);
			cProxy =  (String)wProxyHash.get(wID);
			cNA =  (String)wNAHash.get(wID);
			cSShID =  (String)wSshSIDHash.get(wID);	
		    cSraIP = (String)wSrcIPHash.get(wID);
		    
		    String cProxy1 ;
			String cNA1;
		    // Only the exact text "1" becomes "Yes"; anything else, including null or the "-"
		    // placeholder, becomes "No".
		    if("1".equalsIgnoreCase(cProxy)) cProxy1 = "Yes";
		    else cProxy1 = "No";

		    if("1".equalsIgnoreCase(cNA)) cNA1 = "Yes";
		    else cNA1 = "No";

		    String cSraIP1;
		    if("1".equalsIgnoreCase(cSraIP)) cSraIP1 = "Yes";
		    else cSraIP1 = "No";
		    
			// List order fixes the meaning of each reported slot; the .1, .3, .4 and .7 values are
			// added as read, so a row absent from those columns is added as null.
			ArrayList arr = new ArrayList();
			arr.add(cEssID);
			arr.add(cAuthMde);
			arr.add(cEnode);
			arr.add(cProxy1);
			arr.add(cNA1);
			arr.add(cSShID);
			arr.add(cSraIP1);
			addNewMeasure(cWlanId,arr);
		}
	}catch(Exception e){
			// Any failure stops the loop at that row and is logged and printed rather than thrown.
			logToErrorFile("Error :","RZDWlanInfoTest_cf error occured in computeMeasure",e.toString());
			e.printStackTrace();
	}
		
		
	
    }
    
    /**
     * Same column walk as in the rate test, except that a blank or whitespace-only value is stored
     * as "-".
     */
    public Hashtable getMeasure(String oid){
		boolean success = runSnmpCmdForOid(oid);
		String lh = "";
		String rh = "";
		Hashtable measureHash = new Hashtable();
		try{
			if(success){
				lh = "";
				rh = "";
				for(int i=0; i < lhs.length;i++){
					lh = lhs[i];
					rh = rhs[i];
					if(!lh.startsWith(".")){
						if(rh.trim().length() == 0 || rh == null){
							rh = "-";
						}
						measureHash.put(lh, rh);
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error :","RZDWlanInfoTest_cf error occured in getMeasure",e.toString());
			e.printStackTrace();
		}
		return measureHash;
	}
   
}
