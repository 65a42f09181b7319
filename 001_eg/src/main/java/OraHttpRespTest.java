/*
 * Turns the per-status HTTP response counters of one server home into five percentages for each
 * polling interval. getMetrics supplies 45 cumulative counters in the order of s_a_ohsResponses.
 * computeDiffs turns them into per-interval increases, using prev_values as the running baseline.
 * getFinalMetrics sums those increases over fixed index ranges for the 5xx, 4xx, 3xx and 2xx codes
 * and divides each sum by the total. Every failed collection resets the baseline to -1, so the
 * poll after it reports zeros instead of a jump.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraHttpRespTest extends EgO9iASHttpServerTest {

	public OraHttpRespTest(String[] test_args) {
		super(test_args);
		setMeasureCount(5);
		s_oraHomeDir =  getValueForParam("homeDir");
		System.out.println("s_oraHomeDir = " + s_oraHomeDir);
		setDefaults();
	}

	/**
	 * Sets every baseline to -1, which computeDiffs reads as "no earlier reading", so each counter
	 * yields a difference of 0 on the next poll.
	 */
	private void setDefaults() {
		for (int i = 0; i < prev_values.length; i++) {
			prev_values[i] = -1;
		}
	}

	/**
	 * Computes the measures for this test
	 */
	public void computeMeasures(Hashtable ht) {
		//compute the test measures
		// get http server process data
		ArrayList ohsResponseData = getMetrics(s_oraHomeDir, "ohs_responses", s_a_ohsResponses, measurePeriod);
		// A null result with the home's error flag set to "false" is treated as a quiet miss: the
		// baselines are reset and nothing is reported.
		if (ohsResponseData == null && ((String) ht_errors.get(s_oraHomeDir)).equals("false")) {
			setDefaults();
			return;
		}

		// Any other null result reports an error measure, and the baselines are still reset.
		if (ohsResponseData == null) {
			addNewMeasure(null, true);
			setDefaults();
			return;
		}
		ArrayList finalMetrics = getFinalMetrics(ohsResponseData);
		// Reports nothing when no differences could be computed.
		if (finalMetrics == null || finalMetrics.size() <= 0) return;
		
		addNewMeasure(finalMetrics);
	}

	/**
	 * values must hold at least prev_values.length (45) entries in s_a_ohsResponses order, because
	 * it is read by the same index.
	 */
	private ArrayList computeDiffs(ArrayList values) {
		if (values == null) {
			setDefaults();
			return null;
		}
		//get the difference of all the responses since the previous run
		ArrayList finalValues = new ArrayList();
		for (int i = 0; i < prev_values.length; i++) {
			double diff = 0;
			Double current = null;
			current = (Double) values.get(i);
			// Counter 42 going from 10 to 17 gives 7. A counter read for the first time, or after
			// a reset, gives 0. A counter that dropped also gives 0, and its new lower value
			// becomes the baseline.
			if (prev_values[i] >= 0 && current != null) {
				diff = (current.doubleValue() - prev_values[i]);
				/* counters may have been reset; negative values are not allowed */
				if (diff < 0) diff = 0;
			}
			finalValues.add(new Double(diff));
			// A null counter reports 0 and keeps its old baseline, so it is compared against that
			// baseline again next time.
			if (current != null) prev_values[i] = current.doubleValue();
		}
		return finalValues;
	}

	private ArrayList getFinalMetrics(ArrayList values) {
		double sumOfResponses = 0;

		ArrayList differences = computeDiffs(values);
		if (differences == null || differences.size() == 0) return null;

		for (int i = 0; i < differences.size(); i++)
			sumOfResponses += ((Double) differences.get(i)).doubleValue();

		double sumServerErrors = 0;
		// The index ranges follow s_a_ohsResponses: 0–8 are the nine 5xx codes, 9–29 the
		// twenty-one 4xx codes, 30–36 the seven 3xx codes and 37–44 the eight 2xx codes.
		for (int i = 0; i < 9; i++)
			sumServerErrors += ((Double) differences.get(i)).doubleValue();

		double sumClientErrors = 0;
		for (int i = 9; i < 30; i++)
			sumClientErrors += ((Double) differences.get(i)).doubleValue();

		double sumRedirectErrors = 0;
		for (int i = 30; i < 37; i++)
			sumRedirectErrors += ((Double) differences.get(i)).doubleValue();

		double sumSuccessResponses = 0;
		for (int i = 37; i < 45; i++)
			sumSuccessResponses += ((Double) differences.get(i)).doubleValue();

		ArrayList finalMetrics = new ArrayList();
		// A quiet interval, which includes every first poll after a reset, reports five zeros and
		// never divides by zero.
		if (sumOfResponses == 0) {
			for (int i = 0; i < 5; i++)
				finalMetrics.add(new Double(0.0));
			return finalMetrics;
		}
		// no responses during this polling interval
		if (sumOfResponses == 0) for (int i = 0; i < 5; i++)
			finalMetrics.add(new Double(0.0));
		else {
			// The order is success, all errors, redirects, client errors, server errors. For
			// example, 80 successes, 15 client errors and 5 server errors out of 100 give 80, 20,
			// 0, 15 and 5.
			finalMetrics.add(new Double(sumSuccessResponses / sumOfResponses * 100));
			finalMetrics.add(new Double((sumClientErrors + sumServerErrors) / sumOfResponses * 100));
			finalMetrics.add(new Double(sumRedirectErrors / sumOfResponses * 100));
			finalMetrics.add(new Double(sumClientErrors / sumOfResponses * 100));
			finalMetrics.add(new Double(sumServerErrors / sumOfResponses * 100));
		}
		return finalMetrics;
	}

	//constants - used to index into ohsResponses Array - these are the metrics that need to be read in

	private String[] s_a_ohsResponses = {
		"SvrErr_Not_Extended_510.count", "SvrErr_Insufficient_Storage_507.count", "SvrErr_Variant_Also_Negotiates_506.count", "SvrErr_VersionNotSupp_505.count", "SvrErr_GtwyTimeout_504.count", "SvrErr_SvcUnavail_503.count", "SvrErr_BadGateway_502.count", "SvrErr_NotImplemented_501.count", "SvrErr_InternalError_500.count", "CltErr_Failed_Dependency_424.count", "CltErr_Locked_423.count", "CltErr_Unprocessable_Entity_422.count", "CltErr_ExpectFailed_417.count", "CltErr_BadRange_416.count", "CltErr_UnsuppMediaType_415.count", "CltErr_URITooLarge_414.count", "CltErr_ReqEntityTooLarge_413.count", "CltErr_PreCondFail_412.count", "CltErr_LengthRequired_411.count", "CltErr_Gone_410.count", "CltErr_Conflict_409.count", "CltErr_Timeout_408.count", "CltErr_ProxyAuthReq_407.count", "CltErr_Not_Acceptable_406.count", "CltErr_Method_Not_Allowed_405.count", "CltErr_Not_Found_404.count", "CltErr_Forbidden_403.count", "CltErr_Payment_Required_402.count", "CltErr_Authorization_Required_401.count", "CltErr_Bad_Request_400.count", "Redirect_Temporary_307.count", "Redirect_UseProxy_305.count", "Redirect_NotModified_304.count", "Redirect_SeeOther_303.count", "Redirect_Found_302.count", "Redirect_Moved_301.count", "Redirect_MultiChoice_300.count", "Success_Multi-Status_207.count", "Success_PartialContent_206.count", "Success_ResetContent_205.count", "Success_NoContent_204.count", "Success_NonAuthInfo_203.count", "Success_Accepted_202.count", "Success_Created_201.count", "Success_OK_200.count"};
	/**
	 * This array has one slot per counter name. It persists across polls and is filled with -1 by
	 * setDefaults from the constructor on.
	 */
	private double[] prev_values = new double[s_a_ohsResponses.length];
	private String s_oraHomeDir;
}
