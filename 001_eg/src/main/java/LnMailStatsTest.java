/*
 * Polls one SNMP subtree on each computeMeasures call and reports eighteen values through
 * addNewMeasure in a fixed order. Each row key selects one measure. Some measures are plain
 * readings with negatives replaced by -5.0; nine are running counters reported as their growth
 * since the previous call. Each counter has a prev field holding its last raw reading and a
 * boolean recording whether it appeared in the current poll. Counters missing from a poll lose
 * their baseline, so their next reading is only stored.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class LnMailStatsTest extends EgSnmpGenericTest {
    private static String lnServerOid1 = ".1.3.6.1.4.1.334.72.1.1.4";

    /**
     * Equals the eighteen values appended in computeMeasures.
     */
    private static int numMeasures = 18;

    
    /**
     * Baselines for the nine counters, carried between calls; -5.0 means none, so the next reading
     * is stored without producing a delta.
     */
    private double prevDataTransfered = -5.0;
    private double prevMailRoutingFails = -5.0;
    private double prevMailDelivered = -5.0;
    private double prevMailDeliveries = -5.0;
    private double prevTransferredMail = -5.0;
    private double prevMailTransferFails = -5.0;
    private double prevMailTotalRouted = -5.0;

    private double prevTotalRoutedNRPC = -5.0;
    private double prevTotalRoutedSMTP = -5.0;


    public LnMailStatsTest(String[] args) {
	super(args);

	setMeasureCount(numMeasures);
    }


    /**
     * Any exception while parsing rhs[i] yields -5.0, which the branches below treat like any
     * other negative reading.
     */
    private double getValue(int i) {
	double x = -5.0;
	try {
	    x = Double.parseDouble(rhs[i]);
	} catch(Exception e) {
	}

	return x;
    }


    public void computeMeasures(Hashtable params) {
	// Every measure starts at -5.0 and keeps it if its key is absent or the SNMP command fails.
	double msgsWaiting = -5.0;
	double mailUsage = -5.0;
	double dataTransfered = -5.0;
	double mailRoutingFails = -5.0;
	double mailDelivered = -5.0;
	double mailDeliveries = -5.0;
	double mtaConnectionsActive = -5.0;
	double mtaConnectionsMax = -5.0;
	double mailOriginatedBytes = -5.0;
	double transferredMail = -5.0;
	double mailTransferFails = -5.0;
	double mailTotalRouted = -5.0;
	double mailDepositHits = -5.0;
	double mailDepositThrds = -5.0;
	double mailDepositAvail = -5.0;
	double totalRoutedNRPC = -5.0;
	double totalRoutedSMTP = -5.0;
	double messagesSizeKb = -5.0;
	
	// Reset on every call; each becomes true only when its counter key is seen in this poll.
	boolean wasDataTransferedReq = false;
	boolean wasMailRoutingFailsReq = false;
	boolean wasMailDeliveredReq = false;
	boolean wasMailDeliveriesReq = false;
	boolean wasTransferredMailReq = false;
	boolean wasMailTransferFailsReq = false;
	boolean wasMailTotalRoutedReq = false;

	boolean wasTotalRoutedNRPCReq = false;
	boolean wasTotalRoutedSMTPReq = false;

	
	if (runSnmpCmdForOid(lnServerOid1)) {
	    for (int i = 0; i < lhs.length; i++) {
		double x;

		// Keys are tested in no numeric order. Each row matches at most one branch of the else-if
		// chain, and unknown keys are skipped.
		if (lhs[i].equals("9.0")) {
		    x = getValue(i);
		    // A parsed value below zero, or the -5.0 from a bad parse, is reported as -5.0.
		    msgsWaiting = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("12.0")) {
		    x = getValue(i);
		    mailUsage = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("18.0")) {
		    x = getValue(i);

		    wasDataTransferedReq = true;
		    // Baseline 500 and reading 520 give 20. With no baseline, or a reading below the
		    // baseline, the measure stays -5.0.
		    if (prevDataTransfered >= 0.0) {
			dataTransfered = x - prevDataTransfered;
			if (dataTransfered < 0.0)
			    dataTransfered = -5.0;
		    }

		    // The new reading replaces the baseline even when the delta was rejected, so counting
		    // resumes from a restarted counter on the next poll.
		    prevDataTransfered = x;
		} else if (lhs[i].equals("3.0")) {
		    x = getValue(i);

		    wasMailRoutingFailsReq = true;
		    if (prevMailRoutingFails >= 0.0) {
			mailRoutingFails = x - prevMailRoutingFails;
			if (mailRoutingFails < 0.0)
			    mailRoutingFails = -5.0;
		    }

		    prevMailRoutingFails = x;
		} else if (lhs[i].equals("2.0")) {
		    x = getValue(i);

		    wasMailDeliveredReq = true;
		    if (prevMailDelivered >= 0.0) {
			mailDelivered = x - prevMailDelivered;
			if (mailDelivered < 0.0)
			    mailDelivered = -5.0;
		    }

		    prevMailDelivered = x;
		} else if (lhs[i].equals("20.0")) {
		    x = getValue(i);

		    wasMailDeliveriesReq = true;
		    if (prevMailDeliveries >= 0.0) {
			mailDeliveries = x - prevMailDeliveries;
			if (mailDeliveries < 0.0)
			    mailDeliveries = -5.0;
		    }

		    prevMailDeliveries = x;
		} else if (lhs[i].equals("6.0")) {
		    x = getValue(i);
		    mtaConnectionsActive = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("7.0")) {
		    x = getValue(i);
		    mtaConnectionsMax = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("34.0")) {
		    x = getValue(i);
		    mailOriginatedBytes = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("5.0")) {
		    x = getValue(i);

		    wasTransferredMailReq = true;
		    if (prevTransferredMail >= 0.0) {
			transferredMail = x - prevTransferredMail;
			if (transferredMail < 0.0)
			    transferredMail = -5.0;
		    }

		    prevTransferredMail = x;
		} else if (lhs[i].equals("19.0")) {
		    x = getValue(i);

		    wasMailTransferFailsReq = true;
		    if (prevMailTransferFails >= 0.0) {
			mailTransferFails = x - prevMailTransferFails;
			if (mailTransferFails < 0.0)
			    mailTransferFails = -5.0;
		    }

		    prevMailTransferFails = x;
		} else if (lhs[i].equals("4.0")) {
		    x = getValue(i);

		    wasMailTotalRoutedReq = true;
		    if (prevMailTotalRouted >= 0.0) {
			mailTotalRouted = x - prevMailTotalRouted;
			if (mailTotalRouted < 0.0)
			    mailTotalRouted = -5.0;
		    }

		    prevMailTotalRouted = x;
		}  else if (lhs[i].equals("1.0")) {
		    x = getValue(i);
		    mailDepositHits = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("21.0")) {
		    x = getValue(i);
		    mailDepositThrds = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("31.0")) {
		    x = getValue(i);
		    mailDepositAvail = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("33.0")) {
		    x = getValue(i);

		    wasTotalRoutedNRPCReq = true;
		    if (prevTotalRoutedNRPC >= 0.0) {
			totalRoutedNRPC = x - prevTotalRoutedNRPC;
			if (totalRoutedNRPC < 0.0)
			    totalRoutedNRPC = -5.0;
		    }

		    prevTotalRoutedNRPC = x;
		} else if (lhs[i].equals("32.0")) {
		    x = getValue(i);

		    wasTotalRoutedSMTPReq = true;
		    if (prevTotalRoutedSMTP >= 0.0) {
			totalRoutedSMTP = x - prevTotalRoutedSMTP;
			if (totalRoutedSMTP < 0.0)
			    totalRoutedSMTP = -5.0;
		    }

		    prevTotalRoutedSMTP = x;
		} else if (lhs[i].equals("11.0")) {
		    x = getValue(i);
		    // Negatives become -5.0, positives are divided by 1024 (3072 gives 3.0), and zero
		    // stays 0.0.
		    messagesSizeKb = x < 0.0 ? -5.0 : x;

		    if (messagesSizeKb > 0.0)
			messagesSizeKb = messagesSizeKb / 1024;
		}
	    }
	}

	// Runs after the SNMP block, so a failed command clears all nine baselines.
	if (!wasDataTransferedReq) prevDataTransfered = -5.0;
	if (!wasMailRoutingFailsReq) prevMailRoutingFails = -5.0;
	if (!wasMailDeliveredReq) prevMailDelivered = -5.0;
	if (!wasMailDeliveriesReq) prevMailDeliveries = -5.0;
	if (!wasTransferredMailReq) prevTransferredMail = -5.0;
	if (!wasMailTransferFailsReq) prevMailTransferFails = -5.0;
	if (!wasMailTotalRoutedReq) prevMailTotalRouted = -5.0;
	if (!wasTotalRoutedNRPCReq) prevTotalRoutedNRPC = -5.0;
	if (!wasTotalRoutedSMTPReq) prevTotalRoutedSMTP = -5.0;

	// Append order fixes each measure's position and must match numMeasures.
	ArrayList newMeasure = new ArrayList();
	
	newMeasure.add(new Double(msgsWaiting));
	newMeasure.add(new Double(mailUsage));
	newMeasure.add(new Double(dataTransfered));
	newMeasure.add(new Double(mailRoutingFails));
	newMeasure.add(new Double(mailDelivered));
	newMeasure.add(new Double(mailDeliveries));
	newMeasure.add(new Double(mtaConnectionsActive));
	newMeasure.add(new Double(mtaConnectionsMax));
	newMeasure.add(new Double(mailOriginatedBytes));
	newMeasure.add(new Double(transferredMail));
	newMeasure.add(new Double(mailTransferFails));
	newMeasure.add(new Double(mailTotalRouted));
	newMeasure.add(new Double(mailDepositHits));
	newMeasure.add(new Double(mailDepositThrds));
	newMeasure.add(new Double(mailDepositAvail));
	newMeasure.add(new Double(totalRoutedNRPC));
	newMeasure.add(new Double(totalRoutedSMTP));
	newMeasure.add(new Double(messagesSizeKb));
	
	addNewMeasure(newMeasure);

	return;
    }
}
