/*
 * Builds detailed-diagnosis output for location-based RUM measures and hands it to the upload path
 * inherited from EgTest_DD. Six of the methods only ask the RUMLocationTest whether details exist
 * for a category key made of a prefix plus the location taken from info. If they do, the method
 * queues one "DUMMY" line and uploads. Percentage_Slow_dd instead pulls the real rows for the
 * location from getDDData, turns each row into a separator-joined line with its timestamp column
 * reformatted, queues every line and then uploads once. Every method needs its test argument to be
 * a RUMLocationTest, and lines must be queued with addLine before uploadResults is called.
 */
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RUMLocationTest_DD extends EgTest_DD 
{
	/**
	 * The logger is looked up by the name RUMLOGGER rather than by class, so its output follows
	 * whatever configuration that shared name has.
	 */
	private static Logger logger = LoggerFactory.getLogger("RUMLOGGER");
	
	/**
	 * Holds the result of the most recent uploadResults call from any method here and is
	 * overwritten on each upload. It stays false until the first upload and is not read in this
	 * class.
	 */
	boolean uploadStatus = false;
	
	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";
	
	
	/**
	 * Parses stored timestamps in the year-month-day, 24-hour pattern above. Because
	 * SimpleDateFormat keeps mutable state, this shared static instance is cloned before each use
	 * instead of being used directly.
	 */
	private static final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern,Locale.US);
	
	/**
	 * Output pattern that reorders the date to day/month/year and keeps the time as is. Like
	 * mySDF, it is cloned per use.
	 */
	private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);
	

	/**
	 * Constructor
	 * @param name
	 */
	public RUMLocationTest_DD(String name)
	{
		// Passes the name straight to EgTest_DD; this class adds no setup of its own.
		super(name);
	}//Constructor Ends Here

	
	/**
	 * Handles the "All:" category. When info contains a plus, substring(1) drops only the first
	 * character, so the code expects the plus at the start: "+London" gives the key "All:London".
	 * With null, empty or plus-free info the key is just "All:".
	 */
	public void Page_Requests_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo, String siteName, String info,String msmtHost,String msmtTime,String state, EgTest test) 
    {
		logger.trace("["+reportingName+"][ RUMLocationTest_DD ]"+" methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+
				"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+
				"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		// The cast sits outside the try, so a test that is not a RUMLocationTest throws
		// ClassCastException to the caller instead of being logged below.
		RUMLocationTest rumTest = (RUMLocationTest)test;
		String locationName = "";
		if(info != null && info.length() > 0 && info.indexOf("+") >-1)
		{
			locationName = info.substring(1);			
		}	
		try 
		{	
			
				// isDDAvailable runs twice, once here and once in the check below. The log
				// argument is built before the logger is called, so this call happens even when
				// debug logging is off.
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("All:" +locationName));
				if(rumTest.isDDAvailable("All:" +locationName))
				{
					logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD is available for measure="+measureName+", sending dummy");
					// Only a placeholder line is queued so that uploadResults has content to send;
					// no real rows are built for this category here.
					addLine("DUMMY");
					uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
					logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD line sent successfully for measure="+measureName);
				}
	    } 
		catch (Exception e) 
		{
			// Any failure in the availability check or the upload is logged and swallowed, and
			// uploadStatus keeps its previous value.
			logger.error("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Page request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Page request DD : ",e);
		
		}
        
    }//Page_Requests_dd() method ends here.
	
	/**
	 * Same flow as Page_Requests_dd, but availability is checked under the "Slow:" prefix.
	 */
	public void Slow_Requests_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo, String siteName, String info,String msmtHost,String msmtTime,String state, EgTest test) 
    {
		logger.trace("["+reportingName+"][ RUMLocationTest_DD ]"+" methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+
				"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+
				"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMLocationTest rumTest = (RUMLocationTest)test;
		String locationName = "";
		if(info != null && info.length() > 0 && info.indexOf("+") >-1)
		{
			locationName = info.substring(1);			
		}	
		try 
		{	
			logger.debug("["+reportingName+"][ RUMLocationTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("Slow:" +locationName));
			if(rumTest.isDDAvailable("Slow:" +locationName))
			{
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD line sent successfully for measure="+measureName);
			}
	    } 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Slow request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Slow request DD : ",e);		
		}
        
    }//Slow_Requests_dd() method ends here.

	/**
	 * Same flow as Page_Requests_dd, but availability is checked under the "Error:" prefix.
	 */
	public void Error_Requests_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo, String siteName, String info,String msmtHost,String msmtTime,String state, EgTest test) 
    {
		logger.trace("["+reportingName+"][ RUMLocationTest_DD ]"+" methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+
				"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+
				"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMLocationTest rumTest = (RUMLocationTest)test;
		String locationName = "";
		if(info != null && info.length() > 0 && info.indexOf("+") >-1)
		{
			locationName = info.substring(1);			
		}	
		try 
		{	
			logger.debug("["+reportingName+"][ RUMLocationTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("Error:" +locationName));
			if(rumTest.isDDAvailable("Error:" +locationName))
			{
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD line sent successfully for measure="+measureName);
			}
	    } 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Error request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Error request DD : ",e);		
		}
        
    }//Error_Requests_dd() method ends here.
	
	/**
	 * Same flow as Page_Requests_dd, but availability is checked under the "Satisfied:" prefix.
	 */
	public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo, String siteName, String info,String msmtHost,String msmtTime,String state, EgTest test) 
    {
		logger.trace("["+reportingName+"][ RUMLocationTest_DD ]"+" methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+
				"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+
				"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMLocationTest rumTest = (RUMLocationTest)test;
		String locationName = "";
		if(info != null && info.length() > 0 && info.indexOf("+") >-1)
		{
			locationName = info.substring(1);			
		}	
		try 
		{	
			logger.debug("["+reportingName+"][ RUMLocationTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("Satisfied:" +locationName));
			if(rumTest.isDDAvailable("Satisfied:" +locationName))
			{
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD line sent successfully for measure="+measureName);
			}
	    } 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Satisfied request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Satisfied request DD : ",e);		
		}
        
    }//Satisfied_Requests_dd() method ends here.
	
	/**
	 * Same flow as Page_Requests_dd, but the key uses the "Tolerating:" prefix rather than one
	 * matching the method name.
	 */
	public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo, String siteName, String info,String msmtHost,String msmtTime,String state, EgTest test) 
    {
		logger.trace("["+reportingName+"][ RUMLocationTest_DD ]"+" methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+
				"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+
				"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMLocationTest rumTest = (RUMLocationTest)test;
		String locationName = "";
		if(info != null && info.length() > 0 && info.indexOf("+") >-1)
		{
			locationName = info.substring(1);			
		}	
		try 
		{	
			logger.debug("["+reportingName+"][ RUMLocationTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("Tolerating:" +locationName));
			if(rumTest.isDDAvailable("Tolerating:" +locationName))
			{
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD line sent successfully for measure="+measureName);
			}
	    } 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Tolerated request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Tolerated request DD : ",e);		
		}
        
    }//Tolerated_Requests_dd() method ends here.
	
	/**
	 * Same flow as Page_Requests_dd, but availability is checked under the "Frustrated:" prefix.
	 */
	public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo, String siteName, String info,String msmtHost,String msmtTime,String state, EgTest test) 
    {
		logger.trace("["+reportingName+"][ RUMLocationTest_DD ]"+" methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+
				"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+
				"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMLocationTest rumTest = (RUMLocationTest)test;
		String locationName = "";
		if(info != null && info.length() > 0 && info.indexOf("+") >-1)
		{
			locationName = info.substring(1);			
		}	
		try 
		{	
			logger.debug("["+reportingName+"][ RUMLocationTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("Frustrated:" +locationName));
			if(rumTest.isDDAvailable("Frustrated:" +locationName))
			{
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMLocationTest_DD ] DD line sent successfully for measure="+measureName);
			}
	    } 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Frustrated request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Frustrated request DD : ",e);		
		}
        
    }//Frustrated_Requests_dd() method ends here.

	
	
	/**
	 * Unlike the other methods, this one sends real rows rather than a placeholder, and it returns
	 * without uploading anything when no rows exist for the location.
	 */
	public void Percentage_Slow_dd(String methodName, String measureName, String targetHost,String reportingName, String portNo, String siteName, String info,String msmtHost,String msmtTime,String state, EgTest test) 
    {
		logger.trace("["+reportingName+"][ RUMLocationTest_DD ]"+" methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+
				"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+
				"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		

		RUMLocationTest rumTest = (RUMLocationTest)test;
		String locationName = "";
		// The location here is everything after the first plus, wherever the plus sits: both
		// "+Paris" and "x+Paris" give "Paris". An empty info has no plus and leaves the location
		// empty.
		if(info != null && info.indexOf("+") >-1)
		{
			locationName = info.substring(info.indexOf("+") + 1);			
		}
		// The bare location is passed with no category prefix. Each element is expected to be an
		// ArrayList of String columns for one row.
		ArrayList page_dd_List = rumTest.getDDData(locationName);
		if(page_dd_List == null || page_dd_List.size() == 0)
		{
			return;
		}
		StringBuffer ddLine= null;
		for (int i =0;i<page_dd_List.size(); i++)
		{
			// A fresh buffer per row keeps one row's columns from leaking into the next line.
			ddLine = new StringBuffer();
			ArrayList ddList = (ArrayList)page_dd_List.get(i);
			String date="";
			// Defaults to "-" so that a missing or unparseable timestamp still takes its column,
			// and the other columns stay in position. It is reset for every row.
			String finalDate = "-";
			for(int j =0;j<ddList.size();j++)
			{
				// column 9 holds a timestamp that is reformatted for display
				if(j==9)
				{
					try 
					{
						// A non-String value here throws ClassCastException, and a value not
						// matching the input pattern makes parse fail. Both are caught, so the
						// column shows "-".
						date = (String)ddList.get(j);					
						Date dateObject = ((SimpleDateFormat) mySDF.clone()).parse(date);
						finalDate = ((SimpleDateFormat) finalFormat.clone()).format(dateObject);
					} 
					catch (Exception e) 
					{
						logger.error("["+reportingName+"][ RUMLocationTest_DD ] Exception while Parsing Date in Percentage slow DD : "+date);
					}
					// Every column, including the last, is followed by fieldSep, so each line ends
					// with a separator.
					ddLine.append(finalDate).append(fieldSep);
				}
				else
				{
					// Unlike column 9, a cast failure in any other column is not caught here and
					// ends the method before anything is uploaded.
					ddLine.append((String)ddList.get(j)).append(fieldSep);
				}
			}
			// The buffer is never null at this point; it is empty only for a row with no columns,
			// and such rows are skipped.
			if(ddLine!=null && ddLine.length()>0)
			{
				addLine(ddLine.toString());
			}
			
		}
		
		try 
		{			
				// A single upload sends all the lines queued by the loop above. A failure is
				// logged rather than rethrown.
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		
	    } 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Percentage slow DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMLocationTest_DD ] Error occured in Percentage slow DD : ",e);
		
		}
        
    }//Percentage_Slow_dd() method ends here.
	
	

}//Class ends here.
