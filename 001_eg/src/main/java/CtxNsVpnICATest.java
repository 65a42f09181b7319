/*
 * Counts, for the device named by reportingName, the VPN ICA connections and the AAA sessions that
 * are still open, and reports them as one or two measures. computeMeasures calls collectMetrics,
 * looks up that device's lists in two inherited hashes, and keeps copies in icaList and aaaList
 * for CtxNsVpnICATest_DD to read afterwards. The lists keep the last run's rows until the next run
 * or freeTest empties them. aaaList is filled only when the Show_secure_gateway_dd parameter is
 * true or yes.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This test gets its data from the VPN ICA Connections
 * dynamic info string set by the InfoServer
 */
public class  CtxNsVpnICATest extends CtxNsTestBase {

	/**
	 * Rows from the latest run, one list per ICA connection, read by No_of_connections_dd; emptied
	 * at the start of each run once collectMetrics returns.
	 */
	public ArrayList icaList	= new ArrayList();
	/**
	 * Active AAA session rows for No_of_users_dd; stays empty unless isShowSecureGatewaysDD is
	 * set.
	 */
	public ArrayList aaaList	= new ArrayList();
	
	private boolean isShowSecureGatewaysDD	= false;
	

	/**
	 * constructor
	 */
    public CtxNsVpnICATest(String[] params) {
        super(params);
        // set the measure count
        setMeasureCount(measureCount);

        // this is a new test
        isNewDynamicInfoTest	= true;
        
        // A trimmed, case-insensitive "True" or "Yes" turns the flag on; any other value turns it
        // off, and an absent parameter (null) leaves the default false.
        String showSecureDD		= getValueForParam("Show_secure_gateway_dd");
        if(showSecureDD != null) {
        	if (showSecureDD.trim().equalsIgnoreCase("True") || showSecureDD.trim().equalsIgnoreCase("Yes")) {
        		isShowSecureGatewaysDD	= true;
        	} else {
        		isShowSecureGatewaysDD	= false;
        	}
        }
    }

    public void freeTest() {
    	icaList	= new ArrayList();
    	aaaList	= new ArrayList();
    }
    
	/**
	 * compute measures
	 */
    public void computeMeasures(Hashtable params) {
        try {
        	collectMetrics();
        	
        	// Cleared before the lookup, so a device with no data gives empty drill-down lists
        	// rather than the previous run's rows.
        	icaList			= new ArrayList();
        	aaaList			= new ArrayList();
        	
        	/*
        	 * String format is 
        	 * userName : domainName : VPN Gateway IP : VPN Gateway Port : Client IP : Client Port  
        	 */
        	ArrayList vpnICAData	= null;
        	// A device missing from either hash leaves its list null, which gives a count of 0
        	// below.
        	if(vpnICAConnectionHash != null && vpnICAConnectionHash.containsKey(reportingName))
        		vpnICAData	= (ArrayList)vpnICAConnectionHash.get(reportingName);
        	
        	ArrayList aaaData	= null;
        	if(aaaSessionHash != null && aaaSessionHash.containsKey(reportingName))
        		aaaData	= (ArrayList)aaaSessionHash.get(reportingName);
        	

        	double iMeas1	= 0;
        	if(vpnICAData != null) {
        		// The count is the number of rows; the copy is a shallow ArrayList clone, so it
        		// shares the row lists with the hash.
        		iMeas1	= (double)vpnICAData.size();
        		// kept for the drill down
        		icaList			= (ArrayList)vpnICAData.clone();
        	}
        	
        	double iMeas2	= 0;
        	ArrayList activeAAA	= new ArrayList();
        	if(aaaData != null) {
	        	int size	= aaaData.size();
	        	for(int i = 0; i < size; i ++) {
	        		ArrayList tData	= (ArrayList)aaaData.get(i);
	        		// Rows with fewer than 12 entries are skipped and not counted.
	        		if(tData == null || tData.size() < 12)
	        			continue;
	        		
	        		String cIP	= (String)tData.get(6);
	        		Integer cPort	= (Integer)tData.get(7);
	        		String vIP	= (String)tData.get(8);
	        		String sIP0	= (String)tData.get(10);
	        		Integer sPort	= (Integer)tData.get(11);
	        		
	        		// A null port becomes -5, which is nonzero, so a null port alone keeps the
	        		// session counted as active.
	        		int val1		= (cPort != null ? cPort.intValue() : -5);
	        		int val2		= (sPort != null ? sPort.intValue() : -5);
	        		
	        		if(cIP == null || cIP.trim().equals("0.0.0.0"))
	        			cIP		= "-";
	        		
	        		if(sIP0 == null || sIP0.trim().equals("0.0.0.0"))
	        			sIP0	= "-";
	        		
	        		if(vIP.trim().equals("0.0.0.0"))
	        			vIP		= "-";
	        		
	        		/*
	        		 * if all are zero, this session is over
	        		 */
	        		if(val1 != 0 || val2 != 0 || !cIP.trim().equals("-") || !sIP0.trim().equals("-") || !vIP.trim().equals("-")) {
	        			// this session is not over yet
	        			activeAAA.add(tData);
	        		}
	        	}
	        	
	        	iMeas2	= activeAAA.size();
	        	if(isShowSecureGatewaysDD)
	        		aaaList			= (ArrayList)activeAAA.clone();
        	}

        	ArrayList testV = new ArrayList();
        	testV.add(new Double(iMeas1));
        	// The second measure is added only when measureCount is at least 2; otherwise only the
        	// connection count is reported.
        	if (measureCount >= 2)
        		testV.add(new Double(iMeas2));
            addNewMeasure(testV);
        }
        catch (Exception e) {
            // On any exception no measure is added for this run, and the lists may already have
            // been emptied.
            System.out.println("[CtxNsVpnICATest] Exception occured while calling the computeMeasures method "  + e);
            logToErrorFile("ERROR", "CtxNsVpnICATest", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }
}
