/*
 * Samples NNTP statistics over SNMP and reports six values per run. These are the 4.0 and 5.0
 * values, per-second rates of the 1.0, 2.0 and 3.0 counters, and the 7.0 value. The rates come
 * from the difference with the counters kept in the l_prev_ fields from the previous call. The
 * first call always reports -1 for all three rates.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NcNntpTest extends EgSnmpGenericTest
{
	/**
	 * Previous counter values for 1.0, 2.0 and 3.0 in that order, -1 until the first successful
	 * read.
	 */
	long	l_prev_reqs = -1;
	long	l_prev_cacheableReqs = -1;
	long	l_prev_proxyReqs = -1;
	
	
	public NcNntpTest(String[] args)
	{
		super(args);
		setMeasureCount(6);
	}

	public void computeMeasures(Hashtable htTmp)
	{
		try
		{
			boolean b = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.8.3.7"); // this oid contains NNTP statistics
			if(!b)
				return;
			
			long l_req = -1;
			long l_hreq = -1;
			long l_mreq = -1;
			double dReqLat = -1;
			double dbReqClSt = -1;
			double dbReqRcvSt = -1;

			// Unknown suffixes are ignored, and a value that fails to parse is printed and stays
			// -1. 4.0 and 5.0 use Long.parseLong, so a fractional value there stays -1.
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
				else if(lhs[i].equals("7.0"))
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
			}
			
			ArrayList values = new ArrayList(6);
			
			values.add(new Double(dbReqClSt));
			values.add(new Double(dbReqRcvSt));
			// per-second rates since the previous run, -1 when not computable
			if(l_prev_reqs >= 0 && l_req >= 0)
			{
				// If 2000 were read last time, 2600 now and timeSinceLastTest is 120, the rate is
				// 600 / 120 = 5.0. A difference of zero or less, or a non-positive elapsed time,
				// reports -1.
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
			l_prev_reqs = l_req;

			if(l_prev_cacheableReqs >= 0 && l_hreq >= 0)
			{
				double dhr = (double) (l_hreq - l_prev_cacheableReqs);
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
			l_prev_cacheableReqs = l_hreq;

			if(l_prev_proxyReqs >= 0 && l_mreq >= 0)
			{
				double dhr = (double) (l_mreq - l_prev_proxyReqs);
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
			// Overwritten even with -1, which makes the next run's rate -1 because both values
			// must be non-negative.
			l_prev_proxyReqs = l_mreq;
			values.add(new Double(dReqLat));
			addNewMeasure(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
