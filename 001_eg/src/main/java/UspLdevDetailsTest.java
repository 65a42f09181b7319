/*
 * Reports nine performance values per logical device, taken from tables that the usphelp helper
 * prepares. computeMeasures calls setData, then fetches a table that maps each metric name to an
 * array of Hashtables, and it requires all nine metric arrays. For each array position it walks
 * the device names in the IOPS table and looks up the same name at the same position in the other
 * eight tables. A device therefore appears only if the IOPS table has it. A value that cannot be
 * read or parsed becomes -5, so each list has nine entries.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class UspLdevDetailsTest extends GenericTest {

  HitachiUSPHelper usphelp = null;
  
  public UspLdevDetailsTest( String[] args ) {
    
    super( args );

    usphelp = new HitachiUSPHelper( args );
    // Nine values per device, in the order the loop adds them: IOPS, transfer rate, read IOPS,
    // write IOPS, read hit, write hit, C2D transfer, response time and background transfer.
    setMeasureCount(9);
  }

  public void computeMeasures( Hashtable params ) {

    usphelp.setData();
    
    Hashtable uspLdevDetails = null;
    
    try {
      
      uspLdevDetails = usphelp.getUspLdevData();
      
      if(uspLdevDetails == null) {
        logToErrorFile( "Error", "UspLdevDetails.computeMeasures", "USP LDEV Information not available" );
        return;
      }
      
    }catch(NullPointerException es){
      // Only a NullPointerException from the fetch is handled here; other exceptions leave
      // computeMeasures.
      logToErrorFile( "Error", "UspLdevDetails.computeMeasures", es.toString() );
      return;
    }
    
    try {
      
      Hashtable[] IopsHash = (Hashtable[])uspLdevDetails.get("LDEV_IOPS");
      Hashtable[] TranRateHash = (Hashtable[])uspLdevDetails.get("LDEV_TransRate");
      Hashtable[] RdIopsHash = (Hashtable[])uspLdevDetails.get("LDEV_Read_IOPS");
      Hashtable[] WrIopsHash = (Hashtable[])uspLdevDetails.get("LDEV_Write_IOPS");
      Hashtable[] RdHitHash = (Hashtable[])uspLdevDetails.get("LDEV_Read_Hit");
      Hashtable[] WrHitHash = (Hashtable[])uspLdevDetails.get("LDEV_Write_Hit");
      Hashtable[] C2DHash = (Hashtable[])uspLdevDetails.get("LDEV_C2D_Trans");
      Hashtable[] RspTimeHash = (Hashtable[])uspLdevDetails.get("LDEV_Response");
      Hashtable[] BgHash = (Hashtable[])uspLdevDetails.get("LDEV_BackTrans");
      
      // All nine arrays must exist; one missing metric skips the whole cycle instead of reporting
      // partial lists.
      if(RspTimeHash == null || BgHash == null || IopsHash == null || TranRateHash == null || RdIopsHash == null || WrIopsHash == null || RdHitHash == null || WrHitHash == null || C2DHash == null ) {
        logToErrorFile( "Error", "USPLdevDetails.computeMeasures","USP ldev measures missing" );
        return;
      }
      
      String instIops = "";
      String instTransRate = "";
      String instRdIops = "";
      String instWrIops = "";
      String instRdHit = "";
      String instWrHit = "";
      String instC2D = "";
      String instRspTime = "";
      String instBg = "";
      String instKey = "";
      
      // Metrics are matched by array position: position i of every array is read for the devices
      // found at position i of the IOPS array.
      for(int indxHash = 0; indxHash < IopsHash.length; indxHash++) {
        
        for(Enumeration ldevName = IopsHash[indxHash].keys(); ldevName.hasMoreElements();) { 

           List measList = new ArrayList();
           instKey = (String)ldevName.nextElement(); 
           
           // Each lookup has its own catch, so one bad value does not drop the device. A missing
           // key makes new Double(null) throw, non-numeric text throws, and a shorter array throws
           // an index error; each case adds -5 in that slot. For example, IOPS "12.5" with a
           // missing transfer rate gives [12.5, -5.0, ...].
           try {
             instIops = (String)IopsHash[indxHash].get(instKey);
             measList.add(new Double(instIops));
           }catch(Exception e) { measList.add(new Double("-5")); }

           try {
             instTransRate = (String)TranRateHash[indxHash].get(instKey);
             measList.add(new Double(instTransRate));
           }catch(Exception e) { measList.add(new Double("-5")); }
           
           try {
             instRdIops = (String)RdIopsHash[indxHash].get(instKey);
             measList.add(new Double(instRdIops));
           }catch(Exception e) { measList.add(new Double("-5")); }
           
           try {
             instWrIops = (String)WrIopsHash[indxHash].get(instKey);
             measList.add(new Double(instWrIops));
           }catch(Exception e) { measList.add(new Double("-5")); }

           try {
             instRdHit = (String)RdHitHash[indxHash].get(instKey);
             measList.add(new Double(instRdHit));
           }catch(Exception e) { measList.add(new Double("-5")); }
           
           try {
             instWrHit = (String)WrHitHash[indxHash].get(instKey);
             measList.add(new Double(instWrHit));
           }catch(Exception e) { measList.add(new Double("-5")); }
           
           try {
             instC2D = (String)C2DHash[indxHash].get(instKey);
             measList.add(new Double(instC2D));
           }catch(Exception e) { measList.add(new Double("-5")); }
          
           try {
             instRspTime = (String)RspTimeHash[indxHash].get(instKey);
             measList.add(new Double(instRspTime));
           }catch(Exception e) { measList.add(new Double("-5")); }
          
           try {
             instBg = (String)BgHash[indxHash].get(instKey);
             measList.add(new Double(instBg));
           }catch(Exception e) { measList.add(new Double("-5")); }
   
           // Prints each device's final list to standard output on every cycle.
           System.out.println("[" + this.getClass().getName() + "]=USP LDEV FINAL=> " + instKey + "==>" + measList);

           // A device name that is found at more than one array position is passed here once per
           // position.
           addNewMeasure(instKey,measList);
       }
       
     }

    } catch(Exception exp) {
      // Devices handled before the failure have already been passed to addNewMeasure.
      logToErrorFile( "Error", "USPLdevDetails.computeMeasures", exp.toString() );
    }

  }
  
  public static void main(String[] args) {

		// Runs one collection cycle with an empty parameter table.
		UspLdevDetailsTest test = new UspLdevDetailsTest( args );
		Hashtable uInput = new Hashtable();

		test.computeMeasures(uInput);
	}
  
}
