/*
 * Reports one measure per busy snapshot on the filer's volumes and aggregates. Each cycle opens a
 * connection and refreshes the filtered instance lists, but only when enough time has passed. It
 * then lists snapshots for each instance and closes the connection. Include and exclude patterns
 * are parsed once in the constructor. Instance lists come from perf-object-instance-list-info and
 * are cached in volsList and aggrsList between cycles, with lastMillis marking the last refresh.
 * In debug mode the values are only logged and no measure is added.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDSnapshotsTest extends NAUSDBase  {
	/**
	 * Starts at 0, so on the first call diff equals the whole current time in milliseconds and the
	 * lists get built.
	 */
	long lastMillis = 0;
	ArrayList volsList;
	ArrayList aggrsList;
	ArrayList includeVolsList;
	ArrayList includeAggrsList;
	ArrayList excludeVolsList;
	ArrayList excludeAggrsList;

	// constructor
	public NAUSDSnapshotsTest(String params[])
	{
		super(params);
		
		this.isDynamicInfoTest = true;
		
		includeVolsList = getPatternsList(getValueForParam("Include_volumes"));
		excludeVolsList = getPatternsList(getValueForParam("Exclude_volumes"));
		includeAggrsList = getPatternsList(getValueForParam("Include_aggregates"));
		excludeAggrsList = getPatternsList(getValueForParam("Exclude_aggregates"));

		printOut("INFO", "Vol filter params : include = " + includeVolsList.toString() + 
			", exclude = " + excludeVolsList.toString());
		printOut("INFO", "Aggr filter params : include = " + includeAggrsList.toString() + 
			", exclude = " + excludeAggrsList.toString());

		// Six values per snapshot, in the order that addSnapsForInstances adds them to data.
		setMeasureCount(6);
	}

	/**
	 * Returns an empty list when the parameter is null or "none" (any case, after trimming).
	 * Otherwise the parameter is split on commas only, so spaces around tokens are kept. Each
	 * token goes through replaceAll with "*" and "", and the result is matched as a substring in
	 * isInList.
	 */
	ArrayList getPatternsList(String pat)
	{
		ArrayList ret = new ArrayList();
		if (pat ==null)
			return ret;
		pat = pat.trim();
		if (pat.equalsIgnoreCase("none"))
			return ret;
		StringTokenizer st = null;
		st = new StringTokenizer(pat, ",");
		while (st.hasMoreTokens())
			ret.add(replaceAll(st.nextToken(), "*", ""));
		
		return ret;
	}

	public void computeMeasures(final Hashtable dyfi)
	{
		this.debugComputeMeasures(dyfi, false);
	}

	void debugComputeMeasures(final Hashtable dyfi, boolean debug)
	{
		NaServer conn = null;

		// With no connection, no instances are refreshed and no measures are added this cycle.
		if ((conn = getConnection()) == null)
			return;

		// construct our list of volumes and aggregates
		populateInstances(conn);
			
		// Volumes are handled first, then aggregates, over the same connection. It is closed only
		// after both are done.
		addSnapsForInstances(conn, volsList, "volume", debug);
		addSnapsForInstances(conn, aggrsList, "aggregate", debug);
			
		closeConnection(conn);
	}

	void addSnapsForInstances(NaServer conn, ArrayList instances, String type, boolean debug)
	{
		Double percTotBlks = null, percUsedBlks = null;
		Double cumPercTotBlks = null, cumPercUsedBlks = null;
		Double SnapAgeInDays = null;
		Double containsLunClones = null;
		// loop
		for(int i = 0; i < instances.size(); i++)
		{
			// for each instance
			String inst = (String)instances.get(i);
				
			// One snapshot-list-info request is sent per instance, with the instance's type given
			// as target-type.
			NaElement req = new NaElement("snapshot-list-info");
			req.addNewChild("lun-clone-snapshot", "true");
			req.addNewChild("target-name", inst);
			req.addNewChild("target-type", type);
			req.addNewChild("terse", "true");
		
			// execute API
			NaElement res = execONTAPI(conn, req);
			// A failed call for one instance only skips that instance; the rest are still
			// processed.
			if (res == null)
				continue;

			Iterator iter = res.getChildByName("snapshots").getChildren().iterator();

			// a volume can have zero snapshots
			String snapName = null;

			while (iter.hasNext())
			{
				NaElement snapElem = (NaElement)iter.next();
				// we add measure entries for snapshots that are marked busy
				if (getChildBooleanMeas(snapElem, "busy").doubleValue() == TrueDbl.doubleValue())
				{
					ArrayList data = new ArrayList ();
					snapName = inst + "/" + snapElem.getChildContent("name");
					percTotBlks = getChildDbl(snapElem, "percentage-of-total-blocks");
					percUsedBlks = getChildDbl(snapElem, "percentage-of-used-blocks");
					cumPercTotBlks = getChildDbl(snapElem, "cumulative-percentage-of-total-blocks");
					cumPercUsedBlks = getChildDbl(snapElem, "cumulative-percentage-of-used-blocks");
					// access-time is in seconds; age is reported in days
					long snAge = snapElem.getChildIntValue("access-time", -5);
					if (snAge == -5)
						SnapAgeInDays = NADbl;
					else
					{
						snAge = snAge * 1000;
						snAge = System.currentTimeMillis() - snAge;
						SnapAgeInDays = new Double(snAge / (24 * 3600 * 1000.0));
					}
					containsLunClones = getChildBooleanMeas(snapElem, "contains-lun-clones");
					data.add(percTotBlks);
					data.add(percUsedBlks);
					data.add(cumPercTotBlks);
					data.add(cumPercUsedBlks);
					data.add(SnapAgeInDays);
					data.add(containsLunClones);

					printOut("DEBUG", "Adding measure for snapshot " + snapName + " : " + data.toString());
					// Debug runs log the data but never record it.
					if (!debug)
						addNewMeasure(snapName, data);
				}
			}
		}
	}

	void populateInstances(NaServer conn)
	{
		long curr = System.currentTimeMillis();

		long diff = curr - lastMillis;
		
		// diff is in milliseconds and is compared with 5 * measurePeriod. Until that is exceeded,
		// the previous volsList and aggrsList are reused and no instance API call is made.
		if (diff > 5 * measurePeriod)
		{
			// now populate volsList
			volsList = new ArrayList();
			printOut("DEBUG", "populating volumes");
			ArrayList temp = getInstances(conn, "volume");

			for (int i = 0; i < temp.size(); i++)
			{
				String volName = (String) temp.get(i);

				// conditionally add volName to our list
				if (includeVolsList.isEmpty() && excludeVolsList.isEmpty())
				{
					volsList.add(volName);
				}
				else if (excludeVolsList.isEmpty() && isInList(includeVolsList, volName))
				{
					volsList.add(volName);
				}
				else if (includeVolsList.isEmpty() && !isInList(excludeVolsList, volName))
				{
					volsList.add(volName);
				}
				else if (isInList(includeVolsList, volName) && !isInList(excludeVolsList, volName))
				{
					volsList.add(volName);
				}
			}

			// repeat for aggregates
			printOut("DEBUG", "populating aggregates");
			aggrsList = new ArrayList();
			temp = getInstances(conn, "aggregate");

			for (int i = 0; i < temp.size(); i++)
			{
				String aggrName = (String) temp.get(i);

				// conditionally add aggrName to our list
				if (includeAggrsList.isEmpty() && excludeAggrsList.isEmpty())
				{
					aggrsList.add(aggrName);
				}
				else if (excludeAggrsList.isEmpty() && isInList(includeAggrsList, aggrName))
				{
					aggrsList.add(aggrName);
				}
				else if (includeAggrsList.isEmpty() && !isInList(excludeAggrsList, aggrName))
				{
					aggrsList.add(aggrName);
				}
				else if (isInList(includeAggrsList, aggrName) && !isInList(excludeAggrsList, aggrName))
				{
					aggrsList.add(aggrName);
				}
			}
			
			printOut("INFO", "Selected volumes : " + volsList.toString() + " and selected aggregates : " +
					aggrsList.toString());
			// Set only after a refresh, so the interval counts from the last rebuild.
			lastMillis = curr;
		}
	}

	/**
	 * Returns true when item contains any pattern as a substring, and false for an empty list.
	 */
	boolean isInList(ArrayList itemsList, String item)
	{
		String test = null;

		if (itemsList.size() == 0)
			return false;

		for(int i = 0; i < itemsList.size(); i++)
		{
			test = (String)itemsList.get(i);
			if (item.indexOf(test) > -1)
				return true;
		}

		return false;
	}

	ArrayList getInstances(NaServer server, String objName)
	{
		ArrayList retVal = new ArrayList();

		NaElement req = new NaElement("perf-object-instance-list-info");
		req.addNewChild("objectname", objName);

		NaElement res = execONTAPI(server, req);

		if (res == null)
			return retVal;

		List children = res.getChildByName("instances").getChildren();

		// see if there were no results for this object...
		if (children == null || children.size() == 0)
			return retVal;

		Iterator iter = children.iterator();

		StringBuffer sb = new StringBuffer();

		while (iter.hasNext())
		{
			String inst = ((NaElement)iter.next()).getChildContent("name");
			sb.append(inst).append(",");
			retVal.add(inst);
		}

		printOut("DEBUG", "Instances for object " + objName + " : " + sb.toString());

		return retVal;
	}

	/**
	 * Runs two debug cycles 3 seconds apart; the second may reuse the cached instance lists.
	 */
	public static void main(String args[])
	{
		// basic test
		NAUSDSnapshotsTest test = new NAUSDSnapshotsTest(args);

		// debug
		test.debugComputeMeasures(new Hashtable(), true);

		try
		{
			Thread.sleep(3000);
		}
		catch(InterruptedException e)
		{
		}
		// debug
		test.printOut("DEBUG", "----- AGAIN ------");
		test.debugComputeMeasures(new Hashtable(), true);
	}
}
