/*
 * Reports per-row growth of five SNMP counters for named caches, with the last two scaled down by
 * 1024. A name walk builds the index-to-name map. A second walk over the performance table is
 * split into five columns by prefix. getDiff then compares each value with the last one stored for
 * that name in the matching prev table. Those tables persist across calls; the first poll only
 * stores baselines and reports -5 for all five values.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class EcpDataServerTest extends EgSnmpGenericTest {

	public EcpDataServerTest(String[] args) {

		super(args);
		setMeasureCount(numMeasures);
		instance = getValueForParam("instanceName");
        // A missing or blank instanceName becomes all, so names come from the name walk.
        if (instance == null || instance.equals("")) instance = "all";
	}

	public void computeMeasures(Hashtable htable) {

		Hashtable lutable = new Hashtable();
		Hashtable szttable = new Hashtable();
		Hashtable frshtable = new Hashtable();
		Hashtable frstable = new Hashtable();
		Hashtable fwstable = new Hashtable();
		// A failed name walk returns with no measures and leaves the stored baselines as they
		// were, so the next good poll diffs against them.
		if (!runSnmpCmdForOid(cacheNameOid)) {
			new Hashtable();
			new Hashtable();
			new Hashtable();
			new Hashtable();
			new Hashtable();

			return;
		}
		Hashtable ctable = new Hashtable();		// index to name table
		for (int i=0;i<lhs.length;i++) {
			ctable.put (lhs[i],rhs[i]);
		}

		// Called only after ctable is filled, since this walk replaces lhs and rhs.
		Hashtable mtable = getFromSnmp(cachePerfRowOid);

		if (mtable==null || mtable.size()==0) {
			new Hashtable();
			new Hashtable();
			new Hashtable();
			new Hashtable();
			new Hashtable();
			return;
		}
		// Column prefixes 1. to 5. become five index-keyed tables; for example 4.12 lands in
		// bsenttable under 12.
		Hashtable refstable = getFromRows("1.",mtable);
		Hashtable getReqstable = getFromRows("2.",mtable);
		Hashtable blkSentable = getFromRows("3.",mtable);
		Hashtable bsenttable = getFromRows("4.",mtable);
		Hashtable brectable = getFromRows("5.",mtable);

		Enumeration keysEnum = refstable.keys();
		while (keysEnum.hasMoreElements()) {
			String keyStr = (String) keysEnum.nextElement();
			String ecpAlias = null;
			// For an instance other than all or none, each row is reported under that single name.
			if (instance.equalsIgnoreCase("all") || instance.equalsIgnoreCase("none")) ecpAlias = (String) ctable.get(keyStr);
			else ecpAlias = instance;
			if (ecpAlias==null) continue;

			Double[] rArr = new Double[numMeasures];

			// dpref always exists for keyStr; the other four can be null for a row, and getDiff
			// then yields -5 for them.
			Double dpref = (Double) refstable.get(keyStr);
			Double getReq = (Double)getReqstable.get(keyStr);
			Double blkSent = (Double)blkSentable.get(keyStr);
			Double bsentp = (Double)bsenttable.get(keyStr);
			Double brecp = (Double)brectable.get(keyStr);

			rArr[0] = dpref;
			rArr[1] = getReq;
			rArr[2] = blkSent;
			rArr[3] = bsentp;
			rArr[4] = brecp;

			if (timeSinceLastTest <= 0) {		// first time run - past data will be none
				// Null values are not stored, since a Hashtable rejects them; dpref needs no
				// check.
				prevRefs.put(ecpAlias,dpref);
				if (getReq != null) prevGReq.put(ecpAlias,getReq);
				if (blkSent != null) prevBlkSent.put(ecpAlias,blkSent);
				if (bsentp != null) prevBSent.put(ecpAlias,bsentp);
				if (brecp != null) prevBRec.put(ecpAlias,brecp);

				ArrayList myList = new ArrayList();
				// There is nothing to diff on the first poll, so all five values are -5.
				for (int i=0;i<numMeasures;i++) myList.add(new Double(-5));
				addNewMeasure(ecpAlias,myList);
			} else {
				ArrayList myList = new ArrayList();
				// This order fixes the measure order: dpref, getReq, blkSent, bsentp, brecp.
				myList.add(new Double(getDiff(ecpAlias,prevRefs,dpref)));
				myList.add(new Double(getDiff(ecpAlias,prevGReq,getReq)));
				myList.add(new Double(getDiff(ecpAlias,prevBlkSent,blkSent)));
				double diff = getDiff(ecpAlias,prevBSent,bsentp);
				// Positive byte growth is divided by 1024, so 10240 becomes 10.0; the -5 fallback
				// is left as it is.
				if (diff>0) diff = diff/1024;
				myList.add(new Double(diff));
				diff = getDiff(ecpAlias,prevBRec,brecp);
				if (diff > 0) diff = diff/1024;
				myList.add(new Double(diff));
				addNewMeasure(ecpAlias,myList);
			} 

		}

	}



	/**
	 * Returns growth since the value stored under lun, after which vd becomes the stored value. It
	 * gives -5 for a null vd, a first sighting, or a drop, as when 500 follows 800.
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

    /**
     * Returns -5 for a null or empty table, an absent key or a non-Double value, and otherwise the
     * stored number.
     */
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
	 * Null in gives null out; keys not starting with rowRef are dropped and the rest lose that
	 * prefix.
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
	 * Turns one walk into a suffix-to-Double table; a failed or empty walk gives an empty table,
	 * and unparseable values become -5.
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


	/**
	 * Runs one pass with a hard-coded argument array.
	 */
	public static void main(String[] args) {
		String[] argArr = {"-host","192.168.10.53","-port","161","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
		EcpDataServerTest obj = new EcpDataServerTest(argArr);
		Hashtable allMeasures = new Hashtable();

		obj.computeMeasures(allMeasures);
	} 

	private static String cacheNameOid = ".1.3.6.1.4.1.16563.1.1.1.1.2";
	private static String cachePerfRowOid = ".1.3.6.1.4.1.16563.1.1.5.1";
	private static int numMeasures = 5;

	private String instance = "none";

	/**
	 * Last raw value per instance name for each column, kept between calls as getDiff baselines.
	 */
	private Hashtable prevRefs = new Hashtable();
	private Hashtable prevGReq = new Hashtable();
	private Hashtable prevBlkSent = new Hashtable();
	private Hashtable prevBSent = new Hashtable();
	private Hashtable prevBRec = new Hashtable();

}
