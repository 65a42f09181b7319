import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports the SSL certificate configuration of a NetScaler.
 */
public class CtxNsTMSSLCert_cf extends CtxNsConfigTestBase {

    /**
     * Constructor for your class of measurements. Pass the input array on to the
     * parent constructor and then do any additional configuration that is
     * needed.
     */

    public CtxNsTMSSLCert_cf(String[] inputArray) {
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
     * Collects the configuration, then adds one measure per certificate of this NetScaler, looked
     * up by reportingName. An empty or absent certificate table ends the call with nothing added.
     * Any exception is caught, logged and recorded in configError rather than thrown.
     */
    public void computeMeasures(Hashtable params) {

        java.util.Hashtable certificatesHash = null;
        try{
        	collectMetrics();
        	
        	//we just take ns name to get all TMSSL certificates
    		if((sslCertificatesHash!=null) && (sslCertificatesHash.containsKey(reportingName))) 
    			certificatesHash=(Hashtable)sslCertificatesHash.get(reportingName);
    		
    		// Returns before any measure is added, so a NetScaler with no certificates reports
    		// nothing at all, not a row of dashes.
    		if((certificatesHash==null) || certificatesHash.size()==0){
    			System.out.println("["+entity+"] certificatesHash is null or certificatesHash Size is zero, So return!");
    			return;
    		}
    		
        	// Hashtable enumeration has no defined order, so measures are added in no particular
        	// order. Each measure is keyed by the table key, not by the name held at index 0.
        	for(Enumeration keys = certificatesHash.keys();keys.hasMoreElements();){
	        	String certificateName = (String)keys.nextElement();
	   			//ArrayList attributes = [String certName,String certLinkName, String certContentGroupName,int noDaysRemain,String algorithmName,String Subject,int privateKeySize,String issuer,String certNameEntry]
	   			ArrayList<Object> tmpArray = (ArrayList<Object>)certificatesHash.get(certificateName);
	   			// Needs at least 9 entries because indices 0 to 8 are read below. A shorter or
	   			// null entry is skipped without a message, so one bad certificate does not stop
	   			// the rest.
	   			if((tmpArray==null) || tmpArray.size()<9 )
	   				continue;
	   			String certName				= (String)tmpArray.get(0);
	   			String certLinkName			= (String)tmpArray.get(1);
	   			String certContentGroupName	= (String)tmpArray.get(2);
	   			// The casts assume each index holds exactly this type. A value of another type
	   			// throws ClassCastException, which the outer catch turns into configError and ends
	   			// the loop for every remaining certificate.
	   			Integer noDaysRemainInteger	= (Integer)tmpArray.get(3);
	   			String algorithmName		= (String)tmpArray.get(4);
	   			String subjectName			= (String)tmpArray.get(5);
	   			Integer privateKeySizeInteger = (Integer)tmpArray.get(6);
	   			String issuerName			= (String)tmpArray.get(7);
	   			String certNameEntry		= (String)tmpArray.get(8);
	   			
	   			//Empty values are reported as '-'; a missing number is mapped to -5 first
	   			if(certName ==null ||  certName.length()<=0)
	   				certName = "-";
	   			if(certNameEntry ==null ||  certNameEntry.length()<=0)
	   				certNameEntry = "-";
	   			if(certLinkName ==null ||  certLinkName.length()<=0)
	   				certLinkName = "-";
	   			if(certContentGroupName ==null ||  certContentGroupName.length()<=0)
	   				certContentGroupName = "-";
	   			if(algorithmName ==null ||  algorithmName.length()<=0)
	   				algorithmName = "-";
	   			if(subjectName ==null ||  subjectName.length()<=0)
	   				subjectName = "-";
	   			if(issuerName ==null ||  issuerName.length()<=0)
	   				issuerName = "-";
	   			
	   			
	   			String noDaysRemain = "-";
	   			// -5 is only a marker below zero: with the test below, a null or negative day
	   			// count reports "-". Zero is kept, so a certificate with 0 days left reports "0".
	   			// For example, 12 gives "12" and -3 gives "-".
	   			int noDaysRemainInt = (noDaysRemainInteger!=null)?noDaysRemainInteger.intValue():-5;
				if(noDaysRemainInt>=0)
					noDaysRemain = noDaysRemainInt+"";
				
				String privateKeySize = "-";
	   			// Same rule as the day count: a null or negative key size reports "-", and 2048
	   			// reports "2048".
	   			int privateKeySizeInt = (privateKeySizeInteger!=null)?privateKeySizeInteger.intValue():-5;
	   			if(privateKeySizeInt>=0)
	   				privateKeySize = privateKeySizeInt+"";
				
   				// The output keeps the input order of indices 0 to 8, so each column position
   				// matches the input list.
   				ArrayList<String> top = new ArrayList<String>();
				top.add(certName);//0
				top.add(certLinkName);//1
				top.add(certContentGroupName);//2
				top.add(noDaysRemain);//3
				top.add(algorithmName);//4
				top.add(subjectName);//5
				top.add(privateKeySize);//6
				top.add(issuerName);//7
				top.add(certNameEntry);//8
				
				addNewMeasure(certificateName,top);
	
			}//end for enumeration keys and computing 
        	
        }catch(Exception e) {
            // The failure is only logged and flagged. Measures added before the exception stay in
            // place.
            System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time " + e);
            configError = true;
        }
    }

    /**
     * A handy test-rig.
     */
    public static void main(String[] inputArray) {
        final CtxNsTMSSLCert_cf me = new CtxNsTMSSLCert_cf(inputArray);
        final Hashtable allHash = new Hashtable();
        me.computeMeasures(allHash);
    }

} // End of CtxNsTMSSLCert_cf Class
