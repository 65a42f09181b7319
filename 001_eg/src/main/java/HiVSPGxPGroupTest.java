/*
 * Each pass refreshes the helper and reads nine parity-group metrics. Each metric is a Hashtable
 * from a group name to a numeric string, keyed by a CSV name. For every group in the IOPS table it
 * builds a list of nine values in a fixed order and adds it as a measure under the group name. A
 * missing, unparsable or negative value is reported as -5, so every slot holds either a
 * non-negative reading or -5. main runs a single pass with an empty params table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPGxPGroupTest extends GenericTest{

    HitachiVSPGxHelper vspGxHelper = null;
    public HiVSPGxPGroupTest(String args[]){
        super(args);
	vspGxHelper = new HitachiVSPGxHelper(args);
        // Nine matches the nine slots filled for each parity group.
        setMeasureCount(9);
    }

    public void computeMeasures(Hashtable params){
	vspGxHelper.setData();
	Hashtable vspGxParityGrpData = null;
	
	try {
	    vspGxParityGrpData = vspGxHelper.getVSPGxParityGrpData();
	    if(vspGxParityGrpData == null) {
		logToErrorFile("Error","HiVSPGxPGroupTest.computeMeasures"," Hitachi VSP Parity Group Information not available");
		return;
	    }
	}
	catch(NullPointerException ex){
	    logToErrorFile("Error","HiVSPGxPGroupTest.computeMeasures", ex.toString());
	    return;
	}
	
	try {

	    // Each metric is looked up by its CSV file name. An unknown name yields null, which the
	    // check below treats as missing.
	    Hashtable iops = (Hashtable)vspGxParityGrpData.get("PG_IOPS.CSV");
	    Hashtable transrate = (Hashtable)vspGxParityGrpData.get("PG_TRANSRATE.CSV");
	    Hashtable read_iops = (Hashtable)vspGxParityGrpData.get("PG_READ_IOPS.CSV");
	    Hashtable write_iops = (Hashtable)vspGxParityGrpData.get("PG_WRITE_IOPS.CSV");
	    Hashtable read_hit = (Hashtable)vspGxParityGrpData.get("PG_READ_HIT.CSV");
	    Hashtable write_hit = (Hashtable)vspGxParityGrpData.get("PG_WRITE_HIT.CSV");
	    Hashtable c2d_trans = (Hashtable)vspGxParityGrpData.get("PG_C2D_TRANS.CSV");
	    Hashtable response = (Hashtable)vspGxParityGrpData.get("PG_RESPONSE.CSV");
	    Hashtable backtrans = (Hashtable)vspGxParityGrpData.get("PG_BACKTRANS.CSV");

	    ArrayList alist = null;
	    // One absent table ends the pass before any group is reported.
	    if((null == response) || (null == backtrans) ||
	       (iops == null) || (transrate == null) || (read_iops == null) ||
	       (write_iops == null) || (read_hit == null) || (write_hit == null) ||
	       (c2d_trans == null) ){
                logToErrorFile("Error", "HiVSPGxPGroupTest.computeMeasures", " Hitachi VSP Parity Group measures missing");
                return;
	    }
	    
	    
	    // pgName is reused across iterations and holds the current group key.
	    String pgName = ""; 
	    // all the matrics' lhs <key> must matched otherwise error.
	    {
		String iopsVal = "";
		String transVal = "";
		String riopsVal = "";
		String wiopsVal = "";
		String rhitVal = "";
		String whitVal = "";
		String c2dVal = "";
		String resVal = "";
		String backVal = "";

		// dval is shared scratch space. Each slot overwrites it before testing the sign.
		double dval = 0.0;
		// Only group names in the IOPS table are reported. Enumeration order follows the Hashtable
		// and is unspecified.
		for(Enumeration enm = iops.keys();enm.hasMoreElements();){
		    alist = new ArrayList();
		    pgName = (String)(enm.nextElement());
		    
		    // **** 1. iops Started *****
		    try {
			// Each value is parsed twice: parseDouble tests the sign, then new Double keeps the
			// text's value. "3.2" gives 3.2 and "-1" gives -5.0. A null from an absent group makes
			// parseDouble throw NullPointerException, which also gives -5.
			iopsVal=(String)iops.get(pgName);
			dval = Double.parseDouble(iopsVal);
			if(dval < 0 ) {
			    alist.add(new Double("-5.0"));
			}else{
			    alist.add(new Double(iopsVal));
			}
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    // **** 1. iops Ended *****

		    // **** 2. trans Started *****
		    try {
			// Same rule as IOPS: a negative or unusable transfer rate becomes -5.
			transVal=(String)transrate.get(pgName);
			dval = Double.parseDouble(transVal);
			if(dval < 0 ) {
			    alist.add(new Double("-5.0"));
			}else{
			    alist.add(new Double(transVal));
			}
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    // **** 2. trans Ended *****

		    // **** 3. read_iops Started *****
		    try {
			riopsVal=(String)read_iops.get(pgName);
			dval = Double.parseDouble(riopsVal);
			if(dval < 0 ) {
			    alist.add(new Double("-5.0"));
			}else{
			    alist.add(new Double(riopsVal));
			}
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    // **** 3. read_iops ended  *****
		    

		    // **** 4. write_iops Started *****
		    try {
			// Same rule: a write IOPS of "-0.5" is stored as -5.0.
			wiopsVal=(String)write_iops.get(pgName);
			dval = Double.parseDouble(wiopsVal);
			if(dval < 0 ) {
			    alist.add(new Double("-5.0"));
			}else{
			    alist.add(new Double(wiopsVal));
			}
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    // **** 4. write iops Ended  *****


		    // **** 5. read_hit Started *****
		    try {
			rhitVal=(String)read_hit.get(pgName);
			dval = Double.parseDouble(rhitVal);
			if(dval < 0 ) {
			    alist.add(new Double("-5.0"));
			}else{
			    alist.add(new Double(rhitVal));
			}
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    // **** 5. read_hit Ended  *****


		    // **** 6. write_hit Started *****
		    try {
			whitVal=(String)write_hit.get(pgName);
			dval = Double.parseDouble(whitVal);
			if(dval < 0 ) {
			    alist.add(new Double("-5.0"));
			}else{
			    alist.add(new Double(whitVal));
			}
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    // **** 6. write_hit Ended  *****

		    // **** 7. c2d_trans Started *****
		    try {
			c2dVal=(String)c2d_trans.get(pgName);
			dval = Double.parseDouble(c2dVal);
			if(dval < 0 ) {
			    alist.add(new Double("-5.0"));
			}else{
			    alist.add(new Double(c2dVal));
			}
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    // **** 7. c2d_trans Ended  *****


		    // **** 8. response Started *****
		    try {
			// Response time follows the same rule, so "0" stays 0.0 and "-7" becomes -5.0.
			resVal=(String)response.get(pgName);
			dval = Double.parseDouble(resVal);
			if(dval < 0 ) {
			    alist.add(new Double("-5.0"));
			}else{
			    alist.add(new Double(resVal));
			}
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    // **** 8. response Ended  *****
		    
		    
		    // **** 9. back_trans Started *****
		    try {
			// This is the last of the nine slots. The list now holds exactly nine Doubles whatever
			// the inputs were.
			backVal=(String)backtrans.get(pgName);
			dval = Double.parseDouble(backVal);
			if(dval < 0 ) {
			    alist.add(new Double("-5.0"));
			}else{
			    alist.add(new Double(backVal));
			}
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    // **** 9. back_trans Ended  *****


		    vspGxHelper.printOut("["+getClass().getName()+"]= Hitachi VSP Parity Group FINAL=> "+pgName+"==>"+alist); 
		    addNewMeasure(pgName, alist);
		}
	    } 
	    
	}catch(Exception e) {
            logToErrorFile("Error", "HiVSPGxPGroupTest.computeMeasures", e.toString());
        }
    }

    /**
     * Runs one pass from the command line with the given args and an empty params table.
     */
    public static void main(String args[]){
        Hashtable h = new Hashtable();
        HiVSPGxPGroupTest agtHdi = new HiVSPGxPGroupTest(args);
        agtHdi.computeMeasures(h);
    }
}
