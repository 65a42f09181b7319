import java.util.ArrayList;
import java.util.Hashtable;

/**
  *  Name of the DDEG : OraDgLogStatusTest_DD.java
  *
  */
  
public class OraDgLogStatusTest_DD extends EgTest_DD {
	
	boolean uploadStatus=false;
	private OraDgLogStatusTest obj = null ;
	
	public OraDgLogStatusTest_DD(String s){
		super(s);
	}
	
	public void Status_dd( String set_domainname,String set_groupname,String set_unused,String set_entity,String set_monitor ,String set_target , String set_details,String set_counter,String set_status, String set_lastchanged, EgTest test ) {	
		try{
			obj = (OraDgLogStatusTest)test ;
			
			Hashtable hash = obj.ddLogStatusHash ;
			int size = 0 ;
			if(hash != null){
				size = hash.size();
			}
			if(hash != null && size > 0){
				String target   = new String(set_details);
				// A leading "+" is removed so the key matches the destination names used as map
				// keys.
				if(set_details.startsWith("+")){
					target = set_details.substring(1,set_details.length()) ;
				}
				ArrayList lines = (ArrayList)hash.get(target) ;
				int linesSize   = 0 ;
				if(lines != null)
				{
					linesSize = lines.size();
				}
				String line = null ; 
				for(int i=0; i<linesSize; i++){
					line = (String)lines.get(i);
					addLine(line);	
				}
			}
		}catch( Exception e){
			e.printStackTrace();
		}	
		try { 
			// Runs even when the diagnosis step fails, so a row is always uploaded.
			uploadStatus = uploadResults(set_domainname, set_groupname,set_entity,set_monitor ,set_target,set_details , set_counter,set_status,set_lastchanged); 
			if(uploadStatus){ 
			} 
		} catch(Exception e) { 
			e.printStackTrace(); 
			logToErrorFile("Error", "Exception while uploading"); 
		} 
	}
}
