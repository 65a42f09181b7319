/*
 * Turns one wait event's per-session rows from OraSessionWaitTest.DDhash into detailed-diagnosis
 * lines and uploads them. The event key is the second part of a reportingName that splits on "+"
 * into exactly two parts. Each line joins sid, username, waits delta, timeouts delta, seconds
 * waited and max wait seconds with fieldSep. The upload runs even when no lines were added or
 * formatting threw.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraSessionWaitTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private OraSessionWaitTest obj = null;

	public OraSessionWaitTest_DD(String str)
	{
		super(str);
	}
	
	public void Total_waits_dd(String methodName,
			String measureName, 
			String targetHost,
			String reportingName,
			String portNo,
			String siteName, 
			String info,
			String msmtHost, 
			String msmtTime, 
			String state, 
			EgTest test)
	{
		try
		{
			obj = (OraSessionWaitTest) test; 
			Hashtable rangeDDHashtab = obj.DDhash;
			// For any other part count mPart stays null, so Hashtable.get throws a
			// NullPointerException; the empty catch swallows it and no lines are added.
			StringTokenizer stk = new StringTokenizer(reportingName,"+");
			String mPart = null;
			if(stk.countTokens() == 2)
			{
				stk.nextToken();
				mPart = stk.nextToken();
			}			
			
			Hashtable eventHashtable = null;
			if((rangeDDHashtab!=null)&&(rangeDDHashtab.size()>0)) 
				eventHashtable = (Hashtable)rangeDDHashtab.get(mPart);
			
			if((eventHashtable!=null)&&(eventHashtable.size()>0))
			{	
				
				Enumeration keys = eventHashtable.keys();				
				while(keys.hasMoreElements())
				{
				    int	sidNumber = ((Integer)keys.nextElement()).intValue();
				    ArrayList dataList = (ArrayList)eventHashtable.get(new Integer(sidNumber));
				    if(dataList != null){
					    // The sid is read from the list itself, at index 0, rather than from the
					    // table key.
					    int sidNumbe = ((Integer)dataList.get(0)).intValue();
					    String Username = (String)dataList.get(1);
					    double totalWaits = ((Double)dataList.get(2)).doubleValue();
					    double totalTimeOut = ((Double)dataList.get(3)).doubleValue();
					    double timeWatied = ((Double)dataList.get(4)).doubleValue();
					    double maxTimeWatied = ((Double)dataList.get(5)).doubleValue();
					    addLine(sidNumbe+fieldSep+Username+fieldSep+ totalWaits+fieldSep+totalTimeOut+fieldSep+timeWatied+fieldSep+maxTimeWatied);
					    
				    }
				}
			}			
		}
		catch (Exception e)
		{	
		}	
		// Results are uploaded in their own try, so a failure to format still leaves this upload
		// attempt.
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			
			if(uploadStatus)
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}
}
