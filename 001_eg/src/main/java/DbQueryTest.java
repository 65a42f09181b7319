import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Polls nine activity counters and reports each as the increase since the previous poll, with -5
 * as the marker for a value that cannot be computed.
 */
public class DbQueryTest extends DbActBaseTest {
	String description = "DESCRIPTION", descValue = "VALUE";
	String creates = "CREATEs", alters = "ALTERs", drops = "DROPs";
	String inserts = "INSERTs", insertRows = "INSERTs, rows inserted";
	String updates = "UPDATEs", updateRows = "UPDATEs, rows updated";
	String deletes = "DELETEs", deleteRows = "DELETEs, rows deleted";
	/**
	 * Last raw counter per token; -5 means no usable baseline yet, so the next sample only seeds
	 * it and reports -5.
	 */
	double prevCreates = -5D, prevAlters = -5D, prevDrops = -5D;
    double prevInserts = -5D, prevInsRows = -5D;
    double prevUpdates = -5D, prevUpdRows = -5D;
    double prevDeletes = -5D, prevDelRows = -5D;
	
	/** Creates new DbQueryTest */
    public DbQueryTest(String param[]) {
        super(param);
        // Nine measures, one per counter token, matching the nine -5 placeholders used when no
        // rows come back.
        setMeasureCount(9);
    }
	
    /** Called from framework */
    public void computeMeasures(Hashtable h) {
		ArrayList al = null;

        // run the activity query
        executeTransQuery();

        // get the output from the command
        ArrayList output = getActivityData();

        // parse the rows and get the details for each row and pass it to the
        // super class so we can display it on the UI
        al = parseOutput(output);
        if(al == null) {
			// no rows were available so just add -5 to the al
			al = new ArrayList();
			// Keep this count equal to the measure count so the framework always receives a full
			// row.
			for(int i = 0; i < 9; i++) {
				al.add(new Double(-5D));
			}
		}
				
		System.out.println("al:" + al);
        addNewMeasure(al);
    }
    
	public static void main(String[] args) {
			DbQueryTest qt = new DbQueryTest(args);
			qt.computeMeasures(new Hashtable());
	}

    /** parses the result and returns the measures */
    private ArrayList parseOutput(ArrayList aParam) {
        Hashtable htData = null;
        ArrayList al = new ArrayList();
        String strHName = null, strHVal = null;
            
        // check for validity of data
        if((aParam == null) || (aParam.size() <= 0)) {
            return null;
        }
        // parse to create hash tables for each of the rows
        for(int i = 0; i < aParam.size(); i++) {
            // get the Hashtable for this row
            double d;
            htData = (Hashtable) aParam.get(i);
            if((htData == null) || (htData.size() <= 0)) {
                // One empty row discards the whole sample, so all nine measures fall back to -5.
                return null;
            }
            d = -5D;
            
            Enumeration e = htData.keys();
            if(!e.hasMoreElements()) {
                continue;
            }

            strHName = (String) e.nextElement();
            if(strHName == null) {
                continue;
            }
            // should be description (validate)
            strHVal = (String) htData.get(strHName);
            if((strHVal == null) || (strHVal.length() <= 0)) {
                continue;
            }
            
            // With a single key the name is reused, so the value lookup returns the description
            // itself and a non-numeric value becomes -5 later.
            if(e.hasMoreElements()) {
                strHName = (String) e.nextElement();
                if(strHName == null) {
                    continue;
                }
            }
            // should be value (validate)
            String dbCV = (String) htData.get(strHName);
            if((dbCV == null) || (dbCV.length() <= 0)) {
                continue;
            }

            
            // Measures are appended in row order, not token order, so rows arriving in a different
            // order or with unknown names shift or shorten the list.
            if(strHVal.equalsIgnoreCase(creates)) {
                d = getMeasurePrevValue(dbCV, creates);
                al.add(new Double(d));
            } else if (strHVal.equalsIgnoreCase(alters)) {
                d = getMeasurePrevValue(dbCV, alters);
                al.add(new Double(d));
			} else if (strHVal.equalsIgnoreCase(drops)) {
                d = getMeasurePrevValue(dbCV, drops);
                al.add(new Double(d));
			} else if (strHVal.equalsIgnoreCase(inserts)) {
                d = getMeasurePrevValue(dbCV, inserts);
                al.add(new Double(d));
			} else if (strHVal.equalsIgnoreCase(insertRows)) {
                d = getMeasurePrevValue(dbCV, insertRows);
                al.add(new Double(d));
			} else if (strHVal.equalsIgnoreCase(updates)) {
                d = getMeasurePrevValue(dbCV, updates);
                al.add(new Double(d));
			} else if (strHVal.equalsIgnoreCase(updateRows)) {
                d = getMeasurePrevValue(dbCV, updateRows);
                al.add(new Double(d));
			} else if (strHVal.equalsIgnoreCase(deletes)) {
                d = getMeasurePrevValue(dbCV, deletes);
                al.add(new Double(d));
			} else if (strHVal.equalsIgnoreCase(deleteRows)) {
                d = getMeasurePrevValue(dbCV, deleteRows);
                al.add(new Double(d));
			}
        }
        return al;
    }
    
    /** returns the delta against the previous sample, or -5 if it cannot be computed */
    private double getMeasurePrevValue(String aValue, String aToken) {
        // Worked example: previous 100, current 130 gives 30; previous 100, current 90 gives -5
        // and clears the baseline so the next sample reseeds.
        double dReturn = -5.0;
        
        double dCurr = getValue(aValue);
        // if current is negative or not there, return -5.0
        if(dCurr < 0.0) {
            return dReturn;
        }
        
        double dPrev = -5.0, dDelta = 0.0;
        // check for token and read prev value
        if(aToken.equalsIgnoreCase(creates)) {
            dPrev = prevCreates;    
        } else if (aToken.equalsIgnoreCase(alters)) {
            dPrev = prevAlters;    
		} else if (aToken.equalsIgnoreCase(drops)) {
            dPrev = prevDrops;    
		} else if (aToken.equalsIgnoreCase(inserts)) {
            dPrev = prevInserts;    
		} else if (aToken.equalsIgnoreCase(insertRows)) {
            dPrev = prevInsRows;    
		} else if (aToken.equalsIgnoreCase(updates)) {
            dPrev = prevUpdates;    
		} else if (aToken.equalsIgnoreCase(updateRows)) {
            dPrev = prevUpdRows;    
		} else if (aToken.equalsIgnoreCase(deletes)) {
            dPrev = prevDeletes;    
		} else if (aToken.equalsIgnoreCase(deleteRows)) {
            dPrev = prevDelRows;    
		}
        
        // get the delta value
        if(dPrev >= 0.0) {
            dDelta = dCurr - dPrev;    
        } else {
            dDelta = -5D;
        }
        
        // current value is less than the older one, so cant find the difference, so use -5
        if(dDelta >= 0.0) {
            dReturn = dDelta;
        } else {                        
            dReturn = -5D;
        }
        
        // reset the previous value
        // prev value is the current value, unless the delta was negative, in which case use -5
        if (dPrev < 0.0) {
            dPrev = dCurr;
        } else {
            dPrev = (dReturn >= 0.0) ? dCurr : -5D; 
        }

        // set the prev value
        if(aToken.equalsIgnoreCase(creates)) {
            prevCreates = dPrev;    
        } else if (aToken.equalsIgnoreCase(alters)) {
            prevAlters = dPrev; 
		} else if (aToken.equalsIgnoreCase(drops)) {
            prevDrops = dPrev;    
		} else if (aToken.equalsIgnoreCase(inserts)) {
            prevInserts = dPrev;    
		} else if (aToken.equalsIgnoreCase(insertRows)) {
            prevInsRows = dPrev;    
		} else if (aToken.equalsIgnoreCase(updates)) {
            prevUpdates = dPrev;    
		} else if (aToken.equalsIgnoreCase(updateRows)) {
            prevUpdRows = dPrev;    
		} else if (aToken.equalsIgnoreCase(deletes)) {
            prevDeletes = dPrev;    
		} else if (aToken.equalsIgnoreCase(deleteRows)) {
            prevDelRows = dPrev;    
		}
        
        return dReturn;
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
