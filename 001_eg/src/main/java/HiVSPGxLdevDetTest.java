/*
 * Each pass refreshes the helper, then reads nine LDEV metrics, each stored as an array of
 * Hashtables that map an LDEV id to a numeric string. For every array index it walks the LDEV ids
 * of the IOPS table and builds a list of nine values in a fixed order. Any missing or unparsable
 * value becomes -5. The list is then added as a measure under that LDEV id. main runs a single
 * pass with an empty params table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * LDEV management for DKC
 */
public class HiVSPGxLdevDetTest extends GenericTest{

    /**
     * computeMeasures calls setData on this helper before asking it for LDEV data.
     */
    HitachiVSPGxHelper vspGxHelper = null;
    public HiVSPGxLdevDetTest(String args[]){
        super(args);
	vspGxHelper = new HitachiVSPGxHelper(args);
        // Nine matches the nine values added for each LDEV. Their order of adding sets the order
        // of the measures.
        setMeasureCount(9);
    }

    public void computeMeasures(Hashtable params){
	vspGxHelper.setData();
	Hashtable vspGxLdevData = null;
	
	try {
	    vspGxLdevData = vspGxHelper.getVSPGxLdevData();
	    if(vspGxLdevData == null) {
		logToErrorFile("Error","HiVSPGxLdevDetTest.computeMeasures"," Hitachi VSP LDEV Information not available");
		return;
	    }
	}
	catch(NullPointerException ex){
	    logToErrorFile("Error","HiVSPGxLdevDetTest.computeMeasures", ex.toString());
	    return;
	}
	try {
	    
	    // All nine arrays are indexed with the same i as iops. If any array is shorter, an
	    // ArrayIndexOutOfBoundsException reaches the outer catch, which ends the pass after the
	    // measures already added.
	    Hashtable iops[] = (Hashtable[])vspGxLdevData.get("LDEV_IOPS");
	    Hashtable transrate[] = (Hashtable[])vspGxLdevData.get("LDEV_TransRate");
	    Hashtable read_iops[] = (Hashtable[])vspGxLdevData.get("LDEV_Read_IOPS");  
	    Hashtable write_iops[] = (Hashtable[])vspGxLdevData.get("LDEV_Write_IOPS");   
	    Hashtable read_hit[] = (Hashtable[])vspGxLdevData.get("LDEV_Read_Hit");   
	    Hashtable write_hit[] = (Hashtable[])vspGxLdevData.get("LDEV_Write_Hit"); 
	    Hashtable c2d_trans[] = (Hashtable[])vspGxLdevData.get("LDEV_C2D_Trans"); 
	    Hashtable response[] = (Hashtable[])vspGxLdevData.get("LDEV_Response"); 
	    Hashtable backtrans[] = (Hashtable[])vspGxLdevData.get("LDEV_BackTrans"); 

	    ArrayList alist = null;
	    // One missing metric aborts the whole pass, so no LDEV is reported.
	    if((null == response) || (null == backtrans) ||
	       (iops == null) || (transrate == null) || (read_iops == null) ||
	       (write_iops == null) || (read_hit == null) || (write_hit == null) ||
	       (c2d_trans == null) ){
                logToErrorFile("Error", "HiVSPGxLdevDetTest.computeMeasures", " Hitachi VSP ldev measures missing");
                return;
	    }
	    
	    // all the matrics' lhs key must matched
	    for(int i=0; i<iops.length; i++){
		
		String iopsVal = "";
		String transVal = "";
		String riopsVal = "";
		String wiopsVal = "";
		String rhitVal = "";
		String whitVal = "";
		String c2dVal = "";
		String resVal = "";
		String backVal = "";
		
		// Only the keys of iops[i] are walked. An LDEV found only in the other tables is not
		// reported, and Hashtable enumeration order is unspecified.
		for(Enumeration enm = iops[i].keys();enm.hasMoreElements();){
		    alist = new ArrayList();
		    String dev = (String)(enm.nextElement());
		    
		    // A missing id makes get return null, and new Double(null) throws. A text such as
		    // "n/a" throws NumberFormatException. Both add -5 and keep the other eight slots. A
		    // negative reading such as "-2" is kept as -2.0.
		    try {
			iopsVal=(String)iops[i].get(dev);
			alist.add(new Double(iopsVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    
		    try {
			transVal=(String)transrate[i].get(dev);
			alist.add(new Double(transVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    try {
			riopsVal=(String)read_iops[i].get(dev);
			alist.add(new Double(riopsVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    try {
			wiopsVal=(String)write_iops[i].get(dev);
			alist.add(new Double(wiopsVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    try {
			rhitVal=(String)read_hit[i].get(dev);
			alist.add(new Double(rhitVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    
		    try {
			whitVal=(String)write_hit[i].get(dev);
			alist.add(new Double(whitVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    try {
			c2dVal=(String)c2d_trans[i].get(dev);
			alist.add(new Double(c2dVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    
		    try {
			resVal=(String)response[i].get(dev);
			alist.add(new Double(resVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    
		    try {
			backVal=(String)backtrans[i].get(dev);
			alist.add(new Double(backVal));
		    }catch(Exception e) {
			alist.add(new Double("-5"));
		    }
		    // The list is printed for every LDEV, with no debug check.
		    vspGxHelper.printOut("["+getClass().getName()+"]= Hitachi VSP LDEV FINAL=> "+dev+"==>"+alist); 
		    addNewMeasure(dev,alist);
		}
	    } 
	    
	}catch(Exception e) {
            logToErrorFile("Error", "HiVSPGxLdevDetTest.computeMeasures", e.toString());
        }
    }

    /**
     * Runs one pass from the command line with the given args and an empty params table.
     */
    public static void main(String args[]){
        Hashtable h = new Hashtable();
        HiVSPGxLdevDetTest agtHdi = new HiVSPGxLdevDetTest(args);
        agtHdi.computeMeasures(h);
    }
}
