/*
 * Polls a set of numbered agents over SNMP and turns each agent's login, validity and AZ counters
 * into one row of 14 measures for each computeMeasures call. Each call may first rediscover agent
 * ids and names, then walks twelve metric OIDs; count, error and failure readings become
 * differences from the value kept on the previous call, while durations are only scaled by SECS.
 * The prev tables carry raw counters between calls and are reset whenever the discovered set of
 * names changes. The ht tables hold only the current call's results. Each discovered id that has a
 * name is then reported through addNewMeasure, together with derived success percentages.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * After each runSnmpCmdForOid call the code reads lhs[i] as an agent id and rhs[i] as that id's
 * value, so each walk's arrays must be consumed before the next walk starts.
 */
public class SmAgentAuthTest extends EgSnmpGenericTest {




    /**
     * Divisor applied to positive duration readings, so a raw 2500 is reported as 2.5.
     */
    private static final double SECS = 1000.0;
    /**
     * Walked during discovery; its values are taken as agent names, keyed by the same ids that the
     * metric walks return.
     */
    private static String agentName =".1.3.6.1.4.1.2552.200.300.2.1.1.7";
    
	//Login count
    private static String loginCount =".1.3.6.1.4.1.2552.200.300.2.1.1.29";

	//Login errors
    private static String loginErrors =".1.3.6.1.4.1.2552.200.300.2.1.1.30";
        

	//Login failures
    private static String loginFails=".1.3.6.1.4.1.2552.200.300.2.1.1.31";

	//Login duration
    private static String loginTime=".1.3.6.1.4.1.2552.200.300.2.1.1.32";
        

	//Validity count
    private static String validityCount= ".1.3.6.1.4.1.2552.200.300.2.1.1.33";
        

	//Validity errors
    private static String validityErrors=".1.3.6.1.4.1.2552.200.300.2.1.1.34";
        

	//Validity failures
    private static String validityFails =".1.3.6.1.4.1.2552.200.300.2.1.1.35";

	//Validity duration
    private static String validityTime =".1.3.6.1.4.1.2552.200.300.2.1.1.36";
        

	//AZ count
    private static String azCount   =".1.3.6.1.4.1.2552.200.300.2.1.1.37";

	//AZ errors
    private static String azErrors    =".1.3.6.1.4.1.2552.200.300.2.1.1.38";
        

	//AZ failures
    private static String azFails =".1.3.6.1.4.1.2552.200.300.2.1.1.39";
        

	//AZ duration
    private static String azTime=".1.3.6.1.4.1.2552.200.300.2.1.1.40";
        
    

	/**
	 * Must equal the number of values added to curVals for each agent, because the constructor
	 * passes it to setMeasureCount.
	 */
	private static int numMeasures  =14;
	
	/**
	 * Starting at -1 makes the first computeMeasures call discover at once; the counter then
	 * cycles 0,1,2,3, so discovery runs on calls 1, 5, 9 and so on. Setting it back to -1 forces
	 * discovery on the next call.
	 */
	private int rediscCount=-1;

	private static int maxRediscPeriod = 4; // calls to computeMeasures between id rediscoveries

	/**
	 * Id to name map from the last successful discovery; its keys decide which agents are
	 * reported, and it stays unchanged between discoveries.
	 */
	private Hashtable idToNameMap = new Hashtable();
		
	/**
	 * Per-call results keyed by agent id, rebuilt at the start of computeMeasures and emptied at
	 * its end.
	 */
	private  Hashtable htLoginCount=null;
    private Hashtable htLoginErrors =null;
    private Hashtable htLoginFails =null;
    private Hashtable htLoginTime =null;
    private Hashtable htValidityCount =null;
    private Hashtable htValidityErrors =null;
    private Hashtable htValidityFails =null;
    private Hashtable htValidityTime =null;
    private Hashtable htAzCount =null;
    private Hashtable htAzErrors =null;
    private Hashtable htAzFails =null;
    private Hashtable htAzTime =null;


    /**
     * Last parseable raw counter per agent id, kept across calls to compute differences. These
     * stay null until the first successful discovery, which always calls initPrev because a
     * non-empty result differs in size from the initially empty idNames.
     */
    private Hashtable prevLoginCount =null;
    private Hashtable prevLoginErrors =null;
    private Hashtable prevLoginFails =null;
    private Hashtable prevValidityCount =null;
    private Hashtable prevValidityErrors =null;
    private Hashtable prevValidityFails =null;
    private Hashtable prevAzCount =null;
    private Hashtable prevAzErrors =null;
    private Hashtable prevAzFails =null;
    

    /**
     * Agent names from the last successful discovery, compared with each new discovery to detect a
     * changed agent set.
     */
    ArrayList idNames = new ArrayList();

    /**
     * Declares the measure count up front, before any computeMeasures call.
     */
    public SmAgentAuthTest(String[] argArray) {
       super(argArray);
        
        setMeasureCount(numMeasures);
    }



    /**
     * Dropping all stored counters makes the next reading for every id yield -5.0, instead of a
     * difference taken against a different agent set.
     */
    private void initPrev()
    {
        prevLoginCount = new Hashtable();
        prevLoginErrors = new Hashtable();
        prevLoginFails = new Hashtable();
        prevValidityCount = new Hashtable();
        prevValidityErrors = new Hashtable();
        prevValidityFails = new Hashtable();
        prevAzCount = new Hashtable();
        prevAzErrors = new Hashtable();
        prevAzFails = new Hashtable();
    }
	


    private void discIds()
    {
		// On calls that skip discovery the method returns here, leaving idToNameMap and idNames as
		// they were.
		rediscCount++;
		if (rediscCount>=maxRediscPeriod) rediscCount=0;
		if (rediscCount != 0) return;
        
		boolean bGoodCall = runSnmpCmdForOid(agentName);
		
		// On a failed or empty walk, the reset to -1 makes the next call retry, and the previous
		// map and name list are kept.
		if (!bGoodCall || lhs==null || lhs.length <=0)
		{ // since this did not work try again next time
			rediscCount=-1;
			return;
		}
		
		// A fresh map drops ids that vanished since the last discovery, so they stop being
		// reported.
		idToNameMap = new Hashtable();
		
		boolean idsChanged=false;
		
		
		ArrayList al = new ArrayList();
		
		for (int i=0; i<lhs.length; i++)
		{
			idToNameMap.put(lhs[i],rhs[i]);
			al.add(rhs[i]);
		}
		
		// The set counts as unchanged only if sizes match and each name is found in the other
		// list, checked in both directions; order is ignored, and names are compared rather than
		// ids.
		if (al.size()==idNames.size())
		{
			// check actual ids
			for (int i=0; i<al.size(); i++)
			{
				String curItem = (String)al.get(i);
				if (!idNames.contains(curItem))
				{
					
					idsChanged=true;
					break;
				}
			}
			
			if (!idsChanged)
			{ // check if any of the old ids are missing
				for (int i=0;i<idNames.size(); i++)
				{
					String curItem = (String)idNames.get(i);
					if (!al.contains(curItem))
					{
						idsChanged=true;
						break;
						
					}
					
				}
			}
			
			
		}
		else
		{
			idsChanged=true;
		}
		
		// A changed set invalidates every stored counter, so differences restart from scratch.
		if (idsChanged) initPrev();
		
		idNames = al;
		
    }
	
	
	private void emptyAll()
	{
		htLoginCount=new Hashtable();
		htLoginErrors =new Hashtable();
		htLoginFails =new Hashtable();
		htLoginTime =new Hashtable();
		htValidityCount =new Hashtable();
		htValidityErrors =new Hashtable();
		htValidityFails =new Hashtable();
		htValidityTime =new Hashtable();
		htAzCount =new Hashtable();
		htAzErrors =new Hashtable();
		htAzFails =new Hashtable();
		htAzTime =new Hashtable();
		
     }	


	/**
	 * Returns the parsed number, or -5.0 when the text is null or not numeric. -5.0 is the
	 * no-value sentinel throughout, and the checks below treat any negative value as missing.
	 */
	private double getValue(String inStr)
	{
		double retVal = -5.0;
		try
		{
			retVal = Double.parseDouble(inStr);
		}
        catch(Exception e){}
		
		
        return retVal;
	}
	

	/**
	 * Result tables are rebuilt first, so a walk that fails or returns nothing leaves its table
	 * empty for this call.
	 */
	public void computeMeasures(Hashtable params)
	{
        
		htLoginCount=new Hashtable();
		htLoginErrors =new Hashtable();
		htLoginFails =new Hashtable();
		htLoginTime =new Hashtable();
		htValidityCount =new Hashtable();
		htValidityErrors =new Hashtable();
		htValidityFails =new Hashtable();
		htValidityTime =new Hashtable();
		htAzCount =new Hashtable();
		htAzErrors =new Hashtable();
		htAzFails =new Hashtable();
		htAzTime =new Hashtable();
        
		discIds();
        
		// With no names known nothing is reported; this also keeps the prev tables, which only
		// discovery creates, from being read while null.
		if (idNames == null || idNames.size() ==0) return;
		double curVal = -5.0;
		 
		boolean bGoodCall=false;
		
		
		  //Login count
		bGoodCall = runSnmpCmdForOid(loginCount);
		// Example of the difference rule: prev 10 and read 15 gives 5. A first reading has no prev
		// and gives -5.0. Reading 3 after 10 gives -7, clamped to -5.0, yet 3 is stored so the
		// next difference starts from it. An unparseable reading gives -5.0 and keeps the old
		// prev. The same rule repeats for each count, error and failure OID below.
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					double prevVal = -5.0;
					if (prevLoginCount.containsKey(lhs[i]))
					{
						prevVal = 	((Double)prevLoginCount.get(lhs[i])).doubleValue();
					}
					double compVal = -5.0;
					if (curVal >=0 && prevVal >=0)
					{
						compVal = curVal - prevVal;
						if (compVal < 0 ) compVal = -5.0;
					}
					if (curVal >= 0) prevLoginCount.put(lhs[i],new Double(curVal));
					
					htLoginCount.put(lhs[i], new Double(compVal));
				}
			}
            
		}
		else
		{
			// A failed walk leaves this table empty, so every agent gets null in this position of
			// curVals.
			htLoginCount = new Hashtable();
		}
		
		
		// Login errors
		
		
		bGoodCall = runSnmpCmdForOid(loginErrors);
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					double prevVal = -5.0;
					if (prevLoginErrors.containsKey(lhs[i]))
					{
						prevVal = 	((Double)prevLoginErrors.get(lhs[i])).doubleValue();
					}
					double compVal = -5.0;
					if (curVal >=0 && prevVal >=0)
					{
						compVal = curVal - prevVal;
						if (compVal < 0 ) compVal = -5.0;
					}
					if (curVal >= 0) prevLoginErrors.put(lhs[i],new Double(curVal));
					
					htLoginErrors.put(lhs[i], new Double(compVal));
				}
			}
            
		}
		else
		{
			htLoginErrors = new Hashtable();
        }
		
		
		
		// Login Failures
		
		
		bGoodCall = runSnmpCmdForOid(loginFails);
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					double prevVal = -5.0;
					if (prevLoginFails.containsKey(lhs[i]))
					{
						prevVal = 	((Double)prevLoginFails.get(lhs[i])).doubleValue();
					}
					double compVal = -5.0;
					if (curVal >=0 && prevVal >=0)
					{
						compVal = curVal - prevVal;
						if (compVal < 0 ) compVal = -5.0;
					}
					if (curVal >= 0) prevLoginFails.put(lhs[i],new Double(curVal));
					
					htLoginFails.put(lhs[i], new Double(compVal));
				}
			}
            
		}
		else
		{
			htLoginFails = new Hashtable();
        }
		
		
		// Login duration
		
		
		bGoodCall = runSnmpCmdForOid(loginTime);
		// Durations are reported as read rather than as differences: a positive value is divided
		// by SECS, while 0 and -5.0 pass through unchanged.
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				double compVal = 0;
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					if (curVal>0) curVal = curVal / SECS;
					htLoginTime.put(lhs[i], new Double(curVal));
				}
			}
            
		}
		
		// ValidityCount
		
		bGoodCall = runSnmpCmdForOid(validityCount);
		// Same difference rule as login count, using its own prev table.
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					double prevVal = -5.0;
					if (prevValidityCount.containsKey(lhs[i]))
					{
						prevVal = 	((Double)prevValidityCount.get(lhs[i])).doubleValue();
					}
					double compVal = -5.0;
					if (curVal >=0 && prevVal >=0)
					{
						compVal = curVal - prevVal;
						if (compVal < 0 ) compVal = -5.0;
					}
					if (curVal >= 0) prevValidityCount.put(lhs[i],new Double(curVal));
					
					htValidityCount.put(lhs[i], new Double(compVal));
				}
			}
            
		}
		else
		{
			htValidityCount = new Hashtable();
        }

		
		// ValidityErrors
		
		
		
		bGoodCall = runSnmpCmdForOid(validityErrors);
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					double prevVal = -5.0;
					if (prevValidityErrors.containsKey(lhs[i]))
					{
						prevVal = 	((Double)prevValidityErrors.get(lhs[i])).doubleValue();
					}
					double compVal = -5.0;
					if (curVal >=0 && prevVal >=0)
					{
						compVal = curVal - prevVal;
						if (compVal < 0 ) compVal = -5.0;
					}
					if (curVal >= 0) prevValidityErrors.put(lhs[i],new Double(curVal));
					
					htValidityErrors.put(lhs[i], new Double(compVal));
				}
			}
            
		}
		else
		{
			htValidityErrors = new Hashtable();
        }

		
		// ValidityFails
		
		
        bGoodCall = runSnmpCmdForOid(validityFails);
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					double prevVal = -5.0;
					if (prevValidityFails.containsKey(lhs[i]))
					{
						prevVal = 	((Double)prevValidityFails.get(lhs[i])).doubleValue();
					}
					double compVal = -5.0;
					if (curVal >=0 && prevVal >=0)
					{
						compVal = curVal - prevVal;
						if (compVal < 0 ) compVal = -5.0;
					}
					if (curVal >= 0) prevValidityFails.put(lhs[i],new Double(curVal));
					
					htValidityFails.put(lhs[i], new Double(compVal));
				}
			}
            
		}
		else
		{
			htValidityFails = new Hashtable();
        }
		
		
		// ValidityTime
		
		
		bGoodCall = runSnmpCmdForOid(validityTime);
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				double compVal = 0;
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					if (curVal>0) curVal = curVal / SECS;
					htValidityTime.put(lhs[i], new Double(curVal));
				}
			}
            
		}
		
		
		
		// AzCount
		
		
		bGoodCall = runSnmpCmdForOid(azCount);
		// Same difference rule again, feeding the AZ percentage below.
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					double prevVal = -5.0;
					if (prevAzCount.containsKey(lhs[i]))
					{
						prevVal = 	((Double)prevAzCount.get(lhs[i])).doubleValue();
					}
					double compVal = -5.0;
					if (curVal >=0 && prevVal >=0)
					{
						compVal = curVal - prevVal;
						if (compVal < 0 ) compVal = -5.0;
					}
					if (curVal >= 0) prevAzCount.put(lhs[i],new Double(curVal));
					
					htAzCount.put(lhs[i], new Double(compVal));
				}
			}
            
		}
		else
		{
			htAzCount = new Hashtable();
        }
		
		
		// AzErrors
		
		
		
		bGoodCall = runSnmpCmdForOid(azErrors);
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					double prevVal = -5.0;
					if (prevAzErrors.containsKey(lhs[i]))
					{
						prevVal = 	((Double)prevAzErrors.get(lhs[i])).doubleValue();
					}
					double compVal = -5.0;
					if (curVal >=0 && prevVal >=0)
					{
						compVal = curVal - prevVal;
						if (compVal < 0 ) compVal = -5.0;
					}
					if (curVal >= 0) prevAzErrors.put(lhs[i],new Double(curVal));
					
					htAzErrors.put(lhs[i], new Double(compVal));
				}
			}
            
		}
		else
		{
			htAzErrors = new Hashtable();
        }
		
		
		// AzFails
		
		
		bGoodCall = runSnmpCmdForOid(azFails);
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					double prevVal = -5.0;
					if (prevAzFails.containsKey(lhs[i]))
					{
						prevVal = 	((Double)prevAzFails.get(lhs[i])).doubleValue();
					}
					double compVal = -5.0;
					if (curVal >=0 && prevVal >=0)
					{
						compVal = curVal - prevVal;
						if (compVal < 0 ) compVal = -5.0;
					}
					if (curVal >= 0) prevAzFails.put(lhs[i],new Double(curVal));
					
					htAzFails.put(lhs[i], new Double(compVal));
				}
			}
            
		}
		else
		{
			htAzFails = new Hashtable();
        }
		
		// AzTime
		
		
		
		bGoodCall = runSnmpCmdForOid(azTime);
		if (bGoodCall)
		{
			if ( lhs!=null && lhs.length >0 )
			{
				double compVal = 0;
				for (int i=0; i<lhs.length; i++)
				{
					curVal = getValue(rhs[i]);
					if (curVal>0) curVal = curVal / SECS;
					htAzTime.put(lhs[i], new Double(curVal));
				}
			}
            
		}
		
	
		// Only discovered ids are walked here, so ids that a metric walk returns but discovery did
		// not are dropped.
		Enumeration otids = idToNameMap.keys();
		String curId=null; String curName=null; String protId  = null;
       	Double curDVal;
		while (otids.hasMoreElements())
		{
            
			curId=(String)otids.nextElement();
			curName = (String)idToNameMap.get(curId);
			if (curName==null)
			{ // make sure ids are rediscovered since some came back null
				rediscCount=-1;
				continue;
			}
			
			
			
			// validity pct
			double valTotal = -5.0;
			// A missing entry stays -5.0, which the percentage below treats as missing data.
			Double gtd = (Double)htValidityCount.get(curId);
			if (gtd != null) { valTotal=gtd.doubleValue(); }

		
			double valFailTotal = -5.0;
			gtd = (Double)htValidityFails.get(curId);
			if (gtd != null) { valFailTotal=gtd.doubleValue(); }
		

			double valErrTotal = -5.0;
			gtd = (Double)htValidityErrors.get(curId);
			if (gtd != null) { valErrTotal=gtd.doubleValue(); }
		
		
			
			// az pct
			double azTotal = -5.0;
			gtd = (Double)htAzCount.get(curId);
			if (gtd != null) { azTotal=gtd.doubleValue(); }
		

			double azFailTotal = -5.0;
			gtd = (Double)htAzFails.get(curId);
			if (gtd != null) { azFailTotal=gtd.doubleValue(); }
		

			double azErrTotal = -5.0;
			gtd = (Double)htAzErrors.get(curId);
			if (gtd != null) { azErrTotal=gtd.doubleValue(); }
		
			
			// Example: total 200, failures 10, errors 30 gives (200-10-30)/200*100 = 80. A zero
			// total gives 100. A negative total, or a missing failure or error value with a
			// positive total, leaves -5.0.
			double valPct = -5.0;
			if (valTotal > 0 &&  valFailTotal >=0 && valErrTotal >=0)
			{
				valPct = (valTotal-valFailTotal -valErrTotal) / valTotal * 100;
			}
			else if (valTotal ==0)
			{
				valPct = 100;
			}
		
			// Azpct
			double azPct = -5.0;
			// Same formula for AZ: 50 total, 5 failures and 0 errors gives 90.
			if (azTotal > 0 &&  azFailTotal >=0 && azErrTotal >=0)
			{
				azPct = (azTotal-azFailTotal -azErrTotal) / azTotal * 100;
			}
			else if (azTotal ==0)
			{
				azPct = 100;
			}
		
			
			// This order is the measure order, 14 values matching numMeasures, and within validity
			// and AZ errors come before failures. Lookups return null for ids missing from a walk,
			// so those positions may hold null.
			ArrayList curVals = new ArrayList();
            
			curVals.add( (Double)(htLoginCount.get(curId)) );
			curVals.add( (Double)(htLoginErrors.get(curId)) ); 
			curVals.add( (Double)(htLoginFails.get(curId)) );
			curVals.add( (Double)(htLoginTime.get(curId)) );
			curVals.add( new Double(valTotal) );
			curVals.add( new Double(valErrTotal) );
			curVals.add( new Double(valFailTotal) );
			curVals.add( new Double(valPct) );
			curVals.add( (Double)(htValidityTime.get(curId)) );
			curVals.add( new Double(azTotal) );
			
			curVals.add( new Double(azErrTotal) );
			curVals.add( new Double(azFailTotal) );
			curVals.add( new Double(azPct) );
			curVals.add( (Double)(htAzTime.get(curId)) );
           
			// One row per agent, labelled with its discovered name.
			addNewMeasure(curName,curVals);
			
			
		}
        
		// Only the per-call tables are cleared; the prev tables survive for the next call's
		// differences.
		emptyAll();

		
    }
	
}
