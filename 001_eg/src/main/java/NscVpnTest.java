/*
 * Polls an SNMP table and reports eight values per row, under the row's name from the name column.
 * Each computeMeasures call first runs discIds, which rebuilds the index-to-name map on every
 * fourth call and drops the stored counters if the set of names changed. It then walks one column
 * at a time. Each runSnmpCmdForOid call refills the inherited lhs (row index) and rhs (value)
 * arrays, so they are copied into per-index maps before the next walk. Counter columns become
 * per-second rates against the previous call's readings, and -5.0 marks a value that could not be
 * obtained.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NscVpnTest extends EgSnmpGenericTest
{
	private static final double MB = 1024.0 * 1024.0;			// 1MB = 1.048576e6 bytes

	private static String name = ".1.3.6.1.4.1.3224.4.1.1.1.4";
	private static String monstate = ".1.3.6.1.4.1.3224.4.1.1.1.19";
	private static String tunnelstate = ".1.3.6.1.4.1.3224.4.1.1.1.20";
	private static String delayavg = ".1.3.6.1.4.1.3224.4.1.1.1.26";
	private static String delaylast = ".1.3.6.1.4.1.3224.4.1.1.1.27";
	private static String bytesin = ".1.3.6.1.4.1.3224.4.1.1.1.35";
	private static String bytesout = ".1.3.6.1.4.1.3224.4.1.1.1.36";
	private static String pktsin = ".1.3.6.1.4.1.3224.4.1.1.1.37";
	private static String pktsout = ".1.3.6.1.4.1.3224.4.1.1.1.38";
	
	/**
	 * Must equal the eight values built per entry at the end of computeMeasures.
	 */
	private static int numMeasures = 8;
	
	private int rediscCount = -1;						// starts at -1 so that the first call runs a discovery
	private static int maxRediscPeriod = 4;			// How frequently to check for added/deleted entries (multiples of pollingint)
	/**
	 * Row index to entry name, rebuilt on each successful discovery; its keys decide which entries
	 * get measures.
	 */
	private Hashtable idToNameMap = new Hashtable();
	/**
	 * Per-call values keyed by row index; emptyAll clears them after each report, so a row missing
	 * from a later walk reports null rather than an old value.
	 */
	private Hashtable monState = new Hashtable();
	private Hashtable tunnelState = new Hashtable();
	private Hashtable delayAvg = new Hashtable();
	private Hashtable delayLast = new Hashtable();
	/**
	 * Raw counter readings from the previous call, keyed by row index; kept across calls and
	 * cleared only by initPrev.
	 */
	private Hashtable prevBytesIn = new Hashtable();
	private Hashtable prevBytesOut = new Hashtable();
	private Hashtable prevPktsIn = new Hashtable();
	private Hashtable prevPktsOut = new Hashtable();

	ArrayList idNames = new ArrayList();
	
	public NscVpnTest(String args[])
    {
        super(args);
		setMeasureCount(numMeasures);
    }
	
	/**
	 * Once cleared, the next rate for every entry is -5.0, since a delta is taken only when a
	 * previous reading exists.
	 */
	private void initPrev()
	{
		prevBytesIn = new Hashtable();
		prevBytesOut = new Hashtable();
		prevPktsIn = new Hashtable();
		prevPktsOut = new Hashtable();
	}
	
	private void discIds()
	{
		rediscCount++;
		// With maxRediscPeriod 4 the counter runs -1→0, 1, 2, 3, 4→0, so discovery runs on call 1
		// and then on calls 5, 9 and so on.
		if (rediscCount >= maxRediscPeriod)
			rediscCount = 0;
	
		if (rediscCount != 0)
			return;

		// A failed or empty name walk keeps the old map and sets the counter to -1, so the next
		// call tries again.
		if (runSnmpCmdForOid(name) && lhs != null && lhs.length > 0)
		{
			this.idToNameMap = new Hashtable();
			boolean diff = false;
			ArrayList al = new ArrayList();

			for (int i = 0; i < lhs.length; i++)
			{
				this.idToNameMap.put(lhs[i], rhs[i]);
				al.add(rhs[i]);
			}

			// The two containment checks compare the lists as sets: equal sizes with the same
			// distinct names count as unchanged, whatever the order.
			if (al.size() == idNames.size())
			{
				for (int i = 0; i < al.size(); i++)
				{
					String id = (String)al.get(i);
					if (!idNames.contains(id))
					{
						diff = true;
						break;
					}
				}

				if (!diff)
				{
					for (int i = 0; i < idNames.size(); i++)
					{
						String id = (String)this.idNames.get(i);
						if (!al.contains(id))
						{
							diff = true;
							break;
						}
					}
				}
			}
			else
				diff = true;

			// Row indexes may now belong to other entries, so old counters could give wrong
			// deltas.
			if (diff)
				initPrev();

			idNames = al;			
		}
		else
			rediscCount = -1;
	}

	private void emptyAll()
	{	
		monState = new Hashtable();
		tunnelState = new Hashtable();
		delayAvg = new Hashtable();
		delayLast = new Hashtable();
	}
	
	/**
	 * Unparseable text becomes -5.0, which the rate code treats as a missing reading because it is
	 * negative.
	 */
	private double getValue(String val)
    {
        double v = -5.0;

        try
        {
            v = Double.parseDouble(val);
        }
        catch (Exception e)
        {
        }
        return v;
    }
	
    public void computeMeasures(Hashtable ht)
    {
		Hashtable bytesInRate = new Hashtable();
		Hashtable bytesOutRate = new Hashtable();
		Hashtable pktsInRate = new Hashtable();
		Hashtable pktsOutRate = new Hashtable();

		discIds();

		if (this.idNames != null && this.idNames.size() != 0)
		{
			if (runSnmpCmdForOid(monstate) && lhs != null && lhs.length > 0)
			{
				for (int i = 0; i < lhs.length; i++)
					monState.put(lhs[i], new Double(rhs[i]));
			}
			
			if (runSnmpCmdForOid(tunnelstate) && lhs != null && lhs.length > 0)
			{
				for (int i = 0; i < lhs.length; i++)
					tunnelState.put(lhs[i], new Double(rhs[i]));
			}
			
			// Delays are divided by 1000, e.g. a raw 2500 becomes 2.5; unparseable or negative
			// values become -5.0.
			if (runSnmpCmdForOid(delaylast) && lhs != null && lhs.length > 0)
			{
				for (int i = 0; i < lhs.length; i++)
				{
					double v = -5.0;
					
					try
					{
						v = (Double.parseDouble(rhs[i])) / 1000.0;
					}
					catch (Exception e)
					{
					}
					
					if (v < 0.0)
						v = -5.0;
					
					delayLast.put(lhs[i], new Double(v));
				}
			}
		
			if (runSnmpCmdForOid(delayavg) && lhs != null && lhs.length > 0)
			{
				for (int i = 0; i < lhs.length; i++)
				{
					double v = -5.0;
					
					try
					{
						v = (Double.parseDouble(rhs[i])) / 1000.0;
					}
					catch (Exception e)
					{
					}
					
					if (v < 0.0)
						v = -5.0;
					
					delayAvg.put(lhs[i], new Double(v));
				}
			}
			
			// Rate = (current - previous) / (1024 * seconds); e.g. previous 1,000,000, current
			// 1,614,400 over 60 s gives 614,400 / 61,440 = 10. A missing previous reading, a
			// counter that went down or a negative interval gives -5.0.
			if (runSnmpCmdForOid(bytesin))
			{
				if (lhs != null && lhs.length > 0)
				{
					for (int i = 0; i < lhs.length; i++)
					{
						double currByteIn = getValue(rhs[i]);
						double prevByteIn = -5.0;
						if (this.prevBytesIn.containsKey(lhs[i]))
							prevByteIn = ((Double)this.prevBytesIn.get(lhs[i])).doubleValue();

						double currBIn = -5.0;

						if (currByteIn >= 0 && prevByteIn >= 0)
						{
							currBIn = currByteIn - prevByteIn;
							if (currBIn < 0)
								currBIn = -5.0;
						}

						// Only a valid reading replaces the stored one, so after a bad poll the
						// next delta still runs from the last good value.
						if (currByteIn >= 0)
							prevBytesIn.put(lhs[i], new Double(currByteIn));

						double outrate = ((currBIn < 0) || (this.timeSinceLastTest < 0)) ? -5.0: ((currBIn) / (1024.0 * this.timeSinceLastTest));
						bytesInRate.put(lhs[i], new Double(outrate));
					}
				}
			}
			else
				bytesInRate = new Hashtable();
			
			// Outbound bytes and both packet columns repeat the same steps with their own stored
			// readings; a failed walk leaves that rate map empty, so every entry reports null for
			// it.
			if (runSnmpCmdForOid(bytesout))
			{
				if (lhs != null && lhs.length > 0)
				{
					for (int i = 0; i < lhs.length; i++)
					{
						double currByteOut = getValue(rhs[i]);
						double prevByteOut = -5.0;
						if (this.prevBytesOut.containsKey(lhs[i]))
							prevByteOut = ((Double)this.prevBytesOut.get(lhs[i])).doubleValue();
						double currBOut = -5.0;

						if (currByteOut >= 0 && prevByteOut >= 0)
						{
							currBOut = currByteOut - prevByteOut;
							if (currBOut < 0)
								currBOut = -5.0;
						}

						if (currByteOut >= 0)
							prevBytesOut.put(lhs[i], new Double(currByteOut));

						double outrate = ((currBOut < 0) || (this.timeSinceLastTest < 0)) ? -5.0: ((currBOut) / (1024.0 * this.timeSinceLastTest));
						bytesOutRate.put(lhs[i], new Double(outrate));
					}
				}
			}
			else
				bytesOutRate = new Hashtable();
				
			if (runSnmpCmdForOid(pktsin))
			{
				if (lhs != null && lhs.length > 0)
				{
					for (int i = 0; i < lhs.length; i++)
					{
						double currPacketIn = getValue(rhs[i]);
						double prevPacketIn = -5.0;
						if (this.prevPktsIn.containsKey(lhs[i]))
							prevPacketIn = ((Double)this.prevPktsIn.get(lhs[i])).doubleValue();
						double currPIn = -5.0;

						if (currPacketIn >= 0 && prevPacketIn >= 0)
						{
							currPIn = currPacketIn - prevPacketIn;
							if (currPIn < 0)
								currPIn = -5.0;
						}

						if (currPacketIn >= 0)
							prevPktsIn.put(lhs[i], new Double(currPacketIn));

						double outrate = ((currPIn < 0) || (this.timeSinceLastTest < 0)) ? -5.0: ((currPIn) / (1024.0 * this.timeSinceLastTest));
						pktsInRate.put(lhs[i], new Double(outrate));
					}
				}
			}
			else
				pktsInRate = new Hashtable();
				
			if (runSnmpCmdForOid(pktsout))
			{
				if (lhs != null && lhs.length > 0)
				{
					for (int i = 0; i < lhs.length; i++)
					{
						double currPacketOut = getValue(rhs[i]);
						double prevPacketOut = -5.0;
						if (this.prevPktsOut.containsKey(lhs[i]))
							prevPacketOut = ((Double)this.prevPktsOut.get(lhs[i])).doubleValue();
						double currPOut = -5.0;

						if (currPacketOut >= 0 && prevPacketOut >= 0)
						{
							currPOut = currPacketOut - prevPacketOut;
							if (currPOut < 0)
								currPOut = -5.0;
						}

						if (currPacketOut >= 0)
							prevPktsOut.put(lhs[i], new Double(currPacketOut));

						double outrate = ((currPOut < 0) || (this.timeSinceLastTest < 0)) ? -5.0: ((currPOut) / (1024.0 * this.timeSinceLastTest));
						pktsOutRate.put(lhs[i], new Double(outrate));
					}
				}
			}
			else
				pktsOutRate = new Hashtable();
				
			// Rows present in the column walks but absent from the name map are not reported.
			Enumeration e = this.idToNameMap.keys();
			while (e.hasMoreElements())
			{
				String idIndex = (String)e.nextElement();
				String idName = (String)this.idToNameMap.get(idIndex);

				// A missing name forces discovery on the next call.
				if (idName == null)
				{
					rediscCount = -1;
					continue;
				}
				
				// Fixed order of eight values; an index absent from any map adds null in that
				// slot.
				ArrayList al = new ArrayList();
				al.add((Double)this.monState.get(idIndex));
				al.add((Double)this.tunnelState.get(idIndex));
				al.add((Double)this.delayLast.get(idIndex));
				al.add((Double)this.delayAvg.get(idIndex));										
				al.add((Double)bytesInRate.get(idIndex));
				al.add((Double)bytesOutRate.get(idIndex));
				al.add((Double)pktsInRate.get(idIndex));
				al.add((Double)pktsOutRate.get(idIndex));										
				addNewMeasure(idName, al);
			}	

			// Previous counters are kept, since the next call's rates depend on them.
			emptyAll();
		}				
    }
	
}
