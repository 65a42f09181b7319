/*
 * Reports a numeric state code for each aggregate of a cluster. computeMeasures pages through
 * aggr-get-iter responses and builds an owner/aggregate name for each record. It drops names that
 * match an exclude pattern and maps the RAID state text to a number from 1 to 18, which it reports
 * as the single measure. No state is kept between calls, and every call starts paging from the
 * first page.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
 * The class provides the state information for the aggregates of a cluster.
 * 
 */

class NetCluAggrSateTest extends NAUSDCluBase {

	ArrayList excludeList = new ArrayList();
	/**
	 * Sent unchanged as max-records on each request; because it is kept as text, records_per_call
	 * isn't checked to be a number.
	 */
	private String maxRecords = "10";

	public NetCluAggrSateTest(String[] argsHT) {
		super(argsHT);
		this.setMeasureCount(1);
		String excludeStr = getValueForParam("exclude_aggregates");
		String recordsStr = getValueForParam("records_per_call");
		excludeList = new ArrayList();
		// Patterns are comma-separated and trimmed; a missing parameter or "none" in any case
		// means no exclusions.
		if ((excludeStr != null) && !excludeStr.equalsIgnoreCase("none")) {
			StringTokenizer stInst = new StringTokenizer(excludeStr, ",");
			int nTokens = stInst.countTokens();
			for (int i = 0; i < nTokens; ++i) {
				String pattern = stInst.nextToken().trim();
				excludeList.add(pattern);
			}
		}
		if ((recordsStr != null) && !recordsStr.equalsIgnoreCase("none")) {
			maxRecords = recordsStr;
		}
	}

	public void computeMeasures(Hashtable params) {
		NaServer cServer = null;

		try {
			cServer = getConnection();
			if (cServer == null) {
				closeConnection(cServer);
				logToErrorFile("Error :", "NetCluAggrSateTest ",
						"Connection is null");
				printOut("Error", "NetCluAggrSateTest Connection is null");
				return;
			}
		} catch (Exception e) {
			logToErrorFile("Error :", "NetCluAggrSateTest error "
					+ "occured while connecting", e.toString());
			printOut("Error",
					"NetCluAggrSateTest error occured while "
							+ "connecting:" + e.toString());

			e.printStackTrace();
		}

		try {
			NaElement outEl = null;
			String next_tagstr = null;
			NaElement inputEl = null;
			// Set to empty rather than null so the loop runs once; an empty tag means the first
			// page and is not sent.
			next_tagstr = "";

			while (next_tagstr != null) {

				inputEl = new NaElement("aggr-get-iter");
				inputEl.addNewChild("max-records", this.maxRecords);
				if (!next_tagstr.equals("")) {
					inputEl.addNewChild("tag",
							next_tagstr);
				}
				outEl = execONTAPI(cServer, inputEl);
				if (outEl == null) {
					closeConnection(cServer);
					printOut("DEBUG", "NetCluAggrSateTest output is null");
					return;
				}

				int noOfRecords = outEl.getChildIntValue("num-records", 0);
				// Read before outEl is reused for records and their children below; the loop ends
				// when a response carries no next-tag.
				next_tagstr = outEl.getChildContent("next-tag");
				// An empty page stops paging, and records already reported stay reported.
				if (noOfRecords <= 0) {
					printOut("DEBUG", "NetCluAggrSateTest "
							+ "noOfRecords is zero ");
					break;
				}

				Iterator attr_lstitr = outEl.getChildByName(
						"attributes-list").getChildren().iterator();
				while (attr_lstitr.hasNext()) {
					ArrayList all_values = new ArrayList();
					outEl = (NaElement) attr_lstitr.next();

					List oe = outEl.getChildByName("aggr-raid-attributes")
							.getChildren();
					List oe1 = outEl.getChildByName("aggr-ownership-attributes")
							.getChildren();
					String aggr_name = outEl.getChildContent("aggregate-name");
					Iterator Itr;
					String ownerName = "";
					String tmp = "";

					// The last owner-name child wins; with none, ownerName stays empty and the
					// aggregate name is used alone.
					Itr = oe1.iterator();
					while (Itr.hasNext()) {
						outEl = (NaElement) Itr.next();
						if (outEl.getName().equalsIgnoreCase("owner-name")) {
							ownerName = outEl.getContent();
						}
					}

					if (aggr_name == null) {
						continue;
					}
					// add ownername and aggregate names with '/'
					String comp_name;
					// A trimmed owner "node1" and aggregate "aggr0" give "node1/aggr0"; exclude
					// patterns are matched against this composed name, not the bare aggregate
					// name.
					if ((ownerName != null) && (ownerName.trim().length() > 0)) {
						ownerName = ownerName.trim();
						comp_name = ownerName + "/" + aggr_name;
					} else {
						comp_name = aggr_name;
					}

					boolean isFilterAggregate = false;
					if ((excludeList != null) && (excludeList.size() > 0)) {
						String pattern;
						for (int i = 0; i < excludeList.size(); i++) {
							pattern = (String) excludeList.get(i);
							isFilterAggregate = isMatch(comp_name, pattern);
							if (isFilterAggregate) {
								break;
							}
						}
					}
					if (isFilterAggregate) {
						continue;
					}

					outEl = null;
					Itr = oe.iterator();
					// Only the child named state counts; every other child leaves tmp empty and is
					// skipped.
					while (Itr.hasNext()) {
						outEl = (NaElement) Itr.next();
						tmp = outEl.getName();
						if (tmp.equalsIgnoreCase("state")) {
							tmp = outEl.getContent();
						} else {
							tmp = "";
						}
						if (tmp.equals("")) {
							continue;
						}
						// Each listed state, matched ignoring case, adds its code; for example,
						// "online" gives 1 and "failed" gives 18. A state not in the list adds
						// nothing, so the aggregate is then reported with an empty list.
						if (tmp.equalsIgnoreCase("online")) {
							all_values.add(new Double(1));
						} else if (tmp.equalsIgnoreCase("creating")) {
							all_values.add(new Double(2));
						} else if (tmp.equalsIgnoreCase("relocating")) {
							all_values.add(new Double(3));
						} else if (tmp.equalsIgnoreCase("frozen")) {
							all_values.add(new Double(4));
						} else if (tmp.equalsIgnoreCase("iron_restricted")) {
							all_values.add(new Double(5));
						} else if (tmp.equalsIgnoreCase("mounting")) {
							all_values.add(new Double(6));
						} else if (tmp.equalsIgnoreCase("partial")) {
							all_values.add(new Double(7));
						} else if (tmp.equalsIgnoreCase("quiesced")) {
							all_values.add(new Double(8));
						} else if (tmp.equalsIgnoreCase("quiescing")) {
							all_values.add(new Double(9));
						} else if (tmp.equalsIgnoreCase("reverted")) {
							all_values.add(new Double(10));
						} else if (tmp.equalsIgnoreCase("unmounted")) {
							all_values.add(new Double(11));
						} else if (tmp.equalsIgnoreCase("unmounting")) {
							all_values.add(new Double(12));
						} else if (tmp.equalsIgnoreCase("restricted")) {
							all_values.add(new Double(13));
						} else if (tmp.equalsIgnoreCase("inconsistent")) {
							all_values.add(new Double(14));
						} else if (tmp.equalsIgnoreCase("destroying")) {
							all_values.add(new Double(15));
						} else if (tmp.equalsIgnoreCase("unknown")) {
							all_values.add(new Double(16));
						} else if (tmp.equalsIgnoreCase("offline")) {
							all_values.add(new Double(17));
						} else if (tmp.equalsIgnoreCase("failed")) {
							all_values.add(new Double(18));
						}
					}
					addNewMeasure(comp_name, all_values);
				} // while
			}
		} catch (Exception e) {
			logToErrorFile("Error :", "NetCluAggrSateTest error occured "
					+ "in computeMeasure ", e.toString());
			printOut("Error", "NetCluAggrSateTest error occured in "
					+ "computeMeasure :" + e.toString());
			e.printStackTrace();
		}
		closeConnection(cServer);
	}

	public static void main(String sab[]) {
		// A single collection, since no baseline is needed for state codes.
		NetCluAggrSateTest nf = new NetCluAggrSateTest(sab);
		Hashtable vars = new Hashtable();
		nf.computeMeasures(vars);
	}

}
