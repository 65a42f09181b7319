/*
 * Builds a single measure from the VPN parameter row stored for this resource. After
 * collectMetrics() runs, vpnParameterHash is looked up by reportingName to get one ArrayList of at
 * least 26 positional values. Long values are formatted by getLongAsString, text values become "-"
 * when null or empty, and a String array is joined with commas. The resulting 26 strings go to
 * addNewMeasure without a sub-entity name. A missing or short row, or any exception, sets
 * configError.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Configuration Tests -  fetches VPN parameter information from vpnParameterHash;
 * creates a new measure and updates all parameters
 */
public class CtxNsGWVPNParams_cf extends CtxNsConfigTestBase{


	/**
	 * Unlike the session action and virtual server tests, this one sets the configuration-info
	 * flag to false.
	 */
	public CtxNsGWVPNParams_cf(String[] args){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(false);
	}

	/**
	 * The params argument is not read; the data comes from the inherited vpnParameterHash after
	 * collectMetrics().
	 */
	public void computeMeasures(Hashtable params){
	    try{
	        String paramVal = "";
	        String [] tmpStArray = null;

	        // 0.Collect all satndard parameters
                collectMetrics();

				//1. Get VPN parameters for this resource
				ArrayList vpnInfo = null;
				if(vpnParameterHash != null && vpnParameterHash.containsKey(reportingName))
					vpnInfo = (ArrayList)vpnParameterHash.get(reportingName);
				// A missing entry or a row shorter than 26 is treated as a configuration error,
				// not as an empty result.
				if(vpnInfo == null || vpnInfo.size() < 26){
					configError = true;
					return;
				}

				//3.1.1 Fetch parameters
				int i=0;
				String name = (String)vpnInfo.get(i++);
				// Positions 1 and 2 hold Long values. A negative or null value is reported as "-",
				// while for example 3L becomes "3".
				String noOfVpnSessions1 = getLongAsString((Long)vpnInfo.get(i++));
				String noOfVpnSessions = getLongAsString((Long)vpnInfo.get(i++));
				String forceCleanup = (String)vpnInfo.get(i++);
				String forceCleanupWarning = (String)vpnInfo.get(i++);
				String clientSecurity = (String)vpnInfo.get(i++);
				String clientSecurityMessage = (String)vpnInfo.get(i++);
				String clientSecurityLog = (String)vpnInfo.get(i++);
				String splitTunnel = (String)vpnInfo.get(i++);
				String sendCacheHeader = (String)vpnInfo.get(i++);
				String sso = (String)vpnInfo.get(i++);
				String ssoDomain = (String)vpnInfo.get(i++);
				String homepage = (String)vpnInfo.get(i++);
				String allowedPorts = (String)vpnInfo.get(i++);
				String ipv4 = (String)vpnInfo.get(i++);
				String ipv6 = (String)vpnInfo.get(i++);
				String disableSslCert = (String)vpnInfo.get(i++);
				String proxyHost = (String)vpnInfo.get(i++);
				String wanOptimization = (String)vpnInfo.get(i++);
				String windowsClientTypes = (String)vpnInfo.get(i++);
				String eupRestrictedHours = (String)vpnInfo.get(i++);
				String srcIp = getLongAsString((Long)vpnInfo.get(i++));
				String clientCert = getLongAsString((Long)vpnInfo.get(i++));
				// Positions 21 and 22 above were also Longs. Position 23 is a String array, and
				// positions 24 and 25 are plain strings.
				tmpStArray = (String[])vpnInfo.get(i++);
				String mac = (String)vpnInfo.get(i++);
				String saml = (String)vpnInfo.get(i++);

				//Put values in a arrayList and ceate measrue
				if(name ==null || name.length()<=0) name ="-";
				if(forceCleanup ==null || forceCleanup.length()<=0) forceCleanup ="-";
				if(forceCleanupWarning ==null || forceCleanupWarning.length()<=0) forceCleanupWarning ="-";
				if(clientSecurity ==null || clientSecurity.length()<=0) clientSecurity ="-";
				if(clientSecurityMessage ==null || clientSecurityMessage.length()<=0) clientSecurityMessage ="-";
				if(clientSecurityLog ==null || clientSecurityLog.length()<=0) clientSecurityLog ="-";
				if(splitTunnel ==null || splitTunnel.length()<=0) splitTunnel ="-";
				if(sendCacheHeader ==null || sendCacheHeader.length()<=0) sendCacheHeader ="-";
				if(sso ==null || sso.length()<=0) sso ="-";
				if(ssoDomain ==null || ssoDomain.length()<=0) ssoDomain ="-";
				if(homepage ==null || homepage.length()<=0) homepage ="-";
				if(allowedPorts ==null || allowedPorts.length()<=0) allowedPorts ="-";
				if(ipv4 ==null || ipv4.length()<=0) ipv4 ="-";
				if(ipv6 ==null || ipv6.length()<=0) ipv6 ="-";
				if(disableSslCert ==null || disableSslCert.length()<=0) disableSslCert ="-";
				if(proxyHost ==null || proxyHost.length()<=0) proxyHost ="-";
				if(wanOptimization ==null || wanOptimization.length()<=0) wanOptimization ="-";
				if(windowsClientTypes ==null || windowsClientTypes.length()<=0) windowsClientTypes ="-";
				if(eupRestrictedHours ==null || eupRestrictedHours.length()<=0) eupRestrictedHours ="-";

				// Join the non-empty array entries with commas
				paramVal = "-";
				// Joins only the non-empty entries, so {"x", null, "y"} gives "x,y". If there are
				// none, the value stays "-".
				if(tmpStArray != null && tmpStArray.length > 0){
					boolean first = true;
					for(int j=0; j<tmpStArray.length; j++){
						String st = tmpStArray[j];
						if(st != null && st.length() > 0){
							if(first){
								paramVal = st;
								first = false;
							}else{
								paramVal = paramVal + "," + st;
							}
						}
					}
				}

				if(mac ==null || mac.length()<=0) mac ="-";
				if(saml ==null || saml.length()<=0) saml ="-";

				//4. Update parameters with measure
				ArrayList measureInfo = new ArrayList();
					measureInfo.add(name);
					measureInfo.add(noOfVpnSessions1);
					measureInfo.add(noOfVpnSessions);
					measureInfo.add(forceCleanup);
					measureInfo.add(forceCleanupWarning);
					measureInfo.add(clientSecurity);
					measureInfo.add(clientSecurityMessage);
					measureInfo.add(clientSecurityLog);
					measureInfo.add(splitTunnel);
					measureInfo.add(sendCacheHeader);
					measureInfo.add(sso);
					measureInfo.add(ssoDomain);
					measureInfo.add(homepage);
					measureInfo.add(allowedPorts);
					measureInfo.add(ipv4);
					measureInfo.add(ipv6);
					measureInfo.add(disableSslCert);
					measureInfo.add(proxyHost);
					measureInfo.add(wanOptimization);
					measureInfo.add(windowsClientTypes);
					measureInfo.add(eupRestrictedHours);
					measureInfo.add(srcIp);
					measureInfo.add(clientCert);
					measureInfo.add(paramVal);
					measureInfo.add(mac);
					measureInfo.add(saml);
				// Exactly one measure is added per run, with no sub-entity name, and its values
				// follow the row order position by position.
				addNewMeasure(measureInfo);
	    }catch(Exception e){
	        // No message is printed here; a bad cast or other failure shows up only through
	        // configError.
	        configError = true;
	    }
	}


    /**
     * A null input is turned into the sentinel -5, so null and any negative value both yield "-".
     * Zero and positive values are printed as decimal digits.
     */
    private String getLongAsString(Long l){
    	String ret = "-";
    	try{
        	long x = (l != null) ? l.longValue() : -5;
        	if(x>=0) ret = x+"";
    	}catch(Exception e){
    		System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n"+e);
    	}
    	return ret;
	}


	/**
	 * Entry point for running the test alone; the empty Hashtable passed in is unused.
	 */
	public static void main(String[] args){
	    CtxNsGWVPNParams_cf ct = new  CtxNsGWVPNParams_cf(args);
	    ct.computeMeasures(new Hashtable());
	}
}
