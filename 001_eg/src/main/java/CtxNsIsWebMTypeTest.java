/*
 * Turns the table held for reportingName in mediaTypeHash into a count and a KB size per key. It
 * keeps description, m_type and s_type in ddHash for CtxNsIsWebMTypeTest_DD. computeMeasures calls
 * collectMetrics and then handles each row of at least five elements. It puts the ddHash entry and
 * calls addNewMeasure under the same key, and freeTest resets ddHash to an empty table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsWebMTypeTest extends CtxNsIsWebTestBase
{

	/**
	 * Maps each key to [description, m_type, s_type]. It persists until freeTest, and a repeated
	 * key overwrites its entry.
	 */
	public Hashtable ddHash=new Hashtable();
	public CtxNsIsWebMTypeTest(String[] params)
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


                        Hashtable responseHash = null;
			if(mediaTypeHash != null && mediaTypeHash.containsKey(reportingName))
                        {
                        	responseHash = (Hashtable) mediaTypeHash.get(reportingName);
                        }

			 if(responseHash==null || responseHash.size()==0)
			 return;

			  Enumeration enumKey=responseHash.keys();
			  while(enumKey.hasMoreElements())
			  {
			   String key =  (String) enumKey.nextElement();
			   ArrayList row = (ArrayList) responseHash.get(key);

			  // Expected row layout is description, count as an Integer, bytes as a Double,
			  // m_type, s_type; shorter rows are skipped.
			  if(row == null || row.size() < 5 )
			   continue;

			   String description = (String)row.get(0);
			   Integer count = (Integer)row.get(1);
			   Double bytes = (Double)row.get(2);
			   String m_type = (String)row.get(3);
			   String s_type = (String)row.get(4);

			   ArrayList newObject = new ArrayList();
			   newObject.add(description);
			   newObject.add(m_type);
			   newObject.add(s_type);
			   ddHash.put(key,newObject);

			  // A null count or byte value is reported as -5; the Integer count becomes a double
			  // here.
			  double countValue=-5;
			   if(count!= null)
			   	countValue=count.doubleValue();

			  double bytesValue=-5;
			   if(bytes!= null)
			   	bytesValue=bytes.doubleValue();

			   // Example: 5120 bytes / 1024 = 5.0, then passed to getParseDoubleValue with 2; zero
			   // and -5 are kept.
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
			// Any error, such as a failed cast on one row, ends the loop for all remaining keys in
			// this run.
			System.out.println("[CtxNsIsWebMTypeTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR" , "CtxNsIsWebMTypeTest" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
             }
	}
}
