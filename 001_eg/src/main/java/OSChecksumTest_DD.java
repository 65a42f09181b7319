/*
 * Turns one checksum entry held by an OSChecksumTest into a detailed-diagnosis row and uploads it.
 * ChecksumMod_dd looks up the entry by the info descriptor in the test's checkSumDD_Ht table. It
 * adds a "checksum, binary name" line with addLine, then calls uploadResults with the same
 * identifying arguments.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This is the OSChecksumTest_DD XL
 *
 */

public class OSChecksumTest_DD extends EgTest_DD {

   boolean uploadStatus= false; 
   OSChecksumTest obj = null;

    /**
     * Constructor.
     *@param	myName module name
    */

    public OSChecksumTest_DD(String myName) {
    	super(myName);
    }


    /** this method for binaryName,CheckSum results   */
     public void ChecksumMod_dd(
     String methodName,
     String measureName,
     String targetHost,
     String reportingName,
     String portNo,
     String siteName,
     String info,
     String msmtHost,
     String msmtTime ,
    String state, 
    EgTest  test){

        String keyString=null;
    	try {
    		// key used to look up the checksum entry in the test
    		keyString=info; 
    		// A leading "+" is dropped, so "+x" and "x" find the same table key.
    		if(keyString.startsWith("+")) keyString=keyString.substring(1);

    		// Cast the Test obj of parent to OSChecksumTest
    		obj=( OSChecksumTest) test;

	    	Hashtable checkSumDD_Ht = obj.checkSumDD_Ht; 
		    // If the table is absent or empty, or the entry has fewer than two items, the method
		    // returns here and nothing is uploaded.
		    if(checkSumDD_Ht == null || checkSumDD_Ht.size() == 0 )
			return;
     	
	    	ArrayList tempLine=(ArrayList) checkSumDD_Ht.get(keyString);
	    	if(tempLine == null || tempLine.size()< 2)
			return;
 	
	    	String checkSumvalue, binaryName;
         String tmpStr=(String)tempLine.get(0);
         // A blank field becomes "N/A", so the row always has both columns.
         if(tmpStr==null || tmpStr.length()==0) checkSumvalue="N/A";
         else checkSumvalue=tmpStr.trim();
         tmpStr=(String)tempLine.get(1);
         if(tmpStr==null || tmpStr.length()==0) binaryName="N/A";
         else binaryName=tmpStr.trim();
    	String tstr=checkSumvalue+ fieldSep +binaryName; 
		System.out.println("[OSChecksumTest_DD] ChecksumMod_dd==>"+tstr);
     	addLine(tstr);
    	 } catch(Exception e) { 
    		e.printStackTrace();
    	} 
    // The upload still runs after the lookup block throws, because that exception is only printed.
    try {
    	uploadStatus = uploadResults (
    	methodName ,
    	measureName ,
    	reportingName ,
    	portNo ,
    	siteName ,
    	info ,
    	msmtHost ,
    	msmtTime ,
    	state);

    if( uploadStatus == true) {
       }
    } catch (Exception e2) {
    	logToErrorFile("Error","Exception while uploading");
   } 
 } 
}
