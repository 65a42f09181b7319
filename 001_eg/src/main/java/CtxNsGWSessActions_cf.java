/*
 * Turns the session action table for this resource into one measure per action. After
 * collectMetrics() runs, sessActionsHash is looked up by reportingName to get an inner table that
 * maps each sub-entity name to an ArrayList of at least 26 raw values. Each row is read by
 * position and normalised to strings, with null or empty text and negative or missing numbers
 * becoming "-". The 26 strings are then passed to addNewMeasure under that sub-entity name. Any
 * exception sets configError and stops processing the remaining rows.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Configuration Tests -  fetches session action information from sessActionsHash;
 * creates a new measure and updates all parameters
 */
public class CtxNsGWSessActions_cf extends CtxNsConfigTestBase{


	/**
	 * Passes the base class's own measureCount back to it and marks this test as a
	 * configuration-info test (flag true).
	 */
	public CtxNsGWSessActions_cf(String[] args){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	/**
	 * The dummyVals argument is never read; all input comes from fields inherited from the base
	 * class. collectMetrics() must run first so that those fields are populated before the lookup.
	 */
	public void computeMeasures(Hashtable dummyVals){
	    try{
	        ArrayList params = null;
	        String paramVal = "";
	        String [] tmpStArray = null;

	        // 0.Collect all satndard parameters
                collectMetrics();
                
                //1. Get SessActions Info for this resource
                Hashtable sessActionHash = null;
	        // If the outer table is null or has no entry for reportingName, sessActionHash stays
	        // null and the early return below is taken.
	        if(sessActionsHash != null && sessActionsHash.containsKey(reportingName))
	        	sessActionHash = (Hashtable) sessActionsHash.get(reportingName);
	        	
	        //2.1 Iterate hashtable to create measure for each member
	        if(sessActionHash == null || sessActionHash.size()==0){
	        	// Returns after logging only; configError is left unchanged, so an empty table is
	        	// not reported as an error.
	        	System.out.println("["+entity+"] sessActionHash is null or sessActionHash Size is zero, So return!");
	        	return;
	        }
	        
		Enumeration keys = sessActionHash.keys();
	        while(keys.hasMoreElements()){
	         	String subEntityName = (String)keys.nextElement();
	        	params = (ArrayList) sessActionHash.get(subEntityName);
	        	// Rows that are null or have fewer than 26 entries are skipped without any
	        	// message. Rows longer than 26 have their extra entries ignored.
	        	if(params != null && params.size()>= 26){
						//3.1 Fetch parameters
						int i=0;
						String name = (String)params.get(i++);
						// Positions 1 and 2 must hold Long values. Any other type throws
						// ClassCastException, which ends the whole loop in the outer catch.
						String binds = getLongAsString((Long) params.get(i++));
						String hits = getLongAsString((Long) params.get(i++));
						String scriptType = (String)params.get(i++);
						String invokeAction = (String)params.get(i++);
						String policies = (String)params.get(i++);
						String noOfFriendly = (String)params.get(i++);
						String friendlyCmds = (String)params.get(i++);
						String noOfClientData = (String)params.get(i++);
						String clientData = (String)params.get(i++);
						String comments = (String)params.get(i++);
						String description = (String)params.get(i++);
						String noOfRadiusReqAttr = (String)params.get(i++);
						String radiusReqAttr = (String)params.get(i++);
						String noOfRadiusActions = (String)params.get(i++);
						String radiusActions = (String)params.get(i++);
						String logAction = (String)params.get(i++);
						String smPolicy = (String)params.get(i++);
						String noOfInternalPolicyCmds = (String)params.get(i++);
						String internalPolicyCmds = (String)params.get(i++);
						String dnsFriendlyScriptID = (String)params.get(i++);
						// Positions 21 and 22 also hold Long values and are formatted with the
						// same rule as binds and hits.
						String dnsFriendlyScriptName = getLongAsString((Long) params.get(i++));
						String dnsClientDataString = getLongAsString((Long) params.get(i++));
						// Position 23 is a String array that is joined below into a single measure
						// value.
						tmpStArray = (String[])params.get(i++);
						String filePath = (String)params.get(i++);
						String fileName = (String)params.get(i++);
	
						//3.2 Update null/empty values with -
						if(name ==null || name.length()<=0) name ="-";
						if(scriptType ==null || scriptType.length()<=0) scriptType ="-";
						if(invokeAction ==null || invokeAction.length()<=0) invokeAction ="-";
						if(policies ==null || policies.length()<=0) policies ="-";
						if(noOfFriendly ==null || noOfFriendly.length()<=0) noOfFriendly ="-";
						if(friendlyCmds ==null || friendlyCmds.length()<=0) friendlyCmds ="-";
						if(noOfClientData ==null || noOfClientData.length()<=0) noOfClientData ="-";
						if(clientData ==null || clientData.length()<=0) clientData ="-";
						if(comments ==null || comments.length()<=0) comments ="-";
						if(description ==null || description.length()<=0) description ="-";
						if(noOfRadiusReqAttr ==null || noOfRadiusReqAttr.length()<=0) noOfRadiusReqAttr ="-";
						if(radiusReqAttr ==null || radiusReqAttr.length()<=0) radiusReqAttr ="-";
						if(noOfRadiusActions ==null || noOfRadiusActions.length()<=0) noOfRadiusActions ="-";
						if(radiusActions ==null || radiusActions.length()<=0) radiusActions ="-";
						if(logAction ==null || logAction.length()<=0) logAction ="-";
						if(smPolicy ==null || smPolicy.length()<=0) smPolicy ="-";
						if(noOfInternalPolicyCmds ==null || noOfInternalPolicyCmds.length()<=0) noOfInternalPolicyCmds ="-";
						if(internalPolicyCmds ==null || internalPolicyCmds.length()<=0) internalPolicyCmds ="-";
						if(dnsFriendlyScriptID ==null || dnsFriendlyScriptID.length()<=0) dnsFriendlyScriptID ="-";

						// Join the non-empty array entries with commas
						paramVal = "-";
						// Only non-null, non-empty entries are joined with commas, so {"a", "",
						// null, "b"} gives "a,b". An array that is null, empty or all blank leaves
						// "-".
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
						
						if(filePath ==null || filePath.length()<=0) filePath ="-";
						if(fileName ==null || fileName.length()<=0) fileName ="-";
	
						//4. Update parameters with measure
						ArrayList measureInfo = new ArrayList();
						measureInfo.add(name);
						measureInfo.add(binds);
						measureInfo.add(hits);
						measureInfo.add(scriptType);
						measureInfo.add(invokeAction);
						measureInfo.add(policies);
						measureInfo.add(noOfFriendly);
						measureInfo.add(friendlyCmds);
						measureInfo.add(noOfClientData);
						measureInfo.add(clientData);
						measureInfo.add(comments);
						measureInfo.add(description);
						measureInfo.add(noOfRadiusReqAttr);
						measureInfo.add(radiusReqAttr);
						measureInfo.add(noOfRadiusActions);
						measureInfo.add(radiusActions);
						measureInfo.add(logAction);
						measureInfo.add(smPolicy);
						measureInfo.add(noOfInternalPolicyCmds);
						measureInfo.add(internalPolicyCmds);
						measureInfo.add(dnsFriendlyScriptID);
						measureInfo.add(dnsFriendlyScriptName);
						measureInfo.add(dnsClientDataString);
						measureInfo.add(paramVal);
						measureInfo.add(filePath);
						measureInfo.add(fileName);
						// The measure keeps the row's column order exactly. Hashtable enumeration
						// order is unspecified, so the order in which sub-entities are added can
						// vary.
						addNewMeasure(subEntityName,measureInfo);
	        	}
	        }
	    }catch(Exception e){
	        // Rows already added before the failure stay added; configError marks the whole run as
	        // failed.
	        System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+e);
	        configError = true;
	    }
	}


    /**
     * Maps a missing value to the sentinel -5, so null and any negative number both return "-".
     * For example, 42L gives "42", 0L gives "0" and -1L gives "-".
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
	 * Runs the test standalone with the command-line args. The empty Hashtable it passes is
	 * ignored by computeMeasures.
	 */
	public static void main(String[] args){
	    CtxNsGWSessActions_cf ct = new  CtxNsGWSessActions_cf(args);
	    ct.computeMeasures(new Hashtable());
	}
}
