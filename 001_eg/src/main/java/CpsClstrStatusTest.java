/*
 * Walks one SNMP table on each poll and reports five measures per cluster row, keyed by the row
 * suffix shared across the table's columns. The constructor does a first walk to seed three
 * previous-value tables. computeMeasures sorts the returned rows by prefix, then works through
 * each named cluster. Two counter columns become rates and one becomes a raw difference, all
 * computed by getDiffVal against those tables. computeMeasures also records each cluster's ip and
 * port in ddClusterCfg for CpsClstrStatusTest_DD, then swaps in the current values as the new
 * previous ones.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CpsClstrStatusTest extends EgSnmpGenericTest {

	/**
	 * Each walk returns row suffixes in lhs and their values at the same index in rhs; the prefix
	 * of each suffix tells which column a row belongs to.
	 */
	private static String oid = ".1.3.6.1.4.1.24427.2.2.2.1.1.3";
	/**
	 * Previous raw counter values per row key, kept between polls so differences can be computed;
	 * each table is replaced wholesale at the end of computeMeasures.
	 */
	private Hashtable prev_thro = null;
	private Hashtable prev_hit = null;
	private Hashtable prev_aggConn = null;
	boolean mresult = false;
	/**
	 * Maps a cluster display name to a table holding "ip" and "port"; computeMeasures adds or
	 * overwrites entries and never removes them.
	 */
	public Hashtable ddClusterCfg = null;

	public CpsClstrStatusTest(String[] args) {
		super(args);
		setMeasureCount(5);
		prev_thro = new Hashtable();
		prev_hit = new Hashtable();
		prev_aggConn = new Hashtable();
		ddClusterCfg = new Hashtable();;
		// Seeds the previous tables with "0" for each counter row found, so the first poll reports
		// the full counter value; if this walk fails the tables stay empty and the first poll's
		// differences come out -5.
		try {
			mresult = runSnmpCmdForOid(oid);
			if (!mresult) {
				return;
			} else if (mresult) {
				for (int i1 = 0; i1 < lhs.length; i1++) {
					if (lhs[i1].startsWith("10.1.4.")) {
						prev_thro.put(lhs[i1].substring(6), new String("0"));
					} else if (lhs[i1].startsWith("10.1.30.")) {
						prev_hit.put(lhs[i1].substring(7), new String("0"));
					} else if (lhs[i1].startsWith("10.1.2.")) {
						prev_aggConn.put(lhs[i1].substring(6),  new String("0"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*
	 * Reports one measure set per cluster; counter values are turned into
	 * differences against the previous poll.
	 */
	public void computeMeasures(Hashtable params) {

		Hashtable thro = new Hashtable();
		Hashtable hits = new Hashtable();
		Hashtable clusterNames = new Hashtable();
		Hashtable v1_1 = new Hashtable();
		Hashtable aggConn = new Hashtable();
		Hashtable v1_3 = new Hashtable();
		Hashtable ips= new Hashtable();
		Hashtable ports= new Hashtable();
		int count = 0;

		// A failed walk returns before the previous tables are replaced, so the next successful
		// poll diffs against the last good one.
		boolean result = runSnmpCmdForOid(oid);
		if (!result) {
			return;
		} else if (result) {
			int index = 1;
			for (int i = 0; i < lhs.length; i++) {
				if (lhs[i].startsWith("2.1.2.")) {
					// Names are numbered in walk order: the first name row with value "web"
					// becomes "Cluster1_web".
					clusterNames.put(lhs[i].substring(5), "Cluster" + (index++) + "_" + rhs[i]);
				}else if (lhs[i].startsWith("2.1.11.")) {
					ips.put(lhs[i].substring(6), rhs[i]);
				}else if (lhs[i].startsWith("2.1.12.")) {
					ports.put(lhs[i].substring(6), rhs[i]);
				} else if (lhs[i].startsWith("10.1.1.")) {
					v1_1.put(lhs[i].substring(6), rhs[i]);
				} else if (lhs[i].startsWith("10.1.2.")) {
					aggConn.put(lhs[i].substring(6), rhs[i]);
				} else if (lhs[i].startsWith("10.1.3.")) {
					v1_3.put(lhs[i].substring(6), rhs[i]);
				} else if (lhs[i].startsWith("10.1.4.")) {
					thro.put(lhs[i].substring(6), rhs[i]);
				} else if (lhs[i].startsWith("10.1.30.")) {
					hits.put(lhs[i].substring(7), rhs[i]);
				}
			}

			// Only rows with a name entry are reported, and Hashtable key order is unspecified, so
			// clusters come out in no fixed order.
			for (Enumeration enum1 = clusterNames.keys(); enum1.hasMoreElements();) {

				ArrayList measures = new ArrayList();
				String name = (String) enum1.nextElement();
				String targetName = (String) clusterNames.get(name);
				if (targetName == null)
					continue;
				
				String ip=(String)ips.get(name);
				String port=(String)ports.get(name);

				String v1Val1 = (String) v1_1.get(name);

				String aggVal = (String) aggConn.get(name);
				// The connection counter is reported as a raw difference, while throughput and
				// hits below are divided by the time since the last test.
				String aggValCalc = getDiffVal(prev_aggConn, aggConn, name,true);

				String v1Val3 = (String) v1_3.get(name);

				String throVal = (String) thro.get(name);
				String throValCalc = getDiffVal(prev_thro, thro, name,false);

				
				String hitsVal = (String) hits.get(name);
				String hitValCalc = getDiffVal(prev_hit, hits, name,false);
				
				
				// Five measures in fixed order; a missing or unparsable value becomes -5 instead
				// of dropping the cluster.
				try{
					measures.add(new Double(v1Val1));
				}catch(Exception e){
					measures.add(new Double(-5));
				}
				
				try{
					measures.add(new Double(aggValCalc));
				}catch(Exception e){
					measures.add(new Double(-5));
				}
				
				try{
					measures.add(new Double(v1Val3));
				}catch(Exception e){
					measures.add(new Double(-5));
				}
					try{
						measures.add(new Double(throValCalc));
					}catch(Exception e){
						measures.add(new Double(-5));
					}
					try{
						measures.add(new Double(hitValCalc));
					}catch(Exception e){
						measures.add(new Double(-5));
					}
				
				
				System.out.println("[" + this.getClass().getName() + "]=FINAL=>Info ==>" + targetName + "==>" + measures);
				Hashtable temp=new Hashtable();
				temp.put("ip",ip);
				temp.put("port",port);
				ddClusterCfg.put(targetName,temp);
				System.out.println("DD Values ===>"+ddClusterCfg.values());
				addNewMeasure(targetName, measures);
				} 
				// Replaced only after every cluster has been diffed, so all rows in one poll use
				// the same previous snapshot.
				prev_thro = thro;
				prev_hit = hits;
				prev_aggConn = aggConn;
			}
		}

		/*
		 * Difference between the current and the previous value; unless raw,
		 * divided by the time since the last test.
		 */
		public String getDiffVal(Hashtable prev, Hashtable temp, String name, boolean raw) {
			// A key missing from either table makes Long.parseLong fail on null, so the result is
			// "-5"; with previous "100" and current "160", raw gives "60".
			String val = "";
			try {
				long newThro = Long.parseLong((String) temp.get(name));
				long prevVal = Long.parseLong((String) prev.get(name));
				long df = newThro - prevVal;
				if (!raw) {
					double calcVal = 0;
					// A non-positive elapsed time yields -5 instead of dividing.
					if (timeSinceLastTest > 0)
						calcVal = df / timeSinceLastTest;
					else
						calcVal = -5;

					val = Double.toString(calcVal);
				} else
					val = Long.toString(df);
			} catch (Exception e) {
				val = "-5";
			}
			return val;
		}

		/**
		 * Builds the test from command-line arguments and runs a single poll.
		 */
		public static void main(String args[]) {
			CpsClstrStatusTest test = new CpsClstrStatusTest(args);
			test.computeMeasures(new Hashtable());
		}

	}
