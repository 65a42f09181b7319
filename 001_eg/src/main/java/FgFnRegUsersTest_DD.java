/*
 * Produces detail lines for the enabled and disabled user measures of FgFnRegUsersTest. Each
 * method casts the test object it is given, adds one line per name from that test's list with
 * addLine, then calls uploadResults. The lines come from whatever lists the test's latest
 * computeMeasures left.
 */
import java.util.ArrayList;

public class FgFnRegUsersTest_DD extends EgTest_DD {

	/**
	 * Holds the result of the most recent uploadResults call from either method.
	 */
	boolean uploadStatus=false;
	private FgFnRegUsersTest obj = null;
		
	public FgFnRegUsersTest_DD (String testName){
		super(testName);
	}
	
	public void Enabled_users_dd(String methodName,String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime, String state ,EgTest obj) {		
		ArrayList UserEnabledArray = null;
		
		try {
			// A test object of another class throws ClassCastException here. The catch logs it,
			// and the upload below still runs with no lines added.
			this.obj = (FgFnRegUsersTest)obj;
			UserEnabledArray = this.obj.UserEnabledList;
			
			// Lines are added only when showDD is on; the upload runs either way.
			if (this.obj.showDD)
			{
				if(UserEnabledArray != null && UserEnabledArray.size()>0)
				{
					for(int i=0;i<UserEnabledArray.size();i++)
					{
						String tempstr = (String) UserEnabledArray.get(i);
						addLine(tempstr);
					}
				}
			} 
		} catch(Exception e) {
			logToErrorFile("Error", "FgFnRegUsersTest_DD"+e.toString());
			System.out.println("[FgFnRegUsersTest_DD] index Exception:"+e.toString());
			e.printStackTrace();
		}
		
		try {

	         // Runs whether or not the line loop failed; an exception here is logged, and the
	         // method returns.
	         uploadStatus= uploadResults(methodName,measureName, reportingName, portNo,siteName, info, msmtHost, msmtTime, state);			
	         System.out.println("FgFnRegUsersTest_DD uploadStatus:"+uploadStatus);
	         if(uploadStatus) return;
         
	        } catch(Exception e){
		        e.printStackTrace();
		        logToErrorFile("Error","Exception while uploading");
            return;		
		}
	} // end of Enabled_users
	
	
	  /**
	   * Same flow as Enabled_users_dd, but over UserDisabledList, and it adds lines without
	   * checking showDD.
	   */
	  public  void Disabled_users_dd(String methodName,String measureName, String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime, String state ,EgTest obj) {
		    
		  ArrayList UserDisabledArray = null;
		  
            try {
            	this.obj = (FgFnRegUsersTest)obj;
            	UserDisabledArray = this.obj.UserDisabledList;
                
            	if( UserDisabledArray != null && UserDisabledArray.size( ) > 0 ) {
                    for( int i = 0; i < UserDisabledArray.size( ); i++ ) {
                    	String tempstr =(String) UserDisabledArray.get(i);
                    	addLine(tempstr);
                    }
                }
            }
             catch( Exception e ){
            	    logToErrorFile("Error", "FgFnRegUsersTest_DD"+e.toString());
                System.out.println("[FgFnRegUsersTest_DD] index Exception:"+e.toString());
				e.printStackTrace();
        	}
               
            try {
                    
                uploadStatus= uploadResults(methodName,measureName, reportingName, portNo,siteName, info, msmtHost, msmtTime, state);
				
				System.out.println("FgFnRegUsersTest_DD uploadStatus:"+uploadStatus);

				if(uploadStatus) return;
             
            } catch(Exception e){
                    e.printStackTrace();
					logToErrorFile("Error","Exception while uploading");
	          return; 
				  
        }
	} // end of Disabled_users
} // end of class
