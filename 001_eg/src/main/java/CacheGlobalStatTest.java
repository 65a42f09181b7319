/*
 * Reports eight per-namespace rates from system statistics as the change in each cumulative
 * counter since the previous run. collectValues from the base class fills htSysTable with lists of
 * "label: value" lines keyed by namespace. computeMeasures matches each line to a label by prefix,
 * parses the value after the colon, and compares it with that namespace's value in the matching
 * prev map. When timeSinceLastTest is zero or less, it only stores the parsed values as baselines
 * and reports -5 for all eight measures. Later calls report the differences and then replace the
 * baselines.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CacheGlobalStatTest extends CacheStatsBase {	
	
	/**
	 * Serves both as the measure count and as the number of list entries scanned per namespace.
	 */
	private int numMeasures = 8;
	private String instance = "";
	/**
	 * Line prefixes matched with startsWith; a label may appear at any of the first eight
	 * positions of a namespace's list.
	 */
	private static String globalRef = "Global references (all)";
	private static String globalUpdate = "Global update references";
	private static String routineCalls = "Routine calls";
	private static String rotutineLoads = "Routine buffer loads and saves";
	private static String blockIOReads = "Block i/o reads";
	private static String blockIOWrites = "Block i/o writes";
	private static String WIJIOWrites = "WIJ i/o writes";
	private static String logicalBkReq = "Logical block requests";

	/**
	 * Latest parsed counter values, -5 until a matching line sets them.
	 */
	private double tGloRefs = -5;
	private double tGloUpdates = -5;
	private double tRoutCalls = -5;
	private double tRoutLoads = -5;
	private double tBkIOreads = -5;
	private double tBkIOWrites = -5;
	private double tWIJIOWrites = -5;

	private double tLogicalBkReq = -5;	

	/**
	 * Baselines keyed by namespace, written in both branches, so each difference covers one
	 * interval between runs.
	 */
	private Hashtable prevGloRefs = new Hashtable();
	private Hashtable prevGloUpdates = new Hashtable();
	private Hashtable prevRoutCalls = new Hashtable();
	private Hashtable prevRoutLoads = new Hashtable();
	private Hashtable prevBkIOreads = new Hashtable();
	private Hashtable prevBkIOWrites = new Hashtable();
	private Hashtable prevWIJIOWrites = new Hashtable();
	private Hashtable prevLogicalBkReq = new Hashtable();

	public CacheGlobalStatTest (String args[]){
		super(args);
		setMeasureCount(numMeasures);
		
	}

	public void computeMeasures(Hashtable params) {
		// Nothing is reported when collection fails or returns no namespaces.
		boolean status = collectValues();
		if(!status){
			return;
		}
		if(htSysTable == null || htSysTable.size() == 0)
			return;

		// Baseline branch: parse and store values only, then report placeholders.
		if(timeSinceLastTest <= 0){	
			for(Enumeration en = htSysTable.keys();en.hasMoreElements();){
				String namespace = (String)en.nextElement();
				ArrayList lst = (ArrayList)htSysTable.get(namespace);
				ArrayList measure = new ArrayList();
				int len = lst.size();
				if(lst == null || len == 0)
					continue;
				// Only the first eight entries of a namespace's list are read.
				for(int k = 0; k < numMeasures; k++){
					String temp = (String)lst.get(k);
					// Null or single-space entries are skipped in this branch.
					if(temp == null || temp.equals(" "))
						continue;			
					if(temp.startsWith(globalRef)){					
						String g = getValues(temp);					
						// parseDouble throws NumberFormatException on non-numeric text, and it
						// isn't caught here.
						tGloRefs = Double.parseDouble(g);
					}
					if(temp.startsWith(globalUpdate)){					
						String g = getValues(temp);					
						tGloUpdates = Double.parseDouble(g);
					}
					if(temp.startsWith(routineCalls)){					
						String g = getValues(temp);					
						tRoutCalls = Double.parseDouble(g);
					}
					if(temp.startsWith(rotutineLoads)){					
						String g = getValues(temp);					
						tRoutLoads = Double.parseDouble(g);
					}
					if(temp.startsWith(blockIOReads)){					
						String g = getValues(temp);					
						tBkIOreads = Double.parseDouble(g);
					}
					if(temp.startsWith(blockIOWrites)){					
						String g = getValues(temp);					
						tBkIOWrites = Double.parseDouble(g);
					}
					if(temp.startsWith(WIJIOWrites)){					
						String g = getValues(temp);					
						tWIJIOWrites = Double.parseDouble(g);
					}
					if(temp.startsWith(logicalBkReq)){					
						String g = getValues(temp);					
						tLogicalBkReq = Double.parseDouble(g);
					}
				}				
				prevGloRefs.put(namespace,new Double(tGloRefs));
				prevGloUpdates.put(namespace,new Double(tGloUpdates));
				prevRoutCalls.put(namespace,new Double(tRoutCalls));
				prevRoutLoads.put(namespace,new Double(tRoutLoads));
				prevBkIOreads.put(namespace,new Double(tBkIOreads));
				prevBkIOWrites.put(namespace,new Double(tBkIOWrites));
				prevWIJIOWrites.put(namespace,new Double(tWIJIOWrites));
				prevLogicalBkReq.put(namespace,new Double(tLogicalBkReq));			
				// Eight -5 placeholders, one per measure, keep the measure count consistent on the
				// baseline run.
				for(int k = 0; k < numMeasures; k++){
					measure.add(new Double(-5));
				}
				addNewMeasure(namespace,measure);
			}
			return;

		}
		else if(htSysTable != null && htSysTable.size() != 0){
			for(Enumeration en = htSysTable.keys();en.hasMoreElements();){
				String namespace = (String)en.nextElement();
				ArrayList lst = (ArrayList)htSysTable.get(namespace);
				if(lst.size() == 0){
					continue;
				}
				// Same parsing as the baseline branch but without the null or single-space check.
				for(int k = 0; k < numMeasures; k++){
					String temp = (String)lst.get(k);
					if(temp.startsWith(globalRef)){					
						String g = getValues(temp);					
						tGloRefs = Double.parseDouble(g);
					}
					if(temp.startsWith(globalUpdate)){					
						String g = getValues(temp);					
						tGloUpdates = Double.parseDouble(g);
					}
					if(temp.startsWith(routineCalls)){					
						String g = getValues(temp);					
						tRoutCalls = Double.parseDouble(g);
					}
					if(temp.startsWith(rotutineLoads)){					
						String g = getValues(temp);					
						tRoutLoads = Double.parseDouble(g);
					}
					if(temp.startsWith(blockIOReads)){					
						String g = getValues(temp);					
						tBkIOreads = Double.parseDouble(g);
					}
					if(temp.startsWith(blockIOWrites)){					
						String g = getValues(temp);					
						tBkIOWrites = Double.parseDouble(g);
					}
					if(temp.startsWith(WIJIOWrites)){					
						String g = getValues(temp);					
						tWIJIOWrites = Double.parseDouble(g);
					}
					if(temp.startsWith(logicalBkReq)){					
						String g = getValues(temp);					
						tLogicalBkReq = Double.parseDouble(g);
					}
				}
				ArrayList measure = new ArrayList();
				double zero = 0.0;

				// Example: baseline 1000 and now 1250 gives 250; a drop to 100 gives -900, which
				// is clamped to 0. A namespace without a baseline reports -5 and stores its
				// current value.
				if(prevGloRefs.containsKey(namespace)){
					Double r = (Double)prevGloRefs.get(namespace);
					double temp1 = tGloRefs - r.doubleValue();
					if(temp1 < 0)
						temp1 = 0.0;
					measure.add(new Double(temp1));
				}
				else{
					prevGloRefs.put(namespace,new Double(tGloRefs));
					measure.add(new Double(-5));
				}

				if(prevGloUpdates.containsKey(namespace)){
					Double r = (Double)prevGloUpdates.get(namespace);
					double temp1 = tGloUpdates - r.doubleValue();
					if(temp1 < 0)
						temp1 = 0.0;
					measure.add(new Double(temp1));
				}
				else{
					prevGloUpdates.put(namespace,new Double(tGloUpdates));
					measure.add(new Double(-5));
				}
				
				if(prevRoutCalls.containsKey(namespace)){
					Double r = (Double)prevRoutCalls.get(namespace);
					double temp1 = tRoutCalls - r.doubleValue();
					if(temp1 < 0)
						temp1 = 0.0;
					measure.add(new Double(temp1));
				}
				else{
					prevRoutCalls.put(namespace,new Double(tRoutCalls));
					measure.add(new Double(-5));
				}

				if(prevRoutLoads.containsKey(namespace)){
					Double r = (Double)prevRoutLoads.get(namespace);
					double temp1 = tRoutLoads - r.doubleValue();
					if(temp1 < 0)
						temp1 = 0.0;
					measure.add(new Double(temp1));
				}
				else{
					prevRoutLoads.put(namespace,new Double(tRoutLoads));
					measure.add(new Double(-5));
				}

				if(prevBkIOreads.containsKey(namespace)){
					Double r = (Double)prevBkIOreads.get(namespace);
					double temp1 = tBkIOreads - r.doubleValue();
					if(temp1 < 0)
						temp1 = 0.0;
					measure.add(new Double(temp1));
				}
				else{
					prevBkIOreads.put(namespace,new Double(tBkIOreads));
					measure.add(new Double(-5));
				}

				if(prevBkIOWrites.containsKey(namespace)){
					Double r = (Double)prevBkIOWrites.get(namespace);
					double temp1 = tBkIOWrites - r.doubleValue();
					if(temp1 < 0)
						temp1 = 0.0;
					measure.add(new Double(temp1));
				}
				else{
					prevBkIOWrites.put(namespace,new Double(tBkIOWrites));
					measure.add(new Double(-5));
				}

				if(prevWIJIOWrites.containsKey(namespace)){
					Double r = (Double)prevWIJIOWrites.get(namespace);
					double temp1 = tWIJIOWrites - r.doubleValue();
					if(temp1 < 0)
						temp1 = 0.0;
					measure.add(new Double(temp1));
				}
				else{
					prevWIJIOWrites.put(namespace,new Double(tWIJIOWrites));
					measure.add(new Double(-5));
				}

				if(prevLogicalBkReq.containsKey(namespace)){
					Double r = (Double)prevLogicalBkReq.get(namespace);
					double temp1 = tLogicalBkReq - r.doubleValue();
					if(temp1 < 0)
						temp1 = 0.0;
					measure.add(new Double(temp1));
				}
				else{
					prevLogicalBkReq.put(namespace,new Double(tLogicalBkReq));
					measure.add(new Double(-5));
				}
				
				// Measure order: global references, global updates, routine calls, routine loads,
				// block reads, block writes, WIJ writes, logical block requests.
				addNewMeasure(namespace,measure);
				// Baselines are replaced after the measure is added, so the next run's difference
				// spans only the next interval.
				prevGloRefs.put(namespace,new Double(tGloRefs));
				prevGloUpdates.put(namespace,new Double(tGloUpdates));
				prevRoutCalls.put(namespace,new Double(tRoutCalls));
				prevRoutLoads.put(namespace,new Double(tRoutLoads));
				prevBkIOreads.put(namespace,new Double(tBkIOreads));
				prevBkIOWrites.put(namespace,new Double(tBkIOWrites));
				prevWIJIOWrites.put(namespace,new Double(tWIJIOWrites));
				prevLogicalBkReq.put(namespace,new Double(tLogicalBkReq));
			}
		}
	}

	/**
	 * Example: "Block i/o reads: 1234" gives "1234"; a line without a colon gives indexOf -1, so
	 * the whole line is returned trimmed.
	 */
	private String getValues(String s){
		int index = 0;
		s = s.substring(s.indexOf(":")+1);
		s = s.trim();
		return s;
	}

	public static void main(String ar[]){
		// Runs one collection with the command-line arguments and an empty parameter table.
		Hashtable hlt= new Hashtable();
		GenericTest t1 = new CacheGlobalStatTest(ar);
		t1.computeMeasures(hlt);
	} 
}
