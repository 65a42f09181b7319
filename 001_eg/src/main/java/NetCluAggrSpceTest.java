/*
 * Reports space figures for each aggregate of a cluster. computeMeasures pages through
 * aggr-get-iter responses and reads the used, total and available byte sizes of each record. It
 * converts them to gigabytes and derives a percentage used. It then reports four values under an
 * owner/aggregate name unless that name matches an exclude pattern. No state is kept between
 * calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
 * The class provides the space information for the aggregates of a cluster.
 * 
 */

class NetCluAggrSpceTest extends NAUSDCluBase {

	/**
	 * Bytes per gigabyte, 2 to the power 30; each size is divided by it.
	 */
	private double byteToGb = 1073741824;
	ArrayList excludeList = new ArrayList();
	/**
	 * Passed unchanged as max-records on every request.
	 */
	private String maxRecords = "10";

	public NetCluAggrSpceTest(String[] argsHT) {
		super(argsHT);
		this.setMeasureCount(4);
		String excludeStr = getValueForParam("exclude_aggregates");
		String recordsStr = getValueForParam("records_per_call");
		excludeList = new ArrayList();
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
				logToErrorFile("Error :", "NetCluAggrSpceTest ",
						"Connection is null");
				printOut("Error", "NetCluAggrSpceTest Connection is null");
				return;
			}
		} catch (Exception e) {
			logToErrorFile("Error :", "NetCluAggrSpceTest error "
					+ "occured while connecting", e.toString());
			printOut("Error",
					"NetCluAggrSpceTest error occured while "
							+ "connecting:" + e.toString());

			e.printStackTrace();
		}

		try {
			NaElement outEl = null;
			String next_tagstr = null;
			NaElement inputEl = null;
			// Starts empty so the loop runs; an empty tag is not sent, which requests the first
			// page.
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
					printOut("DEBUG", "NetCluAggrSpceTest output is null");
					return;
				}

				int noOfRecords = outEl.getChildIntValue("num-records", 0);
				// Taken before outEl is reused for records and their children; a response without
				// next-tag ends paging after this page.
				next_tagstr = outEl.getChildContent("next-tag");
				if (noOfRecords <= 0) {
					printOut("DEBUG", "NetCluAggrSpceTest "
							+ "noOfRecords is zero");
					break;
				}

				List il = outEl.getChildByName("attributes-list")
						.getChildren();
				Iterator itrInner = il.iterator();
				while (itrInner.hasNext()) {
					outEl = (NaElement) itrInner.next();
					Iterator itr;
					List oe = outEl.getChildByName("aggr-space-attributes")
							.getChildren();

					List oe1 = outEl.getChildByName("aggr-ownership-attributes")
							.getChildren();
					String ownerName = "";
					String tmp = "";
					String aggr_name = outEl.getChildContent("aggregate-name");
					// -5 marks a value that wasn't found; it is reported as is when the matching
					// size child is missing or has no content.
					double tmpval = -5;
					double used = -5;
					double total = -5;
					double available = -5;

					itr = oe1.iterator();
					while (itr.hasNext()) {
						outEl = (NaElement) itr.next();
						if (outEl.getName().equalsIgnoreCase("owner-name")) {
							ownerName = outEl.getContent();
						}
					}

					// Matches the space children by name, ignoring case; all other children are
					// ignored.
					itr = oe.iterator();
					while (itr.hasNext()) {
						outEl = (NaElement) itr.next();
						tmp = outEl.getName();
						if (tmp.equalsIgnoreCase("size-used")) {
							tmp = outEl.getContent();
							if (tmp != null) {
								used = (stringtoDouble(tmp) / byteToGb);
							}
						} else if (tmp.equalsIgnoreCase("size-total")) {
							tmp = outEl.getContent();
							if (tmp != null) {
								total = (stringtoDouble(tmp) / byteToGb);
							}
						} else if (tmp.equalsIgnoreCase("size-available")) {
							tmp = outEl.getContent();
							if (tmp != null) {
								available = (stringtoDouble(tmp) / byteToGb);
							}
						}
					}

					// The percentage is computed only when total is positive and used was found,
					// which avoids dividing by zero; for example, 50 GB used of 200 GB total gives
					// 25.
					if ((total > 0) && (used >= 0)) {
						tmpval = (used / total) * 100;
					} else {
						tmpval = -5;
					}

					// Checked only after the sizes are read; a record without aggregate-name is
					// skipped and reports nothing.
					if (aggr_name == null) {
						continue;
					}
					String comp_name;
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

					// Measure order is total, available, used, then percentage used, matching the
					// count of 4.
					ArrayList all_values = new ArrayList();

					all_values.add(new Double(total));
					all_values.add(new Double(available));
					all_values.add(new Double(used));
					all_values.add(new Double(tmpval));
					/*
					 * add ownername and aggregate names with '/'
					 */
					addNewMeasure(comp_name, all_values);
				} // while
			}
		} catch (Exception e) {
			logToErrorFile("Error :", "NetCluAggrSpceTest error occured "
					+ "in computeMeasure ", e.toString());
			printOut("Error", "NetCluAggrSpceTest error occured in "
					+ "computeMeasure:" + e.toString());
			e.printStackTrace();
		}
		closeConnection(cServer);
	}

	public static void main(String sab[]) {
		NetCluAggrSpceTest nf = new NetCluAggrSpceTest(sab);
		Hashtable vars = new Hashtable();
		nf.computeMeasures(vars);
	}
}
