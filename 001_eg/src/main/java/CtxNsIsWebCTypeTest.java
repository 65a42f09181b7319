/*
 * Builds one measure row of hits and kilobytes sent for each content-type entry in contentTypeHash
 * for this reportingName, after collectMetrics runs. Each entry's content type, trunk and category
 * are saved in ddHash under the same key for the detail-diagnosis class. freeTest replaces the
 * table so old keys do not carry over.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsWebCTypeTest extends CtxNsIsWebTestBase 
{
	public Hashtable ddHash = new Hashtable();
	public CtxNsIsWebCTypeTest(String args[]) 
	{
		super(args);
		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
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
			ArrayList ctInfo = null;
			Hashtable contentTypeCountsHash = null;
			if(contentTypeHash!=null && contentTypeHash.containsKey(reportingName)) 
				contentTypeCountsHash = (Hashtable)contentTypeHash.get(reportingName);
			if(contentTypeCountsHash==null || contentTypeCountsHash.size()==0)
				return;
			Enumeration ctEnum = contentTypeCountsHash.keys();
			while(ctEnum.hasMoreElements()) 
			{
				String uniqKey = (String)ctEnum.nextElement();
				ctInfo = (ArrayList)contentTypeCountsHash.get(uniqKey);
				// Each entry needs five items: a String, an Integer hit count, a Double byte count
				// and two Strings. A wrong type throws and ends the loop.
				if(ctInfo==null || ctInfo.size()<5)
					continue;
				String contentType = (String)ctInfo.get(0);
				Integer hitIntVal = (Integer)ctInfo.get(1);
				Double respBytesVal = (Double)ctInfo.get(2);
				String selectedTrunk = (String)ctInfo.get(3);
				String category = (String)ctInfo.get(4);

				ArrayList  ddList = new ArrayList();
				ddList.add(contentType);
				ddList.add(selectedTrunk);
				ddList.add(category);
				ddHash.put(uniqKey, ddList);
	
				double hitCount = -5;
				double bytesSent = -5;

				if(hitIntVal!=null)
					hitCount = hitIntVal.intValue();
				if(respBytesVal!=null)
					bytesSent = respBytesVal.doubleValue();
				// Only a positive byte count is scaled, so 5120 becomes 5.0 while -5 and 0 pass
				// through.
				if(bytesSent>0) 
					bytesSent = getParseDoubleValue((bytesSent/1024), 2);

				ArrayList dataRow = new ArrayList();
				dataRow.add(new Double(hitCount));
				dataRow.add(new Double(bytesSent));
				addNewMeasure(uniqKey, dataRow);
			}

		}catch(Exception e)
		{
			System.out.println("[CtxNsIsWebCTypeTest] Exception occured while calling the computeMeasures method " +e);
			logToErrorFile("ERROR", "CtxNsIsWebCTypeTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
}
