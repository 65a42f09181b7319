/*
 * Supplies the detail lines for the Is_switched measure. It copies each non-empty string in
 * ddDataGuardList of the OraDgTest instance passed in as one line, then uploads the results. The
 * upload sits in its own try block, so it still runs when reading the list fails.
 */
import java.util.ArrayList;

public class OraDgTest_DD extends EgTest_DD {

	boolean uploadStatus=false;

	private OraDgTest  obj   	= null ;

	public OraDgTest_DD(String s){
		super(s);
	}

	public void Is_switched_dd( String methodName, String measureName ,String targetHost, String reportingName ,String portNo,String siteName , String info,String msmtHost, String msmtTime, String state, EgTest test ) {	
		try{
			// A test of another type throws here; the error is logged and the upload below still
			// runs.
			this.obj = (OraDgTest)test ;

			ArrayList dataGuard 	= this.obj.ddDataGuardList ;
			int size = 0 ;
			if(dataGuard != null){size = dataGuard.size();}
			String details = null;
			for(int i=0;i<size; i++){
				details = (String)dataGuard.get(i); 
				if( details != null && details.length() >0){
					addLine( details);
				}
			}
		}catch( Exception e){
			logToErrorFile("Error", "OraDgTest_DD "+e.toString());
			e.printStackTrace();	
		}
		try { 
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state); 
			if(uploadStatus){ 
			} 
		} catch(Exception e) { 
			e.printStackTrace(); 
			logToErrorFile("Error", "Exception while uploading"); 
		} 
	}
}
