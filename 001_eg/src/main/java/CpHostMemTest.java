/*
 * Walks a host memory SNMP subtree and reports six measures in a fixed order: four values picked
 * by sub-index and divided by 1024, then the growth since the previous poll of two counters, also
 * divided by 1024. Values missing from the reply stay -5. The counter baselines in prevFailedAlloc
 * and prevFailedFree carry over between calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;

// Host memory snmp request
// .1.3.6.1.4.1.2620.1.1.26.1

public class CpHostMemTest extends EgSnmpGenericTest {
  
  private static String lnServerOid1  = ".1.3.6.1.4.1.2620.1.1.26.1";
  private static int numMeasures = 6;
  
  private static int kb = 1024;
  
  /**
   * -5 means no baseline yet.
   */
  private double prevFailedAlloc = -5;
  private double prevFailedFree = -5;  
  
  // set when the failed alloc/free counters were seen in the current poll
  boolean bfFailedAllocStatus ;
  boolean bfFailedFreeStatus ;
  
  public
  CpHostMemTest ( String args[] )
  {
    super ( args );
    setMeasureCount ( numMeasures );
  }
  
  private double
  getValue(int index)
  {
	  double res = -5;
	  // Unparsable or missing values fall back to -5.
	  try{res = Double.parseDouble(rhs[index]);}catch (Exception ee){}
	  return res;
  }
  
  public void
  computeMeasures ( Hashtable hash )
  {
	bfFailedAllocStatus = false;
    bfFailedFreeStatus = false;
    double ps = -5;
	double ds = -5;
	double mf = -5;
	double tm = -5;
	double fa = -5; 
	double ff = -5;
	
	if ( runSnmpCmdForOid ( lnServerOid1 ) )
	  {
	   for(int i=0;i<lhs.length;i++)
	   {
		 if(lhs[i].equals("2.0")){
			 ps = getValue(i); 
			 // A negative reading skips the division, so -5 is reported unchanged.
			 if(ps<0)continue;
			 ps = ps/kb;
		 }else if (lhs[i].equals("6.0")){
			 ds = getValue(i);
			 if(ds<0)continue;
			 ds = ds/kb;
		 }else if (lhs[i].equals("11.0")){
			 mf = getValue(i);
			 if(mf<0)continue;
			 mf = mf/kb;
		 }else if (lhs[i].equals("13.0")){
			 tm = getValue(i);
			 if(tm<0)continue;
			 tm = tm/kb;
		 }else if (lhs[i].equals("20.0")){
			 this.bfFailedAllocStatus = true;
			 double currFailedAlloc  = getValue(i); 
	    	 // The first sighting only stores the baseline, so fa stays -5 this poll. Example:
	    	 // baseline 2048 and current 4096 give fa 2.0; a drop gives -5 while still moving the
	    	 // baseline.
	    	 if(this.prevFailedAlloc < 0){
	    		 this.prevFailedAlloc = currFailedAlloc;
	    	 }	    	 
	    	 else{
		    	 double tmp = currFailedAlloc - this.prevFailedAlloc; 
		    	 this.prevFailedAlloc = currFailedAlloc;
		    	 if(tmp < 0){
		    		 fa = -5;
		    	 }
		    	 else{
		    		 fa = tmp/kb;
		    	 }	    	 	   		 
	    	 }
		 }
		 else if (lhs[i].equals("21.0")){
			 this.bfFailedFreeStatus = true;			 
			 double currFailedFree = getValue(i);
	    	 if(this.prevFailedFree < 0){
	    		 this.prevFailedFree = currFailedFree;
	    	 }	    	 
	    	 else{
		    	 double tmp = currFailedFree - this.prevFailedFree; 
		    	 this.prevFailedFree = currFailedFree;
		    	 if(tmp < 0){
		    		 ff = -5;
		    	 }
		    	 else{
		    		 ff = tmp/kb;
		    	 }	    	 	   		 
	    	 }
		 }
	   }
	  }
	
	// If the counter was absent this poll, the baseline is cleared so the next sighting starts
	// fresh.
	if(! this.bfFailedAllocStatus)
 	{
 		this.prevFailedAlloc = -5;
 	}
	
	if(! this.bfFailedFreeStatus )
 	{
 		this.prevFailedFree = -5;
 	}
	
	// The order here fixes which position each measure takes.
	ArrayList ll = new ArrayList();
	
	ll.add(new Double(ps));
	ll.add(new Double(ds));
	ll.add(new Double(mf));
	ll.add(new Double(tm));
	ll.add(new Double(fa));
	ll.add(new Double(ff));
	
    addNewMeasure ( ll );	  
  }

}
