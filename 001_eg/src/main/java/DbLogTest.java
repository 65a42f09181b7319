/*
 * Reads the log statistics row and builds eight values that are passed together to addNewMeasure.
 * They are total and used size divided by 1024, the used percentage, the transaction and
 * write-transaction rates, the write share, the queue count, and the queue size divided by 1024.
 * getMeasurePrevValue keeps the last transaction readings in prevTrans and prevWriteTrans between
 * calls, so a fresh object reports -5 for both rates on its first run.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DbLogTest extends DbLogBaseTest{

	//query columns
	private static String totalLogMem = "USABLESIZE";
	private static String usedLogMem = "USEDSIZE";
	private static String transCount = "TRANSACTIONCOUNT";
	private static String writeTrans = "WRITETRANSACTIONCOUNT";
	private static String queueCount = "QUEUECOUNT";
	private static String queueSize = "QUEUESIZE";
	
	//prev vals
	double prevTrans = -5;
	double prevWriteTrans = -5;	

	public DbLogTest(String[] args)
	{
		super(args);
		// Eight matches the values built by parseOutput and the fallback list in computeMeasures.
		setMeasureCount(8);
	}

	public void computeMeasures(Hashtable params)
	{
		ArrayList al = executeLogQuery();
		al = parseOutput(al);

		// parseOutput returns null for null, empty or blank-row output. Eight -5 values are sent
		// instead so that addNewMeasure still gets a full list.
		if(al == null) {
			 al = new ArrayList();
			for(int k = 0; k < 8; k++) 
				al.add(new Double(-5));
		}		
System.out.println("al:"+al);

		addNewMeasure(al);
	}

	public static void main(String[] args)
	{
		DbLogTest l = new DbLogTest(args);
		Hashtable hTotalMeasures = new Hashtable();
		l.computeMeasures(hTotalMeasures);

	}

	private ArrayList parseOutput(ArrayList al)
{
	double totalLogMemVal = -5;
	double usedLogMemVal = -5;
	double usedLogMemPercent = -5;
	double transCountVal = -5;
	double writeTransVal = -5;					
	double writeRatioVal = -5;
	double queueCountVal = -5;
	double queueSizeVal = -5;

		ArrayList retAl = null;
 		if(al != null && al.size() > 0) {
				Hashtable hRes = new Hashtable();
				 retAl = new ArrayList();

			// Only the first row is read, and any further rows are ignored.
			Hashtable hZOut = (Hashtable)al.get(0);
			if(hZOut == null || hZOut.size() <= 0 )
				return null;

			double val = -5;

			totalLogMemVal = getMeasureValue(hZOut, totalLogMem);								
 			if(totalLogMemVal > 0)
              totalLogMemVal = totalLogMemVal / 1024;		
			retAl.add(new Double(totalLogMemVal));
 			
			usedLogMemVal = getMeasureValue(hZOut, usedLogMem);			
			if(usedLogMemVal > 0)
              usedLogMemVal = usedLogMemVal / 1024;										
			retAl.add(new Double(usedLogMemVal));
			
			// Both sizes were divided by 1024 already, so the factor cancels. For example, 256
			// used of 1024 gives 25. A total that is not positive gives -5.
			if(totalLogMemVal > 0) {
					usedLogMemPercent = (usedLogMemVal/totalLogMemVal)*100; 
			} 
			else usedLogMemPercent = -5;

		   retAl.add(new Double(usedLogMemPercent));
 			
					
			// The increase since the last run is divided by timeSinceLastTest. For example, 600
			// over 60 gives 10. Only positive values are divided, so 0 and -5 pass through
			// unchanged.
			transCountVal = getMeasurePrevValue(hZOut, transCount);					
			if(transCountVal > 0)
                transCountVal = transCountVal / timeSinceLastTest;										
 			retAl.add(new Double(transCountVal));
 					

			writeTransVal = getMeasurePrevValue(hZOut, writeTrans);		 
			if(writeTransVal > 0)
                writeTransVal = writeTransVal / timeSinceLastTest;		 										
 			retAl.add(new Double(writeTransVal));


			// Write share of all transactions. Example: 30 writes of 120 gives 25. It is -5 unless
			// the transaction rate is positive and the write rate valid.
			if(transCountVal > 0 && writeTransVal >= 0) {  
					writeRatioVal = (writeTransVal / transCountVal)*100; 
			}
			else writeRatioVal = -5.0;
										
 			retAl.add(new Double(writeRatioVal));
					
			queueCountVal = getMeasureValue(hZOut, queueCount);	
			 retAl.add(new Double(queueCountVal));	

			queueSizeVal = getMeasureValue(hZOut, queueSize);	
			if(queueSizeVal > 0)
               queueSizeVal = queueSizeVal / 1024;
				retAl.add(new Double(queueSizeVal));	
		}
		else {
			return null;
		}
	return retAl;
}

	/**
	 * Returns a counter's increase since the last reading and updates prevTrans or prevWriteTrans.
	 * Example: prevTrans 1000 and a reading of 1600 return 600 and store 1600. With no baseline it
	 * returns -5 and stores the reading. A drop returns -5 and stores -5, so the next run only
	 * seeds. A negative reading also stores -5, and a missing column changes nothing.
	 */
	private double getMeasurePrevValue(Hashtable hOutput,String keyword)
	{
		String measureString = null;
		double val = -5;
		double res = -5;
		Double prevVal = null;

		if(hOutput.containsKey(keyword)) {
			measureString = (String)hOutput.get((Object)keyword);
			val = getValue(measureString);
			double prevValD = -5;

			if(val >=0) {
				if(keyword.equalsIgnoreCase(transCount))
					prevVal = new Double(prevTrans);
				else if(keyword.equalsIgnoreCase(writeTrans))
						prevVal = new Double(prevWriteTrans);

				boolean ppWasInit = false;
				if(prevVal != null) {  
					prevValD = prevVal.doubleValue();
					if(prevValD >= 0)
						prevValD = val - prevValD;	
					if(prevValD >= 0)
						res = prevValD;
				}

				ppWasInit = (prevVal == null) || (prevVal.doubleValue() < 0);
				if(ppWasInit) prevValD = val;
				else if (res >= 0) prevValD = val;
				else prevValD = -5;
			}

				if(keyword.equalsIgnoreCase(transCount)) 
					prevTrans = prevValD; 
				else if(keyword.equalsIgnoreCase(writeTrans)) 
					prevWriteTrans = prevValD;	
		}
		return res;
	}

}
