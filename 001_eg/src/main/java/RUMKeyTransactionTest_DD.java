/*
 * Builds the detail output for each key-transaction measure and uploads it. Every method takes the
 * same parameter list, and all but Percentage_Slow_dd write one DUMMY line and upload at once.
 * Percentage_Slow_dd takes the detail rows the companion test object kept for one info name. It
 * writes each row as fieldSep-joined fields with the timestamp field reformatted, and uploads only
 * when rows exist. uploadStatus holds the result of the latest upload from any of these methods,
 * and upload errors are logged rather than thrown.
 */
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RUMKeyTransactionTest_DD extends EgTest_DD {


	private static Logger logger = LoggerFactory.getLogger("RUMLOGGER");
	/**
	 * Overwritten by every upload call; a call that throws leaves the previous value, because the
	 * assignment never completes.
	 */
	boolean uploadStatus = false;
	/**
	 * Input shape of the timestamp found at row index 9.
	 */
	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * SimpleDateFormat is not thread-safe, so each call works on its own copy of these static
	 * instances.
	 */
	private static final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, Locale.US);
	/**
	 * Output shape for that field: day/month/year with a 24-hour time.
	 */
	private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);


	public RUMKeyTransactionTest_DD(String name) {
        super(name);

    }

	/**
	 * Writes the literal DUMMY line and uploads; targetHost and testObj go unused. The five
	 * methods below follow the same pattern and differ only in their log text.
	 */
	public void Page_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObj) {

		try {

			addLine("DUMMY");
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch(Exception e) {
			logger.error("Error occured in page request DD in RUMKeyTransactionTest_DD ",e);
        }
    }

	public void Slow_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObj) {
		try {

			addLine("DUMMY");
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      } catch(Exception e) {
			logger.error("Error occured in slow request DD in RUMKeyTransactionTest_DD ",e);
      }
    }

	public void Error_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObj) {
		try {

			addLine("DUMMY");
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		} catch(Exception e) {
			logger.error("Error occured in Error request DD in RUMKeyTransactionTest_DD ",e);
        }
    }

	public void Satisfied_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObj) {
		try {

			addLine("DUMMY");
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      } catch(Exception e) {
			logger.error("Error occured in Satisfied request DD in RUMKeyTransactionTest_DD ",e);
      }
    }

	public void Tolerated_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObj) {
		try {

			addLine("DUMMY");
			uploadStatus =uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      } catch(Exception e) {
			logger.error("Error occured in Tolerated requests DD in RUMKeyTransactionTest_DD ",e);
      }
    }

	public void Frustrated_Requests_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObj) {
		try {

			addLine("DUMMY");
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      } catch(Exception e) {
			logger.error("Error occured in Frustrated requests DD in RUMKeyTransactionTest_DD ",e);
      }
    }

	public void Percentage_Slow_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObj) {
		// testObj must be a RUMKeyTransactionTest; this cast sits outside any try, so another type
		// throws out of the method.
		RUMKeyTransactionTest testClassName = (RUMKeyTransactionTest)testObj;
		ArrayList slowDD;
		String infoName = "";

		System.out.println("***comming info : "+state);
		// The info name is the text after the first '+' in state. Without a '+' it stays
		// empty, and the lookup then finds no rows.
		if(state != null && (state.indexOf("+") >-1)){
			// Example: state "svc+Checkout" yields "Checkout", while "a+b+c" yields "b+c", because
			// only the first '+' splits.
			infoName = state.substring(state.indexOf("+")+1);
		}
		System.out.println("*** my debugs infoName : "+infoName);
		// getDDData removes the list, so a second call for the same info in one run gets null and
		// returns before uploading.
		slowDD = testClassName.getDDData(infoName);
		System.out.println("*** my debugs slowDD : "+slowDD);
		StringBuffer sb = null;

		// No rows means no upload at all, unlike the other methods, which always upload.
		if (slowDD == null || slowDD.size() == 0)
			return;

		for(int k=0;k<slowDD.size();k++){
			sb = new StringBuffer();
			ArrayList temp = (ArrayList)slowDD.get(k);
			String dt = "";
			// Value written for the timestamp when parsing fails; it is reset for each row.
			String td = "-";
			for(int i=0;i<temp.size();i++){

				// Field 9 holds the timestamp. Every other field is written as the string it
				// already is, followed by fieldSep, so each line also ends with a separator.
				if(i == 9){
					try{
						dt = (String)temp.get(i);
						Date d = ((SimpleDateFormat) mySDF.clone()).parse(dt);
						// A value in year-month-day order is rewritten as day/month/year, keeping
						// the time.
						td = ((SimpleDateFormat) finalFormat.clone()).format(d);
					}catch(Exception e){
						logger.error(new StringBuffer().append("Exception while Parsing Date in RUMKeyTransactionTest_DD ").append("Percentage_Slow_dd").append(" - ").append(dt).toString());
					}
					sb.append(td).append(fieldSep);
				}else{
					sb.append((String)temp.get(i)).append(fieldSep);
				}

			}
			// sb is never null once a row starts, and it is empty only for a row with no fields,
			// which then adds no line.
			if(sb != null && sb.length() >0)
				addLine(sb.toString());

		}
	   // A single upload covers all rows added above.
	   try{
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

		}catch(Exception e){
			logger.error("Error occured in Percentage requests DD in RUMKeyTransactionTest_DD ",e);
		}




    }

}
