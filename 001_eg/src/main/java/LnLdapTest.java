/*
 * Polls one SNMP subtree on each computeMeasures call and reports seven values through
 * addNewMeasure in a fixed order. Keys 1.0, 2.0, 10.0 and 11.0 are passed through as parsed. Keys
 * 3.0, 4.0 and 12.0 are running counters turned into growth since the previous call, with three
 * prev fields holding the baselines between calls. The two counters under keys 3.0 and 4.0 are
 * also divided by mb.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class LnLdapTest extends EgSnmpGenericTest {
    private static String lnServerOid1 = ".1.3.6.1.4.1.334.72.1.1.21";

    private static int numMeasures = 7;

    private static int mb = 1024 * 1024;
    
    

    private double prevSessDataRecd = -5.0;
    private double prevSessDataSent = -5.0;
    private double prevSessionsTotal = -5.0;


    public LnLdapTest(String[] args) {
	super(args);

	setMeasureCount(numMeasures);
    }


    private double getValue(int i) {
	double x = -5.0;
	try {
	    x = Double.parseDouble(rhs[i]);
	} catch(Exception e) {
	}

	return x;
    }


    public void computeMeasures(Hashtable params) {
	// These mark which counter keys appeared in this poll, so the baselines of missing counters
	// can be reset after the loop.
	boolean wasSessDataRecdReq = false;
	boolean wasSessDataSentReq = false;
	boolean wasSessionTotalReq = false;

	double avgBindReqSeen = -5.0;
	double avgBindRespSeen = -5.0;
	double sessionDataRecdMb = -5.0;
	double sessionDataSentMb = -5.0;
	double modAddReqSeen = -5.0;
	double modAddRespSeen = -5.0;
	double sessionsTotal = -5.0;

	if (runSnmpCmdForOid(lnServerOid1)) {
	    for (int i = 0; i < lhs.length; i++) {
		double x;

		if (lhs[i].equals("1.0")) {
		    x = getValue(i);
		    // Stored as parsed with no clamping, so a negative reading is reported unchanged.
		    avgBindReqSeen = x;
		} else if (lhs[i].equals("2.0")) {
		    x = getValue(i);
		    avgBindRespSeen = x;
		} else if (lhs[i].equals("3.0")) {
		    wasSessDataRecdReq = true;
		    x = getValue(i);

		    // Baseline 1,048,576 and reading 3,145,728 give 2,097,152, which is reported as 2.0.
		    // The division runs only on a non-negative delta, so a rejected delta stays exactly
		    // -5.0.
		    if (prevSessDataRecd >= 0.0) {
			sessionDataRecdMb = x - prevSessDataRecd;
			if (sessionDataRecdMb < 0.0)
			    sessionDataRecdMb = -5.0;

			if (sessionDataRecdMb >= 0.0)
			    sessionDataRecdMb = sessionDataRecdMb / mb;
		    }

		    prevSessDataRecd = x;
		} else if (lhs[i].equals("4.0")) {
		    wasSessDataSentReq = true;
		    x = getValue(i);

		    if (prevSessDataSent >= 0.0) {
			sessionDataSentMb = x - prevSessDataSent;
			if (sessionDataSentMb < 0.0)
			    sessionDataSentMb = -5.0;

			if (sessionDataSentMb >= 0.0)
			    sessionDataSentMb = sessionDataSentMb / mb;
		    }

		    prevSessDataSent = x;
		} else if (lhs[i].equals("10.0")) {
		    x = getValue(i);
		    modAddReqSeen = x;
		} else if (lhs[i].equals("11.0")) {
		    x = getValue(i);
		    modAddRespSeen = x;
		} else if (lhs[i].equals("12.0")) {
		    wasSessionTotalReq = true;
		    x = getValue(i);

		    if (prevSessionsTotal >= 0.0) {
			sessionsTotal = x - prevSessionsTotal;
			if (sessionsTotal < 0.0)
			    sessionsTotal = -5.0;
		    }

		    prevSessionsTotal = x;
		}
	    }
	}

	
	// A counter missing from this poll, or a failed command, leaves no baseline, so its next
	// reading is only stored and reports -5.0.
	if (!wasSessDataRecdReq) prevSessDataRecd = -5.0;
	if (!wasSessDataSentReq) prevSessDataSent = -5.0;
	if (!wasSessionTotalReq) prevSessionsTotal = -5.0;


	ArrayList newMeasure = new ArrayList();
	
	newMeasure.add(new Double(avgBindReqSeen));
	newMeasure.add(new Double(avgBindRespSeen));
	newMeasure.add(new Double(sessionDataRecdMb));
	newMeasure.add(new Double(sessionDataSentMb));
	newMeasure.add(new Double(modAddReqSeen));
	newMeasure.add(new Double(modAddRespSeen));
	newMeasure.add(new Double(sessionsTotal));
	
	addNewMeasure(newMeasure);

	return;
    }

    
}
