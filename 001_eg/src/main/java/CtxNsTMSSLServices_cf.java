/*
 * Builds one table row per SSL service from the records stored for one appliance. The constructor
 * passes its arguments to the base class, then sets the measure count and the config-info test
 * flag. computeMeasures calls collectMetrics, takes the inner table held under reportingName in
 * sslServicesHash, and reads each entry as a list of at least 27 values. Numbers go through
 * getLongAsString, and empty strings become '-'. The cleaned row goes to addNewMeasure under the
 * service key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports the SSL service configuration of a NetScaler.
 */
public class CtxNsTMSSLServices_cf extends CtxNsConfigTestBase {

    /**
     * Constructor for your class of measurements. Pass the input array on to the
     * parent constructor and then do any additional configuration that is
     * needed.
     */

    public CtxNsTMSSLServices_cf(String[] inputArray) {
        // measureCount and both setters are not declared in this class. They are applied once,
        // before computeMeasures can run.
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
     * Input comes only from sslServicesHash. Every exception inside the try is caught in one
     * place, so a bad element stops the rest of the loop, while rows already passed to
     * addNewMeasure remain.
     */
    public void computeMeasures(Hashtable params) {

    	Hashtable servicesHash = null;
    	
    	
        try{
        	// Called first, so that sslServicesHash is read only after it returns. If it throws,
        	// no row is produced and configError is set.
        	collectMetrics();
        	
        	//we just take ns name to get all TMSSL service Bindings
    		if((sslServicesHash!=null) && (sslServicesHash.containsKey(reportingName))) 
    			servicesHash=(Hashtable)sslServicesHash.get(reportingName);
    		
    		// No inner table, or an empty one, ends the pass with a console message. configError
    		// is not set in this case.
    		if((servicesHash==null) || servicesHash.size()==0){
    			System.out.println("["+entity+"] servicesHash is null or servicesHash Size is zero, So return!");
    			return;
    		}
    		
        	// Keys come out of the Hashtable in no fixed order. Each key is cast to String and
        	// reused as the row key.
        	for(Enumeration keys = servicesHash.keys();keys.hasMoreElements();){
    			String serviceName = (String)keys.nextElement();
    		
	   			ArrayList<Object> tmpArray = (ArrayList<Object>)servicesHash.get(serviceName);
	   			// Lists with fewer than 27 elements are skipped silently, which keeps indexes 0 to
	   			// 26 in range. Extra trailing elements are never read.
	   			if((tmpArray==null) || tmpArray.size()<27 )
	   				continue;
				String contentGroupName 			= (String)tmpArray.get(0);
				String platName 					= (String)tmpArray.get(1);
				// Indexes 2, 3, 5 and 7 must be Long or null. getLongAsString returns digits or
				// '-', so these need no empty check later.
				String maxClient 					= getLongAsString((Long)tmpArray.get(2));
				String maxReq 						= getLongAsString((Long)tmpArray.get(3));
				String haStatus 					= (String)tmpArray.get(4);
				String haNode 						= getLongAsString((Long)tmpArray.get(5));
				String groupType 					= (String)tmpArray.get(6);
				String numberPeopleBounded 			= getLongAsString((Long)tmpArray.get(7));
				String maxValue 					= (String)tmpArray.get(8);
				String vserverName 					= (String)tmpArray.get(9);
				String vserverIP 					= (String)tmpArray.get(10);
				String vport 						= (String)tmpArray.get(11);
				String monitorName 					= (String)tmpArray.get(12);
				String state 						= (String)tmpArray.get(13);
				String sessionLogActionFE 			= (String)tmpArray.get(14);
				String fatalLogActionFE 			= (String)tmpArray.get(15);
				String authenLogActionFE 			= (String)tmpArray.get(16);
				String alertLogActionFE 			= (String)tmpArray.get(17);
				String clientLogActionBE 			= (String)tmpArray.get(18);
				String serverLogActionBE 			= (String)tmpArray.get(19);
				String ssl2LogAction				= (String)tmpArray.get(20);
				String caCertLogAction				= (String)tmpArray.get(21);
				String incompatibleCipherLogActionBE = (String)tmpArray.get(22);
				String nonCompatibleCipherLogActionFE = (String)tmpArray.get(23);
				String encryptionKeyLogActionFE 	= (String)tmpArray.get(24);
				String emptyRenegoInfoLogActionFE 	= (String)tmpArray.get(25);
				// Index 26 is the last one read, and here it is a String.
				String emptySessionIDLogActionFE 	= (String)tmpArray.get(26);
	   						   			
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
				if(emptySessionIDLogActionFE ==null ||  emptySessionIDLogActionFE.length()<=0)
					emptySessionIDLogActionFE = "-";
				
   				// Output column i is the cleaned input index i for all 27 columns. For example, an
   				// empty vport string at index 11 becomes '-' in column 11. The size check, the
   				// reads and this list must change together.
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
				top.add(emptySessionIDLogActionFE);
				
	    		// Exactly one row per entry that passes the size check, keyed by the Hashtable
	    		// key.
	    		addNewMeasure(serviceName,top);
	
			}//end for enumeration keys and computing 
        	
        }catch(Exception e) {
            // The exception is printed and recorded in configError but not rethrown.
            System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time " + e);
            configError = true;
        }
    }
    /**
     * Non-negative values become decimal text, and everything else becomes '-'. Null is replaced
     * by -5 and so fails the test. For example, null gives '-', 0 gives "0", 1024 gives "1024" and
     * -2 gives '-'.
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
        // Constructs the test from the command-line arguments and runs one computeMeasures pass
        // with an empty params table.
        final CtxNsTMSSLServices_cf me = new CtxNsTMSSLServices_cf(inputArray);
        final Hashtable allHash = new Hashtable();
        me.computeMeasures(allHash);
    }

} // End of CtxNsTMSSLServices_cf Class
