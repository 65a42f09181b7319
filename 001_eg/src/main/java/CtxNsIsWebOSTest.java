/*
 * Turns the table held for reportingName in operatingSystemsHash into three measures per key:
 * count, size in KB and time. It keeps description, m_type and s_type in ddHash for
 * CtxNsIsWebOSTest_DD. computeMeasures calls collectMetrics and then handles each row of at least
 * six elements. It puts the ddHash entry and calls addNewMeasure with the same key, and freeTest
 * replaces ddHash with an empty table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsWebOSTest extends CtxNsIsWebTestBase
{

	/**
	 * Maps each key to [description, m_type, s_type]. Entries stay across runs until freeTest, and
	 * a repeated key overwrites its entry.
	 */
	public Hashtable ddHash=new Hashtable();
	public CtxNsIsWebOSTest(String[] params)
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


                        Hashtable opSysHash = null;
			if(operatingSystemsHash != null && operatingSystemsHash.containsKey(reportingName))
                        {
                        	opSysHash = (Hashtable) operatingSystemsHash.get(reportingName);
                        }

			 if(opSysHash==null || opSysHash.size()==0)
			 return;

			  Enumeration enumKey=opSysHash.keys();
			  while(enumKey.hasMoreElements())
			  {
			   String key =  (String) enumKey.nextElement();
			   ArrayList row = (ArrayList) opSysHash.get(key);

			  // Layout is description, count, bytes, time, m_type, s_type at positions 0 to 5;
			  // shorter rows are skipped.
			  if(row == null || row.size() < 6 )
			   continue;

			   String description = (String)row.get(0);
			   Double count = (Double)row.get(1);
			   Double bytes = (Double)row.get(2);
			   Double time = (Double)row.get(3);
			   String m_type = (String)row.get(4);
			   String s_type = (String)row.get(5);

			   ArrayList newObject = new ArrayList();
			   newObject.add(description);
			   newObject.add(m_type);
			   newObject.add(s_type);
			   ddHash.put(key,newObject);

			  // A null count, byte or time value is reported as -5; a time that is present is
			  // passed on as read.
			  double countValue=-5;
			   if(count!= null)
			   	countValue=count.doubleValue();

			  double bytesValue=-5;
			   if(bytes!= null)
			   	bytesValue=bytes.doubleValue();

			   double timeValue=-5;
			   if(time!= null)
			   	timeValue=time.doubleValue();

			   // Example: 2048 bytes / 1024 = 2.0, then rounded via getParseDoubleValue with 2;
			   // zero and negative sizes stay as they are.
			   if(bytesValue>0){
                             bytesValue=bytesValue/1024;
                             bytesValue=getParseDoubleValue(bytesValue,2);
                           }

			  // Measures go in the order count, KB, time.
			  ArrayList measures = new ArrayList();
			  measures.add(new Double(countValue));
			  measures.add(new Double(bytesValue));
			  measures.add(new Double(timeValue));

			  addNewMeasure(key,measures);
			  }
		}
         	catch(Exception e){
			// An error on any row stops the loop, so later keys get no measures in this run.
			System.out.println("[CtxNsIsWebOSTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR" , "CtxNsIsWebOSTest" , EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
             }
	}
}
