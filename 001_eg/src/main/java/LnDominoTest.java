/*
 * Polls one SNMP subtree on each computeMeasures call and reports eight values in a fixed order
 * through addNewMeasure. Seven keys are plain readings whose negative values are replaced by -5.0.
 * Key 22.0 is a running counter reported as its growth since the previous call, using
 * prevDominoRequests as the baseline kept between calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class LnDominoTest extends EgSnmpGenericTest {
    private static String lnServerOid1 = ".1.3.6.1.4.1.334.72.1.1.15.1";

    private static int numMeasures = 8;

    
    /**
     * Raw key 22.0 reading from the last poll, or -5.0 when there is no usable baseline.
     */
    private double prevDominoRequests = -5.0;


    public LnDominoTest(String[] args) {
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
	double dominoDomain = -5.0;
	double dominoNet = -5.0;
	double dominoServerDid = -5.0;
	double dominoServerPriv = -5.0;
	double dominoServerPub = -5.0;
	double dominoServerSendTo = -5.0;
	double dominoRequests = -5.0;
	double dominoAvailability = -5.0;
	
	// Records whether key 22.0 appeared in this poll; if it did not, the baseline is dropped after
	// the loop.
	boolean wasGoodDominoReq = false;

	if (runSnmpCmdForOid(lnServerOid1)) {
	    for (int i = 0; i < lhs.length; i++) {
		double x;

		if (lhs[i].equals("6.0")) {
		    x = getValue(i);
		    // Negative readings become -5.0, and so does the -5.0 that getValue returns on bad
		    // text.
		    dominoDomain = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("5.0")) {
		    x = getValue(i);
		    dominoNet = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("7.0")) {
		    x = getValue(i);
		    dominoServerDid = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("10.0")) {
		    x = getValue(i);
		    dominoServerPriv = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("13.0")) {
		    x = getValue(i);
		    dominoServerPub = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("16.0")) {
		    x = getValue(i);
		    dominoServerSendTo = x < 0.0 ? -5.0 : x;
		} else if (lhs[i].equals("22.0")) {
		    x = getValue(i);
		    wasGoodDominoReq = true;

		    // Baseline 40 and reading 55 give 15. A first poll, or a reading below the baseline,
		    // gives -5.0, and the reading becomes the next baseline either way.
		    if (prevDominoRequests >= 0.0) {
			dominoRequests = x - prevDominoRequests;
			if (dominoRequests < 0.0)
			    dominoRequests = -5.0;
		    }

		    prevDominoRequests = x;
		} else if (lhs[i].equals("26.0")) {
		    x = getValue(i);
		    dominoAvailability = x < 0.0 ? -5.0 : x;
		}
	    }
	}

	
	if (!wasGoodDominoReq) prevDominoRequests = -5.0;

	ArrayList newMeasure = new ArrayList();
	
	newMeasure.add(new Double(dominoDomain));
	newMeasure.add(new Double(dominoNet));
	newMeasure.add(new Double(dominoServerDid));
	newMeasure.add(new Double(dominoServerPriv));
	newMeasure.add(new Double(dominoServerPub));
	newMeasure.add(new Double(dominoServerSendTo));
	newMeasure.add(new Double(dominoRequests));
	newMeasure.add(new Double(dominoAvailability));
	
	addNewMeasure(newMeasure);

	return;
    }
}
