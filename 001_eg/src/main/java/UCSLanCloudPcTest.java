/*
 * Turns the port-channel records gathered for this reportingName into five numeric measures per
 * entity and a table of seven descriptor strings. computeMeasures calls collectMetrics, reads this
 * host's list from lanFabricEthLanPcHash, and converts it with getValueAsHashtable. Each entry is
 * mapped to state, speed and VLAN numbers for addNewMeasure. The text attributes go into pcDDHash
 * for UCSLanCloudPcTest_DD to read back by index.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSLanCloudPcTest extends UCSTestBase{

    /**
     * Keyed by the entity name after its first "/", each value an ArrayList of 7 strings. It is
     * replaced with an empty table by freeTest and by each run that finds data.
     */
    public  Hashtable pcDDHash  =  new Hashtable();

    public UCSLanCloudPcTest(String[] args){
	super(args);
 	setMeasureCount(measureCount);
	isNewDynamicInfoTest= true;

    }

	public void freeTest(){
	    pcDDHash = new Hashtable();
	}

    public void computeMeasures(Hashtable params){
	try {

	    collectMetrics();

	    ArrayList valuesAsList =null;
	    if(lanFabricEthLanPcHash.containsKey(reportingName)){
	    	valuesAsList= (ArrayList)lanFabricEthLanPcHash.get(reportingName);
	    }
	    
	    Hashtable values =  null;
	    if(valuesAsList!= null && valuesAsList.size()>0){
	    	values = getValueAsHashtable(valuesAsList);
	    }
	    
	    // This return comes before pcDDHash is reset, so an empty run keeps the table from the
	    // previous run.
	    if(values == null || values.size()== 0){
	    	return ;
	    }

	    // compute Measures

	   
       	    pcDDHash = new Hashtable();
	    String value =null;
	    String name =null;
	    Enumeration enum1 = values.keys();
	    while(enum1.hasMoreElements()){
		name = (String)enum1.nextElement();
		if(name == null || name.length() == 0 ){
		    continue;
		}
		
		Hashtable valuesHash =(Hashtable)values.get(name); 
		if(valuesHash == null || valuesHash.size() == 0 ) {
		    continue;
		}

		String adminState=(String) valuesHash.get("adminState");
		String operState=(String) valuesHash.get("operState");
		String operSpeed=(String) valuesHash.get("operSpeed");
		String adminSpeed=(String) valuesHash.get("adminSpeed");
		String vlanStatus=(String) valuesHash.get("vlanStatus");
		String portId=(String) valuesHash.get("portId");
		String switchId=(String) valuesHash.get("switchId");
		String type=(String) valuesHash.get("type");
		String ifType=(String) valuesHash.get("ifType");
		String transport=(String) valuesHash.get("transport");
		String flowCtrlPolicy=(String) valuesHash.get("flowCtrlPolicy");
		String VcName=(String) valuesHash.get("name");


		// Inputs and targets cross over as written: operStateNum comes from adminState,
		// adminStateNum from operState, operSpeedNum from adminSpeed, and adminSpeedNum from
		// operSpeed. vlanStatusNum is mapped directly.
		double operStateNum = getFCAdminState(adminState);
		double adminStateNum = getNetworkPortOperState(operState);
		double operSpeedNum= getEthPortSpeed(adminSpeed);
		double adminSpeedNum= getEthPortSpeed(operSpeed);
		double vlanStatusNum= getvLanStatus(vlanStatus);
		
		// Only the text after the first "/" is kept, e.g. "x/y/z" becomes "y/z".
		int beginIndex = name.indexOf("/");
	        if(beginIndex > -1){
	            name = name.substring(beginIndex+1);
	        }

		ArrayList ddArr  = new ArrayList();
		

		// Missing or empty descriptor attributes become "-" so the detail line never carries null.
		if(portId == null || portId.length() <= 0 ) {
		    portId = "-";
		}

		 if(switchId == null || switchId.length() <= 0 ) {
		       switchId = "-";
		   } 
	    
		 if(type == null || type.length() <= 0 ) {
		       type = "-";
		   } 

		 if(ifType == null || ifType.length() <= 0 ) {
		       ifType = "-";
		   } 
		 
		 if(transport == null || transport.length() <= 0 ) {
		       transport = "-";
		 } 


		 if(flowCtrlPolicy == null || flowCtrlPolicy.length() <= 0 ) {
		       flowCtrlPolicy= "-";
		   } 

		 if(VcName == null || VcName.length() <= 0 ) {
		       VcName = "-";
		   } 
		
		// Positions 0 to 6 here are the ones UCSLanCloudPcTest_DD reads back, in the same order.
		ddArr.add(portId);
		ddArr.add(switchId);
		ddArr.add(type);
		ddArr.add(ifType); 
		ddArr.add(transport);
		ddArr.add(flowCtrlPolicy);
		ddArr.add(VcName);
		 
		pcDDHash.put(name,ddArr);
	    	ArrayList measureList = new ArrayList();
		// The five measure values are added in this order: adminStateNum, operStateNum,
		// operSpeedNum, adminSpeedNum, vlanStatusNum.
		measureList.add(new Double(adminStateNum));
		measureList.add(new Double(operStateNum));
		measureList.add(new Double(operSpeedNum));
		measureList.add(new Double(adminSpeedNum));
		measureList.add(new Double(vlanStatusNum));
		
		addNewMeasure(name,measureList);
	    }
	   	}
	    catch(Exception e){
		
		// An exception ends the loop and keeps the entries already added. It is printed, logged
		// under entity, and traced.
		System.out.println("[UCSLanCloudPcTest] "+
				   "Exception occured while calling the computeMeasures method "+e);
		String exception = EgInstallInfo.getStackTraceAsString(e);
		logToErrorFile("ERROR",entity,exception);
		e.printStackTrace();

	    }
	}
}
