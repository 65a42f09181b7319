/*
 * Turns "Performance" rows for the "Entire System" counter into one measure row per key, each
 * holding response time, queue time, utilisation and a work-process count. getOutput splits each
 * raw "key|attribute|value" line into a table of attribute tables per key. getFromHash reads
 * numbers from those tables, with -5 as the default, and debugComputeMeasures builds and labels
 * the rows. When nothing matches, a single row of four -5 values is reported instead. The showLive
 * flag decides whether rows go to addNewMeasure or are only printed; main uses it for a dry run.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UpdatePerfTest extends EgSapGenericTest{

	/**
	 * Default reported for a missing reading; getFromHash returns the same value when a key is
	 * absent or its text will not parse.
	 */
	public static final Double NaDbl = new Double(-5);
	
	/**
	 * Four entries, one per measure in each row built by debugComputeMeasures, so a run with no
	 * data still reports a full row.
	 */
	public static final ArrayList dummyMeasList;
	
	static{
		dummyMeasList = new ArrayList();
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
	}
	
	public UpdatePerfTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
	}

    public void computeMeasures(Hashtable params) {
    	debugComputeMeasures(params,true);
    }
    
	public void debugComputeMeasures(Hashtable params,boolean showLive) {
	    String ACCESSMETHODS = "Performance";
		
		Hashtable hash ;
	    ArrayList occOut = new ArrayList();
	    // Runs before getOutput, which reads its rows through getData.
	    setData(); 
	    
	    Hashtable modPerfHash = getOutput(ACCESSMETHODS,"Entire System"); 
	    
	    hash = null;
	    double dISU = 0;
	    double dISUW = 0;
	    double dISUNW = 0;
	    
	    // A null table means getData had no rows; an empty one means no row's key contained
	    // "Performance".
	    if (modPerfHash == null || modPerfHash.size() == 0){
	    	printOut("Adding dummy measure : "+dummyMeasList);
	    	if (showLive){
	    		addNewMeasure(dummyMeasList);	
	    	}
	    }
	    else{	
	    	Enumeration ke = modPerfHash.keys();
	    	String ISULow = "NumberOfWpUD2";
	    	String ISUHigh = "NumberOfWpUD1";
	    	int ACCESSMETHODSLen = ACCESSMETHODS.length();
	    	while(ke.hasMoreElements()){
	    		double responseTime = 0;
				double timeInQueue = 0;
	    		String modPerf = (String)ke.nextElement();
	    		hash = (Hashtable)modPerfHash.get(modPerf);
	    		
	    		if (hash == null || hash.size() == 0){
	    			continue;
	    		}
	    		ArrayList occVec = new ArrayList();
	    		
	    		printOut("key = "+modPerf);
	    		printOut("ResponseTime = "+getFromHash(hash,"ResponseTime"));
	    		printOut("QueueTime = "+getFromHash(hash,"QueueTime"));
	    		
    			// Only non-negative readings are divided by 1000, so the -5 default from getFromHash
    			// is kept as -5 rather than becoming -0.005; 2500 becomes 2.5.
    			if (getFromHash(hash,"ResponseTime") >= 0){
    				responseTime = getFromHash(hash,"ResponseTime") / 1000;
        		}else{
        			responseTime = -5;
    			}
    			if (getFromHash(hash,"QueueTime") >= 0){
    				timeInQueue = getFromHash(hash,"QueueTime") / 1000;
       			}else{
        			timeInQueue = -5;
    			}	
	    		double utlisation = getFromHash(hash,"Utilisation");
	    		
	    		double numWp = -5;
	    		// getOutput keeps a key only if it contains "Performance", so every key is at
	    		// least 11 characters and this drops the first 11; the key "Performance Update"
	    		// becomes " Update".
	    		String updType = modPerf.substring(ACCESSMETHODSLen);
	    		if (hash.containsKey(ISUHigh)){
	    			numWp = getFromHash(hash,ISUHigh);
	    			updType = "High-"+updType;
	    		}
	    		// Checked after ISUHigh, so when both are present the low count wins and the label
	    		// becomes "Low-High-" plus the suffix.
	    		if (hash.containsKey(ISULow)){
	    			numWp = getFromHash(hash,ISULow);
	    			updType = "Low-"+updType;
	    		}	
	    		
	    		// The order must match the four measures: response time, queue time, utilisation,
	    		// work-process count.
	    		occVec.add(new Double(responseTime));
	    		occVec.add(new Double(timeInQueue));
	    		occVec.add(new Double(utlisation));
	    		occVec.add(new Double(numWp));
	    		
	    		printOut("Adding measure for info "+updType+" : "+occVec);
	    		if (showLive){
	    			addNewMeasure(updType,occVec);
	    		}	    		
	    	}//end of each live instance
	    	
	    }//end of if no of output keys
    	
	}
	
	/**
	 * Yields -5 for a null table, a missing key or text that Double.parseDouble rejects; "2500"
	 * yields 2500.0.
	 */
	private double getFromHash(Hashtable hash,String key){
		double iValFromHash = -5;
		if (hash == null){
			return iValFromHash; 	
		}
		String tmp = (String)hash.get(key);
		
		if (tmp == null){
			return iValFromHash;
		}
		try{
			iValFromHash = Double.parseDouble(tmp);
		}catch(Exception e){}
		
		return iValFromHash;
	}
	
	/**
	 * Builds key -> (attribute -> value) from the rows getData returns for counterName, keeping
	 * only rows whose first field contains searchString. StringTokenizer drops empty fields, so a
	 * row such as "a||b" has two tokens and is logged and skipped, like any row without exactly
	 * three. Returns null when getData gives null and an empty table when no row matches; a later
	 * row with the same key and attribute replaces the earlier value.
	 */
	private Hashtable getOutput(String searchString,String counterName){
		ArrayList AL = getData(counterName);
		Hashtable iostat = new Hashtable();
		
		if(AL ==null){
			printOut("ArrayList is null "+entity);
			return null;
		}
		
		for(int i=0; i<AL.size();i++){
			String tmpTk = (String)AL.get(i);
			String key = null;
			String attrib = null;
			String attribVal = null;	
			if(tmpTk !=null){
				StringTokenizer str = new StringTokenizer(tmpTk,"|");
					if(str.countTokens()!= 3){
						printOut(entity+" Tok error "+tmpTk);
						continue;	
					}
				key = str.nextToken(); 
				if(key ==null || key.indexOf(searchString)<0)
					continue;
				attrib = str.nextToken(); 
				if(str.hasMoreTokens())
					attribVal = str.nextToken(); 
				
				if(attrib !=null){
					if(attribVal==null){
						attribVal ="-5";
					}
					Hashtable tmpHash = (Hashtable)iostat.get(key);
					if(tmpHash ==null )
						tmpHash = new Hashtable();
					tmpHash.put(attrib,attribVal);
					iostat.put(key,tmpHash);
				}
			}
		}
		return iostat;
	}
	
	/**
	 * Replaces the value after -password with the result of EgCrypt.decrypt before the arguments
	 * reach the constructor, then runs one pass with showLive false, so rows are only printed.
	 */
	public static void main( String[] args )   {
		for(int i = 0; i < args.length; i++) {
			if ( args[i].equalsIgnoreCase( "-password" )){
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
	
		UpdatePerfTest ups = new UpdatePerfTest(args);
		Hashtable measures = new Hashtable();
		ups.debugComputeMeasures(measures,false);
	} 

}//end of class
