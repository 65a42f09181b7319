/*
 * Turns the device rows held for reportingName in devicesHash into two measures per key: a count
 * and a size in KB. computeMeasures calls collectMetrics and then walks that table. For each
 * usable row it stores [description, key] in ddHash and passes [count, KB] to addNewMeasure under
 * the same key, which is the key CtxNsIsWebDevTest_DD looks up later. freeTest replaces ddHash
 * with an empty table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsWebDevTest extends CtxNsIsWebTestBase
{

	/**
	 * Maps each key to [description, key]. Entries stay across computeMeasures calls until
	 * freeTest runs, and a repeated key overwrites its entry.
	 */
	public Hashtable ddHash=new Hashtable();
	public CtxNsIsWebDevTest(String[] params)
	{
		super(params);
		setMeasureCount(measureCount);
                isNewDynamicInfoTest = true ;
	}


	public void freeTest()
	{
        	ddHash = new Hashtable();
	}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			collectMetrics();

                        Hashtable requestHash = null;
			if(devicesHash != null && devicesHash.containsKey(reportingName))
                        {
                        	requestHash = (Hashtable) devicesHash.get(reportingName);
                        }

			 if(requestHash==null || requestHash.size()==0)
			 return;

			  Enumeration enumKey=requestHash.keys();
			  while(enumKey.hasMoreElements())
			  {
			   String key =  (String) enumKey.nextElement();
			   ArrayList row = (ArrayList) requestHash.get(key);

			  // Rows with fewer than four elements are skipped; description, count and bytes come
			  // from elements 1 to 3.
			  if(row == null || row.size() < 4 )
			   continue;

			   String description = (String)row.get(1) ;
			   Double count = (Double)row.get(2);
			   Double bytes = (Double)row.get(3);

			   ArrayList newObject = new ArrayList();
			   newObject.add(description);
                           newObject.add(key);
			   ddHash.put(key,newObject);

			  // A null count or byte value is reported as -5.
			  double countValue=-5;
			   if(count!= null)
			   	countValue=count.doubleValue();

			  double bytesValue=-5;
			   if(bytes!= null)
			   	bytesValue=bytes.doubleValue();

			   // Only positive sizes are converted: 2560 bytes / 1024 = 2.5, which then goes
			   // through getParseDoubleValue with 2. Zero and -5 pass through unchanged.
			   if(bytesValue>0)
                           {
                             bytesValue=bytesValue/1024;
                             bytesValue=getParseDoubleValue(bytesValue,2);
                           }

			  ArrayList measures = new ArrayList();
			  measures.add(new Double(countValue));
			  measures.add(new Double(bytesValue));

			  addNewMeasure(key,measures);
			  }

		}

       		catch(Exception e)
     		 {
			// A failed cast or any other error ends the loop, so later keys get no measures in
			// this run, while keys already handled have reached addNewMeasure.
			System.out.println("[CtxNsIsWebDevTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR" , "CtxNsIsWebDevTest" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
     		 }
	}
}
