/*
 * Reads ten columns of one SNMP table on each run, joins them by row key, and reports eight
 * figures for each application name. getMeasure turns each column into a map from key to string.
 * computeMeasures parses every row into an eight-value list in curhash and compares it with the
 * list that prevhash holds from the previous call. Byte and error counts are reported as change
 * per timeSinceLastTest, while packets, connections and status are reported as plain differences.
 * prevhash carries state between calls, so the figures depend on computeMeasures being called
 * again and again on the same instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CbrAppStatsTest extends EgSnmpGenericTest
{
	/**
	 * Holds the raw per-name lists of the current run. It is cleared at the start of each run, so
	 * names that disappear from the agent are no longer reported.
	 */
	public Hashtable curhash  = new Hashtable();
	/**
	 * Lists from the last run that produced rows, keyed by application name. It is empty until
	 * then, which is why the first run with data reports -5 for every name.
	 */
	public Hashtable prevhash = new Hashtable();
	/**
	 * Scale applied to the parsed byte and error values. At 1 the products equal the parsed
	 * numbers, so "2048" stays 2048.0.
	 */
	double octetsToKb = 1d;

	public CbrAppStatsTest(String args[]) {
		super(args);	
		// Eight matches the length of every list passed to addNewMeasure below.
		setMeasureCount(8);
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}


	/**
	 * Every failure, such as a null application name, ends up in the catch below. Then no measures
	 * are added and prevhash is left unchanged.
	 */
	public void computeMeasures(Hashtable params) {
		try {
			String appIndexOid	        = ".1.3.6.1.4.1.3845.30.4.1.1.2.7.1.1";
			String appNameOid	        = ".1.3.6.1.4.1.3845.30.4.1.1.2.7.1.2";
			String inKbytesOid	        = ".1.3.6.1.4.1.3845.30.4.1.1.2.7.1.6";
			String outKbytesOid		    = ".1.3.6.1.4.1.3845.30.4.1.1.2.7.1.7";
			String inPacketsOid		    = ".1.3.6.1.4.1.3845.30.4.1.1.2.7.1.8";
			String outPacketsOid	    = ".1.3.6.1.4.1.3845.30.4.1.1.2.7.1.9";
			String inErrorsOid			= ".1.3.6.1.4.1.3845.30.4.1.1.2.7.1.10";
			String outErrorsOid         = ".1.3.6.1.4.1.3845.30.4.1.1.2.7.1.11";
			String connectionsOid       = ".1.3.6.1.4.1.3845.30.4.1.1.2.7.1.12";
			String statusOid            = ".1.3.6.1.4.1.3845.30.4.1.1.2.7.1.13";


			// The index column only supplies the row keys that drive the loop below; its values
			// are never read.
			Hashtable appIndexHash  = getMeasure(appIndexOid);
			Hashtable appNameHash	= getMeasure(appNameOid);
			Hashtable inBytesHash	= getMeasure(inKbytesOid);
			Hashtable outBytesHash  = getMeasure(outKbytesOid);
			Hashtable inPacketSet			= getMeasure(inPacketsOid);
			Hashtable outPacketSet			= getMeasure(outPacketsOid);
			Hashtable inErrorsSet			= getMeasure(inErrorsOid);
			Hashtable outErrorsSet			= getMeasure(outErrorsOid);
			Hashtable connectionsSet		= getMeasure(connectionsOid);
			Hashtable statusSet             = getMeasure(statusOid);

			String key = "";
			String appName = "";
			String appNameValueStr = "";
			String inBytesValueStr = "";
			String outBytesValueStr = "";
			String inPacketsValueStr = ""; 
			String outPacketsValueStr = "";  
			String inErrorsValueStr = "";    
			String outErrorsValueStr = "";    
			String connectionsValueStr = ""; 
			String statusValueStr = "";     
			double inBytesValue = 0;
			double outBytesValue = 0;
			double inErrorsValue = 0;
			double outErrorsValue = 0;

			curhash.clear();
			for (Enumeration e = appIndexHash.keys() ; e.hasMoreElements() ;) {
				key		    = (String)e.nextElement();
				// Every column is looked up by the same row key. A column that lacks the row
				// yields null, which getValue turns into -5. A later row with the same name
				// replaces the earlier one in curhash.
				appName             = (String)appNameHash.get(key);
				inBytesValueStr     = (String)inBytesHash.get(key); 
				outBytesValueStr    = (String)outBytesHash.get(key);
				inPacketsValueStr   = (String)inPacketSet.get(key);
				outPacketsValueStr  = (String)outPacketSet.get(key);
				inErrorsValueStr    = (String)inErrorsSet.get(key);
				outErrorsValueStr   = (String)outErrorsSet.get(key);
				connectionsValueStr = (String)connectionsSet.get(key);
				statusValueStr      = (String)statusSet.get(key);

				inBytesValue        =  getValue(inBytesValueStr)*octetsToKb; 
				outBytesValue    =  getValue(outBytesValueStr)*octetsToKb;

				// The error counts are scaled by the same factor as the bytes.
				inErrorsValue       =  getValue(inErrorsValueStr)*octetsToKb; 
				outErrorsValue      =  getValue(outErrorsValueStr)*octetsToKb;


				ArrayList measureList = new ArrayList();
				measureList.add (new Double(inBytesValue));
				measureList.add (new Double(outBytesValue));
				// A null or non-numeric packet, connection or status cell is stored as -5
				// by getValue, so it does not abort the run.
				measureList.add (new Double(getValue(inPacketsValueStr)));
				measureList.add (new Double(getValue(outPacketsValueStr)));
				measureList.add(new Double(inErrorsValue));
				measureList.add(new Double(outErrorsValue));
				measureList.add(new Double(getValue(connectionsValueStr)));
				measureList.add(new Double(getValue(statusValueStr)));

				curhash.put(appName, measureList);
			}

			// If no row was read, nothing is reported and prevhash keeps the older lists, so the
			// next run still compares against them.
			if (curhash != null && curhash.size() > 0) { 
				Enumeration cur =  curhash.keys();
				while (cur.hasMoreElements()) {
					// Here the key is an application name, because curhash is keyed by name.
					key = (String)cur.nextElement();
					if (prevhash != null && prevhash.size() > 0) {
						ArrayList prevMeasureList = (ArrayList)prevhash.get(key);
						ArrayList curMeasureList = (ArrayList)curhash.get(key);			 
						// A name absent from the previous run gets no measure this run. Its list
						// is still saved into prevhash below, so it is reported from the next run
						// on.
						if(prevMeasureList==null) continue;
						// differences since the previous run; a negative difference is reported as -5
						double inKBytes	    = ((Double) curMeasureList.get(0)).doubleValue() - ((Double) prevMeasureList.get(0)).doubleValue();
						double outKBytes	= ((Double) curMeasureList.get(1)).doubleValue() - ((Double) prevMeasureList.get(1)).doubleValue();
						double inPacketsVal	= ((Double) curMeasureList.get(2)).doubleValue() - ((Double) prevMeasureList.get(2)).doubleValue();
						double outPacketsVal	= ((Double) curMeasureList.get(3)).doubleValue() - ((Double) prevMeasureList.get(3)).doubleValue();
						double inErrorsVal	= ((Double) curMeasureList.get(4)).doubleValue() - ((Double) prevMeasureList.get(4)).doubleValue();
						double outErrorsVal	= ((Double) curMeasureList.get(5)).doubleValue() - ((Double) prevMeasureList.get(5)).doubleValue();
						double connVal	    = ((Double) curMeasureList.get(6)).doubleValue() - ((Double) prevMeasureList.get(6)).doubleValue();
						double statusVal	= ((Double) curMeasureList.get(7)).doubleValue() - ((Double) prevMeasureList.get(7)).doubleValue();

						// Packet, connection and status differences are not divided by time. For
						// example, status 1 then 1 gives 0, and status 1 then 2 gives 1, but
						// status 2 then 1 gives -5.
						if(inPacketsVal<0){inPacketsVal=-5.00;}
						if(outPacketsVal<0){outPacketsVal=-5.00;}
						if(connVal<0){connVal=-5.00;}
						if(statusVal<0){statusVal=-5.00;}

						double inErrVal = 0;
						// Bytes in become a rate: 1500 now, 900 before and timeSinceLastTest 60
						// give (1500-900)/60 = 10. inErrVal and outErrVal hold these byte rates,
						// which fill slots 0 and 1.
						if(inKBytes < 0) inErrVal = -5.00;
						else	inErrVal = inKBytes / timeSinceLastTest;
						double outErrVal = 0;
						if(outKBytes < 0) outErrVal = -5.00;
						else	outErrVal = outKBytes / timeSinceLastTest;
						double outErrB = 0;
						// Error counts follow the same rule, with -5 on a drop and otherwise the
						// difference divided by timeSinceLastTest, and they fill slots 4 and 5.
						if(outErrorsVal < 0)outErrB = -5.00;
						else outErrB = outErrorsVal / timeSinceLastTest;
						double inErrB = 0;
						if(inErrorsVal < 0) inErrB = -5.00;
						else inErrB = inErrorsVal / timeSinceLastTest;
						
						// The reported list keeps the order of the raw list: bytes in, bytes out,
						// packets in, packets out, errors in, errors out, connections, status.
						ArrayList measureList = new ArrayList();
						measureList.add (new Double(inErrVal));
						measureList.add (new Double(outErrVal));
						measureList.add (new Double(inPacketsVal));
						measureList.add (new Double(outPacketsVal));
						measureList.add (new Double(inErrB));
						measureList.add (new Double(outErrB));
						measureList.add (new Double(connVal));
						measureList.add (new Double(statusVal));
						System.out.println("[CbrAppStatsTest]if info====>"+key+" measureList===>"+measureList);
						addNewMeasure(key, measureList);
					} else {
						// Reached while prevhash is null or empty, as on the first run with data;
						// every name is then reported with eight -5 values.
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(-5.00));
						measureList.add(new Double(-5.00));
						measureList.add(new Double(-5.00));
						measureList.add(new Double(-5.00));
						measureList.add(new Double(-5.00));
						measureList.add(new Double(-5.00));
						measureList.add(new Double(-5.00));
						measureList.add(new Double(-5.00));
						System.out.println("[CbrAppStatsTest]else info==>"+key+"\t"+"valueList====>"+measureList);
						addNewMeasure(key, measureList);
					}
				}
				// A copy is stored because curhash is cleared at the start of the next run, and
				// holding the same object would empty prevhash as well. The lists inside are
				// shared, but each run builds new ones.
				prevhash = (Hashtable)curhash.clone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty map when runSnmpCmdForOid reports failure. Entries whose lhs starts with
	 * "." are skipped. The rest map lhs to the rhs at the same position, and that key is what
	 * lines the columns up in computeMeasures.
	 */
	public Hashtable getMeasure(String oid1) {
		boolean successful =  runSnmpCmdForOid(oid1);
		Hashtable valuesHash = new Hashtable();
		String key = "";
		String value = "";
		if (successful)
		{
			for (int i = 0; i < lhs.length; i++)
			{
				key = lhs[i];
				if(!key.startsWith("."))
				{
					value = rhs[i];
					valuesHash.put(key,value);
				}
			}
		}
		return valuesHash;
	}

	/**
	 * Null, or text that Double.parseDouble rejects, gives -5. For example, "abc" gives -5.0 and
	 * "12" gives 12.0.
	 */
	private double getValue(String val) {
		if (val == null) {
			return -5.00;
		}
		double value = -5.00;
		try{
			return Double.parseDouble(val);
		} catch(Exception ex) {
			return -5.00;
		}
	}

}
