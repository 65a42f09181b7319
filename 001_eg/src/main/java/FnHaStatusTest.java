/*
 * Collects eight SNMP readings for each key that the CPU OID returns and reports them as one row
 * of eight measures per key through addNewMeasure. computeMeasures runs the CPU query first and
 * stops if it gives nothing; each later query fills its own key-to-value table, and a failed
 * query, a missing key or an unparsable value yields -5.0. Packet and byte readings become
 * differences against the raw tables kept from the previous run in prevPkts and prevBytes, which
 * are replaced at the end of each reported run. On the first run both show -5.0.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FnHaStatusTest extends EgSnmpGenericTest
{

	private static String    cpuoid = ".1.3.6.1.4.1.12356.1.100.6.3";
	private static String    memoid = ".1.3.6.1.4.1.12356.1.100.6.4";
	private static String    netoid = ".1.3.6.1.4.1.12356.1.100.6.5";
	private static String    sesoid = ".1.3.6.1.4.1.12356.1.100.6.6";
	private static String    attackoid = ".1.3.6.1.4.1.12356.1.100.6.9";
	private static String    virusoid = ".1.3.6.1.4.1.12356.1.100.6.10";
	private static String    pktsoid = ".1.3.6.1.4.1.12356.1.100.6.7";
	private static String    bytesoid = ".1.3.6.1.4.1.12356.1.100.6.8";

	/**
	 * Must match the eight values added to measList in computeMeasures.
	 */
	private static int numMeasures = 8;
	/**
	 * Raw byte readings per key from the last reported run; becomes null if that run's byte query
	 * failed, and the next run then reports -5.0.
	 */
	private Hashtable prevBytes = new Hashtable();
	private Hashtable prevPkts = new Hashtable();

    public FnHaStatusTest(String args[])
    {
		super(args);
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true;
    }

    /**
     * Pairs lhs[i] with rhs[i] as they stand after the last runSnmpCmdForOid call; relies on rhs
     * having at least as many entries as lhs, and a repeated lhs key keeps the later value.
     */
    private Hashtable getValues()
    {
		if((lhs == null) || (rhs == null))
	    	return null;

		Hashtable ht = new Hashtable();
		for(int i=0; i<lhs.length; i++)
		{
	    	// Stays -5.0 when rhs[i] is not a number.
	    	double val = -5.0;
	    	try
	    	{
				val = Double.parseDouble(rhs[i]);
	    	}
	    	catch(Exception e){}
	    	ht.put(lhs[i], new Double(val));
		}
		return ht;
    }

    public void computeMeasures(Hashtable ht)
    {
		Hashtable cpuHt = null;
		Hashtable memHt = null;
		Hashtable sesHt = null;
		Hashtable netHt = null;
		Hashtable attackHt = null;
		Hashtable virusHt = null;
		Hashtable pktsHt = null;
		Hashtable bytesHt = null;

		// The CPU query gates the whole run: if it fails or is empty, nothing is reported and
		// prevPkts and prevBytes keep their older tables.
		if(runSnmpCmdForOid(cpuoid))
		{
	    	cpuHt = getValues();
	    	if(cpuHt==null || cpuHt.size()==0)
			{
				return;
	    	}

	    	if(runSnmpCmdForOid(memoid))
			{
				memHt = getValues();
			}
	    	if(runSnmpCmdForOid(sesoid))
			{
				sesHt = getValues();
			}
	    	if(runSnmpCmdForOid(netoid))
			{
				netHt = getValues();
			}
	    	if(runSnmpCmdForOid(attackoid))
			{
				attackHt = getValues();
			}
	    	if(runSnmpCmdForOid(virusoid))
			{
				virusHt = getValues();
			}
	    	if(runSnmpCmdForOid(pktsoid))
			{
				pktsHt = getValues();
			}
	    	if(runSnmpCmdForOid(bytesoid))
			{
				bytesHt = getValues();
			}

	    	// Only keys returned by the CPU query are reported; keys found only in other tables
	    	// are ignored.
	    	Enumeration en = cpuHt.keys();
	    	while(en.hasMoreElements())
			{
				String session = (String)en.nextElement();

				Double cpuVal = (Double)cpuHt.get(session);

				Double memVal = null;
				if (memHt!=null)
				{
		    		memVal = (Double)memHt.get(session);
				}
				if(memVal==null)
				{
		    		memVal = new Double(-5.0);
				}

				Double sesVal = null;
				if (sesHt!=null)
				{
		    		sesVal = (Double)sesHt.get(session);
				}
				if(sesVal==null)
				{
		    		sesVal = new Double(-5.0);
				}

				Double netVal = null;
				if (netHt!=null)
				{
		    		netVal = (Double)netHt.get(session);
				}
				if(netVal==null)
				{
		    		netVal = new Double(-5.0);
				}

				Double attackVal = null;
				if (attackHt!=null)
				{
		    		attackVal = (Double)attackHt.get(session);
				}
				if(attackVal==null)
				{
		    		attackVal = new Double(-5.0);
				}

				Double virusVal = null;
				if (virusHt!=null)
				{
		    		virusVal = (Double)virusHt.get(session);
				}
				if(virusVal==null)
				{
		    		virusVal = new Double(-5.0);
				}

				Double pktsVal = null;
				if (pktsHt!=null)
				{
		    		pktsVal = (Double)pktsHt.get(session);
				}
				if(pktsVal==null)
				{
		    		pktsVal = new Double(-5.0);
				}
				else
				{
                	// A difference needs a positive interval since the last test.
                	if (prevPkts==null || timeSinceLastTest <= 0.0)
					{
		    			pktsVal = new Double(-5.0);
					}
					else
					{
		    			Double prevPktRate = (Double)prevPkts.get(session);
		    			// A previous -5.0 means that reading could not be parsed, so no difference
		    			// is taken.
		    			if(prevPktRate==null || prevPktRate.doubleValue() == -5.0)
						{
							pktsVal = new Double(-5.0);
						}
		    			else
						{
                			// Example: previous 1000, current 1600, timeSinceLastTest 60 gives 600
                			// / 60 = 10 per unit of timeSinceLastTest.
                			double possible = pktsVal.doubleValue() - prevPktRate.doubleValue();
							// A drop, for example after the counter restarts, gives -5.0 instead
							// of a negative rate.
							if(possible < 0.0)
							{
		    					pktsVal = new Double(-5.0);
							}
							else
							{
		    					pktsVal = new Double(possible/timeSinceLastTest);
							}
						}
					}
				}

				Double bytesVal = null;
				if (bytesHt!=null)
				{
		    		bytesVal = (Double)bytesHt.get(session);
				}
				if(bytesVal==null)
				{
		    		bytesVal = new Double(-5.0);
				}
				else
				{
                	if (prevBytes==null || timeSinceLastTest <= 0.0)
					{
		    			bytesVal = new Double(-5.0);
					}
					else
					{
		    			Double prevByteRate = (Double)prevBytes.get(session);
		    			if(prevByteRate==null || prevByteRate.doubleValue() == -5.0)
						{
							bytesVal = new Double(-5.0);
						}
		    			else
						{
                			// Example: previous 2048000, current 3072000 gives 1024000 / 1024 =
                			// 1000.0; this value is not divided by the interval.
                			double possible = bytesVal.doubleValue() - prevByteRate.doubleValue();
							if(possible < 0.0)
							{
		    					bytesVal = new Double(-5.0);
							}
							else
							{
		    					bytesVal = new Double((possible/1024.0));
							}
						}
					}
				}

				// This order, not the order of the OID fields, is the measure order addNewMeasure
				// receives.
				ArrayList measList = new ArrayList();
				measList.add(cpuVal);
				measList.add(memVal);
				measList.add(netVal);
				measList.add(pktsVal);
				measList.add(bytesVal);
				measList.add(sesVal);
				measList.add(attackVal);
				measList.add(virusVal);
				
				addNewMeasure(session, measList);
	    	}
	    	// The tables still hold raw readings, because only the local Doubles were replaced, so
	    	// the next run differences raw against raw.
	    	prevBytes = bytesHt;
	    	prevPkts = pktsHt;
		}
    }
}
