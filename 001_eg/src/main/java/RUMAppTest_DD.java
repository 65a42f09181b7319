import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Each public method handles one measure. It takes the same eleven arguments and expects test to
 * be a RUMAppTest. Any other type fails the cast with a ClassCastException before the try block.
 */
public class RUMAppTest_DD extends EgTest_DD{

	/**
	 * All messages go to the logger named "RUMLOGGER" rather than a logger named after this class.
	 */
	private static Logger logger = LoggerFactory.getLogger("RUMLOGGER");

	/**
	 * uploadStatus holds only the result of the most recent uploadResults call made on this
	 * instance. Each method overwrites it.
	 */
	boolean uploadStatus = false;

	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss"; 
	/**
	 * The parse pattern and the output pattern are fixed to Locale.US so the date text does not
	 * depend on the host's default locale.
	 */
	private static final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, Locale.US);
	private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

	/** 
	 * Constructor
	 */
	public RUMAppTest_DD (String testName) {
		// This constructor only passes the test name to the superclass.
		super(testName);
	}

	/**
	 * Sends the dd for page request count
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		// This cast is outside the try, so a wrong test type is not caught by the handler below.
		RUMAppTest mytest = (RUMAppTest)test;
		try {
			// isDDAvailable is called twice, once for this log message and once for the check. The
			// two results can differ if the availability changes in between.
			logger.debug("["+reportingName+"]["+" RUMAppTest_DD ] isDDAvailable= "+mytest.isDDAvailable("All:"+reportingName));
			// A line is sent only when the test reports DD as available under the key "All:" plus
			// the reporting name. Otherwise the method does nothing, and uploadStatus is left
			// unchanged.
			if(mytest.isDDAvailable("All:"+reportingName))
			{
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD is available for measure="+measureName +", sending dummy");
				// The "DUMMY" line must be added before uploadResults, so that the upload carries
				// this line.
				addLine("DUMMY");
				// targetHost is only logged. It is not passed to uploadResults.
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} 
		catch (Exception e) 
		{
			// Only the exception message is logged at error level. The full stack trace appears
			// only when trace logging is enabled.
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}	
	}

	/**
	 * Sends the dd for slow page request count
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Slow_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMAppTest mytest = (RUMAppTest)test;
		try {
			logger.debug("["+reportingName+"]["+" RUMAppTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Slow:"+reportingName));
			// The availability key prefix for this measure is "Slow:".
			if(mytest.isDDAvailable("Slow:"+reportingName))
			{
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD is available for measure="+measureName +", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}	
	}

	/**
	 * Sends the dd for error page request count
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Error_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMAppTest mytest = (RUMAppTest)test;		
		try {
			logger.debug("["+reportingName+"]["+" RUMAppTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Error:"+reportingName));
			// The availability key prefix for this measure is "Error:".
			if(mytest.isDDAvailable("Error:"+reportingName))
			{
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD is available for measure="+measureName +", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}	
	}
	/**
	 * Sends the dd for satisfied page request count
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMAppTest mytest = (RUMAppTest)test;
		try {
			logger.debug("["+reportingName+"]["+" RUMAppTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Satisfied:"+reportingName));
			// The availability key prefix for this measure is "Satisfied:".
			if(mytest.isDDAvailable("Satisfied:"+reportingName))
			{
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD is available for measure="+measureName +", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}
	}

	/**
	 * Sends the dd for tolerated page request count
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMAppTest mytest = (RUMAppTest)test;
		try {
			logger.debug("["+reportingName+"]["+" RUMAppTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Tolerating:"+reportingName));
			// The key prefix here is "Tolerating:", which does not match the method name. Keep it
			// as is, because the lookup uses this exact key.
			if(mytest.isDDAvailable("Tolerating:"+reportingName))
			{
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD is available for measure="+measureName +", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}	
	}

	/**
	 * Sends the dd for frustrated page request count
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMAppTest mytest = (RUMAppTest)test;
		try {
			logger.debug("["+reportingName+"]["+" RUMAppTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Frustrated:"+reportingName));
			// The availability key prefix for this measure is "Frustrated:".
			if(mytest.isDDAvailable("Frustrated:"+reportingName))
			{
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD is available for measure="+measureName +", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}	
	}

	/**
	 * Sends the dd for desktop page request count
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Desktop_Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMAppTest mytest = (RUMAppTest)test;
		try {
			logger.debug("["+reportingName+"]["+" RUMAppTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Desktop:"+reportingName));
			// The availability key prefix for this measure is "Desktop:".
			if(mytest.isDDAvailable("Desktop:"+reportingName))
			{
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD is available for measure="+measureName +", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}	
	}


	/**
	 * Sends the dd for tablet page request count
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Tablet_Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMAppTest mytest = (RUMAppTest)test;
		try {
			logger.debug("["+reportingName+"]["+" RUMAppTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Tablet:"+reportingName));
			// The availability key prefix for this measure is "Tablet:".
			if(mytest.isDDAvailable("Tablet:"+reportingName))
			{
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD is available for measure="+measureName +", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}	
	}


	/**
	 * Sends the dd for mobile page request count
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Mobile_Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMAppTest mytest = (RUMAppTest)test;
		try {
			logger.debug("["+reportingName+"]["+" RUMAppTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Mobile:"+reportingName));
			// The availability key prefix for this measure is "Mobile:".
			if(mytest.isDDAvailable("Mobile:"+reportingName))
			{
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD is available for measure="+measureName +", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
				logger.debug("["+reportingName+"][ RUMAppTest_DD ] DD line sent successfully for measure="+measureName);
			}
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}	
	}

	
	/**
	 * Fetches and sends the Slow dd result
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info; the part after '+' selects the dd data
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Percentage_Slow_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		// Unlike the count methods, this method calls getDDData, casts the test and builds rows
		// outside the try block. Only failures from uploadResults are caught and logged; anything
		// thrown earlier reaches the caller.
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMAppTest mytest = (RUMAppTest)test;
		// The data key is whatever follows the first '+' in info. For example, "a+b+c" gives
		// "b+c". If info is null or has no '+', the key stays empty and getDDData is called with
		// "".
		String transSuffix = "";
		if(info != null && info.indexOf("+")>-1){
			transSuffix = info.substring(info.indexOf("+")+1);
		}
		ArrayList list = mytest.getDDData(transSuffix);
		// When there is no data, the method returns before uploadResults. Nothing is sent and
		// uploadStatus keeps its previous value.
		if(list == null || list.size() == 0)
			return;
		ArrayList innerList = null;
		StringBuffer sb = null;
		for(int i=0;i<list.size();i++){
			sb = new StringBuffer();
			innerList = (ArrayList)list.get(i);
			// date and formattedDate are reset for each row, so a failed parse shows "-" rather
			// than the previous row's date. A row with fewer than ten columns has no date column
			// at all.
			String date = "";
			String formattedDate = "-";
			// Every column, including the last, is followed by fieldSep, so each line ends with a
			// trailing separator.
			for(int j=0;j<innerList.size();j++){
				// column 9 holds the date, reformatted for display
				if(j == 9){
					try{
						// This cast is inside the try, so a non-String value in column 9 also
						// falls back to "-".
						date = (String)innerList.get(j);
						Date _d = ((SimpleDateFormat) mySDF.clone()).parse(date);
						formattedDate = ((SimpleDateFormat) finalFormat.clone()).format(_d);
					}
					catch(Exception e){
						logger.error("["+reportingName+"]["+" RUMAppTest_DD ] Exception while Parsing Date in Percentage slow DD : "+date);
					}
					sb.append(formattedDate).append(fieldSep);
				}
				else
					sb.append((String)innerList.get(j)).append(fieldSep);			
			}
			// sb is never null at this point. Its length is zero only when the inner list is
			// empty, and then no line is added.
			if(sb != null && sb.length()>0)
				addLine(sb.toString());
		}
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}	
	}
	
	/**
	 * Fetches and sends the Percentage Normal dd
	 * @param methodName - method name
	 * @param measureName - measure name
	 * @param targetHost - target host
	 * @param reportingName - reporting name of the target
	 * @param portNo - port number
	 * @param siteName - site name
	 * @param info - descriptor info; the part after '+' selects the dd data
	 * @param msmtHost - measurement host
	 * @param msmtTime - measurement time
	 * @param state - state
	 * @param test - test holding the dd data
	 */
	public void Percentage_Normal_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		logger.trace("["+reportingName+"]["+" RUMAppTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
		RUMAppTest mytest = (RUMAppTest)test;
		String transSuffix = "";
		if(info != null && info.indexOf("+")>-1){
			transSuffix = info.substring(info.indexOf("+")+1);
		}
		// This reads getDDResourceData, not getDDData. The '+' suffix rule is the same as in
		// Percentage_Slow_dd.
		ArrayList list = mytest.getDDResourceData(transSuffix);
		if(list == null || list.size() == 0)
			return;
		ArrayList innerList = null;
		StringBuffer sb = null;
		String respKey = "";
		String respVal = "";
		for(int i=0;i<list.size();i++){
			sb = new StringBuffer();
			innerList = (ArrayList)list.get(i);
				// Each inner list must hold at least two entries, a key and a value. Any further
				// entries are ignored. A shorter list throws outside the try block.
				respKey = (String)innerList.get(0);
				respVal = (String)innerList.get(1);
				// Rows whose value is null or "-" are skipped, so they produce no line. Each other
				// row becomes "key" fieldSep "value" fieldSep.
				if(respVal == null || respVal.equals("-"))
					continue;
				sb.append(respKey).append(fieldSep);
				sb.append(respVal).append(fieldSep);
				
			if(sb != null && sb.length()>0)
				addLine(sb.toString());
		}
		// uploadResults runs even if every row was skipped. In that case the upload carries no
		// lines from this call.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} 
		catch (Exception e) 
		{
			logger.error("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMAppTest_DD ] Error in sending DD for measure "+measureName, e);				
		}	
	}
}
