/*
 * Reports how two HTTP provider counters, responses served from cache and all requests, changed
 * between polls. Each computeMeasures call stores and reads the current values. When there is no
 * earlier snapshot, the values are only kept as the baseline. Later calls report, per counter, the
 * difference from the previous snapshot and then make the current one the new baseline.
 * displayMeasures runs the same steps but only prints, and main in debug mode calls it three times
 * with forceRepoll between calls so that differences appear.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public  class HttpRequestsTest extends SapWasGenericTest{

	/**
	 * The double quotes are part of the descriptor string passed to getMeasures.
	 */
	private static final String CACHE_RESPONSES = "\"/Services/Http Provider/General/ResponsesFromCacheCount\"";

	private static final String ALL_REQUESTS_COUNT = "\"/Services/Http Provider/General/AllRequestsCount\"";

	ArrayList keysList;
	
	/**
	 * Snapshot from the last successful poll; an empty table means no baseline exists yet.
	 */
	private Hashtable prevHash = new Hashtable();
	
	public HttpRequestsTest(String[] argList){
		super(argList);
		setMeasureCount(2);
		isDynamicInfoTest = true;
		if(keysList == null){
			keysList = new ArrayList();
			keysList.add(CACHE_RESPONSES);
			keysList.add(ALL_REQUESTS_COUNT);
		}
		

	}
	
	
	
	public void computeMeasures(Hashtable params){
		
		Hashtable hash = new Hashtable();
		
		try{
			
			storeMeasures();
			hash = getMeasures(keysList, 2);
			procHash(hash);
			// With nothing to diff against, this poll is kept as the baseline and no measure is
			// reported.
			if(prevHash == null || prevHash.size() == 0){
				prevHash = hash;
				printOut("Set prevHash for first time. Returning.");
				return;
			}
			
			String key = null;
			Enumeration tk = hash.keys();
			while(tk.hasMoreElements()){
				ArrayList tempMeasures = new ArrayList();
			
				key = (String)tk.nextElement();
				
				
				ArrayList prevMeasures = (ArrayList)prevHash.get(key);
				ArrayList newMeasures = (ArrayList)hash.get(key);
				
				hash.put(key, newMeasures);
				
				// A counter absent from the baseline reports its raw values instead of a
				// difference.
				if(prevMeasures == null){
					addNewMeasure(key, newMeasures);
					printOut("Adding first measure "+ newMeasures+" for descriptor "+ key);
					
				}
				else{
					// Later polls report the change since the stored snapshot rather than the
					// running totals.
					ArrayList measures = returnDiffMeasures(prevMeasures, newMeasures);
					addNewMeasure(key, measures);
					printOut("Added new measure for descriptor "+ key+
							" measures : "+ measures);
				}
				
			}
			// Reached only when no exception occurred, so after a failure the next call still
			// diffs against the older snapshot.
			prevHash = hash;
			
			
		}catch(Exception e){
			logToErrorFile("ERROR", entity, 
					"Error in computeMeasures() : "+e.toString());
			e.printStackTrace();			
		}
		
	}

	
	public void displayMeasures(){
		
		Hashtable hash = new Hashtable();
		
		try{
			
			storeMeasures();
			hash = getMeasures(keysList, 2);
			procHash(hash);
			if(prevHash == null || prevHash.size() == 0){
				prevHash = hash;
				printOut("Set prevHash for first time. Returning.");
				return;
			}
			
			String key = null;
			Enumeration tk = hash.keys();
			while(tk.hasMoreElements()){
				ArrayList tempMeasures = new ArrayList();
			
				key = (String)tk.nextElement();
				
				
				ArrayList prevMeasures = (ArrayList)prevHash.get(key);
				ArrayList newMeasures = (ArrayList)hash.get(key);
				
				hash.put(key, newMeasures);
				
				if(prevMeasures == null){
					printOut("Adding first measure "+ newMeasures+" for descriptor "+ key);
					
				}
				else{
					ArrayList measures = returnDiffMeasures(prevMeasures, newMeasures);
					printOut("Added new measure for descriptor "+ key+
							" measures : "+ measures);
				}
				
			}
			prevHash = hash;
			
			
		}catch(Exception e){
			logToErrorFile("ERROR", entity, 
					"Error in computeMeasures() : "+e.toString());
			e.printStackTrace();			
		}
		
	}


	public static void main(String argList[]){
		HttpRequestsTest r = new HttpRequestsTest(argList);
		r.decryptPassword();
		boolean debug = false;
		String debugStr = "false";
		debugStr = r.getValueForParam("debug");
		debug = Boolean.valueOf(debugStr).booleanValue();
		r.printOut("debug value is "+ debug);
		if(debug){
			r.displayMeasures();
			r.forceRepoll();
			r.displayMeasures();
			r.forceRepoll();
			r.displayMeasures();
			r.printOut("Keys : "+ r.keysList);
		}else{
			r.computeMeasures(new Hashtable());
		}
	}

	
	}
