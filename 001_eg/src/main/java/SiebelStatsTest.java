/*
 * Turns cumulative statistics from getMetrics into eleven values per run and hands them to
 * addNewMeasure. computeMeasures copies each known metric into a field. It then subtracts the
 * value kept from the previous run to get per-interval CPU, elapsed, think and response time and
 * task counts. Average response time, average connection time, errors and the test counts are
 * reported as read. The prev fields and flag carry state between calls, so the same object must be
 * reused across runs for the deltas to mean anything.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**********************************************************************
	To monitor statistics for Siebel.
 **********************************************************************/

// calculated measures =================
// cpu time	CPUTime		currCPUTime
// ela time	ElapsedTime		currElapsedTime
// thkTime    	ThinkTime	currThinkTime
// sesRes       	SessionResponseTime RespTime	currRespTime
// totltsk	TotalTasks	currTotalTasks
// avrtm	AvgRespTime
//============================
public class SiebelStatsTest extends SiebelStatsBase {

	// number of measures
        private int numMeasures = 11;

	// client data
        private double CPUTime = 0;
        /**
         * A field keeps its last value when a later run's metrics omit its key, because
         * computeMeasures assigns only the fields whose names appear.
         */
        private double ElapsedTime = 0;
        private double RespTime = 0;
        private double TotalTasks = 0;
        private double ThinkTime = 0;
        private double AvgRespTime = 0;
        private double AvgConnTime = 0;
        private double Errors = 0;
	private double TestsAttempt = 0;
      	private double TestsFail = 0;
      	private double TestsSuccess = 0;	  

	// info on last test
        private double currCPUTime = 0;
        private double currElapsedTime = 0;
        private double currThinkTime = 0;
        private double currRespTime = 0;
        private double currTotalTasks = 0;
	/**
	 * Values from the last run that stored a row; they stay -1 until then and are not read while
	 * flag is true.
	 */
	private double prevCPUTime=-1;
	private double prevElapsedTime = -1 ;
	private double prevRespTime = -1 ;
	private double prevTotalTasks = -1 ;
	private double prevThinkTime = -1 ;
	private double prevAvgRespTime = -1 ;
	/**
	 * Stays true until the first run past the first-test branch stores a row; that run reports
	 * zero deltas and only seeds the prev fields.
	 */
	private boolean flag =true ;


	// input parameters
        private String path = null;
        private String host = null;
        private String entSvr = null;
	private String user = null;
	private String pwd = null;
	private String hostname = null;


    public SiebelStatsTest(String[] input){

                super(input);
        	// The count must match the eleven values computeMeasures adds to each row.
        	setMeasureCount(numMeasures);

    }

    public void computeMeasures(Hashtable params) {

		// A failed collection adds no row and leaves the prev fields and flag unchanged.
		if (!collectValues ()) {
			return;
		}

		// retrieve the measure values
		Hashtable hash = getMetrics();

		String measureName = "";
	        int count = 0;
			
		ArrayList measure = new ArrayList();

		if ((hash == null) || (hash.size() == 0)){
                    return;
                }

		// get the value of each key
		Enumeration e = hash.keys();
		while ( e.hasMoreElements() ) {
			measureName = (String)e.nextElement ();
			// Names match case-insensitively and unlisted keys are ignored; a non-numeric value
			// without an 'e' makes parseValue throw NumberFormatException out of this method.
			if (measureName.equalsIgnoreCase("CPUTime")){	
				
				CPUTime = parseValue(((String)hash.get(measureName)));

		    	}else if (measureName.equalsIgnoreCase("ElapsedTime")){
			
				ElapsedTime = parseValue(((String)hash.get(measureName)));

		    	}else if (measureName.equalsIgnoreCase("RespTime")){
          		
				RespTime = parseValue(((String)hash.get(measureName)));
	
		    	}else if (measureName.equalsIgnoreCase("TotalTasks")){
				
          			TotalTasks = parseValue(((String)hash.get(measureName)));

		    	}else if (measureName.equalsIgnoreCase("ThinkTime")){
	
          			ThinkTime = parseValue(((String)hash.get(measureName)));	
				
		    	}else if (measureName.equalsIgnoreCase("AvgConnTime")){
					
          			AvgConnTime = parseValue(((String)hash.get(measureName)));	

		    	}else if (measureName.equalsIgnoreCase("Errors")){
				
          			Errors = parseValue(((String)hash.get(measureName)));	
				
		    	}else if (measureName.equalsIgnoreCase("TestsAttempted")){
				
          			TestsAttempt = parseValue(((String)hash.get(measureName)));	
			
		    	}else if (measureName.equalsIgnoreCase("TestsFailed")){
				
          			TestsFail = parseValue(((String)hash.get(measureName)));	

		    	}else if (measureName.equalsIgnoreCase("TestsSuccessful")){
				
          			TestsSuccess= parseValue(((String)hash.get(measureName)));	
				
				

		    	}
		}
		
		// if it is the first test
		if (timeSinceLastTest < 0 ){
			// All eleven values are -5 here, and neither flag nor the prev fields change, so the
			// next run still starts with zero deltas.
			for(int i = 0 ; i < numMeasures ; i++)
				measure.add(new Double(-5));
			addNewMeasure(measure);
		}
		else {
              		// Delta is current minus previous cumulative value, e.g. CPUTime 150 after 120
              		// gives currCPUTime 30.
              		currCPUTime = flag ? 0: (CPUTime - prevCPUTime );
			prevCPUTime = CPUTime ;


	              	currElapsedTime = flag ? 0: (ElapsedTime - prevElapsedTime);
			prevElapsedTime = ElapsedTime ;
		
	              	currThinkTime =  flag ? 0 : (ThinkTime - prevThinkTime);
			prevThinkTime = ThinkTime ;


	              	currRespTime = flag ? 0 : ( RespTime - prevRespTime);
			prevRespTime = RespTime ;		

	              	currTotalTasks = flag ? 0 : (TotalTasks - prevTotalTasks);
			prevTotalTasks = TotalTasks ;

	        	// Uses the cumulative totals, not this interval's deltas: RespTime 300 over
	        	// TotalTasks 12 gives 25.0.
	        	AvgRespTime = calAvg(RespTime , TotalTasks);

					// storing the values

		     	if(currCPUTime < 0)
				currCPUTime = -5;
			// These checks, like the one above for CPU time, report any negative value as -5, e.g.
			// a counter falling from 150 to 100 gives -50 and so -5; pass-through fields are
			// overwritten in place.
			if(currElapsedTime < 0)
				currElapsedTime = -5;
			if(currThinkTime < 0)
				currThinkTime = -5;
			if(currRespTime < 0)
				currRespTime = -5;
			if(currTotalTasks < 0)
				currTotalTasks = -5;
			if(AvgRespTime < 0)
				AvgRespTime = -5;
			if (AvgConnTime < 0)
				AvgConnTime = -5 ;
			if (Errors < 0)
				Errors = -5;
			if (TestsAttempt < 0)
				TestsAttempt = -5;
			if (TestsFail < 0)
				TestsFail = -5 ;
			if (TestsSuccess < 0)
				TestsSuccess = -5;

			// This order fixes the meaning of each position in the row.
			measure.add(new Double(currCPUTime));
			measure.add(new Double(currElapsedTime));
			measure.add(new Double(currThinkTime));
			measure.add(new Double(currRespTime));
			measure.add(new Double(currTotalTasks));
			measure.add(new Double(AvgRespTime));
			measure.add(new Double(AvgConnTime));
			measure.add(new Double(Errors));
			measure.add(new Double(TestsAttempt));
			measure.add(new Double(TestsFail));
			measure.add(new Double(TestsSuccess));

			addNewMeasure(measure);
			flag = false ;

	   	// end of else
	   	}

     }


    private String replace (String inString, 
    		String subString1, String subString2) {

    	StringBuffer outString = new StringBuffer ();
    	String tempString = inString;

    	while (tempString.indexOf (subString1) > -1) {
    		outString.append (tempString.substring (0,
    			tempString.indexOf (subString1)) + subString2);
		tempString = tempString.substring (tempString.indexOf (
			subString1) + subString1.length (), 
			tempString.length ());
	}

	if (tempString.length () > 0)
		outString.append (tempString);

	return outString.toString ();
    }

    /**
     * Returns 0 when either total is zero, so there is no division by zero; a quotient printed
     * with 'E' goes to convertValue, and any other is parsed back.
     */
    private double calAvg(double totlrestm , double totltsk){

	double avrge = 0 ;
	int count  = 0;		

    
    	if (totlrestm != 0 && totltsk != 0) {
		String avg = Double.toString((totlrestm/totltsk));
		if(avg == null)
			return -5;
		else if (avg.indexOf('E') > 0)
			return convertValue(avg);	
		else				
	    		return Double.parseDouble(avg);
	}
    	        
	else
		return avrge;

    }

    /**
     * A missing value becomes -5; strings without a lowercase 'e' go to Double.parseDouble, and
     * strings with one go to convertValue.
     */
    private double parseValue(String str){
	 
        double val = 0;
	
	if(str == null)
		return -5;
	if(str.indexOf('e') < 0) 
		return Double.parseDouble(str);
	return convertValue(str);
		
    }

    public static void main(String[] args) {
        
        // Runs one collection; computeMeasures never reads params.
        SiebelStatsTest siebelCpu = new SiebelStatsTest(args);
        siebelCpu.computeMeasures(new Hashtable());

    }
} // end of class
