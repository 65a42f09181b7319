/*
 * Produces one measure per gateway virtual server listed for this resource. After collectMetrics()
 * runs, virtualServersHash is looked up by reportingName to get a table from sub-entity name to an
 * ArrayList of at least 21 positional values. Each row's Long and Integer fields become decimal
 * strings, or "-" when null or negative, and empty text becomes "-". The 21 strings are passed to
 * addNewMeasure under the sub-entity name. An exception sets configError and abandons the rows not
 * yet processed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Configuration Tests -  fetches gateway virtual server information from virtualServersHash;
 * creates a new measure and updates all parameters
 */
public class CtxNsGWVServers_cf extends CtxNsConfigTestBase{


	/**
	 * Reuses the base class's measureCount and flags this as a configuration-info test.
	 */
	public CtxNsGWVServers_cf(String[] args){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable dummyVals){
	    try{
	        ArrayList params = null;

	        // 0.Collect all satndard parameters
                collectMetrics();

                //1. Get GW VServers Info for this resource
                Hashtable vServerHash = null;
	        // The inner table is reached only through reportingName; without a match, vServerHash
	        // stays null.
	        if(virtualServersHash != null && virtualServersHash.containsKey(reportingName))
	        	vServerHash = (Hashtable) virtualServersHash.get(reportingName);

	        //2.1 Iterate hashtable to create measure for each member
	        if(vServerHash == null || vServerHash.size()==0){
	        	// A missing or empty table ends the run silently, with no log and no configError.
	        	return;
	        }

		Enumeration keys = vServerHash.keys();
	        while(keys.hasMoreElements()){
	         	String subEntityName = (String)keys.nextElement();
	        	params = (ArrayList) vServerHash.get(subEntityName);
	        	// Rows that are null or have fewer than 21 values are skipped; entries beyond
	        	// position 20 are ignored.
	        	if(params != null && params.size()>= 21){
						//3.1 Fetch parameters
						int i=0;
						String name = (String)params.get(i++);
						String vServerType = (String)params.get(i++);
						// Position 2 is an Integer and positions 3 to 6 are Longs. A value of the
						// wrong type throws ClassCastException and ends the loop through the outer
						// catch.
						Integer vServerTypeId = (Integer)params.get(i++);
						String maxLoginAttempt = getLongAsString((Long)params.get(i++));
						String failedLoginTimeout = getLongAsString((Long)params.get(i++));
						String appsImaxSession = getLongAsString((Long)params.get(i++));
						String appsImaxPersistentCookie = getLongAsString((Long)params.get(i++));
						String authenticationMethod = (String)params.get(i++);
						String secondaryAuthenticationMethod = (String)params.get(i++);
						String localAuthenticationPolicy = (String)params.get(i++);
						String samlServiceProviderProfile = (String)params.get(i++);
						String IdpServerName = (String)params.get(i++);
						String samlIdpProfileName = (String)params.get(i++);
						String idpCertNeedsCheck = (String)params.get(i++);
						String idpCertCaCertName = (String)params.get(i++);
						String samlTokenEncryption = getLongAsString((Long)params.get(i++));
						String samlBinding = (String)params.get(i++);
						String samlFailureRedirectUrl = (String)params.get(i++);
						String samlDomainName = (String)params.get(i++);
						String samlTokenType = (String)params.get(i++);
						String samlAttributeConsumingServiceInfo = (String)params.get(i++);
	
						//3.2 Update null/empty values with -
						if(name ==null || name.length()<=0) name ="-";
						if(vServerType ==null || vServerType.length()<=0) vServerType ="-";
						String vServerTypeIdStr = "-";
						// Applies the same sentinel rule as getLongAsString, but for an Integer:
						// null maps to -5, and any negative value prints "-". For example, 7 gives
						// "7".
						int typeId = (vServerTypeId != null) ? vServerTypeId.intValue() : -5;
						if(typeId >= 0) vServerTypeIdStr = typeId + "";
						
						if(authenticationMethod ==null || authenticationMethod.length()<=0) authenticationMethod ="-";
						if(secondaryAuthenticationMethod ==null || secondaryAuthenticationMethod.length()<=0) secondaryAuthenticationMethod ="-";
						if(localAuthenticationPolicy ==null || localAuthenticationPolicy.length()<=0) localAuthenticationPolicy ="-";
						if(samlServiceProviderProfile ==null || samlServiceProviderProfile.length()<=0) samlServiceProviderProfile ="-";
						if(IdpServerName ==null || IdpServerName.length()<=0) IdpServerName ="-";
						if(samlIdpProfileName ==null || samlIdpProfileName.length()<=0) samlIdpProfileName ="-";
						if(idpCertNeedsCheck ==null || idpCertNeedsCheck.length()<=0) idpCertNeedsCheck ="-";
						if(idpCertCaCertName ==null || idpCertCaCertName.length()<=0) idpCertCaCertName ="-";
						if(samlBinding ==null || samlBinding.length()<=0) samlBinding ="-";
						if(samlFailureRedirectUrl ==null || samlFailureRedirectUrl.length()<=0) samlFailureRedirectUrl ="-";
						if(samlDomainName ==null || samlDomainName.length()<=0) samlDomainName ="-";
						if(samlTokenType ==null || samlTokenType.length()<=0) samlTokenType ="-";
						if(samlAttributeConsumingServiceInfo ==null || samlAttributeConsumingServiceInfo.length()<=0) samlAttributeConsumingServiceInfo ="-";
	
						//4. Update parameters with measure
						ArrayList measureInfo = new ArrayList();
						measureInfo.add(name);
						measureInfo.add(vServerType);
						measureInfo.add(vServerTypeIdStr);
						measureInfo.add(maxLoginAttempt);
						measureInfo.add(failedLoginTimeout);
						measureInfo.add(appsImaxSession);
						measureInfo.add(appsImaxPersistentCookie);
						measureInfo.add(authenticationMethod);
						measureInfo.add(secondaryAuthenticationMethod);
						measureInfo.add(localAuthenticationPolicy);
						measureInfo.add(samlServiceProviderProfile);
						measureInfo.add(IdpServerName);
						measureInfo.add(samlIdpProfileName);
						measureInfo.add(idpCertNeedsCheck);
						measureInfo.add(idpCertCaCertName);
						measureInfo.add(samlTokenEncryption);
						measureInfo.add(samlBinding);
						measureInfo.add(samlFailureRedirectUrl);
						measureInfo.add(samlDomainName);
						measureInfo.add(samlTokenType);
						measureInfo.add(samlAttributeConsumingServiceInfo);
						// Values are added in row order, including the formatted type id at
						// position 2 and the Long-derived samlTokenEncryption at position 15.
						addNewMeasure(subEntityName,measureInfo);
	        	}
	        }
	    }catch(Exception e){
	        // Exceptions are not logged; only configError records the failure, and measures added
	        // before it remain.
	        configError = true;
	    }
	}


    /**
     * Returns "-" for null or negative input and the decimal digits otherwise, so 0L becomes "0".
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
	 * Runs the test standalone; the empty Hashtable argument is ignored by computeMeasures.
	 */
	public static void main(String[] args){
	    CtxNsGWVServers_cf ct = new  CtxNsGWVServers_cf(args);
	    ct.computeMeasures(new Hashtable());
	}
}
