import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This object has the logic to compute the measures for the Cache process 
 * Test. It uses the methods in the CacheStatsBase class to get the process 
 * table info and then parse that to compute measures for the Cache Process Test.
 */

public class CacheProcessTest extends CacheStatsBase {

    private int     numMeasures = 1;
    private boolean flag        = true;

    private String initDeLimit = "job:  routn";
    private String DestLimit   = "Transaction(s)";
    private String jobLimit    = "j:";   

    private Hashtable htTable = new Hashtable();
    public Hashtable ddHash   = new Hashtable();
    ArrayList ddList = null;
    ArrayList infoList = null;
    ArrayList workList = null;

    /**
     * This constructor just sets the Measure count 
     */
    public CacheProcessTest(String[] args) {
		super(args);
		setMeasureCount(numMeasures); 
	}
       
    /** 
     * This method does the actual computation of the process measures by 
     * parsing the values retrieved by methods in the CacheStatsBase class
     * The computed measures are appended to the common measures vector
     * @param params - not used by this test
     */
	public void computeMeasures(Hashtable params) {
		//Dont run if the process table values could not be collected
		if ( ! collectValues() ) {
		    return;
		}
		if ( htProcessTable == null) {
			return;
		} else if ( htProcessTable.size() < 0 ) {
		    return;
		}
	
		Enumeration e = htProcessTable.keys();
		String s = "";
		int count = 0;
	
		while (e.hasMoreElements()) {
		    
		    //Create local variables for each device's Itable values
		    //******************************************************
		    String processString = "";
		    htTable = new Hashtable();
		    
		    infoList = new ArrayList();
		    ddList = new ArrayList();
		    //Get the device name and an Itable for that Device name
		    String key          = (String)e.nextElement();
		    ArrayList list0 = (ArrayList)htProcessTable.get(key);
		    
		    //Make sure list is not empty to avert NullPointerException
		    if (list0 == null || list0.size() == 0) {
		    	continue;
		    }
		    
		    //Start parsing the Itable and put the dd info into ddList
		    //********************************************************
		    for (int i =0;i < list0.size();i++) {
			    //this makes it easier to read the code
				String val = (String)list0.get(i);
				
				//filter out useless lines
				if (val.startsWith( initDeLimit ) || 
				    val.startsWith( DestLimit )) {
			    	    continue;
				}
				
				// The text after the "j:" marker begins one character past its start, so it keeps
				// the colon, which is stripped further down.
				processString = val.substring( 
						( val.indexOf( jobLimit ) + 1 ) ).trim();
				
				int deLim = processString.indexOf( " " );
				// An entry with no space is taken to wrap, so the next line is joined to it and
				// consumed; if it is the last line, it is kept as it is.
				if ( deLim == -1 && i + 1 < list0.size() ) {
					//the entry continues on the next line
					String first = processString;
					String last = (String)list0.get( ++i );
					processString = first + " " + last;
					processString = processString.trim();
				}
				
				// A space at position 1 means a one-character field comes first; it is dropped,
				// and entries with fewer than four remaining tokens are skipped.
				if ( deLim == 1 ) {
					processString = processString.substring( deLim ).trim();
					StringTokenizer tester = new StringTokenizer( processString, " " );
					int numTokens = tester.countTokens();
					//this will check if process is well formed with data...
					if ( numTokens < 4 ) {
						continue;
					}
				}
				
				// For a longer leading field, everything before the first colon is discarded; a
				// line without a colon is skipped.
				if ( deLim > 1 ) {
					processString = processString.trim();
					if ( !processString.startsWith( ":" ) ) {
						int index = processString.indexOf( ":" );
						if ( index < 0 ) continue;
						processString = processString.substring( index );	
					}	
				}
				
				if ( processString.startsWith( ":" ) ) {
					processString = processString.substring(
							processString.indexOf( ":" ) + 1 ).trim();
				}

			    StringTokenizer tokens = new StringTokenizer( processString, " " );
			    
			    // Entries with at least four tokens are kept, keyed by their first token, the
			    // process id.
			    if ( tokens.countTokens() >= 4 ) {
					String pid = tokens.nextToken();
					ddList.add(processString );
					// Every key maps to the same shared ddList, so the table serves only to
					// collect distinct ids.
					htTable.put(pid,ddList);
			    }  
			}//end for
				
			//Collect the distinct process ids
			Enumeration e1 = htTable.keys();
			while (e1.hasMoreElements()) {
			    String s1 = (String)e1.nextElement();
			    if (s1 == null || s1.equals(" ")) {
			    	continue;
			    }
			    infoList.add(s1);	
			}//end while

			for (int i = 0; i < infoList.size();i++) {
			    
			    workList = new ArrayList();
			    for (int j = 0; j < ddList.size();j++) { 
					String entry1 = (String)infoList.get(i);
					String entry2 = (String)ddList.get(j);
			
					if (entry2 == null || entry2.equals(" ")) {
					    continue;
					}
					
					// The id of a stored entry is its text up to the first space, compared against
					// each distinct id.
					String ss = entry2.substring(0,entry2.indexOf(" "));
					if (ss.equals(entry1)) {
					    workList.add( (String)ddList.get(j) );  
					}
			    }//end inner for
	
					//Load the computed measures into the measures list
					//*************************************************
					ArrayList dataCollected = new ArrayList();
					// Each measure is named by the device key and process id; it is added once,
					// holding the count of entries for that
					// id.
					String   deviceName = key + ":" + (String)infoList.get(i);
					ddHash.put(deviceName,workList);
					int cnt = workList.size();	    
					if (cnt > 0 ) {
					    dataCollected.add(new Double(cnt));
					    addNewMeasure(deviceName,dataCollected);
					}
			}//end outer for
		}//end while
    }//end of method



    //Main method to check that everything works properly
    public static void main(String[] args) {
	
	Hashtable lhsRhs = new Hashtable();
	CacheProcessTest cpt = new CacheProcessTest(args);
	cpt.computeMeasures(lhsRhs);
    }

}
