/*
 * Reports eight performance values per LUN from a table of per-metric Hashtables that the usphelp
 * helper prepares, each keyed by the name of its CSV source. computeMeasures calls setData and
 * fetches the table. It then requires all eight metrics and walks the names in the IOPS table,
 * reading the same name from the other seven tables. A value that cannot be read or parsed becomes
 * -5, so every list has eight entries in a fixed order.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class UspLunDetailsTest extends GenericTest {

  HitachiUSPHelper usphelp = null;
  
  public UspLunDetailsTest( String[] args ) {
    
    super( args );

    usphelp = new HitachiUSPHelper( args );
    // Eight values per LUN, in the order the loop adds them: IOPS, transfer rate, sequential read
    // hit, random read hit, sequential write hit, random write hit, C2D transfer and response
    // time.
    setMeasureCount(8);
  }

  public void computeMeasures( Hashtable params ) {

    usphelp.setData();
    
    Hashtable uspLunDetails = null;
    
    try {
      
      uspLunDetails = usphelp.getUspLunData();
      
      if(uspLunDetails == null) {
        logToErrorFile( "Error", "UspLunDetails.computeMeasures", "USP LUN Information not available" );
        return;
      }
      
    }catch(NullPointerException es){
      // Only a NullPointerException from the fetch is handled here; other exceptions leave
      // computeMeasures.
      logToErrorFile( "Error", "UspLunDetails.computeMeasures", es.toString() );
      return;
    }
    
    try {
      
      Hashtable IopsHash = (Hashtable)uspLunDetails.get("LU_IOPS.CSV");
      Hashtable TransRateHash = (Hashtable)uspLunDetails.get("LU_TRANSRATE.CSV");
      Hashtable SeqRdHitHash = (Hashtable)uspLunDetails.get("LU_SEQ_READ_HIT.CSV");
      Hashtable RndRdHitHash = (Hashtable)uspLunDetails.get("LU_RND_READ_HIT.CSV");
      Hashtable SeqWrHitHash = (Hashtable)uspLunDetails.get("LU_SEQ_WRITE_HIT.CSV");
      Hashtable RndWrHitHash = (Hashtable)uspLunDetails.get("LU_RND_WRITE_HIT.CSV");
      Hashtable C2DHash = (Hashtable)uspLunDetails.get("LU_C2D_TRANS.CSV");
      Hashtable RspTimeHash = (Hashtable)uspLunDetails.get("LU_RESPONSE.CSV");
      
      // All eight tables must exist; one missing metric skips the whole cycle instead of reporting
      // partial lists.
      if(RspTimeHash == null || IopsHash == null || TransRateHash == null || SeqRdHitHash == null || RndRdHitHash == null || SeqWrHitHash == null || RndWrHitHash == null || C2DHash == null ) {
        logToErrorFile( "Error", "UspLunDetails.computeMeasures","USP LUN measures missing" );
        return;
      }
      
      String instIops = "";
      String instTransRate = "";
      String instSeqRdHit = "";
      String instRndRdHit = "";
      String instSeqWrHit = "";
      String instRndWrHit = "";
      String instC2D = "";
      String instRspTime = "";
      
      // Only names in the IOPS table are reported; a name that appears only in another table is
      // ignored.
      for(Enumeration ldName = IopsHash.keys(); ldName.hasMoreElements();) { 
        
        List measList = new ArrayList();
        String ldevName = (String)ldName.nextElement(); 
          
        // Each lookup has its own catch. A missing key makes new Double(null) throw, and
        // non-numeric text throws too; either case adds -5 in that slot. For example, a missing
        // response time gives -5.0 as the eighth entry.
        try {
          instIops = (String)IopsHash.get(ldevName);
          measList.add(new Double(instIops));
        }catch(Exception e) { measList.add(new Double("-5")); }

        try {
          instTransRate = (String)TransRateHash.get(ldevName);
          measList.add(new Double(instTransRate));
        }catch(Exception e) { measList.add(new Double("-5")); }
        
        try {
          instSeqRdHit = (String)SeqRdHitHash.get(ldevName);
          measList.add(new Double(instSeqRdHit));
        }catch(Exception e) { measList.add(new Double("-5")); }

        try {
          instRndRdHit = (String)RndRdHitHash.get(ldevName);
          measList.add(new Double(instRndRdHit));
        }catch(Exception e) { measList.add(new Double("-5")); }
           
        try {
          instSeqWrHit = (String)SeqWrHitHash.get(ldevName);
          measList.add(new Double(instSeqWrHit));
        }catch(Exception e) { measList.add(new Double("-5")); }
          
        try {
          instRndWrHit = (String)RndWrHitHash.get(ldevName);
          measList.add(new Double(instRndWrHit));
        }catch(Exception e) { measList.add(new Double("-5")); }
           
        try {
          instC2D = (String)C2DHash.get(ldevName);
          measList.add(new Double(instC2D));
        }catch(Exception e) { measList.add(new Double("-5")); }
          
        try {
          instRspTime = (String)RspTimeHash.get(ldevName);
          measList.add(new Double(instRspTime));
        }catch(Exception e) { measList.add(new Double("-5")); }

        // Printed only when the inherited debug flag is set.
        if(debug == true) System.out.println("[" + this.getClass().getName() + "]=USP LUN FINAL=> " + ldevName + "==>" + measList);
        
        addNewMeasure(ldevName,measList);
       }
       
    } catch(Exception exp) {
      // LUNs handled before the failure have already been passed to addNewMeasure.
      logToErrorFile( "Error", "UspLunDetails.computeMeasures", exp.toString() );
    }
    
  }
  
  public static void main(String[] args) {

		// Runs one collection cycle with an empty parameter table.
		UspLunDetailsTest test = new UspLunDetailsTest( args );
		Hashtable uInput = new Hashtable();

		test.computeMeasures(uInput);
	}
}
