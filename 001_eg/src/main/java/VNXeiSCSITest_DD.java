/*
 * Feeds stored text lines to the uploader for the four iSCSI metrics named by its methods. Each
 * method takes one of four Hashtables from the VNXeiSCSITest passed as egTest and looks up the
 * line list keyed by info without its leading "+". It adds each line with addLine, then calls
 * uploadResults with its remaining arguments. The four methods differ only in the table they read
 * and the name in their error message. The uploadStatus and ddHashtable fields are overwritten on
 * every call, so they hold only the latest call's values.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeiSCSITest_DD extends EgTest_DD {

	
	/**
	 * Holds the result of the most recent uploadResults call made by any of the four methods.
	 */
	boolean uploadStatus = false;
	/**
	 * Points at whichever table the latest call selected; each call replaces it.
	 */
	Hashtable ddHashtable = null;
	String className = getClass().getName();
	
    public VNXeiSCSITest_DD(String testName) {
		super(testName);
		System.out.println( className + " constructor" );
    }

    /**
     * readBandwidth_dd
     *
     */
    public void readBandwidth_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, 
    		String info, String msmtHost, String msmtTime, String state, EgTest egTest){
		
		try{
			// If egTest is not a VNXeiSCSITest, or the selected table is null, the exception is
			// printed and the method still goes on to upload.
			ddHashtable = ((VNXeiSCSITest)egTest).vnxEISCSIDataReadDDHT;
			String tempYyyyyMMdd = "";
			// When info starts with "+", the key is info without its first character, so "+abc"
			// gives "abc"; any other info looks up the empty-string key.
			if(info.startsWith("+"))
				tempYyyyyMMdd = info.substring(1,info.length());
			
			ArrayList linesArrayList = (ArrayList)ddHashtable.get(tempYyyyyMMdd);
			
			// With no lines for the key, the method returns before uploadResults, so nothing is
			// uploaded for that info.
			if(linesArrayList == null || linesArrayList.size() <1 ){
				return;
			}
			
			for(int loopIndex=0;loopIndex < linesArrayList.size();loopIndex++){
				// Lines are added in list order.
				addLine((String)linesArrayList.get(loopIndex));
			}
			
		}catch (Exception e){
			System.out.println("Exception in " + className + ".readBandwidth_dd():" + e.toString());
			e.printStackTrace();
		}
		
		
		
		try{
			// Upload runs in its own try block, so a failure while adding lines does not stop it,
			// and its own exception is logged to the error file rather than thrown.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo, siteName, info,msmtHost, msmtTime, state);
			
			if(uploadStatus)
			{
			}
			
		}catch (Exception e){
			logToErrorFile("Error",	"Exception while uploading " + className); 
			e.printStackTrace();
		}
				
    }
    
    
    

    /**
     * writeBandwidth_dd
     *
     */
    public void writeBandwidth_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, 
    		String info, String msmtHost, String msmtTime, String state, EgTest egTest){
		
		try{
			// Same steps as readBandwidth_dd, reading vnxEISCSIDatawriteDDHT instead.
			ddHashtable = ((VNXeiSCSITest)egTest).vnxEISCSIDatawriteDDHT;
			String tempYyyyyMMdd = "";
			if(info.startsWith("+"))
				tempYyyyyMMdd = info.substring(1,info.length());
			
			ArrayList linesArrayList = (ArrayList)ddHashtable.get(tempYyyyyMMdd);
			
			if(linesArrayList == null || linesArrayList.size() <1 )
				return;

			for(int loopIndex=0;loopIndex < linesArrayList.size();loopIndex++){
				addLine((String)linesArrayList.get(loopIndex));
			}
			
		}catch (Exception e){
			System.out.println("Exception in " + className + ".writeBandwidth_dd():" + e.toString());
			e.printStackTrace();
		}
		
		
		
		try{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo, siteName, info,msmtHost, msmtTime, state);
			
			if(uploadStatus)
			{
			}
			
		}catch (Exception e){
			logToErrorFile("Error",	"Exception while uploading " + className); 
			e.printStackTrace();
		}
				
    }


    /**
     * writeIOPS_dd
     *
     */
    public void writeIOPS_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, 
    		String info, String msmtHost, String msmtTime, String state, EgTest egTest){
		
		try{
			// Same steps as readBandwidth_dd, reading vnxEISCSIWriteIOPSDDHT instead.
			ddHashtable = ((VNXeiSCSITest)egTest).vnxEISCSIWriteIOPSDDHT;
			String tempYyyyyMMdd = "";
			if(info.startsWith("+"))
				tempYyyyyMMdd = info.substring(1,info.length());
			
			ArrayList linesArrayList = (ArrayList)ddHashtable.get(tempYyyyyMMdd);
			
			if(linesArrayList == null || linesArrayList.size() <1 )
				return;

			for(int loopIndex=0;loopIndex < linesArrayList.size();loopIndex++){
				addLine((String)linesArrayList.get(loopIndex));
			}
			
		}catch (Exception e){
			System.out.println("Exception in " + className + ".writeIOPS_dd():" + e.toString());
			e.printStackTrace();
		}
		
		
		
		try{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo, siteName, info,msmtHost, msmtTime, state);
			
			if(uploadStatus)
			{
			}
			
		}catch (Exception e){
			logToErrorFile("Error",	"Exception while uploading " + className); 
			e.printStackTrace();
		}
				
    }


    /**
     * readIOPS_dd
     *
     */
    public void readIOPS_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, 
    		String info, String msmtHost, String msmtTime, String state, EgTest egTest){
		
		try{
			// Same steps as readBandwidth_dd, reading vnxEISCSIReadIOPSDDHT instead.
			ddHashtable = ((VNXeiSCSITest)egTest).vnxEISCSIReadIOPSDDHT;
			String tempYyyyyMMdd = "";
			if(info.startsWith("+"))
				tempYyyyyMMdd = info.substring(1,info.length());
			
			ArrayList linesArrayList = (ArrayList)ddHashtable.get(tempYyyyyMMdd);
			
			if(linesArrayList == null || linesArrayList.size() <1 )
				return;

			for(int loopIndex=0;loopIndex < linesArrayList.size();loopIndex++){
				addLine((String)linesArrayList.get(loopIndex));
			}
			
		}catch (Exception e){
			System.out.println("Exception in " + className + ".readIOPS_dd():" + e.toString());
			e.printStackTrace();
		}
		
		
		
		try{
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo, siteName, info,msmtHost, msmtTime, state);
			
			if(uploadStatus)
			{
			}
			
		}catch (Exception e){
			logToErrorFile("Error",	"Exception while uploading " + className); 
			e.printStackTrace();
		}
				
    }
	
	
	   
	
}
