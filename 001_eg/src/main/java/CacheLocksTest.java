import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * This object has the logic to compute the measures for the Cache locks 
 * Test. It uses the methods in the CacheStatsBase class to get the locks table 
 * info and then parse that to compute measures for the Cache Locks Test.
 */

public class CacheLocksTest extends CacheStatsBase {

    private int     numMeasures = 1;
    private boolean flag        = true;
    private String  info        = "";

    private String deLimit    = " X:1";
    public ArrayList ddList   = new ArrayList();

    /**
     * This constructor just sets the Measure count 
     */
    public CacheLocksTest(String[] args) {
	super(args);
	setMeasureCount(numMeasures); 
    }

    /** 
     * This method does the actual computation of the lock measures by 
     * parsing the values retrieved by methods in the CacheStatsBase class
     * The computed measures are appended to the common measures vector
     * @param params - not used by this test
     */
    public void computeMeasures(Hashtable params) {

		// Call parent class to execute cache stats
		if (!collectValues()) {
			return;
		}
		
		// With no lock table rows, no measure is added at all for any device.
		if (htLocksTable == null||htLocksTable.size()==0) {
			return;
		}
	
		Enumeration e = htLocksTable.keys();
	
		while (e.hasMoreElements()) {
		    
		    //Create local variables for each device's Itable values
		    //******************************************************
		    int LocksCnt = 0;
		    // ddList is replaced for each device, so after the loop it holds only the lines of the
		    // last device enumerated, which is what the drilldown reads.
		    ddList = new ArrayList();
		    
		    //Get the device name and an Itable for that Device name
		    String key      = (String)e.nextElement();
		    ArrayList list = (ArrayList)htLocksTable.get(key);
	
		    //Make sure list is not empty to avert NullPointerException
		    if (list == null||list.size()==0) {
			continue;
		    }
		    
		    //Start parsing the Itable and put the dd info into ddList
		    //********************************************************
		    for (int i =0;i < list.size();i++) {
			String val = (String)list.get(i);
			int slash = 0;  
			// A line counts as a lock only if it contains the exclusive marker " X:1"; every
			// matching line is also kept for the drilldown.
			if (val.indexOf(deLimit)!= -1 ) {
			    LocksCnt+= 1;
			    ddList.add(val);
			}

		    }
		    
		    
		    //Load the computed measures into the measures list
		    //*************************************************
		    ArrayList dataCollected = new ArrayList();
		    dataCollected.add(new Double(LocksCnt));
		    // One measure per device key: the number of exclusive lock lines seen for it.
		    addNewMeasure(key, dataCollected);
	
		}//end while
		
		}//end of method


    //Main method to check that everything works properly
    public static void main(String[] args) {
	
	Hashtable ht = new Hashtable();
	CacheLocksTest cl = new CacheLocksTest(args);
	cl.computeMeasures(ht); 
    }

}
