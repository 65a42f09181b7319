/*
 * Counts event-log entries that appeared since the previous poll, grouped by severity. The text of
 * those entries is kept in four per-severity lists, which DDomainEventLogTest_DD reads when it
 * uploads detail lines. Each poll reads four SNMP columns into Hashtables keyed by the same lhs
 * entries and compares the event-id keys with the snapshot from the last poll. Each new entry is
 * filed by substring match on its severity text. The first poll only takes the snapshot and
 * reports -5, and per-severity counts are produced only for severities named in exclude_info.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class DDomainEventLogTest extends EgSnmpGenericTest {

	boolean isFirst = true;
	boolean flag = true;
	/**
	 * Event-id keys from the last completed poll; any key found here is not counted again.
	 */
	Hashtable prevHashtable = new Hashtable();
	/**
	 * Shared by all instances and loaded once from EgTesterInfo. The emptiness check is repeated
	 * inside the lock so only one thread performs the load.
	 */
	private static String fieldSep = new String("");
	private static String syncLock = new String("x");
	/**
	 * Replaced each poll and read directly by DDomainEventLogTest_DD, so the contents always
	 * reflect only the latest poll.
	 */
	ArrayList errEventList = new ArrayList();
	ArrayList warningEvtList = new ArrayList();
	ArrayList informationalEvtList = new ArrayList();
	ArrayList criticalEvtList = new ArrayList();
	/**
	 * Stays null when exclude_info is empty or "none"; it lists the severities that are kept and
	 * reported.
	 */
	ArrayList includedSeverities ;

	public DDomainEventLogTest(String[] p) {
		super(p);
		setMeasureCount(1);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
        String param = getValueForParam("exclude_info");

        // For example "WARNING, ERROR" gives ["WARNING", "ERROR"]. Tokens are trimmed, and later
        // compared with the severity text exactly.
        if (param != null && param.length() > 0 && !param.equalsIgnoreCase("none") ){
            StringTokenizer st = new StringTokenizer(param, ",");
            includedSeverities = new ArrayList();
            String token = "";

            while(st.countTokens() > 0) {
                token = st.nextToken().trim();
                includedSeverities.add(token);
             }
        }

        if (fieldSep.length() == 0) {
            synchronized(syncLock) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo ti = new EgTesterInfo("agent");
                    fieldSep = ti.getDDSeparator1();
                }
            }
        }

		isNewDynamicInfoTest = true;

	}

	public void computeMeasures(Hashtable h) {
		try {

			Hashtable eventId =
				getMeasure(".1.3.6.1.4.1.19746.1.4.2.1.1.2");

			Hashtable eventSource =
				getMeasure(".1.3.6.1.4.1.19746.1.4.2.1.1.3");

			Hashtable eventSeverity =
				getMeasure(".1.3.6.1.4.1.19746.1.4.2.1.1.4");

			Hashtable eventCategory;

			eventCategory =
				getMeasure(".1.3.6.1.4.1.19746.1.4.2.1.1.5");

			String eId;
			String eSource,eSeverity,eCategory;

			if (eventId == null || eventId.size() == 0) {
				if (isFirst) {
					logToErrorFile("Error :","DDomainEventLogTest error occured in getMeasure for targetHost :", targetHost);
					isFirst = false;
				}
				return;
			}

			ArrayList eNumber = new ArrayList();

			// The first poll only records the existing events
			if(flag){
                prevHashtable = (Hashtable) eventId.clone();
				eNumber.add(new Double(-5));
			    addNewMeasure(eNumber);
			    // From here on flag stays false, so every later poll compares against a snapshot.
			    flag = false;
			    return;
			}


			eId = "";
			eSource = "";
			eSeverity = "";
			eCategory = "";


            // Fresh lists each poll, so each count covers only events new since the last snapshot.
            errEventList = new ArrayList();
            warningEvtList = new ArrayList();
            informationalEvtList = new ArrayList();
            criticalEvtList = new ArrayList();


			for (Enumeration s1 = eventId.keys();s1.hasMoreElements();) {

				String eKey = (String) s1.nextElement();
				if (prevHashtable.containsKey(eKey)) {
                    continue;
                }

                eSource = (String) eventSource.get(eKey);
				eSeverity = (String) eventSeverity.get(eKey);


                // With a filter set, any severity not listed exactly is skipped; without one,
                // every new event passes.
                if(includedSeverities != null && includedSeverities.size() > 0 && !includedSeverities.contains(eSeverity) ) {
                   continue;
                }


                eId = (String) eventId.get(eKey);
				eCategory = (String) eventCategory.get(eKey);
                // Detail line joins id, category and source with fieldSep, e.g.
                // "id<sep>cat<sep>src".
                String value = eId + fieldSep + eCategory + fieldSep + eSource;

				if (value == null || value.trim().length() == 0) {
                    continue;
                }

                // These are independent substring tests, so severity text containing two of these
                // words is added to both lists.
                if(eSeverity.indexOf("ERROR") >= 0)
                        errEventList.add(value);

				if(eSeverity.indexOf("CRITICAL") >= 0)
                        criticalEvtList.add(value);

				if(eSeverity.indexOf("WARNING") >= 0)
                        warningEvtList.add(value);

		   		if(eSeverity.indexOf("INFO") >= 0)
                        informationalEvtList.add(value);
			}


			// The loop runs zero times when includedSeverities is null, so without exclude_info no
			// per-severity measures are added after the first poll. An entry containing "WARNING"
			// adds a "Warning" measure holding the size of warningEvtList.
			for(int i = 0; includedSeverities != null && i< includedSeverities.size() ;i++ ){
				ArrayList a;
				String val = (String)includedSeverities.get(i);
				 if(val.indexOf("INFO") >= 0){
					a = new ArrayList();
					a.add(new Double(informationalEvtList.size()));
					addNewMeasure("Informational", a);
			 	}

				if(val.indexOf("WARNING") >= 0){
					a = new ArrayList();
	                a.add(new Double(warningEvtList.size()));
	                addNewMeasure("Warning", a);
        		}

                if(val.indexOf("CRITICAL") >= 0){
                    a = new ArrayList();
                    a.add(new Double(criticalEvtList.size()));
                    addNewMeasure("Critical", a);
                }

		      	if(val.indexOf("ERROR") >= 0){
		         	a = new ArrayList();
                    a.add(new Double(errEventList.size()));
                    addNewMeasure("Error", a);
                 }
			 }

			 // The snapshot advances only here. If an exception occurs earlier, the old snapshot
			 // is kept and the same events count as new on the next poll.
			 prevHashtable = (Hashtable) eventId.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Hashtable getMeasure(String oidvalue) {

		boolean succ = runSnmpCmdForOid(oidvalue);
		Hashtable measure = new Hashtable();

		String lval = "";
		String rval = "";

		try {
			if (succ) {
				for (int i = 0; i < this.lhs.length; i++) {
					lval = this.lhs[i];
					rval = this.rhs[i];
					if (lval.startsWith(".")) {
						continue;
					} else {
						measure.put(lval, rval);
					}

				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :","DDomainEventLogTest error occured in getMeasure",e.toString());

			e.printStackTrace();

		}
		return measure;
	}

	/**
	 * Replaces every occurrence left to right without rescanning inserted text. Source "a,b,c",
	 * subString "," and toBeReplaced ";" append "a;", then "b;", then the leftover "c", giving
	 * "a;b;c".
	 */
	protected String findAndReplaceString(String source, String subString,String toBeReplaced) {
		String s1 = source;
		StringBuffer buf = new StringBuffer();
		while (s1.indexOf(subString) > -1) {
			String push = s1.substring(0, s1.indexOf(subString));
			push = push + toBeReplaced;
			buf.append(push);
			s1 = s1.substring(s1.indexOf(subString) + subString.length(),s1.length());
		}
		if (s1.length() > 0) {
			buf.append(s1);
		}
		return buf.toString();
	}

	/**
	 * Runs the test standalone with fixed arguments, calling computeMeasures once a second until
	 * an exception ends the loop.
	 */
	public static void main(String[] arguments) {
		String[] tttmp = new String[10];

		tttmp[0] = "-host";
		tttmp[1] = "192.168.10.33";
		tttmp[2] = "-port";
		tttmp[3] = "NULL";

		tttmp[4] = "-snmpPort";
		tttmp[5] = "161";
		tttmp[6] = "-snmpversion";
		tttmp[7] = "v1";
		tttmp[8] = "-snmpCommunity";
		tttmp[9] = "examplecommunity";


		DDomainEventLogTest tcp = new DDomainEventLogTest(tttmp);

		try {
			while (true) {
				Hashtable h = new Hashtable();
				tcp.computeMeasures(h);
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
