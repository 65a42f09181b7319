/*
 * Builds seven measures from the per-event rows in measureTable once collectValues succeeds. Three
 * anonymous-session counters are reported as their change since the previous sample. Four average
 * times come from dividing the change in accumulated time by the change in event count. Each
 * matched row goes through getValues, which splits its second entry on '+'. The prev* fields and
 * flag carry the previous sample between calls, and on the first call every delta is -1, so all
 * seven measures come out -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SiebelEventTest extends SiebelSWSEBase
{
	/**
	 * Must equal the seven values that computeMeasures adds to newlist.
	 */
	private int numMeasures = 7;
	/**
	 * These raw values persist across calls, so a row missing from measureTable reuses the old
	 * value and gives a delta of 0; for the averages that zero count delta then becomes -5.
	 */
	private double anonSessReq = -5D; 
	private double anonSessRem = -5D; 
	private double anonSessRet = -5D; 
	/**
	 * Per-interval deltas between the current and previous samples.
	 */
	private double CurrAnonSessReq = -5D; 
	private double CurrAnonSessRem = -5D; 
	private double CurrAnonSessRet = -5D; 
	private double CurrtSesTime = -5D;
	private double CurrtSesCount = -5D;
	private double CurrtRespTime = -5D;
	private double CurrtRespCount = -5D;
	private double CurrtClSessTime = -5D;
	private double CurrtClSessCount = -5D;
	private double CurrtReqTime = -5D;
	private double CurrtReqCount = -5D;
	private double tSesTime = -5D;
	private double tSesCount = -5D;
	private double avgOpenSesTime = -5D;
	private double tRespTime = -5D;
	private double tRespCount = -5D;
	private double avgRespTime = -5D;
	private double tClSessTime = -5D;
	private double tClSessCount = -5D;
	private double avgClSessTime = -5D;
	private double tReqTime = -5D;
	private double tReqCount = -5D;
	private double avgReqTime = -5D;	
	/**
	 * Starting values; they are not read until flag is false.
	 */
	private double prevAnonSessReq = -1D; 
	private double prevAnonSessRem = -1D; 
	private double prevAnonSessRet = -1D; 
	private double prevTSesTime = -1D;
	private double prevTSesCount = -1D;
	private double prevTRespTime = -1D;
	private double prevTRespCount = -1D;
	private double prevTClSessTime = -1D;
	private double prevTClSessCount = -1D;
	private double prevTReqTime = -1D;
	private double prevTReqCount = -1D;
	// true until the first sample has been taken
	private boolean flag = true;

	public SiebelEventTest(String[] args)
	{
		super(args);
		setMeasureCount(numMeasures);
	}

	public void computeMeasures(Hashtable hashtable)
	{	
		// When collection fails nothing is reported, and flag and the prev* baselines stay as they
		// were.
		if(!collectValues()) {
			return;
		}
		
		Enumeration measureKeySet = measureTable.keys();
		ArrayList measureList = new ArrayList();
		double calculatedValues [] = new double[21] ;
		String measureName = "";
		
		while(measureKeySet.hasMoreElements())
		{
			measureName = (String)measureKeySet.nextElement();
			// Keys are compared case-insensitively against fixed event names; any other key is
			// ignored.
			if(measureName.equalsIgnoreCase("Anonymous sessions requested from the pool")){
			
				ArrayList mArrayList = (ArrayList)measureTable.get(measureName);
				mArrayList = getValues(mArrayList);
				System.out.println("measureList: " +mArrayList);
				// Counter entries carry the value as their first element; timed entries carry
				// the total time there and the count as the next element, taken from getValues.
				anonSessReq = Double.parseDouble((String)mArrayList.get(0));
			}
			if(measureName.equalsIgnoreCase("Open Session Time")){
			
				ArrayList mArrayList = (ArrayList)measureTable.get(measureName);
				mArrayList = getValues(mArrayList);
				System.out.println("measureList: " +mArrayList);
				// Both values are cumulative and are turned into a per-interval average below.
				tSesTime = Double.parseDouble((String)mArrayList.get(0));
				tSesCount = Double.parseDouble((String)mArrayList.get(1));
			}

			if(measureName.equalsIgnoreCase("Anon Session Removed (Timeout etc)")){
			
				ArrayList mArrayList = (ArrayList)measureTable.get(measureName);
				mArrayList = getValues(mArrayList);
				System.out.println("measureList: " +mArrayList);
				anonSessRem = Double.parseDouble((String)mArrayList.get(0));
			}
			if(measureName.equalsIgnoreCase("Anonymous sessions returns to the pool")){
			
				ArrayList mArrayList = (ArrayList)measureTable.get(measureName);
				mArrayList = getValues(mArrayList);
				anonSessRet = Double.parseDouble((String) mArrayList.get(0));
			}
			if(measureName.equalsIgnoreCase("Response Time (waiting for service event)")){
			
				ArrayList mArrayList = (ArrayList)measureTable.get(measureName);
				mArrayList = getValues(mArrayList);
				tRespTime =  Double.parseDouble((String) mArrayList.get(0));
				tRespCount =  Double.parseDouble((String) mArrayList.get(1));
			}			
			if(measureName.equalsIgnoreCase("Close Session Time")){
			
				ArrayList mArrayList = (ArrayList)measureTable.get(measureName);
				mArrayList = getValues(mArrayList);
				tClSessTime = Double.parseDouble((String) mArrayList.get(0));
				tClSessCount = Double.parseDouble((String) mArrayList.get(1));
			}
			if(measureName.equalsIgnoreCase("Request Time (waiting for service method to process)")){
			
				ArrayList mArrayList = (ArrayList)measureTable.get(measureName);
				mArrayList = getValues(mArrayList);
				tReqTime = Double.parseDouble((String) mArrayList.get(0));
				tReqCount = Double.parseDouble((String) mArrayList.get(1));
			}

		}		
		// deltas against the previous sample; -1 on the first run
		CurrtSesTime = flag? -1:(tSesTime - prevTSesTime);
		// Storing the baseline right after taking the delta makes the next call compare against
		// this sample.
		prevTSesTime = tSesTime;
		CurrtSesCount = flag? -1:(tSesCount - prevTSesCount);
		prevTSesCount = tSesCount;
		CurrtRespTime = flag? -1:(tRespTime - prevTRespTime);
		prevTRespTime = tRespTime;
		CurrtRespCount = flag? -1:(tRespCount - prevTRespCount);
		prevTRespCount = tRespCount;
		CurrtClSessTime = flag? -1:(tClSessTime - prevTClSessTime);
		prevTClSessTime = tClSessTime;
		CurrtClSessCount = flag? -1:(tClSessCount - prevTClSessCount);
		prevTClSessCount = tClSessCount;
		CurrtReqTime = flag? -1:(tReqTime - prevTReqTime);
		prevTReqTime = tReqTime;
		CurrtReqCount = flag? -1:(tReqCount - prevTReqCount);
		prevTReqCount = tReqCount;

		CurrAnonSessReq = flag?-1: (anonSessReq - prevAnonSessReq);
	        prevAnonSessReq = anonSessReq;
			
		CurrAnonSessRem = flag?-1: (anonSessRem - prevAnonSessRem);
	    prevAnonSessRem = anonSessRem;	
				
		CurrAnonSessRet = flag?-1: (anonSessRet - prevAnonSessRet);
	    prevAnonSessRet = anonSessRet;
		
		// The counters are set to -5 only when all three deltas are negative, as on the first run.
		// Deltas of -1, -1 and -1 become -5 each, while deltas of 4, -2 and 3 are reported
		// unchanged.
		if(CurrAnonSessReq <0 && CurrAnonSessRem <0 && CurrAnonSessRet <0)
		{
			CurrAnonSessReq = -5D;
			CurrAnonSessRem = -5D;
			CurrAnonSessRet = -5D;
		}

		// A zero count delta is treated as unavailable and gives -5. For
		// example, a time delta of 300 over a count delta of 6 gives 50.
		if(CurrtSesTime < 0 || CurrtSesCount<=0)
		{
			avgOpenSesTime = -5D;
		}		
		else
		{
			// For example, a session-time delta of 300 over a count delta of 6 gives 50.
			avgOpenSesTime = (CurrtSesTime/CurrtSesCount); 
		}

		if(CurrtRespTime < 0 || CurrtRespCount <= 0)
		{
			avgRespTime = -5D;
		}		
		else
		{
			avgRespTime = (CurrtRespTime/CurrtRespCount); 
		}

		if(CurrtClSessTime < 0 || CurrtClSessCount <= 0)
		{
			avgClSessTime = -5D;
		}
		else
		{
			avgClSessTime = (CurrtClSessTime/CurrtClSessCount); 			
		}
				
		if(CurrtReqTime < 0 || CurrtReqCount <=0)
		{
			avgReqTime= -5D;
		}		
		else
		{
			avgReqTime= (CurrtReqTime/CurrtReqCount); 			
		}


		// Order fixes the measure positions: sessions requested, removed and returned, then
		// average open-session, response, close-session and request time.
		ArrayList newlist = new ArrayList();
		newlist.add(new Double (CurrAnonSessReq));
		newlist.add(new Double (CurrAnonSessRem));
		newlist.add(new Double (CurrAnonSessRet));
		newlist.add(new Double (avgOpenSesTime));
		newlist.add(new Double (avgRespTime));
		newlist.add(new Double (avgClSessTime));
		newlist.add(new Double (avgReqTime));

		addNewMeasure(newlist);
		
		// Cleared only after a full sample has been reported, so a call that returns early keeps
		// the first-run state.
		flag = false;
	
	}

	// Returns the first entry followed by the first two '+'-separated tokens of the second entry
	private ArrayList getValues(ArrayList inputList)
	{
	    final int arraySize = 3;
		ArrayList measureList = new ArrayList();
	    int listIndex = 0;
		// Rows with fewer than two entries, or a second entry with fewer than two '+' tokens, give
		// null. For example, ["12", "300+6+9"] gives ["12", "300", "6"], and tokens after the
		// second are dropped.
		if((inputList != null) && (inputList.size() >= 2))
		{
			String measureRow = "";
			StringTokenizer st = null;
			measureRow = (String)inputList.get(1);
			st = new StringTokenizer(measureRow,"+");
			if(st.countTokens() <2)
				return null;
			measureList.add((String)inputList.get(0));
			measureList.add(st.nextToken());
			measureList.add(st.nextToken());
			return measureList;
	    }		
		return null;		
	}
	
	/**
	 * Runs one sample from the command-line arguments; the empty table is not read by
	 * computeMeasures.
	 */
	public static void main(String[] args)
	{
		SiebelEventTest siebelEventTest = new SiebelEventTest(args);
		Hashtable hashtable = new Hashtable();
		siebelEventTest.computeMeasures(hashtable);
	}
}
