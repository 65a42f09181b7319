/*
 * Collects per-database statistics over SNMP and reports four measures for each database name.
 * computeMeasures walks the name OID, then fetches the read, size and free OIDs through
 * getFromSnmp, and joins the four tables on the row index key. getDouble turns a missing or
 * unparsable value into -5, which also stands for an occupancy that can't be computed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CacheDatabaseTest extends EgSnmpGenericTest{
	/**
	 * Four columns under one table prefix; the row index returned in lhs is the join key across
	 * them.
	 */
	private static String dbNameOid = ".1.3.6.1.4.1.16563.1.1.3.1.2";
	private static String dbReadOid = ".1.3.6.1.4.1.16563.1.1.3.1.5";
	private static String dbSizeOid = ".1.3.6.1.4.1.16563.1.1.3.1.6";
	private static String dbFreeOid = ".1.3.6.1.4.1.16563.1.1.3.1.7";	

	public CacheDatabaseTest (String args[]){
		super(args);
		setMeasureCount(4);
	}

	public void computeMeasures(Hashtable allParams) {
		Hashtable dbNames = new Hashtable();
		Hashtable dbSizes = new Hashtable();
		Hashtable dbFrees = new Hashtable();
		Hashtable dbReads = new Hashtable();
		boolean success = false;
		// Names are copied out of lhs and rhs before the later getFromSnmp calls read those same
		// fields again.
		success = runSnmpCmdForOid(dbNameOid);
		if(!success){
			return;
		}
		if(lhs == null || lhs.length == 0){
			return;
		}
		for(int i=0; i<lhs.length; i++){
			dbNames.put(lhs[i],rhs[i]);
		}
		dbReads = getFromSnmp(dbReadOid);
		dbSizes = getFromSnmp(dbSizeOid);
		dbFrees = getFromSnmp(dbFreeOid);
		Enumeration enumdb = dbNames.keys();
		while(enumdb.hasMoreElements()){
			String instance = (String)enumdb.nextElement();
			String dbName = (String)dbNames.get(instance);
			double dbRead = getDouble(dbReads,instance);
			double dbSize = getDouble(dbSizes,instance);
			double dbFree = getDouble(dbFrees,instance);
			ArrayList measures = new ArrayList();
			// Measure order is reads, size, free, occupancy percentage.
			measures.add(new Double(dbRead));
			measures.add(new Double(dbSize));
			measures.add(new Double(dbFree));
			double dbOccup = -5;
			// The guard avoids division by zero and leaves occupancy at -5 when free or size was
			// unavailable.
			if((dbFree >= 0) && (dbSize > 0)){
				// Percentage of the size that is used, e.g. free 250 of size 1000 gives 75.
				dbOccup = ((dbSize - dbFree) * 100)/dbSize;
			}
			measures.add(new Double(dbOccup));
			// Measures are keyed by database name, not by row index.
			addNewMeasure(dbName,measures);
		}		
	}

	private double getDouble(Hashtable dbTable, String instance){
		double temp = 0.0;
		if(dbTable == null || dbTable.size() == 0){
			return -5;
		}
		try{
			// A missing key yields null, and the resulting NullPointerException is caught to give
			// -5.
			temp = ((Double)dbTable.get(instance)).doubleValue();
		}
		catch(Exception e){
			return -5;
		}
		return temp;
	}

	private Hashtable getFromSnmp(String dbOid){
		boolean ok = false;
		double temp = 0.0;
		Hashtable dbH = new Hashtable();
		ok = runSnmpCmdForOid(dbOid);
		if(!ok){
			return dbH;
		}
		if(lhs == null || lhs.length == 0){
			return dbH;
		}
		for(int i=0;i<lhs.length;i++){
			try{
				temp = Double.parseDouble(rhs[i]);
				dbH.put(lhs[i],new Double(temp));				
			}
			catch(Exception e){
				// A non-numeric SNMP value is stored as -5 rather than dropping the row.
				temp = -5;
				dbH.put(lhs[i],new Double(temp));				
			}
		}
		return dbH;
	}
	
	public static void main(String s[]){
		// Fixed argument array giving host, port, SNMP port, SNMP version v1 and community for a
		// standalone run.
		String args[] = new String[10];
		args[0] = "-host";
		args[1] = "192.168.10.53";
		args[2] = "-port";
		args[3] = "161";
		args[4] = "-snmpPort";
		args[5] = "161";
		args[6] = "-snmpversion";
		args[7] = "v1";
		args[8] = "-snmpCommunity";
		args[9] = "public";

		Hashtable hlt= new Hashtable();
		GenericTest t1 = new CacheDatabaseTest(args);
		t1.computeMeasures(hlt);
	}
}
