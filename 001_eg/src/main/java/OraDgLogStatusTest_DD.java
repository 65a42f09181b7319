/*
 * Supplies the detail lines for the Status measure by reading ddLogStatusHash from the
 * OraDgLogStatusTest instance passed in. It looks up the entry for the destination named in info
 * and adds each stored error text as a line before uploading. The upload sits in its own try
 * block, so it runs even when the lookup fails.
 */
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
	
	public void Status_dd( String methodName,String measureName,String targetHost,String reportingName,String portNo ,String siteName , String info,String msmtHost,String msmtTime, String state, EgTest test ) {	
		try{
			// A test of another type throws ClassCastException here; the exception is printed by
			// the catch below and the upload still happens.
			obj = (OraDgLogStatusTest)test ;
			
			Hashtable hash = obj.ddLogStatusHash ;
			int size = 0 ;
			if(hash != null){
				size = hash.size();
			}
			if(hash != null && size > 0){
				String target   = new String(info);
				// A leading "+" is dropped before the lookup, so "+DEST_2" looks up "DEST_2".
				if(info.startsWith("+")){
					target = info.substring(1,info.length()) ;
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
			uploadStatus = uploadResults(methodName, measureName,reportingName,portNo ,siteName,info , msmtHost,msmtTime,state); 
			if(uploadStatus){ 
			} 
		} catch(Exception e) { 
			e.printStackTrace(); 
			logToErrorFile("Error", "Exception while uploading"); 
		} 
	}
}
