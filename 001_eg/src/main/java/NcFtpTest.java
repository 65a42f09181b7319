/*
 * Samples FTP counters over SNMP and turns three cumulative request counters into per-second
 * rates. Each computeMeasures call queries one OID and scans the parallel lhs and rhs arrays by
 * suffix. It then adds six Doubles in a fixed order: the 4.0 and 5.0 values, the rates for 1.0,
 * 2.0 and 3.0, and the 7.0 value. The l_prev_ fields carry counters from one call to the next, so
 * the first call reports -1 for all three rates.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NcFtpTest extends EgSnmpGenericTest
{
	/**
	 * Counter values from the previous call, -1 until one is read. They are overwritten on every
	 * successful query, even with -1.
	 */
	long	l_prev_reqs = -1;
	long	l_prev_hitReqs = -1;
	long	l_prev_missReqs = -1;
	
	public NcFtpTest(String[] args)
	{
		super(args);
		setMeasureCount(6);
	}

	public void computeMeasures(Hashtable htTmp)
	{
		try
		{
			boolean b = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.8.3.8"); // this oid contains FTP statistics
			// A failed query adds no measure for this run and leaves the previous counters
			// unchanged.
			if(!b)
				return;
			
			long l_req 		= -1;
			long l_hreq 		= -1;
			long l_mreq 		= -1;
			double dReqLat 	= -1;
			double dReqClSt 	= -1;
			double dReqRcvSt 	= -1;

			// Unmatched suffixes are ignored. An unparsable value is printed and its variable
			// stays -1. Because 4.0 and 5.0 go through Long.parseLong, a decimal string there also
			// leaves -1.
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
						dReqClSt = Long.parseLong(rhs[i]); 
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
						dReqRcvSt = Long.parseLong(rhs[i]); 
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
			
			values.add(new Double(dReqClSt));
			values.add(new Double(dReqRcvSt));
			// per-second rates since the previous run, -1 when not computable
			if(l_prev_reqs >= 0 && l_req >= 0)
			{
				// With 1000 before, 1300 now and timeSinceLastTest 60, the rate is 300 / 60 = 5.0.
				// A zero or negative difference, for example after a counter reset, gives -1.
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
			values.add(new Double(dReqLat));
			addNewMeasure(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
