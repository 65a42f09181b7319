/*
 * Builds detailed-diagnosis lines for a page-type measurement and uploads them through the
 * inherited addLine and uploadResults calls. Every public method takes the same eleven arguments,
 * logs them at trace level, casts the test to RUMPageTypeTest and derives a keyword from info. Six
 * methods ask isDDAvailable with a category key and, when it is true, queue one "DUMMY" line and
 * upload. The two percentage methods fetch rows from the test, turn each row into a
 * fieldSep-joined line and then upload once. Lines must be queued with addLine before
 * uploadResults is called, and each upload result is written to the shared uploadStatus field.
 */
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RUMPageTypeTest_DD extends EgTest_DD {
	/**
	 * Static, so every instance writes to the same logger named "RUMLOGGER"; each message is
	 * prefixed with the reporting name and class name in brackets.
	 */
	private static Logger logger=LoggerFactory.getLogger("RUMLOGGER");
	/**
	 * Holds the value returned by the latest uploadResults call of any method. No method resets
	 * it, so a method that returns early leaves the previous value in place.
	 */
	boolean uploadStatus=false;
	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Parses the date column of the percentage-slow rows. Locale.US keeps the parsed digits and
	 * separators independent of the platform locale.
	 */
	private static final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, Locale.US);
	/**
	 * Output pattern for that date column: the same fields as mySDF, reordered day first with
	 * slashes.
	 */
	private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

		/**
		 * create an RUMPageTypeTest_DD
		 */ 
public RUMPageTypeTest_DD(String name) {
			// Hands the name straight to the EgTest_DD constructor; no other state is set here.
			super(name);
		}
		
		
	/**
	 * Handles the "All:" category: uploads a single "DUMMY" line only when the test reports data
	 * for that key, otherwise uploads nothing. targetHost is logged but never passed to
	 * uploadResults. Exceptions from the availability check and the upload are caught and logged,
	 * so the caller never sees them.
	 */
	public void Page_Requests_dd (String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"]"
				+" "+"methodName="+methodName
				+" \t "+"measureName="+measureName
				+" \t "+"targetHost="+targetHost
				+" \t "+"reportingName="+reportingName
				+" \t "+"portNo="+portNo
				+" \t "+"siteName="+siteName
				+" \t "+"info="+info
				+" \t "+"msmtHost="+msmtHost
				+" \t "+"msmtTime="+msmtTime
				+" \t "+"state="+state
				+" \t "
				);
		// The cast runs outside the try block, so a test of another type throws ClassCastException
		// to the caller.
		RUMPageTypeTest rumTest=(RUMPageTypeTest)test;
		String fileKeyword="";
		// The keyword is taken from index 1, so the "+" is expected as the first character:
		// "+home" gives "home". Null, empty or "+"-free info leaves the keyword empty, and the key
		// becomes just "All:".
		if(info !=null && info.length()>0 && info.indexOf("+")>-1)
			fileKeyword=info.substring(1);
		try
		{
			// isDDAvailable is called once here for the log and again on the next line for the
			// decision, so it runs twice with the same key.
			logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] isDDAvailable= "+rumTest.isDDAvailable("All:"+fileKeyword));
			if(rumTest.isDDAvailable("All:"+fileKeyword))
			{
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD is available for measure="+measureName+", sending dummy");
				// The placeholder line is queued before the upload so that uploadResults has at
				// least one line to send for this measure.
				addLine("DUMMY");
				// Every argument except targetHost and test is forwarded to uploadResults.
				uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception e)
		{
			// The error level records only the message; the trace line below records the full
			// stack trace.
			logger.error("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Page request DD : "+e.getMessage());
			logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Page request DD : ",e);
		}
		
	}
	
	/**
	 * Same flow as Page_Requests_dd, but it checks the "Slow:" key.
	 */
	public void Slow_Requests_dd (String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"]"
				+" "+"methodName="+methodName
				+" \t "+"measureName="+measureName
				+" \t "+"targetHost="+targetHost
				+" \t "+"reportingName="+reportingName
				+" \t "+"portNo="+portNo
				+" \t "+"siteName="+siteName
				+" \t "+"info="+info
				+" \t "+"msmtHost="+msmtHost
				+" \t "+"msmtTime="+msmtTime
				+" \t "+"state="+state
				+" \t "
				);

		RUMPageTypeTest rumTest=(RUMPageTypeTest)test;
		String fileKeyword="";
		if(info !=null && info.length()>0 && info.indexOf("+")>-1)
			fileKeyword=info.substring(1);
		try
		{
			logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] isDDAvailable= "+rumTest.isDDAvailable("Slow:"+fileKeyword));
			if(rumTest.isDDAvailable("Slow:"+fileKeyword))
			{
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception e)
		{
			logger.error("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Slow request DD : "+e.getMessage());
			logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Slow request DD : ",e);
		}
	}
	
	/**
	 * Same flow as Page_Requests_dd, but it checks the "Error:" key.
	 */
	public void Error_Requests_dd (String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"]"
				+" "+"methodName="+methodName
				+" \t "+"measureName="+measureName
				+" \t "+"targetHost="+targetHost
				+" \t "+"reportingName="+reportingName
				+" \t "+"portNo="+portNo
				+" \t "+"siteName="+siteName
				+" \t "+"info="+info
				+" \t "+"msmtHost="+msmtHost
				+" \t "+"msmtTime="+msmtTime
				+" \t "+"state="+state
				+" \t "
				);
		RUMPageTypeTest rumTest=(RUMPageTypeTest)test;
		String fileKeyword="";
		if(info !=null && info.length()>0 && info.indexOf("+")>-1)
			fileKeyword=info.substring(1);
		try
		{
			logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] isDDAvailable= "+rumTest.isDDAvailable("Error:"+fileKeyword));
			if(rumTest.isDDAvailable("Error:"+fileKeyword))
			{
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception e)
		{
			logger.error("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Error request DD : "+e.getMessage());
			logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Error request DD : ",e);
		}
	}
	
	/**
	 * Same flow as Page_Requests_dd, but it checks the "Satisfied:" key.
	 */
	public void Satisfied_Requests_dd (String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"]"
				+" "+"methodName="+methodName
				+" \t "+"measureName="+measureName
				+" \t "+"targetHost="+targetHost
				+" \t "+"reportingName="+reportingName
				+" \t "+"portNo="+portNo
				+" \t "+"siteName="+siteName
				+" \t "+"info="+info
				+" \t "+"msmtHost="+msmtHost
				+" \t "+"msmtTime="+msmtTime
				+" \t "+"state="+state
				+" \t "
				);
		RUMPageTypeTest rumTest=(RUMPageTypeTest)test;
		String fileKeyword="";
		if(info !=null && info.length()>0 && info.indexOf("+")>-1)
			fileKeyword=info.substring(1);
		try
		{
			logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] isDDAvailable= "+rumTest.isDDAvailable("Satisfied:"+fileKeyword));
			if(rumTest.isDDAvailable("Satisfied:"+fileKeyword))
			{
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception e)
		{
			logger.error("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Satisfied request DD : "+e.getMessage());
			logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Satisfied request DD : ",e);
		}
	}
	    
	/**
	 * Same flow as Page_Requests_dd. The key prefix is "Tolerating:", which differs from the
	 * method name.
	 */
	public void Tolerated_Requests_dd (String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"]"
				+" "+"methodName="+methodName
				+" \t "+"measureName="+measureName
				+" \t "+"targetHost="+targetHost
				+" \t "+"reportingName="+reportingName
				+" \t "+"portNo="+portNo
				+" \t "+"siteName="+siteName
				+" \t "+"info="+info
				+" \t "+"msmtHost="+msmtHost
				+" \t "+"msmtTime="+msmtTime
				+" \t "+"state="+state
				+" \t "
				);

		RUMPageTypeTest rumTest=(RUMPageTypeTest)test;
		String fileKeyword="";
		if(info !=null && info.length()>0 && info.indexOf("+")>-1)
			fileKeyword=info.substring(1);
		try 
		{
			logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] isDDAvailable= "+rumTest.isDDAvailable("Tolerating:"+fileKeyword));
			if(rumTest.isDDAvailable("Tolerating:"+fileKeyword))
			{
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus= uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD line sent successfully for measure="+measureName);
			}
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Tolerated request DD : "+e.getMessage());
			logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Tolerated request DD : ",e);
		}
	}
	    
	/**
	 * Same flow as Page_Requests_dd, but it checks the "Frustrated:" key.
	 */
	public void Frustrated_Requests_dd (String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"]"
				+" "+"methodName="+methodName
				+" \t "+"measureName="+measureName
				+" \t "+"targetHost="+targetHost
				+" \t "+"reportingName="+reportingName
				+" \t "+"portNo="+portNo
				+" \t "+"siteName="+siteName
				+" \t "+"info="+info
				+" \t "+"msmtHost="+msmtHost
				+" \t "+"msmtTime="+msmtTime
				+" \t "+"state="+state
				+" \t "
				);
		RUMPageTypeTest rumTest=(RUMPageTypeTest)test;
		String fileKeyword="";
		if(info !=null && info.length()>0 && info.indexOf("+")>-1)
			fileKeyword=info.substring(1);
		try 
		{
			logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] isDDAvailable= "+rumTest.isDDAvailable("Frustrated:"+fileKeyword));
			if(rumTest.isDDAvailable("Frustrated:"+fileKeyword))
			{
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
				logger.debug("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] DD line sent successfully for measure="+measureName);
			}
		}
		catch (Exception e) 
		{
			logger.error("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Frustrated request DD : "+e.getMessage());
			logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Frustrated request DD : ",e);
		}
	}
	
	/**
	 * Turns every row from getDDData into one line, rewriting the column at index 9 from mySDF to
	 * finalFormat. It then uploads once after all rows are queued. It returns without uploading
	 * when there are no rows.
	 */
	public void Percentage_Slow_dd (String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"]"
				+" "+"methodName="+methodName
				+" \t "+"measureName="+measureName
				+" \t "+"targetHost="+targetHost
				+" \t "+"reportingName="+reportingName
				+" \t "+"portNo="+portNo
				+" \t "+"siteName="+siteName
				+" \t "+"info="+info
				+" \t "+"msmtHost="+msmtHost
				+" \t "+"msmtTime="+msmtTime
				+" \t "+"state="+state
				+" \t "
				);
		RUMPageTypeTest rumTest=(RUMPageTypeTest)test;
		String fileKeyword="";
		// Unlike the status methods, this keeps the text after the first "+", wherever the "+"
		// appears: "page+home" gives "home". Without a "+", the keyword is empty.
		if(info !=null && info.indexOf("+")>-1)
			fileKeyword=info.substring(info.indexOf("+")+1);
		ArrayList<ArrayList<String>> dd_data=rumTest.getDDData(fileKeyword);
		// With a null or empty result, nothing is queued or uploaded, and uploadStatus keeps its
		// earlier value.
		if(dd_data==null || dd_data.size()==0)
			return;
		StringBuffer sb=null;
		// Raw ArrayList, so each element is cast to String when appended; a non-String element
		// throws ClassCastException outside any try block.
		ArrayList line=null;
		for(int i=0;i<dd_data.size();i++)
		{
			sb=new StringBuffer();
			line=dd_data.get(i);
			String dateTime="";
			// The column is written as "-" when parsing fails; it starts as "-" and is only
			// replaced after a successful parse and format.
			String finalDateTime="-";
			for(int j=0;j<line.size();j++)
			{
				// Index 9, the tenth column, holds the timestamp; all other columns are copied
				// unchanged.
				if(j==9)
				{
					try 
					{
						dateTime=(String) line.get(j);
						// The static formatters are cloned for each use so that concurrent calls
						// never share one mutable SimpleDateFormat.
						Date d = ((SimpleDateFormat) mySDF.clone()).parse(dateTime);
						finalDateTime = ((SimpleDateFormat) finalFormat.clone()).format(d);
					} 
					catch (Exception e)
					{
						// Only the unparsed text is logged, not the exception; the loop carries on
						// with "-" for this column.
						logger.error("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Exception while Parsing Date in Percentage slow DD : "+dateTime);
					}
					// Every field, including the last, is followed by fieldSep: a row "a","b","c"
					// becomes "a" sep "b" sep "c" sep.
					sb.append(finalDateTime).append(fieldSep);
				}
				else
					sb.append((String) line.get(j)).append(fieldSep);
			}
			// sb is never null at this point, so only the length test matters: a row with no
			// columns produces an empty buffer and is skipped.
			if(sb!=null && sb.length()>0)
				addLine(sb.toString());
		}
		// Only the upload is guarded; exceptions raised while building lines, such as a row
		// shorter than expected, reach the caller.
		try
		{
			uploadStatus=uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch(Exception e)
		{
			logger.error("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Percentage slow DD : "+e.getMessage());
			logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error occured in Percentage slow DD : ",e);
		}
		
	}	
	
	/**
	 * Uses getDDResourceData and emits, for each row, its first two columns (name and len) joined
	 * by fieldSep. Rows whose len is null or "-" are dropped.
	 */
	public void Percentage_Normal_dd (String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"]"
				+" "+"methodName="+methodName
				+" \t "+"measureName="+measureName
				+" \t "+"targetHost="+targetHost
				+" \t "+"reportingName="+reportingName
				+" \t "+"portNo="+portNo
				+" \t "+"siteName="+siteName
				+" \t "+"info="+info
				+" \t "+"msmtHost="+msmtHost
				+" \t "+"msmtTime="+msmtTime
				+" \t "+"state="+state
				+" \t "
				);
		RUMPageTypeTest rumTest=(RUMPageTypeTest)test;
		String fileKeyword="";
		// Keyword extraction matches Percentage_Slow_dd: the text after the first "+", or empty
		// when there is none.
		if(info !=null && info.indexOf("+")>-1)
			fileKeyword=info.substring(info.indexOf("+")+1);
		ArrayList<ArrayList<String>> dd_data=rumTest.getDDResourceData(fileKeyword);
		// No rows means no upload and an unchanged uploadStatus.
		if(dd_data==null || dd_data.size()==0)
			return;
		StringBuffer sb=null;
		ArrayList line=null;
		for(int i=0;i<dd_data.size();i++)
		{
			sb=new StringBuffer();
			line=dd_data.get(i);
			// Each row needs at least two elements, or get(1) throws outside any try block;
			// columns beyond the second are ignored.
			String name=(String)line.get(0);
			String len=(String)line.get(1);
			
			// For example, a row of "x" and "-" is skipped, while "x" and "12" becomes "x" sep
			// "12" sep.
			if(len==null || len.equals("-"))
				continue;
			sb.append(name).append(fieldSep);
			sb.append(len).append(fieldSep);
			// After two appends the buffer is never empty, so this check always passes for rows
			// that reach it.
			if(sb!=null && sb.length()>0)
				addLine(sb.toString());
		}
		// The upload runs whenever dd_data had rows, even if every row was skipped and no line was
		// queued.
		try
		{
			uploadStatus=uploadResults(methodName, measureName,reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch(Exception e)
		{
			logger.error("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"]"+"["+" "+"RUMPageTypeTest_DD"+" "+"] Error in sending DD for measure "+measureName,e);
		}
		
	}
}
