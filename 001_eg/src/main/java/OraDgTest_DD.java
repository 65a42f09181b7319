import java.util.ArrayList;

public class OraDgTest_DD extends EgTest_DD {

	boolean uploadStatus=false;

	private OraDgTest  obj   	= null ;

	public OraDgTest_DD(String s){
		super(s);
	}

	/**
	 * Adds every recorded role-change line to the detailed diagnosis, skipping empty ones, then
	 * uploads.
	 */
	public void Is_switched_dd( String set_domainname, String set_groupname ,String set_unused, String set_entity ,String set_monitor,String set_target , String set_details,String set_counter, String set_status, String set_lastchanged, EgTest test ) {	
		try{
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
			uploadStatus = uploadResults(set_domainname,set_groupname,set_entity,set_monitor,set_target,set_details,set_counter,set_status,set_lastchanged); 
			if(uploadStatus){ 
			} 
		} catch(Exception e) { 
			e.printStackTrace(); 
			logToErrorFile("Error", "Exception while uploading"); 
		} 
	}
}
