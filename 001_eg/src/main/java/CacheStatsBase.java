/*
 * Runs the cstat utility for each configured Cache instance and splits its output into four static
 * tables, keyed by instance name. The tables hold job/process lines, system counter lines,
 * resource lines and lock table lines. Subclasses call collectValues each cycle. It reruns
 * computeStats only when about a measure period has elapsed for the target host, so the static
 * tables otherwise keep the previous run's lines.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CacheStatsBase extends GenericTest {

	private static String syncFlag = "cache";
	private String deLimit = ":";
	/**
	 * Last refresh time per target host, shared by all instances of this class.
	 */
	private static Hashtable htLastTime = new Hashtable();
	private Hashtable instanceParams = new Hashtable();
	private String path =null;
	/**
	 * These four static tables are read by subclasses after computeStats fills them.
	 */
	public static Hashtable htProcessTable = new Hashtable();
	public static Hashtable htSysTable = new Hashtable();
	public static Hashtable htResourceTable = new Hashtable();
	public static Hashtable htLocksTable = new Hashtable();
	
	private ArrayList sysList = new ArrayList();
	private ArrayList processList = new ArrayList();
	private ArrayList jobsList = new ArrayList();
	private ArrayList resourceList = new ArrayList();
	private ArrayList locksList = new ArrayList();
	
	public CacheStatsBase(String[] args) {
		super(args);

		//instance1:<location>,instance2:<location>...
		String instances = getValueForParam("instanceDirectory");
		if (instances == null || instances.equals("")) {
			logToErrorFile("ERROR", "CacheStatsBase", "Cache installed Directory is not configured");
			return;
		}

		StringTokenizer st = new StringTokenizer(instances, ",");
		while (st.hasMoreTokens()) {
			String instName = st.nextToken();
			// The search starts at index 1, so a colon in the first position is never taken as the
			// separator. Entries without a colon are dropped.
			int pos = instName.indexOf(deLimit,1);
			if(pos <0){
				continue;
			}
			String name = instName.substring(0,pos);
			String dir = instName.substring(pos+1);
			instanceParams.put(name, dir);
			
		}
		
		
	}
	public boolean computeStats()
	{
		Enumeration e1 = instanceParams.keys();
		while(e1.hasMoreElements())
		{
			String instance = (String)e1.nextElement();	
			String instanceDir = (String) instanceParams.get(instance);

			if (instanceDir == null || instanceDir.length() == 0) {
				continue;
			}
			String command = instanceDir+"/bin/cstat -s "+instanceDir+"/mgr "+" -e2 -m-1 -n3 -j5 -g1 -m3 -L1 -u-1 -v1 -p-1 -c-1 -q1 -w2 -S -1";		
				
			ArrayList list = new ArrayList();
			EgUtilities util = EgUtilities.createInstance();
			list = util.getExecOutputLines(command);
			
			// Fewer than two result entries aborts the whole run with false, and any instances not
			// yet processed are skipped.
			if (list == null || list.size() < 2) {
				return false;
			}
			
			String line;
			String tempS;
			// The first result entry is the list of output lines scanned below.
			ArrayList arr = (ArrayList)list.get(0);
			if(arr==null) return false;
			for (int i = 0; i < arr.size(); i++) 
			{
				line = (String)arr.get(i);
				if(line == null ) continue;
				if(line.equals(" ") ) continue;
				tempS = line.trim(); 
				
				String str="";
				
				// A job block is copied line by line, advancing the outer index, until a
				// "Transaction(s)" line ends it.
				if(tempS.startsWith("job: ")){
					while((str  = (String)arr.get(i)) != null){
						str = str.trim();
						processList.add(str);
						if(str.startsWith("Transaction(s)")){
							break;
						}
						i++;
					}
				}

				if (tempS.startsWith("Global references (all)")) 
					sysList.add(tempS);

				if (tempS.startsWith("Global update"))
					sysList.add(tempS);
				
				if (tempS.startsWith("Routine calls")) 
					sysList.add(tempS);
					
				if (tempS.startsWith("Routine buffer loads and saves"))
					sysList.add(tempS);
				
				if (tempS.startsWith("Block i/o reads")) 
					sysList.add(tempS);
				
				if (tempS.startsWith("Block i/o writes"))
					sysList.add(tempS);
				if (tempS.startsWith("WIJ i/o writes")) 
					sysList.add(tempS);
					
				if (tempS.startsWith("Logical block requests")) 
					sysList.add(tempS);
			
				tempS = tempS.trim();
				
					
				// The resource section runs up to and including the "RESOURCE % STATS" line.
				if(tempS.startsWith("RESOURCE STATS")){
					while((str  = (String)arr.get(i)) != null)
					{
						str = str.trim();
						if(str.startsWith(" ")) continue;
						resourceList.add(str);
						if(str.startsWith("RESOURCE % STATS"))
							break;
						i++;
					}
				}
				
				// The lock section runs through the "Total lock entries" line.
				if(tempS.startsWith("New Lock Table Structure (at level -1)")){
					while((str  = (String)arr.get(i)) != null){
						str = str.trim();
						locksList.add(str);
						if(str.startsWith("Total lock entries"))
							break;
						i++;
					}
				}
				
				
			}
			
			htProcessTable.put(instance,processList);
			htSysTable.put(instance, sysList);
			htResourceTable.put(instance, resourceList);
			htLocksTable.put(instance, locksList);
			
			// Fresh lists are needed because the tables keep references to the ones just stored.
			sysList = new ArrayList();
			processList = new ArrayList();
			resourceList = new ArrayList();
			locksList = new ArrayList();
		}
		
		return true;	
	}
	//for implementing measurePeriod
	public boolean collectValues() {
		boolean val = true;
		// Locking on the shared static string serialises runs across instances that share
		// htLastTime.
		synchronized (syncFlag) {
			long now = System.currentTimeMillis();
			Long lastTimeLong = null;
			try {
				lastTimeLong = (Long) htLastTime.get(targetHost);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			long last = 0;
			if (lastTimeLong != null) {
				last = lastTimeLong.longValue();
			}
			long diff = now - last;

			// With measurePeriod 300000, a run 270000 or more after the last refresh qualifies.
			// Otherwise val stays true and the old tables are reused.
			if (diff >= 0.9 * measurePeriod) {
				htLastTime.put(targetHost, new Long(now));
				val = computeStats();
			}

		}
		return val;
	}

	public static void main(String args[]) {
		new CacheStatsBase(args).computeStats();
	}
}
