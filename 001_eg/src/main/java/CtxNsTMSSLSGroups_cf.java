/*
 * Turns the SSL service-group records held for one appliance into one table row per service group.
 * The constructor passes its arguments to the base class and sets the measure count and the
 * config-info test flag. computeMeasures then calls collectMetrics, takes the inner table stored
 * under reportingName in sslServiceGroupsHash, and walks its entries. Each entry is a list of at
 * least 31 mixed values. These are cast, turned into display strings with '-' standing for
 * anything absent, and handed to addNewMeasure under the service-group key. getLongAsString does
 * the numeric conversions.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports the SSL service group configuration of a NetScaler.
 */
public class CtxNsTMSSLSGroups_cf extends CtxNsConfigTestBase {

    /**
     * Constructor for your class of measurements. Pass the input array on to the
     * parent constructor and then do any additional configuration that is
     * needed.
     */

    public CtxNsTMSSLSGroups_cf(String[] inputArray) {
        // measureCount and the setters are not declared in this class. Both setters run once here,
        // before any computeMeasures call.
        super(inputArray);
        /*
		 * Set the number of metrics that you personally are responsible for
		 * collecting
		 */
        setMeasureCount(measureCount); // This method is inherited from the
        // Base class
        setConfigInfoTestFlag(true);
    } // End of constructor

    /**
     * Input is read from sslServiceGroupsHash, not from params. Any exception inside the try, such
     * as a ClassCastException from an element of the wrong type, lands in the single catch below.
     * Rows already added stay, and the entries not yet reached are dropped.
     */
    public void computeMeasures(Hashtable params) {

    	Hashtable serviceGroupsHash = null;
    	
    	
        try{
        	// Runs before the lookup, so sslServiceGroupsHash is read only after this call
        	// returns. If this call throws, no rows are added and configError is set.
        	collectMetrics();
        	
        	//we just take ns name to get all TMSSL service groups Bindings
    		if((sslServiceGroupsHash!=null) && (sslServiceGroupsHash.containsKey(reportingName))) 
    			serviceGroupsHash=(Hashtable)sslServiceGroupsHash.get(reportingName);
    		
    		// A missing inner table and an empty one are handled the same way: a console message
    		// and an early return, with configError left untouched.
    		if((serviceGroupsHash==null) || serviceGroupsHash.size()==0){
    			System.out.println("["+entity+"] serviceGroupsHash is null or serviceGroupsHash Size is zero, So return!");
    			return;
    		}
    		
        	// Hashtable enumeration order is not fixed, so rows reach addNewMeasure in no set
        	// order. Each key must be a String, or the cast throws.
        	for(Enumeration keys = serviceGroupsHash.keys();keys.hasMoreElements();){
    			String serviceGroupName = (String)keys.nextElement();
    		
	   			ArrayList<Object> tmpArray = (ArrayList<Object>)serviceGroupsHash.get(serviceGroupName);
	   			// Entries shorter than 31 elements are skipped without a message, which keeps
	   			// every fixed index from 0 to 30 in range. Elements after index 30 are ignored.
	   			if((tmpArray==null) || tmpArray.size()<31 )
	   				continue;
	   			String contentGroupName				= (String)tmpArray.get(0);
	   			String platName						= (String)tmpArray.get(1);
	   			// Indexes 2, 3, 5 and 7 must hold Long or null. getLongAsString always returns
	   			// digits or '-', so these four need no empty check below.
	   			String maxClient					= getLongAsString((Long)tmpArray.get(2));
	   			String maxReq						= getLongAsString((Long)tmpArray.get(3));
	   			String haStatus						= (String)tmpArray.get(4);
	   			String haNode						= getLongAsString((Long)tmpArray.get(5));
	   			String groupType					= (String)tmpArray.get(6);
	   			String numberPeopleBounded			= getLongAsString((Long)tmpArray.get(7));
	   			String maxValue						= (String)tmpArray.get(8);
	   			String vserverName					= (String)tmpArray.get(9);
	   			String vserverIP					= (String)tmpArray.get(10);
	   			String vport						= (String)tmpArray.get(11);
	   			String monitorName					= (String)tmpArray.get(12);
	   			String state						= (String)tmpArray.get(13);
	   			String cookieName					= (String)tmpArray.get(14);
	   			String sessionLogActionFE			= (String)tmpArray.get(15);
	   			String fatalLogActionFE				= (String)tmpArray.get(16);
	   			String authenLogActionFE			= (String)tmpArray.get(17);
	   			String alertLogActionFE				= (String)tmpArray.get(18);
	   			String clientLogActionBE			= (String)tmpArray.get(19);
	   			String serverLogActionBE			= (String)tmpArray.get(20);
	   			String ssl2LogAction				= (String)tmpArray.get(21);
	   			String caCertLogAction				= (String)tmpArray.get(22);
	   			String incompatibleCipherLogActionBE = (String)tmpArray.get(23);
	   			String nonCompatibleCipherLogActionFE = (String)tmpArray.get(24);
	   			String encryptionKeyLogActionFE		= (String)tmpArray.get(25);
	   			String emptyRenegoInfoLogActionFE	= (String)tmpArray.get(26);
	   			// Indexes 27 and 28 are the only Boolean elements. Further down they become "true"
	   			// or "false", or '-' when null.
	   			Boolean emptySessionIDFlag			= (Boolean)tmpArray.get(27);
	   			Boolean insecuritySecurityFlag		= (Boolean)tmpArray.get(28);
	   			String underlyingClientLogActionFE  = (String)tmpArray.get(29);
	   			String underlyingServerLogActionFE  = (String)tmpArray.get(30);
	   						   			
	   			//Empty values are reported as '-'
	   			if(contentGroupName ==null ||  contentGroupName.length()<=0)
	   				contentGroupName = "-";
	   			if(platName ==null ||  platName.length()<=0)
	   				platName = "-";
	   			if(haStatus ==null ||  haStatus.length()<=0)
	   				haStatus = "-";
	   			if(groupType ==null ||  groupType.length()<=0)
	   				groupType = "-";
	   			
	   			if(maxValue ==null ||  maxValue.length()<=0)
	   				maxValue = "-";

	   			if(vserverName ==null ||  vserverName.length()<=0)
	   				vserverName = "-";
	   			if(vserverIP ==null ||  vserverIP.length()<=0)
	   				vserverIP = "-";
	   			if(vport ==null ||  vport.length()<=0)
	   				vport = "-";
	   			if(monitorName ==null ||  monitorName.length()<=0)
	   				monitorName = "-";
	   			if(state ==null ||  state.length()<=0)
	   				state = "-";
	   			if(cookieName ==null ||  cookieName.length()<=0)
	   				cookieName = "-";
	   			if(sessionLogActionFE ==null ||  sessionLogActionFE.length()<=0)
	   				sessionLogActionFE = "-";
	   			if(fatalLogActionFE ==null ||  fatalLogActionFE.length()<=0)
	   				fatalLogActionFE = "-";
	   			if(authenLogActionFE ==null ||  authenLogActionFE.length()<=0)
	   				authenLogActionFE = "-";
	   			if(alertLogActionFE ==null ||  alertLogActionFE.length()<=0)
	   				alertLogActionFE = "-";
	   			if(clientLogActionBE ==null ||  clientLogActionBE.length()<=0)
	   				clientLogActionBE = "-";
	   			if(serverLogActionBE ==null ||  serverLogActionBE.length()<=0)
	   				serverLogActionBE = "-";
	   			if(ssl2LogAction ==null ||  ssl2LogAction.length()<=0)
	   				ssl2LogAction = "-";
	   			if(caCertLogAction ==null ||  caCertLogAction.length()<=0)
	   				caCertLogAction = "-";
	   			if(nonCompatibleCipherLogActionFE ==null ||  nonCompatibleCipherLogActionFE.length()<=0)
	   				nonCompatibleCipherLogActionFE = "-";
	   			if(incompatibleCipherLogActionBE ==null ||  incompatibleCipherLogActionBE.length()<=0)
	   				incompatibleCipherLogActionBE = "-";
	   			if(encryptionKeyLogActionFE ==null ||  encryptionKeyLogActionFE.length()<=0)
	   				encryptionKeyLogActionFE = "-";
	   			if(emptyRenegoInfoLogActionFE ==null ||  emptyRenegoInfoLogActionFE.length()<=0)
	   				emptyRenegoInfoLogActionFE = "-";
	   			// Boolean.toString yields "true" or "false". Only null maps to '-', so a false
	   			// flag still shows as "false".
	   			String emptySessionIDFlagStr = (emptySessionIDFlag!=null) ? emptySessionIDFlag.toString() : "-";
	   			String insecuritySecurityFlagStr = (insecuritySecurityFlag!=null) ? insecuritySecurityFlag.toString() : "-";
	   			if(underlyingClientLogActionFE ==null ||  underlyingClientLogActionFE.length()<=0)
	   				underlyingClientLogActionFE = "-"; 
	   			if(underlyingServerLogActionFE ==null ||  underlyingServerLogActionFE.length()<=0)
	   				underlyingServerLogActionFE = "-"; 
	   			
   				// The row keeps input order exactly, so output column i holds the cleaned value of
   				// input index i for all 31 columns. For example, a null Long at index 3 appears in
   				// column 3 as '-'. Adding or moving a column means changing the size check, the
   				// reads and this list together.
   				ArrayList<String> top = new ArrayList<String>();
				top.add(contentGroupName);
				top.add(platName);
				top.add(maxClient);
				top.add(maxReq);
				top.add(haStatus);
				top.add(haNode);
				top.add(groupType);
				top.add(numberPeopleBounded);
				top.add(maxValue);
				top.add(vserverName);
				top.add(vserverIP);
				top.add(vport);
				top.add(monitorName);
				top.add(state);
				top.add(cookieName);
				top.add(sessionLogActionFE);
				top.add(fatalLogActionFE);
				top.add(authenLogActionFE);
				top.add(alertLogActionFE);
				top.add(clientLogActionBE);
				top.add(serverLogActionBE);
				top.add(ssl2LogAction);
				top.add(caCertLogAction);
				top.add(incompatibleCipherLogActionBE);
				top.add(nonCompatibleCipherLogActionFE);
				top.add(encryptionKeyLogActionFE);
				top.add(emptyRenegoInfoLogActionFE);
				top.add(emptySessionIDFlagStr);
				top.add(insecuritySecurityFlagStr);
				top.add(underlyingClientLogActionFE);
				top.add(underlyingServerLogActionFE);
				
	    		// Each entry that passes the size check produces exactly one call. The row is
	    		// keyed by the Hashtable key, not by any value inside the list.
	    		addNewMeasure(serviceGroupName,top);
	
			}//end for enumeration keys and computing 
        	
        }catch(Exception e) {
            // The exception is printed and recorded in configError but not rethrown, so the caller
            // sees a normal return.
            System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time " + e);
            configError = true;
        }
    }
    /**
     * Turns a Long into text, keeping only non-negative values. Null is first mapped to -5, which
     * fails the test below. So null gives '-', 0 gives "0", 443 gives "443" and -1 gives '-'. A
     * zero therefore stays visible as "0" instead of being treated as missing.
     */
    private String getLongAsString(Long lValue){
    	String value = "-";
    	try{
   			long iTemp = (lValue!=null)?lValue.longValue():-5;
   			if(iTemp>=0)
   				value = iTemp+"";
   		} catch(Exception e) {
            System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n" + e);
        } 
   		return value ;
    }
    /**
     * A handy test-rig.
     */
    public static void main(String[] inputArray) {
        // Builds the test from the command-line arguments and runs a single pass with an empty
        // params table.
        final CtxNsTMSSLSGroups_cf me = new CtxNsTMSSLSGroups_cf(inputArray);
        final Hashtable allHash = new Hashtable();
        me.computeMeasures(allHash);
    }

} // End of CtxNsTMSSLSGroups_cf Class
