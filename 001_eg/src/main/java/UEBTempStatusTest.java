import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Get Temperature Probe details
 *
 * Measures:
 * 1. Temperature value
 * 2. Temperature status
 * 3. Root temperature
 *
 * Parameters:
 * snmpPort
 * snmpVersion
 * snmpCommunity
 *
 */

public class UEBTempStatusTest extends EgSnmpGenericTest {
	/**
	 * Makes sure the "no probes" message is logged only once for each test instance, not on every
	 * poll.
	 */
	boolean isFirst = true;

    /**
     * Constructor
     */
    public UEBTempStatusTest(String[] args) {
        super(args);
		// This is a dynamic test: each probe is added as its own descriptor, named by tempName.
		isNewDynamicInfoTest = true;
		setMeasureCount(3);
        // Set optional params
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }


    /**
     * Compute Measures
     */
    public void computeMeasures(Hashtable params) {
        // Define OID
		String tempTableColumnOid = ".1.3.6.1.4.1.21865.1.4.20.2.1.3";
		String tempTableColumnOidTempStatus = ".1.3.6.1.4.1.21865.1.4.20.2.1.4";
		String tempTableColumnOidTempVal = ".1.3.6.1.4.1.21865.1.4.20.2.1.5";
		String tempTableRootOid = ".1.3.6.1.4.1.21865.1.4.20.2.1.6";

        // Get the measures

		try{

		// This OID will retrive all Temperature probes on the targethost
		Hashtable tempProbeTable = getMeasures(tempTableColumnOid);
		// This Oid will give the temperature status of this probe
		Hashtable tempStatusTable = getMeasures(tempTableColumnOidTempStatus);
		// Oid to get current temperature
		Hashtable tempValueTable = getMeasures(tempTableColumnOidTempVal);
		// Oid to get temperature root parameter
		Hashtable tempProbeRootTable = getMeasures(tempTableRootOid);;

		if(tempProbeTable == null || tempProbeTable.size() ==0){
			if(isFirst){
				logToErrorFile("Info", "UEBTempStatusTest No Temperature probes are available for the targetHost", targetHost);
				isFirst = false;
			}
			// As per this logic if there are no temperature probes on this particular targethost,
			// return normally.
			return;
		}else{
			// This Means there are Temperature probes available on the targetHost.
			Enumeration enumeration = tempProbeTable.keys();

			// Iterate each Temperature Probe available on the target.
			while(enumeration.hasMoreElements()){
				// -5 is the value for "not available" and is kept whenever a lookup or parse
				// fails.
				double statusCode = -5;
				double tempVal = -5;
				double tempRootVal = -5;
				String oidSuffix = (String)enumeration.nextElement();

				// Temperature Name
				String tempName = (String)tempProbeTable.get(oidSuffix);

				// Temperature Status
				String tempStatus = (String) tempStatusTable.get(oidSuffix);

				// Temperature Value
				String tempValStatus = (String) tempValueTable.get(oidSuffix);

				// Temperature Probe
				String tempRootVal1 = (String)tempProbeRootTable.get(oidSuffix);


				// The checks are substring matches tested in this order, so the first keyword
				// found decides the code. A status matching none of them stays -5.
				if(tempStatus != null){

				        if(tempStatus.indexOf("Init") >-1){
							statusCode = 1.0 ;
						}else if(tempStatus.indexOf("Unknown") > -1){
							statusCode = 0.0;
						}else if(tempStatus.indexOf("OK") > -1){
							statusCode = 2.0 ;
						}else if(tempStatus.indexOf("Degraded") > -1){
							statusCode = 3.0 ;
						}else if(tempStatus.indexOf("Error") > -1){
							statusCode = 4.0 ;
						}else {
							statusCode = -5;
						}
				}

				// A row missing from the value table gives null here, which getDoubleVal turns
				// into -5.
				tempVal = getDoubleVal(tempValStatus);
				tempRootVal = getTemperature(tempRootVal1);


				// Populate the values to the measurelist.
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(tempVal));
				measureList.add(new Double(statusCode));
				measureList.add(new Double(tempRootVal));

				System.out.println(entity + " MeasureList == >" + measureList);
				// Add data for this probe
				addNewMeasure(tempName, measureList);
			}
		}

		}catch(Exception err){
			logToErrorFile("Error", "UEBTempStatusTest error occured in getMeasure for targetHost", targetHost);
			err.printStackTrace();
		}
    }


	/**
	 * Parses the whole string as a number. Null gives -5, and a parse failure is logged and also
	 * leaves -5.
	 */
	private double getDoubleVal(String temperature){
		double tempVal = -5;
		try{
				if(temperature != null){
					tempVal = Double.parseDouble(temperature);
				}else{
					tempVal = -5;
				}
			}catch(Exception err){
				logToErrorFile("Error", "UEBTempStatusTest error occured in getMeasure for targetHost", targetHost);
				err.printStackTrace();
		}
	  return tempVal;
	}


	/**
	 * Returns the first whitespace-separated token as a number.
	 */
	private double getTemperature(String temperature){
		double tempVal = -5;
		try{

			if(temperature != null){
				StringTokenizer st = new StringTokenizer(temperature);
				int tmpCnt = 1;
				while(st.hasMoreTokens()){
					String tempro = st.nextToken();
					if(tmpCnt == 1){
						tempVal = Double.parseDouble(tempro);
					}
					tmpCnt++;
				}
			}else{
				tempVal = -5;
			}
		}catch(Exception err){
			logToErrorFile("Error", "UEBTempStatusTest error occured in getMeasure for targetHost", targetHost);
			err.printStackTrace();
		}
	return tempVal;
	}



    /**
     * This method runs an snmpCmd and returns the value
     */
    private Hashtable getMeasures(String oid) {
        boolean snmpStatus = runSnmpCmdForOid(oid);
		// Maps each trimmed row suffix (lhs) to its trimmed value (rhs). A blank value is stored
		// as "-5". A failed SNMP call returns an empty table.
		Hashtable measVal = new Hashtable();
		String str = "";
        String val = "";

        try {
            if (snmpStatus) {
                for (int i = 0; (i < lhs.length); i++) {
					str  = lhs[i].trim();
					if ((rhs[i] != null) && (rhs[i].trim().length() > 0)){
						val= rhs[i].trim();
					}else{
						val = "-5";
					}

					measVal.put(str, val);
				}
			}
		}catch(Exception ex) {
            logToErrorFile("Error", "UEBTempStatusTest Error occured in getMeasures", targetHost);
			ex.printStackTrace();
        }
        return(measVal);
    }


    /**
     * Driver routine used for testing.
     */
    public static void main(String[] args) {
        Hashtable ddHash = new Hashtable();
        UEBTempStatusTest obj = new UEBTempStatusTest(args);
        obj.computeMeasures(ddHash);
    }
}
