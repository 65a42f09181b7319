/*
 * Reads Hitachi VSP LUN statistics through HitachiVSPHelper and reports eight numbers per LUN id.
 * computeMeasures calls setData, then fetches a table keyed by CSV file name whose values are
 * id-to-string tables, and takes its ids from the IOPS table. Each list holds IOPS, transfer rate,
 * sequential read hit, random read hit, sequential write hit, random write hit, C2D transfer and
 * response, in that order.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPLunDetailTest extends GenericTest{

HitachiVSPHelper vsphelp = null;

public HiVSPLunDetailTest(String[] args) 
{
	super(args);
	vsphelp = new HitachiVSPHelper(args);
	// Eight matches the eight values each id's list gets below.
	setMeasureCount(8);
}

 public void computeMeasures(Hashtable ht) 
 {
	vsphelp.setData();
	String lunid = null;
	Hashtable vspLunTb = null;
	
	try {
		vspLunTb = vsphelp.getVSPLunData();
		if(vspLunTb == null ) {
		 	logToErrorFile("Error", "HiVSPLunDetailTest.computeMeasures", "Hitachi VSP LUN Information not available");
		 	return;
		}
	}catch ( NullPointerException ex) {
		// Covers a NullPointerException thrown while the helper builds the table.
		logToErrorFile("Error", "HiVSPLunDetailTest.computeMeasures", ex.toString());
	return;
	}
	
	try {
	    Hashtable luIops 		= ((Hashtable) vspLunTb.get("LU_IOPS.CSV"));
	    Hashtable luTransRate 	= ((Hashtable) vspLunTb.get("LU_TRANSRATE.CSV"));

	    Hashtable luSeqRdHit 	= ((Hashtable) vspLunTb.get("LU_SEQ_READ_HIT.CSV"));
	    Hashtable luRndRdHit 	= ((Hashtable) vspLunTb.get("LU_RND_READ_HIT.CSV"));

	    Hashtable luSeqWrHit 	= ((Hashtable) vspLunTb.get("LU_SEQ_WRITE_HIT.CSV"));
	    Hashtable luRndWrHit 	= ((Hashtable) vspLunTb.get("LU_RND_WRITE_HIT.CSV"));

	    Hashtable luC2DHit 		= ((Hashtable) vspLunTb.get("LU_C2D_TRANS.CSV"));
	    Hashtable luResp 		= ((Hashtable) vspLunTb.get("LU_RESPONSE.CSV"));


	    // All eight tables must be present; if any is missing, no LUN is reported.
	    if(luIops == null ||  luTransRate == null ||
	    	luSeqRdHit == null || luRndRdHit == null ||
	    	luSeqWrHit == null || luRndWrHit == null ||
	    	luC2DHit == null ||  luResp == null ) {
		logToErrorFile("Error", "HiVSPLunDetailTest.computeMeasures", "Hitachi VSP LUN measures missing");
		return;
	    }else{
	    	String iops = "";
	    	String transRate = "";
	    	String rrHit = "";
	    	String rwHit = "";
	    	String wrHit = "";
	    	String wwHit = "";
	    	String dirtyTrans = "";
	    	String respTime = "";
			// Ids found only in the other seven tables are never reported, because only the IOPS
			// keys are enumerated.
			for(Enumeration e = (luIops).keys(); e.hasMoreElements();) {
			    ArrayList dataList = new ArrayList(); 
			    String id = ((String) e.nextElement());

				    try {
					        iops = (String)luIops.get(id);
					        dataList.add(new Double(iops)); 
					}catch (Exception ex) {
					         // A null or unparsable string makes the Double constructor throw, so
					         // an id with IOPS "35" but no entry in LU_TRANSRATE.CSV starts its
					         // list with [35.0, -5.0, ...].
					         dataList.add(new Double("-5"  ));
					}

					try{
						       transRate = (String)luTransRate.get(id);
						       dataList.add(new Double(transRate));
					}catch (Exception ex) {
						        dataList.add(new Double("-5"  ));
					}
				 
					try {
						         // LU_SEQ_READ_HIT.CSV lands in rrHit and LU_RND_READ_HIT.CSV in
						         // rwHit; the order of the adds, not the variable names, fixes
						         // each value's place in the list.
						         rrHit = (String)luSeqRdHit.get(id);
						         dataList.add(new Double(rrHit)); 
					}catch (Exception ex) {
						        dataList.add(new Double("-5"  ));
					}


					try{
						         rwHit = (String)luRndRdHit.get(id);
						         dataList.add(new Double(rwHit)); 
					}catch (Exception ex) {
						         dataList.add(new Double("-5"  )); 
					}


					try{
						         wrHit = (String)luSeqWrHit.get(id);
						         dataList.add(new Double(wrHit));
					}catch (Exception ex) {
						        dataList.add(new Double("-5"  ));
					}

				     try{
						        wwHit = (String)luRndWrHit.get(id);
						        dataList.add(new Double(wwHit)); 
					}
					catch (Exception ex) {
						        dataList.add(new Double("-5"  )); 
					}

					try{
						       dirtyTrans = (String)luC2DHit.get(id);
						        dataList.add(new Double(dirtyTrans)); 
					}
					catch (Exception ex) {
						        dataList.add(new Double("-5"  )); 
					}

					  try{
							        respTime = (String)luResp.get(id);
							        dataList.add(new Double(respTime));
						        }catch (Exception e8) {
                                    dataList.add(new Double("-5"  ));
	        				    }


					        // With debug set, the final list goes to standard output rather than
					        // through the helper's printOut.
					        if(debug) {
						            System.out.println("[" + getClass().getName() + "]=Hitachi VSP LUN FINAL=> " + id +
										                            "==>" + dataList);
					        }


					        addNewMeasure(id, dataList);		        
			  }
			}
	}catch ( Exception ex) {
		// Any other failure, such as an entry that is not a Hashtable, ends the pass after
		// logging; ids handled before it were already passed to addNewMeasure.
		logToErrorFile("Error", "HiVSPLunDetailTest.computeMeasures", ex.toString());
	return;
	}
 }

 public static void main(String[] args) {
	Hashtable ht = new Hashtable();
	HiVSPLunDetailTest lDet = new HiVSPLunDetailTest(args);

	lDet.computeMeasures(ht);
}
}
