/*
 * Reports, for each named cache row on an SNMP agent, how much three counters grew since the
 * previous poll, with the second and third divided by 1024. computeMeasures walks a name column to
 * map row indexes to names, then walks a performance table and splits it by column prefix with
 * getFromRows. getDiff then compares each value with the one stored for that name. The prev tables
 * carry the last raw values between calls.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class EcpAppServerTest extends EgSnmpGenericTest {

	public EcpAppServerTest(String[] args) {

		super(args);
		setMeasureCount(numMeasures);
		instance = getValueForParam("instanceName");
        // An absent or blank instanceName falls back to all, so each row is reported under its own
        // name.
        if (instance == null || instance.equals("")) instance = "all";
	}

	public void computeMeasures(Hashtable htable) {

		Hashtable lutable = new Hashtable();
		Hashtable szttable = new Hashtable();
		Hashtable frshtable = new Hashtable();
		Hashtable frstable = new Hashtable();
		// When the name walk fails, the stored counters are dropped, so the next good poll starts
		// from fresh baselines instead of diffing across the gap.
		if (!runSnmpCmdForOid(cacheNameOid)) {
			prevRefs = new Hashtable();
			prevBSent = new Hashtable();
			prevBRec = new Hashtable();
			return;
		}
		Hashtable ctable = new Hashtable();		// index to name table
		for (int i=0;i<lhs.length;i++) {
			ctable.put (lhs[i],rhs[i]);
		}

		// This must come after the loop above, since getFromSnmp reruns the walk and overwrites
		// the inherited lhs and rhs arrays.
		Hashtable mtable = getFromSnmp(cachePerfRowOid);

		if (mtable==null || mtable.size()==0) {
			prevRefs = new Hashtable();
			prevBSent = new Hashtable();
			prevBRec = new Hashtable();
			return;
		}
		// Keys lose their column prefix, so 2.7 becomes 7 in bsenttable and lines up with row 7 of
		// ctable.
		Hashtable refstable = getFromRows("1.",mtable);
		Hashtable bsenttable = getFromRows("2.",mtable);
		Hashtable brectable = getFromRows("3.",mtable);

		ArrayList cacheNumList = new ArrayList();

		Enumeration keysEnum = refstable.keys();
		while (keysEnum.hasMoreElements()) {
			String keyStr = (String) keysEnum.nextElement();
			String ecpAlias = null;
			// With any other instance value, every row is reported under that one name.
			if (instance.equalsIgnoreCase("all") || instance.equalsIgnoreCase("none")) ecpAlias = (String) ctable.get(keyStr);
			else ecpAlias = instance;
			ArrayList myList = new ArrayList();
			if (ecpAlias==null) continue;

			Double[] rArr = new Double[numMeasures];

			// dpref is never null, because the key came from refstable and a Hashtable holds no
			// null values; the other two columns may be missing for a row.
			Double dpref = (Double) refstable.get(keyStr);
			Double bsentp = (Double)bsenttable.get(keyStr);
			Double brecp = (Double)brectable.get(keyStr);

			rArr[0] = dpref;
			rArr[1] = bsentp;
			rArr[2] = brecp;

			if (timeSinceLastTest <= 0) {		// first time run - past data will be none
				prevRefs.put(ecpAlias,dpref);
				if (bsentp != null) prevBSent.put(ecpAlias,bsentp);
				if (brecp != null) prevBRec.put(ecpAlias,brecp);

				// The first poll reports -5 for every measure, since there is no earlier value to
				// diff against.
				for (int i=0;i<numMeasures;i++) myList.add(new Double(-5));
				addNewMeasure(ecpAlias,myList);
			} else {
				double rfactor = getDiff(ecpAlias,prevRefs,dpref);
				myList.add(new Double(rfactor));
				bsentp = new Double(getDiff(ecpAlias,prevBSent,bsentp));
				// Only positive growth is scaled, so the -5 fallback passes through unchanged; for
				// example 4096 then 6144 gives 2048, reported as 2.0.
				if (bsentp.doubleValue() > 0) bsentp = bsentp/1024;
				myList.add(bsentp);
				brecp = new Double(getDiff(ecpAlias,prevBRec,brecp));
				if (brecp.doubleValue() > 0) brecp = brecp/1024;
				myList.add(brecp);

				addNewMeasure(ecpAlias,myList);
			} 

		}

	}


	/**
	 * Returns vd minus the value stored under lun and stores vd for the next call. It returns -5
	 * when vd is null, when nothing was stored yet, or when the counter went down: 100 then 40
	 * returns -5 and keeps 40 as the new baseline.
	 */
	private double getDiff(String lun, Hashtable htable, Double vd) {

		if (vd == null) return -5;
		Double oldD = (Double) htable.get(lun);
		if (oldD != null) {
			double ddiff = vd.doubleValue() - oldD.doubleValue();
			htable.put(lun,vd);
			if (ddiff < 0) ddiff = -5;
			return ddiff;
		} else {
			htable.put(lun,vd);
			return -5;
		}
	}

    private double getDouble(Hashtable ht, String indx) {
		if (ht==null || ht.size() == 0) return -5;
		Double vd = null;
		try {
			vd = (Double) ht.get(indx);
			if (vd==null) return -5;
			return vd.doubleValue();
		} catch (Exception ex) {return -5;}
    }

	/**
	 * The trailing dot in rowRef keeps a 1. prefix from taking 10.x keys.
	 */
	private Hashtable getFromRows(String rowRef, Hashtable indexVals) {
		if (indexVals==null) return null;

		Hashtable newTab = new Hashtable();
		Enumeration keys = indexVals.keys();
		while (keys.hasMoreElements()) {
			String aKey = (String) keys.nextElement();
			if (!aKey.startsWith(rowRef)) continue;
			Double dd = (Double) indexVals.get(aKey);
			newTab.put(aKey.substring(rowRef.length()), dd);
		}
		return newTab;
	}

	/**
	 * An empty table comes back when the walk fails or yields nothing, and any value that does not
	 * parse is stored as -5.
	 */
	private Hashtable getFromSnmp(String cacheRowOid) {
		Hashtable rowsTable = new Hashtable();

		if (!runSnmpCmdForOid(cacheRowOid)) return rowsTable;
		if (lhs==null || lhs.length==0) return rowsTable;

		for (int i=0;i<lhs.length;i++) {
			Double vd = null;
			try {
				double num = Double.parseDouble(rhs[i]);
				vd = new Double(num);
				rowsTable.put (lhs[i], vd);
			} catch (Exception ex) {
				vd = new Double(-5);
				rowsTable.put (lhs[i], vd);
			}

				
		}
		return rowsTable;
	}


	public static void main(String[] args) {
		String[] argArr = {"-host","192.168.10.53","-port","161","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
		EcpAppServerTest obj = new EcpAppServerTest(argArr);
		Hashtable allMeasures = new Hashtable();

		obj.computeMeasures(allMeasures);
	} 

	private static String cacheNameOid = ".1.3.6.1.4.1.16563.1.1.1.1.2";
	private static String cachePerfRowOid = ".1.3.6.1.4.1.16563.1.1.4.1";
	private static int numMeasures = 3;

	private String instance = "none";

	/**
	 * Last raw counter per instance name, kept across calls as getDiff baselines.
	 */
	private Hashtable prevRefs = new Hashtable();
	private Hashtable prevBSent = new Hashtable();
	private Hashtable prevBRec = new Hashtable();


}
