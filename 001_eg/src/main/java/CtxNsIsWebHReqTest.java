/*
 * Turns the table held for reportingName in httpRequestsHash into a count and a KB size per key.
 * It keeps each key's description, method and server for CtxNsIsWebHReqTest_DD. computeMeasures
 * calls collectMetrics, then fills ddHash and calls addNewMeasure with the same key for every
 * usable row. This keeps the detail rows and the measures aligned, and freeTest resets ddHash to
 * an empty table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsWebHReqTest extends CtxNsIsWebTestBase
{

	/**
	 * Maps each key to [description, method, server], the order CtxNsIsWebHReqTest_DD reads them
	 * in. Entries persist until freeTest, and a repeated key overwrites its entry.
	 */
	public Hashtable ddHash=new Hashtable();
	public CtxNsIsWebHReqTest(String[] params)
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


                        Hashtable httpHash = null;
			if(httpRequestsHash != null && httpRequestsHash.containsKey(reportingName))
                        {
                        	httpHash = (Hashtable) httpRequestsHash.get(reportingName);
                        }

			 if(httpHash==null || httpHash.size()==0)
			 return;

			  Enumeration enumKey=httpHash.keys();
			  while(enumKey.hasMoreElements())
			  {
			   String key =  (String) enumKey.nextElement();

			   ArrayList row = (ArrayList) httpHash.get(key);

			  // Expected row layout is description, count, bytes, method, server; rows with fewer
			  // than five elements are skipped.
			  if(row == null || row.size() < 5 )
			   continue;

			   String description = (String)row.get(0);
			   Double count = (Double)row.get(1);
			   Double bytes = (Double)row.get(2);
			   String method = (String)row.get(3);
			   String server = (String)row.get(4);

			   ArrayList newObject = new ArrayList();
			   newObject.add(description);
			   newObject.add(method);
			   newObject.add(server);
			   ddHash.put(key,newObject);

			  // A null count or byte value is reported as -5.
			  double countValue=-5;
			   if(count!= null)
			   	countValue=count.doubleValue();

			  double bytesValue=-5;
			   if(bytes!= null)
			   	bytesValue=bytes.doubleValue();

			   // Example: 1536 bytes / 1024 = 1.5, then passed through getParseDoubleValue with 2.
			   // Values of zero or below, including -5, are kept as they are.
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

       		catch(Exception e){
			// An error on any row stops the loop for the remaining keys; measures already added
			// for earlier keys were handed to addNewMeasure.
			System.out.println("[CtxNsIsWebHReqTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR" , "CtxNsIsWebHReqTest" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
     		}
	}
}
