/*
 * Collects per-index statistics for a search-engine server by running two helper scripts and
 * parsing their text output. getFilteredIndices runs the listing script and keeps the indexes that
 * pass the include/exclude patterns and the searchable-documents cutoff. populateIndexMeas then
 * runs the per-index script for each kept index, sums its counters into that index's attribute
 * table, and records a descriptive line in ddTbl. debugComputeMeasures drives both steps and must
 * run first, because it creates ddTbl. computeMeasures runs it with reporting enabled, and main
 * runs it with reporting disabled.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TrexIndexTest 
extends 
	TrexBase
{
	public static final Double zeroDbl = new Double (0);
	/**
	 * Computed by unboxing and reboxing, so the value is 1.0.
	 */
	public static final Double oneDbl = zeroDbl + 1;
	/**
	 * Overwritten in the constructor from the Searchable_docs_cutoff parameter, and reset to 1
	 * when that value cannot be parsed.
	 */
	public int Searchable_docs_cutoff = 1; // we filter out indexes with searchable docs < Searchable_docs_cutoff
	/**
	 * Maps each "TYPE\DESC" info key to its descriptive line; rebuilt on every
	 * debugComputeMeasures run and read by TrexIndexTest_DD.
	 */
	public Hashtable ddTbl = null;
	
	/**
	 * Filled once by the static block below with 23 entries, each -5.0.
	 */
	public static final ArrayList dummyMeasList = new ArrayList ();
	static
	{
		dummyMeasList.add (zeroDbl - 5); // SE state
		dummyMeasList.add (zeroDbl - 5); // SE mem size
		dummyMeasList.add (zeroDbl - 5); // AE mem size
		dummyMeasList.add (zeroDbl - 5); // TM mem size
		dummyMeasList.add (zeroDbl - 5); // mem size 
		dummyMeasList.add (zeroDbl - 5); // SE disc size (KB)
		dummyMeasList.add (zeroDbl - 5); // AE disc size (KB)
		dummyMeasList.add (zeroDbl - 5); // TM disc size (KB)
		dummyMeasList.add (zeroDbl - 5); // disc size (KB)
		dummyMeasList.add (zeroDbl - 5); // docs updated
		dummyMeasList.add (zeroDbl - 5); // docs deleted
		dummyMeasList.add (zeroDbl - 5); // docs optimized
		dummyMeasList.add (zeroDbl - 5); // docs invalidated
		dummyMeasList.add (zeroDbl - 5); // docs indexed (total)
		dummyMeasList.add (zeroDbl - 5);
		dummyMeasList.add (zeroDbl - 5);
		dummyMeasList.add (zeroDbl - 5);
		dummyMeasList.add (zeroDbl - 5);
		dummyMeasList.add (zeroDbl - 5);
		dummyMeasList.add (zeroDbl - 5);
		dummyMeasList.add (zeroDbl - 5);
		dummyMeasList.add (zeroDbl - 5);
		dummyMeasList.add (zeroDbl - 5);
	}
	
	/** These lists are populated by input arguments below */
	ArrayList includeList = null, excludeList = null;
	/**
	 * Per-index attribute table: holds DESC and SEARCHABLE_DOCS from the listing, then TYPE, STATE
	 * and the summed counters.
	 */
	Hashtable measHT = null;
	
	// static initializers for mapping state values to meaningful names
	public static final Hashtable logicalIndexStateCodeMap;
	/**
	 * Translates the numeric indexType code printed by the per-index script into a type name.
	 */
	public static final Hashtable indexTypeCodeMap;
	/**
	 * Translates the numeric logicalIndexType code into a name; it is the reverse of
	 * logicalIndexStateCodeMap, but with string keys.
	 */
	public static final Hashtable logicalIndexTypeCodeMap;
	/**
	 * The order here fixes the order of values in each measure list built by populateIndexMeas;
	 * the names must match the keys that incrMeasures and the STATE branch write.
	 */
	public static final ArrayList measNameKeys;
	static 
	{
		logicalIndexStateCodeMap = new Hashtable ();
		logicalIndexStateCodeMap.put ("TREX_SPLIT_INDEX", new Double (0));
		logicalIndexStateCodeMap.put ("TREX_LANGUAGE_INDEX", new Double (1));
		logicalIndexStateCodeMap.put ("TREX_JOIN_INDEX", new Double (2));
		logicalIndexStateCodeMap.put ("TREX_OLAP_INDEX", new Double (3));
		logicalIndexStateCodeMap.put ("TREX_OLAP_HIERARCHY", new Double (4));
		logicalIndexStateCodeMap.put ("TREX_PROPERTY_INDEX", new Double (5));
		logicalIndexStateCodeMap.put ("TREX_VERSION_INDEX", new Double (6));
	
	
		indexTypeCodeMap = new Hashtable ();
		indexTypeCodeMap.put ("0", "TREX_PHYSICAL_INDEX");
		indexTypeCodeMap.put ("1", "TREX_LOGICAL_INDEX");
		indexTypeCodeMap.put ("2", "TREX_TEMPORARY_INDEX");
		indexTypeCodeMap.put ("3", "TREX_LOGICAL_TEMPORARY_INDEX");
		indexTypeCodeMap.put ("4", "TREX_GLOBAL_DICTIONARY_INDEX");
		
		logicalIndexTypeCodeMap = new Hashtable ();
		logicalIndexTypeCodeMap.put ("0", "TREX_SPLIT_INDEX");
		logicalIndexTypeCodeMap.put ("1", "TREX_LANGUAGE_INDEX");
		logicalIndexTypeCodeMap.put ("2", "TREX_JOIN_INDEX");
		logicalIndexTypeCodeMap.put ("3", "TREX_OLAP_INDEX");
		logicalIndexTypeCodeMap.put ("4", "TREX_OLAP_HIERARCHY");
		logicalIndexTypeCodeMap.put ("5", "TREX_PROPERTY_INDEX");
		logicalIndexTypeCodeMap.put ("6", "TREX_VERSION_INDEX");
		
		measNameKeys = new ArrayList ();
		measNameKeys.add ("STATE");
		measNameKeys.add ("SE mem size");
		measNameKeys.add ("AE mem size");
		measNameKeys.add ("TM mem size");
		measNameKeys.add ("mem size");
		measNameKeys.add ("SE disc size (KB)");
		measNameKeys.add ("AE disc size (KB)");
		measNameKeys.add ("TM disc size (KB)");
		measNameKeys.add ("disc size (KB)");
		measNameKeys.add ("docs updated");
		measNameKeys.add ("docs deleted");
		measNameKeys.add ("docs optimized");
		measNameKeys.add ("docs invalidated");
		measNameKeys.add ("docs indexed (total)");		
	}
	
	
	/**
	 * Index INFO DD
	 * (1) Type: Logical index type like split, language, join etc
	 * (2) Creation Date: Date index was created
	 * (3) Modification Date: Date index was last modified
	 * (4) Languages: Languages in which this index is active
	 */
	
	public TrexIndexTest (String [] args)
	{
		super (args);
		// Runs after super, so any parameter lookups made by the base constructor are already
		// done.
		setMeasureCount (measureCount);
		
		includeList = new ArrayList ();
		// Takes a comma-separated list of patterns; a missing value or "none" (any case) leaves
		// the list empty.
		String indices = getValueForParam ("Include_indices");
		if ((indices != null) && (!indices.equalsIgnoreCase("none")))
		{
			StringTokenizer st = new StringTokenizer (indices, ",");
			while (st.hasMoreTokens ())
			{
				String index = st.nextToken ();
				// Strips "*" wildcards from each token, because monitorThisIndex matches by plain
				// substring.
				index = removePrefixSuffix (index, "*", false);
				includeList.add (index);
			}
		}
		printOut ("Include indices = " + includeList.toString ());
		
		excludeList = new ArrayList ();
		indices = getValueForParam ("Exclude_indices");
		if ((indices != null) && (!indices.equalsIgnoreCase("none")))
		{
			StringTokenizer st = new StringTokenizer (indices, ",");
			while (st.hasMoreTokens ())
			{
				String index = st.nextToken ();
				index = removePrefixSuffix (index, "*", false);
				excludeList.add (index);
			}
		}
		printOut ("Exclude indices = " + excludeList.toString ());
		
		String searchDocCutOff = getValueForParam ("Searchable_docs_cutoff");
		try
		{
			// A missing parameter gives a null string, which parseInt rejects, so it falls into
			// the catch and uses the default of 1.
			Searchable_docs_cutoff = Integer.parseInt (searchDocCutOff);
		}
		catch (Exception e)
		{
			Searchable_docs_cutoff = 1;
			printOut ("Warning : Exception while parsing Searchable_docs_cutoff value " + searchDocCutOff + " : " + e.toString ());
			logToErrorFile ("WARNING", entity, "Exception while parsing Searchable_docs_cutoff value " + searchDocCutOff + " : " + e.toString ());
		}
		printOut ("Searchable_docs_cutoff = " + Searchable_docs_cutoff);
	}
	
	
	/**
	 * This method should return a HashTable where:
	 * key = index name
	 * value = a HashTable of index properties keyed by property name
	 */
	public Hashtable getFilteredIndices ()
	{
		// Returns an empty table when the script gives no output or reports an error, so callers
		// then process no indexes.
		String script = "listIndexes.py", tableName = null,
		desc = null, searchableDocs = null;
		
		Hashtable indexTable = new Hashtable ();
		
		ArrayList execRes = execScript (script);
		if (execRes == null)
		{
			printOut ("No output received. Sending dummy measures");
			return indexTable;
		}
		
		ArrayList output = (ArrayList) execRes.get (0);
		if (errorInOutput (output, script))
		{
			printOut ("Error output received. Sending dummy measures");
			return indexTable;			
		}

		String line = null, entry = null;
		int pos = -1, total = 0;
		StringTokenizer st = null;
		Hashtable attrHT = null;
		
		for (int i = 0; i < output.size (); i ++)
		{
			attrHT = null;
			line = (String) output.get (i);
			// Only lines containing "('" are treated as index entries; every other line is skipped
			// and not counted in total.
			pos = line.indexOf ("('"); if (pos == -1) continue;
			total ++;
			// Drops everything before the quote and the last character. For example, "('IDX1',
			// 'Sales', 42)" gives "'IDX1', 'Sales', 42".
			entry = line.substring (pos + 1, line.length () - 1);
			st = new StringTokenizer (entry, ",");
			if (st.countTokens () < 3)
			{
				printOut ("Parse error for index entry in list indexes : " + line);
				continue;
			}
			tableName = st.nextToken ();
			// Filtering uses the quoted token, which substring matching tolerates; the quotes are
			// removed only for indexes that are kept.
			if (!monitorThisIndex (tableName))
			{
				printOut ("DEBUG : Index " + tableName + " has been excluded from monitoring");
				continue;
			}
			desc = st.nextToken ();
			// Trimmed because tokens after the first keep the space that follows each comma.
			searchableDocs = st.nextToken ().trim ();
			Double searchDoc = null;
			try
			{
				searchDoc = new Double (searchableDocs);
			}
			catch (Exception ex)
			{
				printOut ("Error parsing searchable docs value " + searchableDocs + " in line " + line + " : " + ex.toString ());
				// An unparseable count becomes 0, which the cutoff check below rejects whenever
				// the cutoff is 1 or more.
				searchDoc = zeroDbl;
			}
			if (searchDoc < 0)
			{
				printOut ("DEBUG : Index " + tableName + " is not monitored as searchable Docs is negative");
				continue;
			}
			
			// With a cutoff of 5, an index with 4 searchable documents is dropped and one with 5
			// is kept.
			if (searchDoc < this.Searchable_docs_cutoff)
			{
				printOut ("DEBUG : Index " + tableName + " is not monitored as searchable Docs is below cutoff");
				continue;
			}
			tableName = removePrefixSuffix (tableName, "'", false);
			desc = removePrefixSuffix (desc, "'", false);
			attrHT = new Hashtable ();
			attrHT.put ("DESC", desc);
			attrHT.put ("SEARCHABLE_DOCS", searchDoc);
			// Keyed by the unquoted name, which later becomes the argument to the per-index
			// script.
			indexTable.put (tableName, attrHT);
		}
		printOut ("Total number of indices : " + total + ", selected number of indices : " + indexTable.size ());
		Enumeration indexNames = indexTable.keys ();
		while (indexNames.hasMoreElements ())
		{
			tableName = (String) indexNames.nextElement ();
			attrHT = (Hashtable) indexTable.get (tableName);
		}
		printOut ("DEBUG : Index table = " + indexTable.toString ());
		return indexTable;
	}
	
	
	/**
	 * indexTable here is the attribute table of one index from getFilteredIndices, and it already
	 * holds DESC. It requires ddTbl to be initialised.
	 */
	void populateIndexMeas (String indexName, Hashtable indexTable, boolean addMeas)
	{
		String script = "showIndex.py " + indexName;
		printOut ("DEBUG: Getting index measures using script " + script);
		ArrayList execRes = execScript (script);
		if (execRes == null)
		{
			printOut (script + " : No output received. Sending dummy measures");
			return;
		}
		
		ArrayList output = (ArrayList) execRes.get (0);
		if (errorInOutput (output, script))
		{
			printOut ("Error output received. Sending dummy measures");
			return;
		}

		Double doubVal = null;
		String line = null, indexState = null, indexType = null, logicalIndexType = null, creationDate = null, modDate = null,
				langs = null, indexDesc = null;
		int pos = -1, pos1 = -1;
		// Header lines are read in state 0. The "languages" line switches to state 1, where the
		// per-language counter blocks are summed until a "taxonomies" line ends the loop.
		int strState = 0; // 0 means looking for index properties, 1 means counters
		for (int i = 0; i < output.size (); i ++)
		{
			line = (String) output.get (i);
			if (strState == 0)
			{
				pos = line.indexOf ("indexType");
				if (pos > -1)
				{
					indexType = line.substring (pos + 9).trim ();
					// An unmapped code is stored as "UNKOWN" rather than null.
					indexType = (String) indexTypeCodeMap.get (indexType);
					if (indexType != null)
						indexTable.put ("TYPE", indexType);
					else
						indexTable.put ("TYPE", "UNKOWN");
					continue;
				}
				
				pos = line.indexOf ("creation '");
				if (pos > -1)
				{
					creationDate = line.substring (pos + 8).trim ();
					creationDate = removePrefixSuffix (creationDate, "'", true);
					continue;
				}
				
				pos = line.indexOf ("modification '");
				if (pos > -1)
				{
					modDate = line.substring (pos + 12).trim ();
					modDate = removePrefixSuffix (modDate, "'", true);
					continue;
				}
				
				pos = line.indexOf ("logicalIndexType");
				if (pos > -1)
				{
					logicalIndexType = line.substring (pos + 16).trim ();
					logicalIndexType = (String) logicalIndexTypeCodeMap.get (logicalIndexType);
					continue;
				}
				
				pos = line.indexOf ("indexState");
				if (pos > -1)
				{
					
					pos1 = line.indexOf ("("); // we capture only the numeric state prior to "("
					if (pos1 > -1)
					{
						// Takes the text between the end of "indexState" and the first "(" on the
						// line. For example, "indexState 3 (" gives "3", which is stored as 3.0,
						// and an unparseable value is stored as NaDbl.
						indexState = line.substring (pos + 10, pos1).trim ();
						doubVal = getDbl (indexState);
						if (doubVal == null)
							doubVal = NaDbl;
						indexTable.put ("STATE", doubVal);
					}
					else
						indexTable.put ("STATE", NaDbl);
						
					continue;
				}
				
				pos = line.indexOf ("languages");
				if (pos > -1)
				{
					strState = 1;
					langs = line.substring (pos + 9).trim ();
				}
				// Every state-0 line ends here or in an earlier continue, so the counter checks
				// below run only in state 1.
				continue;
			}
			else // processing counters
			{
				pos = line.indexOf ("Language:");
				pos1 = line.indexOf ("taxonomies");
				// Language header lines separate the counter blocks; the counters below them are
				// summed across all languages.
				if (pos > -1)
					continue;
				else if (pos1 > -1)
					break;
			}
			
			pos = line.indexOf ("docs indexed (total):");
			if (pos > -1)
			{
				// The Double string constructor ignores surrounding whitespace, so text such as "
				// 1200" after the colon still parses.
				incrMeasures (indexTable, "docs indexed (total)", getDbl (line.substring (pos + 21)));
				continue;
			}
			
			pos = line.indexOf ("docs optimized:");
			if (pos > -1)
			{
				incrMeasures (indexTable, "docs optimized", getDbl (line.substring (pos + 15)));
				continue;
			}
			
			pos = line.indexOf ("docs invalidated:");
			if (pos > -1)
			{
				incrMeasures (indexTable, "docs invalidated", getDbl (line.substring (pos + 17)));
				continue;
			}
			
			pos = line.indexOf ("SE mem size:");
			if (pos > -1)
			{
				doubVal = getDbl (line.substring (pos + 12));
				incrMeasures (indexTable, "SE mem size", doubVal);
				// Each memory component is also added to the overall total; SE 100 plus AE 50 plus
				// TM 0 gives "mem size" 150.
				incrMeasures (indexTable, "mem size", doubVal);
				continue;
			}
			
			pos = line.indexOf ("AE mem size:");
			if (pos > -1)
			{
				doubVal = getDbl (line.substring (pos + 12));
				incrMeasures (indexTable, "AE mem size", doubVal);
				incrMeasures (indexTable, "mem size", doubVal);
				continue;
			}
			
			pos = line.indexOf ("TM mem size:");
			if (pos > -1)
			{
				doubVal = getDbl (line.substring (pos + 12));
				incrMeasures (indexTable, "TM mem size", doubVal);
				incrMeasures (indexTable, "mem size", doubVal);
				continue;
			}
			
			pos = line.indexOf ("SE disc size (KB):");
			if (pos > -1)
			{
				doubVal = getDbl (line.substring (pos + 18));
				incrMeasures (indexTable, "SE disc size (KB)", doubVal);
				// Disc sizes are totalled the same way into "disc size (KB)".
				incrMeasures (indexTable, "disc size (KB)", doubVal);
				continue;
			}
			
			pos = line.indexOf ("AE disc size (KB):");
			if (pos > -1)
			{
				doubVal = getDbl (line.substring (pos + 18));
				incrMeasures (indexTable, "AE disc size (KB)", doubVal);
				incrMeasures (indexTable, "disc size (KB)", doubVal);
				continue;
			}
			
			pos = line.indexOf ("TM disc size (KB):");
			if (pos > -1)
			{
				doubVal = getDbl (line.substring (pos + 18));
				incrMeasures (indexTable, "TM disc size (KB)", doubVal);
				incrMeasures (indexTable, "disc size (KB)", doubVal);
				continue;
			}
			
			pos = line.indexOf ("docs updated:");
			if (pos > -1)
			{
				incrMeasures (indexTable, "docs updated", getDbl (line.substring (pos + 13)));
				continue;
			}
			
			pos = line.indexOf ("docs deleted:");
			if (pos > -1)
			{
				incrMeasures (indexTable, "docs deleted", getDbl (line.substring (pos + 13)));
			}
		}
		
		/**
		 * (1) Type: Logical index type like split, language, join etc
		 * (2) Creation Date: Date index was created
		 * (3) Modification Date: Date index was last modified
		 * (4) Languages: Languages in which this index is active
		 */
		String dd = logicalIndexType + fieldSep + creationDate + fieldSep + modDate + fieldSep + langs;
		printOut ("For indexName " + indexName + " index table is " + indexTable);
		indexType = (String) indexTable.get ("TYPE");
		// Falls back to the index name when the description is empty, so the info key still
		// identifies the index.
		indexDesc = (String) indexTable.get ("DESC");
		if (indexDesc.length () == 0)
			indexDesc =  indexName;
		String infoParams = indexType + "\\" + indexDesc;
		// The descriptive line is stored under the same key passed to addNewMeasure;
		// TrexIndexTest_DD looks it up by that key.
		ddTbl.put (infoParams, dd);
		ArrayList measList = new ArrayList ();
		String measName = null;
		doubVal = null; 
		for (int i = 0; i < measNameKeys.size (); i ++)
		{
			measName = (String) measNameKeys.get (i);
			// A measure whose line never appeared in the output gives a null entry, while its
			// position in the list is kept.
			doubVal = (Double) indexTable.get (measName);
			measList.add (doubVal);
		}
		printOut ("adding measure for info " + infoParams + " : " + measList.toString ());
		// When addMeas is false, as in main, the measures are only printed.
		if (addMeas)
			addNewMeasure (infoParams, measList);
	}
	
	/**
	 * An include match wins over an exclude match. With include ["SALES"] and exclude ["TMP"],
	 * "SALES_TMP" is monitored. An index that matches neither list is monitored.
	 */
	boolean monitorThisIndex (String index)
	{
		String patTok = null;
		for (int i = 0; i < includeList.size (); i ++)
		{
			patTok = (String) includeList.get (i);
			if (index.indexOf (patTok) > -1)
				return true;
		}
		
		for (int i = 0; i < excludeList.size (); i ++)
		{
			patTok = (String) excludeList.get (i);
			if (index.indexOf (patTok) > -1)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Returns null instead of throwing when the text is not a number, and logs the failure.
	 */
	Double getDbl (String str)
	{
		Double doubVal = null;
		try
		{
			doubVal = new Double (str);
		}
		catch (Exception e)
		{
			printOut ("Exception parsing double String " + str + " : " + e.toString ());
			logToErrorFile("ERROR", entity, "Exception parsing double String " + str + " : " + e.toString ());
			doubVal = null;
		}
		return doubVal;
	}
	
	/**
	 * Adds to any total already present. A null or negative value counts as 0, so 10 plus -3 stays
	 * 10 and 10 plus 5 becomes 15.
	 */
	void incrMeasures (Hashtable indexTable, String measName, Double doubVal)
	{
		double total = 0;
		if ((doubVal == null) || (doubVal < zeroDbl))
			doubVal = zeroDbl;
		Double d = (Double) indexTable.get (measName);
		if (d == null)
			d = zeroDbl;
		total = d + doubVal.doubleValue ();
		indexTable.put (measName, new Double (total));
	}
	
	public void debugComputeMeasures (Hashtable ht, boolean addMeas)
	{
		Hashtable indexTable = getFilteredIndices ();
		Enumeration indexNames = indexTable.keys ();
		String indexName = null;
		Hashtable indexTab = null;
		// Reset before the loop so that descriptive lines from earlier runs or from dropped
		// indexes do not remain.
		ddTbl = new Hashtable ();
		while (indexNames.hasMoreElements ())
		{
			indexName = (String) indexNames.nextElement ();
			indexTab = (Hashtable) indexTable.get (indexName);
			populateIndexMeas (indexName, indexTab, addMeas);
		}
	}
	

	public void computeMeasures (Hashtable ht)
	{
		// The reporting entry point: same flow as debugging, with measures added.
		debugComputeMeasures (ht, true);
	}
	
	public static void main (String [] args)
	{
		TrexIndexTest tit = new TrexIndexTest (args);
		// Runs one collection pass with reporting disabled, printing what would be sent.
		tit.debugComputeMeasures (null, false);
	}
}
