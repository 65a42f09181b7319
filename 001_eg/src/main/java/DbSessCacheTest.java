import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Class to monitor the cache hit rate of the database sessions
 */
public class DbSessCacheTest extends DbBaseTest {
    private static String sessionId = "SESSIONID";
    private static String cacheAccess = "ACCESSCOUNT";
	private static String successAccess = "SUCCESSFULACCESSCOUNT";
	/**
	 * Last counters seen; the per-session tables below hold the baselines, so each row's delta
	 * is taken against that session's own earlier value.
	 */
	double prevAccess = -5D, prevSuccessAccess = -5D;
	Hashtable prevAccessBySess = new Hashtable(), prevSuccessBySess = new Hashtable();
	
	/**
	 * Rows of session id, access delta, success delta and hit percent, read by DbSessCacheTest_DD
	 * after each run.
	 */
	ArrayList ddCacheResults = null;
	
    public DbSessCacheTest(String args[]) {
        super(args);
        setMeasureCount(1);        
	}
    
	public void freeTest() {
		ddCacheResults = new ArrayList();
	}
	
    public static void main(String args[]) {
        DbSessCacheTest sess = new DbSessCacheTest(args);
        sess.computeMeasures(new Hashtable());
    }

    /** Called from framework */
    public void computeMeasures(Hashtable h) {
        ArrayList al = null, alHit = null;
        
        // get the cache statistics of the sessions
		String query = "select sessionid, accesscount, successfulaccesscount from cachestatistics where SESSIONID is not null";
		
        // get the output from the command
		ArrayList output = getOutput(query);
		
        alHit = parseHitOutput(output);
        if(alHit == null || alHit.size() == 0) {
            // no rows were available so just add -5 to the al
            al = new ArrayList();
            al.add(new Double(-5D));
        } else {
            al = new ArrayList();            
            // Only the overall percentage is reported; per-session detail goes through
            // ddCacheResults.
            al.add((Double)alHit.get(0));
        }
        
		System.out.println("alhit:" + alHit);
		addNewMeasure(al);
	}
    
    /** parses the result and returns the overall hit rate */
    private ArrayList parseHitOutput(ArrayList aParam) {
        Hashtable htData = null;
        ArrayList al = new ArrayList();
        ArrayList alReturn = null;
        
        double dHitDelta = -5D, dPrev = 0.0, dHit, dSameCent = 0.0;
        String strHit = null, strSessId = null;
        
		// Cleared before validation so an empty sample leaves no stale detail rows.
		ddCacheResults = new ArrayList();
		
        // check for validity of data
        if((aParam == null) || (aParam.size() <= 0)) {
            return null;
        }
		
		double totalSuccess = 0;
		double totalCache = 0;
		ArrayList alSessIds = new ArrayList();
		
		// parse to create hash tables for each of the rows
        for(int i = 0; i < aParam.size(); i++) {
            // get the Hashtable for this row
            dSameCent = 0.0;
            htData = (Hashtable) aParam.get(i);
            if((htData == null) || (htData.size() <= 0)) {
                return null;
            } 
			
            // session id, accesses, successful accesses, hit rate
            al = new ArrayList();
            strSessId = null;            
            strSessId = (String)htData.get(sessionId);
			
			if(strSessId != null) {
				alSessIds.add(strSessId);
				al.add(strSessId);
				double cacheAccess = getMeasurePrevValue(htData, this.cacheAccess);
				
				// Only positive deltas count toward the totals; -5 markers are left out.
				if(cacheAccess > 0.0) {
					totalCache += cacheAccess;
				}
				
				al.add(new Double(cacheAccess));
				
				double successAccess = getMeasurePrevValue(htData, this.successAccess);
				if (successAccess > 0.0) {
					totalSuccess += successAccess;
				}
				
				al.add(new Double(successAccess));
				
				// Example: 40 successes from 50 accesses gives 80; zero or unknown accesses give 0
				// instead of dividing by zero.
				if(cacheAccess > 0.0) {
					al.add(new Double((successAccess / cacheAccess ) * 100D));
				} else {
					al.add(new Double(0D));
				}
				
				ddCacheResults.add(al);
			}
        }
        
		// baselines of sessions that are gone are dropped
		prevAccessBySess.keySet().retainAll(alSessIds);
		prevSuccessBySess.keySet().retainAll(alSessIds);
		
		al = new ArrayList();			
		// Overall rate is total successes over total accesses, e.g. 90 over 120 gives 75.
		if(totalCache > 0.0) {
			al.add(new Double((totalSuccess / totalCache) * 100D));
		} else {
			al.add(new Double(0D));
		}
		
		System.out.println("cacheresults:" + ddCacheResults);
		
        return al;
    }

    /** returns the delta against the previous sample, or -5 if it cannot be computed */
    private double getMeasurePrevValue(Hashtable aHT, String aToken) {
        double dReturn = -5.0, dDelta = 0.0;
        String strHit = null;
        
        // the column is not in this row
        if(!aHT.containsKey(aToken)) {
            return dReturn;    
        }

        strHit = (String) aHT.get(aToken);
        
        double dCurr = getValue(strHit);    

        // if current is negative or not there, the prev value is reset to -5
        double dPrev = -5D;
			
        if(dCurr >= 0.0) {
            if(aToken.equalsIgnoreCase(cacheAccess)) {
                dPrev = getSessPrev(prevAccessBySess, aHT);    
            } else if (aToken.equalsIgnoreCase(successAccess)) {
                dPrev = getSessPrev(prevSuccessBySess, aHT);    
            }
                
            // Unlike DbQueryTest, the first sample with no baseline reports the raw counter as its
            // delta.
            if(dPrev < 0.0) {
                dDelta = dCurr;
            } else {
                dDelta = dCurr - dPrev;
            }
            
            if(dDelta >= 0.0) {
                dReturn = dDelta;
            } else {                        
                dReturn = -5D;
            }
            
            if(dPrev < 0.0) {
                dPrev = dCurr;
            } else {
                dPrev = (dReturn >= 0.0) ? dCurr : -5D; 
            }
        }

        // set the prev value
        if(aToken.equalsIgnoreCase(cacheAccess)) {
            prevAccess = dPrev;    
            prevAccessBySess.put(aHT.get(sessionId), new Double(dPrev));
        } else if (aToken.equalsIgnoreCase(successAccess)) {
            prevSuccessAccess = dPrev; 
            prevSuccessBySess.put(aHT.get(sessionId), new Double(dPrev));
        }
        
        return dReturn;
    }

    /** returns the stored baseline of the row's session, or -5 if there is none */
    private double getSessPrev(Hashtable aPrev, Hashtable aHT) {
        Double dStored = (Double) aPrev.get(aHT.get(sessionId));
        return (dStored == null) ? -5D : dStored.doubleValue();
    }
    
    /** utility function to get the double value */
    private double getValue(String aParam) {
        double dReturn = 0.0;
        
        // no value, return -5
        if(aParam == null) {
            return -5D;    
        }
        
        // parse the value, -5 if it is not a number
        try {
            dReturn = Double.parseDouble(aParam);    
        } catch (NumberFormatException ne) {
            dReturn = -5.0;
        }   
        
        return dReturn;
    }
    
}
