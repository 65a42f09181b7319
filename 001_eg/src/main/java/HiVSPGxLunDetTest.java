/*
 * Each pass refreshes the helper, then reads eight LUN metrics. Each metric is one Hashtable from
 * a LUN id to a numeric string, keyed by a CSV name. For every LUN id in the IOPS table it builds
 * a list of eight values in a fixed order, with -5 for any missing or unparsable value, and adds
 * it as a measure. main runs a single pass with an empty params table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPGxLunDetTest extends GenericTest{

    HitachiVSPGxHelper vspGxHelper = null;
    public HiVSPGxLunDetTest(String args[]){
        super(args);
	vspGxHelper = new HitachiVSPGxHelper(args);
        // Eight matches the eight values added for each LUN. The order of the adds must stay
        // aligned with the measure order.
        setMeasureCount(8);
    }

    public void computeMeasures(Hashtable params){
	vspGxHelper.setData();
	Hashtable vspGxLunData = null;
	
	try {
	    vspGxLunData = vspGxHelper.getVSPGxLunData();
	    if(vspGxLunData == null) {
		logToErrorFile("Error","HiVSPGxLunDetTest.computeMeasures"," Hitachi VSP LUN Information not available");
		return;
	    }
	}
	catch(NullPointerException ex){
	    logToErrorFile("Error","HiVSPGxLunDetTest.computeMeasures", ex.toString());
	    return;
	}
	try {

	    // Each metric is read by its CSV file name. A name that does not match a stored key
	    // returns null and trips the check below.
	    Hashtable iops = (Hashtable)vspGxLunData.get("LU_IOPS.CSV");  
	    Hashtable transrate = (Hashtable)vspGxLunData.get("LU_TRANSRATE.CSV");   
	    Hashtable seq_read_hit = (Hashtable)vspGxLunData.get("LU_SEQ_READ_HIT.CSV");  
	    Hashtable rnd_read_hit = (Hashtable)vspGxLunData.get("LU_RND_READ_HIT.CSV");
	    Hashtable  seq_write_hit = (Hashtable)vspGxLunData.get("LU_SEQ_WRITE_HIT.CSV"); 
	    Hashtable rnd_write_hit = (Hashtable)vspGxLunData.get("LU_RND_WRITE_HIT.CSV");  
	    Hashtable c2d_trans = (Hashtable)vspGxLunData.get("LU_C2D_TRANS.CSV"); 
	    Hashtable response = (Hashtable)vspGxLunData.get("LU_RESPONSE.CSV");

	    ArrayList alist = null;
	    // If any one of the eight tables is absent, the whole pass is abandoned before any LUN is
	    // added.
	    if(( response == null) || (iops == null) || (transrate == null) || (seq_read_hit== null) ||
               (rnd_read_hit == null) || (seq_write_hit == null) || (rnd_write_hit == null) ||
               (c2d_trans == null) ){
                logToErrorFile("Error", "HiVSPGxLunDetTest.computeMeasures", " Hitachi VSP LUN measures missing");
                return;
	    }
	    
	    // all the matrics' lhs key must matched
		
		String iopsVal = "";	  
		String transVal = "";	   
		String seqrhitVal = "";	   
		String rndrhitVal = "";	   
		String seqwhitVal = "";	   
		String rndwhitVal = "";	   
		String c2dVal = "";	   
		String resVal = "";	   

		// The LUN ids come only from the IOPS table, so a LUN missing from it is never reported. A
		// LUN present there but missing elsewhere gets -5 in those slots.
		for(Enumeration enm = iops.keys();enm.hasMoreElements();){

		    alist = new ArrayList();
		    String dev = (String)(enm.nextElement());
		    
		    // get returns null for an absent LUN, and new Double(null) throws. Bad text throws
		    // NumberFormatException. Either way -5 fills the slot. Negative readings are passed
		    // through unchanged.
		    try {
			iopsVal=(String)iops.get(dev);
			alist.add(new Double(iopsVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    
		    try {
			transVal=(String)transrate.get(dev);
			alist.add(new Double(transVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    try {
			seqrhitVal=(String)seq_read_hit.get(dev);
			alist.add(new Double(seqrhitVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    try {
			rndrhitVal=(String)rnd_read_hit.get(dev);
			alist.add(new Double(rndrhitVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    try {
			seqwhitVal=(String)seq_write_hit.get(dev);
			alist.add(new Double(seqwhitVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    
		    try {
			rndwhitVal=(String)rnd_write_hit.get(dev);
			alist.add(new Double(rndwhitVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    try {
			c2dVal=(String)c2d_trans.get(dev);
			alist.add(new Double(c2dVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    
		    try {
			resVal=(String)response.get(dev);
			alist.add(new Double(resVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    
		    // The list is printed only when debug is set.
		    if(debug)
			vspGxHelper.printOut("["+getClass().getName()+"]= Hitachi VSP LUN FINAL=> "+dev+"==>"+alist); 
		    addNewMeasure(dev, alist);
		}
	    
	}catch(Exception e) {
            logToErrorFile("Error", "HiVSPGxLunDetTest.computeMeasures", e.toString());
        }


    }

    /**
     * Runs one pass from the command line with the given args and an empty params table.
     */
    public static void main(String args[]){
        Hashtable h = new Hashtable();
        HiVSPGxLunDetTest agtHdi = new HiVSPGxLunDetTest(args);
        agtHdi.computeMeasures(h);
    }
}
