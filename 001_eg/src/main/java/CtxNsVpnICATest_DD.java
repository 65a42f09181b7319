/*
 * Builds the drill-down tables from the lists that the last CtxNsVpnICATest.computeMeasures run
 * left on the test object, one method per measure. Each method casts the given test and turns each
 * usable row into one line of fieldSep-joined columns with addLine. It then calls uploadResults
 * with the caller's identifiers. A null or empty list returns before any upload, while an error
 * during line building is logged and the upload still runs with the lines already added.
 */
import java.util.ArrayList;

/**
 * This class implements all the drill down classes for the VPN ICA test.
 */
public class  CtxNsVpnICATest_DD extends EgTest_DD {

	/**
	 * Result of the most recent uploadResults call from either method.
	 */
	boolean uploadStatus	= false;
	/**
	 * The test object passed to the latest call, cast once so its public lists can be read.
	 */
	private CtxNsVpnICATest icaTest	= null;
	/**
	 * constructor
	 */
	public CtxNsVpnICATest_DD(String testName) {
		super(testName);
	}
	
	/**
	 * ICA connections
	 */
	public void No_of_connections_dd(String methodName, String measureName, String targetHost, String reportingName,
									String portNo, String siteName, String info,
									String msmtHost, String msmtTime, String state, EgTest test) {
		try {
			// If test is not a CtxNsVpnICATest, the cast throws; the catch logs it and the upload
			// below still runs with no lines.
			icaTest	= (CtxNsVpnICATest)test;
			ArrayList vpnICAGateway = icaTest.icaList;
			if(vpnICAGateway == null  || vpnICAGateway.size() == 0)
				return;
			
			int size	= vpnICAGateway.size();
			for(int i = 0; i < size; i++) {
				ArrayList tData	= (ArrayList)vpnICAGateway.get(i);
				
				/*
				 * String format is 
				 * userName : domainName : VPN Gateway IP : VPN Gateway Port : Client IP : Client Port  
				 */
				if(tData == null || tData.size() < 6)
        			continue;
        		
        		String uName	= (String)tData.get(0);
        		String domName	= (String)tData.get(1);
				String ip1	= (String)tData.get(2);
				Integer port1	= (Integer)tData.get(3);
				String ip2	= (String)tData.get(4);
				Integer port2	= (Integer)tData.get(5);
				
				String domainUName	= "";
				if(domName.length() > 0 && !domName.equalsIgnoreCase("-"))
					domainUName	= domName + "\\" + uName;
				else
					domainUName	= uName;
				
				// Seven columns; the last two are always "-". Integer ports are printed in decimal
				// by string concatenation.
				addLine(domainUName + fieldSep + ip1 + fieldSep + port1 + fieldSep + ip2 + fieldSep + port2
						+ fieldSep + "-" + fieldSep + "-");
        	}
		} catch(Exception e) {
			logToErrorFile("Error", " CtxNsVpnICATest_DD " + e.toString());
			e.printStackTrace();
        }
		
		try {
			// This runs even after the loop above failed partway, so a partial table can be
			// uploaded.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			
			if(uploadStatus)
				;
			
		} catch(Exception e) {
		    e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
        }
	}
	
	/**
	 * Secure Gateways
	 */
	public void No_of_users_dd(String methodName, String measureName, String targetHost, String reportingName,
									String portNo, String siteName, String info,
									String msmtHost, String msmtTime, String state, EgTest test) {
		try {
			icaTest	= (CtxNsVpnICATest)test;
			ArrayList vpnAAAGateway = icaTest.aaaList;
			if(vpnAAAGateway == null  || vpnAAAGateway.size() == 0)
				return;
			
			int size	= vpnAAAGateway.size();
			for(int i = 0; i < size; i++) {
				ArrayList tData	= (ArrayList)vpnAAAGateway.get(i);

				// Rows with fewer than 12 entries are skipped; index 11 is read as an Integer.
				if(tData == null || tData.size() < 12)
        			continue;
				
				String uName	= (String)tData.get(0);
        		String domName	= (String)tData.get(1);
        		String cIP		= (String)tData.get(2);
        		Integer cPort	= (Integer)tData.get(3);
        		String vIP		= (String)tData.get(4);
        		Integer vPort	= (Integer)tData.get(5);
        		String snIP0	= (String)tData.get(6);
        		Integer snPort0	= (Integer)tData.get(7);
        		String vIP0		= (String)tData.get(8);
        		String sIP1		= (String)tData.get(9);
        		String sIP2		= (String)tData.get(10);
        		Integer startV	= (Integer)tData.get(11);

        		getValidateIpAddress(cIP);
        		getValidatePort(cPort);
				getValidateIpAddress(vIP);
				getValidatePort(vPort);
				snIP0	= getValidateIpAddress(snIP0);
				String snPort0Str	= getValidatePort(snPort0);
				vIP0	= getValidateIpAddress(vIP0);
				sIP1	= getValidateIpAddress(sIP1);
				sIP2	= getValidateIpAddress(sIP2);
				String startVStr	= getValidatePort(startV);
				
				// Output order is user, entries 6, 7, 10, 11, 8, 9, then domain, with blank or
				// zero values shown as "-".
				addLine(uName + fieldSep + snIP0 + fieldSep + snPort0Str + fieldSep + sIP2 + fieldSep + startVStr
						+ fieldSep + vIP0 + fieldSep + sIP1 + fieldSep + domName);
        	}
		} catch(Exception e) {
			logToErrorFile("Error", " CtxNsVpnICATest_DD " + e.toString());
			e.printStackTrace();
        }
		
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			
			if(uploadStatus)
				;
			
		} catch(Exception e) {
		    e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
        }
	}
	
	private String getValidateIpAddress(String inetAddress) {
		String retStr	= "-";
		
		if(inetAddress != null && inetAddress.trim().length() != 0 && !inetAddress.equalsIgnoreCase("0.0.0.0"))
			return inetAddress;
		
		return retStr;
	}
	
	/**
	 * Examples: null or 0 gives "-", 443 gives "443", and -5 gives "-5", since only zero is
	 * replaced.
	 */
	private String getValidatePort(Integer port) {
		
		if(port == null)
			return "-"; 
		
		int val		= port.intValue();
		if(val == 0)
			return "-";
		
		return val + "";
	}
}
