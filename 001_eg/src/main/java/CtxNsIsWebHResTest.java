/*
 * Turns the table held for reportingName in httpResponsesHash into three measures per key: count,
 * size in KB and time. It stores method, header and server in ddHash for CtxNsIsWebHResTest_DD.
 * computeMeasures calls collectMetrics and then handles each row of seven or more elements. It
 * puts the ddHash entry and calls addNewMeasure under the same key, and freeTest swaps in an empty
 * ddHash.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsWebHResTest extends CtxNsIsWebTestBase
{

	/**
	 * Maps each key to [method, header, server]. Entries stay until freeTest, and a repeated key
	 * overwrites its entry.
	 */
	public Hashtable ddHash=new Hashtable();
	public CtxNsIsWebHResTest(String[] params)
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
			if(httpResponsesHash != null && httpResponsesHash.containsKey(reportingName))
                        {
                        	httpHash = (Hashtable) httpResponsesHash.get(reportingName);
                        }

			 if(httpHash==null || httpHash.size()==0)
			 return;

			  Enumeration enumKey=httpHash.keys();
			  while(enumKey.hasMoreElements())
			  {
			   String key =  (String) enumKey.nextElement();

			   ArrayList row = (ArrayList) httpHash.get(key);

			  // Needs description, count, bytes, time, method, header, server at positions 0 to 6;
			  // shorter rows are skipped.
			  if(row == null || row.size() < 7 )
			   continue;

			   String description = (String)row.get(0);
			   Double count = (Double)row.get(1);
			   Double bytes = (Double)row.get(2);
			   Double time = (Double)row.get(3);
			   String method = (String)row.get(4);
			   String header = (String)row.get(5);
			   String server = (String)row.get(6);

			   // The detail row keeps method, header and server only, in the order
			   // CtxNsIsWebHResTest_DD prints them.
			   ArrayList newObject = new ArrayList();
			   newObject.add(method);
			   newObject.add(header);
			   newObject.add(server);
			   ddHash.put(key,newObject);

			  // A null count, byte or time value is reported as -5.
			  double countValue=-5;
			   if(count!= null)
			   	countValue=count.doubleValue();

			  double bytesValue=-5;
			   if(bytes!= null)
			   	bytesValue=bytes.doubleValue();

			  double timeValue=-5;
			   if(time!= null)
			   	timeValue=time.doubleValue();

			   // Example: 3072 bytes / 1024 = 3.0, then getParseDoubleValue with 2; non-positive
			   // sizes are left untouched.
			   if(bytesValue>0)
                           {
                             bytesValue=bytesValue/1024;
                             bytesValue=getParseDoubleValue(bytesValue,2);
                           }
			   // Any negative time, such as -1, is reported as -5, the same value used when time
			   // is null.
			   if(timeValue<0)
                           {
                             timeValue=-5;

                           }

			  ArrayList measures = new ArrayList();
			  measures.add(new Double(countValue));
			  measures.add(new Double(bytesValue));
			  measures.add(new Double(timeValue));

			  addNewMeasure(key,measures);
			  }

		}

       		catch(Exception e)
     		{
			// An error on one row ends the loop, so keys after it get no measures this run.
			System.out.println("[CtxNsIsWebHResTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR" , "CtxNsIsWebHResTest" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
     		}
	
	}
}
