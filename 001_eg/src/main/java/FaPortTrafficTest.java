/*
 * Polls per-port Fibre Channel counters over SNMP and reports seven values per port, named by the
 * port's WWN. On every poll the port index walk is copied into portIndexes, then each counter
 * column and the WWN column is walked into its own table. Both kinds of table are joined through
 * the port index. The first poll only seeds the prev_* snapshot tables and reports -5.0 for every
 * measure. Each later poll subtracts the stored snapshot from the current counters, turns the two
 * word-count deltas into KB per second, and then replaces the snapshots. The firstTime flag and
 * the prev_* tables carry state from one computeMeasures call to the next.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FaPortTrafficTest extends EgSnmpGenericTest
{

	/**
	 * Walked first: lhs holds each row suffix and rhs holds a port index. Each port index must
	 * match a row suffix in the counter walks below.
	 */
	private static String portIndexOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.1";

	/**
	 * Counter and WWN columns. Each one is walked by getDDInfoFromSnmp into a table of raw strings
	 * keyed by row suffix.
	 */
	private static String swFCPortTxWordsOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.11";
	private static String swFCPortRxWordsOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.12";
	private static String swFCPortRxCrcsOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.22";
	private static String swFCPortRxTruncsOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.23";
	private static String swFCPortRxTooLongsOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.24";
	private static String swFCPortRxBadEofsOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.25";
	private static String swFCPortC3DiscardsOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.28";
	private static String swFCPortWWNOid = ".1.3.6.1.4.1.1588.2.1.1.1.6.2.1.34";

	/**
	 * Snapshots of the last completed poll, replaced by clones at its end. They are only read once
	 * firstTime is false.
	 */
	Hashtable prev_portIndex = new Hashtable();
	Hashtable prev_portTxWords = new Hashtable();
	Hashtable prev_portRxWords = new Hashtable();
	Hashtable prev_portRxErrors = new Hashtable();
	Hashtable prev_portRxTruncs = new Hashtable();
	Hashtable prev_portRxLongs = new Hashtable();
	Hashtable prev_portRxBadEofs = new Hashtable();
	Hashtable prev_portC3Discards = new Hashtable();
	Hashtable prev_portWWN = new Hashtable();
	
	/**
	 * Set to false only after a poll gets through its whole port loop without an exception.
	 */
	private boolean firstTime = true;

	public FaPortTrafficTest(String argv[])
	{
		super(argv);
		// Order of the seven measures: tx KB/s, rx KB/s, CRC, truncated, too-long, bad-EOF and
		// class 3 discard deltas, matching the adds at the end of the port loop.
		setMeasureCount(7);

	}

	public void freeTest()
	{

		Hashtable portIndexes = new Hashtable();
	    Hashtable txWordsInfo = new Hashtable();
	    Hashtable rxWordsInfo = new Hashtable();
	    Hashtable rxCrcsInfo = new Hashtable();
	    Hashtable rxTruncsInfo = new Hashtable();
		Hashtable rxTooLongsInfo = new Hashtable();
		Hashtable rxBadEofsInfo = new Hashtable();
		Hashtable c3DiscardsInfo = new Hashtable();
		Hashtable wwnInfo = new Hashtable();
		
	}

	public void computeMeasures(Hashtable params)
	{
		Hashtable portIndexes = new Hashtable();
		Hashtable txWordsInfo = new Hashtable();
		Hashtable rxWordsInfo = new Hashtable();
		Hashtable rxCrcsInfo = new Hashtable();
		Hashtable rxTruncsInfo = new Hashtable();
		Hashtable rxTooLongsInfo = new Hashtable();
		Hashtable rxBadEofsInfo = new Hashtable();
		Hashtable c3DiscardsInfo = new Hashtable();
		Hashtable wwnInfo = new Hashtable();

		Enumeration keys = null;
		String key = "";
	
		
		// runSnmpCmdForOid fills the inherited lhs/rhs arrays, with lhs[i] paired to rhs[i].
		// Returning here leaves firstTime and the snapshots unchanged.
		if (!runSnmpCmdForOid(portIndexOid))
		{
			return;
		}
		
		if (lhs == null || lhs.length == 0)
		{
			return;
		}
		
		try
		{
			for (int i = 0 ; i < lhs.length ; i++)
			{
				// The index walk must be copied out before the counter walks, because each later
				// runSnmpCmdForOid call overwrites lhs and rhs.
				portIndexes.put(lhs[i], rhs[i]);
			}
			
			txWordsInfo = getDDInfoFromSnmp(swFCPortTxWordsOid);
			
			rxWordsInfo = getDDInfoFromSnmp(swFCPortRxWordsOid);

			rxCrcsInfo = getDDInfoFromSnmp(swFCPortRxCrcsOid);
			
			rxTruncsInfo = getDDInfoFromSnmp(swFCPortRxTruncsOid);
			
			rxTooLongsInfo = getDDInfoFromSnmp(swFCPortRxTooLongsOid);
			
			rxBadEofsInfo = getDDInfoFromSnmp(swFCPortRxBadEofsOid);
			
			c3DiscardsInfo = getDDInfoFromSnmp(swFCPortC3DiscardsOid);
			
			wwnInfo = getDDInfoFromSnmp(swFCPortWWNOid);

			keys = portIndexes.keys();
			
			while (keys.hasMoreElements())
			{
				double tx_words = -5.0;
				double rx_words = -5.0;
				double rx_crcs = -5.0;
				double rx_truncs = -5.0;
				double rx_longs = -5.0;
				double rx_badeofs = -5.0;
				double c3_discards = -5.0;
			
				String s_port = (String) keys.nextElement();
				ArrayList measures = new ArrayList();
				
				String s_tx_words = "";
				String s_rx_words = "";
				String s_rx_crcs = "";
				String s_rx_truncs = "";
				String s_rx_longs = "";
				String s_rx_badEofs = "";
				String s_c3_discards = "";
				String wwn = "";
				
				// On the first poll all measures keep -5.0 and the descriptor stays empty.
				if (!firstTime)
				{
					// The port index found here is the key into every counter table of this poll.
					key = (String)portIndexes.get(s_port);
					
					s_tx_words = (String)txWordsInfo.get(key);
					s_rx_words = (String)rxWordsInfo.get(key);
					s_rx_crcs = (String)rxCrcsInfo.get(key);
					s_rx_truncs = (String)rxTruncsInfo.get(key);
					s_rx_longs = (String)rxTooLongsInfo.get(key);
					s_rx_badEofs = (String)rxBadEofsInfo.get(key);
					s_c3_discards = (String)c3DiscardsInfo.get(key);
					wwn = (String)wwnInfo.get(key);
					wwn = convertMAC(wwn);
					
					// A missing or non-numeric counter throws here. The outer catch prints it, so
					// firstTime and the snapshots stay as they were.
					double tx_words_cur = Double.parseDouble(s_tx_words);
					double rx_words_cur = Double.parseDouble(s_rx_words);
					double rx_crcs_cur = Double.parseDouble(s_rx_crcs);
					double rx_truncs_cur = Double.parseDouble(s_rx_truncs);
					double rx_longs_cur = Double.parseDouble(s_rx_longs);
					double rx_badeofs_cur = Double.parseDouble(s_rx_badEofs);
					double c3_discards_cur = Double.parseDouble(s_c3_discards);
					
					double tx_words_prev = -5.0;
					double rx_words_prev = -5.0;
					double rx_crcs_prev = -5.0;
					double rx_truncs_prev = -5.0;
					double rx_longs_prev = -5.0;
					double rx_badeofs_prev = -5.0;
					double c3_discards_prev = -5.0;
					
					// If the port was not in the last poll, or timeSinceLastTest is not positive,
					// the previous values stay -5.0. Every delta for that port then stays -5.0.
					if (prev_portIndex != null && timeSinceLastTest > 0.0)
					{
						if ( prev_portIndex.containsKey(s_port))
						{
							key = (String)prev_portIndex.get(s_port);
						
							String s_tx_words_old = (String)prev_portTxWords.get(key);
							String s_rx_words_old = (String)prev_portRxWords.get(key);
							String s_rx_crcs_old = (String)prev_portRxErrors.get(key);
							String s_rx_truncs_old = (String)prev_portRxTruncs.get(key);
							String s_rx_longs_old = (String)prev_portRxLongs.get(key);
							String s_rx_badeofs_old = (String)prev_portRxBadEofs.get(key);
							String s_c3_discards_old = (String)prev_portC3Discards.get(key);
						
							tx_words_prev = Long.parseLong(s_tx_words_old);
							rx_words_prev = Long.parseLong(s_rx_words_old);
							rx_crcs_prev = Long.parseLong(s_rx_crcs_old);
							rx_truncs_prev = Long.parseLong(s_rx_truncs_old);
							rx_longs_prev = Long.parseLong(s_rx_longs_old);
							rx_badeofs_prev = Long.parseLong(s_rx_badeofs_old);
							c3_discards_prev = Long.parseLong(s_c3_discards_old);
						}
					}
					
					// A delta is taken only when both readings are non-negative, so the -5.0
					// placeholder never enters a subtraction.
					if (tx_words_cur >= 0.0 && tx_words_prev >= 0.0)
						tx_words = (tx_words_cur - tx_words_prev);
					if (rx_words_cur >= 0.0 && rx_words_prev >= 0.0)
						rx_words = (rx_words_cur - rx_words_prev);
					if (rx_crcs_cur >= 0.0 && rx_crcs_prev >= 0.0)
						rx_crcs = (rx_crcs_cur - rx_crcs_prev);
					if (rx_truncs_cur >= 0.0 && rx_truncs_prev >= 0.0)			
						rx_truncs = (rx_truncs_cur - rx_truncs_prev);
					if (rx_longs_cur >= 0.0 && rx_longs_prev >= 0.0)
						rx_longs = (rx_longs_cur - rx_longs_prev);
					if (rx_badeofs_cur >= 0.0 && rx_badeofs_prev >= 0.0)
						rx_badeofs = (rx_badeofs_cur - rx_badeofs_prev);
					if (c3_discards_cur >= 0.0 && c3_discards_prev >= 0.0)
						c3_discards = (c3_discards_cur - c3_discards_prev);
					
					// word count deltas are converted to KB per second
					double temp_val = tx_words;
					
					// Only positive word deltas become rates: 4 bytes per word, divided by 1024
					// and by the seconds since the last test. For example, 512000 words over 10 s
					// gives 2000 KB / 10 = 200 KB/s. A zero or -5.0 delta is reported unchanged.
					// The error counters stay raw deltas, not rates.
					if (temp_val > 0.0)
					{
						temp_val = temp_val * 4 / 1024;
						tx_words = temp_val / timeSinceLastTest;
					}
					
					temp_val = rx_words;
					
					if ( temp_val > 0.0 )
					{
						temp_val = temp_val * 4 / 1024;
						rx_words = temp_val / timeSinceLastTest;
					}
					
				}
				// The add order must match the measure order set in the constructor.
				measures.add(new Double(tx_words));
				measures.add(new Double(rx_words));
				measures.add(new Double(rx_crcs));
				measures.add(new Double(rx_truncs));
				measures.add(new Double(rx_longs));
				measures.add(new Double(rx_badeofs));
				measures.add(new Double(c3_discards));
				addNewMeasure(wwn, measures);
			}
	
			// This runs only after the loop, so an exception for any port keeps the previous
			// snapshots for the next delta.
			firstTime = false;
			
			prev_portIndex = (Hashtable) portIndexes.clone();
			prev_portTxWords = (Hashtable) txWordsInfo.clone();
			prev_portRxWords = (Hashtable) rxWordsInfo.clone();
			prev_portRxErrors = (Hashtable) rxCrcsInfo.clone();
			prev_portRxTruncs = (Hashtable) rxTruncsInfo.clone();
			prev_portRxLongs = (Hashtable) rxTooLongsInfo.clone();
			prev_portRxBadEofs = (Hashtable) rxBadEofsInfo.clone();
			prev_portC3Discards = (Hashtable) c3DiscardsInfo.clone();
			prev_portWWN = (Hashtable) wwnInfo.clone();
		}
		catch(Exception e)
		{
			System.out.println("The ERROR in FaPortTrafficTest is :::"+e);
		}
	}
	
	/**
	 * Converts a walk into a table of Doubles keyed by row suffix. A value that fails to parse is
	 * stored as -5.0, and a failed or empty walk yields an empty table.
	 */
	private Hashtable getFromSnmp(String oid)
	{
		Hashtable ht = new Hashtable();
		
		if (!runSnmpCmdForOid(oid))
		{
			return ht;
		}
		
		if (lhs == null || lhs.length == 0)
		{
			return ht;
		}
		
		for (int i = 0 ; i < lhs.length ; i++)
		{
			try
		   	{
				double d = Double.parseDouble(rhs[i]);
				ht.put(lhs[i], new Double(d));
			}
			catch (Exception ee)
			{
				ht.put(lhs[i], new Double(-5.0));
			}
		}
		return ht;
	}

	/**
	 * Returns the walk's raw rhs strings keyed by row suffix. The table is empty when the command
	 * fails or returns no rows.
	 */
	private Hashtable getDDInfoFromSnmp(String oid)
	{
		Hashtable ht = new Hashtable();
		
		if (!runSnmpCmdForOid(oid))
		{
			return ht;
		}
		
		if (lhs == null || lhs.length == 0)
		{
			return ht;
		}
		
		for (int i = 0 ; i < lhs.length ; i++)
		{
			try
		   	{
				ht.put(lhs[i], rhs[i]);
			}
			catch (Exception ee)
			{
			
			}
		}
		return ht;
	}

	/**
	 * Splits the value on whitespace, decodes each "0x" token, and joins the parts in lowercase
	 * hex with colons and no zero padding. For example, "0x10 0x0 0xab" becomes "10:0:ab". Input
	 * not starting with "0x" returns null.
	 */
	private String convertMAC(String s_mac)
	{
		String mac = null;
			
		if (s_mac.startsWith("0x"))
		{
			StringTokenizer st = new StringTokenizer(s_mac);
			int i = 0 ;
			
			while (st.hasMoreTokens())
			{
				Integer num = Integer.decode(st.nextToken());
				if (i == 0)
				{
					mac = Integer.toHexString(num.intValue());
				}
				else
				{
					mac = mac + ":" + Integer.toHexString(num.intValue());
				}
					
				i++;
			}
		}
		
		return mac;	
	}

	/**
	 * Runs one poll with empty parameters. Since it is a first poll, only -5.0 values are
	 * reported.
	 */
	public static void main(String argv[])
	{
		FaPortTrafficTest aFn = new FaPortTrafficTest(argv);
		Hashtable h = new Hashtable();
		aFn.computeMeasures(h);
	}
}
