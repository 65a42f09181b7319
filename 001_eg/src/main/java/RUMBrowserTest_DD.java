/*
 * Produces detailed-diagnosis output for one browser measure test by turning data from the
 * passed-in RUMBrowserTest into lines and passing them to the inherited upload. Each public method
 * takes the same parameters, logs them at trace, casts the EgTest to RUMBrowserTest and derives a
 * domain name from info. The six count methods add a single DUMMY line only when isDDAvailable
 * accepts a prefixed key. The two percentage methods build one line per fetched row, with each
 * field followed by the inherited fieldSep. In every method, lines are added with addLine before
 * uploadResults is called, and the upload result is stored in uploadStatus.
 */
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RUMBrowserTest_DD extends EgTest_DD {
	/**
	 * Uses the shared "RUMLOGGER" name rather than the class name, so output goes wherever that
	 * logger is configured.
	 */
	private static Logger logger = LoggerFactory.getLogger("RUMLOGGER");
	/**
	 * Overwritten by each uploadResults call that returns. It keeps its previous value when the
	 * upload throws or is skipped.
	 */
	boolean uploadStatus=false;
	private final static String myDatePattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * These static formatters are shared by all instances. They are cloned before each use below
	 * because SimpleDateFormat keeps mutable state during parse and format and is not thread-safe.
	 */
	private final static SimpleDateFormat mySDF= new SimpleDateFormat(myDatePattern,Locale.US);
	/**
	 * Output form for the date column: day/month/year with a 24-hour time, which reverses the
	 * field order of mySDF.
	 */
	private final static SimpleDateFormat finalFormat= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);

	public RUMBrowserTest_DD(String testName) {
		super(testName);		
	}

	/**
	 * Adds one placeholder line and uploads only when isDDAvailable accepts "All:" plus the
	 * domain. Otherwise nothing is added or sent.
	 */
	public void Page_Requests_dd(String methodName, String measureName, 
			String targetHost, String reportingName, String portNo, String siteName, 
			String info, String msmtHost, String msmtTime, String state , EgTest test){
		logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] methodName="+methodName+" \t "
				+"measureName="+measureName+" \t "
				+"targetHost="+targetHost+" \t "
				+"reportingName="+reportingName+" \t "
				+"portNo="+portNo+" \t "
				+"siteName="+siteName+" \t "
				+"info="+info+" \t "
				+"msmtHost="+msmtHost+" \t "
				+"msmtTime="+msmtTime+" \t "
				+"state="+state+" \t ");

		RUMBrowserTest mytest=(RUMBrowserTest) test;

		String domainName = "";
		// Drops the first character of info when info contains a plus, so "+shop" yields "shop".
		// Without a plus, the key ends in an empty domain.
		if(info != null && info.length()>0 && info.indexOf("+") > -1){
			domainName = info.substring(1);
		}
		try{
			// The availability check is evaluated here for the log text and again on the next
			// line, so it runs twice per call.
			logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] isDDAvailable= "+mytest.isDDAvailable("All:"+domainName));
			if (mytest.isDDAvailable("All:"+domainName) ){
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD is available for measure="+measureName+", sending dummy");
				// The line carries no row data. It is added before the upload call.
				addLine("DUMMY");				
				uploadStatus=uploadResults(methodName,measureName, reportingName,portNo,siteName,info,msmtHost,msmtTime,state);		
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD line sent successfully for measure="+measureName);	
			}
		}
		catch(Exception e){
			// Exceptions from the check or the upload are logged and swallowed. If the upload
			// failed, the DUMMY line may already have been added.
			logger.error("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Page request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Page request DD : ",e);
		}		
	}

	/**
	 * Same flow as Page_Requests_dd, with the key prefix "Slow:".
	 */
	public void Slow_Requests_dd(String methodName, String measureName, 
			String targetHost, String reportingName, String portNo, String siteName, 
			String info, String msmtHost, String msmtTime, String state , EgTest test){
		logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] methodName="+methodName+" \t "
				+"measureName="+measureName+" \t "
				+"targetHost="+targetHost+" \t "
				+"reportingName="+reportingName+" \t "
				+"portNo="+portNo+" \t "
				+"siteName="+siteName+" \t "
				+"info="+info+" \t "
				+"msmtHost="+msmtHost+" \t "
				+"msmtTime="+msmtTime+" \t "
				+"state="+state+" \t ");

		RUMBrowserTest mytest=(RUMBrowserTest) test;

		String domainName = "";
		if(info != null && info.length()>0 && info.indexOf("+") > -1){
			domainName = info.substring(1);
		}
		try{
			logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Slow:"+domainName));
			if (mytest.isDDAvailable("Slow:"+domainName)){
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD is available for measure="+measureName+", sending dummy");			
				addLine("DUMMY");
				uploadStatus=uploadResults(methodName,measureName, reportingName,portNo,siteName,info,msmtHost,msmtTime,state);		
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception e){
			logger.error("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Slow request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Slow request DD : ",e);
		}		
	}

	/**
	 * Same flow as Page_Requests_dd, with the key prefix "Error:".
	 */
	public void Error_Requests_dd(String methodName, String measureName, 
			String targetHost, String reportingName, String portNo, String siteName, 
			String info, String msmtHost, String msmtTime, String state , EgTest test){
		logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] methodName="+methodName+" \t "
				+"measureName="+measureName+" \t "
				+"targetHost="+targetHost+" \t "
				+"reportingName="+reportingName+" \t "
				+"portNo="+portNo+" \t "
				+"siteName="+siteName+" \t "
				+"info="+info+" \t "
				+"msmtHost="+msmtHost+" \t "
				+"msmtTime="+msmtTime+" \t "
				+"state="+state+" \t ");

		RUMBrowserTest mytest=(RUMBrowserTest) test;

		String domainName = "";
		if(info != null && info.length()>0 && info.indexOf("+") > -1){
			domainName = info.substring(1);
		}
		try{
			logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Error:"+domainName));
			if (mytest.isDDAvailable("Error:"+domainName)){
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");	
				uploadStatus=uploadResults(methodName,measureName, reportingName,portNo,siteName,info,msmtHost,msmtTime,state);		
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception e){
			logger.error("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Error request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Error request DD : ",e);
		}		
	}

	/**
	 * Same flow as Page_Requests_dd, with the key prefix "Satisfied:".
	 */
	public void Satisfied_Requests_dd(String methodName, String measureName, 
			String targetHost, String reportingName, String portNo, String siteName, 
			String info, String msmtHost, String msmtTime, String state , EgTest test){
		logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] methodName="+methodName+" \t "
				+"measureName="+measureName+" \t "
				+"targetHost="+targetHost+" \t "
				+"reportingName="+reportingName+" \t "
				+"portNo="+portNo+" \t "
				+"siteName="+siteName+" \t "
				+"info="+info+" \t "
				+"msmtHost="+msmtHost+" \t "
				+"msmtTime="+msmtTime+" \t "
				+"state="+state+" \t ");

		RUMBrowserTest mytest=(RUMBrowserTest) test;

		String domainName = "";
		if(info != null && info.length()>0 && info.indexOf("+") > -1){
			domainName = info.substring(1);
		}
		try{
			logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Satisfied:"+domainName));
			if (mytest.isDDAvailable("Satisfied:"+domainName)){
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");	
				uploadStatus=uploadResults(methodName,measureName, reportingName,portNo,siteName,info,msmtHost,msmtTime,state);		
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception e){
			logger.error("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Satisfied request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Satisfied request DD : ",e);
		}		
	}

	/**
	 * Same flow as Page_Requests_dd, but the key prefix is "Tolerating:" rather than the method's
	 * own Tolerated wording.
	 */
	public void Tolerated_Requests_dd(String methodName, String measureName, 
			String targetHost, String reportingName, String portNo, String siteName, 
			String info, String msmtHost, String msmtTime, String state , EgTest test){
		logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] methodName="+methodName+" \t "
				+"measureName="+measureName+" \t "
				+"targetHost="+targetHost+" \t "
				+"reportingName="+reportingName+" \t "
				+"portNo="+portNo+" \t "
				+"siteName="+siteName+" \t "
				+"info="+info+" \t "
				+"msmtHost="+msmtHost+" \t "
				+"msmtTime="+msmtTime+" \t "
				+"state="+state+" \t ");

		RUMBrowserTest mytest=(RUMBrowserTest) test;

		String domainName = "";
		if(info != null && info.length()>0 && info.indexOf("+") > -1){
			domainName = info.substring(1);
		}
		try{
			logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Tolerating:"+domainName));
			if (mytest.isDDAvailable("Tolerating:"+domainName)){
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");	
				uploadStatus=uploadResults(methodName,measureName, reportingName,portNo,siteName,info,msmtHost,msmtTime,state);		
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception e){
			logger.error("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Tolerated request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Tolerated request DD : ",e);
		}		
	}

	/**
	 * Same flow as Page_Requests_dd, with the key prefix "Frustrated:".
	 */
	public void Frustrated_Requests_dd(String methodName, String measureName, 
			String targetHost, String reportingName, String portNo, String siteName, 
			String info, String msmtHost, String msmtTime, String state , EgTest test){
		logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] methodName="+methodName+" \t "
				+"measureName="+measureName+" \t "
				+"targetHost="+targetHost+" \t "
				+"reportingName="+reportingName+" \t "
				+"portNo="+portNo+" \t "
				+"siteName="+siteName+" \t "
				+"info="+info+" \t "
				+"msmtHost="+msmtHost+" \t "
				+"msmtTime="+msmtTime+" \t "
				+"state="+state+" \t ");

		RUMBrowserTest mytest=(RUMBrowserTest) test;

		String domainName = "";
		if(info != null && info.length()>0 && info.indexOf("+") > -1){
			domainName = info.substring(1);
		}
		try{
			logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] isDDAvailable= "+mytest.isDDAvailable("Frustrated:"+domainName));
			if (mytest.isDDAvailable("Frustrated:"+domainName)){
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD is available for measure="+measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus=uploadResults(methodName,measureName, reportingName,portNo,siteName,info,msmtHost,msmtTime,state);		
				logger.debug("["+reportingName+"][ RUMBrowserTest_DD ] DD line sent successfully for measure="+measureName);
			}
		}
		catch(Exception e){
			logger.error("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Frustrated request DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Frustrated request DD : ",e);
		}		
	}

	/**
	 *   Sends the detailed diagnosis rows of the domain,
	 *   reformatting the date column (index 9)
	 */
	
	public void Percentage_Slow_dd(String methodName, String measureName, 
			String targetHost, String reportingName, String portNo, String siteName, 
			String info, String msmtHost, String msmtTime, String state , EgTest test){
		// Unlike the count methods, this runs without an availability check, and the row loop has
		// no surrounding try. A ClassCastException while building lines therefore leaves the
		// method before any upload.
		logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] methodName="+methodName+" \t "
				+"measureName="+measureName+" \t "
				+"targetHost="+targetHost+" \t "
				+"reportingName="+reportingName+" \t "
				+"portNo="+portNo+" \t "
				+"siteName="+siteName+" \t "
				+"info="+info+" \t "
				+"msmtHost="+msmtHost+" \t "
				+"msmtTime="+msmtTime+" \t "
				+"state="+state+" \t ");
		RUMBrowserTest mytest=(RUMBrowserTest) test;

		String domainName = "";
		if(info != null && info.indexOf("+") > -1){
			// Takes the text after the first plus, so "a+shop" gives "shop". Without a plus, the
			// empty domain is passed to getDDData.
			domainName = info.substring(info.indexOf("+")+1);
		}

		ArrayList dataArray = mytest.getDDData(domainName);
		// When there are no rows, nothing is added or uploaded.
		if(dataArray == null || dataArray.size() == 0){
			return;
		}
		StringBuffer finalString = null;
		for(int i=0;i<dataArray.size();i++){
			// A fresh buffer per row. Each row becomes one line, and every field, including the
			// last, is followed by fieldSep.
			finalString = new StringBuffer();
			ArrayList objArrayList = (ArrayList)dataArray.get(i);
			String tempDate="";
			// Stays "-" when the date cannot be read, so later columns keep their positions.
			String finalDate = "-";
			for(int j=0;j<objArrayList.size();j++){
				// Only the tenth column is rewritten. Rows shorter than ten columns pass through
				// unchanged.
				if(j == 9){		
					try{
						tempDate= (String)objArrayList.get(j);
						// Text in yyyy-MM-dd HH:mm:ss form is parsed and re-emitted as dd/MM/yyyy
						// HH:mm:ss with the same time. Any failure here, including a null or
						// non-String element, is logged with the raw text and the "-" is used
						// instead.
						Date date=((SimpleDateFormat) mySDF.clone()).parse(tempDate);
						finalDate = ((SimpleDateFormat) finalFormat.clone()).format(date);
					}
					catch(Exception e){
						logger.error("["+reportingName+"][ RUMBrowserTest_DD ] Exception while Parsing Date in Percentage slow DD : "+tempDate);
					}
					finalString.append(finalDate).append(fieldSep);		
				}
				else{
					// A null element is appended as the text "null" by StringBuffer.
					finalString.append((String)objArrayList.get(j)).append(fieldSep);	
				}
			}
			// The buffer is never null at this point. The length test only skips rows that have no
			// columns.
			if(finalString != null && finalString.length() > 0){
				addLine(finalString.toString());
			}
		}	
		try{
			// Called once, after every row has been added.
			uploadStatus=uploadResults(methodName,measureName, reportingName,portNo,siteName,info,msmtHost,msmtTime,state);					
		}
		catch(Exception e){
			logger.error("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Percentage slow DD : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] Error occured in Percentage slow DD : ",e);
		}
	}

	/**
	 * Sends the key/value resource rows of the domain,
	 * skipping rows whose value is missing or "-"
	 */
	public void Percentage_Normal_dd (String methodName, String measureName, 
			String targetHost, String reportingName, String portNo, String siteName, 
			String info, String msmtHost, String msmtTime, String state , EgTest test){

		// Each row is read as a key at index 0 and a value at index 1. A row with fewer than two
		// elements throws outside any try.
		logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] methodName="+methodName+" \t "
				+"measureName="+measureName+" \t "
				+"targetHost="+targetHost+" \t "
				+"reportingName="+reportingName+" \t "
				+"portNo="+portNo+" \t "
				+"siteName="+siteName+" \t "
				+"info="+info+" \t "
				+"msmtHost="+msmtHost+" \t "
				+"msmtTime="+msmtTime+" \t "
				+"state="+state+" \t ");

		RUMBrowserTest mytest=(RUMBrowserTest) test;

		String domainName = "";
		if(info != null && info.indexOf("+") > -1){
			domainName = info.substring(info.indexOf("+")+1);
		}
		// Uses the same domain rule as Percentage_Slow_dd, but the rows come from
		// getDDResourceData.
		ArrayList dataArray = mytest.getDDResourceData(domainName);

		if(dataArray == null || dataArray.size() == 0){
			return;
		}

		StringBuffer finalString = null;
		for (int i=0;i < dataArray.size() ; i++){
			finalString = new StringBuffer();
			ArrayList tempArray = (ArrayList)dataArray.get(i);
			String key = (String)tempArray.get(0);
			String value = (String)tempArray.get(1);
			// Filtering happens per row, so the upload still runs when every row is skipped, as
			// long as the list was not empty.
			if(value != null && (!value.equals("-")))
			{
				// Each kept row yields the key, fieldSep, the value and fieldSep. For example, key
				// "img" with value "42" gives "img", separator, "42", separator.
				finalString.append(key).append(fieldSep);	
				finalString.append(value).append(fieldSep);	
				if(finalString != null && finalString.length() > 0){
					addLine(finalString.toString());
				}
			}
		}	
		try{
			uploadStatus=uploadResults(methodName,measureName, reportingName,portNo,siteName, info,msmtHost,msmtTime,state);		
		}
		catch(Exception e){
			// Unlike the other methods, this error text names the measure rather than the method.
			logger.error("["+reportingName+"][ RUMBrowserTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
			logger.trace("["+reportingName+"][ RUMBrowserTest_DD ] Error in sending DD for measure "+measureName,e);
		}
	}

}
