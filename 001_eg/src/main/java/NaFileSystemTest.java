/*
 * Polls per-file-system quota counters over SNMP and reports one row of six measures for each file
 * system named in a descriptions table. The descriptions query runs first and maps each index to
 * its name. Every later query refills the inherited lhs and rhs arrays, so each result is copied
 * into its own index-keyed Hashtable before the next call. The used and limit values come either
 * from a single-value table or from a high/low word pair that is joined into one number. Rows for
 * snapshot-like paths are dropped unless the show_snapshots parameter asks for them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NaFileSystemTest extends EgSnmpGenericTest {
   public String show_Snapshots ; // to ignore/include snapshots
   /**
    * True only when show_snapshots is "True" or "Yes" in any letter case; a null or any other text
    * leaves it false, and computeMeasures reads only this flag.
    */
   private boolean show_snap = false;
//===========================================================================
//  Constructor
//===========================================================================

	public NaFileSystemTest (String[] in_params) {

	   super (in_params);
           show_Snapshots = getValueForParam("show_snapshots");
	   if ( show_Snapshots !=null && ( show_Snapshots.equalsIgnoreCase("True")
		   || show_Snapshots.equalsIgnoreCase("Yes") ) ) {
		   show_snap = true;
	   }
	   else {
		   show_snap = false;
	   }

	// This is the overall number of measures per resultRow.
	// This is the total of the scalarMeasures and tableMeasures.
	// This value is used for framework housekeeping and allocation.

		setMeasureCount(6);
	}

	/**
	 * Returns with no row when the descriptions query fails; otherwise it adds one row per
	 * described file system. A failed parse is printed and leaves that measure at -1, while any
	 * other exception ends the whole run after printing.
	 */
	public void computeMeasures (Hashtable params) {

		Object  objHostName = null;
		Object  objHostIP = null;
		Object  objTableDesc = null;
		Object  objTableLabel = null;
		Object  objQuotaOn = null;
		Object  objQuotaInodeUsed = null;
		Object  objQuotaBlockUsed = null;
		Object  objQuotaInodeLimit = null;
		Object  objQuotaBlockLimit = null;
		Object  objQuotaInodeThreshold = null;
		Object  objQuotaBlockThreshold = null;

	// if we can't get the major table index, then there are no descriptors
	// table and we must return;

		try {

			if ( runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.2") == false) {
				return;
			}

		// lhs & rhs now hold the names & parsed values of the descr objects
		// for all the discovered file systems

		// Make a table to look up the ID for a given name.

			int int_num_entries = lhs.length;
			// Keyed by description text with the index string as value, the reverse of the query
			// result; a repeated description keeps only its last index.
			Hashtable htDescriptions = new Hashtable(int_num_entries);

		// access for quotas high-low

			Hashtable htQuotaInodeUsed = new Hashtable(int_num_entries);
			Hashtable htQuotaInodeLimit = new Hashtable(int_num_entries);
			// These tables are all keyed by index string with the raw value string as value; a
			// query that fails leaves its table empty, so every lookup in it returns null.
			Hashtable htQuotaBlockUsed_Low = new Hashtable(int_num_entries);
			Hashtable htQuotaBlockLimit_Low = new Hashtable(int_num_entries);
			Hashtable htQuotaInodeThreshold_Low = new Hashtable(int_num_entries);
			Hashtable htQuotaBlockThreshold_Low = new Hashtable(int_num_entries);

			Hashtable htQuotaInodeUsed_High = new Hashtable(int_num_entries);
			Hashtable htQuotaInodeLimit_High = new Hashtable(int_num_entries);
			Hashtable htQuotaInodeUsed_Low = new Hashtable(int_num_entries);
			Hashtable htQuotaInodeLimit_Low = new Hashtable(int_num_entries);

			Hashtable htQuotaInodeUsed_64 = new Hashtable(int_num_entries);
			Hashtable htQuotaInodeLimit_64 = new Hashtable(int_num_entries);

			for (int idx=0; idx<int_num_entries; idx++) {
				htDescriptions.put(rhs[idx],lhs[idx]);
			}

			// At most one of these three flags ends as 1, and it chooses where the used value
			// comes from: the _64 table, the _High/_Low pair, or the plain table; if all stay 0,
			// used remains -1.
			int bInodeQuotaOnTable = 0;
			int bInodeQuotaTable = 0;
			int bBlockQuotaTable = 0;
			// The _64 table wins whenever its query succeeds with at least one entry.
			if ( (runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.30") == true)
					&& (lhs != null) && (lhs.length > 0) ) {
				bInodeQuotaOnTable = 1;
				bBlockQuotaTable = 0;
				bInodeQuotaTable = 0;

				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaInodeUsed_64.put(lhs[idx],rhs[idx]);
				}
			}
			// if this is not success, not going to use the high word
			boolean bSnapInodeQuotaTableMaybe = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.16");
			// The high/low pair is used only when the _64 table was not taken. Because the
			// plain-table branch is the else of this test, its query also runs after the _64 table
			// was taken, and its own flag checks then keep that result unused.
			if ( (bInodeQuotaOnTable == 0)
					&& (bSnapInodeQuotaTableMaybe == true) && (lhs != null) && (lhs.length > 0) ) {
				// cannot have both regular and 64 bit entries
				bInodeQuotaTable = 1;
				bInodeQuotaOnTable = 0;
				bBlockQuotaTable = 0;

				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaInodeUsed_High.put(lhs[idx],rhs[idx]);
				}
			}
			else if ( (runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.4") == true)
					&& (bInodeQuotaTable == 0) && (bInodeQuotaOnTable == 0) ) {
				// not looking for 64 bit, only the plain value
				bBlockQuotaTable = 1;
				bInodeQuotaOnTable = 0;
				bInodeQuotaTable = 0;
				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaInodeUsed.put(lhs[idx],rhs[idx]);
				}
			}

			// The low-word table is always fetched, but only the high/low branch reads it.
			if (runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.17") == true) {
				// low word of the split value
				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaInodeUsed_Low.put(lhs[idx],rhs[idx]);
				}
			}
			// The limit value uses the same three-way choice, query order and precedence: the _64
			// table, then the high/low pair, then the plain table.
			int bInodeQuotaLimitOnTable = 0;
			int bInodeLimitTable = 0;
			int bBlockLimitTable = 0;
			if ( (runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.31") == true)
					&& (lhs != null) && (lhs.length > 0) ) {
				bInodeQuotaLimitOnTable = 1;
				bBlockLimitTable = 0;
				bInodeLimitTable = 0;
				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaInodeLimit_64.put(lhs[idx],rhs[idx]);
				}
			}
			boolean bTableOfInodeLimits = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.18");
			if ( (bInodeQuotaLimitOnTable == 0)
					&& (bTableOfInodeLimits == true)
					&& (lhs != null) && (lhs.length > 0) ) {
				bInodeLimitTable = 1;
				bInodeQuotaLimitOnTable = 0;
				bBlockLimitTable = 0;
				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaInodeLimit_High.put(lhs[idx],rhs[idx]);
				}
			}
			else if ( (runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.5") == true)
					&& (bInodeQuotaLimitOnTable == 0) && (bInodeLimitTable == 0) ) {
				bBlockLimitTable = 1;
				bInodeQuotaLimitOnTable = 0;
				bInodeLimitTable = 0;
				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaInodeLimit.put(lhs[idx],rhs[idx]);
				}
			}
			if (runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.19") == true) {
			// low word of the split value
				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaInodeLimit_Low.put(lhs[idx],rhs[idx]);
				}
			}

			// The block and threshold tables have no alternative source; each is read as one plain
			// value per index.
			if (runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.6") == true) {
				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaBlockUsed_Low.put(lhs[idx],rhs[idx]);
				}
			}
			if (runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.7") == true) {
				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaBlockLimit_Low.put(lhs[idx],rhs[idx]);
				}
			}
			if (runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.8") == true) {
				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaInodeThreshold_Low.put(lhs[idx],rhs[idx]);
				}
			}
			if (runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.4.1.9") == true) {
				for (int idx=0; idx<lhs.length; idx++) {
					htQuotaBlockThreshold_Low.put(lhs[idx],rhs[idx]);
				}
			}

			// Hashtable enumeration has no fixed order, so rows are added in no particular order.
			Enumeration	e = htDescriptions.keys();
			while ( e.hasMoreElements() ) {


				String str_tableDescriptions = (String)e.nextElement();
				// Index string for this file system, used as the key into every value table.
				String str_tableLabels = (String)htDescriptions.get(str_tableDescriptions);

				String str_tableName = "";  // not needed in this one

				// -1 marks a value that was not found or could not be parsed, and it passes into
				// the row unchanged.
				double dbl_QuotaUsed = -1.0;
				double dbl_QuotaLimit = -1.0;
				int int_QuotaUsed_Low =	-1;
				long long_QuotaLimit_Low = -1;
				long long_PercentInode = -1;
				long long_PercentBlock = -1;
				double dbl_QuotaUsed_High  = -1.0;
				double dbl_QuotaUsed_Low =	-1.0;
				double dbl_QuotaLimit_High = -1.0;
				double dbl_QuotaLimit_Low =	-1.0;

				ArrayList<Double> vecALMeasure = new ArrayList<Double>(6);


				// A missing index makes get return null, and Long.parseLong(null) throws
				// NumberFormatException, so the value stays -1 and a stack trace is printed.
				if (bInodeQuotaOnTable != 0 && bInodeQuotaTable == 0 && bBlockQuotaTable == 0) {
					try {
						dbl_QuotaUsed = Long.parseLong( (String)htQuotaInodeUsed_64.get( str_tableLabels) );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else if (bInodeQuotaTable == 0 && bInodeQuotaOnTable == 0 && bBlockQuotaTable != 0) {
					try {
						dbl_QuotaUsed = Long.parseLong( (String)htQuotaInodeUsed.get( str_tableLabels) );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else if (bInodeQuotaTable != 0 && bInodeQuotaOnTable == 0 && bBlockQuotaTable == 0) {
					try {
						dbl_QuotaUsed_High = Long.parseLong( (String)htQuotaInodeUsed_High.get( str_tableLabels) );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						dbl_QuotaUsed_Low = Long.parseLong( (String)htQuotaInodeUsed_Low.get( str_tableLabels) );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// When the low word reads negative, adding (high + 1) * 2^32 to it equals high
					// * 2^32 plus the low word taken as unsigned. Example: high 1 and low -2 give
					// 2 * 4294967296 - 2 = 8589934590, the same as 4294967296 + 4294967294. If the
					// high parse failed it stays -1, the sum turns negative, and measure 0 reports
					// -1.
					double dbl_HighPart;
					// a negative low word has wrapped into the sign bit
					if (dbl_QuotaUsed_Low < 0.0) {
						dbl_HighPart = (dbl_QuotaUsed_High + 1.0) * Math.pow(2.0, 32.0);
					}
					else {
						dbl_HighPart = dbl_QuotaUsed_High * Math.pow(2.0, 32.0);
					}
					// add the low
					dbl_QuotaUsed = dbl_HighPart + dbl_QuotaUsed_Low;
				}

				if (bInodeQuotaLimitOnTable != 0 && bInodeLimitTable == 0 && bBlockLimitTable == 0) {
					try {
						dbl_QuotaLimit = Long.parseLong( (String)htQuotaInodeLimit_64.get( str_tableLabels) );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else if (bInodeLimitTable == 0 && bInodeQuotaLimitOnTable == 0 && bBlockLimitTable != 0) {
					// table of limits
					try {
						dbl_QuotaLimit = Long.parseLong( (String)htQuotaInodeLimit.get( str_tableLabels) );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else if (bInodeLimitTable != 0 && bInodeQuotaLimitOnTable == 0 && bBlockLimitTable == 0) {
					try {
						dbl_QuotaLimit_High = Long.parseLong( (String)htQuotaInodeLimit_High.get( str_tableLabels) );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						dbl_QuotaLimit_Low = Long.parseLong( (String)htQuotaInodeLimit_Low.get( str_tableLabels) );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Same join as for the used value, applied to the limit words.
					double dbl_HighPart;
					if (dbl_QuotaLimit_Low < 0.0) {
						dbl_HighPart = (dbl_QuotaLimit_High + 1.0) * Math.pow(2.0, 32.0);
					}
					else {
						dbl_HighPart = dbl_QuotaLimit_High * Math.pow(2.0, 32.0);
					}
					dbl_QuotaLimit = dbl_HighPart + dbl_QuotaLimit_Low;
				}

				try {
					// Parsed as int, so a reading outside int range throws and measure 2 stays -1;
					// the other three values are parsed as long.
					int_QuotaUsed_Low = Integer.parseInt( (String)htQuotaBlockUsed_Low.get( str_tableLabels) );
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					long_QuotaLimit_Low = Long.parseLong( (String)htQuotaBlockLimit_Low.get( str_tableLabels) );
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					long_PercentInode = Long.parseLong( (String)htQuotaInodeThreshold_Low.get( str_tableLabels) );
				}  catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					long_PercentBlock = Long.parseLong( (String)htQuotaBlockThreshold_Low.get( str_tableLabels) );
				}  catch (Exception ex) {
					ex.printStackTrace();
				}

				// common

				if (dbl_QuotaUsed >= 0.0) {
					// Scales by 1024, so a used value of 2097152 reports 2048.0; any negative
					// value, including a negative join result, is reported as -1.
					vecALMeasure.add(new Double (dbl_QuotaUsed / 1024.0)); // measure 0
				}
				else {
					vecALMeasure.add(new Double (-1.0));
				}
				if (dbl_QuotaLimit >= 0.0) {
					vecALMeasure.add(new Double (dbl_QuotaLimit / 1024.0)); // measure 1
				}
				else {
					vecALMeasure.add(new Double (-1.0));
				}

				// Measures 2 to 5 are passed through unscaled, with -1 where the lookup or parse
				// failed.
				vecALMeasure.add(new Double (int_QuotaUsed_Low)); // measure 2
				vecALMeasure.add(new Double (long_QuotaLimit_Low)); // measure 3
				vecALMeasure.add(new Double (long_PercentInode)); // measure 4
				vecALMeasure.add(new Double (long_PercentBlock)); // measure 5


				// Every row is printed, including snapshot rows. With show_snap false, a
				// description that ends in ".snapshot" or "..", or that contains "/.", gets no
				// row.
				System.out.println ( "Info for NaFileSystemTest are : "
						      + str_tableDescriptions + " Measures  " + vecALMeasure);

				// skip snapshot entries unless they were requested
				if (show_snap ||
					(!str_tableDescriptions.endsWith(
							".snapshot") &&
								!str_tableDescriptions.endsWith("..") &&
									(str_tableDescriptions.indexOf("/.") < 0)) )
					addNewMeasure( str_tableDescriptions, vecALMeasure);
			}

		}
	 	catch (Exception ex) {
			// An exception outside the per-value parses ends the loop here with only a printed
			// trace.
			ex.printStackTrace();
	 	}
	}


}
