/*
 * Samples HTTP statistics over SNMP and reports nine values per run. Three cumulative counters
 * (1.0, 2.0, 3.0) become per-second rates against the values kept from the previous call. The 4.0
 * and 5.0 values come first, and the 12.0, 13.0, 14.0 and 8.0 values follow the rates. The first
 * call, or any call after a missing counter, reports -1 for the affected rate.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NcHttpTest extends EgSnmpGenericTest
{
	/**
	 * Counter values from the previous call, -1 until read, compared against the current values to
	 * derive rates.
	 */
	long	l_prev_reqs = -1;
	long	l_prev_hitReqs = -1;
	long	l_prev_missReqs = -1;
	
	public NcHttpTest(String[] args)
	{
		super(args);
		setMeasureCount(9);
	}

	public void computeMeasures(Hashtable htTmp)
	{
		try
		{
			boolean b = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.8.3.6"); // this oid contains HTTP statistics
			// On a failed query the method returns with no measure and the l_prev_ fields keep
			// their old values.
			if(!b)
				return;
			
			long l_req = -1;
			long l_hreq = -1;
			long l_mreq = -1;
			
			double dbAvTTR = -1;
			double dAvRTT = -1;
			double dbReqClSt = -1.0;
			double dbReqRcvSt = -1.0;
			double dReqLat = -1.0;
			double dOid8Value = -1.0;
			
			// Each lhs suffix selects the variable for the rhs at the same index. Unlisted
			// suffixes are skipped, and a parse failure is printed and leaves -1. The 4.0 and 5.0
			// values must parse as whole numbers because they go through Long.parseLong.
			for(int i = 0; i < lhs.length; i++)
			{
				if(lhs[i].equals("1.0"))
				{
					try	
					{ 
						l_req = Long.parseLong(rhs[i]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				} 
				else if(lhs[i].equals("2.0"))
				{
					try	
					{ 
						l_hreq = Long.parseLong(rhs[i]); 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				} 
				else if(lhs[i].equals("3.0"))
				{
					try	
					{ 
						l_mreq = Long.parseLong(rhs[i]); 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				} 
				else if(lhs[i].equals("4.0"))
				{
					try	
					{ 
						dbReqClSt = Long.parseLong(rhs[i]); 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				} 
				else if(lhs[i].equals("5.0"))
				{
					try	
					{ 
						dbReqRcvSt = Long.parseLong(rhs[i]); 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				} 
				else if(lhs[i].equals("12.0"))
				{
					try	
					{ 
						dReqLat = Double.parseDouble(rhs[i]); 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(lhs[i].equals("13.0"))
				{
					try	
					{ 
						dbAvTTR = Double.parseDouble(rhs[i]); 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(lhs[i].equals("14.0"))
				{
					try	
					{ 
						dAvRTT = Double.parseDouble(rhs[i]); 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if(lhs[i].equals("8.0"))
				{
					try	
					{ 
						dOid8Value = Double.parseDouble(rhs[i]); 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
			ArrayList values = new ArrayList(9);
			
			values.add(new Double(dbReqClSt));
			values.add(new Double(dbReqRcvSt));
			// per-second rates since the previous run, -1 when not computable
			if(l_prev_reqs >= 0 && l_req >= 0)
			{
				// Example: 500 before, 800 now, timeSinceLastTest 30 gives 10.0 requests per
				// second. An unchanged or smaller counter reports -1 instead of 0 or a negative
				// rate.
				double dr = (double) (l_req - l_prev_reqs);
				if(dr > 0 && timeSinceLastTest > 0.0)
					dr = dr / timeSinceLastTest;
				else
					dr = -1;
				values.add(new Double(dr));
			}
			else
			{
				values.add(new Double(-1));
			}
			// Stored even when l_req is -1, so the next run also reports -1 for this rate.
			l_prev_reqs = l_req;

			if(l_prev_hitReqs >= 0 && l_hreq >= 0)
			{
				double dhr = (double) (l_hreq - l_prev_hitReqs);
				if(dhr > 0 && timeSinceLastTest > 0.0)
					dhr = dhr / timeSinceLastTest;
				else
					dhr = -1;
				values.add(new Double(dhr));
			}
			else
			{
				values.add(new Double(-1));
			}
			l_prev_hitReqs = l_hreq;
			
			if(l_prev_missReqs >= 0 && l_mreq >= 0)
			{
				double dhr = (double) (l_mreq - l_prev_missReqs);
				if(dhr > 0 && timeSinceLastTest > 0.0)
					dhr = dhr / timeSinceLastTest;
				else
					dhr = -1;
				values.add(new Double(dhr));
			}
			else
			{
				values.add(new Double(-1));
			}
			l_prev_missReqs = l_mreq;
			// These four pass through unparsed-to-rate in this order, filling slots six to nine of
			// the nine set by setMeasureCount(9).
			values.add(new Double(dReqLat));
			values.add(new Double(dbAvTTR));
			values.add(new Double(dAvRTT));
			values.add(new Double(dOid8Value));
			addNewMeasure(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
