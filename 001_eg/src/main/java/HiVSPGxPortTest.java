/*
 * Reads Hitachi VSP Gx port statistics through HitachiVSPGxHelper and reports three numbers per
 * port id. computeMeasures first calls setData on the helper, then fetches a table keyed by CSV
 * file name whose values are id-to-string tables. Only the ids in the IOPS table are reported,
 * each with the list IOPS, KBPS, response, in that order. main builds one instance from the
 * command-line arguments and runs a single pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

//Hitachi VSP Port Information
public class HiVSPGxPortTest extends GenericTest{
	HitachiVSPGxHelper vspGxHelper = null;
	public HiVSPGxPortTest(String[] args) {
	super(args);
	vspGxHelper = new HitachiVSPGxHelper(args);

	// Three matches the three values added to each id's list below.
	setMeasureCount(3);
	}


	@Override
	public void computeMeasures(Hashtable ht) {
	vspGxHelper.setData();
	String portid = null;

	Hashtable vspPortTb = null;
	
	try {
	vspPortTb = vspGxHelper.getVSPGxPortData();
	if(vspPortTb == null ) {
	 	logToErrorFile("Error", "HiVSPGxPortTest.computeMeasures", " Hitachi VSP Port Information not available");
	 	return;
	}
	}catch ( NullPointerException ex) {
		logToErrorFile("Error", "HiVSPGxPortTest.computeMeasures", ex.toString());
	return;
	}
	
	// This loop only logs each top-level key; it sets nothing used later.
	Enumeration portids = vspPortTb.keys();
	
	while(portids.hasMoreElements())
	{
		 portid = (String)portids.nextElement();
		 vspGxHelper.printOut("USP PORT Usage sub class--->" +portid);		 
	}
	try {
	    Hashtable portIops = ((Hashtable) vspPortTb.get("PORT_IOPS.CSV"));
	    Hashtable portbps = ((Hashtable) vspPortTb.get("PORT_KBPS.CSV"));	    
	    Hashtable portResponse = ((Hashtable) vspPortTb.get("PORT_RESPONSE.CSV"));

	    // All three tables must be present; if any is missing, no port is reported at all.
	    if(portIops== null ||  portbps == null || portResponse == null ) {
		logToErrorFile("Error", "HiVSPGxPortTest.computeMeasures", " Hitachi VSP Port measures missing");
		return;
	    }else{
	    	String iops = "";
	    	String bps = "";
	    	String portRps = "";
	    	String portWps = "";
	    	
		    // Ids found only in the KBPS or response tables are never reported, because only the
		    // IOPS keys are enumerated.
		    for(Enumeration e = (portIops).keys(); e.hasMoreElements();) {
		    	 ArrayList dataList = new ArrayList();
		        String id = ((String) e.nextElement());
		    
		    	 try {
			        iops = (String)portIops.get(id);
			        dataList.add(new Double(iops)); 
		    	 	}catch (Exception ex) {
		        // A null or unparsable string makes the Double constructor throw, so IOPS "120",
		        // no KBPS entry and response "x" give [120.0, -5.0, -5.0].
		        dataList.add(new Double("-5")); 
		    	 	}

		    	 try{
		         bps = (String)portbps.get(id);
		        dataList.add(new Double(bps));
		    	 	}catch (Exception ex) {
		         dataList.add(new Double("-5"));
		    	 	}
	 
		    	 try {
			         portRps = (String)portResponse.get(id);
			         dataList.add(new Double(portRps));
		    	 	}catch (Exception ex) {
			         dataList.add(new Double("-5"));
		    	 	}

		        vspGxHelper.printOut("[" + getClass().getName() + "]= Hitachi VSP Port FINAL=> " +
		                                    id + "==>" + dataList);
		       
		            	 addNewMeasure(id, dataList);		        
		    } 
	    }
	}catch ( Exception ex) {
	logToErrorFile("Error", "HiVSPGxPortTest.computeMeasures", ex.toString());
	return;
	}
	}

	public static void main(String[] args) {
	Hashtable ht = new Hashtable();
	HiVSPGxPortTest vPort = new HiVSPGxPortTest(args);

	vPort.computeMeasures(ht);
	}
}
