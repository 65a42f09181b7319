import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * RUMRegionTest_DD extends EgTest_DD. 
 * This class defines and sends DD (diagnostic data) to be associated with the measure value.
 */

public class RUMRegionTest_DD extends EgTest_DD {

  private static Logger logger = LoggerFactory.getLogger("RUMLOGGER");
  boolean uploadStatus = false;
  /**
   *value of date pattern
   */
  private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";
  /**
   * SimpleDateFormat object to store the original format
   */
  private static final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern,Locale.US);
  /**
   * SimpleDateFormat keeps mutable parse state, so each call works on its own copy of these
   * shared static instances. Locale.US fixes the digits and separators so the output does not
   * follow the host locale.
   */
  private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);

  /*
   * Constructor of this class
   */
  public RUMRegionTest_DD(String test) {
    super(test);
  }
  
  /**
   * This method is used to send DD data along with the 
   * available measure value during the Page_Requests
   * 
   * @param methodName
   * @param measureName
   * @param targetHost
   * @param reportingName
   * @param portNo
   * @param siteName
   * @param info
   * @param msmtHost
   * @param msmtTime
   * @param state
   * @param e
   */
  public void Page_Requests_dd(
	String methodName,
	String measureName,
	String targetHost,
	String reportingName,
	String portNo,
	String siteName,
	String info,
	String msmtHost,
	String msmtTime,
	String state,
	EgTest e) {

	logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " 
		          + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " 
		          + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
	
	// The cast assumes e is always a RUMRegionTest. Any other EgTest throws ClassCastException
	// here, before the try block, so that exception reaches the caller rather than being logged
	// below.
	RUMRegionTest rt = (RUMRegionTest) e;
	
	String s = "";
	if(info != null && info.length() > 0) {
	  int index = info.indexOf("+");
	  if(index > -1) {
	      // Only the first character is dropped, not everything up to the '+': for "a+b" this
	      // yields "+b", and for "+42" it yields "42". If there is no '+', or info is null or
	      // empty, the key suffix stays "" and the lookup below becomes "All:".
	      s = info.substring(1);
	  }
	}
	
	try {
	  logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] isDDAvailable= " + rt.isDDAvailable("All:"+s));
 	  // Availability is checked under the key "All:" plus the suffix, and only a true result sends
 	  // an upload. When it is false nothing is added and uploadStatus keeps its previous value.
 	  if(rt.isDDAvailable("All:"+s)){
 		logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD is available for measure=" + measureName + ", sending dummy");  
	   // ADD A DUMMY LINE TO THE DDUpload
		addLine("DUMMY");
		// SEND DD UPLOAD
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD line sent successfully for measure="+measureName);  
 	  }
	} catch(Exception ex){
		logger.error("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Page request DD : " + ex.getMessage());
		logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Page request DD : ", ex);
	}
	}

  
  /**
    * This method is used to send DD data along with the 
    * available measure value during Slow_Requests 
    * 
    * @param methodName
    * @param measureName
    * @param targetHost
    * @param reportingName
    * @param portNo
    * @param siteName
    * @param info
    * @param msmtHost
    * @param msmtTime
    * @param state
    * @param e
    */
  
  public void Slow_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
	     String msmtHost,
		 String msmtTime,
		 String state,
  EgTest e){	
	logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " 
          + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " 
          + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
	    
	RUMRegionTest rt = (RUMRegionTest) e;

	String s = "";
	if(info != null && info.length() > 0) {
		int index = info.indexOf("+");
		if(index > -1) {
			s = info.substring(1);
		}
	}
	
	try{
	    logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] isDDAvailable= " + rt.isDDAvailable("Slow:"+s));
	    // This follows the same flow as Page_Requests_dd, with the lookup key prefixed by "Slow:".
	    if(rt.isDDAvailable("Slow:"+s)){
	      logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD is available for measure=" + measureName + ", sending dummy");  
			// ADD A DUMMY LINE TO THE DDUpload
			addLine("DUMMY");
			// SEND DD UPLOAD
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD line sent successfully for measure="+measureName);  
	    }
	}catch(Exception ex){
	    logger.error("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Slow request DD : " + ex.getMessage());
	    logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Slow request DD : ", ex);
	}
}

  /**
	 * This method is used to send DD data along with the available measure value
	 * during Error_Requests
	 * 
	 * @param methodName:
	 *          String methodName
	 * @param measureName:
	 *          String MeasurementName
	 * @param targetHost:
	 *          String targetHost
	 * @param reportingName:
	 *          String reportingName
	 * @param portNo:
	 *          String portNo
	 * @param siteName:
	 *          String siteName
	 * @param info:
	 *          String info
	 * @param msmtHost:
	 *          String msmtHost
	 * @param msmtTime:
	 *          String msmtTime
	 * @param state:
	 *          String state
	 * @param e:
	 *          Object eGTest
	 */

  public void Error_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
	     String msmtHost,
		 String msmtTime,
		 String state,
  EgTest e){	
	logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " 
          + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " 
          + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
	    
	RUMRegionTest rt = (RUMRegionTest) e;
		
	String s = "";
	if(info != null && info.length() > 0) {				
		int index = info.indexOf("+");
		if(index > -1)
		    {
			s = info.substring(1);
		    }
	    }
	try{
	    logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] isDDAvailable= " + rt.isDDAvailable("Error:"+s));
	    // This follows the same flow as Page_Requests_dd, with the lookup key prefixed by
	    // "Error:".
	    if(rt.isDDAvailable("Error:"+s)){
	      logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD is available for measure=" + measureName + ", sending dummy");  
			// ADD A DUMMY LINE TO THE DDUpload
			addLine("DUMMY");
			// SEND DD UPLOAD
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD line sent successfully for measure="+measureName);  
	    }
	}catch(Exception ex){
	    logger.error("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Error request DD : " + ex.getMessage());
	    logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Error request DD : ", ex);
	}
 }

  /**
	 * This method is used to send DD data along with the
	 * available measure value during Satisfied_Requests
	 * 
	 * @param methodName:
	 *            String methodName
	 * @param measureName:
	 *            String MeasurementName
	 * @param targetHost:
	 *            String targetHost
	 * @param reportingName:
	 *            String reportingName
	 * @param portNo:
	 *            String portNo
	 * @param siteName:
	 *            String siteName
	 * @param info:
	 *            String info
	 * @param msmtHost:
	 *            String msmtHost
	 * @param msmtTime:
	 *            String msmtTime
	 * @param state:
	 *            String state
	 * @param e:
	 *            Object eGTest
	 */

  public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
	     String msmtHost,
		 String msmtTime,
		 String state,
  EgTest e){	
	logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " 
          + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " 
          + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
	    
	RUMRegionTest rt = (RUMRegionTest) e;
		
	String s = "";
	if(info != null && info.length() > 0) {				
		int index = info.indexOf("+");
		if(index > -1)
		    {
			s = info.substring(1);
		    }
	    }

	try{
	    logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] isDDAvailable= " + rt.isDDAvailable("Satisfied:"+s));
	    // This follows the same flow as Page_Requests_dd, with the lookup key prefixed by
	    // "Satisfied:".
	    if(rt.isDDAvailable("Satisfied:"+s)){
	      logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD is available for measure=" + measureName + ", sending dummy");  
			// ADD A DUMMY LINE TO THE DDUpload
			addLine("DUMMY");
			// SEND DD UPLOAD
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD line sent successfully for measure="+measureName);  
	    }
	}catch(Exception ex){
	    logger.error("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Satisfied request DD : " + ex.getMessage());
	    logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Satisfied request DD : ", ex);
	}
 }

  /**
	 * This method is used to send DD data along with the
	 * available measure value during Tolerated_Requests 
	 * 
	 * @param methodName:
	 *            String methodName
	 * @param measureName:
	 *            String MeasurementName
	 * @param targetHost:
	 *            String targetHost
	 * @param reportingName:
	 *            String reportingName
	 * @param portNo:
	 *            String portNo
	 * @param siteName:
	 *            String siteName
	 * @param info:
	 *            String info
	 * @param msmtHost:
	 *            String msmtHost
	 * @param msmtTime:
	 *            String msmtTime
	 * @param state:
	 *            String state
	 * @param e:
	 *            Object eGTest
	 */

  public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
	     String msmtHost,
		 String msmtTime,
		 String state,
  EgTest e){	
	logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " 
          + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " 
          + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
	    
	RUMRegionTest rt = (RUMRegionTest) e;
		
	String s = "";
	if(info != null && info.length() > 0) {				
		int index = info.indexOf("+");
		if(index > -1)
		    {
			s = info.substring(1);
		    }
	    }
	try{
	    logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] isDDAvailable= " + rt.isDDAvailable("Tolerating:"+s));
	    // The key prefix here is "Tolerating:", not "Tolerated:". It must match whatever key
	    // isDDAvailable expects.
	    if(rt.isDDAvailable("Tolerating:"+s)){
	      logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD is available for measure=" + measureName + ", sending dummy");  
			// ADD A DUMMY LINE TO THE DDUpload
			addLine("DUMMY");
			// SEND DD UPLOAD
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD line sent successfully for measure="+measureName);  
	    }
	}catch(Exception ex){
	    logger.error("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Tolerated request DD : " + ex.getMessage());
	    logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Tolerated request DD : ", ex);
	}
 }

  /**
	 * This method is used to send DD data along with the
	 * available measure value during Frustrated_Requests 
	 * 
	 * @param methodName:
	 *            String methodName
	 * @param measureName:
	 *            String MeasurementName
	 * @param targetHost:
	 *            String targetHost
	 * @param reportingName:
	 *            String reportingName
	 * @param portNo:
	 *            String portNo
	 * @param siteName:
	 *            String siteName
	 * @param info:
	 *            String info
	 * @param msmtHost:
	 *            String msmtHost
	 * @param msmtTime:
	 *            String msmtTime
	 * @param state:
	 *            String state
	 * @param e:
	 *            Object eGTest
	 */

  public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
	     String msmtHost,
		 String msmtTime,
		 String state,
  EgTest e){	
	logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " 
          + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " 
          + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
	    
	RUMRegionTest rt = (RUMRegionTest) e;
		
	String s = "";
	if(info != null && info.length() > 0) {				
		int index = info.indexOf("+");
		if(index > -1)
		    {
			s = info.substring(1);
		    }
	    }
	try{
	    logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] isDDAvailable= " + rt.isDDAvailable("Frustrated:"+s));
	    // This follows the same flow as Page_Requests_dd, with the lookup key prefixed by
	    // "Frustrated:".
	    if(rt.isDDAvailable("Frustrated:"+s)){
	    	 logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD is available for measure=" + measureName + ", sending dummy");  
			// ADD A DUMMY LINE TO THE DDUpload
			addLine("DUMMY");
			// SEND DD UPLOAD
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			logger.debug("[" + reportingName + "][ RUMRegionTest_DD ] DD line sent successfully for measure="+measureName);  
	    }
	}catch(Exception ex){
	    logger.error("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Frustrated request DD : " + ex.getMessage());
	    logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Frustrated request DD : ", ex);
	}
 }

  /**
	 * This method is used to send DD data along with the
	 * available measure value for Percentage_Slow
	 * 
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param e
	 */
public void Percentage_Slow_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
	     String msmtHost,
		 String msmtTime,
		 String state,
  EgTest e){	
  logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " 
       + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " 
       + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");

  RUMRegionTest d = (RUMRegionTest) e;

  String s = "";
  if(info != null) {
      int index = info.indexOf("+");
      if(index > -1) {
	  // Unlike the request methods, this cuts after the first '+' wherever it sits: for "a+b" the
	  // key is "b", and for "+42" it is "42". With no '+' in info, or a null info, the key is "",
	  // and an empty key is still passed to getDDData.
	  s = info.substring(index + 1);
      }
  }
  ArrayList ddDataArray = d.getDDData(s);
  // With no rows, nothing is queued and nothing is uploaded, so uploadStatus is left unchanged.
  if(ddDataArray == null || ddDataArray.size() == 0){
      return;
   }else{
          StringBuffer dataRow = null;
	  ArrayList al = null;
	  for(int i=0;i<ddDataArray.size();i++){
	    dataRow = new StringBuffer();
	    // Each element is expected to be an ArrayList of String cells; any other type throws
	    // ClassCastException, which is not caught here.
	    al = (ArrayList) ddDataArray.get(i);
	    String strDate = "";
	    String dateValue = "-"; 
	    for(int j=0;j<al.size();j++){
		// column 9 holds the date, reformatted for display
		if(j==9){
		    try{
		        strDate = (String) al.get(j);
		        Date exString = ((SimpleDateFormat) mySDF.clone()).parse(strDate);
		        dateValue = ((SimpleDateFormat) finalFormat.clone()).format(exString);
		    }
		    catch(Exception ex){
			// A value that will not parse is logged, and dateValue keeps its last good value, or
			// "-" if no value has parsed in this row. The row is still appended, so every row
			// keeps the same number of fields.
			logger.error("[" + reportingName + "][ RUMRegionTest_DD ] " + "Exception while Parsing Date in Percentage slow DD : " + strDate);
		    }
		 dataRow.append(dateValue).append(fieldSep);

                }
		else{
		    // Each cell is followed by fieldSep, so every line ends with a trailing separator. A
		    // null cell is appended as the text "null".
		    dataRow.append((String) al.get(j)).append(fieldSep);
		}

	    }
	    if(dataRow != null && dataRow.length() > 0) {
		// ADD A LINE TO THE DDUPLOAD
		addLine(dataRow.toString());
	    }
	}

          // The upload runs once, after all rows have been queued, so every row goes out in a
          // single upload.
          try{
	    // SEND DD UPLOAD
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	}catch(Exception ex){
	    logger.error("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Percentage slow DD : " + ex.getMessage());
	    logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error occured in Percentage slow DD : ", ex);
	}

      }

}

  /**
	 * This method is used to send DD data along with the
	 * available measure value for Percentage_Normal 
	 * 
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param e
	 */
public void Percentage_Normal_dd (String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
	     String msmtHost,
		 String msmtTime,
		 String state, EgTest e) {
	
	logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "methodName=" + methodName + " \t " + "measureName=" + measureName + " \t " + "targetHost=" + targetHost + " \t " 
	          + "reportingName=" + reportingName + " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName + " \t " + "info=" + info + " \t " 
	          + "msmtHost=" + msmtHost + " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
	    
	RUMRegionTest d = (RUMRegionTest) e;
	
	String s = "";
	  if(info != null) {
	      int index = info.indexOf("+");
	      if(index > -1) {
		  s = info.substring(index + 1);
	      }
	  }
	  // This reads getDDResourceData, not getDDData. Row cells are index 0 (the url) and index 1
	  // (the percentage), so every row needs at least two entries.
	  ArrayList ddDataArray = d.getDDResourceData(s);
		if (ddDataArray == null || ddDataArray.size() == 0)
		    {
			return;
		    }
		else
		    {
			StringBuffer dataRow = null;
			ArrayList al = null;
			String url = null;
			String per = null;

			for (int i = 0; i < ddDataArray.size(); i++)
			    {
				dataRow = new StringBuffer();
				al = (ArrayList) ddDataArray.get(i);
				url = (String)al.get(0);
				per = (String)al.get(1);
				// Rows whose percentage is null or "-" are skipped. If every row is skipped, the
				// upload below still runs with no lines queued.
				if(per != null && !(per.equals("-"))){
				dataRow.append(url).append(fieldSep);			
				dataRow.append(per).append(fieldSep);
				if (dataRow != null && dataRow.length() > 0)
				    {
					// ADD A LINE TO THE DDUPLOAD
					addLine(dataRow.toString());
				    }
				}
			}

			
			// The upload runs even when no line was added above.
			try
			    {
				// SEND DD UPLOAD
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			}
			catch (Exception ex)
			    {
				logger.error("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error in sending DD for measure " + measureName + " : " + ex.getMessage());
				logger.trace("[" + reportingName + "][ RUMRegionTest_DD ] " + "Error in sending DD for measure " + measureName, ex);
			    }
		    }

	
}
}
