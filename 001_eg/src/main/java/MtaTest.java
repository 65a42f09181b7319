/*
 * Polls SNMP connection, recipient and message counters, either for one named MTA or, when
 * MtaDomainName is missing or "all", for every MTA the agent lists, and reports ten measures per
 * MTA. computeMeasures walks the name column to map row indexes to names, then calls doTheWork for
 * each index with the counters stored for that name. doTheWork reports six values raw and turns
 * two counters into per-second rates and one into a per-poll difference against the stored
 * counters. It then reports one more value raw and returns three raw counters, which
 * computeMeasures keeps in ht_prev. The first poll for a name reports -1 for all three derived
 * values.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MtaTest extends EgSnmpGenericTest
{
    /**
     * Set per MTA before each doTheWork call: true when ht_prev holds nothing for that name.
     */
    boolean b_firstTime = false;
    /**
     * Maps an MTA name to the double[3] of raw recipsCompleted, recipsAttempted and dsnsReceived
     * counters from its last poll.
     */
    Hashtable ht_prev = new Hashtable();
    /**
     * Once set to true it stays true for the life of the object, because no code here sets it back
     * to false.
     */
    boolean isAllMta = false;
    /**
     * Index-to-name map from the last all-MTA poll; when its set of indexes changes, ht_prev is
     * cleared and every MTA restarts as a first poll.
     */
    Hashtable prev_indexName = new Hashtable();


    public MtaTest(String params[])
    {
        super(params);
        // Ten values: six raw connection and recipient counts, the recipsCompleted rate, the
        // recipsAttempted difference, the dsnsReceived rate, and then msgsReceived raw.
        setMeasureCount(10);
        b_firstTime = true;
    }

    /**
     * Returns true when exactly one map is null, when the sizes differ, or when a key of the first
     * map is missing from the second; values are never compared. Example: keys {1,2} against
     * {1,2,3} differ by size, so the result is true.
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
     * For each MTA, collect its connection, recipient and message counters.
     */
    public void computeMeasures(Hashtable params)
    {
        // Walking this column gives one row per MTA: lhs ends in the row index after its first
        // dot, and rhs holds the name.
        String lhsOid = ".1.3.6.1.4.1.23.2.37.1.1.1.2";

        double[] prevVals;
        double[] newVals;

        int arrayIndex = 1;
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
            // When the walk fails, the stored counters are dropped, so the next successful poll
            // treats every MTA as new.
            ht_prev = new Hashtable();
            return;
        }

        foundMatch = false;
        currentIndexNames = new Hashtable();

        // Single mode keeps the index of the row whose trimmed name matches, ignoring case, and
        // the last match wins; all mode records every index-to-name pair.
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
		               // Example: an lhs entry "abc.2" gives index 2. On a parse failure,
		               // arrayIndex keeps its earlier value, which starts at 1.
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

        // Nothing matched the requested name, so this poll reports nothing and ht_prev is kept.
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
        	// doTheWork does not read prevVals then.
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
        		// The returned raw counters become this name's baseline for the next poll.
        		ht_prev.put(mtaName, newVals);
        	}
        }
        else //isAllMta
        {
        	// A changed index set replaces the baseline map and clears all stored counters; a row
        	// renamed under the same index does not count as a change.
        	if (isDiff(currentIndexNames, prev_indexName) == true)
        	{
        		prev_indexName = currentIndexNames;
        		ht_prev = new Hashtable();
        	}

        	// Hashtable enumeration order is unspecified, so MTAs are reported in no fixed order.
        	Enumeration oidGroups = currentIndexNames.keys();

        	while (oidGroups.hasMoreElements())
        	{
        		String nextKey = (String) oidGroups.nextElement();
        		attribName = (String) currentIndexNames.get(nextKey);

        		prevVals = (double[]) ht_prev.get(attribName);

        		// prevVals stays null for a name that is not yet stored; doTheWork reads it only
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
	               // A key that does not parse as an integer is skipped, so that MTA gets no
	               // measures this poll.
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
  	 * Reads ten values for one row index, adds them as one measure set under attribName, and
  	 * returns [recipsCompleted, recipsAttempted, dsnsReceived] raw for the caller to store as the
  	 * next baseline.
  	 */
  	private double[] doTheWork(int arrayIndex, double[] prevVals,
  		boolean firstTime, String attribName)
  	{
  		double[] newPrevValues = new double[3];
        String connectionsAttempted;
        String connectionsFailed;
        String connectionsCurrent;
        String connectionsOpen;
        String recipsReceived;
        String recipsWantedDelivery;
        String recipsCompleted;
        String recipsAttempted;
        String dsnsReceived;
        String msgsReceived;
        ArrayList valArr = new ArrayList(10);

  		double connectionsAttemptedVal = -1;
        double connectionsFailedVal = -1;
        double connectionsCurrentVal = -1;
        double connectionsOpenVal = -1;
        double recipsReceivedVal = -1;
        double recipsWantedDeliveryVal = -1;
        // These three counters default to -1. If a read fails, -1 is stored, and the next poll
        // reports -1 for the rate or delta that has no base.
        double recipsCompletedVal = -1;
        double recipsAttemptedVal = -1;
        double dsnsReceivedVal = -1;
        double msgsReceivedVal = -1;

        connectionsAttempted = ".1.3.6.1.4.1.23.2.37.1.1.1.3";
        connectionsFailed = ".1.3.6.1.4.1.23.2.37.1.1.1.4";
        connectionsCurrent = ".1.3.6.1.4.1.23.2.37.1.1.1.5";
        connectionsOpen = ".1.3.6.1.4.1.23.2.37.1.1.1.6";
        recipsReceived = ".1.3.6.1.4.1.23.2.37.1.1.1.7";
        recipsWantedDelivery = ".1.3.6.1.4.1.23.2.37.1.1.1.8";
        recipsCompleted = ".1.3.6.1.4.1.23.2.37.1.1.1.9";
        recipsAttempted = ".1.3.6.1.4.1.23.2.37.1.1.1.11";
        dsnsReceived = ".1.3.6.1.4.1.23.2.37.1.1.1.13";
        msgsReceived = ".1.3.6.1.4.1.23.2.37.1.1.1.45";

        //read out the values from the SNMP values.
        try
        {
           	// Each OID has the row index appended. A parse exception ends the block, so the
           	// failing value and every later value stay at -1.
           	connectionsAttempted += "." + arrayIndex;
			if (runSnmpCmdForOid(connectionsAttempted) == true)
            {
                connectionsAttemptedVal = Double.parseDouble(rhs[0]);
            }

   			connectionsFailed += "." + arrayIndex;
			if (runSnmpCmdForOid(connectionsFailed) == true)
            {
                connectionsFailedVal = Double.parseDouble(rhs[0]);
            }

			connectionsCurrent += "." + arrayIndex;
			if (runSnmpCmdForOid(connectionsCurrent) == true)
            {
                connectionsCurrentVal = Double.parseDouble(rhs[0]);
            }

			connectionsOpen += "." + arrayIndex;
			if (runSnmpCmdForOid(connectionsOpen) == true)
            {
                connectionsOpenVal = Double.parseDouble(rhs[0]);
            }

			recipsReceived += "." + arrayIndex;
			if (runSnmpCmdForOid(recipsReceived) == true)
            {
                recipsReceivedVal = Double.parseDouble(rhs[0]);
            }

			recipsWantedDelivery += "." + arrayIndex;
			if (runSnmpCmdForOid(recipsWantedDelivery) == true)
            {
                recipsWantedDeliveryVal = Double.parseDouble(rhs[0]);
            }

			recipsCompleted += "." + arrayIndex;
			if (runSnmpCmdForOid(recipsCompleted) == true)
            {
                recipsCompletedVal = Double.parseDouble(rhs[0]);
            }

			recipsAttempted += "." + arrayIndex;
			if (runSnmpCmdForOid(recipsAttempted) == true)
            {
                recipsAttemptedVal = Double.parseDouble(rhs[0]);
            }

			dsnsReceived += "." + arrayIndex;
			if (runSnmpCmdForOid(dsnsReceived) == true)
            {
                dsnsReceivedVal = Double.parseDouble(rhs[0]);
            }
            
			msgsReceived += "." + arrayIndex;
			if (runSnmpCmdForOid(msgsReceived) == true)
            {
                msgsReceivedVal = Double.parseDouble(rhs[0]);
            }
		}
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        //Now put in the non rate values
		valArr.add(new Double(connectionsAttemptedVal));

		valArr.add(new Double(connectionsFailedVal));
        valArr.add(new Double(connectionsCurrentVal));
        valArr.add(new Double(connectionsOpenVal));
        valArr.add(new Double(recipsReceivedVal));
        valArr.add(new Double(recipsWantedDeliveryVal));

        if (firstTime == true)
        {
        	//First time around store the raw counters, set rates to -1.
            valArr.add(new Double(-1));
            valArr.add(new Double(-1));
            valArr.add(new Double(-1));

            //store the raw counters.
            newPrevValues[0] = recipsCompletedVal;
            newPrevValues[1] = recipsAttemptedVal;
            newPrevValues[2] = dsnsReceivedVal;
        }
        else
        {
			double recipsCompletedRate = 0;
			double dsnsReceivedRate = 0;

			// If the interval is zero or negative, both rates stay at 0, but the difference below
			// is still computed.
			if (timeSinceLastTest > 0)
			{
            	// Example: recipsCompleted was 500 at the last poll and is 620 now; with
            	// timeSinceLastTest 60 the rate is 2 per second.
            	recipsCompletedRate =
               		(recipsCompletedVal - prevVals[0]) /
                    timeSinceLastTest;

				dsnsReceivedRate =
					(dsnsReceivedVal - prevVals[2]) /
					timeSinceLastTest;
			}

            // This is a plain difference per poll and is not divided by time: 80 at the last poll
            // and 95 now reports 15.
            double recipsAttemptedDelta = recipsAttemptedVal - prevVals[1];

			// A stored -1 from an earlier failed read, or a counter that went down, forces the
			// reported value to -1.
			if (recipsCompletedRate < 0 || prevVals[0] < 0)
			{
				recipsCompletedRate = -1;
			}

			if (recipsAttemptedDelta < 0 || prevVals[1] < 0)
			{
				recipsAttemptedDelta = -1;
			}

			if (dsnsReceivedRate < 0 || prevVals[2] < 0)
			{
				dsnsReceivedRate = -1;
			}

           	newPrevValues[0] = recipsCompletedVal;
           	newPrevValues[1] = recipsAttemptedVal;
           	newPrevValues[2] = dsnsReceivedVal;

            valArr.add(new Double(recipsCompletedRate));
            valArr.add(new Double(recipsAttemptedDelta));
            valArr.add(new Double(dsnsReceivedRate));
        }

        // msgsReceived is reported raw as the tenth and last value.
        valArr.add(new Double(msgsReceivedVal));
        addNewMeasure(attribName, valArr);
        
        return newPrevValues;
	}

    /**
	* Runs the test once with the given arguments.
	*/
	public static void main(String[] args)
	{
		Hashtable conn = new Hashtable();
		// The empty map is never read, because computeMeasures takes its settings from
		// getValueForParam.
		MtaTest mata = new MtaTest(args);
		mata.computeMeasures(conn);
	}
}
