import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UspBattStatusTest extends EgSnmpGenericTest {
    private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
    private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
    private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.7";
    
    public Hashtable ddDeviceSts = null;
    public Hashtable ddDeviceMsg = null;
    
	IniFile hitUspIni = null;

	public UspBattStatusTest(String []args) {
		super(args);
		setMeasureCount(1);
		File fo = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		if(fo.exists() && fo.length() > 0)
			hitUspIni= new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
		else
			logToErrorFile("Error:", "UspBattStatusTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
	}

	/**
	 * Reports one measure per row in the index table, keyed by the name from the name table for
	 * the same lhs.
	 */
	public void computeMeasures(Hashtable params) {
		System.out.println("computeMeasures");
		//Hold the index Hashtable
		Hashtable index=new Hashtable();
		Hashtable name=new Hashtable();
		Hashtable device=new Hashtable();
		// Resets the DD tables every run, so entries from the previous poll never persist.
		freeTest();

        try {
            //Get the snmp output of the index oids
            boolean stat = runSnmpCmdForOid(indexOid);
            
			if (stat && (lhs != null && lhs.length != 0) ) {
				int lhslen = lhs.length;
				for (int i=0; i<lhslen; i++) {
					index.put(lhs[i], rhs[i]);
				}
				//Get the snmp output of the name oids
				name = getStringFromSnmp(nameOid);
				device= getStringFromSnmp(deviceOid);
				//For every element in the index Hashtable, 
				Enumeration en=index.keys();
				while(en.hasMoreElements()){
					//get the corresponding index, name and device status value
					String key=(String)en.nextElement();
					String ind=(String)index.get(key);
					String vname=(String)name.get(key);
					// A row missing from the device table, or a non-numeric status, throws; the
					// catch below then skips only this row.
					try{
					String vval=( (String)device.get(key)).trim();
					String s = "HitachiUspSnmp:"+vval;
					String msg =null;
					// The raw status is kept for DD, while the measure is clamped so any status
					// above 1 becomes 0.
					String vvvs = vval;
					//Status values above 1 are reported as 0
					if (Integer.parseInt(vval) > 1)
						vval = "0";
					try{
						if(hitUspIni!=null)
							msg=hitUspIni.getValue("TestName_Measure_DD", s);
						if(msg==null)
							msg = "-";
					}catch(Exception e1){ 
						logToErrorFile("Error:", "UspBattStatusTest.computeMeasures", e1.toString());
					}
					ArrayList curr=new ArrayList();
					curr.add(new Double(vval));
					System.out.println("[UspBattStatusTest] ==> "+ vname+" ===> "+curr);
					addNewMeasure(vname, curr);
					//add the vname and state,message combination to the DD Hashtable 
					ddDeviceSts.put(vname,vvvs);
					ddDeviceMsg.put(vname,msg);
					}catch(Exception e){
						logToErrorFile("Error:", "UspBattStatusTest.computeMeasures", e.toString());
					}
				}
			}    
		}catch(Exception e) {
			logToErrorFile("Error:", "UspBattStatusTest.computeMeasures", e.toString());
		}
	}

	//Override this method to free up stuff contained in corresponding class variables
	public void freeTest() {
		ddDeviceSts = new Hashtable();
		ddDeviceMsg = new Hashtable();
	}
	
	//Maps each snmp lhs to its trimmed rhs value for the given oid
	private Hashtable getStringFromSnmp(String Oid){
		Hashtable res=new Hashtable();
		boolean stat = runSnmpCmdForOid(Oid);
        if (!stat || (lhs == null || lhs.length == 0) )
			return res;
			       
		try	{
			int lhslen = lhs.length;
    		for (int i=0; i<lhslen; i++){
	    		String val =rhs[i].trim();
				res.put(lhs[i], val);
			}
		} catch (Exception e) {
			logToErrorFile("Error:", "UspBattStatusTest.getStringFromSnmp", e.toString());
		    // Returns null on a row error; callers then fail on get() and a catch logs it.
		    return null;
		}
		
		return res;
	}

	public static void main (String [] args){
	    UspBattStatusTest hitUsp1 = new UspBattStatusTest(args);
	    hitUsp1.computeMeasures(new Hashtable());
	}
}
