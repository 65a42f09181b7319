/*
 * Reports JVM thread and memory figures. Each run fetches six raw values per component through
 * getMetrics, converts every non-empty list into seven values, and uses a fixed placeholder list
 * for components that returned nothing. Components whose keys share the text after the first ':'
 * are merged by processMetrics into one measure. Nothing is kept between runs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class O9iJvmTest extends EgO9iAS
{
	private String jvmmeasures[] = {"activeThreadGroups.value", "activeThreads.value", "freeMemory.value", "freeMemory.minValue", "totalMemory.value", "totalMemory.maxValue"};

	private String s_oraHomeDir;

	private String requestPort;
	private String opmnUrl;

	public O9iJvmTest(String args[])
	{
		super(args);
		setMeasureCount(7);
		s_oraHomeDir = getValueForParam("homeDir");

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
		String key;
                Hashtable finalMetrics = getMetrics(s_oraHomeDir, "JVM", jvmmeasures, measurePeriod, opmnUrl);

		if (finalMetrics == null)
		{
			return;
		}

		Enumeration<String> enum1 = finalMetrics.keys();
		Hashtable<String,ArrayList<Double>> ht = new Hashtable<String,ArrayList<Double>>();
                ArrayList<Double> finArr = null;
		while (enum1.hasMoreElements())
		{
			key = enum1.nextElement();

			ArrayList<Double> al = (ArrayList<Double>)finalMetrics.get(key);

			// An empty list means the component had no data. storeZeros gives it placeholder
			// values ending in 0, so it still counts in the group's last value.
			if (al.size() == 0)
			{
				ht.put(key, storeZeros());
			}
			else
			{
				ArrayList<Double> tempArr = getJVMFinalMetrics(al);
				ht.put(key, tempArr);
			}
		}

                finalMetrics = null;
		
		// group the results by the name after the first ':' and report one measure per group
		while (!ht.isEmpty())
		{
			Enumeration<String> e = ht.keys();

			key = e.nextElement();		
			
			// A key without ':' gives indexOf -1, so the whole key is the group name; matching
			// ignores case.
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

			arrtmp = null;
		}
	}

	/**
	 * Six -1 values followed by 0, matching the seven-position layout of getJVMFinalMetrics.
	 */
	private ArrayList<Double> storeZeros()
	{
		ArrayList<Double> alret = new ArrayList<Double>();

		int i = 0;
		for (i=0;i<6;i++)
		{
			alret.add(new Double(-1));
		}
		alret.add(new Double(0));

		return alret;
	}

	/**
	 * Expects six raw values in jvmmeasures order and returns thread groups, threads, free,
	 * minimum free, used (total minus free) and max total minus minimum free, then 100 as a marker
	 * that the component reported data. Example: total 524288 and free 131072 give free 128 and
	 * used (524288-131072)/1024 = 384.
	 */
	private ArrayList<Double> getJVMFinalMetrics(ArrayList<Double> alist)
	{
		if (alist == null)
		{
			return null;
		}

		String key = null;

		ArrayList<Double> return_metrics = new ArrayList<Double>();

		return_metrics.add((alist.get(0)));

		return_metrics.add((alist.get(1)));

		// memory values are converted to KB
		Double freeMem = alist.get(2);
		return_metrics.add(new Double(freeMem.doubleValue()/1024.0d));
		freeMem = null;

		freeMem = alist.get(3);
		return_metrics.add(new Double(freeMem.doubleValue()/1024.0d));
		freeMem = null;

		double tot = alist.get(4).doubleValue();
		freeMem = alist.get(2);
		tot = tot - freeMem.doubleValue(); 
		return_metrics.add(new Double(tot/1024.0d));

		tot = alist.get(5).doubleValue();
		freeMem = alist.get(3);
		tot = tot - freeMem.doubleValue(); 
		return_metrics.add(new Double(tot/1024.0d));

		return_metrics.add(new Double(100));

		return return_metrics;
	}

	/**
	 * Sums each position across the group, then divides the last sum by the group size. That last
	 * value becomes the share of components that returned data: with three components, one empty,
	 * (100+100+0)/3 = 66.7.
	 */
	private ArrayList<Double> processMetrics(ArrayList<ArrayList<Double>> alretl)
	{
		ArrayList<?>[] atmp = new ArrayList[alretl.size()];

		int i = 0;
		int j = 0;	
		int asize = alretl.size();

		for (;i<asize;i++)
		{
			atmp[i] = alretl.get(i);
		}

		int size = atmp[0].size(); 
		ArrayList<Double> ret = new ArrayList<Double>(size);
	
		double temp = 0;
		int asize1 = atmp[0].size();
		for (i=0;i<asize1;i++)
		{
			temp = 0.0;

			for (j = 0;j<asize; j++)
			{
				temp += (((Double)atmp[j].get(i)).doubleValue());
			}

			ret.add(new Double(temp));
		}

		// last value is averaged instead of summed
                int index = asize1-1;	
		temp = (ret.remove(index).doubleValue())/asize;

		ret.add(new Double(temp));

		return ret;
	}
}
