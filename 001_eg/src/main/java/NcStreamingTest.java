/*
 * Queries one SNMP OID and reports six values per run. Here the 1.0 and 2.0 values come first,
 * then per-second rates of the counters under 7.0, 5.0 and 6.0, then the 4.0 value. The rates use
 * the differences with the counters kept in the l_prev_ fields from the previous call. A first
 * call reports -1 for each rate.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NcStreamingTest extends EgSnmpGenericTest
{
	long	l_prev_reqs = -1;
	long	l_prev_hitReqs = -1;
	long	l_prev_missReqs = -1;
	
	public NcStreamingTest(String[] args)
	{
		super(args);
		setMeasureCount(6);
	}

	public void computeMeasures(Hashtable htTmp)
	{
		try
		{
			boolean b = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.8.3.8");
			if(!b)
				return;
			
			long l_req = -1;
			long l_hreq = -1;
			long l_mreq = -1;
			double dReqLat = -1;
			double dbReqClSt = -1;
			double dbReqRcvSt = -1;

			// The suffix mapping differs from the sibling tests: 7.0 is the total counter, 5.0 and
			// 6.0 are the other two, and 4.0 is parsed as a double. Unmatched suffixes are
			// skipped, and a failed parse leaves -1.
			for(int i = 0; i < lhs.length; i++)
			{
				if(lhs[i].equals("7.0"))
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
				else if(lhs[i].equals("5.0"))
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
				else if(lhs[i].equals("6.0"))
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
						dReqLat = Double.parseDouble(rhs[i]); 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				} 
				else if(lhs[i].equals("1.0"))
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
				else if(lhs[i].equals("2.0"))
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
			}
			
			ArrayList values = new ArrayList(6);
			
			values.add(new Double(dbReqClSt));
			values.add(new Double(dbReqRcvSt));
			// per-second rates since the previous run, -1 when not computable
			if(l_prev_reqs >= 0 && l_req >= 0)
			{
				// With 100 before, 400 now and timeSinceLastTest 50, the rate is 300 / 50 = 6.0.
				// An equal or lower count, as after a counter reset, gives -1.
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
			// The 4.0 value is appended last, after the three rates, making the six set by
			// setMeasureCount(6).
			values.add(new Double(dReqLat));
			addNewMeasure(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
