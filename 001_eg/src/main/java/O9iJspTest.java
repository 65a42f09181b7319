/*
 * Reports per-request JSP statistics. Each run fetches four raw counters for every component
 * through getMetrics and turns them into active count, completions per second, time per completion
 * and max time. Components that share the text after the first ':' are then merged into one
 * measure. Two tables persist between runs: ht_jsp_previous_metrics holds each component's last
 * completed count and total time as the baseline for the next rate, and ht_compStatus marks the
 * components seen in this run so that baselines of vanished ones can be dropped.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class O9iJspTest extends FEgO9iAS
{
	/**
	 * Raw values requested per component; getJspsFinalMetrics reads them by position 0 to 3 and
	 * keys its stored baselines by the second and third names.
	 */
	private String JspMeasures[] = {"service.active", "service.completed", "service.time", "service.maxTime"};

	/**
	 * Keys are homeDir + component key + ':service.completed' or ':service.time'; values are the
	 * raw counters from the previous run.
	 */
	private Hashtable<String,Double>ht_jsp_previous_metrics = new Hashtable<String,Double>();
	private Hashtable<String,String>ht_compStatus = new Hashtable<String,String>();

	private String s_oraHomeDir;
	private String requestPort;
	private String opmnUrl;

	public O9iJspTest(String[] args)
	{
		super(args);
		setMeasureCount(4);
		s_oraHomeDir = getValueForParam("homeDir");

		String value = getValueForParam("autoDiscovery");
        	if ((value != null) && value.equalsIgnoreCase("true"))
		{
			isAuto = true;
		}

		requestPort = getValueForParam("request_port");

		if ((requestPort == null) || (requestPort.equalsIgnoreCase("NULL")) || (requestPort.equalsIgnoreCase("none")))
		{
			opmnUrl = "";
		}
		else
		{
			opmnUrl = "opmn://"+targetHost+':'+requestPort;
		}
	}

	public void computeMeasures(Hashtable params)
	{
		Hashtable finalMetrics = getMetrics(s_oraHomeDir, "Jsps", JspMeasures, measurePeriod, opmnUrl);

		// With no data every baseline is discarded, so the next successful run reports -1 for both
		// rates rather than a rate spanning the gap.
		if (finalMetrics == null)
		{
			System.out.println("O9iJspTest-----> hashtable is null");

			for (Enumeration<String> e = ht_compStatus.keys(); e.hasMoreElements();)
			{
				ht_compStatus.remove(e.nextElement());
			}

			for (Enumeration<String> e = ht_jsp_previous_metrics.keys(); e.hasMoreElements();)
			{
				ht_jsp_previous_metrics.remove(e.nextElement());
			}

			return;
		}

		Enumeration<String> enum1 = finalMetrics.keys();
		Hashtable<String,ArrayList<Double>> ht = new Hashtable<String,ArrayList<Double>>();

                String key = null;

                while (enum1.hasMoreElements())
		{
			key = enum1.nextElement();

			// This call records the component in ht_compStatus, so it must run for every component
			// before the pruning loop below.
			ArrayList<Double> al = getJspsFinalMetrics((ArrayList<Double>)finalMetrics.get(key), key);

			ht.put(key, al);
		}

                finalMetrics = null;

		Enumeration<String> enum2 = ht_jsp_previous_metrics.keys();

		String mbean = null;

		// drop stored values of components that were not reported in this run
		while (enum2.hasMoreElements())
		{
			key = enum2.nextElement();

			// Cutting at the last ':' turns a stored key back into homeDir + component key, the
			// form held in ht_compStatus.
			int j = key.lastIndexOf(":");
			mbean = key.substring(0,j);

			if (!ht_compStatus.containsKey(mbean))
			{
				ht_jsp_previous_metrics.remove(key);
			}
		}

		// group the results by the name after the first ':' and report one measure per group
		while (!ht.isEmpty())
		{
			Enumeration<String> e = ht.keys();

			key = e.nextElement();		
		
			// A key with no ':' gives indexOf -1, so the whole key becomes the group name.
			// Matching ignores case, and the reported name keeps the case of the first key
			// enumerated.
			String cur = key.substring(key.indexOf(":")+1);
			String tmp = null;

			ArrayList<ArrayList<Double>> arrtmp = new ArrayList<ArrayList<Double>>();
			arrtmp.add(ht.remove(key));

			while (e.hasMoreElements())
			{
				tmp = e.nextElement();

				if (cur.equalsIgnoreCase(tmp.substring(tmp.indexOf(":")+1)))
				{
					arrtmp.add(ht.remove(tmp));
				}
			}

			ArrayList<Double> finalArr = processMetrics(arrtmp);

			addNewMeasure(cur,finalArr);		

			mbean = null;
			arrtmp = null;
		}

		// Emptied so that the next run's set of seen components starts fresh.
		for (Enumeration<String> ee = ht_compStatus.keys(); ee.hasMoreElements();)
		{
			ht_compStatus.remove(ee.nextElement());
		}
	}

	/**
	 * Turns one component's raw [active, completed, time, maxTime] into [active, completions per
	 * second, time per completion, maxTime], with -1 wherever no baseline exists. Example: stored
	 * completed 100 and time 5000, now 130 and 6500, with timeSinceLastTest 60: rate (130-100)/60
	 * = 0.5 and time per completion (6500-5000)/30 = 50. The rate must be computed before the time
	 * block overwrites the stored completed count.
	 */
	private ArrayList<Double> getJspsFinalMetrics(ArrayList<Double> alist, String mbean)
	{
		String key = null;
                ArrayList<Double> return_metrics = new ArrayList<Double>();
                double previous = 0.0;
		double current = 0.0;

		ht_compStatus.put(s_oraHomeDir+mbean, new String("y"));

		double atemp = alist.get(0);
		return_metrics.add(new Double(atemp));

		key = s_oraHomeDir+mbean+":service.completed";
		
		if (!ht_jsp_previous_metrics.containsKey(key)) 
		{
			return_metrics.add(new Double(-1));
		}
		else
		{
			current = alist.get(1);
			previous = ht_jsp_previous_metrics.get(key);
			double rate = -1.0;

			// A non-positive interval leaves the rate at -1. A completed count lower than its
			// baseline also gives a negative rate, which is reported as -1.
			if (timeSinceLastTest > 0.0)
			{
				rate = (current-previous)/timeSinceLastTest;
			} 

			if (rate >= 0)
			{
				return_metrics.add(new Double(rate));
			}
			else
			{
				return_metrics.add(new Double(-1));
			}
		}

		key = s_oraHomeDir+mbean+":service.time";

		// First sighting: both baselines are stored here together, and the pruning loop removes
		// them together.
		if (!ht_jsp_previous_metrics.containsKey(key))
		{
			return_metrics.add(new Double(-1));

			ht_jsp_previous_metrics.put(key, new Double(alist.get(2)));
			ht_jsp_previous_metrics.put(s_oraHomeDir+mbean+":service.completed", new Double(alist.get(1)));
		}
		else
		{
			double diff = alist.get(1) - ht_jsp_previous_metrics.get(s_oraHomeDir+mbean+":service.completed");

			// With no new completions the time per completion is 0, and only the time baseline is
			// refreshed.
			if (diff == 0.0)
			{
				return_metrics.add(new Double(0));
				ht_jsp_previous_metrics.put(key, new Double(alist.get(2)));
			}
			else
			{
				current = alist.get(2);
				previous = ht_jsp_previous_metrics.get(key);

				double rate = current - previous;
	
				// A drop in either counter reports -1 and resets both baselines to the current
				// values.
				if ((rate < 0) || (diff <= 0))
				{
					return_metrics.add(new Double(-1));
					ht_jsp_previous_metrics.put(key, new Double(current));
					ht_jsp_previous_metrics.put(s_oraHomeDir+mbean+":service.completed", new Double(alist.get(1)));
				}
				else
				{
					return_metrics.add(new Double(rate/diff));
					ht_jsp_previous_metrics.put(key, new Double(current));
					ht_jsp_previous_metrics.put(s_oraHomeDir+mbean+":service.completed", new Double(alist.get(1)));
				}
			}
		}

                return_metrics.add(new Double(alist.get(3)));

                return return_metrics;
	}

	/**
	 * Merges one group's four-value lists. Active counts are summed. Rate, time per completion and
	 * maxTime are averaged over the non-negative entries only. Example: times 200 and 400 give
	 * 600*0.001/2 = 0.3, rates 1.5 and -1 give 1.5, and all -1 gives -1.
	 */
	private ArrayList<Double> processMetrics(ArrayList<ArrayList<Double>> alretl)
	{
		ArrayList<?>[] atmp = new ArrayList[alretl.size()];

		int i = 0;
		int j = 0;	
		int asize = alretl.size();

		for (i=0;i<asize;i++)
		{
			atmp[i] = alretl.get(i);
		}

		int size = atmp[0].size(); 
		ArrayList<Double> ret = new ArrayList<Double>(size);
	
		double temp = 0;

		// first value is summed up
		int asize1 = 1;
		for (i=0;i<asize1;i++)
		{
			temp = 0.0;

			for (j = 0;j<asize; j++)
			{
				temp += (((Double)atmp[j].get(i)).doubleValue());
			}

			ret.add(new Double(temp));
		}

		// remaining values are averaged, times scaled by 0.001
		asize1 = 4;
		for (i=1;i<asize1;i++)
		{
			temp = 0.0;
			int valid = 0;

			for (j = 0;j<asize; j++)
			{
				double v = ((Double)atmp[j].get(i)).doubleValue();
				if (v >= 0)
				{
					temp += v;
					valid++;
				}
			}

			if (asize > 0) 
			{
				// Only positive sums are scaled, so a zero sum stays 0.
				if ((i > 1) && (temp > 0))
				{
					temp = temp * 0.001;
				}

				if (valid > 0)
				{
					// Negative -1 markers are left out, so only real values are averaged.
					ret.add(new Double(temp/valid));
				}
				else
				{
					ret.add(new Double(-1));
				}
			}
			else
			{
				ret.add(new Double(0));
			}
                }

		return ret;
	}
}
