/*
 * Builds and uploads DD rows for RUM measures, with one public method per measure, each taking the
 * same ten strings plus a test object that it casts to RUMDeviceTest. Six of the methods take a
 * target element from info and ask the test whether DD is available under a key made of a fixed
 * category, a colon and that element. When it is, they add a single "DUMMY" line and call
 * uploadResults. The two percentage methods instead pull row lists from the test, turn each row
 * into a fieldSep-terminated line with addLine, and upload once after all rows are added. Each
 * upload result is stored in the shared uploadStatus field, and exceptions from the upload step
 * are logged rather than rethrown.
 */
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RUMDeviceTest_DD extends EgTest_DD {

	/**
	 * One logger, looked up by the name "RUMLOGGER" rather than by class, is shared by every
	 * instance, so each message carries the reportingName and a class tag in brackets to tell the
	 * calls apart.
	 */
	private static Logger logger = LoggerFactory.getLogger("RUMLOGGER");

	/**
	 * Holds the return value of the most recent uploadResults call made by any of the methods; it
	 * starts false, is overwritten rather than combined on each upload, and keeps its old value
	 * when an upload throws.
	 */
	boolean uploadStatus = false;

	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Parser for the timestamp column read in Percentage_Slow_dd; being static and shared, it is
	 * cloned before each use rather than used directly.
	 */
	private static final SimpleDateFormat mySDF = new SimpleDateFormat(
			myDatePattern, Locale.US);

	/**
	 * Output pattern for that same column: day, month and year separated by slashes, followed by
	 * the unchanged time.
	 */
	private static final SimpleDateFormat finalFormat = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm:ss", Locale.US);

	/**
	 * DD implementation class for RUM targets
	 */
	public RUMDeviceTest_DD(String name) {
		// Passes the name straight to EgTest_DD; nothing else is set here, since the logger and
		// formatters are static and uploadStatus defaults to false.
		super(name);
	}

	
	/**
	 * Sends a dummy DD line for the Page Requests measure when DD is
	 * available for the target element
	 */
	public void Page_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test) {

		// Every argument is traced, including targetHost, which this method otherwise neither uses
		// nor passes to uploadResults.
		logger.trace("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " methodName=" + methodName + " \t "
				+ "measureName=" + measureName + " \t " + "targetHost="
				+ targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName
				+ " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost
				+ " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state
				+ " \t ");

		// The cast sits outside the try, so a test of another type throws ClassCastException to
		// the caller instead of being logged.
		RUMDeviceTest rumDeviceTest = (RUMDeviceTest) test;

		String targetElement = "";

		// The element is set only when info contains a "+", and then by dropping the first
		// character, so "+Home" gives "Home"; without a "+" it stays empty and the key below
		// becomes "All:".
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			targetElement = info.substring(1);
		}

		try {

			// This log calls isDDAvailable once and the if below calls it again with the same key,
			// so the check runs twice per invocation.
			logger.debug(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" isDDAvailable= ")
					.append(rumDeviceTest.isDDAvailable("" + "All" + ":"
							+ targetElement))
					.toString());

			// The key is the category "All", a colon and the element, e.g. "All:Home"; when it is
			// false nothing is added or uploaded and the method simply returns.
			if (rumDeviceTest.isDDAvailable("" + "All" + ":" + targetElement)) {
				logger.debug("[" + reportingName +  "][ RUMDeviceTest_DD ]" + " DD is available for measure=" + measureName+", sending dummy");
				// The row is only the literal "DUMMY", and it is added before uploadResults is
				// called.
				addLine("DUMMY");
				
				uploadStatus = uploadResults(
						methodName,
						measureName,
						reportingName,
						portNo,
						siteName,
						info,
						msmtHost,
						msmtTime,
						state);
				// Reached only when uploadResults returns without throwing, whatever value it
				// returned.
				logger.debug("[" + reportingName +  "][ RUMDeviceTest_DD ]" + " DD line sent successfully for measure=" + measureName);

			}

		} catch (Exception e) {

			// The error line records just the message; the trace line after it passes the
			// exception itself, so the stack trace appears only at trace level.
			logger.error(new StringBuffer().append("[")
					.append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Page request DD : ")
					.append(e.getMessage()).toString());

			logger.trace(new StringBuffer().append("[")
					.append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Page request DD : ").toString(),
					e);
		}

	}
	
	/**
	 * Sends a dummy DD line for the Slow Requests measure when DD is
	 * available for the target element
	 */
	public void Slow_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test) {

		logger.trace("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " methodName=" + methodName + " \t "
				+ "measureName=" + measureName + " \t " + "targetHost="
				+ targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName
				+ " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost
				+ " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state
				+ " \t ");

		RUMDeviceTest rumDeviceTest = (RUMDeviceTest) test;

		String targetElement = "";

		// Same element rule as Page_Requests_dd: the first character is dropped only when a "+"
		// occurs anywhere in info.
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			targetElement = info.substring(1);
		}

		try {

			logger.debug(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" isDDAvailable= ")
					.append(rumDeviceTest.isDDAvailable("" + "Slow" + ":"
							+ targetElement))
					.toString());

			// Looks up "Slow:" plus the element; info is still passed whole to uploadResults, not
			// the derived element.
			if (rumDeviceTest.isDDAvailable("" + "Slow" + ":" + targetElement)) {
				logger.debug("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " DD is available for measure=" + measureName+", sending dummy");
				addLine("DUMMY");

				uploadStatus = uploadResults(
						methodName,
						measureName,
						reportingName,
						portNo,
						siteName,
						info,
						msmtHost,
						msmtTime,
						state);
				logger.debug("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " DD line sent successfully for measure=" + measureName);

			}

		} catch (Exception e) {

			logger.error(new StringBuffer().append("[")
					.append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Slow request DD : ")
					.append(e.getMessage()).toString());

			logger.trace(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Slow request DD : ").toString(),e);
		}

	}
	
	/**
	 * Sends a dummy DD line for the Error Requests measure when DD is
	 * available for the target element
	 */
	public void Error_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test) {

		logger.trace("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " methodName=" + methodName + " \t "
				+ "measureName=" + measureName + " \t " + "targetHost="
				+ targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName
				+ " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost
				+ " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state
				+ " \t ");

		RUMDeviceTest rumDeviceTest = (RUMDeviceTest) test;

		String targetElement = "";

		// Same element rule again, so for info "+Home" the key checked below is "Error:Home".
		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			targetElement = info.substring(1);
		}

		try {

			logger.debug(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" isDDAvailable= ")
					.append(rumDeviceTest.isDDAvailable("" + "Error" + ":"
							+ targetElement))
					.toString());

			// Uses the "Error" category; the remaining steps match the other single-row methods
			// exactly.
			if (rumDeviceTest.isDDAvailable("" + "Error" + ":" + targetElement)) {
				logger.debug("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " DD is available for measure=" + measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(
						methodName,
						measureName,
						reportingName,
						portNo,
						siteName,
						info,
						msmtHost,
						msmtTime,
						state);
				logger.debug("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " DD line sent successfully for measure=" + measureName);

			}

		} catch (Exception e) {

			logger.error(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Error request DD : ")
					.append(e.getMessage()).toString());

			logger.trace(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Error request DD : ").toString(),e);
		}

	}
	
	/**
	 * Sends a dummy DD line for the Satisfied Requests measure when DD is
	 * available for the target element
	 */
	public void Satisfied_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test) {

		logger.trace("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " methodName=" + methodName + " \t "
				+ "measureName=" + measureName + " \t " + "targetHost="
				+ targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName
				+ " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost
				+ " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state
				+ " \t ");

		RUMDeviceTest rumDeviceTest = (RUMDeviceTest) test;

		String targetElement = "";

		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			targetElement = info.substring(1);
		}

		try {

			logger.debug(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" isDDAvailable= ")
					.append(rumDeviceTest.isDDAvailable("" + "Satisfied" + ":"
							+ targetElement)).toString());

			// Uses the "Satisfied" category, e.g. "Satisfied:Home" for info "+Home".
			if (rumDeviceTest.isDDAvailable("" + "Satisfied" + ":"
					+ targetElement)) {
				logger.debug("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " DD is available for measure=" + measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(
						methodName, 
						measureName, 
						reportingName,
						portNo, 
						siteName, 
						info,
						msmtHost,
						msmtTime, 
						state);
				logger.debug("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " DD line sent successfully for measure=" + measureName);

			}

		} catch (Exception e) {

			logger.error(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Satisfied request DD : ")
					.append(e.getMessage()).toString());

			logger.trace(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Satisfied request DD : ")
					.toString(), e);
		}

	}
	
	/**
	 * Sends a dummy DD line for the Tolerated Requests measure when DD is
	 * available for the target element
	 */
	public void Tolerated_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test) {

		logger.trace("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " methodName=" + methodName + " \t "
				+ "measureName=" + measureName + " \t " + "targetHost="
				+ targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName
				+ " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost
				+ " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state
				+ " \t ");

		RUMDeviceTest rumDeviceTest = (RUMDeviceTest) test;

		String targetElement = "";

		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			targetElement = info.substring(1);
		}

		try {

			logger
					.debug(new StringBuffer()
							.append("[")
							.append(reportingName)
							.append("][ RUMDeviceTest_DD ]")
							.append(" isDDAvailable= ")
							.append(
									rumDeviceTest.isDDAvailable("" + "Tolerating" + ":"
											+ targetElement)).toString());

			// The key prefix here is "Tolerating", not "Tolerated" as in the method name, so
			// availability is checked as, for example, "Tolerating:Home".
			if (rumDeviceTest.isDDAvailable("" + "Tolerating" + ":"
					+ targetElement)) {
				logger.debug("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " DD is available for measure=" + measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(
						methodName,
						measureName,
						reportingName,
						portNo,
						siteName, 
						info,
						msmtHost, 
						msmtTime,
						state);
				
				logger.debug("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " DD line sent successfully for measure=" + measureName);

			}

		} catch (Exception e) {

			logger.error(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Tolerated request DD : ")
					.append(e.getMessage()).toString());

			logger.trace(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Tolerated request DD : ")
					.toString(), e);
		}

	}
	
	/**
	 * Sends a dummy DD line for the Frustrated Requests measure when DD is
	 * available for the target element
	 */
	public void Frustrated_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test) {

		logger.trace("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " methodName=" + methodName + " \t "
				+ "measureName=" + measureName + " \t " + "targetHost="
				+ targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName
				+ " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost
				+ " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state
				+ " \t ");

		RUMDeviceTest rumDeviceTest = (RUMDeviceTest) test;

		String targetElement = "";

		if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
			targetElement = info.substring(1);
		}

		try {

			logger
					.debug(new StringBuffer()
							.append("[")
							.append(reportingName)
							.append("][ RUMDeviceTest_DD ]")
							.append(" isDDAvailable= ")
							.append(
									rumDeviceTest.isDDAvailable("" + "Frustrated" + ":"
											+ targetElement)).toString());

			// Checks "Frustrated:" plus the element; as in the other single-row methods, any
			// exception in this try is logged and swallowed, and uploadStatus keeps its earlier
			// value.
			if (rumDeviceTest.isDDAvailable("" + "Frustrated" + ":"
					+ targetElement)) {
				
				logger.debug("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " DD is available for measure=" + measureName+", sending dummy");
				addLine("DUMMY");
				uploadStatus = uploadResults(
					methodName,
					measureName,
					reportingName,
					portNo,
					siteName,
					info,
					msmtHost,
					msmtTime,
					state);
				logger.debug("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " DD line sent successfully for measure=" + measureName);

			}

		} catch (Exception e) {

			logger.error(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Frustrated request DD : ")
					.append(e.getMessage()).toString());

			logger.trace(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Frustrated request DD : ")
					.toString(), e);
		}

	}
	
	/**
	 * Sends the DD rows for the Percentage Slow measure of the target element
	 */
	public void Percentage_Slow_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test) {

		logger.trace("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " methodName=" + methodName + " \t "
				+ "measureName=" + measureName + " \t " + "targetHost="
				+ targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName
				+ " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost
				+ " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state
				+ " \t ");

		RUMDeviceTest rumDeviceTest = (RUMDeviceTest) test;

		String targetElement = "";
		// Unlike the single-row methods, the element is everything after the first "+", so both
		// "site+Checkout" and "+Checkout" give "Checkout"; with no "+" it stays empty.
		if (info != null && info.indexOf("+") > -1) {
			targetElement = info.substring(info.indexOf("+") + 1);
		}

		// getDDData is called outside any try, so an exception from it reaches the caller.
		ArrayList<ArrayList<String>> slowData = rumDeviceTest
				.getDDData(targetElement);

		// With no rows, nothing is added and uploadResults is never called, so uploadStatus keeps
		// its previous value.
		if (slowData == null || slowData.size() == 0) {
			return;

		}

		ArrayList<String> row = null;

		StringBuffer buffer = null;

		SimpleDateFormat sdf = null;

		// Each row becomes one line in which every cell is followed by fieldSep, the last
		// included, so cells a, b, c yield a, sep, b, sep, c, sep.
		for (int i = 0; i < slowData.size(); i++) {
			buffer = new StringBuffer();
			row = slowData.get(i);
			String msmtMin = "";
			String msmtDate = "-";

			// The reformatting is chosen by position only, so rows shorter than ten cells never
			// reach index 9 and are copied unchanged.
			for (int meaureValueIndex = 0; meaureValueIndex < row.size(); meaureValueIndex++) {

				// column 9 holds a timestamp that is reformatted for the DD line
				if (meaureValueIndex == 9) {
					// Any failure while parsing or formatting leaves msmtDate at "-", so the
					// column still appears in the line with that placeholder and the row is kept.
					try {
						msmtMin = row.get(meaureValueIndex);
						// This parses "yyyy-MM-dd HH:mm:ss" and rewrites it as "dd/MM/yyyy
						// HH:mm:ss", which moves the day first and uses slashes. Each call works
						// on its own copy of the two static formatters.
						Date date = ((SimpleDateFormat) mySDF.clone()).parse(msmtMin);
						msmtDate = ((SimpleDateFormat) finalFormat.clone()).format(date);
					} catch (Exception e) {
						logger
								.error("[" + reportingName
										+ "][ RUMDeviceTest_DD ]"
										+ " Exception while Parsing Date in Percentage slow DD : "
										+ msmtMin);
					}
					buffer.append(msmtDate).append(fieldSep);
				} else {
					// Other cells are copied as they are; a null cell appended to a StringBuffer
					// becomes the text "null".
					buffer.append(row.get(meaureValueIndex)).append(fieldSep);
				}

			}

			// buffer is never null here, so this test only skips rows with no cells, which would
			// otherwise add an empty line.
			if (buffer != null && buffer.length() > 0) {
				addLine(buffer.toString());

			}

		}

		// One upload covers all the lines added in the loop above; only this call is guarded, so
		// exceptions raised while building lines propagate.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception e) {

			logger.error(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Percentage slow DD : ")
					.append(e.getMessage()).toString());

			logger.trace(new StringBuffer().append("[").append(reportingName)
					.append("][ RUMDeviceTest_DD ]")
					.append(" Error occured in Percentage slow DD : ")
					.toString(), e);
		}

	}
	
	/**
	 * Sends the DD rows for the Percentage Normal measure of the target
	 * element, skipping rows whose value is "-"
	 */
	public void Percentage_Normal_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test) {

		logger.trace("[" + reportingName + "]" + "[ RUMDeviceTest_DD ]" + " methodName=" + methodName + " \t "
				+ "measureName=" + measureName + " \t " + "targetHost="
				+ targetHost + " \t " + "reportingName=" + reportingName
				+ " \t " + "portNo=" + portNo + " \t " + "siteName=" + siteName
				+ " \t " + "info=" + info + " \t " + "msmtHost=" + msmtHost
				+ " \t " + "msmtTime=" + msmtTime + " \t " + "state=" + state
				+ " \t ");

		RUMDeviceTest rumDeviceTest = (RUMDeviceTest) test;

		String targetElement = "";
		if (info != null && info.indexOf("+") > -1) {
			targetElement = info.substring(info.indexOf("+") + 1);
		}

		// Rows come from getDDResourceData rather than getDDData, and the call is unguarded, as is
		// the row access below.
		ArrayList<ArrayList<String>> slowData = rumDeviceTest.getDDResourceData(targetElement);

		if (slowData == null || slowData.size() == 0) {
			return;

		}

		ArrayList<String> row = null;

		StringBuffer buffer = null;

		String msmtAttribute = null;
		String msmtValue = null;

		for (int i = 0; i < slowData.size(); i++) {
			buffer = new StringBuffer();
			row = slowData.get(i);

			// Only the first two cells are read, so each row needs at least two entries or get
			// throws IndexOutOfBoundsException out of the method; any further cells are ignored.
			msmtAttribute = row.get(0);
			msmtValue = row.get(1);

			// A null value or the placeholder "-" skips the row, so rows ("a","12") and ("b","-")
			// yield just the line a, sep, 12, sep.
			if (msmtValue != null && !msmtValue.equals("-")) {

				buffer.append(msmtAttribute).append(fieldSep);
				buffer.append(msmtValue).append(fieldSep);

				if (buffer != null && buffer.length() > 0) {
					addLine(buffer.toString());

				}

			}

		}

		// The upload happens even when every row was skipped by the check above, in which case
		// this call added no lines.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
		} catch (Exception e) {

			// Unlike the other methods, these messages name the measure rather than a request
			// category.
			logger.error("[" + reportingName
					+ "][ RUMDeviceTest_DD ]" + " Error in sending DD for measure "
					+ measureName + " : " + e.getMessage());
			logger.trace("[" + reportingName
					+ "][ RUMDeviceTest_DD ]" + " Error in sending DD for measure "
					+ measureName, e);
		}

	}
	
}
