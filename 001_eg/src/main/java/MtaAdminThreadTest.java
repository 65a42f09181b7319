/*
 * Polls SNMP thread statistics for one named MTA, or for every MTA the agent lists when the
 * MtaDomainName parameter is missing or "all", and reports six measures per MTA through
 * addNewMeasure. computeMeasures first walks the name column to map each row index to an MTA name,
 * then calls doTheWork once for each selected index. doTheWork reads the values for that index,
 * turns two counters into per-second rates and one into a per-poll difference, and returns the raw
 * counters. computeMeasures keeps those counters in ht_prev for the next poll. Derived values need
 * two polls, so the first poll for a name reports -1 in their place.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MtaAdminThreadTest extends EgSnmpGenericTest
{
    /**
     * Set per MTA before each doTheWork call: true when ht_prev holds no earlier counters for that
     * name.
     */
    boolean b_firstTime = false;
    /**
     * Maps an MTA name to the double[3] of raw read, write and entry counters from its last poll;
     * doTheWork's return value is stored here and passed back as prevVals on the next poll.
     */
    Hashtable ht_prev = new Hashtable();
    /**
     * Once set to true it stays true for the life of the object, because no code here sets it back
     * to false.
     */
    boolean isAllMta = false;
    /**
     * Row-index-to-name map from the last all-MTA poll; when its set of indexes changes, ht_prev
     * is discarded and every MTA restarts as a first poll.
     */
    Hashtable prev_indexName = new Hashtable();


    public MtaAdminThreadTest(String params[])
    {
        super(params);
        // Six values per MTA, in this order: run state, read rate, write rate, the raw primWought
        // value, database state and entry difference.
        setMeasureCount(6);
        b_firstTime = true;
    }

    /**
     * Returns true when exactly one map is null, or when both are non-null and have different key
     * sets; two nulls return false. Only keys are compared, so a row that keeps its index but
     * changes its name counts as no change. Example: keys {1,2} against {1,3} have equal size, but
     * 2 is missing from the second map, so the result is true.
     */
    private boolean isDiff(Hashtable previousVal, Hashtable newVal)
	{
    	if (previousVal == null && newVal != null)
    	{
    		return true;
    	}
    	else if (newVal == null && previousVal != null)
    	{
    		return true;
    	}
    	else if (previousVal != null && newVal != null)
    	{
    		if (previousVal.size() != newVal.size())
    		{
    			return true;
    		}
    		
    		Enumeration keys = previousVal.keys();
    		
    		while (keys.hasMoreElements())
    		{
    			String key = (String) keys.nextElement();
    			
    			if (!newVal.containsKey(key))
    			{
    				return true;
    			}
    		}
    	}
    	
    	return false;
	}
    /**
     * For each MTA, collect information about the current number of threads in
     * various states.
     */
    public void computeMeasures(Hashtable params)
    {
        // Walking this column gives one row per MTA: the part of lhs after its first dot is the
        // row index used in the per-value OIDs, and rhs holds the name.
        String lhsOid = ".1.3.6.1.4.1.23.2.37.1.1.1.2";
        int arrayIndex = 1;
        double[] prevVals;
        double[] newVals;
        boolean foundMatch = false;
        Hashtable currentIndexNames = new Hashtable();
        String attribName = "";

        String mtaName = getValueForParam("MtaDomainName");
        // A missing parameter is treated the same as "all".
        if (mtaName == null || mtaName.equalsIgnoreCase("all"))
        {
        	isAllMta = true;
        }

        if (runSnmpCmdForOid(lhsOid) == false)
        {
            // When the name walk fails, all stored counters are dropped, so the next successful
            // poll treats every MTA as a first poll with -1 rates.
            ht_prev = new Hashtable();
            return;
        }

        foundMatch = false;
        currentIndexNames = new Hashtable();

        // Single mode keeps only the index of the row whose trimmed value equals the name,
        // ignoring case; all mode records every index-to-name pair.
        for (int i = 0; i < lhs.length; i++)
        {
        	if (isAllMta == false)
        	{
        		if (rhs[i].trim().equalsIgnoreCase(mtaName) == true)
	            {
	                // OID roup name is rhs[i] and the index is the
	                // characters after the dot
	                foundMatch = true;
		            try
		            {
		               // Example: an lhs entry "abc.4" yields "4", so the index is 4. If several
		               // rows match, the last one wins; if parsing fails, arrayIndex keeps its
		               // earlier value, which starts at 1.
		               arrayIndex = Integer.parseInt(lhs[i].substring(
		               		lhs[i].indexOf(".") + 1));
		            }
		            catch(Exception ex)
		            {
		                ex.printStackTrace();
		            }
            	}
        	}	
        	else
        	{
            	currentIndexNames.put(lhs[i].substring(lhs[i].indexOf(".") + 1), rhs[i].trim());
        	}
	    }

        // No row carried the requested name, so nothing is reported this poll and ht_prev is left
        // as it was.
        if (isAllMta == false && foundMatch == false)
        {
            System.out.println(
                "MtaAdminThreadTest Error:Unable to match " +
                "MtaName test parameter with the SNMP results");
            return;
        }

        if (isAllMta == false)
        {
        	prevVals = (double[]) ht_prev.get(mtaName);

        	// With no stored counters, prevVals becomes zeros and the poll is marked as the first;
        	// doTheWork does not read prevVals in that case.
        	if (prevVals == null)
        	{
        		prevVals = new double[3];
        		prevVals[0] = 0;
        		prevVals[1] = 0;
        		prevVals[2] = 0;
        		b_firstTime = true;
        	}
        	else
        	{
        		b_firstTime = false;
        	}
        	
        	newVals = doTheWork(arrayIndex, prevVals, b_firstTime, mtaName);

        	if (newVals == null)
        	{
        		ht_prev.remove(mtaName);
        	}
        	else
        	{
        		// Stored under the MTA name, so the next poll of the same name computes its rates
        		// against these counters.
        		ht_prev.put(mtaName, newVals);
        	}
        }
        else //isAllMta
        {
        	// The new map replaces the baseline only when the index set has changed; otherwise the
        	// earlier map stays.
        	if (isDiff(currentIndexNames, prev_indexName) == true)
        	{
        		prev_indexName = currentIndexNames;
        		ht_prev = new Hashtable();
        	}
        	
        	// Hashtable enumeration order is unspecified, so MTAs are reported in no fixed index
        	// order.
        	Enumeration oidGroups = currentIndexNames.keys();
        	
        	while (oidGroups.hasMoreElements())
        	{
        		String nextKey = (String) oidGroups.nextElement();
        		attribName = (String) currentIndexNames.get(nextKey);
        		
        		prevVals = (double[]) ht_prev.get(attribName);
        		
        		// prevVals stays null for a name that is not yet stored; doTheWork only reads it
        		// when firstTime is false.
        		if (prevVals == null)
        		{
        			b_firstTime = true;
        		}
        		else
        		{
        			b_firstTime = false;
        		}

        		arrayIndex = -1; //dummy value
	            try
	            {
	               // A key that is not an integer is skipped, so that MTA gets no measures and its
	               // ht_prev entry is left untouched.
	               arrayIndex = Integer.parseInt(nextKey);
	            }
	            catch(Exception ex)
	            {
	                continue;
	            }        		

	            newVals = doTheWork(arrayIndex, prevVals, b_firstTime, attribName);
	            
	            if (newVals == null)
            	{
            		ht_prev.remove(attribName);
            	}
	            else
	            {
	            	ht_prev.put(attribName, newVals);
	            }
        	}        	
        }
    }

  	/**
  	 * Reads six values for one row index, adds them as one measure set under attribName, and
  	 * returns the new raw counters [read, write, entry] for the caller to store. Each value comes
  	 * from one SNMP call, and the result is taken from rhs[0].
  	 */
  	private double[] doTheWork(int arrayIndex, double[] prevVals,
  		boolean firstTime, String attribName)
  	{
  		double[] newPrevValues = new double[3];
        String primWanted = ".1.3.6.1.4.1.23.2.37.1.1.1.26";
        String primReadWanted = ".1.3.6.1.4.1.23.2.37.1.1.1.27";
        String primWriteWanted = ".1.3.6.1.4.1.23.2.37.1.1.1.28";
        String primWought = ".1.3.6.1.4.1.23.2.37.1.1.1.29";
        String primState = ".1.3.6.1.4.1.23.2.37.1.1.1.30";
        String primentryWanted = ".1.3.6.1.4.1.23.2.37.1.1.1.32";
        String primWantedOid;
        String primReadWantedOid;
        String primWriteWantedOid;
        String primWoughtOid;
        String primStateOid;
        String primentryWantedOid;
        
	    int measureIndex = 0;
        ArrayList valArr = new ArrayList(6);

	    String primWantedVal = "";
	    double primReadWantedVal = 0;
	    double primWriteWantedVal = 0;
	    // This value is reported exactly as read, so -1 remains when its read fails; the other
	    // numeric reads default to 0.
	    double primWoughtVal = -1;
	    double primentryWantedVal = 0;
	    String primStateVal = "";
        double readRate = 0;
        double writeRate = 0;
        //read out the values from the SNMP values.
        try
        {
            // A single exception, such as a non-numeric reply, ends every read in the block, so
            // that value and all later values keep their defaults.
            primWantedOid = primWanted + "." + arrayIndex;

            if (runSnmpCmdForOid(primWantedOid) == true)
            {
                primWantedVal = rhs[0];
            }

            primReadWantedOid = primReadWanted + "." + arrayIndex;
            if (runSnmpCmdForOid(primReadWantedOid) == true)
            {
                primReadWantedVal = Double.parseDouble(rhs[0]);
            }

        	primWriteWantedOid = primWriteWanted + "." + arrayIndex;
            if (runSnmpCmdForOid(primWriteWantedOid) == true)
            {
                primWriteWantedVal = Double.parseDouble(rhs[0]);
            }

            primWoughtOid = primWought + "." + arrayIndex;
            if (runSnmpCmdForOid(primWoughtOid) == true)
            {
                primWoughtVal = Double.parseDouble(rhs[0]);
            }

            primStateOid = primState + "." + arrayIndex;
            if (runSnmpCmdForOid(primStateOid) == true)
            {
                primStateVal = rhs[0];
            }

		  	primentryWantedOid = primentryWanted + "." + arrayIndex;
            if (runSnmpCmdForOid(primentryWantedOid) == true)
            {
                primentryWantedVal = Double.parseDouble(rhs[0]);
            }
		}
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        // Run state maps Running to 1, Suspended to 0, and anything else, including an unread
        // empty string, to -1.
        if (primWantedVal.trim().equalsIgnoreCase("Running"))
        {
            valArr.add(new Double(1));
        }
        else if (primWantedVal.trim().equalsIgnoreCase("Suspended"))
        {
            valArr.add(new Double(0));
        }
        else if (primWantedVal.trim().equalsIgnoreCase("Unknown"))
        {
            valArr.add(new Double(-1));
        }
        else
        {
            valArr.add(new Double(-1));
        }

        // Without a baseline, both rates are -1 and the current counters become the baseline.
        if (firstTime == true)
        {	
        	//collect the raw value at the start.
        	valArr.add(new Double(-1));
        	valArr.add(new Double(-1));

            ArrayList measureArr = new ArrayList(3);
            
            newPrevValues[0] = primReadWantedVal;
            newPrevValues[1] = primWriteWantedVal;
            newPrevValues[2] = primentryWantedVal;
        }
        else
        {
        	readRate = 0;
        	writeRate = 0;
        	
			// If the interval is zero or negative, both rates stay at 0.
			if (timeSinceLastTest > 0)
			{
            	// Example: a read counter of 100 at the last poll and 160 now, with
            	// timeSinceLastTest 30, gives a rate of 2.
            	readRate =
               		(primReadWantedVal - prevVals[0]) /
                    timeSinceLastTest;

				writeRate =
					(primWriteWantedVal - prevVals[1]) /
					timeSinceLastTest;
			}
			
			// A counter that went down gives a negative difference, and that is reported as -1.
			if (readRate < 0)
			{
				readRate = -1;
			}
			
			if (writeRate < 0)
			{
				writeRate = -1;
			}
			
           	newPrevValues[0] = primReadWantedVal;
            newPrevValues[1] = primWriteWantedVal; 
            
            valArr.add(new Double(readRate));
	        valArr.add(new Double(writeRate));
        }

        valArr.add(new Double(primWoughtVal));

        // Database state maps Normal to 1, DB Error to 0, and anything else to -1.
        if (primStateVal.trim().equalsIgnoreCase("Normal"))
        {
            valArr.add(new Double(1));
        }
        else if (primStateVal.trim().equalsIgnoreCase("DB Error"))
        {
            valArr.add(new Double(0));
        }
        else if (primStateVal.trim().equalsIgnoreCase("Unknown"))
        {
            valArr.add(new Double(-1));
        }
        else
        {
            valArr.add(new Double(-1));
        }


	    double primentryRate = 0;
        double prevEntryVal = 0;

        if (firstTime == true)
        {
        	valArr.add(new Double(-1));
        }
        else
        {
       		prevEntryVal = prevVals[2];
       		// Unlike the two rates, this is a plain difference per poll and is not divided by
       		// time; example: 40 at the last poll and 55 now reports 15.
       		primentryRate = primentryWantedVal - prevEntryVal;
            
            // The entry baseline is updated here on later polls; on the first poll it was set in
            // the earlier branch.
            newPrevValues[2] = primentryWantedVal;
                        
            if (primentryRate < 0)
			{
				primentryRate = -1;
			}
            
        	valArr.add(new Double(primentryRate));
        }

        // Measures are added in the fixed order that matches setMeasureCount(6).
        addNewMeasure(attribName, valArr);
        
        return newPrevValues;
	}
    
    /**
	* Runs the test once with the given arguments.
	*/
	public static void main(String[] args)
	{
		// An empty map is passed, because computeMeasures takes its settings through
		// getValueForParam and does not read this argument.
		Hashtable conn = new Hashtable();
		MtaAdminThreadTest mata = new MtaAdminThreadTest(args);
		mata.computeMeasures(conn);
	}
}
