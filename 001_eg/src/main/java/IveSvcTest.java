/*
 * Walks one SNMP subtree once per call and maps each returned suffix in lhs to a measure, reading
 * its value from the matching rhs entry. Suffixes 1.0, 2.0, 3.0, 12.0 and 13.0 are reported as
 * read, with negatives turned into -5.0 and CPU capped at 100. Suffixes 14.0 to 21.0 are running
 * counts turned into per-poll differences, using the previous raw counts kept in the p* fields
 * between calls. If suffix 14.0 is missing, all stored counts are cleared. Thirteen values are
 * reported in a fixed order.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class IveSvcTest extends EgSnmpGenericTest {

	private static String juniper_sa6000 = ".1.3.6.1.4.1.12532";

	/**
	 * Must match the thirteen values added at the end of computeMeasures.
	 */
	private static int numMeasures = 13;

	/**
	 * Raw counts from the previous poll; -5.0 means there is no baseline, so that hit measure
	 * reports -5.0 on the next poll.
	 */
	private double piveTotalHits = -5.0;
	private double piveFileHits = -5.0;
	private double piveWebHits = -5.0;
	private double piveAppletHits = -5.0;
	private double pivetermHits = -5.0;
	private double piveSAMHits = -5.0;
	private double piveNCHits = -5.0;
	private double pmeetingHits = -5.0;


        public IveSvcTest(String[] args) {
                super(args);
                setMeasureCount(numMeasures);
                isNewDynamicInfoTest = true;
        }

	/**
	 * lhs and rhs are parallel, so rhs[i] is the value for suffix lhs[i]; unparsable text gives
	 * -5.0.
	 */
	private double getValue(int i){
		double ret = -5.0;
		try{
			ret = Double.parseDouble(rhs[i]);
		}catch(Exception e){
		}
		return ret;
	}

	public void computeMeasures(Hashtable params) {
        	double cpuUtilValue = -5.0, memUtilValue = -5.0;
		double swapUtilValue = -5.0, diskUtilValue = -5.0;
		double oid13Value = -5.0;
		double totalHitValue = -5.0, fileHitValue = -5.0;
		double webHitValue = -5.0, appletHitValue = -5.0;
		double termHitValue = -5.0, samHitValue = -5.0;
		double ncHitValue = -5.0, meetingHitValue = -5.0;

		double tmp = 0;
		boolean iveRunning = false;
		if (runSnmpCmdForOid(juniper_sa6000)) {

			// Suffixes are matched as exact strings such as "14.0"; unlisted suffixes are ignored.
			for (int i = 0; i < lhs.length; i++) {
                		if (lhs[i].equals("1.0")) {
					tmp = getValue(i);
					if (tmp < 0) {
						cpuUtilValue = -5.0;
					}else{
						cpuUtilValue = tmp;
					}

					if (cpuUtilValue > 100.0) {
						cpuUtilValue = 100.0;
					}

                		} else if (lhs[i].equals("2.0")) {
					tmp = getValue(i);
					if (tmp < 0) {
						memUtilValue = -5.0;
					}else{
						memUtilValue = tmp;
					}

                		} else if (lhs[i].equals("3.0")) {
					tmp = getValue(i);
					if (tmp < 0) {
						swapUtilValue = -5.0;
					}else{
						swapUtilValue = tmp;
					}
                		} else if (lhs[i].equals("12.0")) {
					tmp = getValue(i);
					if (tmp < 0) {
						diskUtilValue = -5.0;
					}else{
						diskUtilValue = tmp;
					}
				} else if (lhs[i].equals("13.0")) {
					tmp = getValue(i);
					if (tmp < 0) {
						oid13Value = -5.0;
					}else{
						oid13Value = tmp;
					}
				} else if (lhs[i].equals("14.0")) {
					tmp = getValue(i);
					// Only suffix 14.0 sets this flag, so only its presence keeps the baselines.
					iveRunning = true;
					if (piveTotalHits >= 0) {
						// E.g. previous 1200 and now 1250 give 50; now 1100 gives a negative
						// result, reported as -5.0, and 1100 becomes the new baseline.
						totalHitValue = tmp - piveTotalHits;
						if (totalHitValue < 0) {
							totalHitValue = -5.0;
						}
					}
					// An unparsable count stores -5.0 here, so the next poll skips the difference
					// and only sets a new baseline.
					piveTotalHits = tmp;

				} else if (lhs[i].equals("15.0")) {
					tmp = getValue(i);
					if (piveFileHits >= 0) {
						fileHitValue = tmp - piveFileHits;
						if (fileHitValue < 0) {
							fileHitValue = -5.0;
						}
					}
					piveFileHits = tmp;

				} else if (lhs[i].equals("16.0")) {
					tmp = getValue(i);
					if (piveWebHits >= 0) {
						webHitValue = tmp - piveWebHits;
						if (webHitValue < 0) {
							webHitValue = -5.0;
						}
					}
					piveWebHits = tmp;
				} else if (lhs[i].equals("17.0")) {
					tmp = getValue(i);
					if (piveAppletHits >= 0) {
						appletHitValue = tmp - piveAppletHits;
						if (appletHitValue < 0) {
							appletHitValue = -5.0;
						}
					}
					piveAppletHits = tmp;
				} else if (lhs[i].equals("18.0")) {
					tmp = getValue(i);
					if (pivetermHits >= 0) {
						termHitValue = tmp - pivetermHits;
						if (termHitValue < 0) {
							termHitValue = -5.0;
						}
					}
					pivetermHits = tmp;
				} else if (lhs[i].equals("19.0")) {
					tmp = getValue(i);
					if (piveSAMHits >= 0) {
						samHitValue = tmp - piveSAMHits;
						if (samHitValue < 0) {
							samHitValue = -5.0;
						}
					}
					piveSAMHits = tmp;
				} else if (lhs[i].equals("20.0")) {
					tmp = getValue(i);
					if (piveNCHits >= 0) {
						ncHitValue = tmp - piveNCHits;
						if (ncHitValue < 0) {
							ncHitValue = -5.0;
						}
					}
					piveNCHits = tmp;
				} else if (lhs[i].equals("21.0")) {
					tmp = getValue(i);
					if (pmeetingHits >= 0) {
						meetingHitValue = tmp - pmeetingHits;
						if (meetingHitValue < 0) {
							meetingHitValue = -5.0;
						}
					}
					pmeetingHits = tmp;
				}
			}

                }

		// Clearing stops the next successful poll from comparing against counts taken before the
		// gap.
		if (!iveRunning) {
                        piveTotalHits = -5.0;
                        piveFileHits = -5.0;
                        piveWebHits = -5.0;
                        piveAppletHits = -5.0;
                        pivetermHits = -5.0;
                        piveSAMHits = -5.0;
                        piveNCHits = -5.0;
                        pmeetingHits = -5.0;
                }


		// Gauges come first in suffix order, then the eight hit differences from suffix 14.0 to
		// 21.0.
		ArrayList al = new ArrayList();
		al.add(new Double(cpuUtilValue));
		al.add(new Double(memUtilValue));
		al.add(new Double(swapUtilValue));
		al.add(new Double(diskUtilValue));
		al.add(new Double(oid13Value));
		al.add(new Double(totalHitValue));
		al.add(new Double(fileHitValue));
		al.add(new Double(webHitValue));
		al.add(new Double(appletHitValue));
		al.add(new Double(termHitValue));
		al.add(new Double(samHitValue));
		al.add(new Double(ncHitValue));
		al.add(new Double(meetingHitValue));
                addNewMeasure(al);
        }

	public static void main(String[] args){
		IveSvcTest ivetest = new IveSvcTest(args);
		ivetest.computeMeasures(new Hashtable());
	}
}
