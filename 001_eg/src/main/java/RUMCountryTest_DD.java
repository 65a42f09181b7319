/*
 * Collects DD lines for request measures of one site and passes them to the inherited
 * uploadResults, using the RUMCountryTest given as testObj as the data source. Each handler
 * derives a site name from the info argument and asks that test object for data. It then queues
 * lines with addLine and uploads them with the caller's measurement fields. The count handlers
 * only check an availability key of the form Category:site and send a single DUMMY line, while the
 * two percentage handlers turn the returned rows into lines joined with fieldSep. Every handler
 * stores its upload result in the shared uploadStatus field, and exceptions raised inside its try
 * blocks are logged rather than rethrown.
 */
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Relies on addLine, uploadResults and fieldSep from EgTest_DD; every handler takes the same
 * eleven arguments, of which targetHost is only logged and never passed to uploadResults, and
 * testObj must be a RUMCountryTest.
 */
public class RUMCountryTest_DD extends EgTest_DD {
	/**
	 * Looked up by the name RUMLOGGER rather than by class, so that logger's level controls the
	 * trace, debug and error output of every handler here.
	 */
	private static Logger logger = LoggerFactory.getLogger("RUMLOGGER");
	/**
	 * Overwritten by each upload call, so it holds only the result of the latest upload made by
	 * any handler of this instance; it is left unchanged when a handler uploads nothing or fails
	 * before uploading.
	 */
	boolean uploadStatus = false;
	private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Input pattern for the timestamp column of Percentage_Slow_dd; SimpleDateFormat keeps mutable
	 * state, so this shared static instance is cloned before each parse rather than used directly.
	 */
	private final static SimpleDateFormat mySDF = new SimpleDateFormat(
			myDatePattern, Locale.US);
	/**
	 * Output pattern for that column: day first, then month, then the year, with the time kept in
	 * the same 24-hour form.
	 */
	private final static SimpleDateFormat finalFormat = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm:ss", Locale.US);

	public RUMCountryTest_DD(String s) {
		super(s);
	}

	/**
	 * Sends one DUMMY line for the all-requests measure, but only when the test object reports DD
	 * for the key "All:" followed by the site name.
	 */
	public void Page_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObj) {

		// The message is concatenated before trace is called, so it is built even when trace
		// output is off; null arguments appear as the text null.
		logger.trace("[" + reportingName + "][ " + "RUMCountryTest_DD"
				+ " ] " + "methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t "
				+ "reportingName=" + reportingName + " \t " + "portNo="
				+ portNo + " \t " + "siteName=" + siteName + " \t "
				+ "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t "
				+ "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
		// This cast sits outside the try, so a testObj of another type throws ClassCastException
		// to the caller instead of being logged.
		RUMCountryTest eg = (RUMCountryTest) testObj;
		// Stays empty when info is null, empty or has no plus sign, giving the key "All:" alone;
		// with a plus sign the first character is dropped wherever the plus sign is, so "+site1"
		// gives "site1".
		String sitename = "";
		if ((info != null) && (info.length() > 0)) {
			if (info.indexOf("+") > -1)
				sitename = info.substring(1);
		}

		try {
			// isDDAvailable is called once for this log and again in the if below; only the second
			// result decides whether anything is sent.
			logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "isDDAvailable= "
					+ eg.isDDAvailable("All:" + sitename));
			if (eg.isDDAvailable("All:" + sitename)) {
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD is available for measure=" + measureName
						+ ", sending dummy");
				// The line is queued before uploadResults so the upload has content; this handler
				// adds no rows beyond this one line.
				addLine("DUMMY");

				// Passes the caller's fields through unchanged apart from targetHost; an exception
				// here skips the success log and goes to the catch below.
				uploadStatus = this.uploadResults(methodName, measureName,
						reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD line sent successfully for measure="
						+ measureName);
			}

		} catch (Exception e) {
			// Only the message reaches the error level; the full stack trace is logged separately
			// at trace level.
			logger.error("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Page request DD : " + e.getMessage());
			logger.trace("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Page request DD : ", e);
		}

	}

	/**
	 * Same flow as Page_Requests_dd, but the availability key is "Slow:" plus the site name.
	 */
	public void Slow_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObj) {
		logger.trace("[" + reportingName + "][ " + "RUMCountryTest_DD"
				+ " ] " + "methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t "
				+ "reportingName=" + reportingName + " \t " + "portNo="
				+ portNo + " \t " + "siteName=" + siteName + " \t "
				+ "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t "
				+ "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
		RUMCountryTest eg = (RUMCountryTest) testObj;
		String sitename = "";
		// Same site-name rule as the other count handlers: the whole of info minus its first
		// character, if info contains a plus sign anywhere.
		if ((info != null) && (info.length() > 0)) {
			if (info.indexOf("+") > -1)
				sitename = info.substring(1);
		}

		try {
			logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "isDDAvailable= "
					+ eg.isDDAvailable("Slow:" + sitename));
			if (eg.isDDAvailable("Slow:" + sitename)) {
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD is available for measure=" + measureName
						+ ", sending dummy");
				addLine("DUMMY");

				uploadStatus = this.uploadResults(methodName, measureName,
						reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD line sent successfully for measure="
						+ measureName);

			}

		} catch (Exception e) {
			logger.error("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Slow request DD : " + e.getMessage());
			logger.trace("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Slow request DD : ", e);
		}
	}

	/**
	 * Same flow as Page_Requests_dd with the key "Error:" plus the site name.
	 */
	public void Error_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObj) {
		logger.trace("[" + reportingName + "][ " + "RUMCountryTest_DD"
				+ " ] " + "methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t "
				+ "reportingName=" + reportingName + " \t " + "portNo="
				+ portNo + " \t " + "siteName=" + siteName + " \t "
				+ "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t "
				+ "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");

		RUMCountryTest eg = (RUMCountryTest) testObj;
		String sitename = "";
		if ((info != null) && (info.length() > 0)) {
			if (info.indexOf("+") > -1)
				sitename = info.substring(1);
		}

		try {
			logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "isDDAvailable= "
					+ eg.isDDAvailable("Error:" + sitename));
			if (eg.isDDAvailable("Error:" + sitename)) {
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD is available for measure=" + measureName
						+ ", sending dummy");
				addLine("DUMMY");

				uploadStatus = this.uploadResults(methodName, measureName,
						reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD line sent successfully for measure="
						+ measureName);

			}

		} catch (Exception e) {
			logger.error("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Error request DD : " + e.getMessage());
			logger.trace("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Error request DD : ", e);
		}
	}

	/**
	 * Same flow as Page_Requests_dd with the key "Satisfied:" plus the site name.
	 */
	public void Satisfied_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObj) {
		logger.trace("[" + reportingName + "][ " + "RUMCountryTest_DD"
				+ " ] " + "methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t "
				+ "reportingName=" + reportingName + " \t " + "portNo="
				+ portNo + " \t " + "siteName=" + siteName + " \t "
				+ "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t "
				+ "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");

		RUMCountryTest eg = (RUMCountryTest) testObj;
		String sitename = "";
		if ((info != null) && (info.length() > 0)) {
			if (info.indexOf("+") > -1)
				sitename = info.substring(1);
		}

		try {
			logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "isDDAvailable= "
					+ eg.isDDAvailable("Satisfied:" + sitename));
			if (eg.isDDAvailable("Satisfied:" + sitename)) {
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD is available for measure=" + measureName
						+ ", sending dummy");
				addLine("DUMMY");

				uploadStatus = this.uploadResults(methodName, measureName,
						reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD line sent successfully for measure="
						+ measureName);

			}

		} catch (Exception e) {
			logger.error("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Satisfied request DD : "
					+ e.getMessage());
			logger.trace("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Satisfied request DD : ", e);
		}
	}

	/**
	 * Same flow as Page_Requests_dd, but the key prefix is "Tolerating:", not the word used in the
	 * method name.
	 */
	public void Tolerated_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObj) {
		logger.trace("[" + reportingName + "][ " + "RUMCountryTest_DD"
				+ " ] " + "methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t "
				+ "reportingName=" + reportingName + " \t " + "portNo="
				+ portNo + " \t " + "siteName=" + siteName + " \t "
				+ "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t "
				+ "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");

		RUMCountryTest eg = (RUMCountryTest) testObj;
		String sitename = "";
		if ((info != null) && (info.length() > 0)) {
			if (info.indexOf("+") > -1)
				sitename = info.substring(1);
		}

		try {
			logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "isDDAvailable= "
					+ eg.isDDAvailable("Tolerating:" + sitename));
			if (eg.isDDAvailable("Tolerating:" + sitename)) {
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD is available for measure=" + measureName
						+ ", sending dummy");
				addLine("DUMMY");

				uploadStatus = this.uploadResults(methodName, measureName,
						reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD line sent successfully for measure="
						+ measureName);

			}

		} catch (Exception e) {
			logger.error("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Tolerated request DD : "
					+ e.getMessage());
			logger.trace("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Tolerated request DD : ", e);
		}
	}

	/**
	 * Same flow as Page_Requests_dd with the key "Frustrated:" plus the site name.
	 */
	public void Frustrated_Requests_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObj) {

		logger.trace("[" + reportingName + "][ " + "RUMCountryTest_DD"
				+ " ] " + "methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t "
				+ "reportingName=" + reportingName + " \t " + "portNo="
				+ portNo + " \t " + "siteName=" + siteName + " \t "
				+ "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t "
				+ "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");

		RUMCountryTest eg = (RUMCountryTest) testObj;
		String sitename = "";
		if ((info != null) && (info.length() > 0)) {
			if (info.indexOf("+") > -1)
				sitename = info.substring(1);
		}

		try {
			logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "isDDAvailable= "
					+ eg.isDDAvailable("Frustrated:" + sitename));
			if (eg.isDDAvailable("Frustrated:" + sitename)) {
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD is available for measure=" + measureName
						+ ", sending dummy");
				addLine("DUMMY");

				uploadStatus = this.uploadResults(methodName, measureName,
						reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
				logger.debug("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "DD line sent successfully for measure="
						+ measureName);

			}

		} catch (Exception e) {
			logger.error("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Frustrated request DD : "
					+ e.getMessage());
			logger.trace("[" + reportingName + "][ RUMCountryTest_DD ] "
					+ "Error occured in Frustrated request DD : ", e);
		}
	}

	/**
	 * Uploads one line per row of getDDData for the site, reformatting the timestamp in column 9;
	 * nothing is queued or uploaded when that list is null or empty.
	 */
	public void Percentage_Slow_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObj) {
		logger.trace("[" + reportingName + "][ " + "RUMCountryTest_DD"
				+ " ] " + "methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t "
				+ "reportingName=" + reportingName + " \t " + "portNo="
				+ portNo + " \t " + "siteName=" + siteName + " \t "
				+ "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t "
				+ "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
		RUMCountryTest eg = (RUMCountryTest) testObj;
		String sitename = "";
		// Unlike the count handlers, the site name is the text after the first plus sign, so
		// "x+site1" gives "site1"; with no plus sign it stays empty.
		if ((info != null) && (info.indexOf("+") > -1)) {
			sitename = info.substring(info.indexOf("+") + 1);
		}

		// Each element must be an ArrayList of String cells; the row cast and the casts of cells
		// outside column 9 are not inside any try, so a wrong type escapes as ClassCastException.
		ArrayList ddData = eg.getDDData(sitename);
		if ((ddData != null) && (ddData.size() != 0)) {
			StringBuffer buffer = null;

			for (int i = 0; i < ddData.size(); i++) {
				// A fresh buffer per row keeps each line from carrying cells of earlier rows.
				buffer = new StringBuffer();
				ArrayList list = (ArrayList) ddData.get(i);
				String olddate = "";
				// Reset to "-" for every row, which is what column 9 shows when its cell is null
				// or does not match yyyy-MM-dd HH:mm:ss, since both cases throw inside the try
				// below.
				String newDate = "-";
				// Every cell, the last included, is followed by fieldSep, so a row of 10 cells
				// gives 10 separators; a null cell outside column 9 is appended as the text null.
				for (int j = 0; j < list.size(); j++) {
					// column 9 holds a timestamp that is reformatted for display
					if (j == 9) {
						try {
							olddate = (String) list.get(j);
							Date dt = ((SimpleDateFormat) mySDF.clone()).parse(olddate);
							newDate = ((SimpleDateFormat) finalFormat.clone()).format(dt);
						} catch (Exception e) {
							logger.error("[" + reportingName + "][ "
									+ "RUMCountryTest_DD" + " ] "
									+ "Exception while Parsing Date in Percentage slow DD : "
									+ olddate);
						}
						buffer.append(newDate).append(fieldSep);
					} else
						buffer.append((String) list.get(j)).append(fieldSep);
				}
				// A row with no cells leaves the buffer empty and adds no line.
				if ((buffer != null) && (buffer.length() > 0)) {
					addLine(buffer.toString());
				}
			}

			// Runs once after all rows are queued, even if every row was empty; only failures of
			// the upload itself are caught here.
			try {
				uploadStatus = this.uploadResults(methodName, measureName,
						reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
			} catch (Exception e) {
				logger.error("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "Error occured in Percentage slow DD : "
						+ e.getMessage());
				logger.trace("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "Error occured in Percentage slow DD : ", e);
			}
		}
	}

	/**
	 * Uploads name and percentage pairs from getDDResourceData for the site, using the same
	 * plus-sign rule for the site name as Percentage_Slow_dd.
	 */
	public void Percentage_Normal_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest testObj) {

		logger.trace("[" + reportingName + "][ " + "RUMCountryTest_DD"
				+ " ] " + "methodName=" + methodName + " \t " + "measureName="
				+ measureName + " \t " + "targetHost=" + targetHost + " \t "
				+ "reportingName=" + reportingName + " \t " + "portNo="
				+ portNo + " \t " + "siteName=" + siteName + " \t "
				+ "info=" + info + " \t " + "msmtHost=" + msmtHost + " \t "
				+ "msmtTime=" + msmtTime + " \t " + "state=" + state + " \t ");
		RUMCountryTest eg = (RUMCountryTest) testObj;
		String sitename = "";
		if ((info != null) && (info.indexOf("+") > -1)) {
			sitename = info.substring(info.indexOf("+") + 1);
		}

		// A null or empty list means no lines and no upload.
		ArrayList lData = eg.getDDResourceData(sitename);
		if ((lData != null) && (lData.size() != 0)) {
			StringBuffer buffer = null;

			for (int i = 0; i < lData.size(); i++) {
				buffer = new StringBuffer();
				ArrayList list = (ArrayList) lData.get(i);
				// Each row needs at least two cells, the name first and the percent second; a
				// shorter row throws IndexOutOfBoundsException here, outside any try.
				String resourceName = (String) list.get(0);
				String percent = (String) list.get(1);
				// Rows whose percent is null or the placeholder "-" are skipped, so a row of
				// "home" and "-" adds nothing, while "home" and "42" adds home, fieldSep, 42,
				// fieldSep.
				if ((percent == null) || (percent.equals("-"))) {
				} else {
					buffer.append(resourceName).append(fieldSep);
					buffer.append(percent).append(fieldSep);

					if ((buffer != null) && (buffer.length() > 0)) {
						addLine(buffer.toString());
					}
				}
			}

			// Runs even when every row was skipped, so this upload may carry no lines from this
			// call.
			try {
				uploadStatus = this.uploadResults(methodName, measureName,
						reportingName, portNo, siteName, info, msmtHost,
						msmtTime, state);
			} catch (Exception e) {
				logger.error("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "Error in sending DD for measure " + measureName
						+ " : " + e.getMessage());
				logger.trace("[" + reportingName + "][ RUMCountryTest_DD ] "
						+ "Error in sending DD for measure " + measureName, e);
			}
		}

	}
}
