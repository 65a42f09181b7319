/*
 * Turns the port-channel endpoint records gathered for this reportingName into per-entity measures
 * and a table of descriptor strings. computeMeasures calls collectMetrics, takes this host's list
 * from lanFabricEthLanPcEpHash, and converts it with getValueAsHashtable. Each entry yields two
 * state numbers for addNewMeasure and eleven text fields for pcDDHash. UCSLanCloudPcEpTest_DD
 * reads those fields back by position.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSLanCloudPcEpTest extends UCSTestBase{

     /**
      * Keyed by the entity name after its first "/" is dropped, each value an ArrayList of 11
      * strings. It is public so the detail class can read it, and it is replaced with an empty
      * table on freeTest and on every run that finds data.
      */
     public  Hashtable pcDDHash  =  new Hashtable();

     public UCSLanCloudPcEpTest(String[] args){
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
	    // getValueAsHashtable is expected to return a table keyed by entity name whose values are
	    // attribute Hashtables, as the casts below require.
	    if(lanFabricEthLanPcEpHash.containsKey(reportingName)){
	    	valuesAsList= (ArrayList)lanFabricEthLanPcEpHash.get(reportingName);
	    }
	    
	    Hashtable values =  null;
	    if(valuesAsList!= null && valuesAsList.size()>0){
	    	values = getValueAsHashtable(valuesAsList);
	    }
	    
	    // Returning here comes before pcDDHash is reset, so a run with no data leaves the previous
	    // run's descriptor table in place.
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
		   String portId=(String) valuesHash.get("portId");
		   String slotId=(String) valuesHash.get("slotId");
		   String switchId=(String) valuesHash.get("switchId");
		   String membership=(String) valuesHash.get("membership");
		   String type=(String) valuesHash.get("type");
		   String ifRole=(String) valuesHash.get("ifRole");
		   String ifType=(String) valuesHash.get("ifType");
		   String transport=(String) valuesHash.get("transport");
		   String epDn=(String) valuesHash.get("epDn");
		   String locale=(String) valuesHash.get("locale");
		   String NameStr=(String) valuesHash.get("name");

		   // operStateNum comes from adminState via getFCAdminState, and adminStateNum comes from
		   // operState via getFabricOperState; the names are kept as they are because the measure
		   // order below depends on them.
		   double operStateNum = getFCAdminState(adminState);
		   double adminStateNum = getFabricOperState(operState);
		   
		   // Only the text after the first "/" is kept, e.g. "a/b/c" becomes "b/c". A name without
		   // "/" is used whole.
		   int beginIndex = name.indexOf("/");
	           if(beginIndex > -1){
	              name = name.substring(beginIndex+1);
	           }

		   ArrayList ddArr  = new ArrayList();
		   
		    //Check for NULL
	    	   if(portId == null || portId.length() <= 0 ) {
		       portId = "-";
		   } 

		   if(slotId == null || slotId.length() <= 0 ) {
		       slotId = "-";
		   }
		   
		   if(switchId == null || switchId.length() <= 0 ) {
		       switchId = "-";
		   } 
	   
		   if(membership == null || membership.length() <= 0 ) {
		       membership = "-";
		   } 
		   
		   if(type == null || type.length() <= 0 ) {
		       type = "-";
		   }
		   
		   if(ifRole == null || ifRole.length() <= 0 ) {
		       ifRole = "-";
		   } 
		   if(ifType == null || ifType.length() <= 0 ) {
		       ifType = "-";
		   } 
		   
		   if(transport == null || transport.length() <= 0 ) {
		       transport = "-";
		   } 

		   if(epDn == null || epDn.length() <= 0 ) {
		       epDn = "-";
		   } 

		   if(locale == null || locale.length() <= 0 ) {
		       locale = "-";
		   } 
		   if(NameStr == null || NameStr.length() <= 0 ) {
		       NameStr = "-";
		   } 
		  
		    // This order is the index contract with UCSLanCloudPcEpTest_DD, which reads positions
		    // 0 to 10 in the same sequence.
		    ddArr.add(portId);
		    ddArr.add(slotId);
		    ddArr.add(switchId);
		    ddArr.add(membership);
		    ddArr.add(type);
		    ddArr.add(ifRole);
		    ddArr.add(ifType);
		    ddArr.add(transport); 
		    ddArr.add(epDn);
		    ddArr.add(locale);
		    ddArr.add(NameStr);
		   
		    pcDDHash.put(name,ddArr);
	    	    ArrayList measureList = new ArrayList();
		    // The measure values go in as adminStateNum then operStateNum, each boxed as a Double.
		    measureList.add(new Double(adminStateNum));
		    measureList.add(new Double(operStateNum));
		    
		    addNewMeasure(name,measureList);
	    }
	   	}
	    catch(Exception e){
		
		// Any exception stops the loop, but measures and pcDDHash entries added before it remain.
		// The error is printed, written to the error file under entity, and traced.
		System.out.println("[UCSLanCloudPcEpTest] "+
				   "Exception occured while calling the computeMeasures method "+e);
		String exception = EgInstallInfo.getStackTraceAsString(e);
		logToErrorFile("ERROR",entity,exception);
		e.printStackTrace();

	    }
	}
}
